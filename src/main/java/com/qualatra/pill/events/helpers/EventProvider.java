/*
 * Base type for the analytics back ends that EventsHandler forwards log, flush and super-property
 * calls to.
 */
package com.qualatra.pill.events.helpers;

import java.util.ArrayList;

public abstract class EventProvider {

    private final String name;

    public EventProvider(String name) {
        this.name = name;
    }

    public abstract void log(EventNames eventName, ArrayList<EventAttributes> attributes);

    public abstract void flush();

    public abstract void registerSuperProperties(ArrayList<EventAttributes> attributes);
}
