/*
 * Feeds Alipay-style answer strings to Result's constructor and reads the parsed parts from its
 * static fields resultStatus, memo and result.
 */
package com.fm1031.app.util.pay.alipay;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** Reading Alipay's answer: "9000" is the only paid state the order screens accept. */
public class ResultTest {

    @Test
    public void readsStatusAndMemo() {
        // Each part is written as key={value} and the parts are separated by semicolons. The
        // braces are stripped, while the quotes and & inside result are kept as they are.
        new Result("resultStatus={9000};memo={支付成功};result={out_trade_no=\"A1\"&success=\"true\"}");
        assertEquals("9000", Result.resultStatus);
        assertEquals("支付成功", Result.memo);
        assertEquals("out_trade_no=\"A1\"&success=\"true\"", Result.result);

        // a later answer replaces the earlier one, and a cancel carries no success status
        new Result("resultStatus={6001};memo={用户中途取消};result={}");
        assertEquals("6001", Result.resultStatus);
        // A null answer sets resultStatus to null rather than leaving 6001 from the previous
        // answer.
        new Result(null);
        assertNull(Result.resultStatus);
    }
}
