/*
 * Writes each outgoing BasePkg as a 7-byte header of total size, command and sequence, followed by
 * the bytes from its encode. This is the layout MessageDecoder reads.
 */
package com.telbefen.app.im.protocol;

import com.telbefen.app.im.config.ProtocolConstant;
import com.fm1031.app.util.Log;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolEncoderAdapter;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;

/**
 * 协议编码器
 */
public class MessageEncoder extends ProtocolEncoderAdapter {

	public static final String TAG = MessageEncoder.class.getSimpleName();

	@Override
	public void encode(IoSession session, Object message, ProtocolEncoderOutput out) throws Exception {
		BasePkg msg = (BasePkg) message;
		// The buffer is sized from getSize, so that size must cover the header plus the encoded
		// body.
		IoBuffer buf = IoBuffer.allocate(msg.getSize(ProtocolConstant.IM_CHARSET));// 数据内容
		buf.putShort(msg.getSize(ProtocolConstant.IM_CHARSET));//包长度
		buf.put(msg.getCmd());//类型
		buf.putInt(msg.getSeq());//标识
		
		Log.e(TAG, "\n开始编码 包头 size: " + msg.getSize(ProtocolConstant.IM_CHARSET) + "  || cmd:" + msg.getCmd()
				+ "  || seq:" + msg.getSeq());
		
		byte[] datas = msg.encode();
		buf.put(datas);
		// Flip so the written buffer is read from the header.
		buf.flip();
		out.write(buf);
	}

}
