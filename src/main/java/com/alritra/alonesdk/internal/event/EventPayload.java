/*
 * Plain data holder for an event's type, title, content and an untyped map of extras.
 */
package com.alritra.alonesdk.internal.event;

import java.util.Map;

public class EventPayload {
    public String type;
    public String title;
    public String content;
    public Map extras;
}
