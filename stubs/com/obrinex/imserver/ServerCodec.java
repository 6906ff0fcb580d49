// Stand-in IM server (stub): the codec of the server side, the library's own frames read the other way round.
package com.obrinex.imserver;

import com.obrinex.lib_eco_im.core.MsgCodec;
import com.obrinex.lib_eco_im.core.protocol.IPkgSegment;
import com.obrinex.lib_eco_im.core.protocol.MsgBase;
import com.obrinex.lib_eco_im.core.protocol.Prop;
import com.obrinex.lib_eco_im.core.protocol.message.MsgMessageRcvRsp;
import com.obrinex.lib_eco_im.core.protocol.message.MsgMessageReq;
import com.obrinex.lib_eco_im.core.protocol.road.MsgRoadVoiceReq;
import com.obrinex.lib_eco_im.core.protocol.room.MsgRoomEnterReq;
import com.obrinex.lib_eco_im.core.protocol.room.MsgRoomMessageReq;
import com.obrinex.lib_eco_im.core.protocol.room.MsgRoomMessageRsp;
import com.obrinex.lib_eco_im.core.protocol.room.MsgRoomQuitReq;
import com.obrinex.lib_eco_im.core.protocol.user.MsgHeartBeatReq;
import com.obrinex.lib_eco_im.core.protocol.user.MsgLoginReq;
import com.obrinex.lib_eco_im.core.protocol.user.MsgSendLocationReq;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.CumulativeProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolCodecFactory;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;
import org.apache.mina.filter.codec.ProtocolEncoder;
import org.apache.mina.filter.codec.ProtocolEncoderAdapter;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Frames out are MsgCodec.encode's. Frames in are the requests the client sends, cut by their
 * 2-byte size like the client's SocketCodec does and filled field by field in MsgCodec's order
 * (public @Prop fields by gen, then idx). The client's MsgFactory only knows what the server
 * sends, so the request classes are picked here by cmd.
 */
class ServerCodec implements ProtocolCodecFactory {

    private final ProtocolEncoder mEncoder = new ProtocolEncoderAdapter() {
        @Override
        public void encode(IoSession session, Object message, ProtocolEncoderOutput out) {
            out.write(IoBuffer.wrap(MsgCodec.encode((MsgBase) message)));
        }
    };

    @Override
    public ProtocolEncoder getEncoder(IoSession session) {
        return mEncoder;
    }

    @Override
    public ProtocolDecoder getDecoder(IoSession session) {
        return new RequestDecoder();
    }

    /**
     * The request of a cmd. 0x26 serves two: a room message (seq from the client's counter, from 1
     * on) and the client's acknowledgement of a room message it received (built without a seq).
     */
    static MsgBase newRequest(byte cmd, int seq) {
        switch (cmd) {
            case 0x01:
                return new MsgHeartBeatReq();
            case 0x02:
                return new MsgLoginReq();
            case 0x03:
                return new MsgMessageReq();
            case 0x05:
                return new MsgMessageRcvRsp();
            case 0x08:
                return new MsgSendLocationReq();
            case 0x11:
                return new MsgRoadVoiceReq();
            case 0x24:
                return new MsgRoomEnterReq();
            case 0x25:
                return new MsgRoomQuitReq();
            case 0x26:
                return seq == 0 ? new MsgRoomMessageRsp() : new MsgRoomMessageReq();
            default:
                return null;
        }
    }

    static class RequestDecoder extends CumulativeProtocolDecoder {
        @Override
        protected boolean doDecode(IoSession session, IoBuffer in, ProtocolDecoderOutput out) throws Exception {
            if (in.remaining() < 2) {
                return false;
            }
            int size = in.getUnsignedShort(in.position());
            if (size < 7) {
                throw new IllegalStateException("invalid frame size " + size);
            }
            if (in.remaining() < size) {
                return false;
            }
            IoBuffer frame = in.getSlice(size);
            frame.getShort();
            byte cmd = frame.get();
            int seq = frame.getInt();
            MsgBase msg = newRequest(cmd, seq);
            if (msg == null) {
                System.err.println("[imserver] unknown cmd 0x" + Integer.toHexString(cmd & 0xff) + ", frame dropped");
                return true;
            }
            for (Field field : fields(msg.getClass())) {
                String name = field.getName();
                if (name.equals("cmd")) {
                    field.setByte(msg, cmd);
                } else if (name.equals("seq")) {
                    field.setInt(msg, seq);
                } else {
                    readField(frame, msg, field);
                }
            }
            out.write(msg);
            return true;
        }
    }

    private static void readField(IoBuffer buf, MsgBase msg, Field field) throws Exception {
        Class<?> type = field.getType();
        if (type == byte.class) {
            field.setByte(msg, buf.get());
        } else if (type == short.class) {
            field.setShort(msg, buf.getShort());
        } else if (type == int.class) {
            field.setInt(msg, buf.getInt());
        } else if (type == long.class) {
            field.setLong(msg, buf.getLong());
        } else {
            IPkgSegment segment = (IPkgSegment) type.newInstance();
            segment.decode(buf);
            field.set(msg, segment);
        }
    }

    private static List<Field> fields(Class<?> cls) {
        List<Field> list = new ArrayList<>();
        for (Field f : cls.getFields()) {
            if (f.isAnnotationPresent(Prop.class)) {
                list.add(f);
            }
        }
        Collections.sort(list, new Comparator<Field>() {
            @Override
            public int compare(Field a, Field b) {
                Prop pa = a.getAnnotation(Prop.class);
                Prop pb = b.getAnnotation(Prop.class);
                int d = pa.gen().compareTo(pb.gen());
                return d != 0 ? d : pa.idx() - pb.idx();
            }
        });
        return list;
    }
}
