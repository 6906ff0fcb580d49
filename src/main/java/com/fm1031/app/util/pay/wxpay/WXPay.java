/*
 * Declares an empty public class with no fields or methods.
 */
package com.fm1031.app.util.pay.wxpay;

public class WXPay {
}
