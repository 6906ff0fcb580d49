/*
 * Holds an acknowledgement packet with command 5 that carries msgId, peer and a result byte. The
 * buffer constructor reads msgId, peer and ret in that order and stores seq, but decode reads
 * nothing. encode writes the three values back in the same order.
 */
package com.telbefen.app.im.protocol.msg;

import com.telbefen.app.im.config.ProtocolConstant;
import com.telbefen.app.im.protocol.BasePkg;

import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;

import org.apache.mina.core.buffer.IoBuffer;

public class ChatMsgRcvSp extends BasePkg
{
	private long msgId;
	private int peer;
	private byte ret;

	public ChatMsgRcvSp(IoBuffer buf, int seq) throws CharacterCodingException
	{
		this.msgId = buf.getLong();
		this.peer = buf.getInt();
		this.ret = buf.get();
		setSeq(seq);
	}

	public ChatMsgRcvSp()
	{

	}

	/**
	 * Always returns 3. The ret set by the constructor or setRet appears only in toString, so
	 * encode always writes 3 as its last byte.
	 */
	public byte getRet()
	{
		return 3;
	}

	public void setRet(byte ret)
	{
		this.ret = ret;
	}

	public int getPeer()
	{
		return peer;
	}

	public void setPeer(int peer)
	{
		this.peer = peer;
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
	public short getSize(Charset charset)
	{
		// Starting capacity only; encode writes 8 + 4 + 1 = 13 bytes, and shrink and flip trim the
		// array to that.
		int len = 20;
		return (short) len;
	}

	@Override
	public byte getCmd()
	{
		return 5;
	}

	@Override
	public String toString()
	{
		return "MsgRcvSp [ret=" + ret + ", peer=" + peer + ", msgId=" + msgId
				+ "]";
	}

	@Override
	public byte[] encode()
	{
		byte[] bs = null;
		int size = getSize(ProtocolConstant.IM_CHARSET);
		IoBuffer buf = IoBuffer.allocate(size).setAutoExpand(true);
		try
		{
			buf.putLong(getMsgId());
			buf.putInt(getPeer());
			buf.put(getRet());
			buf.shrink();

			buf.flip();
			bs = new byte[buf.limit()];
			buf.get(bs);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return bs;
	}

	@Override
	public void decode(IoBuffer in)
	{
	}
}
