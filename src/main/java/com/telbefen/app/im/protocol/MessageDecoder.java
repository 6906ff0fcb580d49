/*
 * Splits the incoming byte stream into packets and turns each into a protocol message object. Each
 * packet starts with a 7-byte header: a 2-byte length covering the whole packet, a 1-byte command
 * and a 4-byte sequence. The length is first peeked without being consumed, so an incomplete
 * packet stays in the buffer for MINA's cumulative decoder to retry once more bytes arrive. After
 * that, the body is copied into its own buffer and dispatched by command to the matching message
 * class's decode.
 */
package com.telbefen.app.im.protocol;

import com.telbefen.app.im.protocol.msg.ChatMsg;
import com.telbefen.app.im.protocol.msg.ChatMsgSendSp;
import com.telbefen.app.im.protocol.msg.LoginSp;
import com.telbefen.app.im.protocol.road.NearUserNumRcvMsg;
import com.telbefen.app.im.protocol.road.RoadInfoRcvMsg;
import com.telbefen.app.im.protocol.road.UserEnterRcvMsg;
import com.telbefen.app.im.protocol.road.VoiceRoadRcvMsg;
import com.telbefen.app.im.protocol.room.RoomEnterReqSp;
import com.telbefen.app.im.protocol.room.RoomMemberInfoRcv;
import com.telbefen.app.im.protocol.room.RoomMsgRcv;
import com.telbefen.app.im.protocol.room.RoomMsgSp;
import com.fm1031.app.util.Log;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.CumulativeProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolDecoderException;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;

/**
 * 协议解码器
 */
public class MessageDecoder extends CumulativeProtocolDecoder {

	public static final String TAG = (MessageDecoder.class).getSimpleName();

