// Stand-in for Alipay's PayTask: no payment can be made here, so every payment answers "6001" (cancelled by
// the user) in Alipay's result format; only a test may make it answer otherwise.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    private static final String CANCELLED = "6001";

    private static volatile String sStatusForTest;

    public PayTask(Activity activity) {
    }

    /** Answers in the form resultStatus={..};memo={..};result={..}. */
    public String pay(String orderInfo) {
        // Answers at once, whereas Alipay's pay shows its payment screen and blocks until the user
        // leaves it.
        String status = sStatusForTest != null ? sStatusForTest : CANCELLED;
        String memo = CANCELLED.equals(status) ? "用户中途取消" : "";
        String result = CANCELLED.equals(status) ? "" : orderInfo;
        return "resultStatus={" + status + "};memo={" + memo + "};result={" + result + "}";
    }

    /** For tests only: the status the next payments answer with (null: cancelled again). */
    public static void setResultStatusForTest(String status) {
        sStatusForTest = status;
    }
}
