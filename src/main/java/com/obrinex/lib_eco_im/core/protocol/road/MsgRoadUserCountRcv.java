/*
 * Incoming user count held as one signed byte at @Prop index 0, so the value lies between -128 and
 * 127.
 */
package com.obrinex.lib_eco_im.core.protocol.road;

import com.obrinex.lib_eco_im.core.protocol.MsgBaseRcv;
import com.obrinex.lib_eco_im.core.protocol.Prop;

public class MsgRoadUserCountRcv extends MsgBaseRcv {
    @Prop(idx = 0)
    public byte userCount;

    public MsgRoadUserCountRcv() {
        super((byte) 20);
    }

    @Override
    public String toString() {
        return super.toString() + ", userCount=" + userCount;
    }
}
