/*
 * Base for received messages; the constructor fixes ioType to RECEIVED.
 */
package com.obrinex.lib_eco_im.core.protocol;

public abstract class MsgBaseRcv extends MsgBase {
    public MsgBaseRcv(byte cmd) {
        super(cmd, IoType.RECEIVED);
    }
}
