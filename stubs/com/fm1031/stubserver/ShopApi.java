// Merchant part of the stub backend: merchants, goods and their orders, bookings, recharge and shop payments, coupons, vouchers, the mall config and payment notifications.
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

/**
 * Orders stay unpaid until a payment notification (the payment provider's call to the notify URL the app names) says
 * otherwise; nothing in the app calls those URLs, so only a test's own call marks an order paid.
 */
class ShopApi {

    static void register(StubServer srv) {
        // merchants
        srv.on(ShopApi::merchantDetail, "BusinessUser/Detail");
        srv.on(ShopApi::merchants, "BusinessUser/lists", "Service/Business");
        srv.on(ShopApi::merchantPage, "BusinessUser/BusinessDetail", "BusinessUser/BusinessDetailShare", "BusinessUser/Content");
        srv.on(r -> Store.page(r, new ArrayList<>(r.store.table("mallAds"))), "Service/LongPic");
        // goods and their orders
        srv.on(ShopApi::goods, "Goods/Lists");
        srv.on(ShopApi::product, "CarWelfare/Detail");
        srv.on(ShopApi::productPage, "CarWelfare/Content", "CarWelfare/DetailShare");
        srv.on(ShopApi::productShops, "CarWelfare/Business");
        srv.on(ShopApi::buy, "CarWelfare/BuyNew", "CarWelfare/Buy");
        srv.on(ShopApi::checkOrder, "CarWelfare/CheckOrder");
        srv.on(ShopApi::finish, "CarWelfare/Finish");
        srv.on(ShopApi::refund, "CarWelfare/DrawBack");
        srv.on(ShopApi::vouchers, "CarWelfare/cardLists");
        srv.on(r -> ok(r.store.data.getAsJsonObject("mall")), "CarWelfare/WeiMallConfig");
        // bookings at merchants
        srv.on(r -> booking(r, "maintain"), "BusinessOrder/AddMaintenance");
        srv.on(r -> booking(r, "repair"), "BusinessOrder/AddRepair");
        srv.on(ShopApi::appointment, "BusinessOrder/Appointment");
        srv.on(ShopApi::myOrders, "BusinessOrder/MyOrder");
        srv.on(ShopApi::orderDetail, "BusinessOrder/OrderDetail");
        srv.on(ShopApi::cancelOrder, "BusinessOrder/Cancel");
        srv.on(ShopApi::outTrade, "BusinessOrder/OutTrade");
        srv.on(ShopApi::havePayed, "BusinessOrder/HavePayed");
        srv.on(ShopApi::comment, "BusinessOrder/Comment");
        srv.on(ShopApi::commentPage, "BusinessOrder/CommentPage");
        srv.on(ShopApi::alterComment, "BusinessOrder/AlterComment");
        srv.on(ShopApi::appraisals, "BusinessOrder/OrderLists");
        srv.on(ShopApi::consumePage, "BusinessOrder/ConsumeDetail");
        srv.on(r -> { r.store.table("bookings").remove(myBooking(r)); return ok("删除成功"); }, "BusinessOrder/DeleteQuestion");
        // recharge card, shop payments, coupons
        srv.on(r -> ok(Store.arr(r.store.table("rechargeTypes"))), "Charge/Lists");
        srv.on(ShopApi::charge, "Charge/Add");
        srv.on(ShopApi::trades, "Charge/TradeLists");
        srv.on(ShopApi::tradeComment, "Charge/Comment");
        srv.on(ShopApi::shopCoupon, "Charge/Coupon");
        srv.on(ShopApi::payCode, "Charge/Code");
        srv.on(ShopApi::coupons, "Coupon/Lists");
        // the payment providers' notifications (Alipay, WeChat): TRADE_SUCCESS / SUCCESS marks the order paid
        srv.on(ShopApi::notifyPaid, "pay/alipay/app.php", "apy/wechat/app/wechat_notify.php", "pay/wechat/notify/wechat_notify.php");
    }

    // ---------------------------------------------------------------- merchants

    static String distance(StubServer.Req r, JsonObject m) {
        double lat = r.dbl("latitude", 0), lon = r.dbl("longitude", 0);
        if (lat == 0 && lon == 0) return "";
        double d = SocialApi.km(lat, lon, r.store.dbl(m, "latitude"), r.store.dbl(m, "longitude"));
        return d < 1 ? Math.round(d * 1000) + "m" : String.format("%.1fkm", d);
    }

