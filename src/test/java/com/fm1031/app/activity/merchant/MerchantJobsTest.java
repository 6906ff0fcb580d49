/*
 * Robolectric tests that drive the merchant, goods, booking, card recharge, coupon, mall and
 * QR-scan screens against one stub server and check both the screens and the server's store. Each
 * test logs in a test user with the JobSteps helpers, opens a screen, and then follows each
 * started activity with start(shadowOf(...).getNextStartedActivity()). Because the screens load
 * asynchronously, the tests poll with await. Payment state changes only through
 * providerNotifiesPaid, which calls the server directly and stands in for the provider's callback.
 * The server is static and shared by all tests, so store records added by one test stay visible to
 * later tests unless that test removes them.
 */
package com.fm1031.app.activity.merchant;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alletor.app.R;
import com.fm1031.app.activity.JobSteps;
import com.fm1031.app.activity.branch.BranchListActivity;
import com.fm1031.app.activity.pay.CardRechargeActivity;
import com.amap.api.maps.AMap;
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.model.Marker;
import com.fm1031.app.activity.card.ExpensesFragment;
import com.fm1031.app.activity.card.MoneyRecordList;
import com.fm1031.app.activity.card.RechargeFragment;
import com.fm1031.app.activity.member.my.GoodsList;
import com.fm1031.app.activity.member.my.RadioActFragment;
import com.fm1031.app.activity.member.my.ShakePrizeFragment;
import com.fm1031.app.activity.pay.MipcaActivityCapture;
import com.fm1031.app.activity.shop.ShopNav;
import com.fm1031.app.activity.shop.WemartHome;
import com.fm1031.app.fragment.CommitOrderFragment;
import com.fm1031.app.fragment.ConsumFragment;
import com.fm1031.app.fragment.RedEnvelopFragment;
import com.fm1031.stubserver.Store;
import com.fm1031.stubserver.StubServer;
import com.fm1031.widget.autopage.PullToRefreshListView;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.HttpURLConnection;
import java.net.URL;

import static com.bravalor.czfw.app.AppTestSupport.await;
import static com.fm1031.app.activity.JobSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Merchants, goods, orders and payment from the Discover tab against the stub server; no payment passes. */
@RunWith(RobolectricTestRunner.class)
public class MerchantJobsTest {
    /**
     * Shared by every test in the class and filled once by up(), so store edits outlive a single
     * test.
     */
    static StubServer server;

    @BeforeClass
    public static void up() {
        server = JobSteps.servers();
    }

    /**
     * Reads the list under the telbefen_lv id, which several different activities here use for
     * their main list.
     */
    static ListView listOf(Activity a) {
        return a.findViewById(R.id.telbefen_lv);
    }

    /** The payment provider's notification for a trade (the only way an order gets paid; no run of the app does it). */
    static void providerNotifiesPaid(String tradeNo) throws Exception {
        // getResponseCode below sends the request, and its 200 check makes a failed notification
        // fail the test at this point rather than at a later await.
        HttpURLConnection c = (HttpURLConnection) new URL("http://api.app.example:81/pay/alipay/app.php?out_trade_no="
                + tradeNo + "&trade_status=TRADE_SUCCESS").openConnection();
        assertEquals(200, c.getResponseCode());
    }

    /**
     * Scans the markers currently on screen and returns the first one whose title matches exactly.
     * It returns null when none matches, which lets callers poll with await until the route search
     * has placed the marker.
     */
    static Marker markerTitled(AMap map, String title) {
        for (Marker m : map.getMapScreenMarkers()) if (title.equals(m.getTitle())) return m;
        return null;
    }

