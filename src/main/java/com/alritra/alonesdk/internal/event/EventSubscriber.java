/*
 * Base subscriber that carries the name EventBus uses to pick its subject. Subclasses supply
 * onNext, completion does nothing, and errors are only logged.
 */
package com.alritra.alonesdk.internal.event;

import com.alritra.gamesdk.util.Logger;

import rx.Subscriber;

public abstract class EventSubscriber<T> extends Subscriber<T> {

    private String eventName;

    public EventSubscriber(String eventName) {
        this.eventName = eventName;
    }

    public String getEventName() {
        return eventName;
    }

    @Override
    public void onCompleted() {

    }

    @Override
    public void onError(Throwable e) {
        Logger.error("Event error : [" + eventName + "] : " + e.getMessage(), e);
    }
}
