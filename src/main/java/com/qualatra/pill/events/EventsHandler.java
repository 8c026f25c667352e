/*
 * Singleton that passes each analytics call to every registered EventProvider, in the order the
 * providers were added.
 */
package com.qualatra.pill.events;

import com.qualatra.pill.events.helpers.EventAttributes;
import com.qualatra.pill.events.helpers.EventNames;
import com.qualatra.pill.events.helpers.EventProvider;

import java.util.ArrayList;

public class EventsHandler {
    ArrayList<EventProvider> providers = new ArrayList<>();

    private EventsHandler() {
    }

    /**
     * Created eagerly when the class loads, so getInstance never returns null.
     */
    private static final EventsHandler ourInstance = new EventsHandler();

    public static EventsHandler getInstance() {
        return ourInstance;
    }

    public void addProvider(EventProvider e) {
        providers.add(e);
    }

    public void log(EventNames eventName, ArrayList<EventAttributes> attributes) {
        // One try wraps the whole loop. An exception from one provider skips every provider after
        // it for this call, and the error is only printed.
        try {
            for (EventProvider e:
                    providers) {
                e.log(eventName, attributes);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void flush() {
        try {
            for (EventProvider e:
                    providers) {
                e.flush();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void registerSuperProperties(ArrayList<EventAttributes> attributes) {
        try {
            for (EventProvider e:
                    providers) {
                e.registerSuperProperties(attributes);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
