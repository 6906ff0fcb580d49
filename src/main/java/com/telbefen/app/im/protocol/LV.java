/*
 * Packs a text message as a length-value field: a two-byte length followed by the string's bytes
 * in the protocol charset. It also infers the media type from the text's leading tag.
 */
package com.telbefen.app.im.protocol;

import android.annotation.SuppressLint;

import com.telbefen.app.im.config.ProtocolConstant;

import java.nio.charset.CharacterCodingException;

import org.apache.mina.core.buffer.IoBuffer;

/**
 * 长度+值的格式 Length-Value
 * 
 */
public class LV {
	private MsgType type;
	private String msgStr;

	public LV(String msgStr) {
		this.msgStr = msgStr;
	}

	@SuppressLint("NewApi")
	public short getLength() {
		// The two bytes of the length prefix are always counted, so text that encodes to 3 bytes
		// gives 5.
		int length = 2;
		if (!isCharsetEmpty(msgStr)) {
			length += msgStr.getBytes(ProtocolConstant.IM_CHARSET).length;
		}
		return (short) length;
	}

	@SuppressLint("NewApi")
	public String getMsgStr() {
		return msgStr;
	}

	/**
	 * 从LV结构中获取要发送的字节缓冲
	 * 
	 * @return 返回待解析的字节缓冲
	 */
	public IoBuffer getData() throws CharacterCodingException {
		int lengthAll = getLength();
		int lengthContent = lengthAll - 2;
		IoBuffer buf = IoBuffer.allocate(lengthAll);
		// Empty text, including the literal word null, encodes as just a zero length.
		if (lengthContent == 0) {
			buf.putShort((short) 0);
		} else {
			buf.putShort((short) lengthContent);
			buf.putString(getMsgStr(), ProtocolConstant.IM_CHARSET.newEncoder());
		}
		// Flip so that reading starts at the length prefix.
		buf.flip();
		return buf;
	}

	/**
	 * 判断文本字符串是否为空
	 * 
	 * @param msgStr
	 *            文本字符串
	 * @return 为空或者为null为true, 否则为false
	 */
	private boolean isCharsetEmpty(String msgStr) {
		boolean result = true;
		if (msgStr != null) {
			String s = msgStr.trim().toLowerCase();
			if (!("null".equals(s) || "".equals(s))) {
				result = false;
			}
		}
		return result;
	}

	public MsgType getType() {
		// Text starting with an img or audio tag is typed by that tag; anything else returns the
		// type field.
		if (msgStr.startsWith("<img>")) {
			return MsgType.IMAGE;
		} else if (msgStr.startsWith("<audio>")) {
			return MsgType.AUDIO;
		}
		return type;
	}

	@Override
	public String toString() {
		return "LV [msgStr=" + msgStr + "]";
	}

	/**
	 * 消息类型：TEXT 文本 IMAGE 图片 AUDIO 音频 LOCATION 位置
	 * 
	 */
	public enum MsgType {
		TEXT, IMAGE, AUDIO, LOCATION
	};

};
