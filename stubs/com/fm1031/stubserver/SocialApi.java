// Car-friend part of the stub backend: friends, active / nearby / my car friends, search, a car friend's profile, system notices.
package com.fm1031.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static com.fm1031.stubserver.ProgramApi.mine;
import static com.fm1031.stubserver.ProgramApi.need;
import static com.fm1031.stubserver.Store.i;
import static com.fm1031.stubserver.Store.obj;
import static com.fm1031.stubserver.Store.ok;
import static com.fm1031.stubserver.Store.s;

class SocialApi {

    static void register(StubServer srv) {
        srv.on(r -> friend(r, true), "Friends/Add");
        srv.on(r -> friend(r, false), "Friends/Delete");
        srv.on(SocialApi::active, "Nearby/Active");
        srv.on(SocialApi::myFriends, "Nearby/My", "Friends/Lists");
        srv.on(SocialApi::nearby, "Nearby/Index");
        srv.on(SocialApi::authUsers, "User/AuthUser");
        srv.on(SocialApi::names, "Questions/GetUserName");
        srv.on(SocialApi::profile, "User/UserInfoiPhone");
        srv.on(SocialApi::mapUsers, "Questions/nearby");
        srv.on(SocialApi::imUser, "User/InfoIM");
        srv.on(r -> Store.page(r, notices(r, 0)), "SystemNotice/Lists");
        srv.on(r -> ok(notices(r, r.num("lastId", 0)).size()), "Chat/SysUnRead");
        srv.on(SocialApi::deleteNotice, "SystemNotice/Delete");
    }

    /** Whether a has b among their friends. */
    static boolean friends(Store st, String a, String b) {
        return a != null && b != null && !st.where("friends", f -> a.equals(s(f, "userId")) && b.equals(s(f, "friendId"))).isEmpty();
    }

    static boolean blocked(Store st, String owner, String other) {
        return !st.where("blacklist", b -> owner.equals(s(b, "userId")) && other.equals(s(b, "blackId"))).isEmpty();
    }

    static Object friend(StubServer.Req r, boolean add) {
        JsonObject me = r.me();
        String other = r.need("friendId", "缺少车友");
        if (r.store.userById(other) == null) throw new StubServer.Fail("车友不存在");
        if (other.equals(s(me, "id"))) throw new StubServer.Fail("不能添加自己为车友");
        boolean is = friends(r.store, s(me, "id"), other);
        if (add) {
            if (is) throw new StubServer.Fail("你们已经是车友了");
            if (blocked(r.store, other, s(me, "id"))) throw new StubServer.Fail("对方拒绝了你的请求");
            r.store.add("friends", obj("userId", s(me, "id"), "friendId", other));
            return ok("添加成功");
        }
        if (!is) throw new StubServer.Fail("你们还不是车友");
        r.store.table("friends").removeIf(f -> s(me, "id").equals(s(f, "userId")) && other.equals(s(f, "friendId")));
        return ok("删除成功");
    }

    /** Great-circle distance in km. */
    static double km(double la1, double lo1, double la2, double lo2) {
        double p = Math.PI / 180, a = Math.sin((la2 - la1) * p / 2), b = Math.sin((lo2 - lo1) * p / 2);
        return 12742 * Math.asin(Math.sqrt(a * a + Math.cos(la1 * p) * Math.cos(la2 * p) * b * b));
    }

    /** A user as CarFriendModel, with the distance from a place when both are known. */
    static JsonObject carFriend(Store st, JsonObject u, Double lat, Double lon) {
        JsonObject o = obj("userId", i(u, "id"), "userName", s(u, "userName"), "avatar", s(u, "avatar"), "sex", i(u, "sex"),
                "signature", s(u, "signature"), "series", s(u, "Brand_Series"), "Brand_logo_name", s(u, "Brand_logo_name"), "distance", "");
        if (lat != null && u.has("latitude") && u.has("longitude")) {
            double d = km(lat, lon, Double.parseDouble(s(u, "latitude")), Double.parseDouble(s(u, "longitude")));
            o.addProperty("distance", d < 1 ? Math.round(d * 1000) + "m" : String.format("%.1fkm", d));
            o.addProperty("km", d);
        }
        return o;
    }

