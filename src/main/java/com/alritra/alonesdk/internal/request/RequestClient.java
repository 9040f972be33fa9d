/*
 * Turns requests on SDKManager2's bus into Observables of RequestParams. getInstance lazily
 * creates one shared instance under a class lock. fetchData and postData each return a cold
 * Observable: nothing is sent until it is subscribed. Each subscription calls share or sharePic on
 * the bus with the payload's type and the payload, and passes every onNext, onCompleted and
 * onError from that stream on to the subscriber.
 */
package com.alritra.alonesdk.internal.request;

import com.alritra.alonesdk.internal.event.EventPayload;
import com.alritra.alonesdk.internal.request.model.RequestParams;
import com.alritra.gamecenter.android.thirdSDK.registry.SDKManager2;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;

public class RequestClient {

    private static RequestClient instance;

    private RequestClient() {

    }

    public static RequestClient getInstance() {
        // The lock is taken on every call, not only the first, so at most one instance is created
        // even with concurrent callers.
        synchronized (RequestClient.class) {
            if (instance == null) {
                instance = new RequestClient();
            }
        }
        return instance;
    }

    public Observable<RequestParams> fetchData(final EventPayload payload) {
        return Observable.create(new Observable.OnSubscribe<RequestParams>() {
            @Override
            public void call(final Subscriber<? super RequestParams> subscriber) {
                SDKManager2.getInstance()
                        .getBus()
                        .share(payload.type, payload)
                        .subscribe(new Observer<RequestParams>() {
                            @Override
                            public void onNext(RequestParams params) {
                                subscriber.onNext(params);
                            }

                            @Override
                            public void onCompleted() {
                                subscriber.onCompleted();
                            }

                            @Override
                            public void onError(Throwable e) {
                                subscriber.onError(e);
                            }
                        });
            }
        });
    }

    public Observable<RequestParams> postData(final EventPayload payload) {
        return Observable.create(new Observable.OnSubscribe<RequestParams>() {
            @Override
            public void call(final Subscriber<? super RequestParams> subscriber) {
                SDKManager2.getInstance()
                        .getBus()
                        .sharePic(payload.type, payload)
                        .subscribe(new Observer<RequestParams>() {
                            @Override
                            public void onNext(RequestParams params) {
                                subscriber.onNext(params);
                            }

                            @Override
                            public void onCompleted() {
                                subscriber.onCompleted();
                            }

                            @Override
                            public void onError(Throwable e) {
                                subscriber.onError(e);
                            }
                        });
            }
        });
    }
}
