// Stand-in for the Wemart SDK's PayUtils: the order the shop page sends is passed to Alipay as it is.
package cn.wemart.sdk.app.pay;

public class PayUtils {

    private PayUtils() {
    }

    public static String getPayInfo(String orderInfo) {
        return orderInfo;
    }
}
