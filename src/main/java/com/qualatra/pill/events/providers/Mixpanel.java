/*
 * Provider that turns the attribute list into a JSON object keyed by attribute name. It hands that
 * object to a Mixpanel instance, either as a tracked event or as super properties that Mixpanel
 * adds to later events.
 */
package com.qualatra.pill.events.providers;

import com.qualatra.pill.events.helpers.EventAttributes;
import com.qualatra.pill.events.helpers.EventNames;
import com.qualatra.pill.events.helpers.EventProvider;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.util.ArrayList;

import org.json.JSONObject;

public class Mixpanel extends EventProvider {
    /**
     * May be null. Each method checks it first and then skips the Mixpanel call.
     */
    private final MixpanelAPI mixpanel;

    public Mixpanel(MixpanelAPI mixpanel) {
        super("mixpanel");
        this.mixpanel = mixpanel;
    }

    @Override
    public void log(EventNames eventName, ArrayList<EventAttributes> attributes) {
        try {
            JSONObject object = new JSONObject();
            for (EventAttributes a:
                    attributes) {
                // A pair that fails is skipped and the rest are still added. With duplicate keys,
                // the later value replaces the earlier one.
                try {
                    object.put(a.getKey(), a.getValue());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // With no instance, the JSON is built but nothing is sent.
            if (mixpanel != null)
                this.mixpanel.track(eventName.getName(), object);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void flush() {
        if (mixpanel != null)
            mixpanel.flush();
    }

    @Override
    public void registerSuperProperties(ArrayList<EventAttributes> attributes) {
        // Builds the JSON the same way log does. A null list or another error is printed, so
        // nothing is registered.
        try {
            JSONObject object = new JSONObject();
            for (EventAttributes a:
                    attributes) {
                try {
                    object.put(a.getKey(), a.getValue());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (mixpanel != null)
                mixpanel.registerSuperProperties(object);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
