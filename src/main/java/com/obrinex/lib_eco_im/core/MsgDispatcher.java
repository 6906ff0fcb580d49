/*
 * Keeps the registered MsgReceivers and hands each one that accepts an incoming message its own
 * copy of it.
 */
package com.obrinex.lib_eco_im.core;

import com.obrinex.lib_eco_im.core.protocol.MsgBase;
import com.obrinex.lib_eco_im.util.Log;

import java.util.LinkedList;
import java.util.List;

/**
 * 消息分发器
 */
class MsgDispatcher {

	private List<MsgReceiver> mReceivers;

	MsgDispatcher() {
		mReceivers = new LinkedList<>();
	}

	synchronized void registerReceiver(MsgReceiver receiver) {
		mReceivers.add(receiver);
	}

	synchronized void unregisterReceiver(MsgReceiver receiver) {
		mReceivers.remove(receiver);
	}

	synchronized void dispatch(MsgBase msg) {
		// Iterates over a snapshot, so a receiver may register or unregister during onReceive.
		for (MsgReceiver receiver : mReceivers.toArray(new MsgReceiver[0])) {
			if (receiver.filter(msg.cmd, msg.seq, msg.ioType)) {
				MsgBase copy;
				try {
					copy = MsgCodec.getCopy(msg);
				} catch (Exception e) {
					Log.e("MsgDispatcher, get copy failed for msg: " + msg, e);
					// A failed copy stops delivery to all remaining receivers.
					break;
				}
				receiver.onReceive(copy);
			}
		}
	}
}
