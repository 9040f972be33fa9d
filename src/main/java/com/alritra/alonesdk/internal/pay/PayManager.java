/*
 * Coordinates a payment. It first checks the order against the logged-in user, then asks the SDK
 * router for channel pay data and creates the server order through PayApi. After that the router
 * runs the payment, and the server order is cancelled when a payment error carries order details.
 * Consumption applies the same user checks before handing off to PayApi.
 */
package com.alritra.alonesdk.internal.pay;

import android.text.TextUtils;

import com.alritra.alonesdk.internal.data.info.ConsumeInfo;
import com.alritra.alonesdk.internal.data.info.OrderInfo;
import com.alritra.alonesdk.internal.data.network.Result;
import com.alritra.alonesdk.internal.exception.AloneIllegalError;
import com.alritra.alonesdk.internal.exception.OrderError;
import com.alritra.alonesdk.internal.exception.PayOrderInfo;
import com.alritra.alonesdk.internal.login.AccountStore;
import com.alritra.alonesdk.internal.sdkrouter.SdkRouter;
import com.alritra.alonesdk.order.Order;
import com.alritra.gamecenter.android.thirdSDK.registry.SDKManager2;

import java.util.HashMap;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class PayManager {

    private PayManager() {
    }

    public static PayManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    /**
     * Emits one PayOrder on success. Each step blocks on a new thread so the steps run strictly in
     * order, and results arrive on the main thread.
     */
    public Observable<PayOrder> pay(final Order order) {
        if (order == null) {
            return Observable.error(new AloneIllegalError("PayReq==null"));
        }

        return Observable.create(new Observable.OnSubscribe<PayOrder>() {
            @Override
            public void call(Subscriber<? super PayOrder> subscriber) {
                try {
                    if (TextUtils.isEmpty(order.productId)) {
                        subscriber.onError(new AloneIllegalError("用户ID不能为空"));
                        return;
                    }
                    String userId = AccountStore.getInstance().getUserId();
                    // order.productId holds the user ID, so payment goes on only when it equals
                    // the stored account's ID. For example, "u1" against a stored "u1" passes,
                    // while "u2" fails with a mismatch error.
                    if (TextUtils.equals(userId, order.productId)) {
                        SdkRouter router = SDKManager2.getInstance().getBus();

                        Observable<HashMap<String, String>> payInfoSource = router.getPayInfo(order.note);
                        // When the router gives no pay-data source for this charge type, payInfo
                        // stays null and createOrder builds its own map.
                        HashMap<String, String> payInfo = payInfoSource != null ? payInfoSource.toBlocking().first() : null;
                        Result<OrderInfo> result = PayApi.getInstance().createOrder(order, payInfo).toBlocking().first();
                        OrderInfo info = result.getData();
                        // A success flag without order data cannot start a payment. Both this case
                        // and a failed result become an OrderError holding the sent parameters.
                        if (result.isSuccess() && info != null) {

                            PayOrder payOrder = router.pay(order.note, info).toBlocking().first();
                            subscriber.onNext(payOrder);
                        } else {
                            subscriber.onError(new OrderError(result, payInfo));
                        }

                    } else {
                        subscriber.onError(new AloneIllegalError("用户ID不匹配"));
                    }
                } catch (Exception e) {
                    subscriber.onError(e);
                } finally {
                    subscriber.onCompleted();
                }
            }
        }).subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread())
                .doOnError(new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // PayCancel and PayFailed implement PayOrderInfo, so their order ID, pay
                        // type and reason go to the server's cancel endpoint.
                        if (throwable instanceof PayOrderInfo) {
                            PayApi.getInstance().cancelOrder((PayOrderInfo) throwable);
                        } else {
                            // walk the cause chain and cancel the first order found
                            do {
                                // The order details may sit in a cause, such as a PayFailed
                                // wrapped in another exception, so each cause is checked. Only the
                                // first match cancels, and the loop stops at a null cause.
                                throwable = throwable.getCause();
                                if (throwable instanceof PayOrderInfo) {
                                    PayApi.getInstance().cancelOrder((PayOrderInfo) throwable);
                                    return;
                                }


                            } while (throwable != null);
                        }
                    }
                });
    }

    /**
     * Validates synchronously before any request: a null order, an empty user ID or a mismatched
     * user ID each return an error observable. Only a matching user reaches consumeOrder.
     */
    public Observable<Result<ConsumeInfo>> consume(Order order) {
        if (order == null) {
            return Observable.error(new AloneIllegalError("PayReq==null"));
        } else if (TextUtils.isEmpty(order.productId)) {
            return Observable.error(new AloneIllegalError("用户ID不能为空"));
        } else if (!TextUtils.equals(AccountStore.getInstance().getUserId(), order.productId)) {
            return Observable.error(new AloneIllegalError("用户ID不匹配"));
        } else {
            return PayApi.getInstance().consumeOrder(order);
        }

    }

    private static final class SingletonHolder {
        private static final PayManager INSTANCE = new PayManager();
    }
}
