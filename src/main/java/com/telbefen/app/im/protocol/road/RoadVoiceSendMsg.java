/*
 * Builds a road voice packet with command 17. encode writes devNo as an int, rcver and voicelen as
 * one byte each, then voiceId's bytes. voicelen is sent exactly as set and is not derived from
 * voiceId. decode reads nothing.
 */
package com.telbefen.app.im.protocol.road;

import com.telbefen.app.im.config.ProtocolConstant;
import com.telbefen.app.im.protocol.BasePkg;
import com.telbefen.app.im.protocol.LV;

import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;

import org.apache.mina.core.buffer.IoBuffer;

/**
 * 路况语音发送
 * 
 * 
 */
public class RoadVoiceSendMsg extends BasePkg
{

	private int devNo;
	private byte rcver;
	/**
	 * One signed byte, so it holds values from -128 to 127.
	 */
	private byte voicelen;
	private LV voiceId;

	public RoadVoiceSendMsg(int seq)
	{
		this.seq = seq;
	}

	public RoadVoiceSendMsg()
	{

	}

	public int getDevNo()
	{
		return devNo;
	}

	public void setDevNo(int devNo)
	{
		this.devNo = devNo;
	}

	public byte getVoicelen()
	{
		return voicelen;
	}

	public byte getRcver()
	{
		return rcver;
	}

	public void setRcver(byte rcver)
	{
		this.rcver = rcver;
	}

	public void setVoicelen(byte voicelen)
	{
		this.voicelen = voicelen;
	}

	public LV getVoiceId()
	{
		return voiceId;
	}

	public void setVoiceId(LV voiceId)
	{
		this.voiceId = voiceId;
	}

	@Override
	public short getSize(Charset charset)
	{
		// voiceId must be set before encode, since this runs outside the try. The fixed fields
		// take 6 bytes, and 13 is added to voiceId's length only for the starting capacity.
		int len = getVoiceId().getLength() + 13;
		return (short) len;
	}

	@Override
	public byte getCmd()
	{
		return 17;
	}

	@Override
	public byte[] encode()
	{
		byte[] bs = null;
		int size = getSize(ProtocolConstant.IM_CHARSET);
		IoBuffer buf = IoBuffer.allocate(size).setAutoExpand(true);
		try
		{
			buf.putInt(getDevNo());
			buf.put(getRcver());
			buf.put(getVoicelen());
			buf.put(getVoiceId().getData());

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
	public void decode(IoBuffer in) throws CharacterCodingException
	{
	}

	@Override
	public String toString()
	{
		// Labels devNo as userId and leaves rcver out.
		return "RoadVoiceSendMsg [userId=" + devNo + ", voicelen=" + voicelen
				+ ", voiceId=" + voiceId + "]";
	}

}
