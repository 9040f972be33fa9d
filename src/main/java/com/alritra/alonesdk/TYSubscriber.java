/*
 * Base Rx subscriber for plain values of type T, the counterpart of TYResultSubscriber for streams
 * not wrapped in Result. Each Rx callback first runs the subclass hook. If T is IdentityInfo or
 * LoginInfo, it then logs the matching start, success or error event id; for other types no event
 * is sent.
 */
package com.alritra.alonesdk;

import com.alritra.alonesdk.bilog.BiLogger;
import com.alritra.alonesdk.internal.data.info.LoginInfo;
import com.alritra.alonesdk.login.IdentityInfo;
import com.alritra.gamesdk.util.Logger;

import java.lang.reflect.ParameterizedType;

import rx.Subscriber;

public abstract class TYSubscriber<T> extends Subscriber<T> {

    private BiLogger biLogger = AloneSdk.getBiLogger();
    private Class<T> clazz;

    public
    TYSubscriber() {
        // getRealType is called here for its side effect of setting clazz. Without this line clazz
        // stays null, getEventInfo never matches, and no events are logged.
        Logger.log("============>" + getRealType());
    }

    public abstract void onNext1(T t);

    public abstract void onError1(Throwable e);

    public abstract void onStart1();

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
        onError1(e);
        try {
            if (getEventInfo() != null) {
                biLogger.logEvent(getEventInfo().errorId, e.getMessage());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onNext(T t) {
        onNext1(t);
        try {
            if (getEventInfo() != null) {
                // Success logs t.toString(); a null value throws inside the try and the exception
                // is only printed.
                biLogger.logEvent(getEventInfo().successId, t.toString());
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

    /**
     * Builds a fresh EventInfo on each call, and each callback calls it twice. clazz is compared
     * with equals, so subclasses of LoginInfo or IdentityInfo do not match.
     */
    private EventInfo getEventInfo() {
        EventInfo eventInfo = null;
        if (IdentityInfo.class.equals(clazz)) {
            eventInfo = new EventInfo("10", "11", "12");
        } else if (LoginInfo.class.equals(clazz)) {
            eventInfo = new EventInfo("13", "14", "15");
        }
        return eventInfo;
    }

    /**
     * Needs a subclass with a concrete type argument; a parameterized one counts as its raw class.
     */
    public Class getRealType() {
        ParameterizedType parameterizedType = (ParameterizedType) getClass()
                .getGenericSuperclass();
        java.lang.reflect.Type type = parameterizedType.getActualTypeArguments()[0];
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
