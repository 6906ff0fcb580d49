// Radio part of the stub backend: live and replay URLs, programmes, their topic walls (posts, replies, praises, votes, likes), hosts and topic messages.
package com.fm1031.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import static com.fm1031.stubserver.Store.i;
import static com.fm1031.stubserver.Store.obj;
import static com.fm1031.stubserver.Store.ok;
import static com.fm1031.stubserver.Store.s;

class ProgramApi {

    static void register(StubServer srv) {
        srv.on(r -> ok(s(r.store.data.getAsJsonObject("app"), "liveUrl")), "Broadcast/LiveUrl");
        srv.on(ProgramApi::replayUrl, "Broadcast/lastUrl");
        srv.on(ProgramApi::info, "Broadcast/Info");
        srv.on(ProgramApi::current, "Broadcast/current");
        srv.on(ProgramApi::favor, "Broadcast/favor");
        srv.on(ProgramApi::lists, "Program/lists");
        srv.on(ProgramApi::detail, "Topic/detail");
        srv.on(ProgramApi::postList, "Topic/postList");
        srv.on(ProgramApi::post, "Topic/post");
        srv.on(r -> ok(post(r.store, need(r.store, "topicPosts", r.any("id", "postId"), "帖子不存在"), r.user())), "Topic/postDetail");
        srv.on(ProgramApi::deletePost, "Topic/deletePost");
        srv.on(ProgramApi::replyList, "Topic/replyList");
        srv.on(ProgramApi::reply, "Topic/reply");
        srv.on(ProgramApi::deleteReply, "Topic/deleteReply");
        srv.on(r -> praise(r, true), "Topic/Praise");
        srv.on(r -> praise(r, false), "Topic/CancelPraise");
        srv.on(ProgramApi::vote, "Topic/vote");
        srv.on(ProgramApi::emcees, "Emcee/android_lists");
        // the live stream and replays: a WAV tone per programme (the station's audio)
        srv.on(ProgramApi::audio, "live/fm.wav", "replay/fm.wav");
        // unread topic messages (replies to my posts and replies)
        srv.on(r -> ok(unread(r, r.str("topicId")).size()), "Message/ProgramNum");
        srv.on(r -> Store.page(r, msgs(r, unread(r, r.str("topicId")))), "Message/ProgramList");
        srv.on(r -> ok(unread(r, null).size()), "Message/MessageNum");
        srv.on(r -> Store.page(r, msgs(r, unread(r, null))), "Message/NewLists");
        srv.on(r -> { unread(r, r.str("topicId")).forEach(m -> m.addProperty("is_read", 1)); return ok(""); }, "Message/ProgramIgnore");
        srv.on(ProgramApi::markRead, "Message/delete");
    }

    static long secs() {
        return System.currentTimeMillis() / 1000;
    }

    static JsonObject need(Store st, String table, String id, String msg) {
        JsonObject o = st.find(table, id);
        if (o == null) throw new StubServer.Fail(msg);
        return o;
    }

    static boolean mine(JsonObject row, JsonObject me, String field) {
        return me != null && s(me, "id").equals(s(row, field));
    }

    /** A JSON list parameter (pic, audio); null when absent. */
    static JsonElement jsonParam(StubServer.Req r, String k) {
        String v = r.str(k);
        if (v == null || v.isEmpty()) return null;
        try {
            return new JsonParser().parse(v);
        } catch (Exception e) {
            throw new StubServer.Fail("参数格式错误: " + k);
        }
    }

    // ---------------------------------------------------------------- programmes

    static Object replayUrl(StubServer.Req r) {
        JsonObject p = need(r.store, "programmes", r.need("programId", "缺少节目"), "节目不存在");
        return ok(s(r.store.data.getAsJsonObject("app"), "replayUrl") + "?id=" + s(p, "id"));
    }

    static Object audio(StubServer.Req r) {
        return new StubServer.Raw(200, "audio/wav", wav(r.key.startsWith("live") ? 440 : 330 + 20 * r.num("id", 0)));
    }

