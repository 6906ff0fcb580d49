// Account part of the stub backend: login, third-party login, registration code and register, SMS codes, passwords, profile, phone and cars.
package com.fm1031.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import static com.fm1031.stubserver.Store.obj;
import static com.fm1031.stubserver.Store.ok;
import static com.fm1031.stubserver.Store.s;

class AccountApi {
    /** How long a mobile stays verified by ForgetPass/CheckCode for ForgetPass/ModifyPass. */
    static final long VERIFIED_MS = 30 * 60 * 1000L;

    static void register(StubServer srv) {
        srv.on(AccountApi::login, "User/login");
        srv.on(AccountApi::thirdLogin, "User/ThirdLogin");
        srv.on(AccountApi::regCode, "User/getRegCode");
        srv.on(AccountApi::register, "User/register");
        srv.on(AccountApi::thirdRegister, "User/ThirdLoginInfo");
        srv.on(AccountApi::cities, "User/citycode");
        // a code to a new mobile: to bind it (checkMobile), or while registering it (SendCode)
        srv.on(AccountApi::sendBindCode, "User/checkMobile", "User/SendCode");
        srv.on(AccountApi::bindMobile, "User/bindMobile");
        srv.on(AccountApi::forgetSend, "ForgetPass/SendCode");
        srv.on(AccountApi::checkCode, "ForgetPass/CheckCode");
        srv.on(AccountApi::forgetModify, "ForgetPass/ModifyPass");
        srv.on(AccountApi::modifyPassword, "User/modifyPassword");
        srv.on(AccountApi::userInfo, "User/UserInfo");
        srv.on(AccountApi::modifyInfo, "User/ModifyInfo");
        srv.on(AccountApi::addCar, "Car/addCarNo");
        srv.on(AccountApi::changeCar, "Car/changeCarNo");
        srv.on(AccountApi::defaultCar, "Car/defaultcar");
        srv.on(AccountApi::sendLicense, "Car/SendLicense");
        // the car model picker (CarBrand): brands, then the series of one
        srv.on(AccountApi::carBrands, "SecondHandCar/CarBrandAndroid");
        srv.on(AccountApi::carSeries, "CarType/series");
        // settings, privacy, black list, red dots, update
        srv.on(AccountApi::modifyAddress, "User/ModifyAddress");
        srv.on(r -> flag(r, "is_hide", "type"), "User/setHide");
        srv.on(r -> flag(r, "hover_type", "type"), "User/setHover");
        srv.on(AccountApi::editBack, "User/EditBack");
        srv.on(AccountApi::carPics, "User/UploadCarPic");
        srv.on(r -> ok(r.store.shareToken(r.me())), "User/getShareToken");
        srv.on(AccountApi::blackAdd, "BlackList/Add");
        srv.on(AccountApi::blackDelete, "BlackList/Delete");
        srv.on(AccountApi::blackList, "BlackList/Lists");
        srv.on(AccountApi::redHint, "RedHint/Index");
        srv.on(AccountApi::prizeHintSeen, "RedHint/DelPrizeHint");
        srv.on(r -> ok(s(r.store.data.getAsJsonObject("app"), "apk")), "RedHint/Download");
    }

    /** Login by user name (or bound mobile) and password. */
    static Object login(StubServer.Req r) {
        String name = r.need("userName", "用户名不能为空");
        String pwd = r.need("password", "密码不能为空");
        JsonObject u = r.store.userByName(name);
        if (u == null) u = r.store.userByMobile(name);
        if (u == null) throw new StubServer.Fail("用户不存在");
        if (!pwd.equals(s(u, "password"))) throw new StubServer.Fail("密码错误");
        seen(r, u);
        return ok(r.store.userJson(u));
    }

