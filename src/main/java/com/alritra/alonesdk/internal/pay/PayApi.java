/*
 * Builds and sends the order requests to the SDK server: creating an order, consuming a purchase,
 * and cancelling an order after a failed or cancelled payment. Each request is a string map built
 * from its input plus app, channel and data settings from ConfigProvider. The map is sent through
 * the shared ApiService and the response is parsed into a Result. The create and consume calls
 * return observables that make a blocking request on the IO scheduler and deliver on the Android
 * main thread. cancelOrder only logs its outcome.
 */
package com.alritra.alonesdk.internal.pay;

import com.alritra.alonesdk.internal.config.ConfigProvider;
import com.alritra.alonesdk.internal.data.info.ConsumeInfo;
import com.alritra.alonesdk.internal.data.info.OrderInfo;
import com.alritra.alonesdk.internal.data.network.ApiService;
import com.alritra.alonesdk.internal.data.network.Result;
import com.alritra.alonesdk.internal.exception.PayOrderInfo;
import com.alritra.alonesdk.internal.login.AccountStore;
import com.alritra.alonesdk.order.Order;
import com.alritra.gamesdk.util.Logger;

import java.util.HashMap;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PayApi {

    private PayApi() {

    }

    /**
     * The instance is built once, when SingletonHolder is first loaded by the first call here, and
     * every call returns that same object.
     */
    public static PayApi getInstance() {
        return PayApi.SingletonHolder.INSTANCE;
    }

    /**
     * Nothing is sent until subscription. Each subscription builds a fresh map, makes one request
     * and emits the parsed ConsumeInfo result.
     */
    public Observable<Result<ConsumeInfo>> consumeOrder(final Order order) {

        return Observable.create(new Observable.OnSubscribe<Result<ConsumeInfo>>() {
            @Override
            public void call(Subscriber<? super Result<ConsumeInfo>> subscriber) {


                HashMap<String, String> map = new HashMap<>();
                // Order fields go to server keys as stored: orderId is sent as prodId and remark
                // as prodOrderId.
                map.put("prodId", order.orderId);
                map.put("prodCount", order.quantity);
                map.put("prodOrderId", order.remark);
                map.put("userId", AccountStore.getInstance().getUserId());
                map.put("appId", ConfigProvider.getConfigs().getAppId());
                map.put("clientId", ConfigProvider.getConfigs().getClientId());
                map.put("gameId", ConfigProvider.getChannelConfig().getGameId());
                map.put("tyGameName", ConfigProvider.getChannelConfig().getGameName());
                map.put("tySubGameName", ConfigProvider.getChannelConfig().getSubGameName());
                map.put("tyVersionName", ConfigProvider.getDataConfig().getVersion());

                // Extras are merged last, so an extra with the same key as a built-in field, such
                // as "userId", replaces it.
                if (order.extras != null && order.extras.size() > 0) {
                    map.putAll(order.extras);
                }
                String url = ConfigProvider.getConfigs().getServer() + "open/v5/pay/consumeOnly";
                try {
                    // Blocks this IO thread until the first response string arrives. A failed
                    // request or a failed parse goes to onError.
                    String string = ApiService.getInstance().getStringDefault(url, map).toBlocking().first();
                    Result<ConsumeInfo> result = Result.parse(string, ConsumeInfo.class);
                    subscriber.onNext(result);
                } catch (Exception e) {
                    subscriber.onError(e);
                } finally {
                    subscriber.onCompleted();
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * When params is given it is filled in place, so the caller's map ends up holding every
     * request field. PayManager later passes that same map to OrderError, so its printed trace
     * shows the full request.
     */
    public Observable<Result<OrderInfo>> createOrder(final Order order,final HashMap<String,String> params) {

        return Observable.create(new Observable.OnSubscribe<Result<OrderInfo>>() {
            @Override
            public void call(Subscriber<? super Result<OrderInfo>> subscriber) {

                String url = ConfigProvider.getConfigs().getServer() + "open/v5/pay/order";
                HashMap<String, String> map = params != null ? params : new HashMap<String, String>();
                // The user ID is read from order.productId, which is where PayRequestFactory
                // stores it; prodId comes from orderId.
                map.put("userId", order.productId);
                map.put("prodId", order.orderId);
                map.put("chargeType", order.note);
                map.put("appId", ConfigProvider.getConfigs().getAppId());
                map.put("tyGameName", ConfigProvider.getChannelConfig().getGameName());
                map.put("clientId", ConfigProvider.getConfigs().getClientId());
                map.put("tySubGameName", ConfigProvider.getChannelConfig().getSubGameName());
                map.put("tyChannelName", ConfigProvider.getChannelConfig().getMainChannel());
                map.put("tyVersionName", ConfigProvider.getDataConfig().getVersion());
                map.put("prodCount", order.quantity);
                map.put("packageName", ConfigProvider.getDataConfig().getPkg());
                map.put("prodOrderId", order.remark);

                // Extras go in after the built-in fields, so any matching keys override them.
                if (order.extras != null && order.extras.size() > 0) {
                    map.putAll(order.extras);
                }
                try {
                    // The response goes through the order-specific parser rather than the generic
                    // Result.parse.
                    subscriber.onNext(Result.parseOrderInfo(ApiService.getInstance().getString(url, map, true).toBlocking().first()));
                } catch (Exception e) {
                    subscriber.onError(e);
                } finally {
                    subscriber.onCompleted();
                }

            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }





    /**
     * Reports an abandoned order to the server by sending the pay type, the reason and the
     * platform order ID. It returns at once and only logs the outcome.
     */
    public void cancelOrder(final PayOrderInfo payOrderInfo) {
        String url = ConfigProvider.getConfigs().getServer() + "open/v5/pay/cancelorder";
        HashMap<String, String> map = new HashMap<>();
        map.put("payType", payOrderInfo.payType());
        map.put("errinfo", payOrderInfo.why());
        map.put("platformOrderId", payOrderInfo.orderId());
        map.put("appId", ConfigProvider.getConfigs().getAppId());
        map.put("clientId", ConfigProvider.getConfigs().getClientId());
        map.put("userId", AccountStore.getInstance().getUserId());

        ApiService.getInstance().getString(url, map, true)
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Logger.error(e.getMessage(), e);
                    }

                    @Override
                    public void onNext(String string) {
                        // An unsuccessful result is only logged at debug level; nothing is retried
                        // or reported back to the caller.
                        Result<Void> result = Result.parse(string, Void.class);
                        if (result.isSuccess()) {
                            Logger.debug("cancel order : " + payOrderInfo.orderId() + " because : "
                                    + payOrderInfo.why() + " while pay by : " + payOrderInfo.payType());
                        } else {
                            Logger.debug("cancel order failed : " + result.getInfo());
                        }
                    }
                });
    }


    private static final class SingletonHolder {
        private static final PayApi INSTANCE = new PayApi();
    }
}
