/*
 * Maps the command byte of an incoming frame to a new, empty message object of the matching class.
 * MsgCodec then fills that object field by field, or uses it as the target of a copy. Each call
 * returns a fresh instance, so decoded messages share no state.
 */
package com.obrinex.lib_eco_im.core;

import com.obrinex.lib_eco_im.constant.Protocol;
import com.obrinex.lib_eco_im.core.exception.IMUnknownMsgTypeException;
import com.obrinex.lib_eco_im.core.protocol.MsgBase;
import com.obrinex.lib_eco_im.core.protocol.message.MsgMessageRcv;
import com.obrinex.lib_eco_im.core.protocol.message.MsgMessageRsp;
import com.obrinex.lib_eco_im.core.protocol.message.MsgMessageSyncRcv;
import com.obrinex.lib_eco_im.core.protocol.road.MsgRoadInfoRcv;
import com.obrinex.lib_eco_im.core.protocol.road.MsgRoadMessageRcv;
import com.obrinex.lib_eco_im.core.protocol.road.MsgRoadUserCountRcv;
import com.obrinex.lib_eco_im.core.protocol.road.MsgRoadUserSyncRcv;
import com.obrinex.lib_eco_im.core.protocol.road.MsgRoadUserUpdateRcv;
import com.obrinex.lib_eco_im.core.protocol.room.MsgRoomEnterRsp;
import com.obrinex.lib_eco_im.core.protocol.room.MsgRoomMessageRcv;
import com.obrinex.lib_eco_im.core.protocol.room.MsgRoomMessageRsp;
import com.obrinex.lib_eco_im.core.protocol.room.MsgRoomQuitRsp;
import com.obrinex.lib_eco_im.core.protocol.room.MsgRoomUserEnterRcv;
import com.obrinex.lib_eco_im.core.protocol.room.MsgRoomUserKickRcv;
import com.obrinex.lib_eco_im.core.protocol.room.MsgRoomUserLeaveRcv;
import com.obrinex.lib_eco_im.core.protocol.user.MsgLoginRsp;

/**
 * 消息工厂类
 */
final class MsgFactory {

	/**
	 * Private constructor; only the static method is used.
	 */
	private MsgFactory() {
	}

	/**
	 * Commands with no case here fall to the default. These include C2S_HEART, C2S_MESSAGE_RCVRSP,
	 * C2S_TOKEN, C2S_TMC, C2S_SEND_VOICE_MESSAGE, C2S_GROUP_ENTER, C2S_GROUP_QUIT, C2S_ROOM_CREATE
	 * and C2S_ROOM_DISSOLVE.
	 */
	public static MsgBase getInMsg(byte cmd) throws IMUnknownMsgTypeException {
		MsgBase base;
		
		// Case labels must be constant expressions, so the Protocol.Message codes have to stay
		// static final bytes with constant values.
		switch (cmd) {
		case Protocol.Message.C2S_LOGIN:
			base = new MsgLoginRsp();
			break;
		case Protocol.Message.C2S_MESSAGE:
			base = new MsgMessageRcv();
			break;
		case Protocol.Message.C2S_MESSAGE_SENDRSP:
			base = new MsgMessageRsp();
			break;
		case Protocol.Message.C2S_MESSAGE_SYNC:
			base = new MsgMessageSyncRcv();
			break;
		case Protocol.Message.C2S_ROAD_INFO:
			base = new MsgRoadInfoRcv();
			break;
		case Protocol.Message.C2S_USER_LOC_UPDATE:
			base = new MsgRoadUserUpdateRcv();
			break;
		case Protocol.Message.C2S_RCV_VOICE_MESSAGE:
			base = new MsgRoadMessageRcv();
			break;
		case Protocol.Message.C2S_NEARUSERLIST:
			base = new MsgRoadUserCountRcv(); 
			break;
		case Protocol.Message.C2S_NEARUSER_SYNC:
			base = new MsgRoadUserSyncRcv();
			break;
		case Protocol.Message.C2S_ROOM_ENTER:
			base = new MsgRoomEnterRsp();
			break;
		case Protocol.Message.C2S_ROOM_QUIT:
			base = new MsgRoomQuitRsp();
			break;
		case Protocol.Message.C2S_ROOM_SENDMSG:
			base = new MsgRoomMessageRsp();
			break;
		case Protocol.Message.C2S_ROOM_RCVMSG:
			base = new MsgRoomMessageRcv();
			break;
		case Protocol.Message.C2S_ROOM_KICK:
			base = new MsgRoomUserKickRcv();
			break;
		case Protocol.Message.C2S_ROOM_LEAVE:
			base = new MsgRoomUserLeaveRcv();
			break;
		case Protocol.Message.C2S_ROOM_NEWFRIEND:
			base = new MsgRoomUserEnterRcv();
			break;
		// Unknown codes throw instead of returning null, so MsgCodec.decode and getCopy never
		// receive a null message. In SocketCodec's decoder this exception is not caught and
		// propagates out of doDecode.
		default:
			throw new IMUnknownMsgTypeException("MsgFactory, unknown cmd type: " + cmd);
		}
		return base;
	}
}
