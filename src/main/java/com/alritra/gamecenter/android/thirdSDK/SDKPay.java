package com.alritra.gamecenter.android.thirdSDK;

import com.alritra.alonesdk.internal.data.info.OrderInfo;
import com.alritra.alonesdk.internal.pay.PayOrder;

import java.util.HashMap;

import rx.Observable;

/**
 * A pay channel: the values it adds to a new order, and the payment of a created order.
 */
public interface SDKPay {

    Observable<HashMap<String, String>> getPayInfo(String sdkName);

    /**
     * One implementation may answer several pay names; WeChat serves both "wxapp" and "wxh5".
     */
    Observable<PayOrder> pay(String sdkName, OrderInfo orderInfo);
}
