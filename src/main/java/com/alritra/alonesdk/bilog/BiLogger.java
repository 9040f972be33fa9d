package com.alritra.alonesdk.bilog;

/**
 * Description: This is interface to log some events.
 * <p/>
 *
 */
public interface BiLogger {

    /**
     * params are optional extra values sent with the event.
     */
    void logEvent(String eventId, String... params);
}
