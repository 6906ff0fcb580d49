/*
 * Base for response messages; the constructor fixes ioType to RESPONSE.
 */
package com.obrinex.lib_eco_im.core.protocol;

public abstract class MsgBaseRsp extends MsgBase{
    public MsgBaseRsp(byte cmd) {
        super(cmd,IoType.RESPONSE);
    }
}
