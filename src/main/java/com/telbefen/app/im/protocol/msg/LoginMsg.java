/*
 * Builds a login request packet with command 2. encode writes userId as an int, the terminal type
 * as a byte, the version as a short, the device number as an int, then the auth code's bytes.
 * getSize gives the starting capacity of the auto-expanding buffer, and decode reads nothing.
 */
package com.telbefen.app.im.protocol.msg;

import com.telbefen.app.im.config.ProtocolConstant;
import com.telbefen.app.im.protocol.BasePkg;
import com.telbefen.app.im.protocol.LV;
import com.fm1031.app.util.Log;

import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;

import org.apache.mina.core.buffer.IoBuffer;

public class LoginMsg extends BasePkg
{
	private int userId;
	private byte ter_id;// 终端类型
	private short version;
	private LV authCode;// 认证串
	private int devNo;// 当前使用的设备号

	public LoginMsg()
	{
	}

	public int getUserId()
	{
		return userId;
	}

	public void setUserId(int userId)
	{
		this.userId = userId;
	}

	public byte getTerId()
	{
		return ter_id;
	}

	public void setTerId(byte ter_id)
	{
		this.ter_id = ter_id;
	}

	public LV getAuthCode()
	{
		return authCode;
	}

	public void setAuthCode(LV authCode)
	{
		this.authCode = authCode;
	}

	public int getTerNo()
	{
		return devNo;
	}

	public void setTerNo(int devNo)
	{
		this.devNo = devNo;
	}

	/**
	 * Always 256. encode uses this value; the version field is read only by toString, and nothing
	 * here assigns it.
	 */
	public short getVersion()
	{
		return 256;
	}

	@Override
	public short getSize(Charset charset)
	{
		// The fixed fields take 11 bytes; the size is the auth code length plus 18. authCode must
		// be set before encode, because this call runs outside the try and a null throws to the
		// caller.
		int len = getAuthCode().getLength() + 18;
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
		return "LoginMsg [userId=" + userId + ", ter_id=" + ter_id
				+ ", version=" + version + ", authCode=" + authCode
				+ ", devNo=" + devNo + "]";
	}

	@Override
	public byte[] encode()
	{
		byte[] bs = null;
		Log.e("", "\n开始编码 登录请求");
		int size = getSize(ProtocolConstant.IM_CHARSET);
		IoBuffer buf = IoBuffer.allocate(size).setAutoExpand(true);
		try
		{
			buf.putInt(getUserId());
			buf.put(getTerId());
			buf.putShort(getVersion());
			buf.putInt(getTerNo());
			buf.put(getAuthCode().getData());

			buf.flip();
			bs = new byte[buf.limit()];
			buf.get(bs);
			Log.e("", "\n编码 登录请求 完毕");

		}
		catch (CharacterCodingException e)
		{
			// Only CharacterCodingException is caught here: it is logged and null is returned. Any
			// other exception reaches the caller.
			e.printStackTrace();
			Log.e("", "\n编码 登录异常");
		}
		return bs;
	}

	@Override
	public void decode(IoBuffer in)
	{
	}
}
