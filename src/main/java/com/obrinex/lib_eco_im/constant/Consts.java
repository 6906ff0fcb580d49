/*
 * Library-wide debug flags and the parts of a conversation URI: the target-id parameter name, the
 * conversation path and its private and room types.
 */
package com.obrinex.lib_eco_im.constant;

/**
 * 常量
 */
public final class Consts {

    public static final boolean DEBUG = true;
    public static final boolean DEBUG_CODEC = false;

    public static final String URI_PARAM_TARGET_ID = "target_id";
    public static final String URI_PATH_CONVERSATION = "conversation";
    public static final String URI_PATH_CONVERSATION_TYPE_PRIVATE = "private";
    public static final String URI_PATH_CONVERSATION_TYPE_ROOM = "room";

    private Consts() {
    }
}
