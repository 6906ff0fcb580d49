// FAQ part of the stub backend: announcements with comments, questions and answers with their messages, radio activities with sign-up.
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

class FaqApi {

    static void register(StubServer srv) {
        // announcements
        srv.on(r -> Store.page(r, Store.newestFirst(r.store.where("announcements",
                a -> ContentApi.inCity(a, ContentApi.city(r))))), "Announce/lists");
        srv.on(FaqApi::announcePage, "Announce/detail", "Announce/detailShare", "Announce/AnnounceAd");
        srv.on(FaqApi::announceComment, "Announce/CommentAdd");
        srv.on(r -> {
            JsonObject a = need(r.store, "announcements", r.need("id", "缺少公告"), "公告不存在");
            return ok(obj("id", a.get("id"), "title", s(a, "title"), "pic", s(a, "pic")));
        }, "Announce/getPicAndTitle");
        // questions and answers
        srv.on(FaqApi::questions, "Questions/questionsIndex");
        srv.on(FaqApi::ask, "Questions/iPhoneAsk");
        srv.on(FaqApi::deleteQuestion, "Questions/delete", "Questions/deleteMessage");
        srv.on(FaqApi::accuse, "Questions/Accusation");
        srv.on(FaqApi::questionInfo, "Push/QuestionInfoList");
        srv.on(FaqApi::answerList, "Answer/answerList");
        srv.on(FaqApi::answer, "Answer/answer");
        srv.on(FaqApi::deleteAnswer, "Answer/delete");
        srv.on(FaqApi::accept, "Answer/Accept");
        srv.on(FaqApi::praise, "Answer/Praise");
        srv.on(FaqApi::snapshot, "Snapshot/Add");
        // interactive messages (answers to my questions and answers)
        srv.on(r -> ok(faqUnread(r).size()), "Message/IntractiveNum");
        srv.on(r -> Store.page(r, ProgramApi.msgs(r, faqUnread(r))), "Message/IntractiveList", "Message/Lists");
        srv.on(r -> { faqUnread(r).forEach(m -> m.addProperty("is_read", 1)); return ok(""); },
                "Message/IntractiveIgnore", "Message/Ignore");
        srv.on(FaqApi::readQuestion, "Message/ReadNew");
        // radio activities
        srv.on(FaqApi::activities, "Activity/ListsWithUnit");
        srv.on(FaqApi::activityDetail, "Activity/Detail");
        srv.on(FaqApi::activityPage, "Activity/DetailNew", "Activity/DetailShare", "Activity/Album", "Activity/AlbumShare");
        srv.on(FaqApi::enroll, "Activity/Enroll");
        srv.on(r -> changeEnroll(r, 2, 1, "取消成功"), "Activity/Cancel");
        srv.on(r -> changeEnroll(r, 3, 5, "确认成功"), "Activity/Ensure");
        srv.on(FaqApi::myActivities, "Activity/Select");
    }

    // ---------------------------------------------------------------- announcements

    /** An announcement's page with its comments. */
    static Object announcePage(StubServer.Req r) {
        JsonObject a = need(r.store, "announcements", r.need("id", "缺少公告"), "公告不存在");
        a.addProperty("hits", i(a, "hits") + 1);
        StringBuilder sb = new StringBuilder("<p class=\"time\">").append(Store.esc(s(a, "createtime"))).append("</p><p>")
                .append(Store.esc(s(a, "content"))).append("</p><h4>评论</h4><ul>");
        for (JsonObject c : r.store.where("announceComments", c -> s(a, "id").equals(s(c, "announceId")))) {
            JsonObject u = r.store.userById(s(c, "userId"));
            sb.append("<li><b>").append(Store.esc(u == null ? "车友" : s(u, "userName"))).append("</b>：")
                    .append(Store.esc(s(c, "content"))).append("</li>");
        }
        return Store.html(s(a, "title"), sb.append("</ul>").toString());
    }

    static Object announceComment(StubServer.Req r) {
        JsonObject me = r.me();
        JsonObject a = need(r.store, "announcements", r.need("announceId", "缺少公告"), "公告不存在");
        String content = r.need("content", "评论内容不能为空");
        r.store.add("announceComments", obj("announceId", s(a, "id"), "userId", s(me, "id"), "content", content));
        return ok("评论成功");
    }

