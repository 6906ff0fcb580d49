package com.telbefen.app.im.protocol;

import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;

import org.apache.mina.core.buffer.IoBuffer;

/**
 * 所有数据过来 和发出去的父类抽象
 */
public abstract class BasePkg {

	/**
	 * The header values cmd and seq make up 5 of the 7 header bytes written by MessageEncoder. The
	 * other 2 bytes are the short length.
	 */
	protected byte cmd;
	protected int seq;

	/**
	 * @param cs
	 *            字符集
	 * @return 包头加包体所需的大小
	 */
	public abstract short getSize(Charset cs);

	/**
	 * 将包体的属性封装成字节数组
	 * 
	 * @return 包体的对象对应的字节数组
	 */
	public abstract byte[] encode();

	/**
	 * 将指定的字节缓冲区解码为包结构
	 * 
	 * @param dst
	 *            字节缓冲区
	 * @throws java.nio.charset.CharacterCodingException
	 *             字符集编码异常
	 */
	public abstract void decode(IoBuffer dst) throws CharacterCodingException;

	/**
	 * 返回包类型
	 * 
	 * @return 包类型
	 */
	public abstract byte getCmd();

	public void setSeq(int seq) {
		this.seq = seq;
	}

	public int getSeq() {
		return this.seq;
	}

	public void setCmd(byte cmd) {
		this.cmd = cmd;
	}

}
