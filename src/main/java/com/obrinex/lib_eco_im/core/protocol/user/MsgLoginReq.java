/*
 * Login request, code 0x2 like MsgLoginRsp, carrying the user id, device number and auth code
 * along with fixed terminal type and client version defaults.
 */
package com.obrinex.lib_eco_im.core.protocol.user;

import com.obrinex.lib_eco_im.core.protocol.MsgBaseReq;
import com.obrinex.lib_eco_im.core.protocol.Prop;
import com.obrinex.lib_eco_im.core.protocol.SegmentText;

public class MsgLoginReq extends MsgBaseReq {
    @Prop(idx = 0)
    public int userId;
    /**
     * These initializers run in both constructors, so a decoded or hand-built request starts with
     * terminalType 1 and clientVersion 0x100 unless they are overwritten.
     */
    @Prop(idx = 1)
    public byte terminalType = 1;
    @Prop(idx = 2)
    public short clientVersion = 0x100;
    @Prop(idx = 3)
    public int devNo;
    @Prop(idx = 4)
    public SegmentText authCode;

    public MsgLoginReq() {
        super((byte) 0x2);
    }

    /**
     * Sets seq from generateIndex(); the no-arg constructor does not.
     */
    public MsgLoginReq(int userId, int devNo, String authCode) {
        this();
        this.userId = userId;
        this.devNo = devNo;
        this.authCode = new SegmentText(authCode);
        this.seq = generateIndex();
    }

    /**
     * Returns null when authCode was never set, as after the no-arg constructor.
     */
    public String getAuthCode() {
        return authCode != null ? authCode.getText() : null;
    }

    @Override
    public String toString() {
        return super.toString() +
                ", userId=" + userId +
                ", terminalType=" + terminalType +
                ", clientVersion=" + clientVersion +
                ", devNo=" + devNo +
                ", authCode=" + authCode;
    }
}
