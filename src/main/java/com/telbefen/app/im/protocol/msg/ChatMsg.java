/*
 * Holds one chat message packet (command 3) and converts it between fields and bytes laid out as
 * an encrypt byte, a peer int, a msgTime int, a msgId long, then the content. Incoming bytes are
 * read either by the buffer constructor or by decode, which both expect a short byte length before
 * UTF-8 text. Outgoing bytes come from encode, which takes its starting buffer size from getSize.
 * getMsgType parses the content as JSON to choose a category string. isSyn is a plain flag that
 * neither encode nor decode touches.
 */
package com.telbefen.app.im.protocol.msg;

import com.telbefen.app.im.config.ProtocolConstant;
import com.telbefen.app.im.model.BaseMsgEntit;
import com.telbefen.app.im.protocol.BasePkg;
import com.telbefen.app.im.protocol.LV;
import com.fm1031.app.util.net.GsonUtil;

import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;

import org.apache.mina.core.buffer.IoBuffer;

public class ChatMsg extends BasePkg
{
	private int peer;
	private byte encrypt;
	private int msgTime;
	private long msgId;
	private LV msgContent;
	private boolean isSyn;

	public ChatMsg(int seq)
	{
		this.seq = seq;
	}

	public ChatMsg()
	{

	}

	/**
	 * Reads the same layout as decode and also stores seq. The buffer must already be positioned
	 * at the encrypt byte, and it is left just past the content.
	 */
	public ChatMsg(IoBuffer buf, int seq) throws CharacterCodingException
	{
		this.encrypt = buf.get();
		this.peer = buf.getInt();
		this.msgTime = buf.getInt();
		this.msgId = buf.getLong();
		// Signed short counting bytes, not characters; getString reads exactly that many bytes and
		// decodes them as UTF-8.
		short length = buf.getShort();
		this.msgContent = new LV(buf.getString(length,
				Charset.forName("utf-8").newDecoder()));
		setSeq(seq);
	}

	public byte getEncrypt()
	{
		return encrypt;
	}

	public void setEncrypt(byte encrypt)
	{
		this.encrypt = encrypt;
	}

	public int getPeer()
	{
		return peer;
	}

	public void setPeer(int peer)
	{
		this.peer = peer;
	}

	/**
	 * Reads the same field as getMsgContent; setMsg and setMsgContent can be used in place of each
	 * other.
	 */
	public LV getMsg()
	{
		return msgContent;
	}

	public void setMsg(LV msg)
	{
		this.msgContent = msg;
	}

	public int getMsgTime()
	{
		return msgTime;
	}

	public void setMsgTime(int msgTime)
	{
		this.msgTime = msgTime;
	}

	public long getMsgId()
	{
		return msgId;
	}

	public void setMsgId(long msgId)
	{
		this.msgId = msgId;
	}

	public LV getMsgContent()
	{
		return msgContent;
	}

	public void setMsgContent(LV msgContent)
	{
		this.msgContent = msgContent;
	}

	@Override
	public short getSize(Charset charset)
	{
		// 17 bytes of fixed fields sit under this 24 plus the content length. The buffer
		// auto-expands, so this is only its starting capacity, and a total above 32767 wraps
		// negative in the cast.
		int len = getMsg().getLength() + 24;
		return (short) len;
	}

	@Override
	public byte getCmd()
	{
		return 3;
	}

	@Override
	public String toString()
	{
		return "MsgBody [encrypt=" + encrypt + ", peer=" + peer + ", msgTime="
				+ msgTime + ", msgId=" + msgId + ", msgContent=" + msgContent
				+ ", seq=" + seq + "]";
	}

	@Override
	public byte[] encode()
	{
		byte[] bs = null;
		int size = getSize(ProtocolConstant.IM_CHARSET);
		IoBuffer buf = IoBuffer.allocate(size).setAutoExpand(true);
		try
		{
			buf.put(getEncrypt());
			buf.putInt(getPeer());
			buf.putInt(getMsgTime());
			buf.putLong(getMsgId());

			// No length is written here between msgId and the content bytes.
			buf.put(getMsg().getData());

			buf.shrink();

			// flip sets the limit to the bytes written, so the array holds exactly 17 plus the
			// content bytes.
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

	/**
	 * 获得消息的类型 text
	 */
	public String getMsgType()
	{
		// Maps ic 2 to image, ic 3 to voice and any other positive ic to text; for example, ic = 3
		// gives message_category_voice.
		BaseMsgEntit bme = (BaseMsgEntit) GsonUtil.json2Object(msgContent.getMsgStr(),
				BaseMsgEntit.class);
		if (bme != null && bme.ic > 0)
		{
			return bme.ic == 2 ? "message_category_image"
					: bme.ic == 3 ? "message_category_voice"
							: "message_category_text";
		}
		// A null parse result or an ic of zero or below also falls back to text.
		return "message_category_text";
	}

	public boolean isSyn()
	{
		return isSyn;
	}

	public void setSyn(boolean isSyn)
	{
		this.isSyn = isSyn;
	}

	@Override
	public void decode(IoBuffer in) throws CharacterCodingException
	{
		this.encrypt = in.get();
		this.peer = in.getInt();
		this.msgTime = in.getInt();
		this.msgId = in.getLong();
		short length = in.getShort();
		this.msgContent = new LV(in.getString(length,
				Charset.forName("utf-8").newDecoder()));
	}
}
