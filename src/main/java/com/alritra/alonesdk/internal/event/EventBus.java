package com.alritra.alonesdk.internal.event;

import android.support.annotation.NonNull;

import com.alritra.gamesdk.util.Logger;

import java.util.HashMap;

import rx.subjects.PublishSubject;
import rx.subjects.Subject;

/**
 * Named event channels, one Subject per name, shared across the process.
 */
public class EventBus {

    private final HashMap<String, Subject> subjects = new HashMap<>();

    public static EventBus getInstance() {
        return InstanceHolder.instance;
    }

    private static final class InstanceHolder {
        private static final EventBus instance = new EventBus();
    }

    // Returns the subject registered for the event, creating it with the given one (or a PublishSubject) when absent
    @NonNull
    private <T> Subject<T, T> getOrCreateSubject(@NonNull String eventName, Subject<T, T> impl) {
        // The first creator wins: a later impl for an existing name is ignored, so the subject
        // type is fixed by whoever touches the name first.
        if (subjects.containsKey(eventName)) {
            return subjects.get(eventName);
        } else {
            // The lookup above runs outside the lock, so it is made again inside it; a subject that
            // another thread created meanwhile is kept.
            synchronized (subjects) {
                if (subjects.containsKey(eventName)) return subjects.get(eventName);
                Subject<T, T> subject = impl != null ? impl : PublishSubject.create();
                subjects.put(eventName, subject);
                return subject;
            }
        }
    }

    public <T> void subscribe(@NonNull EventSubscriber<T> eventSubscriber) {
        Subject<T, T> subject = getOrCreateSubject(eventSubscriber.getEventName(), null);
        // Subscribing before any publish creates a PublishSubject, after which even the
        // ReplaySubject passed to publish is ignored.
        subject.subscribe(eventSubscriber);
    }

    public <T> void publish(@NonNull String eventName, T payload) {
        Subject<T, T> subject = getOrCreateSubject(eventName, null);
        Logger.debug("publish event " + eventName);
        subject.onNext(payload);
    }

    public <T> void publish(@NonNull String eventName, T payload, Subject<T, T> impl) {
        Subject<T, T> subject = getOrCreateSubject(eventName, impl);
        Logger.debug("publish event " + eventName);
        subject.onNext(payload);
    }

}
