/*
 * Checked error for a cancelled payment that exposes order ID, pay type and reason through
 * PayOrderInfo. That lets the pay flow report the cancellation to the server.
 */
package com.alritra.alonesdk.internal.exception;

public class PayCancel extends Exception implements AloneSdkError, PayOrderInfo {

    private final String mWhy;
    private final String mOrderId;
    private final String mPayType;

    /**
     * Without an explicit reason, the default cancellation text is used, and it also becomes the
     * message.
     */
    public PayCancel(String orderId, String payType) {
        this(orderId, payType, "支付取消");
    }

    public PayCancel(String orderId, String payType, String why) {
        mOrderId = orderId;
        mPayType = payType;
        mWhy = why;
    }

    @Override
    public String getMessage() {
        return mWhy;
    }

    @Override
    public String orderId() {
        return mOrderId;
    }

    @Override
    public String payType() {
        return mPayType;
    }

    @Override
    public String why() {
        return mWhy;
    }
}