	/**
	 * @see org.apache.mina.filter.codec.CumulativeProtocolDecoder#doDecode(IoSession,
	 *      IoBuffer, ProtocolDecoderOutput)
	 */
	protected boolean doDecode(IoSession session, IoBuffer in, ProtocolDecoderOutput out) throws Exception {

		// 长度字段需要2个字节
		if (in.remaining() < 2) {
			// Returning false makes the cumulative decoder wait for more data.
			return false;
		}

		// 标记当前位置，便于reset
		in.mark();
		short packageLen = in.getShort();// 读取包长度
		in.reset();// 重置buffer，重置到mark
		// A length shorter than the header itself cannot be a packet, so decoding ends with an
		// error.
		if (packageLen < 7) {// 包长度至少包含包头(长度2 + 类型1 + 标识4)
			throw new ProtocolDecoderException("Invalid package length: " + packageLen);
		}
		if (in.remaining() < packageLen) {
			return false;
		}

		packageLen = in.getShort();// 包长度
		byte cmd = in.get();
		int seq = in.getInt();// 标识
		Log.e(TAG, "\n解码：长度 " + packageLen + "  || cmd:" + cmd+ "  || seq:" + seq);
		// The body is what remains after the header: a packet length of 12 leaves 5 body bytes,
		// and 7 leaves an empty buffer.
		packageLen -= 7;// 数据域长度
		IoBuffer buf = IoBuffer.allocate(packageLen);
		if (packageLen > 0) {
			byte[] data = new byte[packageLen];
			in.get(data);
			buf.put(data);
		}
		buf.flip();

		// Commands with no case here have their body read and dropped, and nothing is written.
		switch (cmd) {
		case 2:// 2登录成功
			LoginSp lr = new LoginSp();
			lr.decode(buf);
			// Login and room-send replies get their sequence after decoding, while chat and road
			// messages take it in the constructor; room entry, room messages and member changes
			// keep none.
			lr.setSeq(seq);
			Log.e(TAG, "登录成功解码结果 :" + lr.toString());
			out.write(lr);
			break;
		case 3:// 3接收信息,解码收到的信息
			Log.e(TAG, "接收信息解码收到的信息 ready");
			ChatMsg msrt = new ChatMsg(seq);
			msrt.decode(buf);
			out.write(msrt);
			break;
		case 4: // 发送消息,解码的返回
		{
			ChatMsgSendSp sendMsg = new ChatMsgSendSp(seq);
			sendMsg.decode(buf);

			Log.e(TAG, "发送消息解码结果 :" + sendMsg.toString());
			out.write(sendMsg);
		}
			break;
		case 5: {
			ChatMsgSendSp recvMsg = new ChatMsgSendSp(seq);
			recvMsg.decode(buf);

			Log.e(TAG, "接受消息解码结果 :" + recvMsg.toString());
			out.write(recvMsg);
		}
			break;
		case 6:// 6接收信息,解码同步的信息
			Log.e(TAG, "接收信息解码同步的信息 ready");
			ChatMsg synMsrt = new ChatMsg(seq);
			synMsrt.decode(buf);
			// Sync packets reuse the chat message type but are flagged as synced, unlike command
			// 3.
			synMsrt.setSyn(true);
			out.write(synMsrt);
			break;
		case 9:// 9--接收信息--解码路况信息
			Log.e(TAG, "接收信息--->>解码路况信息 ready");
			RoadInfoRcvMsg rirm = new RoadInfoRcvMsg(seq);
			rirm.decode(buf);
			out.write(rirm);
						
			break;
		case 16:// 16--用户进入
			Log.e(TAG, "接收信息--->>解码用户进入");
			UserEnterRcvMsg uerm = new UserEnterRcvMsg(seq);
			uerm.decode(buf);
			Log.e(TAG, "-----------UserEnterRcvEnter"+uerm.toString());
			out.write(uerm);
			break;
		case 18:// 18--接收信息--解码语音吐槽
			Log.e(TAG, "接收信息--->>解码语音吐槽");
			VoiceRoadRcvMsg vrrm = new VoiceRoadRcvMsg(seq);
			vrrm.decode(buf);
			out.write(vrrm);
			break;
		case 20: // 20--接收信息--获取用户数
			Log.e(TAG, "接收信息--->>获取用户数");
			NearUserNumRcvMsg nunrm = new NearUserNumRcvMsg(seq);
			nunrm.decode(buf);
			out.write(nunrm);
			break;
		case 22// 22--同步附近的用户数据
		: {
			Log.e(TAG, "接收信息--->>同步附近的用户数据");
			UserEnterRcvMsg nearUserEnterRcvMsg = new UserEnterRcvMsg(seq);
			nearUserEnterRcvMsg.decode(buf);
			// Flagged as synced, unlike the user-enter packet of command 16.
			nearUserEnterRcvMsg.setSyn(true);
			out.write(nearUserEnterRcvMsg);
		}
			break;
		case 36: {
			Log.e(TAG, "接收信息--->>加入聊天室反馈");
			RoomEnterReqSp ruers = new RoomEnterReqSp();// 加入聊天室 反馈
			ruers.decode(buf);
			out.write(ruers);
		}
			break;
		case 38: {
			Log.e(TAG, "接收信息--->>聊天室-发送信息-回馈 ");
			RoomMsgSp rmsp = new RoomMsgSp();
			rmsp.decode(buf);
			rmsp.setSeq(seq);
			out.write(rmsp);
		}
			break;
		case 39: {
			Log.e(TAG, "接收信息--->>聊天室-收到信息 ");
			RoomMsgRcv rmr = new RoomMsgRcv();
			rmr.decode(buf);
			out.write(rmr);
		}
			break;
		case 48: {
			Log.e(TAG, "接收信息--->>聊天室 会员变化");
			RoomMemberInfoRcv rmir = new RoomMemberInfoRcv();
			rmir.decode(buf);
			out.write(rmir);
		}
			break;
		}
		// Returning true while bytes remain makes the cumulative decoder call again for the next
		// packet in the same buffer.
		return (in.remaining() > 0);
	}
}
