/*
 * Reads the nearby user count reply with command 22, which is a single byte taken by decode;
 * encode returns null.
 */
package com.telbefen.app.im.protocol.road;

import com.telbefen.app.im.protocol.BasePkg;

import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;

import org.apache.mina.core.buffer.IoBuffer;

/**
 * 周围车友数量回调
 * 
 */
public class NearUserNumRcvMsg extends BasePkg
{

	public final static String TAG = NearUserNumRcvMsg.class.getSimpleName();

	private byte userCount;

	public NearUserNumRcvMsg(int seq)
	{
		this.seq = seq;
	}

	public NearUserNumRcvMsg()
	{

	}

	public byte getUserCount()
	{
		return userCount;
	}

	public void setUserCount(byte userCount)
	{
		this.userCount = userCount;
	}

	@Override
	public short getSize(Charset charset)
	{
		// Fixed value of 8, while decode reads only one byte.
		int len = 1 * 8;
		return (short) len;
	}

	@Override
	public byte getCmd()
	{
		return 22;
	}

	@Override
	public byte[] encode()
	{
		return null;
	}

	@Override
	public void decode(IoBuffer buf) throws CharacterCodingException
	{
		// byte is signed, so a count above 127 reads back negative; for example, 200 becomes -56.
		this.userCount = buf.get();
	}

}