    @Test
    public void carWashAndCertifiedMerchantsDetailRouteDialAppraisalsAndReservation() throws Exception {
        JsonObject u = login("shop1");
        device(38.04, 114.51);
        Activity from = host();
        MerchantWash wash = start(open(from, "car_wash"));
        // Both lists load asynchronously, so each row count is awaited rather than read once.
        await(() -> rows(listOf(wash)) == 2);
        MerchantMoreList merchants = start(open(from, "business"));
        await(() -> rows(listOf(merchants)) == 3);
        // the car wash branches, as the service screen's wash button opens them
        server.store().add("merchants", Store.obj("name", "快洁洗车", "type_code", "3", "address", "建华大街5号", "drill", "4",
                "latitude", "38.05", "longitude", "114.52"));
        // The merchant added just above with type_code 3 is expected to be the only row of the
        // wash-type branch list.
        BranchListActivity washes = start(new Intent(from, BranchListActivity.class).putExtra("dataType", BranchListActivity.TYPE_WASH));
        await(() -> rows(listOf(washes)) == 1);
        assertEquals("快洁洗车", ((TextView) row(listOf(washes), 0).findViewById(R.id.title_tv)).getText().toString());
        // These tests click position 1 to open the first listed entry.
        listOf(merchants).performItemClick(null, 1, 1);
        MerchantDetailsActivity detail = start(shadowOf(merchants).getNextStartedActivity());
        await(() -> text(detail, R.id.act_title_tv).equals("诚信汽修"));
        // The expected count comes from the store's appraisals for business 1, so the label check
        // follows the data rather than a fixed number.
        int appraised = server.store().where("appraisals", c -> "1".equals(Store.s(c, "businessId"))).size();
        assertEquals("评价(" + appraised + "个)", text(detail, R.id.comment_count_tv));
        click(detail, R.id.call_merchant_bt);
        assertEquals("tel:0311-88001234", shadowOf(detail).getNextStartedActivity().getDataString());
        click(detail, R.id.comment_v);
        MerchantAppraisalListActivity appraisals = start(shadowOf(detail).getNextStartedActivity());
        await(() -> rows(listOf(appraisals)) == appraised);
        // the route to the shop through the map's route search
        click(detail, R.id.navigation_merchant_details_bt);
        ShopNav nav = start(shadowOf(detail).getNextStartedActivity());
        AMap map = ((SupportMapFragment) nav.getSupportFragmentManager().findFragmentById(R.id.spn_nav_map)).getMap();
        await(() -> markerTitled(map, "终点") != null);
        // The route's end marker must sit at this latitude within a tolerance of 1e-6.
        assertEquals(38.0402, markerTitled(map, "终点").getPosition().latitude, 1e-6);
        // a reservation lands in my orders; cancelling it is signed with my password
        click(detail, R.id.postinfo_bt);
        MerchantReservaActivity reserve = start(shadowOf(detail).getNextStartedActivity());
        type(reserve, R.id.mr_phone_et, "13800000002");
        type(reserve, R.id.mr_time_et, "周六上午十点");
        type(reserve, R.id.mr_content_et, "小保养");
        click(reserve, R.id.nav_right_btn);
        await(() -> shadowOf(reserve).peekNextStartedActivity() != null);
        // This is the first booking whose userId matches the logged-in user. The await further
        // down relies on this object reflecting the server's later update to status.
        JsonObject booking = server.store().where("bookings", x -> Store.s(u, "id").equals(Store.s(x, "userId"))).get(0);
        MerchantOrderActivity orders = start(shadowOf(reserve).getNextStartedActivity());
        await(() -> rows(listOf(orders)) == 1);
        listOf(orders).performItemClick(null, 1, 1);
        MerchantOrderReservaActivity booked = start(shadowOf(orders).getNextStartedActivity());
        await(() -> text(booked, R.id.title_merchant).equals("诚信汽修"));
        // Cancelling from the booked order is expected to move the stored booking to status 5.
        click(booked, R.id.bottom_ll);
        await(() -> Store.i(booking, "status") == 5);
        // a merchant pushed to the user opens ShopDetail through the splash
        Activity shop = start(pushed("{\"type\":8,\"id\":2}"));
        await(() -> text(shop, R.id.shop_name_tv).equals("洁亮洗车美容"));
        click(shop, R.id.take_phone_btn);
        assertEquals("tel:0311-88005678", shadowOf(shop).getNextStartedActivity().getDataString());
    }

