/*
 * Encodes a location report with command 8 as a fixed 31-byte record. The fields go out in this
 * order: userId, devNo, lon and lat as ints, speed and dir as shorts, altitude as an int, error as
 * a short, sat as a byte and time as an int. Values are written exactly as set, with no scaling or
 * range checks. decode reads nothing, so a received record does not fill these fields.
 */
package com.telbefen.app.im.protocol.road;

import com.telbefen.app.im.config.ProtocolConstant;
import com.telbefen.app.im.protocol.BasePkg;

import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;

import org.apache.mina.core.buffer.IoBuffer;

public class LocationMsg extends BasePkg
{
	private int userId;
	private int devNo;
	private int lon;
	private int lat;
	private short speed;
	private short dir;
	private int altitude;
	private short error;
	private byte sat;

	private int time;

	public int getUserId()
	{
		return userId;
	}

	public void setUserId(int userId)
	{
		this.userId = userId;
	}

	public int getDevNo()
	{
		return devNo;
	}

	public void setDevNo(int devNo)
	{
		this.devNo = devNo;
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

	public short getSpeed()
	{
		return speed;
	}

	public void setSpeed(short speed)
	{
		this.speed = speed;
	}

	public short getDir()
	{
		return dir;
	}

	public void setDir(short dir)
	{
		this.dir = dir;
	}

	public int getAltitude()
	{
		return altitude;
	}

	public void setAltitude(int altitude)
	{
		this.altitude = altitude;
	}

	public byte getSat()
	{
		return sat;
	}

	public void setSat(byte sat)
	{
		this.sat = sat;
	}

	public int getTime()
	{
		return time;
	}

	public void setTime(int time)
	{
		this.time = time;
	}

	@Override
	public short getSize(Charset charset)
	{
		// Starting capacity only; the written record is 4*4 + 2*2 + 4 + 2 + 1 + 4 = 31 bytes.
		int len = 38;
		return (short) len;
	}

	@Override
	public byte getCmd()
	{
		return 8;
	}

	public short getError()
	{
		return error;
	}

	public void setError(short error)
	{
		this.error = error;
	}

	@Override
	public byte[] encode()
	{
		byte[] bs = null;
		int size = getSize(ProtocolConstant.IM_CHARSET);
		IoBuffer buf = IoBuffer.allocate(size).setAutoExpand(true);
		try
		{
			// The write order is the wire layout; moving one line shifts the offset of every field
			// after it.
			buf.putInt(getUserId());
			buf.putInt(getDevNo());
			buf.putInt(getLon());
			buf.putInt(getLat());
			buf.putShort(getSpeed());
			buf.putShort(getDir());
			buf.putInt(getAltitude());
			buf.putShort(getError());
			buf.put(getSat());
			buf.putInt(getTime());
			// shrink and flip leave exactly the 31 written bytes for the array.
			buf.shrink();

			buf.flip();
			bs = new byte[buf.limit()];
			buf.get(bs);
		}
		catch (Exception e)
		{
			// On failure the trace is printed, and bs is returned as null unless the copy had
			// already begun.
			e.printStackTrace();
		}
		return bs;
	}

	@Override
	public String toString()
	{
		return "LocationMsgBody [userId=" + userId + ", devNo=" + devNo
				+ ", lon=" + lon + ", lat=" + lat + ", speed=" + speed
				+ ", dir=" + dir + ", altitude=" + altitude + ", error="
				+ error + ", sat=" + sat + ", time=" + time + "]";
	}

	@Override
	public void decode(IoBuffer in) throws CharacterCodingException
	{
	}

}
