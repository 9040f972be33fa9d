/*
 * Checked error for a failed payment that carries order ID, pay type and reason through
 * PayOrderInfo. The constants are stock reasons that callers can pass in.
 */
package com.alritra.alonesdk.internal.exception;

public class PayFailed extends Exception implements AloneSdkError, PayOrderInfo {

    public static final String PAY_FAILED = "支付失败";
    public static final String PAY_ERROR = "支付异常，请稍后重试";
    public static final String PAY_CANCEL = "支付取消";
    private final String mWhy;
    private final String mOrderId;
    private final String mPayType;

    public PayFailed(String orderId, String payType, String why) {
        super();
        mPayType = payType;
        mOrderId = orderId;
        mWhy = why;
    }

    /**
     * Always builds text, even from null fields. For example, order "A1" with reason "timeout"
     * gives "A1 订单支付失败 : timeout".
     */
    @Override
    public String getMessage() {
        return mOrderId + " 订单支付失败 : " + mWhy;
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
