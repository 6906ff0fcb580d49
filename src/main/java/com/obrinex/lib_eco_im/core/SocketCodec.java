/*
 * Frames the MINA byte stream for the IM protocol. The decoder waits until a whole size-prefixed
 * frame has arrived, cuts it out and turns it into a MsgBase with MsgCodec. The encoder turns an
 * outgoing MsgBase into bytes the same way. One encoder and one decoder instance serve every
 * session.
 */
package com.obrinex.lib_eco_im.core;

import com.obrinex.lib_eco_im.core.exception.IMDecodeException;
import com.obrinex.lib_eco_im.core.protocol.MsgBase;

import java.nio.BufferUnderflowException;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.CumulativeProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;
import org.apache.mina.filter.codec.ProtocolEncoder;
import org.apache.mina.filter.codec.ProtocolEncoderAdapter;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;
import org.apache.mina.filter.codec.demux.DemuxingProtocolCodecFactory;

/**
 * Socket 连接的编解码类
 */
class SocketCodec extends DemuxingProtocolCodecFactory {

	private ProtocolEncoder mEncoder;
	private ProtocolDecoder mDecoder;

	SocketCodec() {
		mEncoder = new MessageEncoder();
		mDecoder = new MessageDecoder();
	}
	
	@Override
	public ProtocolDecoder getDecoder(IoSession session) throws Exception {
		return mDecoder;
	}

	@Override
	public ProtocolEncoder getEncoder(IoSession session) throws Exception {
		return mEncoder;
	}
	
	public static class MessageDecoder extends CumulativeProtocolDecoder {

		// size(2) + cmd(1) + seq(4)
		private static final int MIN_FRAME_SIZE = 7;

		@Override
		protected boolean doDecode(IoSession session, IoBuffer in, ProtocolDecoderOutput out) throws Exception {
			boolean hasMore = false;
			if (in.remaining() >= 2) {
				// mark and reset peek at the size without consuming it, so a partial frame stays
				// buffered for the next call.
				in.mark();
				int size = in.getUnsignedShort();
				in.reset();
				if (size < MIN_FRAME_SIZE) {
					throw new IMDecodeException("invalid message size: " + size, (Exception) null);
				}
				// If only part of the frame is here, for example 10 bytes of a 12-byte frame,
				// nothing is consumed and returning false makes MINA wait for more data.
				if (in.remaining() >= size) {
					// 有数据，就都读取出来
					IoBuffer frame = in.getSlice(size);
					MsgBase msg;
					try {
						msg = MsgCodec.decode(frame);
					} catch (BufferUnderflowException | IndexOutOfBoundsException | NegativeArraySizeException e) {
						throw new IMDecodeException("message content exceeds size: " + size, e);
					}
					out.write(msg);
					int remaining = in.remaining();
					// Returning true makes CumulativeProtocolDecoder call doDecode again for the
					// next frame in the buffer.
					if (remaining > 0) { return true; }// 还有数据待读取
				}
			}
			return hasMore;
		}
	}
	
	private static class MessageEncoder extends ProtocolEncoderAdapter {

		@Override
		public void encode(IoSession session, Object message, ProtocolEncoderOutput out) {
			MsgBase msg = (MsgBase) message;
			byte[] data = MsgCodec.encode(msg);
			out.write(IoBuffer.wrap(data));
		}
	}
}
