/*
 * Builds a nearby-user-count request with command 20 from a device id and a lon/lat pair. encode
 * writes devId, lon and lat as ints, then one device type byte, for 13 bytes. decode reads
 * nothing.
 */
package com.telbefen.app.im.protocol.road;

import com.telbefen.app.im.config.ProtocolConstant;
import com.telbefen.app.im.protocol.BasePkg;

import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;

import org.apache.mina.core.buffer.IoBuffer;

/**
 * 更新周围车友数量
 * 
 */
public class NearUserNumReq extends BasePkg
{
	/**
	 * The device type value that getDevType always returns.
	 */
	public static final byte DEV_ANDROID = 1;
	private int devId;
	private byte devType;
	private int lon;
	private int lat;

	public NearUserNumReq()
	{

	}

	@Override
	public short getSize(Charset charset)
	{
		// Starting capacity of 20; encode writes 13 bytes, and shrink and flip trim the array to
		// that size.
		int len = 4 * 5;
		return (short) len;
	}

	public int getDevId()
	{
		return devId;
	}

	public void setDevId(int devId)
	{
		this.devId = devId;
	}

	public int getLon()
	{
		return lon;
	}

	public void setLon(int lon)
	{
		this.lon = lon;
	}

	public int getLat()
	{
		return lat;
	}

	public void setLat(int lat)
	{
		this.lat = lat;
	}

	public byte getDevType()
	{
		// Always DEV_ANDROID; nothing here reads the devType field.
		return DEV_ANDROID;
	}

	@Override
	public byte getCmd()
	{
		return 20;
	}

	@Override
	public byte[] encode()
	{
		byte[] bs = null;
		int size = getSize(ProtocolConstant.IM_CHARSET);
		IoBuffer buf = IoBuffer.allocate(size).setAutoExpand(true);
		try
		{
			buf.putInt(getDevId());
			buf.putInt(getLon());
			buf.putInt(getLat());
			buf.put(getDevType());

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

}
