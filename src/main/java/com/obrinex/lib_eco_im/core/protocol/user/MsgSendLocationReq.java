/*
 * Location report, code 0x8, built from an Android Location plus the current user's id and short
 * token. The constructor converts each Location reading to the integer width of its field,
 * truncating fractions.
 */
package com.obrinex.lib_eco_im.core.protocol.user;

import android.location.Location;

import com.obrinex.lib_eco_im.core.protocol.MsgBaseReq;
import com.obrinex.lib_eco_im.core.protocol.Prop;
import com.obrinex.lib_eco_im.util.RemoteUserHolder;

public class MsgSendLocationReq extends MsgBaseReq {

    @Prop(idx = 0)
    public int userId;
    @Prop(idx = 1)
    public int devNo;
    @Prop(idx = 2)
    public int lon;
    @Prop(idx = 3)
    public int lat;
    @Prop(idx = 4)
    public short speed;
    @Prop(idx = 5)
    public short direction;
    @Prop(idx = 6)
    public int alt;
    @Prop(idx = 7)
    public short error;
    @Prop(idx = 8)
    public byte sat;
    @Prop(idx = 9)
    public int time;
    @Prop(idx = 10)
    public byte hide;

    /**
     * Requires RemoteUserHolder.getUser() to be non-null and its short token to parse as a decimal
     * int; otherwise this throws before the location is read.
     */
    public MsgSendLocationReq(Location location) {
        this();
        this.userId = RemoteUserHolder.getUser().getId();
        this.devNo = Integer.parseInt(RemoteUserHolder.getUser().getShortToken());
        // sat is fixed at 1 whatever the Location reports, and hide is not set here, so it stays
        // 0.
        sat = 1;
        alt = (int) location.getAltitude();
        // coordinates are sent as millionths of a degree
        lon = (int) (location.getLongitude() * 1e6);
        lat = (int) (location.getLatitude() * 1e6);
        // Speed, bearing and accuracy floats are truncated to short, so 3.9 becomes 3.
        speed = (short) location.getSpeed();
        direction = (short) location.getBearing();
        error = (short) location.getAccuracy();
        // seconds since the epoch
        time = (int) (location.getTime() / 1000);
        direction = (short) location.getBearing();
    }

    public MsgSendLocationReq() {
        super((byte) 0x8);
    }


    @Override
    public String toString() {
        return super.toString() +
                ", userId=" + userId +
                ", devNo=" + devNo +
                ", lon=" + lon +
                ", lat=" + lat +
                ", speed=" + speed +
                ", direction=" + direction +
                ", alt=" + alt +
                ", error=" + error +
                ", sat=" + sat +
                ", time=" + time;
    }
}
