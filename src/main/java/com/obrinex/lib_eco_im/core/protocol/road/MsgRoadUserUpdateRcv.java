/*
 * Incoming position update for one user: userId, lon and lat as ints at @Prop indexes 0 to 2.
 * These are the fields of MsgRoadUserSyncRcv without gender, name or avatar.
 */
package com.obrinex.lib_eco_im.core.protocol.road;

import com.obrinex.lib_eco_im.core.protocol.MsgBaseRcv;
import com.obrinex.lib_eco_im.core.protocol.Prop;

public class MsgRoadUserUpdateRcv extends MsgBaseRcv {
    @Prop(idx = 0)
    public int userId;
    @Prop(idx = 1)
    public int lon;
    @Prop(idx = 2)
    public int lat;

    public MsgRoadUserUpdateRcv() {
        super((byte) 16);
    }

    @Override
    public String toString() {
        return super.toString() + ", userId=" + userId + ", lon=" + lon + ", lat=" + lat;
    }
}
