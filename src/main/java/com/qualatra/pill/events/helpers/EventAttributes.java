/*
 * One event attribute whose value is always kept as a string, so every provider can use it
 * directly.
 */
package com.qualatra.pill.events.helpers;

import java.text.SimpleDateFormat;
import java.util.GregorianCalendar;

public class EventAttributes {
    private final EventAttributeNames key;
    private final String value;

    public EventAttributes(EventAttributeNames key, String value) {
        this.key = key;
        this.value = value;
    }

    public EventAttributes(EventAttributeNames key, int value) {
        // An int becomes its decimal text, and a boolean becomes "true" or "false".
        this(key, String.valueOf(value));
    }

    public EventAttributes(EventAttributeNames key, GregorianCalendar value) {
        this.key = key;

        // Produces 24-hour time first, then day-month-year with a four-digit year. A null calendar
        // fails at getTime below.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss dd-MM-yyyy");
        simpleDateFormat.setCalendar(value);

        this.value = simpleDateFormat.format(value.getTime());
    }

    public EventAttributes(EventAttributeNames key, boolean value) {
        this(key, String.valueOf(value));
    }

    public String getKey() {
        return key.getName();
    }

    public String getValue() {
        return value;
    }
}
