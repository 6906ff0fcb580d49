// Discover part of the stub backend: the boards (lost and found, free car, info board, tip-offs, violation places), shake for prizes, violations, designated driver, recommends and the module pages.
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

class DiscoverApi {
    /** Shakes a user has per day. */
    static final int SHAKES_PER_DAY = 10;

    /** A board: users post (SpeakThemeModel; status 0 open, 1 resolved), list by type, search, and delete their own posts. */
    static void board(StubServer srv, String table, String prefix, String add, String list, String search, String delete,
                      String emptyMsg, String... fields) {
        srv.on(r -> boardAdd(r, table, emptyMsg, fields), prefix + add);
        srv.on(r -> boardList(r, table, null), prefix + list);
        if (search != null) srv.on(r -> boardList(r, table, r.need("keyword", "请输入关键字")), prefix + search);
        srv.on(r -> boardDelete(r, table), prefix + delete);
    }

    static Object boardAdd(StubServer.Req r, String table, String emptyMsg, String... fields) {
        JsonObject me = r.me();
        String content = r.need("content", emptyMsg);
        String mobile = r.str("mobile");
        if (mobile != null && !mobile.isEmpty() && !mobile.matches("1\\d{10}|0\\d{2,3}-?\\d{7,8}")) throw new StubServer.Fail("电话号码有误");
        JsonElement pic = ProgramApi.jsonParam(r, "pic");
        ProgramApi.checkMedia(r.store, pic, null);
        JsonObject row = obj("userId", i(me, "id"), "content", content, "pic", pic == null ? new JsonArray() : pic,
                "status", 0, "type", r.num("type", 1));
        for (String f : fields) if (r.str(f) != null) row.addProperty(f, r.str(f));
        return ok(s(r.store.add(table, row), "id"));
    }