    static String firstPic(JsonObject m) {
        JsonElement p = m.get("pic");
        return p != null && p.isJsonArray() && p.getAsJsonArray().size() > 0 ? s(p.getAsJsonArray().get(0).getAsJsonObject(), "pic_url") : "";
    }

    /**
     * A merchant (BusinessDetailModel / ShopDetailModel); extra: its trades, bookings, average scores and the newest
     * appraisal.
     */
    static Object merchantDetail(StubServer.Req r) {
        JsonObject m = need(r.store, "merchants", r.need("id", "缺少商家"), "商家不存在");
        m.addProperty("hits", String.valueOf(i(m, "hits") + 1));
        JsonObject o = m.deepCopy();
        o.addProperty("url", "http://api.carservice.example:81/v33/BusinessUser/BusinessDetail?id=" + s(m, "id"));
        List<JsonObject> cs = Store.newestFirst(r.store.where("appraisals", c -> s(m, "id").equals(s(c, "businessId"))));
        int service = 0, pro = 0;
        for (JsonObject c : cs) { service += i(c, "service_score"); pro += i(c, "professional_score"); }
        JsonObject extra = obj("drill", s(m, "drill"), "comment_count", String.valueOf(cs.size()),
                "volume", String.valueOf(r.store.where("trades", t -> s(m, "id").equals(s(t, "businessId")) && i(t, "isPay") == 1).size()),
                "accept_count", String.valueOf(r.store.where("bookings", b -> s(m, "id").equals(s(b, "businessId"))).size()),
                "service_score", cs.isEmpty() ? "0" : String.format("%.1f", service / (double) cs.size()),
                "pro_score", cs.isEmpty() ? "0" : String.format("%.1f", pro / (double) cs.size()));
        if (!cs.isEmpty()) {
            JsonObject c = cs.get(0);
            JsonObject u = r.store.userById(s(c, "userId"));
            extra.addProperty("comment_content", s(c, "content"));
            extra.addProperty("comment_userName", u == null ? "车友" : s(u, "userName"));
            extra.addProperty("comment_avatar", u == null ? "" : s(u, "avatar"));
            extra.addProperty("comment_time", s(c, "createtime"));
            extra.addProperty("comment_score", String.valueOf((i(c, "service_score") + i(c, "professional_score")) / 2));
        }
        o.add("extra", extra);
        return ok(o);
    }

    /** Merchants (BranchShopModel's keys / ServiceBusinessInfoModel's) of a type (type_code, if given), nearest first. */
    static Object merchants(StubServer.Req r) {
        String type = r.any("type", "type_code");
        List<JsonObject> rows = new ArrayList<>();
        for (JsonObject m : r.store.table("merchants")) {
            if (type != null && !type.equals(s(m, "type_code"))) continue;
            String d = distance(r, m);
            rows.add(obj("id", s(m, "id"), "storeType", i(m, "type_code"), "businessName", s(m, "name"),
                    "businessAddress", s(m, "address"), "businessDistance", d, "businessDrill", s(m, "drill"),
                    "businessPic", firstPic(m), "volume", r.store.where("trades", t -> s(m, "id").equals(s(t, "businessId"))).size(),
                    "rate", i(m, "rate"), "name", s(m, "name"), "address", s(m, "address"), "distance", d, "diamond", s(m, "drill"),
                    "pic", firstPic(m)));
        }
        double lat = r.dbl("latitude", 0), lon = r.dbl("longitude", 0);
        if (lat != 0 || lon != 0) rows.sort((a, b) -> Double.compare(dist(r, a), dist(r, b)));
        return Store.page(r, rows);
    }

    static double dist(StubServer.Req r, JsonObject row) {
        JsonObject m = r.store.find("merchants", s(row, "id"));
        return SocialApi.km(r.dbl("latitude", 0), r.dbl("longitude", 0), r.store.dbl(m, "latitude"), r.store.dbl(m, "longitude"));
    }