    // ---------------------------------------------------------------- questions

    static JsonObject question(Store st, JsonObject q, JsonObject me) {
        JsonObject o = st.withAuthor(q, "userId");
        List<JsonObject> answers = st.where("answers", a -> s(q, "id").equals(s(a, "questionId")));
        o.addProperty("questionId", i(q, "id"));
        o.addProperty("total", answers.size());
        o.addProperty("count", answers.size());
        o.addProperty("praise", st.where("questionPraises", p -> s(q, "id").equals(s(p, "questionId"))).size());
        o.addProperty("solve", q.has("acceptId") ? 1 : 0);
        o.addProperty("accept", q.has("acceptId") ? 1 : 0);
        o.addProperty("caiNa", q.has("acceptId") ? 1 : 0);
        o.addProperty("is_friend", me != null && SocialApi.friends(st, s(me, "id"), s(q, "userId")) ? "1" : "0");
        // always a name ("" for a public question): the detail screen reads it unchecked
        o.addProperty("toUserName", s(q, "toUserId") != null ? s(st.userById(s(q, "toUserId")), "userName") : "");
        if (!answers.isEmpty()) o.addProperty("answercontent", s(Store.newestFirst(answers).get(0), "content"));
        return o;
    }

    /** Whether a user may see a question: public ones, or private ones they asked or were asked. */
    static boolean visible(JsonObject q, JsonObject me) {
        return i(q, "is_public") != 2 || mine(q, me, "userId") || mine(q, me, "toUserId");
    }