    /** Posts of a type (if given), matching a keyword (if given), newest first, with their authors. */
    static Object boardList(StubServer.Req r, String table, String keyword) {
        String type = r.str("type");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject x : Store.newestFirst(new ArrayList<>(r.store.table(table)))) {
            if (type != null && !type.isEmpty() && !type.equals(s(x, "type"))) continue;
            if (keyword != null && !matches(x, keyword, "content", "street", "carNo", "address", "mobile")) continue;
            JsonObject o = r.store.withAuthor(x, "userId");
            o.addProperty("questionId", s(x, "id"));
            out.add(o);
        }
        return Store.page(r, out);
    }

    static boolean matches(JsonObject x, String keyword, String... fields) {
        for (String f : fields) if (s(x, f) != null && s(x, f).contains(keyword)) return true;
        return false;
    }

    static Object boardDelete(StubServer.Req r, String table) {
        JsonObject me = r.me();
        JsonObject x = need(r.store, table, r.need("id", "缺少信息"), "信息不存在");
        if (!mine(x, me, "userId")) throw new StubServer.Fail("只能删除自己发布的信息");
        r.store.table(table).remove(x);
        return ok("删除成功");
    }

    static void register(StubServer srv) {
        board(srv, "lost", "LostProperty/", "Add", "Lists", null, "Delete", "请填写内容", "mobile", "street", "carNo");
        board(srv, "freecar", "AvToStop/", "Add", "Lists", "Search", "Delete", "请填写内容", "mobile", "carNo", "street",
                "latitude", "longitude", "cityCode");
        board(srv, "recruit", "Recruit/", "Add", "Lists", "Search", "Delete", "请填写内容", "mobile", "carNo", "street", "cityCode");
        board(srv, "tipoff", "TipOff/", "Add", "Lists", null, "Delete", "请填写曝光内容", "street");
        board(srv, "illegalPlaces", "Weizhang/", "addPeccancyAddressPic", "peccancyLists", null, "deletePeccancyAddress",
                "请填写违章描述", "address", "latitude", "longitude");
        srv.on(DiscoverApi::freeCarAround, "AvToStop/AroundLists");
        // shake for prizes
        srv.on(r -> ok(String.valueOf(shakesLeft(r.store, r.me()))), "ShakeOff/PrizeNum");
        srv.on(DiscoverApi::shake, "ShakeOff/GetPrize");
        srv.on(r -> Store.page(r, new ArrayList<>(r.store.table("shakePrizes"))), "ShakeOff/Lists");
        srv.on(DiscoverApi::myPrizes, "ShakeOff/My");
        srv.on(DiscoverApi::prizePage, "ShakeOff/Prize", "ShakeOff/PrizeShare");
        srv.on(r -> Store.html("摇一摇攻略", "<p>每天可以摇 " + SHAKES_PER_DAY + " 次，今天还剩 "
                + (r.user() == null ? SHAKES_PER_DAY : shakesLeft(r.store, r.user())) + " 次。奖品数量有限，先到先得。</p>"), "ShakePrize/Detail");
        srv.on(DiscoverApi::coinsPage, "ShakePrize/EarnCoins");
        // violations of my car (data.json "violations" by plate)
        srv.on(DiscoverApi::violations, "Weizhang/AndroidLists");
        // designated driver calls
        srv.on(DiscoverApi::driveLog, "Driver/Add");
        // recommends and modules
        srv.on(DiscoverApi::recommend, "Index/Recommend");
        srv.on(r -> Store.page(r, Store.newestFirst(new ArrayList<>(r.store.table("recommends")))), "Generalize/Lists");
        srv.on(r -> ContentApi.discover(r), "Module/Lists");
        // web modules: pages built from data.json "modulePages"
        srv.on(DiscoverApi::modulePage, "Freeway/condition", "Freeway/conditionShare", "Driver/AnnualCheckDetail",
                "CarSecure/index", "FlashHeadlight/index");
    }

    /** Free-car posts with a place within 20 km (MapUser). */
    static Object freeCarAround(StubServer.Req r) {
        double lat = r.dbl("latitude", 0), lon = r.dbl("longitude", 0);
        if (lat == 0 && lon == 0) throw new StubServer.Fail("无法获取你的位置");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject x : r.store.table("freecar")) {
            double la = r.store.dbl(x, "latitude"), lo = r.store.dbl(x, "longitude");
            if ((la != 0 || lo != 0) && SocialApi.km(lat, lon, la, lo) <= 20)
                out.add(obj("latitude", s(x, "latitude"), "longitude", s(x, "longitude"), "type", s(x, "type"), "questionId", s(x, "id")));
        }
        return ok(Store.arr(out));
    }

    // ---------------------------------------------------------------- shake

    static List<JsonObject> todaysShakes(Store st, JsonObject me) {
        String d = Store.now().substring(0, 10);
        return st.where("shakes", x -> mine(x, me, "userId") && d.equals(s(x, "day")));
    }

    static int shakesLeft(Store st, JsonObject me) {
        return Math.max(0, SHAKES_PER_DAY - todaysShakes(st, me).size());
    }

    /**
     * One shake (ShakeResultModel): every third shake of the day wins a prize while any is left (type 1), the others
     * show in turn an ad (2), an activity (3), a recommend (4) or a tip (5).
     */
    static Object shake(StubServer.Req r) {
        JsonObject me = r.me();
        if (shakesLeft(r.store, me) == 0) throw new StubServer.Fail("今天的摇奖次数已用完，明天再来吧");
        int n = todaysShakes(r.store, me).size() + 1;
        r.store.add("shakes", obj("userId", s(me, "id"), "day", Store.now().substring(0, 10)));
        JsonObject prize = null;
        for (JsonObject p : r.store.table("shakePrizes")) if (prize == null && i(p, "surplus") > 0) prize = p;
        if (n % 3 == 0 && prize != null) {
            prize.addProperty("surplus", String.valueOf(i(prize, "surplus") - 1));
            JsonArray pics = new JsonArray();
            pics.add(obj("pic_url", s(prize, "pic")));
            JsonObject won = r.store.add("wonPrizes", obj("userId", s(me, "id"), "prizeId", s(prize, "id"),
                    "content", "恭喜你摇中 " + s(prize, "name"), "pic", pics, "seen", 0));
            return ok(obj("id", s(won, "id"), "type", 1, "content", s(won, "content"), "pic", s(prize, "pic"), "url", ""));
        }
        int kind = 2 + n % 4;
        JsonObject o = obj("type", kind);
        if (kind == 2 && !r.store.table("announcements").isEmpty()) {
            JsonObject a = Store.newestFirst(new ArrayList<>(r.store.table("announcements"))).get(0);
            o = obj("id", s(a, "id"), "type", 2, "content", s(a, "title"), "pic", s(a, "pic"), "url", "");
        } else if (kind == 3 && !r.store.where("activities", a -> FaqApi.state(a) == 1).isEmpty()) {
            JsonObject a = Store.newestFirst(r.store.where("activities", x -> FaqApi.state(x) == 1)).get(0);
            o = obj("id", s(a, "id"), "type", 3, "content", s(a, "name"), "pic", "", "url", "");
        } else if (kind == 4 && !r.store.table("recommends").isEmpty()) {
            JsonObject a = r.store.table("recommends").get(0);
            o = obj("id", s(a, "id"), "type", 4, "content", s(a, "title"), "pic", s(a, "pic"), "url", s(a, "url"));
        } else {
            o = obj("id", "0", "type", 5, "content", "没摇中，换个姿势再试试！", "pic", "", "url", "");
        }
        return ok(o);
    }

    static Object myPrizes(StubServer.Req r) {
        JsonObject me = r.me();
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject w : Store.newestFirst(r.store.where("wonPrizes", w -> mine(w, me, "userId"))))
            out.add(obj("id", i(w, "id"), "content", s(w, "content"), "createtime", s(w, "createtime"), "pic", w.get("pic")));
        return Store.page(r, out);
    }

    static Object prizePage(StubServer.Req r) {
        JsonObject w = need(r.store, "wonPrizes", r.need("id", "缺少奖品"), "奖品不存在");
        JsonObject p = r.store.find("shakePrizes", s(w, "prizeId"));
        JsonObject u = r.store.userById(s(w, "userId"));
        return Store.html(p == null ? "奖品" : s(p, "name"), "<p>" + Store.esc(s(w, "content")) + "</p><p>中奖车友："
                + Store.esc(u == null ? "" : s(u, "userName")) + "</p><p>赞助商：" + Store.esc(p == null ? "" : s(p, "sponsor"))
                + "</p><p>领奖时间：" + Store.esc(s(w, "createtime")) + " 起七日内凭手机号到电台领取。</p>");
    }

    static Object coinsPage(StubServer.Req r) {
        JsonObject me = r.user();
        return Store.html("赚金币", "<p>我的金币：" + (me == null ? 0 : i(me, "coin")) + "，积分：" + (me == null ? 0 : i(me, "score"))
                + "</p><p>回答问题被采纳得 5 积分；邀请好友注册得 10 金币。</p>");
    }

    // ---------------------------------------------------------------- violations, driver, recommends

    /**
     * The violations of a plate (IllegalDataModel) with their fines and points (IllegalTotal); the counts stay 0, as
     * the app fills its list and counts the rows itself only when they are.
     */
    static Object violations(StubServer.Req r) {
        String carNo = r.need("carNo", "请先绑定车牌").toUpperCase();
        JsonArray list = new JsonArray();
        int undealtMoney = 0, dealtMoney = 0, undealtPoint = 0, dealtPoint = 0;
        for (JsonObject v : r.store.table("violations")) {
            if (!carNo.equalsIgnoreCase(s(v, "carNo"))) continue;
            JsonObject o = v.deepCopy();
            o.remove("carNo");
            list.add(o);
            if ("1".equals(s(v, "type"))) { undealtMoney += i(v, "FKJE_MAX"); undealtPoint += i(v, "WFJFS"); }
            else { dealtMoney += i(v, "FKJE_MAX"); dealtPoint += i(v, "WFJFS"); }
        }
        JsonObject o = ok(list);
        o.add("total", obj("undealtCount", 0, "undealtmoney", String.valueOf(undealtMoney), "undealtpoint", String.valueOf(undealtPoint),
                "dealedCount", 0, "dealedmoney", String.valueOf(dealtMoney), "dealedpoint", String.valueOf(dealtPoint)));
        return o;
    }

    /** A call to the designated driver line, logged with the caller (anonymous: userId 0). */
    static Object driveLog(StubServer.Req r) {
        r.store.add("driveLogs", obj("userId", r.str("userId", "0"), "userName", r.str("userName", ""), "mobile", r.str("mobile", "")));
        return ok("");
    }

    /** The Discover recommend list (SuggestGoodModel): id is the product, activity, tip or merchant it opens. */
    static Object recommend(StubServer.Req r) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject x : r.store.table("recommends"))
            out.add(obj("id", i(x, "targetId"), "type", s(x, "type"), "title", s(x, "title"), "pic", s(x, "pic"),
                    "url", s(x, "url"), "shareUrl", s(x, "shareUrl"), "arg1", s(x, "arg1"), "arg2", s(x, "arg2")));
        return Store.page(r, out);
    }

    static Object modulePage(StubServer.Req r) {
        for (JsonObject p : r.store.table("modulePages"))
            if (StubServer.norm(s(p, "path")).equals(r.key)) return Store.html(s(p, "title"), s(p, "body"));
        throw new StubServer.Fail("页面不存在");
    }
}
