/*
 * Provider that sends each event to Fabric Answers as a custom event, copying each attribute
 * across as a key and value.
 */
package com.qualatra.pill.events.providers;

import com.qualatra.pill.events.helpers.EventAttributes;
import com.qualatra.pill.events.helpers.EventNames;
import com.qualatra.pill.events.helpers.EventProvider;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;

import java.util.ArrayList;

public class FabricAnswers extends EventProvider {

    public FabricAnswers() {
        super("fabric");
    }

    @Override
    public void log(EventNames eventName, ArrayList<EventAttributes> attributes) {
        // Failures, such as a null attribute list, are printed here and the event is dropped.
        // Because the error stops here, EventsHandler's loop still reaches the providers after
        // this one.
        try {
            CustomEvent event = new CustomEvent(eventName.getName());

            for (EventAttributes a:
                    attributes) {
                event.putCustomAttribute(a.getKey(), a.getValue());
            }

            Answers.getInstance().logCustom(event);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Flush and super properties have empty bodies for this provider, so those calls from
     * EventsHandler do nothing.
     */
    @Override
    public void flush() {

    }

    @Override
    public void registerSuperProperties(ArrayList<EventAttributes> attributes) {

    }
}