    /** Users others may see: not hidden, and not on the caller's black list. */
    static List<JsonObject> others(StubServer.Req r, JsonObject me) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject u : r.store.users()) {
            if (me != null && (u == me || blocked(r.store, s(me, "id"), s(u, "id")))) continue;
            if (i(u, "is_hide") == 1) continue;
            out.add(u);
        }
        return out;
    }

    static Double coord(StubServer.Req r, String k) {
        double v = r.dbl(k, 0);
        return v == 0 ? null : v;
    }

    /** Recently active car friends, last login first. */
    static Object active(StubServer.Req r) {
        JsonObject me = r.user();
        List<JsonObject> us = others(r, me);
        us.removeIf(u -> s(u, "lastLogin") == null);
        us.sort((a, b) -> s(b, "lastLogin").compareTo(s(a, "lastLogin")));
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject u : us) out.add(carFriend(r.store, u, coord(r, "latitude"), coord(r, "longitude")));
        return Store.page(r, out);
    }

    static Object myFriends(StubServer.Req r) {
        JsonObject me = r.me();
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject f : Store.newestFirst(r.store.where("friends", f -> mine(f, me, "userId")))) {
            JsonObject u = r.store.userById(s(f, "friendId"));
            if (u != null) out.add(carFriend(r.store, u, coord(r, "latitude"), coord(r, "longitude")));
        }
        return Store.page(r, out);
    }

    /** Car friends who show their place (is_public 1), nearest first. */
    static Object nearby(StubServer.Req r) {
        JsonObject me = r.user();
        Double lat = coord(r, "latitude"), lon = coord(r, "longitude");
        if (lat == null || lon == null) throw new StubServer.Fail("无法获取你的位置");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject u : others(r, me)) if (i(u, "is_public") == 1 && u.has("latitude")) out.add(carFriend(r.store, u, lat, lon));
        out.sort((a, b) -> Double.compare(a.get("km").getAsDouble(), b.get("km").getAsDouble()));
        out.forEach(o -> o.remove("km"));
        return Store.page(r, out);
    }

    /** Car friends with a bound mobile (members), newest first. */
    static Object authUsers(StubServer.Req r) {
        JsonObject me = r.user();
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject u : Store.newestFirst(others(r, me))) if (i(u, "vipState") == 1) out.add(carFriend(r.store, u, null, null));
        return Store.page(r, out);
    }

    /** User names containing the keyword (UserNameTagModel). */
    static Object names(StubServer.Req r) {
        String k = r.need("keyword", "请输入关键字");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject u : others(r, r.user()))
            if (s(u, "userName").contains(k)) out.add(obj("userName", s(u, "userName"), "userId", i(u, "id")));
        return Store.page(r, out);
    }

    /** A car friend's profile (MyCarFriend): userId names the one shown, uid (or userId) the viewer. */
    static Object profile(StubServer.Req r) {
        JsonObject me = r.user();
        JsonObject u = need(r.store, "users", r.need("userId", "缺少车友"), "车友不存在");
        if (me != u && i(u, "is_hide") == 1) throw new StubServer.Fail("该车友已隐身");
        JsonObject o = Store.publicUser(u);
        o.addProperty("userId", i(u, "id"));
        o.addProperty("sex", i(u, "sex"));
        o.addProperty("series", s(u, "Brand_Series"));
        o.addProperty("role", 0);
        o.addProperty("is_friend", me != null && friends(r.store, s(me, "id"), s(u, "id")) ? "1" : "0");
        o.add("pic", u.has("carPic") ? u.get("carPic") : new JsonArray());
        o.addProperty("isCarPic", u.has("carPic") ? 1 : 0);
        o.addProperty("content", s(u, "signature"));
        o.addProperty("score", String.valueOf(i(u, "score")));
        o.addProperty("total", r.store.where("questions", q -> s(u, "id").equals(s(q, "userId"))).size());
        if (me != u) o.remove("mobile");
        JsonObject circle = null;
        for (JsonObject c : r.store.table("circles")) if (CircleApi.member(r.store, c, s(u, "id"))) circle = c;
        if (circle != null) {
            o.addProperty("circle", s(circle, "name"));
            o.addProperty("circleId", s(circle, "id"));
            o.addProperty("circleLogo", s(circle, "logo"));
        }
        JsonArray acts = new JsonArray();
        for (JsonObject e : r.store.where("enrollments", e -> s(u, "id").equals(s(e, "userId")) && i(e, "status") != 1)) {
            JsonObject a = r.store.find("activities", s(e, "activityId"));
            if (a != null) acts.add(obj("id", s(a, "id"), "title", s(a, "name"), "date", s(a, "date")));
        }
        o.add("activity", acts);
        return ok(o);
    }

    /** Users near a place who show it, for the map of car friends (MapCircleUser). */
    static Object mapUsers(StubServer.Req r) {
        Double lat = coord(r, "latitude"), lon = coord(r, "longitude");
        if (lat == null || lon == null) throw new StubServer.Fail("无法获取你的位置");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject u : others(r, r.user())) {
            if (i(u, "is_public") != 1 || !u.has("latitude")) continue;
            double d = km(lat, lon, Double.parseDouble(s(u, "latitude")), Double.parseDouble(s(u, "longitude")));
            if (d > 50) continue;
            JsonObject o = carFriend(r.store, u, lat, lon);
            o.addProperty("latitude", s(u, "latitude"));
            o.addProperty("longitude", s(u, "longitude"));
            o.addProperty("id", i(u, "id"));
            o.remove("km");
            out.add(o);
        }
        return ok(Store.arr(out));
    }

    /** A user's name, picture and sex for the chat screens (IMHttpUserDetail). */
    static Object imUser(StubServer.Req r) {
        JsonObject u = need(r.store, "users", r.any("targetId", "target_id", "id", "uid", "userId"), "用户不存在");
        String icon = s(u, "avatar") == null || s(u, "avatar").isEmpty() ? s(u, "Brand_logo_name") : s(u, "avatar");
        return ok(obj("userName", s(u, "userName"), "Brand_logo_name", icon, "sex", i(u, "sex")));
    }

    /** The system notices for me (data.json ones for everyone and the server's own to me) newer than lastId. */
    static List<JsonObject> notices(StubServer.Req r, long lastId) {
        JsonObject me = r.me();
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject n : Store.newestFirst(new ArrayList<>(r.store.table("systemNotices")))) {
            if (n.has("toUserId") && !mine(n, me, "toUserId")) continue;
            if (r.store.where("noticeDeleted", d -> s(n, "id").equals(s(d, "noticeId")) && mine(d, me, "userId")).size() > 0) continue;
            long key = lastId > 1_000_000_000L ? n.get("createtime").getAsLong() : i(n, "id");
            if (key > lastId) out.add(n);
        }
        return out;
    }

    static Object deleteNotice(StubServer.Req r) {
        JsonObject me = r.me();
        String id = r.str("id");
        List<JsonObject> mineNow = notices(r, 0);
        if (id != null && !id.isEmpty()) mineNow.removeIf(n -> !id.equals(s(n, "id")));
        for (JsonObject n : mineNow) r.store.add("noticeDeleted", obj("noticeId", s(n, "id"), "userId", s(me, "id")));
        return ok("删除成功");
    }
}
