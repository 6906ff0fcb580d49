/*
 * Heartbeat request with code 0x01 and no @Prop fields of its own.
 */
package com.obrinex.lib_eco_im.core.protocol.user;

import com.obrinex.lib_eco_im.core.protocol.MsgBaseReq;

public class MsgHeartBeatReq extends MsgBaseReq {
    public MsgHeartBeatReq(){
        super((byte) 0x01);
    }
}