    /** Login by a third-party account: record 0 with the user when the account is known, else record 1 (add info). */
    static Object thirdLogin(StubServer.Req r) {
        String usid = r.need("usid", "缺少第三方账号");
        String type = r.str("type", "");
        for (JsonObject u : r.store.users()) {
            if (usid.equals(s(u, "usid")) && type.equals(s(u, "thirdType"))) {
                seen(r, u);
                JsonObject o = ok(r.store.userJson(u));
                o.addProperty("record", 0);
                return o;
            }
        }
        JsonObject o = ok(null);
        o.addProperty("record", 1);
        return o;
    }

    /** A registration code for a free user name, AES-encrypted with md5(userName) (Register decrypts it). */
    static Object regCode(StubServer.Req r) {
        String name = r.need("userName", "用户名不能为空");
        if (r.store.userByName(name) != null) throw new StubServer.Fail("用户名已存在");
        String code = r.store.digits(8);
        r.store.regCodes.put(name, code);
        return ok(Store.Crypto.encrypt(Store.Crypto.md5(name), code));
    }

    static Object register(StubServer.Req r) {
        String name = r.need("userName", "用户名不能为空");
        String pwd = r.need("password", "密码不能为空");
        checkRegCode(r, name);
        if (pwd.length() < 6 || pwd.length() > 16) throw new StubServer.Fail("密码长度为6-16位");
        String mobile = r.str("mobile");
        if (mobile != null && !mobile.isEmpty() && r.store.userByMobile(mobile) != null)
            throw new StubServer.Fail("该手机号已被注册");
        JsonObject u = r.store.newUser(name, pwd);
        r.store.regCodes.remove(name);
        if (mobile != null && !mobile.isEmpty()) u.addProperty("mobile", mobile);
        profile(r, u);
        seen(r, u);
        return ok(r.store.userJson(u));
    }

    /** Completes a third-party login: a new account bound to usid + type (ThirdAddInfo). */
    static Object thirdRegister(StubServer.Req r) {
        String name = r.need("userName", "昵称不能为空");
        String usid = r.need("usid", "缺少第三方账号");
        checkRegCode(r, name);
        JsonObject u = r.store.newUser(name, "");
        r.store.regCodes.remove(name);
        u.addProperty("usid", usid);
        u.addProperty("thirdType", r.str("type", ""));
        if (r.str("avatar") == null && r.str("iconRUL") != null) u.addProperty("iconURL", r.str("iconRUL"));
        profile(r, u);
        seen(r, u);
        return ok(r.store.userJson(u));
    }

    private static void checkRegCode(StubServer.Req r, String name) {
        if (r.store.userByName(name) != null) throw new StubServer.Fail("用户名已存在");
        String code = r.store.regCodes.get(name);
        if (code == null || !code.equals(r.str("token"))) throw new StubServer.Fail("注册码错误");
    }

    /** Profile fields that register, third-party register and ModifyInfo share. */
    private static void profile(StubServer.Req r, JsonObject u) {
        for (String k : new String[]{"sex", "signature", "avatar", "background", "Brand_Series", "Brand_Series_code",
                "Brand_Series_type"}) {
            String v = r.str(k);
            if (v != null && !v.isEmpty()) u.addProperty(k, v);
        }
        String city = r.str("cityCode");
        if (city != null && !city.isEmpty()) {
            u.addProperty("cityCode", city);
            u.addProperty("cityname", cityName(r.store, city));
        }
        String audio = r.str("audio");
        if (audio != null && !audio.isEmpty()) {
            try {
                u.add("audio", new JsonParser().parse(audio));
            } catch (Exception e) {
                throw new StubServer.Fail("语音信息格式错误");
            }
        }
    }

    /** Location and device of a login or registration. */
    private static void seen(StubServer.Req r, JsonObject u) {
        String lat = r.any("latitude", "resLatitude"), lon = r.any("longitude", "resLongitude");
        if (lat != null) u.addProperty("latitude", lat);
        if (lon != null) u.addProperty("longitude", lon);
        if (r.str("deviceToken") != null) u.addProperty("deviceToken", r.str("deviceToken"));
        u.addProperty("lastLogin", Store.now());
    }

    static String cityName(Store st, String code) {
        for (JsonObject p : st.table("cities")) {
            JsonObject cs = p.getAsJsonObject("cities");
            if (cs != null && cs.has(code)) return cs.get(code).getAsString();
        }
        return null;
    }

