package com.alritra.alonesdk.internal.notify.model;

import java.io.Serializable;

/**
 * A push notification as broadcast to TyNotifyReceiver (Serializable extra "msg") and delivered to
 * the game; state is the app's task state when the notification was clicked.
 */
public class PushMessage implements Serializable {

    /**
     * Kept fixed so the "msg" extra still deserializes after compatible changes to this class.
     */
    private static final long serialVersionUID = 1L;

    public String alert;
    public String typushid;
    public String payload;
    public int state;
    public String packageName;
}
