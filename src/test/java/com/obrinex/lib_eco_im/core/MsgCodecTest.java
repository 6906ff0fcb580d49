/*
 * Encodes protocol messages with MsgCodec and decodes them again, both directly and through
 * SocketCodec's MessageDecoder on a MINA ProtocolCodecSession. It checks field values, frame sizes
 * and the exceptions thrown for malformed input. A frame starts with a two-byte big-endian size
 * that counts the whole frame, followed by a one-byte command and the message's fields.
 */
package com.obrinex.lib_eco_im.core;

import com.obrinex.lib_eco_im.core.exception.IMDecodeException;
import com.obrinex.lib_eco_im.core.exception.IMUnknownMsgTypeException;
import com.obrinex.lib_eco_im.core.protocol.MsgBase;
import com.obrinex.lib_eco_im.core.protocol.SegmentText;
import com.obrinex.lib_eco_im.core.protocol.message.MsgMessageRcv;
import com.obrinex.lib_eco_im.core.protocol.room.MsgRoomMessageRcv;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.service.DefaultTransportMetadata;
import org.apache.mina.core.session.IoSessionConfig;
import org.apache.mina.filter.codec.ProtocolCodecSession;
import org.junit.Test;

import java.net.SocketAddress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The wire protocol of the IM socket: MsgCodec frames and SocketCodec's cutting of a byte stream into frames. */
public class MsgCodecTest {

    /**
     * Every field gets a distinct value, so a field decoded into the wrong slot shows; the
     * messageId is beyond int range to exercise the 8-byte field.
     */
    private static MsgMessageRcv privateMessage(String text) {
        MsgMessageRcv m = new MsgMessageRcv();
        m.seq = 7;
        m.peerId = 10002;
        m.createTime = 1700000000;
        m.messageId = 5000000001L;
        m.messageContent = new SegmentText(text);
        return m;
    }

    @Test
    public void encodeThenDecodeGivesTheSameMessage() throws Exception {
        // The text is 11 UTF-8 bytes: two Chinese characters of 3 bytes each, a space and four
        // letters.
        byte[] frame = MsgCodec.encode(privateMessage("你好 road"));
        // size(2) cmd(1) seq(4) encryptMode(1) peerId(4) createTime(4) messageId(8) text(2 + 11 utf-8 bytes)
        assertEquals(37, frame.length);
        // The first two bytes, read big-endian, give the length of the whole frame, size prefix
        // included.
        assertEquals(37, ((frame[0] & 0xff) << 8) | (frame[1] & 0xff));
        assertEquals(3, frame[2]);

        // decode takes a buffer that holds exactly one frame and returns the concrete message type
        // for its command.
        MsgMessageRcv back = (MsgMessageRcv) MsgCodec.decode(IoBuffer.wrap(frame));
        assertEquals(7, back.seq);
        assertEquals(10002, back.peerId);
        assertEquals(1700000000, back.createTime);
        assertEquals(5000000001L, back.messageId);
        assertEquals("你好 road", back.getContent());
    }

    @Test
    public void decoderCutsAStreamIntoFramesAcrossReads() throws Exception {
        MsgRoomMessageRcv room = new MsgRoomMessageRcv();
        room.roomId = 1;
        room.messageId = 42;
        room.userId = 10001;
        room.messageContent = new SegmentText("路况");
        byte[] a = MsgCodec.encode(privateMessage("first"));
        byte[] b = MsgCodec.encode(room);
        // Two frames back to back, as they would arrive on one socket.
        byte[] stream = new byte[a.length + b.length];
        System.arraycopy(a, 0, stream, 0, a.length);
        System.arraycopy(b, 0, stream, a.length, b.length);

        ProtocolCodecSession session = new ProtocolCodecSession();
        // a TCP stream may cut a frame anywhere (the dummy session's default says it never does)
        session.setTransportMetadata(new DefaultTransportMetadata("mina", "test", false, true,
                SocketAddress.class, IoSessionConfig.class, Object.class));
        SocketCodec.MessageDecoder decoder = new SocketCodec.MessageDecoder();
        // the first read ends inside the second frame, the second read brings its rest
        int cut = a.length + 5;
        decoder.decode(session, IoBuffer.wrap(stream, 0, cut), session.getDecoderOutput());
        // After the first read, only the complete first frame comes out; the 5 leftover bytes have
        // to be held for the next read.
        assertEquals(1, session.getDecoderOutputQueue().size());
        decoder.decode(session, IoBuffer.wrap(stream, cut, stream.length - cut), session.getDecoderOutput());

        assertEquals("first", ((MsgMessageRcv) session.getDecoderOutputQueue().poll()).getContent());
        MsgRoomMessageRcv second = (MsgRoomMessageRcv) session.getDecoderOutputQueue().poll();
        assertEquals(42, second.messageId);
        assertEquals(10001, second.userId);
        assertEquals("路况", second.getContent());
    }

    @Test
    public void badFramesAreProtocolErrors() throws Exception {
        // a cmd the client never receives (the heartbeat)
        byte[] heartbeat = {0, 7, 0x01, 0, 0, 0, 1};
        // The frame is otherwise well formed (size 7, command 0x01, seq 1), so only the command
        // can make it fail.
        try {
            MsgCodec.decode(IoBuffer.wrap(heartbeat));
            fail();
        } catch (IMUnknownMsgTypeException expected) {
        }
        // a size prefix that cannot hold the header
        ProtocolCodecSession session = new ProtocolCodecSession();
        try {
            // The size field says 3, which covers only the size and command bytes and leaves no
            // room for the seq that follows.
            new SocketCodec.MessageDecoder().decode(session, IoBuffer.wrap(new byte[]{0, 3, 2}), session.getDecoderOutput());
            fail();
        } catch (IMDecodeException expected) {
        }
        // a frame whose text runs past its size
        byte[] frame = MsgCodec.encode(privateMessage("abc"));
        // The text "abc" is the last 3 bytes, so this is the second byte of its 2-byte length;
        // 0x7f makes that length exceed the bytes left.
        frame[frame.length - 4] = 0x7f;
        try {
            new SocketCodec.MessageDecoder().decode(session, IoBuffer.wrap(frame), session.getDecoderOutput());
            fail();
        } catch (IMDecodeException expected) {
            // Nothing from the rejected frame reaches the output queue.
            assertTrue(session.getDecoderOutputQueue().isEmpty());
        }
    }
}
