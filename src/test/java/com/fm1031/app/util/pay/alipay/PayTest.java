/*
 * Builds a real Activity under Robolectric, sets up GlobalThreadManager, and asks Pay.getPay to
 * pay a small order through Alipay. The answer arrives as a Message whose what is RQF_PAY, on a
 * Handler bound to the main looper. The test pumps that looper until the answer comes, parses it
 * with Result, and requires a status other than the paid one.
 */
package com.fm1031.app.util.pay.alipay;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.fm1031.app.model.PayModel;
import com.fm1031.app.util.thread.GlobalThreadManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Paying an order with Alipay through the app's Pay: no payment service exists here, so it comes back unpaid. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PayTest {

    @Test
    public void alipayOrderComesBackUnpaid() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Set up with the Activity's Application before the pay call is made.
        GlobalThreadManager.init(activity.getApplication());
        List<String> answers = new ArrayList<>();
        Handler screen = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Only RQF_PAY messages are collected, and anything else posted to this handler is
                // ignored.
                if (msg.what == Pay.RQF_PAY) {
                    answers.add((String) msg.obj);
                }
            }
        };
        PayModel order = new PayModel();
        order.orderCode = "T20240101001";
        order.orderTitle = "洗车券";
        order.sum = "0.01";

        Pay.getPay(activity, Pay.TYPE_ALIPAY, order, screen);
        // Waits at most 5 seconds. Each pass sleeps 10 ms and then idles the main looper so that
        // messages queued to the handler run, because the test thread is blocked in this loop and
        // would otherwise never deliver them.
        long end = System.currentTimeMillis() + 5000;
        while (answers.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }

        // Exactly one answer is expected for one pay call.
        assertEquals(1, answers.size());
        // Result stores what it parses in static fields, so the status is read from the class and
        // the new instance is not kept.
        new Result(answers.get(0));
        assertNotNull(Result.resultStatus);
        // "9000" is the only status the order screens take as paid
        assertNotEquals("9000", Result.resultStatus);
    }
}
