// Server-owned content of the stub backend (from data.json): Discover modules, splash ad, programme strip, announcements, Wemart ads.
package com.fm1031.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import static com.fm1031.stubserver.Store.i;
import static com.fm1031.stubserver.Store.obj;
import static com.fm1031.stubserver.Store.ok;
import static com.fm1031.stubserver.Store.s;

class ContentApi {

    static void register(StubServer srv) {
        srv.on(ContentApi::discover, "Discovery/Config");
        srv.on(ContentApi::discoverRecord, "Discovery/Record");
        srv.on(ContentApi::splashAd, "StartAd/GetAd");
        srv.on(ContentApi::programmeStrip, "Broadcast/Index");
        srv.on(ContentApi::announceIndex, "Announce/Index");
        srv.on(r -> Store.page(r, new ArrayList<>(r.store.table("wemart"))), "Wemart/lists");
    }

    /** The city a request is for: cityCode, else the app's "source". */
    static String city(StubServer.Req r) {
        return r.any("cityCode", "citycode", "source");
    }

    /** Whether a row limited to some cities ("cities": [...]) is shown for the request's city. */
    static boolean inCity(JsonObject row, String city) {
        JsonElement cs = row.get("cities");
        if (cs == null || !cs.isJsonArray() || city == null) return true;
        for (JsonElement c : cs.getAsJsonArray()) if (city.equals(c.getAsString())) return true;
        return false;
    }

    /** The Discover modules for the request's city, in their order (DiscoverModel). */
    static Object discover(StubServer.Req r) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject m : r.store.table("discover")) {
            if (!inCity(m, city(r))) continue;
            JsonObject o = m.deepCopy();
            o.remove("cities");
            out.add(o);
        }
        out.sort((a, b) -> i(a, "sort") - i(b, "sort"));
        return ok(Store.arr(out));
    }

    /** Counts a tap on a module (appId) by a user. */
    static Object discoverRecord(StubServer.Req r) {
        JsonObject m = r.store.find("discover", r.need("appId", "缺少模块"));
        if (m == null) throw new StubServer.Fail("模块不存在");
        m.addProperty("clicks", i(m, "clicks") + 1);
        r.store.add("discoverClicks", obj("appId", m.get("id"), "userId", r.str("userId", "0")));
        return ok("");
    }

    /** The splash ads running today, each with the picture for the screen size asked for (type 2..5). */
    static Object splashAd(StubServer.Req r) {
        String type = r.str("type", "4");
        String today = Store.now().substring(0, 10);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject ad : r.store.table("splashAds")) {
            if (s(ad, "start") != null && today.compareTo(s(ad, "start")) < 0) continue;
            if (s(ad, "end") != null && today.compareTo(s(ad, "end")) > 0) continue;
            JsonObject pics = ad.getAsJsonObject("pics");
            String pic = pics.has(type) ? s(pics, type) : s(pics, "4");
            JsonArray pa = new JsonArray();
            pa.add(obj("pic_url", pic));
            out.add(obj("id", ad.get("id"), "url", s(ad, "url"), "pic", pa));
        }
        return ok(Store.arr(out));
    }

    /** Minutes of the day of "HH:mm". */
    static int minutes(String hhmm) {
        String[] p = hhmm.split(":");
        return Integer.parseInt(p[0]) * 60 + Integer.parseInt(p[1]);
    }

    static int nowMinutes() {
        Calendar c = Calendar.getInstance();
        return c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
    }

    /** Whether a programme is on air at a minute of the day (end "24:00" or before its start = past midnight). */
    static boolean onAir(JsonObject p, int now) {
        int st = minutes(s(p, "starttime")), en = minutes(s(p, "endtime"));
        return en > st ? now >= st && now < en : now >= st || now < en;
    }

    /** A programme as the app reads it (TopicModel): hosts, counts of posts and praises, live flag. */
    static JsonObject programme(Store st, JsonObject p, int now) {
        JsonObject o = p.deepCopy();
        JsonArray emcee = new JsonArray();
        StringBuilder names = new StringBuilder();
        if (p.has("emceeIds")) {
            for (JsonElement id : p.getAsJsonArray("emceeIds")) {
                JsonObject h = st.find("hosts", id.getAsString());
                if (h == null) continue;
                emcee.add(obj("id", s(h, "id"), "userName", s(h, "userName")));
                names.append(names.length() > 0 ? " " : "").append(s(h, "userName"));
            }
        }
        o.remove("emceeIds");
        o.add("emcee", emcee);
        o.addProperty("emceeName", names.toString());
        o.addProperty("topicId", s(p, "id"));
        o.addProperty("is_live", onAir(p, now) ? 1 : 0);
        o.addProperty("post_count", st.where("topicPosts", x -> s(p, "id").equals(s(x, "broadcastId"))).size());
        return o;
    }

    /** The programme on air now first, then the ones that follow it through the day. */
    static Object programmeStrip(StubServer.Req r) {
        int now = nowMinutes();
        List<JsonObject> ps = new ArrayList<>(r.store.table("programmes"));
        ps.sort((a, b) -> minutes(s(a, "starttime")) - minutes(s(b, "starttime")));
        int first = -1;
        for (int k = 0; k < ps.size() && first < 0; k++) if (onAir(ps.get(k), now)) first = k;
        if (first < 0) { // nothing on air: start with the next one to begin
            first = 0;
            for (int k = 0; k < ps.size(); k++) if (minutes(s(ps.get(k), "starttime")) > now) { first = k; break; }
        }
        List<JsonObject> out = new ArrayList<>();
        for (int k = 0; k < ps.size(); k++) out.add(programme(r.store, ps.get((first + k) % ps.size()), now));
        return ok(Store.arr(out));
    }

    /** The newest announcements (Notice) for the home news strip. */
    static Object announceIndex(StubServer.Req r) {
        String city = city(r);
        return Store.page(r, Store.newestFirst(r.store.where("announcements", a -> inCity(a, city))));
    }
}
