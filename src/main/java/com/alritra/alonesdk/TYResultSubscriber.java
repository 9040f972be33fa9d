/*
 * Base Rx subscriber for streams of Result<T> that runs a subclass hook on each event and then
 * logs a BI event chosen by T. The constructor resolves T reflectively into clazz. getEventInfo
 * maps IdentityInfo and LoginInfo to start, success and error ids and returns null for any other
 * type, which turns logging off. Subclasses implement onStart1, onNext1 and onError1.
 */
package com.alritra.alonesdk;

import com.alritra.alonesdk.bilog.BiLogger;
import com.alritra.alonesdk.internal.data.network.Result;
import com.alritra.alonesdk.internal.data.info.LoginInfo;
import com.alritra.alonesdk.login.IdentityInfo;
import com.alritra.gamesdk.util.Logger;

import java.lang.reflect.ParameterizedType;

import rx.Subscriber;

public abstract class TYResultSubscriber<T> extends Subscriber<Result<T>> {

    private BiLogger biLogger = AloneSdk.getBiLogger();

    private Class<T> clazz;

    public TYResultSubscriber() {
        // Must run here because getEventInfo reads clazz on every callback. It needs a subclass
        // with a concrete type argument, e.g. new TYResultSubscriber<LoginInfo>() {...}; otherwise
        // the casts in getRealType throw.
        clazz = getRealType();
        Logger.log("============>" + clazz);
    }

    public abstract void onNext1(Result<T> t);

    public abstract void onError1(Throwable e);

    public abstract void onStart1();

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
        onError1(e);
        // Logging runs after onError1, and its exceptions are caught and printed, so a logging
        // failure never reaches the Rx chain.
        try {
            if (getEventInfo() != null) {
                biLogger.logEvent(getEventInfo().errorId, e.getMessage());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onNext(Result<T> t) {
        onNext1(t);
        try {
            if (getEventInfo() != null) {
                // A null data makes toString throw; the catch absorbs it and no success event is
                // logged.
                biLogger.logEvent(getEventInfo().successId, t.getData().toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        onStart1();
        try {
            if (getEventInfo() != null) {
                biLogger.logEvent(getEventInfo().startId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private EventInfo getEventInfo() {
        EventInfo eventInfo = null;
        if (IdentityInfo.class.equals(clazz)) {
            eventInfo = new EventInfo("10", "11", "12");
        } else if (LoginInfo.class.equals(clazz)) {
            eventInfo = new EventInfo("13", "14", "15");
        }
        return eventInfo;
    }

    public Class getRealType() {
        ParameterizedType parameterizedType = (ParameterizedType) getClass()
                .getGenericSuperclass();
        java.lang.reflect.Type type = parameterizedType.getActualTypeArguments()[0];
        // A parameterized argument such as List<String> resolves to its raw class List.
        clazz = (Class) (type instanceof ParameterizedType ? ((ParameterizedType) type).getRawType() : type);
        return clazz;
    }

    public class EventInfo {
        private String startId;
        private String successId;
        private String errorId;

        public EventInfo(String startId, String successId, String errorId) {
            this.startId = startId;
            this.successId = successId;
            this.errorId = errorId;
        }
    }
}