    /** Provinces and their cities (CityData: provice[], city[{code: name}]). */
    static Object cities(StubServer.Req r) {
        JsonArray prov = new JsonArray(), city = new JsonArray();
        for (JsonObject p : r.store.table("cities")) {
            prov.add(s(p, "province"));
            city.add(p.getAsJsonObject("cities"));
        }
        return ok(obj("provice", prov, "city", city));
    }

    // ---------------------------------------------------------------- mobile and SMS codes

    static Object sendBindCode(StubServer.Req r) {
        String mobile = mobile(r);
        JsonObject owner = r.store.userByMobile(mobile);
        JsonObject me = r.user();
        if (owner != null && owner != me) throw new StubServer.Fail("该手机号已被其他账号绑定");
        r.store.sendSms(mobile);
        return ok("验证码已发送");
    }

    /** Binds the mobile whose code is right; the answer carries the member state (vipState) the app stores. */
    static Object bindMobile(StubServer.Req r) {
        JsonObject me = r.me();
        String mobile = mobile(r);
        if (!r.store.checkSms(mobile, r.str("code"))) throw new StubServer.Fail("验证码错误");
        JsonObject owner = r.store.userByMobile(mobile);
        if (owner != null && owner != me) throw new StubServer.Fail("该手机号已被其他账号绑定");
        me.addProperty("mobile", mobile);
        me.addProperty("vipState", 1);
        r.store.smsCodes.remove(mobile);
        return ok(obj("vipState", "1", "mobile", mobile));
    }

    /** Forgot password, step 1: a code to the mobile of an existing account (FindPwdRight shows data on failure). */
    static Object forgetSend(StubServer.Req r) {
        String mobile = mobile(r);
        if (r.store.userByMobile(mobile) == null)
            throw new StubServer.Fail(300, "该手机号未绑定账号", Store.json("该手机号未绑定任何账号"));
        r.store.sendSms(mobile);
        return ok("验证码已发送");
    }

    /** Checks a code (the check screens show data on failure); a right code verifies the mobile for ModifyPass. */
    static Object checkCode(StubServer.Req r) {
        String mobile = mobile(r);
        if (!r.store.checkSms(mobile, r.str("code")))
            throw new StubServer.Fail(300, "验证码错误", Store.json("验证码错误"));
        r.store.verified.put(mobile, System.currentTimeMillis());
        return ok("验证成功");
    }

    /** Forgot password, last step: a new password for the account of a mobile verified just before. */
    static Object forgetModify(StubServer.Req r) {
        String mobile = mobile(r);
        String pwd = r.need("password", "密码不能为空");
        Long at = r.store.verified.get(mobile);
        if (at == null || System.currentTimeMillis() - at > VERIFIED_MS) throw new StubServer.Fail("请先验证手机号");
        JsonObject u = r.store.userByMobile(mobile);
        if (u == null) throw new StubServer.Fail("该手机号未绑定账号");
        if (pwd.length() < 6 || pwd.length() > 16) throw new StubServer.Fail("密码长度为6-16位");
        u.addProperty("password", pwd);
        r.store.verified.remove(mobile);
        r.store.smsCodes.remove(mobile);
        return ok("修改成功");
    }

    static Object modifyPassword(StubServer.Req r) {
        JsonObject me = r.me();
        if (!r.need("password", "原密码不能为空").equals(s(me, "password"))) throw new StubServer.Fail("原密码错误");
        String pwd = r.need("newPassword", "新密码不能为空");
        if (pwd.length() < 6 || pwd.length() > 16) throw new StubServer.Fail("密码长度为6-16位");
        me.addProperty("password", pwd);
        return ok("修改成功");
    }

    private static String mobile(StubServer.Req r) {
        String m = r.need("mobile", "手机号不能为空");
        if (!m.matches("1\\d{10}")) throw new StubServer.Fail(300, "手机号格式错误", Store.json("手机号格式错误"));
        return m;
    }

