/*
 * Fixed set of attribute keys for analytics events. Each constant carries the hyphenated string
 * that EventAttributes.getKey gives providers as the property name.
 */
package com.qualatra.pill.events.helpers;

public enum EventAttributeNames {
    PILL_NUM("pill-num"),
    TOOK_TIME("took-time"),
    NEW_START_DATE("new-start-date"),
    OLD_START_DATE("old-start-date"),
    VISIBLE("visible"),
    ALARM_TIME("alarm-time"),
    NOTIFICATION_TIME("notification-time"),
    LONG_CLICK("long-click"),
    DEMO_PILLS("demo-pills"),
    START_DATE("start-date"),
    NEW_NOTIFICATION_TIME("new-notification-time"),
    OLD_NOTIFICATION_TIME("old-notification-time"),
    NEW_DEMO_PILLS_NUM("new-demo-pills-num"),
    OLD_DEMO_PILLS_NUM("old-demo-pills-num");

    /**
     * This text is what providers receive, not the constant's Java name().
     */
    private final String name;

    EventAttributeNames(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
