/*
 * Reads a road information reply with command 9. decode takes a status byte, a short byte length,
 * then that many bytes of text decoded with ProtocolConstant.IM_CHARSET rather than the fixed
 * UTF-8 that ChatMsg uses. encode returns null.
 */
package com.telbefen.app.im.protocol.road;

import com.telbefen.app.im.config.ProtocolConstant;
import com.telbefen.app.im.protocol.BasePkg;
import com.telbefen.app.im.protocol.LV;

import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;

import org.apache.mina.core.buffer.IoBuffer;

/**
 * 路况回调
 * 
 * 
 */
public class RoadInfoRcvMsg extends BasePkg
{

	public final static String TAG = RoadInfoRcvMsg.class.getSimpleName();

	private byte status;
	private LV roadInfoContent;

	public RoadInfoRcvMsg(int seq)
	{
		this.seq = seq;
	}

	public RoadInfoRcvMsg()
	{

	}

	public byte getStatus()
	{
		return status;
	}

	public void setStatus(byte status)
	{
		this.status = status;
	}

	public LV getRoadInfoContent()
	{
		return roadInfoContent;
	}

	public void setRoadInfoContent(LV roadInfoContent)
	{
		this.roadInfoContent = roadInfoContent;
	}

	@Override
	public short getSize(Charset charset)
	{
		// Dereferences roadInfoContent, so calling this before decode or setRoadInfoContent
		// throws; otherwise it adds 8 to the content length.
		int len = getRoadInfoContent().getLength() + 8;
		return (short) len;
	}

	@Override
	public byte getCmd()
	{
		return 9;
	}

	@Override
	public byte[] encode()
	{
		return null;
	}

	@Override
	public void decode(IoBuffer buf) throws CharacterCodingException
	{
		this.status = buf.get();
		// Signed short, so a length field above 32767 reads back negative.
		short length = buf.getShort();
		this.roadInfoContent = new LV(buf.getString(length,
				ProtocolConstant.IM_CHARSET.newDecoder()));
	}

	@Override
	public String toString()
	{
		return "RoadInfoRcvMsg [status=" + status + ", roadInfoContent="
				+ roadInfoContent + "]";
	}

}
