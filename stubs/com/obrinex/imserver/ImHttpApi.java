// Stand-in IM server (stub): the chat HTTP API (com.obrinex.lib_eco_im.constant.Api.Urls) over what the IM server keeps; the app's stub HTTP server mounts it.
package com.obrinex.imserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

/**
 * {@code handle(path, params)} answers one request of the chat API in the IMHttpJsonHolder envelope
 * (state 200 and code 0 on success, else state 300 with msg): the host, the chat history and list,
 * read marks, deletions and the unread count. The caller names itself by userId and the other user
 * by uid. (User/InfoIM, Chat/SysUnRead and SystemNotice/Delete read the app's own data; the hosting
 * server answers them.) Names and avatars come from the user lookup the hosting server sets
 * ({@link #setUserLookup}); without one a user is "车友" and its id.
 */
public final class ImHttpApi {

    private static final Gson GSON = new Gson();
    private static volatile Function<Integer, Map<String, String>> sUserLookup;

    private ImHttpApi() {
    }

    /**
     * A user's profile by id: "userName", "avatar" (media id), "sex"; null for an unknown user.
     */
    public static void setUserLookup(Function<Integer, Map<String, String>> lookup) {
        sUserLookup = lookup;
    }

    public static String handle(String path, Map<String, String> params) {
        String[] parts = path.replaceAll("/+$", "").split("/");
        String key = parts.length < 2 ? path.toLowerCase() : (parts[parts.length - 2] + "/" + parts[parts.length - 1]).toLowerCase();
        ImStore store = ImStore.INSTANCE;
        int me = num(params.get("userId"));
        int peer = num(params.get("uid"));
        synchronized (store) {
            switch (key) {
                case "chat/host": {
                    // the chat server runs wherever this API does: started on the first host request
                    // if nobody started it, so the client never falls back to its built-in address
                    ImServer server = ImServer.current();
                    if (server == null) {
                        try {
                            server = ImServer.start(0);
                        } catch (java.io.IOException e) {
                            return fail("聊天服务无法启动: " + e);
                        }
                    }
                    JsonObject o = new JsonObject();
                    o.addProperty("address", "127.0.0.1");
                    o.addProperty("port", server.getPort());
                    return ok(o);
                }
                case "chat/chathistorysecure": {
                    int count = params.containsKey("count") ? num(params.get("count")) : 20;
                    long lastId = numLong(params.get("lastId"));
                    List<ImStore.Msg> all = store.conversation(me, peer);
                    int end = all.size();
                    if (lastId > 0) {
                        end = 0;
                        while (end < all.size() && all.get(end).id < lastId) {
                            end++;
                        }
                    }
                    JsonArray list = new JsonArray();
                    for (ImStore.Msg m : all.subList(Math.max(0, end - count), end)) {
                        Map<String, String> sender = profile(m.from);
                        JsonObject o = new JsonObject();
                        o.addProperty("id", m.id);
                        o.addProperty("userId", m.from);
                        o.addProperty("userName", sender.get("userName"));
                        o.addProperty("avatar", sender.get("avatar"));
                        o.addProperty("sex", num(sender.get("sex")));
                        o.addProperty("content", m.content);
                        o.addProperty("createtime", m.createTime);
                        list.add(o);
                    }
                    return ok(list);
                }
                case "chat/chatuserlist": {
                    JsonArray list = new JsonArray();
                    for (int p : store.peers(me)) {
                        List<ImStore.Msg> conversation = store.conversation(me, p);
                        ImStore.Msg last = conversation.get(conversation.size() - 1);
                        Map<String, String> profile = profile(p);
                        JsonObject o = new JsonObject();
                        o.addProperty("id", last.id);
                        o.addProperty("chatUserId", p);
                        o.addProperty("title", profile.get("userName"));
                        o.addProperty("avatar", profile.get("avatar"));
                        o.addProperty("type", 1);
                        o.addProperty("time", last.createTime);
                        o.addProperty("content", last.content);
                        o.addProperty("createtime", last.createTime);
                        list.add(o);
                    }
                    return ok(list);
                }
                case "chat/read":
                    for (ImStore.Msg m : store.conversation(me, peer)) {
                        if (m.to == me) {
                            m.read = true;
                        }
                    }
                    return ok("");
                case "chat/delete": {
                    ImStore.Msg m = store.message(numLong(params.get("id")));
                    if (m == null || (m.from != me && m.to != me)) {
                        return fail("消息不存在");
                    }
                    m.deletedFor.add(me);
                    return ok("");
                }
                case "chat/deleteall":
                    for (ImStore.Msg m : store.conversation(me, peer)) {
                        m.deletedFor.add(me);
                    }
                    return ok("");
                case "chat/unread": {
                    int unread = 0;
                    for (ImStore.Msg m : store.messages) {
                        if (m.to == me && !m.read && !m.deletedFor.contains(me) && (peer == 0 || m.from == peer)) {
                            unread++;
                        }
                    }
                    return ok(unread);
                }
                default:
                    return fail("no such chat api: " + path);
            }
        }
    }

    /** The profile of user from the lookup, else a default one. */
    static Map<String, String> profile(int userId) {
        Function<Integer, Map<String, String>> lookup = sUserLookup;
        Map<String, String> profile = lookup == null ? null : lookup.apply(userId);
        if (profile == null) {
            profile = new HashMap<>();
            profile.put("userName", "车友" + userId);
            profile.put("avatar", "");
            profile.put("sex", "1");
        }
        return profile;
    }

    static int num(String s) {
        return (int) numLong(s);
    }

    private static long numLong(String s) {
        try {
            return s == null ? 0 : (long) Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String ok(Object data) {
        return envelope(200, "成功", data);
    }

    private static String fail(String msg) {
        return envelope(300, msg, null);
    }

    private static String envelope(int state, String msg, Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("state", state);
        o.addProperty("code", state == 200 ? 0 : state);
        o.addProperty("msg", msg);
        JsonElement d = data == null ? JsonNull.INSTANCE : data instanceof JsonElement ? (JsonElement) data : GSON.toJsonTree(data);
        o.add("data", d);
        if (d.isJsonArray()) {
            o.addProperty("count", d.getAsJsonArray().size());
        }
        return GSON.toJson(o);
    }
}
