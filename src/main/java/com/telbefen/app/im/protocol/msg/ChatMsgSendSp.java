/*
 * Receives a send-result packet with command 4. decode reads msgId as a long, peer as an int and
 * ret as a byte, in that order. encode produces no bytes, and decode leaves the isReceive flag as
 * it was.
 */
package com.telbefen.app.im.protocol.msg;

import com.telbefen.app.im.protocol.BasePkg;

import java.nio.charset.Charset;

import org.apache.mina.core.buffer.IoBuffer;

public class ChatMsgSendSp extends BasePkg
{

	public final static String TAG = ChatMsgSendSp.class.getSimpleName();

	private long msgId;
	private int peer;
	private byte ret;
	private boolean isReceive;

	public ChatMsgSendSp(int seq)
	{
		this.seq = seq;
	}

	public ChatMsgSendSp()
	{

	}

	public int getPeer()
	{
		return peer;
	}

	public void setPeer(int peer)
	{
		this.peer = peer;
	}

	public byte getRet()
	{
		return ret;
	}

	public void setRet(byte ret)
	{
		this.ret = ret;
	}

	@Override
	public short getSize(Charset charset)
	{
		// Fixed value; decode always consumes 13 bytes.
		int len = 20;
		return (short) len;
	}

	@Override
	public byte getCmd()
	{
		return 4;
	}

	public long getMsgId()
	{
		return msgId;
	}

	public void setMsgId(long msgId)
	{
		this.msgId = msgId;
	}

	@Override
	public String toString()
	{
		return "MsgSendResponse [msgId=" + msgId + ", peer=" + peer + ", ret="
				+ ret + "]";
	}

	public boolean isReceive()
	{
		return isReceive;
	}

	public void setReceive(boolean isReceive)
	{
		this.isReceive = isReceive;
	}

	@Override
	public byte[] encode()
	{
		return null;
	}

	@Override
	public void decode(IoBuffer buf)
	{
		this.msgId = buf.getLong();
		this.peer = buf.getInt();
		this.ret = buf.get();
	}

}
