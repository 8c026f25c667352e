/*
 * Fixed set of analytics event names. Each constant holds the hyphenated string that providers
 * receive as the event name.
 */
package com.qualatra.pill.events.helpers;

public enum EventNames {
    CHECK_CURRENT_PILL("check-current-pill"),
    UNCHECK_CURRENT_PILL("uncheck-current-pill"),
    NEW_PACK("new-pill-pack"),
    CHANGE_PACK_DATE("change-pack-date"),
    PILLS_INFORMATION("pills-information"),
    ALARM_CREATED("alarm-created"),
    REPEAT_ALARM_CREATED("repeat-alarm-created"),
    NOTIFICATION_CREATED("notification-created"),
    ALARM_CANCELLED("alarm-cancelled"),
    PILL_CLICK("pill-click"),
    NOTIFICATION_TIME_CHANGED("notification-time-changed"),
    DEMO_PILLS_NUM_CHANGED("demo-pills-num-changed"),
    OPEN_SETTINGS("open-settings");

    private final String name;

    /**
     * The providers send this string, not the Java constant name, so changing it changes what they
     * receive.
     */
    EventNames(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
