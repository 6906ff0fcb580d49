/*
 * Implemented by messages that call for a reply; createResponse builds the response carrying the
 * given byte result code.
 */
package com.obrinex.lib_eco_im.core.protocol;

public interface IMsgNeedRsp {
    MsgBaseRsp createResponse(byte ret);
}