    @Test
    public void goodsBuyStaysUnpaidAndAPaidOneCanBeRefunded() throws Exception {
        login("buyer1");
        device(38.04, 114.51);
        MerchantWash wash = start(open(host(), "car_wash"));
        await(() -> rows(listOf(wash)) == 2);
        listOf(wash).performItemClick(null, 1, 1);
        ProductDetailsActivity product = start(shadowOf(wash).getNextStartedActivity());
        await(() -> text(product, R.id.pa_price_lab_tv).equals("25.00"));
        assertEquals("立即购买", text(product, R.id.pa_buy_btn));
        click(product, R.id.pa_comment_RL);
        Activity shops = start(shadowOf(product).getNextStartedActivity());
        await(() -> rows(listOf(shops)) == 1);
        click(product, R.id.pa_buy_btn);
        Activity commit = start(shadowOf(product).getNextStartedActivity());
        // Ordering a quantity of 2 must create exactly one record in goodsOrders.
        type(commit, R.id.co_num_et, "2");
        click(commit, R.id.co_commit_btn);
        await(() -> server.store().table("goodsOrders").size() == 1);
        JsonObject order = server.store().table("goodsOrders").get(0);
        await(() -> shadowOf(commit).peekNextStartedActivity() != null);
        TradeActivity trade = start(shadowOf(commit).getNextStartedActivity());
        // The commit-order fragment is fetched before the Alipay option and commit button inside
        // it are clicked.
        fragment(trade, CommitOrderFragment.class);
        click(trade, R.id.vco_zfb_rl);
        click(trade, R.id.vco_commit_btn);
        // The cancel toast ends the payment attempt, and isPay has to stay 0.
        await(() -> "用户中途取消".equals(toast()));
        assertEquals(0, Store.i(order, "isPay"));
        // once the provider says it is paid, it is a voucher that can be refunded
        providerNotifiesPaid(Store.s(order, "out_trade_no"));
        // The voucher list is built directly, without navigation, after the paid notification.
        ConsumListActivity paid = Robolectric.buildActivity(ConsumListActivity.class).setup().get();
        ConsumFragment voucher = fragment(paid, ConsumFragment.class);
        await(() -> rows(list(voucher)) == 1);
        list(voucher).performItemClick(null, 1, 1);
        ProductDetailsActivity bought = start(shadowOf(paid).getNextStartedActivity());
        // After payment the buy button's label changes to the refund action, and confirming it
        // sets the order's status to 4.
        await(() -> text(bought, R.id.pa_buy_btn).equals("申请退款"));
        click(bought, R.id.pa_buy_btn);
        confirm();
        await(() -> Store.i(order, "status") == 4);
    }

