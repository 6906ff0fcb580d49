/*
 * Holds the fixed strings the IM library uses with its HTTP services: request parameter names,
 * service endpoint URLs, and media upload and download addresses. Every endpoint in Urls is built
 * by appending a path to V_HOST, so changing that one base moves all of them together.
 */
package com.obrinex.lib_eco_im.constant;

/**
 * Api 相关常量
 */
public final class Api {

    /**
     * 常用参数
     */
    static public final class Params {
        public static final String CITY_CODE = "source";
        public static final String HTTP_SHORT_TOKEN = "shortToken";
        public static final String HTTP_TOKEN = "token";
    }

    /**
     * 服务接口地址
     */
    static public final class Urls {
        // 所有消息 url v host
        public static final String V_HOST = "http://api.chatsvc.example:81/v33";
        /**
         * Each value is a compile-time constant expression, so modules compiled against these
         * fields get the joined string inlined and must be rebuilt after V_HOST changes.
         */
        public static final String CLEAR_MSG_UNREAD = V_HOST + "/Chat/Read";
        public static final String DELETE_CHAT = V_HOST + "/Chat/DeleteAll";
        public static final String DELETE_MSG = V_HOST + "/Chat/Delete";
        public static final String DELETE_SYS_CHAT = V_HOST + "/SystemNotice/Delete";
        public static final String GET_CHAT_LIST = V_HOST + "/Chat/ChatUserList";
        public static final String GET_CHAT_MESSAGE = V_HOST + "/Chat/ChatHistorySecure";
        public static final String GET_MSG_UNREAD_COUNT = V_HOST + "/Chat/UnRead";
        public static final String GET_SERVER_IP = V_HOST + "/Chat/Host";
        public static final String GET_SYS_MSG_UNREAD_COUNT = V_HOST + "/Chat/SysUnRead";
        public static final String GET_USER_DETAIL = V_HOST + "/User/InfoIM";
    }

    /**
     * 附件
     */
    static public final class Media {
        public static final String IMAGE_PREFIX = "http://media.chatsvc.example/get.php?id=";
        public static final String IMAGE_SUFFIX = "";
        public static final String IMAGE_THUMBNAIL_SUFFIX = "thumb";
        public static final String IMAGE_UPLOAD = "http://media.chatsvc.example/upload.php";
        public static final String VOICE_PREFIX = "http://audio.chatsvc.example/get.php?id=";
        public static final String VOICE_UPLOAD = "http://audio.chatsvc.example/upload.php";
    }

    /**
     * Private constructor, because the class only groups constants and is never instantiated.
     */
    private Api() {
    }
}
