package com.obrinex.lib_eco_im.http;

import com.obrinex.lib_eco_im.client.IM;
import com.obrinex.lib_eco_im.constant.Api;
import com.obrinex.lib_eco_im.model.IMHttpChatInfo;
import com.obrinex.lib_eco_im.model.IMHttpJsonHolder;
import com.obrinex.lib_eco_im.model.IMHttpMessageInfo;
import com.obrinex.lib_eco_im.model.IMHttpServerInfo;
import com.obrinex.lib_eco_im.model.IMHttpUserDetail;
import com.obrinex.lib_eco_im.model.IMUserInfo;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * The requests of the chat HTTP API (constant/Api.Urls). Every request names the current user:
 * source (city code), token, shortToken and userId; the other user of a request goes as uid.
 */
public final class IMHttpFactory {

    private IMHttpFactory() {
    }

    /** IM 服务器地址 */
    public static IMHttpRequest getServerAddress() {
        return new IMHttpRequest(Api.Urls.GET_SERVER_IP, userParams(),
                new TypeToken<IMHttpJsonHolder<IMHttpServerInfo>>() {}.getType());
    }

    /** 与 peerUserId 的聊天记录: 至多 count 条, id 小于 lastMessageId (0 为最新一页), 按 id 升序 */
    public static IMHttpRequest getChatMessage(int peerUserId, int count, long lastMessageId) {
        Map<String, String> params = userParams();
        params.put("uid", Integer.toString(peerUserId));
        params.put("count", Integer.toString(count));
        params.put("lastId", Long.toString(lastMessageId));
        return new IMHttpRequest(Api.Urls.GET_CHAT_MESSAGE, params,
                new TypeToken<IMHttpJsonHolder<ArrayList<IMHttpMessageInfo>>>() {}.getType());
    }

    /** 会话列表 */
    public static IMHttpRequest getChatList() {
        return new IMHttpRequest(Api.Urls.GET_CHAT_LIST, userParams(),
                new TypeToken<IMHttpJsonHolder<ArrayList<IMHttpChatInfo>>>() {}.getType());
    }

    /** 标记与 peerUserId 的消息为已读 */
    public static IMHttpRequest clearUnread(int peerUserId) {
        return peerRequest(Api.Urls.CLEAR_MSG_UNREAD, peerUserId);
    }

    /** 删除一条消息 */
    public static IMHttpRequest deleteMessage(long messageId, int peerUserId) {
        Map<String, String> params = userParams();
        params.put("id", Long.toString(messageId));
        params.put("uid", Integer.toString(peerUserId));
        return new IMHttpRequest(Api.Urls.DELETE_MSG, params, new TypeToken<IMHttpJsonHolder<String>>() {}.getType());
    }

    /** 删除与 peerUserId 的整个会话 */
    public static IMHttpRequest deleteChat(int peerUserId) {
        return peerRequest(Api.Urls.DELETE_CHAT, peerUserId);
    }

    /** 删除系统消息会话 */
    public static IMHttpRequest deleteSystemChat() {
        return new IMHttpRequest(Api.Urls.DELETE_SYS_CHAT, userParams(), new TypeToken<IMHttpJsonHolder<String>>() {}.getType());
    }

    /** 用户资料: 昵称、头像、性别 */
    public static IMHttpRequest getUserDetail(int userId) {
        Map<String, String> params = userParams();
        params.put("uid", Integer.toString(userId));
        return new IMHttpRequest(Api.Urls.GET_USER_DETAIL, params,
                new TypeToken<IMHttpJsonHolder<IMHttpUserDetail>>() {}.getType());
    }

    /** 下载 url 到 targetPath */
    public static IMHttpRequest download(String url, String targetPath) {
        return new IMHttpRequest(url, targetPath);
    }

    private static IMHttpRequest peerRequest(String url, int peerUserId) {
        Map<String, String> params = userParams();
        params.put("uid", Integer.toString(peerUserId));
        return new IMHttpRequest(url, params, new TypeToken<IMHttpJsonHolder<String>>() {}.getType());
    }

    private static Map<String, String> userParams() {
        Map<String, String> params = new HashMap<>();
        IMUserInfo user = IM.getInstance().getUser();
        if (user != null) {
            params.put(Api.Params.CITY_CODE, Integer.toString(user.getCityCode()));
            params.put(Api.Params.HTTP_TOKEN, user.getToken());
            params.put(Api.Params.HTTP_SHORT_TOKEN, user.getShortToken());
            params.put("userId", Integer.toString(user.getId()));
        }
        return params;
    }
}