    /** The merchant bills a booking (its side of the server); the user pays online (unpaid), then after the provider's notification appraises it. */
    @Test
    public void billedBookingPaysUnpaidThenIsAppraisedAndTheAppraisalAmended() throws Exception {
        JsonObject u = login("order1");
        // The billed booking is inserted straight into the store with status 2 and money 180.00,
        // which skips the reservation screens.
        JsonObject b = server.store().add("bookings", Store.obj("userId", Store.s(u, "id"), "businessId", "1", "kind", "appointment",
                "content", "更换机油机滤", "time", "周日下午", "money", "180.00", "status", 2));
        MerchantOrderActivity orders = Robolectric.buildActivity(MerchantOrderActivity.class).setup().get();
        await(() -> rows(listOf(orders)) == 1);
        listOf(orders).performItemClick(null, 1, 1);
        MerchantOrderPayActivity pay = start(shadowOf(orders).getNextStartedActivity());
        await(() -> text(pay, R.id.title_merchant).equals("诚信汽修"));
        click(pay, R.id.online_pay);
        // Picks the first entry offered after tapping online pay, and the stub payment then
        // answers with the cancel toast.
        choose(0);
        await(() -> "用户中途取消".equals(toast()));
        assertEquals(2, Store.i(b, "status"));
        // "paid in cash" is checked against the payment: refused while unpaid
        click(pay, R.id.money_pay);
        confirm();
        // Claiming cash payment still creates an out_trade_no and shows a toast, but while unpaid
        // the status stays 2.
        await(() -> Store.s(b, "out_trade_no") != null && toast() != null);
        assertEquals(2, Store.i(b, "status"));
        providerNotifiesPaid(Store.s(b, "out_trade_no"));
        click(pay, R.id.money_pay);
        confirm();
        // Once the provider has notified, the same cash claim moves the booking to status 3 and
        // opens the order list again.
        await(() -> Store.i(b, "status") == 3 && shadowOf(pay).peekNextStartedActivity() != null);
        // appraise it, then amend the appraisal from the completed order
        MerchantOrderActivity again = start(shadowOf(pay).getNextStartedActivity());
        await(() -> rows(listOf(again)) == 1);
        listOf(again).performItemClick(null, 1, 1);
        Activity appraise = start(shadowOf(again).getNextStartedActivity());
        ((RatingBar) appraise.findViewById(R.id.server_rb)).setRating(5);
        ((RatingBar) appraise.findViewById(R.id.specialty_rb)).setRating(4);
        type(appraise, R.id.info_et, "换油很快，车间干净");
        click(appraise, R.id.postinfo_bt);
        // Submitting the appraisal moves the booking to status 4.
        await(() -> Store.i(b, "status") == 4);
        // A freshly built order list reloads from the server, so the list reflects the completed
        // booking.
        MerchantOrderActivity done = Robolectric.buildActivity(MerchantOrderActivity.class).setup().get();
        await(() -> rows(listOf(done)) == 1);
        listOf(done).performItemClick(null, 1, 1);
        MerchantOrderCompleteActivity complete = start(shadowOf(done).getNextStartedActivity());
        // The completed order shows the trade number that the cash-payment step recorded on the
        // booking.
        await(() -> text(complete, R.id.orderno_merchant).equals(Store.s(b, "out_trade_no")));
        click(complete, R.id.bottom_ll);
        MerchantAppraisalRepair amend = start(shadowOf(complete).getNextStartedActivity());
        await(() -> text(amend, R.id.info_et).equals("换油很快，车间干净"));
        type(amend, R.id.info_et, "换油很快，车间干净，还送了洗车");
        click(amend, R.id.postinfo_bt);
        // The appraisal is found by the commentId the booking now carries, and the amended text
        // must reach it.
        JsonObject c = server.store().find("appraisals", Store.s(b, "commentId"));
        await(() -> Store.s(c, "content").endsWith("还送了洗车"));
    }

    @Test
    public void rechargeStaysUnpaidRecordsAndTradeLogWithAppraisal() throws Exception {
        JsonObject u = login("card1");
        CardRechargeActivity card = start(open(host(), "lostMoney"));
        RecyclerView types = card.findViewById(R.id.rv_recharge_items);
        // The adapter is null until the recharge options load, so the null check comes before the
        // count of 3.
        await(() -> types.getAdapter() != null && types.getAdapter().getItemCount() == 3);
        click(card, R.id.rl_pay_zfb);
        click(card, R.id.btn_recharge);
        await(() -> server.store().table("trades").size() == 1);
        // Recharging through Alipay creates one trade, then ends with the cancel toast, leaving
        // isPay at 0.
        await(() -> "用户中途取消".equals(toast()));
        JsonObject t = server.store().table("trades").get(0);
        assertEquals(0, Store.i(t, "isPay"));
        // records: a prize I won is listed under expenses
        server.store().add("wonPrizes", Store.obj("userId", Store.s(u, "id"), "prizeId", "2", "content", "摇中 洗车券一张",
                "pic", new com.google.gson.JsonArray(), "seen", 0));
        click(card, R.id.nav_right_btn);
        MoneyRecordList records = start(shadowOf(card).getNextStartedActivity());
        // The won prize appears under expenses. The recharge tab is still empty because the trade
        // is unpaid at this point.
        await(() -> rows(list(fragment(records, ExpensesFragment.class))) == 1);
        assertEquals(0, rows(list(fragment(records, RechargeFragment.class))));
        // the trade log shows the recharge once the provider says it is paid; it can be appraised
        providerNotifiesPaid(Store.s(t, "out_trade_no"));
        Activity log = start(open(host(), "consume"));
        await(() -> rows(listOf(log)) == 1);
        // The appraisal is opened from the tag view inside the first row, not by clicking the row
        // itself.
        row(listOf(log), 0).findViewById(R.id.tag_tv).performClick();
        Activity appraise = start(shadowOf(log).getNextStartedActivity());
        ((RatingBar) appraise.findViewById(R.id.server_rb)).setRating(4);
        ((RatingBar) appraise.findViewById(R.id.specialty_rb)).setRating(5);
        click(appraise, R.id.postinfo_bt);
        await(() -> Store.i(t, "is_comment") == 1);
        // The service rating bar was set to 4, so attitude 4 shows that the service rating is what
        // gets stored there.
        assertEquals(4, Store.i(t, "attitude"));
    }

