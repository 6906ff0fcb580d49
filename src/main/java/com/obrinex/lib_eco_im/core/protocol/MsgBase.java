/*
 * Common base for every protocol message. cmd and seq are marked as header fields with idx 0 and
 * 1. ioType records whether the message is a request, a response or a received message, and
 * toString prints the class name with both header fields.
 */
package com.obrinex.lib_eco_im.core.protocol;

public abstract class MsgBase {
    @Prop(gen=Prop.Gen.HEAD,idx = 0)
    public byte cmd;           //协议号
    @Prop(gen=Prop.Gen.HEAD,idx = 1)
    public int seq;            //序号

    public IoType ioType;

    public MsgBase(byte cmd,IoType type) {
        this.cmd = cmd;
        ioType = type;
    }

    @Override
    public String toString() {
        return this.getClass().getSimpleName() + ": cmd=" + cmd + ", seq=" + seq;
    }
}
