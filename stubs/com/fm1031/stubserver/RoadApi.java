// Road part of the stub backend: road reports over HTTP, the road ranking and experts page, voice broadcast settings, the road promotion.
package com.fm1031.stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.obrinex.imserver.ImServer;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import static com.fm1031.stubserver.Store.i;
import static com.fm1031.stubserver.Store.obj;
import static com.fm1031.stubserver.Store.ok;
import static com.fm1031.stubserver.Store.s;

class RoadApi {

    static void register(StubServer srv) {
        srv.on(RoadApi::ranking, "RoadCondition/Ranking");
        srv.on(RoadApi::generalize, "Index/Generalize");
        srv.on(RoadApi::broad, "RoadCondition/Broad");
        srv.on(RoadApi::masters, "RoadCondition/master");
        srv.on(r -> ok(s(r.store.data.getAsJsonObject("app"), "breakRulesUrl")), "RoadCondition/Url");
        srv.on(RoadApi::add, "RoadCondition/add");
        srv.on(RoadApi::near, "RoadCondition/lists");
        srv.on(RoadApi::square, "RoadCondition/listsSquare");
    }

    static String today() {
        return Store.now().substring(0, 10);
    }

    /** Today's road statistics of every user: each keeps the highest location count (number) reported today. */
    static List<JsonObject> todays(Store st) {
        String d = today();
        return st.where("roadStats", x -> d.equals(s(x, "day")));
    }

    /**
     * Records my locations reported this trip and ranks me among today's car friends by that count (RoadStatistic:
     * ranking, ratio of friends I passed, carFriendCount).
     */
    static Object ranking(StubServer.Req r) {
        JsonObject me = r.me();
        int number = r.num("number", -1);
        if (number < 0) throw new StubServer.Fail("缺少上报次数");
        JsonObject mine = null;
        for (JsonObject x : todays(r.store)) if (s(me, "id").equals(s(x, "userId"))) mine = x;
        if (mine == null) mine = r.store.add("roadStats", obj("userId", s(me, "id"), "day", today(), "number", 0, "speed", 0));
        mine.addProperty("number", Math.max(i(mine, "number"), number));
        mine.addProperty("speed", r.num("speed", 0));
        List<JsonObject> all = todays(r.store);
        int mineN = i(mine, "number");
        int ahead = 0, behind = 0;
        for (JsonObject x : all) {
            if (i(x, "number") > mineN) ahead++;
            else if (i(x, "number") < mineN) behind++;
        }
        int others = all.size() - 1;
        String ratio = others <= 0 ? "100%" : Math.round(100.0 * behind / others) + "%";
        return ok(obj("speed", i(mine, "speed"), "number", mineN, "ranking", ahead + 1, "ratio", ratio, "carFriendCount", all.size()));
    }

    /** The newest road promotion (RoutInfo). */
    static Object generalize(StubServer.Req r) {
        List<JsonObject> g = Store.newestFirst(new ArrayList<>(r.store.table("generalize")));
        return ok(g.isEmpty() ? null : g.get(0));
    }

    /** The voice broadcast switches: setting = road, friends, chat (three 0/1), on_off = automatic report. */
    static Object broad(StubServer.Req r) {
        JsonObject me = r.me();
        String setting = r.need("setting", "缺少设置");
        String onOff = r.need("on_off", "缺少设置");
        if (!setting.matches("[01]{3}") || !onOff.matches("[01]")) throw new StubServer.Fail("设置格式错误");
        me.addProperty("broadSetting", setting);
        me.addProperty("autoReport", onOff);
        return Store.env(200, "保存成功", "保存成功");
    }

    /** The road experts page: today's car friends by locations reported. */
    static Object masters(StubServer.Req r) {
        List<JsonObject> all = todays(r.store);
        all.sort((a, b) -> i(b, "number") - i(a, "number"));
        StringBuilder sb = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>路况达人</title></head><body><h3>今日路况达人</h3><ol>");
        for (JsonObject x : all) {
            JsonObject u = r.store.userById(s(x, "userId"));
            sb.append("<li>").append(u == null ? "车友" : s(u, "userName")).append(" 上报 ").append(i(x, "number")).append(" 次</li>");
        }
        if (all.isEmpty()) sb.append("<li>今天还没有车友上报路况</li>");
        sb.append("</ol></body></html>");
        return new StubServer.Raw(200, "text/html; charset=utf-8", sb.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** A road report (text or voice: audio {voiceKey, voiceLen}) at a place; answers its id (RoadResponseModel). */
    static Object add(StubServer.Req r) {
        JsonObject me = r.user();
        String content = r.str("content", "");
        JsonElement audio = ProgramApi.jsonParam(r, "audio");
        if (content.isEmpty() && audio == null) throw new StubServer.Fail("路况内容不能为空");
        ProgramApi.checkMedia(r.store, null, audio);
        double lat = r.dbl("latitude", 0), lon = r.dbl("longitude", 0);
        JsonObject x = r.store.add("roads", obj("userId", me == null ? 0 : i(me, "id"), "content", content, "audio", audio,
                "type", r.num("type", 0), "latitude", String.valueOf(lat), "longitude", String.valueOf(lon),
                "street", r.str("street", ""), "direction", r.str("direction", ""), "cityCode", r.str("cityCode", ""),
                "is_interact", r.num("is_interact", 0), "time", Store.now()));
        // a report synced to the broadcast is spoken to the drivers online
        if (r.num("is_interact", 0) == 1 && !content.isEmpty()) ImServer.roadInfo(i(x, "userId"), content);
        return ok(obj("id", i(x, "id")));
    }

    /** A road report as RoadModel. */
    static JsonObject road(Store st, JsonObject x) {
        JsonObject o = x.deepCopy();
        JsonObject u = st.userById(s(x, "userId"));
        o.addProperty("userName", u == null ? "热心车友" : s(u, "userName"));
        o.addProperty("avatar", u == null ? "" : s(u, "avatar"));
        o.addProperty("sex", u == null ? "1" : s(u, "sex"));
        return o;
    }

    /** Reports within 20 km of the given place, newest first. */
    static Object near(StubServer.Req r) {
        double lat = r.dbl("latitude", 0), lon = r.dbl("longitude", 0);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject x : Store.newestFirst(new ArrayList<>(r.store.table("roads"))))
            if (SocialApi.km(lat, lon, Double.parseDouble(s(x, "latitude")), Double.parseDouble(s(x, "longitude"))) <= 20)
                out.add(road(r.store, x));
        return Store.page(r, out);
    }

    /** Reports inside the box of two corners (latitude1/longitude1, latitude2/longitude2). */
    static Object square(StubServer.Req r) {
        double la1 = r.dbl("latitude1", 0), lo1 = r.dbl("longitude1", 0), la2 = r.dbl("latitude2", 0), lo2 = r.dbl("longitude2", 0);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject x : Store.newestFirst(new ArrayList<>(r.store.table("roads")))) {
            double la = Double.parseDouble(s(x, "latitude")), lo = Double.parseDouble(s(x, "longitude"));
            if (la >= Math.min(la1, la2) && la <= Math.max(la1, la2) && lo >= Math.min(lo1, lo2) && lo <= Math.max(lo1, lo2))
                out.add(road(r.store, x));
        }
        return Store.page(r, out);
    }
}