    // ---------------------------------------------------------------- profile

    /** The logged-in user's details (UserDetailInfo). */
    static Object userInfo(StubServer.Req r) {
        JsonObject me = r.me();
        JsonObject o = Store.publicUser(me);
        o.add("Brand_Series_type", me.has("Brand_Series_type") ? me.get("Brand_Series_type") : me.get("Brand_Series"));
        o.add("brandSeriesCode", me.get("Brand_Series_code"));
        o.add("carPic", me.has("carPic") ? me.get("carPic") : new JsonArray());
        return ok(o);
    }

    static Object modifyInfo(StubServer.Req r) {
        JsonObject me = r.me();
        String name = r.str("userName");
        if (name != null && !name.isEmpty() && !name.equals(s(me, "userName"))) {
            if (r.store.userByName(name) != null) throw new StubServer.Fail("用户名已存在");
            me.addProperty("userName", name);
        }
        profile(r, me);
        return ok("修改成功");
    }

    // ---------------------------------------------------------------- cars (two slots: ssid 1 and 2)

    /**
     * Checks a plate against the vehicle register of data.json: 0 = ok, 1 = not in the register, 2 = engine number
     * (its last digits, at least four) does not match.
     */
    static int verifyCar(Store st, String carNo, String engine, JsonObject[] found) {
        for (JsonObject v : st.table("vehicles")) {
            if (carNo.equalsIgnoreCase(s(v, "carNo"))) {
                found[0] = v;
                String e = s(v, "engine");
                return engine.length() >= 4 && e != null && e.toUpperCase().endsWith(engine.toUpperCase()) ? 0 : 2;
            }
        }
        return 1;
    }

    static final String[] CAR_MSG = {"", "该车牌尚未入库，无法验证此车牌信息", "验证失败，车牌号与发动机号不匹配"};

    /** Adds a car in slot ssid; a failed check answers state 300 with data.code (BindFirstCar, AddCarNum). */
    static Object addCar(StubServer.Req r) {
        return saveCar(r, false);
    }

    /** Changes the car of slot ssid; a failed check answers state 200 with data.code != 0 (EditCarNum). */
    static Object changeCar(StubServer.Req r) {
        return saveCar(r, true);
    }

    private static Object saveCar(StubServer.Req r, boolean edit) {
        JsonObject me = r.me();
        String carNo = r.need("carNo", "车牌号不能为空").toUpperCase();
        String engine = r.need("carEengine", "发动机号不能为空");
        String slot = "2".equals(r.str("ssid")) ? "2" : "1";
        for (JsonObject u : r.store.users())
            for (String k : new String[]{"carNo1", "carNo2"})
                if (u != me && carNo.equals(s(u, k))) throw new StubServer.Fail("该车牌已被其他用户绑定");
        JsonObject[] found = new JsonObject[1];
        int code = verifyCar(r.store, carNo, engine, found);
        if (code != 0) {
            JsonObject d = obj("code", code, "carNo", carNo);
            if (edit) {
                JsonObject o = ok(d);
                o.addProperty("msg", CAR_MSG[code]);
                return o;
            }
            throw new StubServer.Fail(300, CAR_MSG[code], d);
        }
        String color = s(found[0], "color");
        me.addProperty("carNo" + slot, carNo);
        me.addProperty("carEengine" + slot, engine);
        me.addProperty("carColor" + slot, color);
        if (s(me, "default1") == null || s(me, "default1").isEmpty()) me.addProperty("default1", slot);
        me.addProperty("carNo", s(me, "carNo" + s(me, "default1")));
        return ok(obj("code", 0, "index", slot, "carNo", carNo, "carEengine", engine, "carColor", color,
                "default1", s(me, "default1"), "Brand_Series", s(found[0], "brand"), "Brand_Series_type", s(found[0], "brand"),
                "Brand_logo_name", s(found[0], "logo"), "Manufacturer_logo_name", s(found[0], "logo")));
    }

