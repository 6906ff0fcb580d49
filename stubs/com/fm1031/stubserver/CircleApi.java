// Circle part of the stub backend: circles (new, join, search, hot, mine, hosts'), their members and posts.
package com.fm1031.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import static com.fm1031.stubserver.ProgramApi.mine;
import static com.fm1031.stubserver.ProgramApi.need;
import static com.fm1031.stubserver.Store.i;
import static com.fm1031.stubserver.Store.obj;
import static com.fm1031.stubserver.Store.ok;
import static com.fm1031.stubserver.Store.s;

class CircleApi {

    static void register(StubServer srv) {
        srv.on(CircleApi::add, "Circle/Add");
        srv.on(CircleApi::info, "Circle/CircleInfo");
        srv.on(CircleApi::join, "Circle/Join");
        srv.on(CircleApi::cancel, "Circle/Cancel");
        srv.on(CircleApi::users, "Circle/User");
        srv.on(CircleApi::deleteUser, "Circle/DeleteUser");
        srv.on(CircleApi::postLists, "Circle/PostLists");
        srv.on(CircleApi::post, "Circle/Post");
        srv.on(CircleApi::deletePost, "Circle/DeletePost");
        srv.on(r -> list(r, c -> s(c, "name").contains(r.need("name", "请输入圈子名称"))), "Circle/Search");
        srv.on(CircleApi::hot, "Circle/HotCircle");
        srv.on(r -> list(r, c -> member(r.store, c, s(r.me(), "id"))), "Circle/CircleLists");
        srv.on(r -> list(r, c -> r.store.find("hosts", s(c, "hostId")) != null), "Circle/EmceeCircle");
    }

    static boolean member(Store st, JsonObject c, String userId) {
        return userId != null && (userId.equals(s(c, "ownerId"))
                || !st.where("circleUsers", m -> s(c, "id").equals(s(m, "circleId")) && userId.equals(s(m, "userId"))).isEmpty());
    }

    static List<String> memberIds(Store st, JsonObject c) {
        List<String> ids = new ArrayList<>();
        if (s(c, "ownerId") != null) ids.add(s(c, "ownerId"));
        for (JsonObject m : st.where("circleUsers", m -> s(c, "id").equals(s(m, "circleId")))) ids.add(s(m, "userId"));
        return ids;
    }

    static int postCount(Store st, JsonObject c) {
        return st.where("circlePosts", p -> s(c, "id").equals(s(p, "circleId"))).size();
    }

    /** A circle as CircleInfoModel: members (number) and posts (count). */
    static JsonObject circle(Store st, JsonObject c) {
        return obj("id", i(c, "id"), "name", s(c, "name"), "pic", s(c, "logo"), "number", memberIds(st, c).size(),
                "count", postCount(st, c), "tagNum", 0);
    }

