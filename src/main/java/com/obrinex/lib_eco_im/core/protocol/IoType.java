/*
 * Direction of a message: REQUEST is 0, RESPONSE 1, RECEIVED 2; getValue returns the number fixed
 * in each constant.
 */
package com.obrinex.lib_eco_im.core.protocol;

public enum  IoType {
    REQUEST(0),
    RESPONSE(1),
    RECEIVED(2),            //接收的消息
    ;
    public int getValue() {
        return value;
    }

    private int value;
    IoType(int value) {
        this.value = value;
    }
}