    /** Makes slot ssid the default car; answers both slots (SwitchCarInfo). */
    static Object defaultCar(StubServer.Req r) {
        JsonObject me = r.me();
        String slot = r.need("ssid", "请选择车辆");
        if (s(me, "carNo" + slot) == null) throw new StubServer.Fail("该车辆不存在");
        me.addProperty("default1", slot);
        me.addProperty("carNo", s(me, "carNo" + slot));
        JsonObject o = obj("default1", slot);
        for (String k : new String[]{"carNo1", "carEengine1", "carColor1", "carNo2", "carEengine2", "carColor2"})
            o.add(k, me.get(k));
        return ok(o);
    }

    /** A driving licence picture sent for checking by hand (pic: JSON list of uploaded pictures). */
    static Object sendLicense(StubServer.Req r) {
        JsonObject me = r.me();
        JsonArray pics = pics(r, "pic", "请上传驾驶证照片");
        r.store.add("licenses", obj("userId", me.get("id"), "pic", pics, "state", 0));
        return ok("提交成功");
    }

    /** The car brands (CarBrand.Brand: id, name) of data.json "carBrands". */
    static Object carBrands(StubServer.Req r) {
        JsonArray out = new JsonArray();
        for (JsonObject b : r.store.table("carBrands")) out.add(obj("id", s(b, "id"), "name", s(b, "name")));
        return ok(out);
    }

    /** The series of one brand (CarSelect: Brand_Series, Brand_Series_code, Brand_Series_type). */
    static Object carSeries(StubServer.Req r) {
        JsonObject b = r.store.find("carBrands", r.need("brandId", "请选择品牌"));
        if (b == null) throw new StubServer.Fail("品牌不存在");
        JsonArray out = new JsonArray();
        for (JsonElement e : b.getAsJsonArray("series")) {
            JsonObject x = e.getAsJsonObject();
            out.add(obj("Brand_Series", s(x, "name"), "Brand_Series_code", s(x, "code"), "Brand_Series_type", s(x, "type")));
        }
        return ok(out);
    }

    // ---------------------------------------------------------------- settings

    /**
     * Shows or hides my place on the map: SetPrivate sends type (0 show, 1 hide), the map screen sends is_public
     * itself (2: place cleared); is_public 1 means shown.
     */
    static Object modifyAddress(StubServer.Req r) {
        String type = r.str("type");
        if (type != null && !type.isEmpty()) r.params.put("is_public", "0".equals(type) ? "1" : "0");
        return flag(r, "is_public", "is_public");
    }

    /** Sets a privacy flag of the caller from the first parameter given (e.g. type=1). */
    static Object flag(StubServer.Req r, String field, String... keys) {
        JsonObject me = r.me();
        String v = r.any(keys);
        if (v == null || !v.matches("-?\\d+")) throw new StubServer.Fail("参数错误");
        me.addProperty(field, Integer.parseInt(v));
        if (r.str("latitude") != null) me.addProperty("latitude", r.str("latitude"));
        if (r.str("longitude") != null) me.addProperty("longitude", r.str("longitude"));
        return ok("设置成功");
    }

    /** The uploaded pictures named by "pic" (a JSON list of {pic_url}); each must have been uploaded. */
    static JsonArray pics(StubServer.Req r, String key, String emptyMsg) {
        JsonElement pics;
        try {
            pics = new JsonParser().parse(r.need(key, emptyMsg));
        } catch (Exception e) {
            throw new StubServer.Fail("图片信息格式错误");
        }
        if (!pics.isJsonArray() || pics.getAsJsonArray().size() == 0) throw new StubServer.Fail(emptyMsg);
        for (JsonElement p : pics.getAsJsonArray()) {
            String id = p.isJsonObject() ? s(p.getAsJsonObject(), "pic_url") : p.getAsString();
            if (id == null || !r.store.hasMedia(id)) throw new StubServer.Fail("图片未上传");
        }
        return pics.getAsJsonArray();
    }

