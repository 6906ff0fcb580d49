// Mounts the IM server's chat HTTP API (com.obrinex.imserver.ImHttpApi) on the chat paths of the stub backend.
package com.fm1031.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obrinex.imserver.ImHttpApi;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The single hook between this server and the IM server's HTTP part: the paths of StubServer.IM_PATHS go to
 * {@link ImHttpApi#handle}, which answers the IMHttpJsonHolder JSON; the names, pictures and sexes it shows come from
 * this server's users.
 */
class ImHook {

    static void register(StubServer srv) {
        Store store = srv.store();
        ImHttpApi.setUserLookup(id -> {
            synchronized (store) {
                JsonObject u = store.userById(id);
                if (u == null) return null;
                Map<String, String> m = new HashMap<>();
                String avatar = Store.s(u, "avatar");
                m.put("userName", Store.s(u, "userName"));
                String logo = Store.s(u, "Brand_logo_name");
                m.put("avatar", avatar != null && !avatar.isEmpty() ? avatar : logo != null ? logo : "");
                m.put("sex", Store.s(u, "sex"));
                return m;
            }
        });
        srv.onUnlocked(r -> {
            String json = ImHttpApi.handle(r.path, r.params);
            if ("chat/chatuserlist".equals(r.key)) json = withCentreRows(r, json);
            return new StubServer.Raw(200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
        }, StubServer.IM_PATHS);
    }

    /**
     * The message centre's list also holds a row for the system notices (type 2, SystemNotice/Lists) and one for the
     * interactive replies to my questions and posts (type 9, Message/IntractiveList), each showing the newest.
     */
    static String withCentreRows(StubServer.Req r, String json) {
        JsonObject answer = JsonParser.parseString(json).getAsJsonObject();
        if (!answer.get("data").isJsonArray()) return json;
        JsonArray list = answer.getAsJsonArray("data");
        synchronized (r.store) {
            JsonObject me = r.user();
            if (me == null) return json;
            List<JsonObject> notices = SocialApi.notices(r, 0);
            if (!notices.isEmpty()) {
                JsonObject n = notices.get(0);
                list.add(row(Store.s(n, "id"), 2, "系统通知", Store.s(n, "title"), n.get("createtime").getAsLong()));
            }
            List<JsonObject> replies = Store.newestFirst(r.store.where("messages", m -> Store.s(me, "id").equals(Store.s(m, "toUserId"))));
            if (!replies.isEmpty()) {
                JsonObject m = replies.get(0);
                list.add(row(Store.s(m, "id"), 9, "互动回复", Store.s(m, "answerContent"), m.get("createtime").getAsLong()));
            }
        }
        answer.addProperty("count", list.size());
        return answer.toString();
    }

    static JsonObject row(String id, int type, String title, String content, long time) {
        return Store.obj("id", Long.parseLong(id), "chatUserId", 0, "title", title, "type", type, "time", time,
                "content", content, "createtime", time);
    }
}
