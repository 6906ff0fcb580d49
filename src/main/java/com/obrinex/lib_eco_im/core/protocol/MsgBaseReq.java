/*
 * Base for request messages: ioType is fixed to REQUEST, and a static counter shared by all
 * subclasses supplies sequence numbers.
 */
package com.obrinex.lib_eco_im.core.protocol;

//SEQ可以由这里递增分配
public abstract class MsgBaseReq extends MsgBase{

    /**
     * Starts at 0 and is incremented before use, so the first generated value is 1;
     * setCurrentIndex(5) makes the next one 6.
     */
    private static int sIndex = 0;  //当前序号
    public MsgBaseReq(byte cmd) {
        super(cmd,IoType.REQUEST);
    }

    /**
     * The constructor does not call this, so seq stays 0 until a subclass assigns it.
     */
    protected int generateIndex() {
        return ++sIndex;
    }

    public static int getCurrentIndex() {
        return sIndex;
    }

    public static void setCurrentIndex(int index) {
        sIndex = index;
    }
}