    static Object editBack(StubServer.Req r) {
        JsonObject me = r.me();
        JsonArray pics = pics(r, "pic", "请选择背景图片");
        me.addProperty("background", s(pics.get(0).getAsJsonObject(), "pic_url"));
        return ok("修改成功");
    }

    /** The pictures of my car; without an avatar the first one also stands for me. */
    static Object carPics(StubServer.Req r) {
        JsonObject me = r.me();
        JsonArray pics = pics(r, "pic", "请选择爱车图片");
        me.add("carPic", pics);
        if (s(me, "avatar") == null || s(me, "avatar").isEmpty())
            me.addProperty("Brand_logo_name", s(pics.get(0).getAsJsonObject(), "pic_url"));
        return ok(Store.publicUser(me));
    }

    static Object blackAdd(StubServer.Req r) {
        JsonObject me = r.me();
        String other = r.need("blackId", "缺少用户");
        JsonObject u = r.store.userById(other);
        if (u == null) throw new StubServer.Fail(300, "用户不存在", Store.json("用户不存在"));
        if (u == me) throw new StubServer.Fail(300, "不能将自己屏蔽", Store.json("不能将自己屏蔽"));
        if (!r.store.where("blacklist", b -> s(b, "userId").equals(s(me, "id")) && other.equals(s(b, "blackId"))).isEmpty())
            throw new StubServer.Fail(300, "已在黑名单中", Store.json("已在黑名单中"));
        r.store.add("blacklist", obj("userId", s(me, "id"), "blackId", Integer.parseInt(other), "userName", s(u, "userName")));
        return ok("添加成功");
    }

    static Object blackDelete(StubServer.Req r) {
        JsonObject me = r.me();
        String other = r.need("blackId", "缺少用户");
        if (!r.store.table("blacklist").removeIf(b -> s(b, "userId").equals(s(me, "id")) && other.equals(s(b, "blackId"))))
            throw new StubServer.Fail("该用户不在黑名单中");
        return ok("删除成功");
    }

    /** My black list (BlackListUser: blackId, userName, createtime), newest first. */
    static Object blackList(StubServer.Req r) {
        JsonObject me = r.me();
        java.util.List<JsonObject> rows = new java.util.ArrayList<>();
        for (JsonObject b : Store.newestFirst(r.store.where("blacklist", b -> s(b, "userId").equals(s(me, "id"))))) {
            JsonObject u = r.store.userById(s(b, "blackId"));
            rows.add(obj("blackId", b.get("blackId"), "userName", u == null ? s(b, "userName") : s(u, "userName"),
                    "createtime", s(b, "createtime")));
        }
        return Store.page(r, rows);
    }

    /**
     * The newest activity, announcement and prize ids, and for a user the prizes won since last seen and the unread
     * interactive messages; androidVersion is the newest version code of the app (data.json "app").
     */
    static Object redHint(StubServer.Req r) {
        JsonObject me = r.user();
        JsonObject o = obj("activity", maxId(r.store, "activities"), "announce", maxId(r.store, "announcements"),
                "new_prize", maxId(r.store, "shakePrizes"), "androidVersion", Store.i(r.store.data.getAsJsonObject("app"), "versionCode"),
                "my_prize", 0, "message", 0);
        if (me != null) {
            String id = s(me, "id");
            o.addProperty("my_prize", r.store.where("wonPrizes", w -> id.equals(s(w, "userId")) && Store.i(w, "seen") == 0).size());
            o.addProperty("message", r.store.where("messages", m -> "faq".equals(s(m, "kind")) && id.equals(s(m, "toUserId")) && Store.i(m, "is_read") == 0).size());
        }
        return ok(o);
    }

    static int maxId(Store st, String table) {
        int m = 0;
        for (JsonObject o : st.table(table)) m = Math.max(m, Store.i(o, "id"));
        return m;
    }

    static Object prizeHintSeen(StubServer.Req r) {
        String id = s(r.me(), "id");
        for (JsonObject w : r.store.where("wonPrizes", w -> id.equals(s(w, "userId")))) w.addProperty("seen", 1);
        return ok("");
    }
}
