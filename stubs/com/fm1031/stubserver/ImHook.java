// Mounts the IM server's chat HTTP API (com.obrinex.imserver.ImHttpApi) on the chat paths of the stub backend.
package com.fm1031.stubserver;

import com.google.gson.JsonObject;
import com.obrinex.imserver.ImHttpApi;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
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
                m.put("avatar", avatar == null || avatar.isEmpty() ? Store.s(u, "Brand_logo_name") : avatar);
                m.put("sex", Store.s(u, "sex"));
                return m;
            }
        });
        srv.onUnlocked(r -> new StubServer.Raw(200, "application/json; charset=utf-8",
                ImHttpApi.handle(r.path, r.params).getBytes(StandardCharsets.UTF_8)), StubServer.IM_PATHS);
    }
}
