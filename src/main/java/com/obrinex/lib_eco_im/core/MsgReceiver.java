package com.obrinex.lib_eco_im.core;

import com.obrinex.lib_eco_im.core.protocol.IoType;
import com.obrinex.lib_eco_im.core.protocol.MsgBase;

/**
 * 消息接收器接口
 */
public interface MsgReceiver {

	/**
	 * 过滤判断是否接收该消息
	 */
	boolean filter(byte cmd, int seq, IoType ioType);
	
	/**
	 * 处理得到的过滤消息
	 */
	void onReceive(MsgBase msg);
}