    /** Questions: type 1 all, 2 asked by the user userId names, 3 unsolved, 4 solved; newest first. */
    static Object questions(StubServer.Req r) {
        JsonObject me = r.user();
        String type = r.str("type", "1");
        String by = r.str("userId");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject q : Store.newestFirst(new ArrayList<>(r.store.table("questions")))) {
            if (!visible(q, me)) continue;
            if ("2".equals(type) && !s(q, "userId").equals(by)) continue;
            if ("3".equals(type) && q.has("acceptId")) continue;
            if ("4".equals(type) && !q.has("acceptId")) continue;
            out.add(question(r.store, q, me));
        }
        return Store.page(r, out);
    }

    /** Asks a question with text, pictures and voice; toId makes it a private question to that user. */
    static Object ask(StubServer.Req r) {
        JsonObject me = r.me();
        String content = r.str("content", "");
        JsonElement pic = ProgramApi.jsonParam(r, "pic"), audio = ProgramApi.jsonParam(r, "audio");
        if (content.isEmpty() && (pic == null || pic.getAsJsonArray().size() == 0) && audio == null)
            throw new StubServer.Fail("问题内容不能为空");
        ProgramApi.checkMedia(r.store, pic, audio);
        String to = r.str("toId");
        if (to != null && r.store.userById(to) == null) throw new StubServer.Fail("提问对象不存在");
        JsonObject q = r.store.add("questions", obj("userId", i(me, "id"), "content", content, "pic", pic == null ? new JsonArray() : pic,
                "audio", audio, "street", r.str("street", ""), "latitude", r.str("latitude"), "longitude", r.str("longitude"),
                "cityCode", r.str("cityCode", s(me, "cityCode")), "is_public", to == null ? 1 : 2, "toUserId", to, "count", 0,
                "status", "1", "type", "1"));
        return ok(s(q, "id"));
    }

    static Object deleteQuestion(StubServer.Req r) {
        JsonObject me = r.me();
        JsonObject q = need(r.store, "questions", r.need("id", "缺少问题"), "问题不存在");
        if (!mine(q, me, "userId") && !mine(q, me, "toUserId")) throw new StubServer.Fail("只能删除自己的问题");
        r.store.table("questions").remove(q);
        r.store.table("answers").removeIf(a -> s(q, "id").equals(s(a, "questionId")));
        r.store.table("messages").removeIf(m -> "faq".equals(s(m, "kind")) && s(q, "id").equals(s(m, "questionId")));
        return ok("删除成功");
    }

    /** Reports a question, answer or post (kept for the station's editors). */
    static Object accuse(StubServer.Req r) {
        JsonObject me = r.me();
        JsonObject row = obj("userId", s(me, "id"));
        for (java.util.Map.Entry<String, String> e : r.params.entrySet())
            if (!e.getKey().matches("token|shortToken|source|userId|uid")) row.addProperty(e.getKey(), e.getValue());
        if (row.size() == 1) throw new StubServer.Fail("举报内容不能为空");
        r.store.add("reports", row);
        return ok("举报成功");
    }

    /** A question with its first page of answers, answer count and praises (the detail's head). */
    static Object questionInfo(StubServer.Req r) {
        JsonObject me = r.user();
        JsonObject q = need(r.store, "questions", r.any("questionId", "id"), "问题不存在");
        if (!visible(q, me)) throw new StubServer.Fail("问题不存在");
        JsonObject page = answersPage(r, q);
        JsonObject qo = question(r.store, q, me);
        return ok(obj("question", qo, "answer", page.get("data"), "total", i(qo, "total"), "praise", i(qo, "praise")));
    }

    static JsonObject answersPage(StubServer.Req r, JsonObject q) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject a : Store.newestFirst(r.store.where("answers", a -> s(q, "id").equals(s(a, "questionId"))))) {
            JsonObject o = r.store.withAuthor(a, "userId");
            if (s(a, "toUserId") != null) o.addProperty("toUserName", s(r.store.userById(s(a, "toUserId")), "userName"));
            o.addProperty("status", s(a, "id").equals(s(q, "acceptId")) ? "1" : "0");
            out.add(o);
        }
        return Store.page(r, out);
    }

    static Object answerList(StubServer.Req r) {
        JsonObject q = need(r.store, "questions", r.any("id", "questionId"), "问题不存在");
        // page 1 is a refresh from the top: the detail still sends its last answer's id as lastid then
        if (r.num("page", 1) == 1) r.params.remove("lastid");
        if (!visible(q, r.user())) throw new StubServer.Fail("问题不存在");
        return answersPage(r, q);
    }

    /** An answer to a question, or (toId) to a user under it; the asker and the one answered get a message. */
    static Object answer(StubServer.Req r) {
        JsonObject me = r.me();
        JsonObject q = need(r.store, "questions", r.need("questionId", "缺少问题"), "问题不存在");
        if (!visible(q, me)) throw new StubServer.Fail("问题不存在");
        String content = r.need("content", "回答内容不能为空");
        String to = r.str("toId");
        JsonObject a = r.store.add("answers", obj("questionId", s(q, "id"), "userId", i(me, "id"), "content", content,
                "toUserId", to, "street", r.str("street", ""), "cityCode", r.str("cityCode", s(me, "cityCode")),
                "answer_type", r.str("answer_type", "0"), "replyTo", r.str("answerId", "0")));
        for (String target : new String[]{s(q, "userId"), to}) {
            if (target == null || target.equals(s(me, "id")) || r.store.userById(target) == null) continue;
            if (target.equals(to) && to.equals(s(q, "userId"))) continue;
            r.store.add("messages", obj("kind", "faq", "toUserId", target, "userId", i(me, "id"), "questionId", s(q, "id"),
                    "answerId", s(a, "id"), "answerContent", content, "content", s(q, "content"),
                    "is_public", i(q, "is_public"), "type", 1, "is_read", 0, "createtime", ProgramApi.secs())); // 1: an answer
        }
        return ok(s(a, "id"));
    }

    static Object deleteAnswer(StubServer.Req r) {
        JsonObject me = r.me();
        JsonObject a = need(r.store, "answers", r.need("id", "缺少回答"), "回答不存在");
        if (!mine(a, me, "userId")) throw new StubServer.Fail("只能删除自己的回答");
        r.store.table("answers").remove(a);
        return ok("删除成功");
    }

    /** The asker accepts one answer (not their own) of a question that has none accepted yet. */
    static Object accept(StubServer.Req r) {
        JsonObject me = r.me();
        JsonObject a = need(r.store, "answers", r.need("answerId", "缺少回答"), "回答不存在");
        JsonObject q = need(r.store, "questions", s(a, "questionId"), "问题不存在");
        if (!mine(q, me, "userId")) throw new StubServer.Fail("只有提问者可以采纳");
        if (mine(a, me, "userId")) throw new StubServer.Fail("不能采纳自己的回答");
        if (q.has("acceptId")) throw new StubServer.Fail("该问题已采纳过回答");
        q.addProperty("acceptId", s(a, "id"));
        JsonObject u = r.store.userById(s(a, "userId"));
        if (u != null) u.addProperty("score", i(u, "score") + 5);
        return ok("采纳成功");
    }

    /** A like of a question, once per user. */
    static Object praise(StubServer.Req r) {
        JsonObject me = r.me();
        JsonObject q = need(r.store, "questions", r.need("questionId", "缺少问题"), "问题不存在");
        if (!r.store.where("questionPraises", p -> s(q, "id").equals(s(p, "questionId")) && mine(p, me, "userId")).isEmpty())
            throw new StubServer.Fail("你已经赞过了");
        r.store.add("questionPraises", obj("questionId", s(q, "id"), "userId", s(me, "id")));
        return ok("赞成功");
    }

    /** A road snapshot (picture) posted from the picture editor. */
    static Object snapshot(StubServer.Req r) {
        JsonObject me = r.me();
        JsonArray pics = AccountApi.pics(r, "pic", "请选择图片");
        r.store.add("snapshots", obj("userId", s(me, "id"), "pic", pics, "content", r.str("content", ""),
                "latitude", r.str("latitude"), "longitude", r.str("longitude")));
        return ok("发布成功");
    }

    static List<JsonObject> faqUnread(StubServer.Req r) {
        String me = s(r.me(), "id");
        return r.store.where("messages", m -> "faq".equals(s(m, "kind")) && me.equals(s(m, "toUserId")) && i(m, "is_read") == 0);
    }

    /** Marks my messages of one question read. */
    static Object readQuestion(StubServer.Req r) {
        String q = r.need("questionId", "缺少问题");
        for (JsonObject m : faqUnread(r)) if (q.equals(s(m, "questionId"))) m.addProperty("is_read", 1);
        return ok("");
    }

    // ---------------------------------------------------------------- activities

    /** 1 running, 0 over (after its end day), 2 paused (data.json). */
    static int state(JsonObject a) {
        if (i(a, "paused") == 1) return 2;
        return Store.now().substring(0, 10).compareTo(s(a, "end")) > 0 ? 0 : 1;
    }

    static JsonObject activity(JsonObject a) {
        return obj("id", i(a, "id"), "title", s(a, "name"), "status", state(a), "date", s(a, "date"), "number", s(a, "number"),
                "pic_cover", a.get("pic"));
    }

    static Object activities(StubServer.Req r) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject a : Store.newestFirst(new ArrayList<>(r.store.table("activities")))) out.add(activity(a));
        return Store.page(r, out);
    }

    static JsonObject enrollment(Store st, JsonObject a, JsonObject me) {
        for (JsonObject e : st.table("enrollments")) if (s(a, "id").equals(s(e, "activityId")) && mine(e, me, "userId")) return e;
        return null;
    }

    /**
     * My state of an activity (ActivityDetailModel.status): 1 may sign up, 2 signed up, 3 accepted, 4 gave up,
     * 5 confirmed, 6 checked in, 7 sign-up closed.
     */
    static String myStatus(Store st, JsonObject a, JsonObject me) {
        JsonObject e = me == null ? null : enrollment(st, a, me);
        if (e != null && i(e, "status") != 1) return s(e, "status");
        return state(a) == 1 ? "1" : "7";
    }

    static int enrolled(Store st, JsonObject a) {
        return st.where("enrollments", e -> s(a, "id").equals(s(e, "activityId")) && i(e, "status") != 1).size();
    }

    static Object activityDetail(StubServer.Req r) {
        JsonObject me = r.user();
        JsonObject a = need(r.store, "activities", r.need("id", "缺少活动"), "活动不存在");
        a.addProperty("hits", i(a, "hits") + 1);
        JsonObject o = obj("id", s(a, "id"), "name", s(a, "name"), "status", myStatus(r.store, a, me), "address", s(a, "address"),
                "number", s(a, "number"), "date", s(a, "date"), "hits", s(a, "hits"), "total", String.valueOf(enrolled(r.store, a)),
                "pic", a.get("pic"), "questionId", s(a, "questionId"));
        // its reviews are the answers to its question; the newest is shown (the detail reads comment_total as a number)
        List<JsonObject> reviews = Store.newestFirst(r.store.where("answers", x -> s(x, "questionId").equals(s(a, "questionId"))));
        o.addProperty("comment_total", String.valueOf(reviews.size()));
        if (!reviews.isEmpty()) {
            JsonObject c = reviews.get(0), u = ProgramApi.user(r.store, s(c, "userId"));
            o.addProperty("comment_content", s(c, "content"));
            o.addProperty("comment_pic", s(u, "avatar"));
            o.addProperty("comment_userName", s(u, "userName"));
            o.addProperty("comment_time", s(c, "createtime"));
        }
        return ok(o);
    }

    static Object activityPage(StubServer.Req r) {
        JsonObject a = need(r.store, "activities", r.need("id", "缺少活动"), "活动不存在");
        JsonObject me = r.user();
        String body = "<p>时间：" + Store.esc(s(a, "date")) + "</p><p>地点：" + Store.esc(s(a, "address")) + "</p><p>名额："
                + Store.esc(s(a, "number")) + "（已报名 " + enrolled(r.store, a) + " 人）</p><p>" + Store.esc(s(a, "content")) + "</p>"
                + (r.key.contains("album") ? "" : "<button onclick=\"window.demo.clickOnAndroid(" + s(a, "id") + ","
                + (me == null ? 0 : i(me, "id")) + ")\">我要报名</button>");
        return Store.html(s(a, "name"), body);
    }

    /** Signs me up with a contact mobile while the activity runs and has places; auto-approving activities accept at once. */
    static Object enroll(StubServer.Req r) {
        JsonObject me = r.me();
        JsonObject a = need(r.store, "activities", r.need("id", "缺少活动"), "活动不存在");
        String mobile = r.need("mobile", "请填写手机号");
        if (!mobile.matches("1\\d{10}")) throw new StubServer.Fail(300, "手机号有误", Store.json("手机号有误"));
        if (state(a) != 1) throw new StubServer.Fail(300, "报名已截止", Store.json("报名已截止"));
        JsonObject e = enrollment(r.store, a, me);
        if (e != null && i(e, "status") != 1) throw new StubServer.Fail(300, "你已经报过名了", Store.json("你已经报过名了"));
        if (enrolled(r.store, a) >= i(a, "number")) throw new StubServer.Fail(300, "名额已满", Store.json("名额已满"));
        int status = i(a, "autoApprove") == 1 ? 3 : 2;
        if (e == null) e = r.store.add("enrollments", obj("activityId", s(a, "id"), "userId", s(me, "id")));
        e.addProperty("status", status);
        e.addProperty("mobile", mobile);
        return ok(status == 3 ? "报名成功，请确认参加" : "报名成功，请等待审核");
    }

    /** Moves my sign-up from one state to the next (cancel: 2 to 1, confirm: 3 to 5). */
    static Object changeEnroll(StubServer.Req r, int from, int to, String msg) {
        JsonObject me = r.me();
        JsonObject a = need(r.store, "activities", r.need("id", "缺少活动"), "活动不存在");
        JsonObject e = enrollment(r.store, a, me);
        if (e == null || i(e, "status") != from) throw new StubServer.Fail("当前状态不能进行此操作");
        e.addProperty("status", to);
        return ok(msg);
    }

    /** The activities I signed up for. */
    static Object myActivities(StubServer.Req r) {
        JsonObject me = r.me();
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject a : Store.newestFirst(new ArrayList<>(r.store.table("activities")))) {
            JsonObject e = enrollment(r.store, a, me);
            if (e != null && i(e, "status") != 1) out.add(activity(a));
        }
        return Store.page(r, out);
    }
}
