/*
 * Sends analytics events as JSON over HTTP and holds the directory used for SDK log files. init
 * computes the log directory, hands it to LogDirManager and creates the upload service. After
 * that, logEvent builds an event from common channel, account and device fields plus numbered
 * parameters. It posts the event as plain text to the configured server and retries failed uploads
 * after a fixed delay. One shared instance is used, and reset rebuilds the service and directory
 * by running init again.
 */
package com.alritra.alonesdk.internal.log2;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.alritra.alonesdk.bilog.BiLogger;
import com.alritra.alonesdk.internal.config.ConfigProvider;
import com.alritra.alonesdk.internal.data.network.RetrofitFactory;
import com.alritra.alonesdk.internal.log.LogDirManager;
import com.alritra.alonesdk.internal.upload.LogUploadApi;
import com.alritra.alonesdk.internal.login.AccountStore;
import com.alritra.gamesdk.util.Logger;
import com.alritra.gamesdk.util.NetworkUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class BiLogReporter implements BiLogger {

    /**
     * Null until init runs. It is read on every upload attempt, so an attempt made before init
     * fails and goes to the retry handler.
     */
    private LogUploadApi reportService = null;
    private String logDir;

    private BiLogReporter() {
    }

    public static BiLogReporter getInstance() {
        // The holder class is initialized on the first call here, so the JVM creates the single
        // instance lazily and only once.
        return SingletonHolder.INSTANCE;
    }

    @Override
    public void logEvent(final String eventId, final String... params) {

        // Each call builds, uploads and logs one event asynchronously and returns immediately. The
        // JSON is built inside the Observable, so it reflects the configuration at subscription
        // time; a failed upload is retried, building and sending the event again.
        Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                // Copies the varargs into a list for buildEventJson. With no params the list is
                // empty and event_params is serialized as an empty object.
                String eventJson = buildEventJson(new ArrayList<String>(Arrays.asList(params)), eventId);
                subscriber.onNext(eventJson);
                subscriber.onCompleted();
            }
        })
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1<String, Observable<ResponseBody>>() {
                    @Override
                    public Observable<ResponseBody> call(String eventJson) {
                        // An empty configured server falls back to the fixed address, and a
                        // missing trailing slash is added so the path joins cleanly: a server
                        // ending in "/v2" gives "/v2/api/bilog5/report".
                        String biLogServer = ConfigProvider.getConfigs().getBiLogServer();
                        if (TextUtils.isEmpty(biLogServer)) {
                            biLogServer = "https://reports.example/";
                        }
                        if (!biLogServer.endsWith("/")) {
                            biLogServer = biLogServer + "/";
                        }
                        Logger.info("report bi log : " + eventJson);
                        RequestBody body = RequestBody.create(MediaType.parse("text/plain"), eventJson);

                        return reportService.uploadLog(biLogServer + "api/bilog5/report", body);
                    }
                })
                .retryWhen(new RetryHandler(10, 1000 * 10))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ResponseBody>() {
                    public void onCompleted() {
                    }

                    public void onError(Throwable e) {
                        Logger.error(e.getMessage(), e);
                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        try {
                            // string() reads and consumes the response body, so it can be read
                            // only once.
                            Logger.info("reportLog result : " + responseBody.string());
                        } catch (IOException e) {
                            Logger.error(e.getMessage(), e);
                        }
                    }
                });
    }


    public void init() {
        // The path sits under the app's private files directory, and LogDirManager receives the
        // same string that getLogDir later returns.
        logDir = ConfigProvider.getContext().getFilesDir() + File.separator + "sdklog";
        LogDirManager.getInstance().setLogDir(logDir);
        // The base address given to Retrofit is fixed; each upload passes its own full URL, built
        // from the configured server.
        reportService = RetrofitFactory.createRetrofit(true, "https://reports.example/").create(LogUploadApi.class);
    }

    public String getLogDir() {
        return logDir;
    }

    /**
     * 处理错误重试
     */
    class RetryHandler implements Func1<Observable<? extends Throwable>, Observable<?>> {
        private int maxRetries;
        /**
         * Counts every error seen by this handler and is never reset, so the limit covers the
         * whole life of one logEvent stream.
         */
        private int retryCount;
        private int delayMillis;

        public RetryHandler(int maxRetries, int delayMillis) {
            this.maxRetries = maxRetries;
            this.delayMillis = delayMillis;
        }

        @Override
        public Observable<?> call(Observable<? extends Throwable> errors) {
            return errors
                    .flatMap(new Func1<Throwable, Observable<?>>() {
                        @Override
                        public Observable<?> call(Throwable throwable) {
                            // Pre-increment: the first error makes the count 1. With maxRetries
                            // 10, errors 1 through 10 each wait and resubscribe, and the eleventh
                            // is passed on as the final error.
                            if (++retryCount <= maxRetries) {
                                Logger.info("get error, it will try after " + delayMillis
                                        + " millisecond, retry count " + retryCount);
                                return Observable.timer(delayMillis, TimeUnit.MILLISECONDS);
                            }
                            return Observable.error(throwable);
                        }
                    });
        }
    }

    /**
     * 构建上报的json
     */
    private String buildEventJson(java.util.List<String> param, String eventId) {
        HashMap<String, Object> props = new HashMap<>();
        HashMap<String, String> eventParam = new HashMap<>();
        Gson gson = new Gson();
        fillCommonParams(props, eventId, param);
        for (int i = 0; i < param.size(); i++) {
            String value = param.get(i);
            String key = "param" + i;
            // Null and empty values are both sent as "0": params ("5", "", null) give param0 "5",
            // param1 "0", param2 "0".
            if (TextUtils.isEmpty(value)) {
                value = "0";
            }
            eventParam.put(key, value);
        }
        props.put("event_params", eventParam);
        String json = gson.toJson(props);
        return json;
    }

    private void fillCommonParams(HashMap<String, Object> props, String eventId, java.util.List<String> param) {
        // All fields are put inside one try. A failing lookup or parse, for example an eventId of
        // "abc", drops that field and every field after it. The event is still sent with the
        // fields already added.
        try {
            props.put("cloud_id", Integer.valueOf(ConfigProvider.getChannelConfig().getCloudId()));
            props.put("rec_type", "1");
            props.put("event_time", System.currentTimeMillis());
            props.put("rec_id", "0");
            props.put("receive_time", "0");
            props.put("event_id", Integer.valueOf(eventId));
            // An empty user id is sent as 0; a non-numeric one throws and ends the common fields
            // at this point.
            props.put("user_id", Long.valueOf(TextUtils.isEmpty(AccountStore.getInstance().getUserId()) ? "0" : AccountStore.getInstance().getUserId()));
            props.put("game_id", Integer.valueOf(ConfigProvider.getChannelConfig().getGameId()));
            props.put("client_id", ConfigProvider.getConfigs().getClientId());
            //设备ID
            props.put("device_id", ConfigProvider.getDataConfig().getDeviceId());
            //ip_putr为客户端IP占位符
            props.put("ip_putr", "#IP");
            //网络类型
            props.put("network_type", String.valueOf(NetworkUtils.getNetworkType(ConfigProvider.getContext())));
            props.put("phone_maker", ConfigProvider.getDataConfig().getPhoneMaker());
            props.put("phone_model", ConfigProvider.getDataConfig().getPhoneModel());
            props.put("phone_carrier", ConfigProvider.getDataConfig().getPhoneCarrier());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static final class SingletonHolder {
        private static BiLogReporter INSTANCE = new BiLogReporter();
    }

    public void reset() {
        // Rebuilds both the log directory and the upload service through init, so they follow the
        // current context and configuration.
        reportService = null;
        init();
    }
}