    static Object merchantPage(StubServer.Req r) {
        JsonObject m = need(r.store, "merchants", r.need("id", "缺少商家"), "商家不存在");
        StringBuilder sb = new StringBuilder("<p>地址：").append(Store.esc(s(m, "address"))).append("</p><p>电话：")
                .append(Store.esc(s(m, "telephone"))).append("</p><p>").append(Store.esc(s(m, "content"))).append("</p><h4>在售商品</h4><ul>");
        for (JsonObject g : r.store.table("goods"))
            if (g.getAsJsonArray("businessIds").toString().contains("\"" + s(m, "id") + "\""))
                sb.append("<li>").append(Store.esc(s(g, "title"))).append(" ￥").append(s(g, "currentPrice")).append("</li>");
        return Store.html(s(m, "name"), sb.append("</ul>").toString());
    }

    // ---------------------------------------------------------------- goods

    static int sold(Store st, JsonObject g) {
        int n = 0;
        for (JsonObject o : st.where("goodsOrders", o -> s(g, "id").equals(s(o, "goodsId")) && i(o, "isPay") == 1)) n += i(o, "number");
        return n;
    }

    static Object goods(StubServer.Req r) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject g : r.store.table("goods"))
            out.add(obj("id", s(g, "id"), "title", s(g, "title"), "currentPrice", s(g, "currentPrice"), "originalPrice", s(g, "originalPrice"),
                    "sellNum", String.valueOf(sold(r.store, g)), "pic", firstPic(g)));
        return Store.page(r, out);
    }

    /**
     * A product (GuessProductDetails) with its first shop: surplus is the number sold, total the stock, state 2 (buy now)
     * while any is left, else 3 (sold out).
     */
    static Object product(StubServer.Req r) {
        JsonObject g = need(r.store, "goods", r.need("id", "缺少商品"), "商品不存在");
        g.addProperty("hits", i(g, "hits") + 1);
        JsonArray shops = g.getAsJsonArray("businessIds");
        JsonObject m = shops.size() == 0 ? null : r.store.find("merchants", shops.get(0).getAsString());
        return ok(obj("id", s(g, "id"), "name", s(g, "title"), "pic", g.get("pic"), "current_price", s(g, "currentPrice"),
                "original_price", s(g, "originalPrice"), "unit", s(g, "unit"), "surplus", String.valueOf(sold(r.store, g)),
                "total", i(g, "stock"), "hits", i(g, "hits"), "business_count", shops.size(), "status", 1,
                "state", sold(r.store, g) < i(g, "stock") ? 2 : 3,
                "business_name", m == null ? "" : s(m, "name"), "business_address", m == null ? "" : s(m, "address"),
                "business_pic", m == null ? "" : firstPic(m), "business_distance", m == null ? "" : distance(r, m), "comment_total", 0));
    }

    static Object productPage(StubServer.Req r) {
        JsonObject g = need(r.store, "goods", r.need("id", "缺少商品"), "商品不存在");
        return Store.html(s(g, "title"), "<p>现价 ￥" + s(g, "currentPrice") + "，原价 ￥" + s(g, "originalPrice") + "</p><p>"
                + Store.esc(s(g, "content")) + "</p>");
    }

    /** The shops selling a product (Shop). */
    static Object productShops(StubServer.Req r) {
        JsonObject g = need(r.store, "goods", r.need("id", "缺少商品"), "商品不存在");
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement id : g.getAsJsonArray("businessIds")) {
            JsonObject m = r.store.find("merchants", id.getAsString());
            if (m == null) continue;
            out.add(obj("id", i(m, "id"), "name", s(m, "name"), "address", s(m, "address"), "telephone", s(m, "telephone"),
                    "distance", distance(r, m), "drill", s(m, "drill"), "logo", m.get("pic"), "x", s(m, "longitude"), "y", s(m, "latitude")));
        }
        return Store.page(r, out);
    }

    /** An unpaid order for a number of a product in stock; answers its trade number (OrderTradeNo). */
    static Object buy(StubServer.Req r) {
        JsonObject me = r.me();
        JsonObject g = need(r.store, "goods", r.need("id", "缺少商品"), "商品不存在");
        int n = r.num("number", 1);
        if (n <= 0) throw new StubServer.Fail("请填写购买数量");
        if (n > i(g, "stock") - sold(r.store, g)) throw new StubServer.Fail("库存不足");
        String trade = "G" + r.store.digits(12);
        r.store.add("goodsOrders", obj("userId", s(me, "id"), "goodsId", s(g, "id"), "number", n, "out_trade_no", trade,
                "money", String.format("%.2f", n * r.store.dbl(g, "currentPrice")), "isPay", 0, "status", 1));
        return ok(obj("out_trade_no", trade));
    }

    static JsonObject myTrade(StubServer.Req r, String table) {
        JsonObject me = r.me();
        String no = r.need("out_trade_no", "缺少订单号");
        for (JsonObject o : r.store.table(table)) if (no.equals(s(o, "out_trade_no")) && mine(o, me, "userId")) return o;
        throw new StubServer.Fail("订单不存在");
    }

    /** The state of my order (isPay 1 paid, 0 not; OrderStatus). */
    static Object checkOrder(StubServer.Req r) {
        JsonObject o = myTrade(r, "goodsOrders");
        return ok(obj("OrderId", i(o, "id"), "isPay", i(o, "isPay"), "OrderStatus", i(o, "status"), "IsComment", 0));
    }

    /** The app reports the end of paying; only an order the provider notified as paid completes. */
    static Object finish(StubServer.Req r) {
        JsonObject o = myTrade(r, "goodsOrders");
        o.addProperty("clientResult", r.str("alipay", ""));
        if (i(o, "isPay") != 1) throw new StubServer.Fail("订单未支付");
        o.addProperty("status", 3);
        return ok("购买成功");
    }

    /** Refund of a paid voucher (id: its card id). */
    static Object refund(StubServer.Req r) {
        JsonObject me = r.me();
        JsonObject o = need(r.store, "goodsOrders", r.need("id", "缺少订单"), "订单不存在");
        if (!mine(o, me, "userId")) throw new StubServer.Fail("订单不存在");
        if (i(o, "isPay") != 1) throw new StubServer.Fail("订单未支付，无需退款");
        if (i(o, "status") == 4) throw new StubServer.Fail("已申请退款");
        o.addProperty("status", 4);
        return ok("退款申请已提交");
    }

    /** My product vouchers (ConsumerVoucherModel): paid orders with their card number; status "0" unused, "4" refund asked. */
    static Object vouchers(StubServer.Req r) {
        JsonObject me = r.me();
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : Store.newestFirst(r.store.where("goodsOrders", o -> mine(o, me, "userId") && i(o, "isPay") == 1))) {
            JsonObject g = r.store.find("goods", s(o, "goodsId"));
            out.add(obj("id", s(o, "id"), "goodsId", s(o, "goodsId"), "title", g == null ? "" : s(g, "title"),
                    "cardNo", s(o, "out_trade_no"), "status", i(o, "status") == 4 ? "4" : "0", "endTime", g == null ? "" : s(g, "endTime"),
                    "pic", g == null ? "" : firstPic(g)));
        }
        return Store.page(r, out);
    }

    // ---------------------------------------------------------------- bookings

    /** A request signed by the app: code is AES(password, key). */
    static void checkSigned(StubServer.Req r, JsonObject me) {
        String key = r.need("key", "缺少签名"), code = r.need("code", "缺少签名");
        String plain = Store.Crypto.decrypt(s(me, "password"), code);
        if (!key.equals(plain)) throw new StubServer.Fail("签名错误");
    }

    /** A maintenance or repair booking sent to every merchant doing it; count is how many got it. */
    static Object booking(StubServer.Req r, String kind) {
        JsonObject me = r.me();
        checkSigned(r, me);
        String car = r.need("car_type", "请输入你的车型");
        r.need("content", "请填写说明");
        int n = 0;
        for (JsonObject m : r.store.table("merchants")) {
            if (!m.has("services") || !m.getAsJsonArray("services").toString().contains("\"" + kind + "\"")) continue;
            r.store.add("bookings", obj("userId", s(me, "id"), "businessId", s(m, "id"), "kind", kind, "car_type", car,
                    "content", r.str("content"), "miles", r.str("miles"), "buy_car_time", r.str("buy_car_time"),
                    "pic", ProgramApi.jsonParam(r, "pic"), "street", r.str("street", ""), "status", 1));
            n++;
        }
        if (n == 0) throw new StubServer.Fail("附近暂无可预约的商家");
        return ok(obj("count", n));
    }

    /** A booking at one merchant (MerchantReservaActivity). */
    static Object appointment(StubServer.Req r) {
        JsonObject me = r.me();
        JsonObject m = need(r.store, "merchants", r.need("businessId", "缺少商家"), "商家不存在");
        r.need("name", "请填写姓名");
        String mobile = r.need("mobile", "请填写手机号");
        if (!mobile.matches("1\\d{10}")) throw new StubServer.Fail("手机号有误");
        r.need("time", "请填写预约时间");
        r.store.add("bookings", obj("userId", s(me, "id"), "businessId", s(m, "id"), "kind", "appointment", "name", r.str("name"),
                "mobile", mobile, "time", r.str("time"), "content", r.str("content", ""), "status", 1));
        return ok("预约成功");
    }

    static JsonObject myBooking(StubServer.Req r) {
        JsonObject me = r.me();
        JsonObject b = need(r.store, "bookings", r.need("id", "缺少订单"), "订单不存在");
        if (!mine(b, me, "userId")) throw new StubServer.Fail("订单不存在");
        return b;
    }

    /** My bookings (MyOrder; status -1 failed, 1 booked, 2 to pay, 3 to appraise, 4 done, 5 cancelled). */
    static Object myOrders(StubServer.Req r) {
        JsonObject me = r.me();
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject b : Store.newestFirst(r.store.where("bookings", b -> mine(b, me, "userId")))) {
            JsonObject m = r.store.find("merchants", s(b, "businessId"));
            out.add(obj("id", s(b, "id"), "status", i(b, "status"), "businessName", m == null ? "" : s(m, "name"),
                    "createTime", s(b, "createtime"), "pic", m == null ? "" : firstPic(m)));
        }
        return Store.page(r, out);
    }

    static Object orderDetail(StubServer.Req r) {
        JsonObject b = myBooking(r);
        JsonObject m = r.store.find("merchants", s(b, "businessId"));
        return ok(obj("businessId", s(b, "businessId"), "businessName", s(m, "name"), "businessAddress", s(m, "address"),
                "head", firstPic(m), "drill", s(m, "drill"), "cardNo", s(b, "out_trade_no"), "consumeTime", s(b, "time"),
                "consumeMoney", s(b, "money"), "content", s(b, "content"), "createTime", s(b, "createtime")));
    }

    static Object cancelOrder(StubServer.Req r) {
        JsonObject me = r.me();
        checkSigned(r, me);
        JsonObject b = myBooking(r);
        if (i(b, "status") != 1) throw new StubServer.Fail("该订单不能取消");
        b.addProperty("status", 5);
        return ok("取消成功");
    }

    /** A trade number to pay a billed booking (status 2). */
    static Object outTrade(StubServer.Req r) {
        JsonObject b = myBooking(r);
        if (i(b, "status") != 2) throw new StubServer.Fail("该订单不需要支付");
        if (s(b, "out_trade_no") == null) b.addProperty("out_trade_no", "B" + r.store.digits(12));
        return ok(obj("out_trade_no", s(b, "out_trade_no")));
    }

    /** The app says a booking is paid: it moves on to appraisal only when the payment was notified. */
    static Object havePayed(StubServer.Req r) {
        JsonObject me = r.me();
        checkSigned(r, me);
        JsonObject b = myBooking(r);
        if (i(b, "isPay") != 1) throw new StubServer.Fail("订单未支付");
        b.addProperty("status", 3);
        return ok(s(b, "out_trade_no"));
    }

    /** Appraisal of a booking waiting for it (OrderComment: its id). */
    static Object comment(StubServer.Req r) {
        JsonObject me = r.me();
        checkSigned(r, me);
        JsonObject b = need(r.store, "bookings", r.need("OrderComment", "缺少订单"), "订单不存在");
        if (!mine(b, me, "userId")) throw new StubServer.Fail("订单不存在");
        if (i(b, "status") != 3) throw new StubServer.Fail("该订单暂不能评价");
        String content = r.need("Comment", "请填写评价内容");
        JsonObject c = r.store.add("appraisals", obj("userId", s(me, "id"), "businessId", s(b, "businessId"), "orderId", s(b, "id"),
                "content", content, "service_score", r.num("ServiceStar", 5), "professional_score", r.num("TechLevel", 5)));
        b.addProperty("status", 4);
        b.addProperty("commentId", s(c, "id"));
        return ok("评价成功");
    }

    /** My appraisal of a booking; orderId is the booking's card number (OrderDetail.cardNo), as the app sends it. */
    static Object commentPage(StubServer.Req r) {
        JsonObject me = r.me();
        String card = r.need("orderId", "缺少订单");
        List<JsonObject> found = r.store.where("bookings", x -> card.equals(s(x, "out_trade_no")) && mine(x, me, "userId"));
        if (found.isEmpty()) throw new StubServer.Fail("订单不存在");
        JsonObject b = found.get(0);
        JsonObject c = r.store.find("appraisals", s(b, "commentId"));
        JsonObject m = r.store.find("merchants", s(b, "businessId"));
        return ok(obj("commentId", c == null ? "" : s(c, "id"), "businessName", s(m, "name"), "businessAddress", s(m, "address"),
                "businessDrill", s(m, "drill"), "businessHead", firstPic(m), "commentServiceScore", c == null ? "" : s(c, "service_score"),
                "commentProScore", c == null ? "" : s(c, "professional_score"), "commentContent", c == null ? "" : s(c, "content")));
    }

    static Object alterComment(StubServer.Req r) {
        JsonObject me = r.me();
        checkSigned(r, me);
        JsonObject c = need(r.store, "appraisals", r.need("id", "缺少评价"), "评价不存在");
        if (!mine(c, me, "userId")) throw new StubServer.Fail("只能修改自己的评价");
        c.addProperty("content", r.need("content", "请填写评价内容"));
        c.addProperty("service_score", r.num("service_score", i(c, "service_score")));
        c.addProperty("professional_score", r.num("professional_score", i(c, "professional_score")));
        return ok("修改成功");
    }

    /** A merchant's appraisals (AppraisalModel). */
    static Object appraisals(StubServer.Req r) {
        String m = r.need("businessId", "缺少商家");
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : Store.newestFirst(r.store.where("appraisals", c -> m.equals(s(c, "businessId"))))) {
            JsonObject u = r.store.userById(s(c, "userId"));
            out.add(obj("userName", u == null ? "" : s(u, "userName"), "avatar", u == null ? "" : s(u, "avatar"),
                    "content", s(c, "content"), "time", s(c, "createtime"),
                    "score", String.valueOf((i(c, "service_score") + i(c, "professional_score")) / 2)));
        }
        return Store.page(r, out);
    }

    static Object consumePage(StubServer.Req r) {
        JsonObject b = myBooking(r);
        JsonObject m = r.store.find("merchants", s(b, "businessId"));
        return Store.html("消费详情", "<p>商家：" + Store.esc(s(m, "name")) + "</p><p>内容：" + Store.esc(s(b, "content"))
                + "</p><p>金额：" + Store.esc(s(b, "money")) + "</p>");
    }

    // ---------------------------------------------------------------- recharge, shop payment, coupons

    /**
     * An unpaid recharge (money + gratis of a recharge type) or shop payment (businessId, couponId, total_fee) under
     * the app's trade number, signed with code = AES(password, out_trade_no); answers its id.
     */
    static Object charge(StubServer.Req r) {
        JsonObject me = r.me();
        String no = r.need("out_trade_no", "缺少订单号");
        if (!no.equals(Store.Crypto.decrypt(s(me, "password"), r.need("code", "缺少签名")))) throw new StubServer.Fail("签名错误");
        if (!r.store.where("trades", t -> no.equals(s(t, "out_trade_no"))).isEmpty()) throw new StubServer.Fail("订单号重复");
        String money = r.need("money", "请选择金额");
        JsonObject row = obj("userId", s(me, "id"), "out_trade_no", no, "money", money, "isPay", 0, "is_comment", 0);
        String shop = r.str("businessId");
        if (shop != null) {
            JsonObject m = need(r.store, "merchants", shop, "商家不存在");
            row.addProperty("businessId", s(m, "id"));
            row.addProperty("name", s(m, "name"));
            row.addProperty("total_fee", r.str("total_fee", money));
            row.addProperty("couponId", r.str("couponId", "0"));
        } else {
            boolean known = false;
            for (JsonObject t : r.store.table("rechargeTypes")) known |= money.equals(s(t, "money"));
            if (!known) throw new StubServer.Fail("充值金额无效");
            row.addProperty("name", "充值 " + money + " 元");
            row.addProperty("gratis", r.str("gratis", "0"));
        }
        return ok(s(r.store.add("trades", row), "id"));
    }

    /** My paid trades (ConsumeModel). */
    static Object trades(StubServer.Req r) {
        JsonObject me = r.me();
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject t : Store.newestFirst(r.store.where("trades", t -> mine(t, me, "userId") && i(t, "isPay") == 1))) {
            JsonObject m = r.store.find("merchants", s(t, "businessId"));
            out.add(obj("id", i(t, "id"), "is_comment", i(t, "is_comment"), "pic", m == null ? "" : firstPic(m),
                    "name", s(t, "name"), "money", s(t, "money"), "createtime", s(t, "createtime")));
        }
        return Store.page(r, out);
    }

    static Object tradeComment(StubServer.Req r) {
        JsonObject me = r.me();
        JsonObject t = need(r.store, "trades", r.need("id", "缺少消费记录"), "消费记录不存在");
        if (!mine(t, me, "userId") || i(t, "isPay") != 1) throw new StubServer.Fail("消费记录不存在");
        if (i(t, "is_comment") == 1) throw new StubServer.Fail("已经评价过了");
        t.addProperty("is_comment", 1);
        t.addProperty("attitude", r.num("attitude", 5));
        t.addProperty("level", r.num("level", 5));
        return ok("评价成功");
    }

    /** Paying at a shop (PayShop): the shop and my best coupon for it. */
    static Object shopCoupon(StubServer.Req r) {
        JsonObject me = r.me();
        JsonObject m = need(r.store, "merchants", r.need("id", "缺少商家"), "商家不存在");
        JsonObject best = null;
        for (JsonObject c : myCoupons(r.store, me)) {
            if (s(c, "businessId") != null && !s(m, "id").equals(s(c, "businessId"))) continue;
            if (best == null || r.store.dbl(c, "money") > r.store.dbl(best, "money")) best = c;
        }
        return ok(obj("id", i(m, "id"), "name", s(m, "name"), "pic", firstPic(m), "couponId", best == null ? 0 : i(best, "id"),
                "money", best == null ? "0" : s(best, "money"), "leasePrice", best == null ? 0 : i(best, "leastPrice")));
    }

    /** A code to pay with my balance at a shop (RechargeCodeModel). */
    static Object payCode(StubServer.Req r) {
        JsonObject me = r.me();
        double balance = 0;
        for (JsonObject t : r.store.where("trades", t -> mine(t, me, "userId") && i(t, "isPay") == 1 && s(t, "businessId") == null))
            balance += r.store.dbl(t, "money") + r.store.dbl(t, "gratis");
        return ok(obj("code", r.store.digits(12), "money", String.format("%.2f", balance)));
    }

    /** Coupons of data.json that I have not used and that have not expired. */
    static List<JsonObject> myCoupons(Store st, JsonObject me) {
        String today = Store.now().substring(0, 10);
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : st.table("coupons")) {
            if (today.compareTo(s(c, "endtime")) > 0) continue;
            if (!st.where("trades", t -> mine(t, me, "userId") && i(t, "isPay") == 1 && s(c, "id").equals(s(t, "couponId"))).isEmpty())
                continue;
            out.add(c);
        }
        return out;
    }

    static Object coupons(StubServer.Req r) {
        JsonObject me = r.me();
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject c : myCoupons(r.store, me)) {
            JsonObject m = r.store.find("merchants", s(c, "businessId"));
            JsonObject o = c.deepCopy();
            o.addProperty("business_name", m == null ? "全部认证商家" : s(m, "name"));
            out.add(o);
        }
        return Store.page(r, out);
    }

    /** The payment provider's notification: a successful trade marks the order with that trade number paid. */
    static Object notifyPaid(StubServer.Req r) {
        String no = r.need("out_trade_no", "缺少订单号");
        String status = r.any("trade_status", "result_code");
        if (!"TRADE_SUCCESS".equals(status) && !"SUCCESS".equals(status)) return new StubServer.Raw(200, "text/plain", "fail".getBytes());
        for (String table : new String[]{"trades", "goodsOrders", "bookings"})
            for (JsonObject o : r.store.table(table))
                if (no.equals(s(o, "out_trade_no"))) {
                    o.addProperty("isPay", 1);
                    if ("goodsOrders".equals(table)) o.addProperty("status", 2);
                    return new StubServer.Raw(200, "text/plain", "success".getBytes());
                }
        return new StubServer.Raw(200, "text/plain", "fail".getBytes());
    }
}