    @Test
    public void couponsAndMyPrizes() {
        JsonObject u = login("coupon1");
        Activity from = host();
        Activity coupons = start(open(from, "coupon"));
        await(() -> rows(listOf(coupons)) == 2);
        java.util.Set<String> shops = new java.util.HashSet<>();
        for (int i = 0; i < 2; i++) shops.add(((TextView) row(listOf(coupons), i).findViewById(R.id.tv_coupon_use_shop_name)).getText().toString());
        // The expected set is merchant 2's name from the store plus the all-merchants label.
        // Comparing sets ignores the order of the rows.
        assertEquals(new java.util.HashSet<>(java.util.Arrays.asList(server.store().find("merchants", "2").get("name").getAsString(), "全部认证商家")), shops);
        server.store().add("wonPrizes", Store.obj("userId", Store.s(u, "id"), "prizeId", "1", "content", "摇中 电台定制保温杯",
                "pic", new com.google.gson.JsonArray(), "seen", 0));
        GoodsList prizes = start(open(from, "myPrize"));
        await(() -> rows(list(fragment(prizes, ShakePrizeFragment.class))) == 1);
        assertEquals(0, rows(list(fragment(prizes, RadioActFragment.class))));
        // my red envelopes: the balance heads the list
        RedEnvelopFragment envelopes = new RedEnvelopFragment();
        // commitNow attaches the fragment at once, so its view exists on the next line.
        Robolectric.buildActivity(FragmentActivity.class).setup().get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, envelopes).commitNow();
        ListView envelopeList = ((PullToRefreshListView) envelopes.getView().findViewById(R.id.vmil_list_lv)).getRefreshableView();
        // Adapter position 0 has to return the fragment's own headView instance.
        assertSame(envelopes.headView, envelopeList.getAdapter().getView(0, null, envelopeList));
    }

    @Test
    public void couponListLoadsItsSecondPage() {
        login("coupon2");
        java.util.List<JsonObject> added = new java.util.ArrayList<>();
        // Adds twelve coupons. The list first shows 12 rows, and loading the next page brings it
        // to 14, so that page adds 2.
        for (int n = 0; n < 12; n++)
            added.add(server.store().add("coupons", Store.obj("money", "5", "leastPrice", "20", "endtime", "2099-12-31")));
        try {
            Activity coupons = start(open(host(), "coupon"));
            await(() -> rows(listOf(coupons)) == 12);
            ((com.telbefen.app.view.PageListView) listOf(coupons)).getmLoadNextListener().onLoadNext();
            await(() -> rows(listOf(coupons)) == 14);
        } finally {
            // Removes the added coupons even when an assertion fails, because the shared store
            // would otherwise change coupon counts for other tests.
            server.store().table("coupons").removeAll(added);
        }
    }

    @Test
    public void shopPayShowsTheMerchantItWasOpenedFor() {
        login("pay1");
        Activity pay = start(new Intent(host(), com.fm1031.app.activity.pay.ShopPayActivity.class).putExtra("shop_id", 1));
        await(() -> text(pay, R.id.tv_shop_name).equals("向 诚信汽修 付钱"));
        // what is left to pay follows the amount entered, less the coupon
        type(pay, R.id.et_pay_money, "100");
        // With 100 entered and a 30 coupon applied, 100 - 30 = 70 is left to pay.
        assertEquals("可以使用30元代金券,实际需支付70元", text(pay, R.id.tv_favor_des_str));
    }

    @Test
    public void tappingTheRecommendListFooterOpensNothing() {
        MerchantServerInternet tab = Robolectric.buildActivity(MerchantServerInternet.class).setup().get();
        await(() -> rows(listOf(tab)) > 0);
        // Position rows + 1 lies past every data row, and no activity may start from it.
        listOf(tab).performItemClick(null, rows(listOf(tab)) + 1, 0);
        assertEquals(null, shadowOf(tab).getNextStartedActivity());
    }

    @Test
    public void wemartMallNativePayAnswersUnpaid() throws Exception {
        login("mall1");
        WemartHome mall = start(open(host(), "wemart"));
        cn.wemart.sdk.app.bridge.WemartJSBridgeWebView wv = mall.findViewById(R.id.webView);
        await(() -> shadowOf(wv).getLastLoadedUrl() != null);
        // The mall page must load with the stub shop id and a user_id parameter.
        assertTrue(shadowOf(wv).getLastLoadedUrl().startsWith("http://www.wemart.cn/v2/weimao/index.html?shopId=stub-mall-shop&user_id="));
        // the shop page asks the app to pay
        java.lang.reflect.Field f = wv.getClass().getDeclaredField("mHandlers");
        f.setAccessible(true);
        cn.wemart.sdk.app.bridge.WemartJSBridgeHandler pay =
                ((java.util.Map<String, cn.wemart.sdk.app.bridge.WemartJSBridgeHandler>) f.get(wv)).get("nativePay");
        // A one-element array lets the lambda store the callback's answer for the await to see.
        String[] answer = new String[1];
        pay.handler("partner=\"stub\"&out_trade_no=\"M1\"&total_fee=\"9.90\"", data -> answer[0] = data);
        await(() -> answer[0] != null);
        assertEquals("6001", answer[0]);
    }

    @Test
    public void qrScanDecodesTheCameraFrame() throws Exception {
        MerchantServerInternet tab = Robolectric.buildActivity(MerchantServerInternet.class).setup().get();
        click(tab, R.id.nav_right_btn);
        MipcaActivityCapture scan = start(shadowOf(tab).getNextStartedActivity());
        // the host creates the preview surface; the camera then delivers a frame showing a QR code
        SurfaceView sv = scan.findViewById(R.id.mc_preview_sv);
        // The fake holder does not fire its callbacks by itself, so the test calls surfaceCreated
        // on each registered callback.
        for (SurfaceHolder.Callback cb : shadowOf(sv).getFakeSurfaceHolder().getCallbacks())
            cb.surfaceCreated(sv.getHolder());
        // The camera object is read from the private field after the surface callbacks have run.
        java.lang.reflect.Field cf = MipcaActivityCapture.class.getDeclaredField("camera");
        cf.setAccessible(true);
        android.hardware.Camera camera = (android.hardware.Camera) cf.get(scan);
        int w = 240, h = 240;
        android.hardware.Camera.Parameters p = camera.getParameters();
        // The preview size is set to the frame's 240 by 240, so the preview callback gets a frame
        // sized to match.
        p.setPreviewSize(w, h);
        camera.setParameters(p);
        String url = "http://www.carservice.example:81/t/down/fm103/ad1.html";
        BitMatrix qr = new QRCodeWriter().encode(url, BarcodeFormat.QR_CODE, w, h);
        // An NV21 frame is a 240 × 240 = 57600-byte luma plane followed by 28800 interleaved
        // chroma bytes, 86400 in all. Filling with 128 gives neutral chroma, and each luma byte is
        // then 0 for a dark QR module or 255 for a light one.
        byte[] nv21 = new byte[w * h * 3 / 2];
        java.util.Arrays.fill(nv21, (byte) 128);
        for (int y = 0; y < h; y++)
            for (int x = 0; x < w; x++) nv21[y * w + x] = (byte) (qr.get(x, y) ? 0 : 255);
        shadowOf(camera).invokePreviewCallback(nv21);
        await(() -> shadowOf(scan).peekNextStartedActivity() != null);
        Activity result = start(shadowOf(scan).getNextStartedActivity());
        // The decoded URL has to lead to a screen whose page contains the expected text.
        assertTrue(page(result).contains("空调清洗"));
    }
}