    static Object list(StubServer.Req r, java.util.function.Predicate<JsonObject> p) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : Store.newestFirst(new ArrayList<>(r.store.table("circles")))) if (p.test(c)) out.add(circle(r.store, c));
        return Store.page(r, out);
    }

    /** Circles with the most members first. */
    static Object hot(StubServer.Req r) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : r.store.table("circles")) out.add(circle(r.store, c));
        out.sort((a, b) -> i(b, "number") * 1000 + i(b, "count") - i(a, "number") * 1000 - i(a, "count"));
        return Store.page(r, out);
    }

    /** A new circle with a unique name and a logo; answers its id. */
    static Object add(StubServer.Req r) {
        JsonObject me = r.me();
        String name = r.need("name", "圈子名称不能为空");
        if (!r.store.where("circles", c -> name.equals(s(c, "name"))).isEmpty()) throw new StubServer.Fail("圈子名称已存在");
        JsonArray pics = AccountApi.pics(r, "pic", "请选择圈子图片");
        JsonObject c = r.store.add("circles", obj("name", name, "ownerId", s(me, "id"),
                "logo", s(pics.get(0).getAsJsonObject(), "pic_url")));
        return ok(s(c, "id"));
    }

    /** A circle's head (CircleDetailsModel): owner, counts and the members' pictures. */
    static Object info(StubServer.Req r) {
        JsonObject c = need(r.store, "circles", r.need("circleId", "缺少圈子"), "圈子不存在");
        JsonObject owner = r.store.userById(s(c, "ownerId"));
        JsonArray avatars = new JsonArray();
        for (String id : memberIds(r.store, c)) {
            JsonObject u = r.store.userById(id);
            if (u != null) avatars.add(obj("avatar", s(u, "avatar")));
        }
        JsonObject host = r.store.find("hosts", s(c, "hostId"));
        return ok(obj("circleName", s(c, "name"), "circlePic", s(c, "logo"),
                "circleUserName", owner != null ? s(owner, "userName") : host != null ? s(host, "userName") : "",
                "circlePostCount", String.valueOf(postCount(r.store, c)), "circleUserCount", String.valueOf(avatars.size()),
                "userLists", avatars));
    }

    static Object join(StubServer.Req r) {
        JsonObject me = r.me();
        JsonObject c = need(r.store, "circles", r.need("circleId", "缺少圈子"), "圈子不存在");
        if (member(r.store, c, s(me, "id"))) throw new StubServer.Fail("你已经在这个圈子里了");
        r.store.add("circleUsers", obj("circleId", s(c, "id"), "userId", s(me, "id")));
        // the circle's page reads the answer as a circle (JsonHolder<CircleDetailsModel>): no text in data
        return Store.env(200, "加入成功", null);
    }

    static Object cancel(StubServer.Req r) {
        JsonObject me = r.me();
        JsonObject c = need(r.store, "circles", r.need("circleId", "缺少圈子"), "圈子不存在");
        if (mine(c, me, "ownerId")) throw new StubServer.Fail("圈主不能退出圈子");
        if (!r.store.table("circleUsers").removeIf(m -> s(c, "id").equals(s(m, "circleId")) && mine(m, me, "userId")))
            throw new StubServer.Fail("你不在这个圈子里");
        return ok("已退出");
    }

    /** The members (CircleFriendModel), owner first. */
    static Object users(StubServer.Req r) {
        JsonObject c = need(r.store, "circles", r.need("circleId", "缺少圈子"), "圈子不存在");
        List<JsonObject> out = new ArrayList<>();
        for (String id : memberIds(r.store, c)) {
            JsonObject u = r.store.userById(id);
            if (u != null) out.add(obj("id", i(u, "id"), "userName", s(u, "userName"), "Brand_logo_name", s(u, "avatar"),
                    "sex", i(u, "sex"), "cityCode", s(u, "cityCode"), "signature", s(u, "signature")));
        }
        return Store.page(r, out);
    }

    /** The owner (uid) removes a member (userId) of the circle. */
    static Object deleteUser(StubServer.Req r) {
        JsonObject c = need(r.store, "circles", r.need("circleId", "缺少圈子"), "圈子不存在");
        JsonObject me = r.me();
        String member = r.need("userId", "缺少成员");
        if (!mine(c, me, "ownerId")) throw new StubServer.Fail("只有圈主可以删除成员");
        if (!r.store.table("circleUsers").removeIf(m -> s(c, "id").equals(s(m, "circleId")) && member.equals(s(m, "userId"))))
            throw new StubServer.Fail("该车友不在圈子里");
        return ok(obj("businessName", s(c, "name")));
    }

    static Object postLists(StubServer.Req r) {
        JsonObject c = need(r.store, "circles", r.need("circleId", "缺少圈子"), "圈子不存在");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject p : Store.newestFirst(r.store.where("circlePosts", p -> s(c, "id").equals(s(p, "circleId"))))) {
            JsonObject o = r.store.withAuthor(p, "userId");
            o.addProperty("createTime", s(p, "createtime"));
            out.add(o);
        }
        return Store.page(r, out);
    }

    /** Members post text and pictures in their circle. */
    static Object post(StubServer.Req r) {
        JsonObject me = r.me();
        JsonObject c = need(r.store, "circles", r.need("circleId", "缺少圈子"), "圈子不存在");
        if (!member(r.store, c, s(me, "id"))) throw new StubServer.Fail("加入圈子后才能发布");
        String content = r.str("content", "");
        JsonElement pic = ProgramApi.jsonParam(r, "pic");
        if (content.isEmpty() && (pic == null || pic.getAsJsonArray().size() == 0)) throw new StubServer.Fail("发布内容不能为空");
        ProgramApi.checkMedia(r.store, pic, null);
        JsonObject p = r.store.add("circlePosts", obj("circleId", s(c, "id"), "userId", s(me, "id"), "content", content,
                "pic", pic == null ? new JsonArray() : pic));
        return ok(s(p, "id"));
    }

    /** The author, or the circle's owner, deletes a post. */
    static Object deletePost(StubServer.Req r) {
        JsonObject me = r.me();
        JsonObject p = need(r.store, "circlePosts", r.need("id", "缺少内容"), "内容不存在");
        JsonObject c = r.store.find("circles", s(p, "circleId"));
        if (!mine(p, me, "userId") && !(c != null && mine(c, me, "ownerId"))) throw new StubServer.Fail("只能删除自己发布的内容");
        r.store.table("circlePosts").remove(p);
        return ok("删除成功");
    }
}