    /** Two seconds of a sine tone as 8 kHz 16-bit mono WAV. */
    static byte[] wav(int hz) {
        int n = 16000;
        byte[] b = new byte[44 + n * 2];
        java.nio.ByteBuffer bb = java.nio.ByteBuffer.wrap(b).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        bb.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + n * 2).put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII))
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes(StandardCharsets.US_ASCII)).putInt(n * 2);
        for (int k = 0; k < n; k++) bb.putShort((short) (8000 * Math.sin(2 * Math.PI * hz * k / 8000.0)));
        return b;
    }

    /** The newest topic of a programme. */
    static JsonObject topicOf(Store st, JsonObject programme) {
        JsonObject t = null;
        for (JsonObject x : st.table("topics"))
            if (s(programme, "id").equals(s(x, "programmeId")) && (t == null || i(x, "id") > i(t, "id"))) t = x;
        return t;
    }

    /** A programme (TopicModel) whose topicId is its newest topic. */
    static JsonObject programme(Store st, JsonObject p) {
        JsonObject o = ContentApi.programme(st, p, ContentApi.nowMinutes());
        JsonObject t = topicOf(st, p);
        o.addProperty("topicId", t == null ? "" : s(t, "id"));
        o.addProperty("post_count", t == null ? 0 : st.where("topicPosts", x -> s(t, "id").equals(s(x, "broadcastId"))).size());
        o.addProperty("praise_count", t == null ? 0 : favorCount(st, t));
        return o;
    }

    static Object info(StubServer.Req r) {
        return ok(programme(r.store, need(r.store, "programmes", r.need("id", "缺少节目"), "节目不存在")));
    }

    static Object current(StubServer.Req r) {
        int now = ContentApi.nowMinutes();
        for (JsonObject p : r.store.table("programmes")) if (ContentApi.onAir(p, now)) return ok(programme(r.store, p));
        return ok(null);
    }

    static Object lists(StubServer.Req r) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject p : r.store.table("programmes")) out.add(programme(r.store, p));
        out.sort((a, b) -> ContentApi.minutes(s(a, "starttime")) - ContentApi.minutes(s(b, "starttime")));
        return Store.page(r, out);
    }

    // ---------------------------------------------------------------- likes of a topic or a host

    static int favorCount(Store st, JsonObject topic) {
        int n = st.where("favors", f -> s(topic, "id").equals(s(f, "targetId"))).size();
        for (JsonObject p : st.where("topicPosts", x -> s(topic, "id").equals(s(x, "broadcastId"))))
            n += st.where("praises", x -> s(p, "id").equals(s(x, "postId"))).size();
        return n;
    }

    /** Likes a topic (by its id) or a host (by the host's id) once. */
    static Object favor(StubServer.Req r) {
        JsonObject me = r.me();
        String id = r.need("id", "缺少节目");
        if (r.store.find("topics", id) == null && r.store.find("hosts", id) == null) throw new StubServer.Fail("节目不存在");
        if (!r.store.where("favors", f -> id.equals(s(f, "targetId")) && mine(f, me, "userId")).isEmpty())
            throw new StubServer.Fail("你已经赞过了");
        r.store.add("favors", obj("targetId", id, "userId", s(me, "id")));
        return ok("赞成功");
    }

    // ---------------------------------------------------------------- topic wall

    static JsonObject user(Store st, String id) {
        JsonObject u = st.userById(id);
        return u == null ? new JsonObject() : u;
    }

    /** A post as TopicPostItemModel: author, pictures, voice, replies (newest first), praises. */
    static JsonObject post(Store st, JsonObject p, JsonObject me) {
        JsonObject u = user(st, s(p, "userId"));
        JsonObject o = p.deepCopy();
        o.addProperty("userName", s(u, "userName"));
        o.addProperty("avatar", s(u, "avatar"));
        o.addProperty("sex", i(u, "sex"));
        o.addProperty("cityCode", s(u, "cityCode"));
        o.addProperty("signature", s(u, "signature"));
        o.addProperty("series", s(u, "Brand_Series"));
        o.addProperty("level", s(u, "level"));
        o.addProperty("role", 0);
        o.addProperty("authentic", i(u, "vipState"));
        JsonArray praise = new JsonArray();
        boolean praised = false;
        for (JsonObject x : st.where("praises", x -> s(p, "id").equals(s(x, "postId")))) {
            praise.add(obj("userId", i(x, "userId"), "userName", s(user(st, s(x, "userId")), "userName")));
            praised |= mine(x, me, "userId");
        }
        o.add("praise", praise);
        o.addProperty("praise_count", praise.size());
        o.addProperty("is_praise", praised ? 1 : 0);
        o.addProperty("is_friend", me != null && SocialApi.friends(st, s(me, "id"), s(p, "userId")) ? "1" : "0");
        List<JsonObject> replies = Store.newestFirst(st.where("topicReplies", x -> s(p, "id").equals(s(x, "postId"))));
        JsonArray rs = new JsonArray();
        for (JsonObject x : replies) rs.add(reply(st, x));
        o.add("reply", rs);
        o.addProperty("count", replies.size());
        return o;
    }

    /** A reply as ReplyShellModel (createtime in seconds). */
    static JsonObject reply(Store st, JsonObject x) {
        JsonObject u = user(st, s(x, "userId"));
        JsonObject o = x.deepCopy();
        o.addProperty("userName", s(u, "userName"));
        o.addProperty("avatar", s(u, "avatar"));
        o.addProperty("sex", i(u, "sex"));
        o.addProperty("cityCode", s(u, "cityCode"));
        o.addProperty("role", 0);
        o.addProperty("authentic", i(u, "vipState"));
        if (s(x, "toUserId") != null) o.addProperty("toUserName", s(user(st, s(x, "toUserId")), "userName"));
        return o;
    }

    static List<JsonObject> posts(Store st, String topicId) {
        return Store.newestFirst(st.where("topicPosts", x -> topicId.equals(s(x, "broadcastId"))));
    }

    /** A topic (TopicAllModel): text, pictures, hosts, votes with my choice, likes, and its first page of posts. */
    static Object detail(StubServer.Req r) {
        JsonObject t = need(r.store, "topics", r.need("id", "缺少话题"), "话题不存在");
        JsonObject me = r.user();
        JsonObject p = r.store.find("programmes", s(t, "programmeId"));
        t.addProperty("count", i(t, "count") + 1);
        JsonObject o = t.deepCopy();
        o.addProperty("topicId", s(t, "id"));
        o.addProperty("pid", s(t, "programmeId"));
        o.addProperty("favor", favorCount(r.store, t));
        o.addProperty("is_favor", r.store.where("favors", f -> s(t, "id").equals(s(f, "targetId")) && mine(f, me, "userId")).isEmpty() ? 0 : 1);
        JsonArray emcee = new JsonArray();
        StringBuilder names = new StringBuilder();
        if (p != null) {
            o.addProperty("name", s(p, "name"));
            o.addProperty("starttime", s(p, "starttime"));
            o.addProperty("endtime", s(p, "endtime"));
            o.addProperty("is_live", ContentApi.onAir(p, ContentApi.nowMinutes()) ? 1 : 0);
            for (JsonElement id : p.getAsJsonArray("emceeIds")) {
                JsonObject h = r.store.find("hosts", id.getAsString());
                if (h == null) continue;
                JsonArray pics = new JsonArray();
                pics.add(obj("pic_url", s(h, "bigPic")));
                emcee.add(obj("emceeId", s(h, "id"), "emceeName", s(h, "userName"), "emceePic", pics,
                        "emceeConstellation", s(h, "constellation"), "emceeContent", s(h, "introduce")));
                names.append(names.length() > 0 ? " " : "").append(s(h, "userName"));
            }
        }
        o.add("emcee", emcee);
        o.addProperty("emceeName", names.toString());
        if (emcee.size() > 0) {
            JsonObject first = emcee.get(0).getAsJsonObject();
            o.add("emceeId", first.get("emceeId"));
            o.add("emceePic", first.get("emceePic"));
            o.add("emceeConstellation", first.get("emceeConstellation"));
            o.add("emceeContent", first.get("emceeContent"));
        }
        JsonArray votes = new JsonArray();
        int voters = 0;
        if (t.has("vote")) {
            for (JsonElement ve : t.getAsJsonArray("vote")) {
                JsonObject v = ve.getAsJsonObject().deepCopy();
                List<JsonObject> cast = r.store.where("votes", x -> s(v, "voteId").equals(s(x, "voteId")));
                voters = Math.max(voters, cast.size());
                for (JsonElement oe : v.getAsJsonArray("option")) {
                    JsonObject op = oe.getAsJsonObject();
                    op.addProperty("num", (int) cast.stream().filter(x -> s(op, "optionId").equals(s(x, "optionId"))).count());
                }
                v.addProperty("total", cast.size());
                JsonObject my = cast.stream().filter(x -> mine(x, me, "userId")).findFirst().orElse(null);
                v.addProperty("is_vote", my == null ? 0 : 1);
                v.addProperty("vote_option", my == null ? "" : s(my, "optionId"));
                votes.add(v);
            }
        }
        o.add("vote", votes);
        o.addProperty("vote_user_num", String.valueOf(voters));
        List<JsonObject> ps = posts(r.store, s(t, "id"));
        o.addProperty("post_count", ps.size());
        JsonArray first = new JsonArray();
        int size = r.num("pageSize", r.num("pagesize", 12));
        for (JsonObject x : ps.subList(0, Math.min(size, ps.size()))) first.add(post(r.store, x, me));
        o.add("post", first);
        return ok(o);
    }

    static Object postList(StubServer.Req r) {
        JsonObject me = r.user();
        // page 1 is a refresh from the top: the wall still sends its last post's id as lastid then
        if (r.num("page", 1) == 1) r.params.remove("lastid");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject x : posts(r.store, r.need("broadcastId", "缺少话题"))) out.add(post(r.store, x, me));
        return Store.page(r, out);
    }

    /** A post with text, pictures (pic: JSON list) and voice (audio: {voiceKey, voiceLen}) on a topic. */
    static Object post(StubServer.Req r) {
        JsonObject me = r.me();
        JsonObject t = need(r.store, "topics", r.need("broadcastId", "缺少话题"), "话题不存在");
        String content = r.str("content", "");
        JsonElement pic = jsonParam(r, "pic"), audio = jsonParam(r, "audio");
        if (content.isEmpty() && (pic == null || pic.getAsJsonArray().size() == 0) && audio == null)
            throw new StubServer.Fail("内容不能为空");
        checkMedia(r.store, pic, audio);
        JsonObject p = r.store.add("topicPosts", obj("broadcastId", s(t, "id"), "userId", i(me, "id"), "content", content,
                "street", r.str("street", ""), "pic", pic == null ? new JsonArray() : pic, "audio", audio, "status", 1));
        return ok(s(p, "id"));
    }

    /** Pictures and voice named by a post must have been uploaded. */
    static void checkMedia(Store st, JsonElement pic, JsonElement audio) {
        if (pic != null) for (JsonElement e : pic.getAsJsonArray()) {
            String id = e.isJsonObject() ? s(e.getAsJsonObject(), "pic_url") : e.getAsString();
            if (!st.hasMedia(id)) throw new StubServer.Fail("图片未上传");
        }
        if (audio != null && audio.isJsonObject() && !st.hasMedia(s(audio.getAsJsonObject(), "voiceKey")))
            throw new StubServer.Fail("语音未上传");
    }

    static Object deletePost(StubServer.Req r) {
        JsonObject me = r.me();
        JsonObject p = need(r.store, "topicPosts", r.need("postId", "缺少帖子"), "帖子不存在");
        if (!mine(p, me, "userId")) throw new StubServer.Fail("只能删除自己的帖子");
        r.store.table("topicPosts").remove(p);
        r.store.table("topicReplies").removeIf(x -> s(p, "id").equals(s(x, "postId")));
        return ok("删除成功");
    }

    static Object replyList(StubServer.Req r) {
        List<JsonObject> out = new ArrayList<>();
        // page 1 is a refresh from the top: the post's detail still sends its last reply's id as lastid then
        if (r.num("page", 1) == 1) r.params.remove("lastid");
        String post = r.need("postId", "缺少帖子");
        for (JsonObject x : Store.newestFirst(r.store.where("topicReplies", x -> post.equals(s(x, "postId")))))
            out.add(reply(r.store, x));
        return Store.page(r, out);
    }

    /** A reply to a post, or (toId) to a reply of it; the one replied to gets a topic message. */
    static Object reply(StubServer.Req r) {
        JsonObject me = r.me();
        JsonObject p = need(r.store, "topicPosts", r.need("postId", "缺少帖子"), "帖子不存在");
        String content = r.need("content", "回复内容不能为空");
        JsonObject to = r.str("toId") == null ? null : need(r.store, "topicReplies", r.str("toId"), "回复不存在");
        String toUser = to == null ? s(p, "userId") : s(to, "userId");
        JsonObject x = r.store.add("topicReplies", obj("postId", s(p, "id"), "userId", s(me, "id"), "content", content,
                "street", r.str("street", ""), "toUserId", to == null ? null : toUser,
                "toContent", to == null ? null : s(to, "content"), "status", "1", "createtime", secs()));
        if (!toUser.equals(s(me, "id")))
            r.store.add("messages", obj("kind", "topic", "toUserId", toUser, "userId", i(me, "id"), "programId", s(p, "broadcastId"),
                    "questionId", s(p, "id"), "answerId", s(x, "id"), "answerContent", content, "content", s(p, "content"),
                    "type", 2, "is_read", 0, "createtime", secs())); // 2: a topic post (the app's message lists)
        return ok(s(x, "id"));
    }

    static Object deleteReply(StubServer.Req r) {
        JsonObject me = r.me();
        JsonObject x = need(r.store, "topicReplies", r.need("replyId", "缺少回复"), "回复不存在");
        JsonObject p = r.store.find("topicPosts", s(x, "postId"));
        if (!mine(x, me, "userId") && !(p != null && mine(p, me, "userId"))) throw new StubServer.Fail("只能删除自己的回复");
        r.store.table("topicReplies").remove(x);
        return ok("删除成功");
    }

    static Object praise(StubServer.Req r, boolean on) {
        JsonObject me = r.me();
        JsonObject p = need(r.store, "topicPosts", r.need("postId", "缺少帖子"), "帖子不存在");
        List<JsonObject> mineNow = r.store.where("praises", x -> s(p, "id").equals(s(x, "postId")) && mine(x, me, "userId"));
        if (on) {
            if (!mineNow.isEmpty()) throw new StubServer.Fail("你已经赞过了");
            r.store.add("praises", obj("postId", s(p, "id"), "userId", s(me, "id")));
        } else {
            if (mineNow.isEmpty()) throw new StubServer.Fail("你还没有赞过");
            r.store.table("praises").removeAll(mineNow);
        }
        return ok(on ? "赞成功" : "已取消");
    }

    /** One vote per user on a vote of the topic. */
    static Object vote(StubServer.Req r) {
        JsonObject me = r.me();
        JsonObject t = need(r.store, "topics", r.need("broadcastId", "缺少话题"), "话题不存在");
        String vid = r.need("voteId", "缺少投票"), oid = r.need("optionId", "请选择选项");
        boolean known = false;
        for (JsonElement ve : t.has("vote") ? t.getAsJsonArray("vote") : new JsonArray())
            if (vid.equals(s(ve.getAsJsonObject(), "voteId")))
                for (JsonElement oe : ve.getAsJsonObject().getAsJsonArray("option"))
                    known |= oid.equals(s(oe.getAsJsonObject(), "optionId"));
        if (!known) throw new StubServer.Fail("投票选项不存在");
        if (!r.store.where("votes", x -> vid.equals(s(x, "voteId")) && mine(x, me, "userId")).isEmpty())
            throw new StubServer.Fail("你已经投过票了");
        r.store.add("votes", obj("voteId", vid, "optionId", oid, "userId", s(me, "id")));
        return ok("投票成功");
    }

    /** The hosts (Compere): on air now, all hosts, and the station's service staff. */
    static Object emcees(StubServer.Req r) {
        JsonArray now = new JsonArray(), all = new JsonArray(), service = new JsonArray();
        int m = ContentApi.nowMinutes();
        List<String> onAir = new ArrayList<>();
        for (JsonObject p : r.store.table("programmes"))
            if (ContentApi.onAir(p, m)) for (JsonElement e : p.getAsJsonArray("emceeIds")) onAir.add(e.getAsString());
        for (JsonObject h : r.store.table("hosts")) {
            JsonObject c = obj("id", i(h, "id"), "role", i(h, "role"), "name", s(h, "userName"), "note", s(h, "introduce"), "head", s(h, "avatar"));
            (i(h, "role") == 2 ? service : all).add(c);
            if (onAir.contains(s(h, "id"))) now.add(c);
        }
        return ok(obj("nowEmcee", now, "emcee", all, "service", service));
    }

    // ---------------------------------------------------------------- messages to me ("messages": kind topic or faq)

    /** My unread messages: of one topic, or (topicId null) all kinds. */
    static List<JsonObject> unread(StubServer.Req r, String topicId) {
        String me = s(r.me(), "id");
        return r.store.where("messages", x -> me.equals(s(x, "toUserId")) && i(x, "is_read") == 0
                && (topicId == null ? true : "topic".equals(s(x, "kind")) && topicId.equals(s(x, "programId"))));
    }

    /** Messages (topic replies and Q&A interactions) as TopicMessage: sender's name, avatar and sex. */
    static List<JsonObject> msgs(StubServer.Req r, List<JsonObject> rows) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject x : Store.newestFirst(rows)) {
            JsonObject u = user(r.store, s(x, "userId"));
            JsonObject o = x.deepCopy();
            o.addProperty("userName", s(u, "userName"));
            o.addProperty("avatar", s(u, "avatar"));
            o.addProperty("sex", i(u, "sex"));
            out.add(o);
        }
        return out;
    }

    static Object markRead(StubServer.Req r) {
        String me = s(r.me(), "id");
        JsonObject m = need(r.store, "messages", r.need("id", "缺少消息"), "消息不存在");
        if (!me.equals(s(m, "toUserId"))) throw new StubServer.Fail("消息不存在");
        m.addProperty("is_read", 1);
        return ok("");
    }
}
