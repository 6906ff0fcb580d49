/*
 * Reads a login response with command 2. decode takes only the first byte, as ret, and leaves
 * version and cipher untouched, and encode returns null.
 */
package com.telbefen.app.im.protocol.msg;

import com.telbefen.app.im.protocol.BasePkg;
import com.telbefen.app.im.protocol.LV;

import java.nio.charset.Charset;

import org.apache.mina.core.buffer.IoBuffer;

public class LoginSp extends BasePkg
{

	public final static String TAG = LoginSp.class.getSimpleName();

	private byte ret;
	private short version;
	private LV cipher;

	public LoginSp()
	{
	}

	/**
	 * getPeer and setPeer read and write the version field, widening it to int on the way out.
	 */
	public int getPeer()
	{
		return version;
	}

	public void setPeer(short peer)
	{
		this.version = peer;
	}

	public byte getRet()
	{
		return ret;
	}

	public void setRet(byte ret)
	{
		this.ret = ret;
	}

	public LV getCipher()
	{
		return cipher;
	}

	@Override
	public short getSize(Charset charset)
	{
		// Fixed value; decode reads a single byte.
		int len = 12;
		return (short) len;
	}

	@Override
	public byte getCmd()
	{
		return 2;
	}

	@Override
	public String toString()
	{
		return "LoginResponse [ret=" + ret + ", version=" + version
				+ ", cipher=" + cipher + "]";
	}

	@Override
	public byte[] encode()
	{
		return null;
	}

	@Override
	public void decode(IoBuffer in)
	{
		this.ret = in.get();
	}
}
