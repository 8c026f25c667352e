/*
 * Sets up analytics when the app process starts. It builds a Google Analytics tracker, opens a
 * Mixpanel instance and Fabric Answers, and adds one provider for Answers and one for Mixpanel to
 * the shared EventsHandler so later events reach both. The tracker stays in static fields that
 * getTracker reads.
 */
package com.qualatra.pill;

import androidx.multidex.MultiDexApplication;

import com.qualatra.pill.events.EventsHandler;
import com.qualatra.pill.events.providers.FabricAnswers;
import com.qualatra.pill.events.providers.Mixpanel;
import com.crashlytics.android.answers.Answers;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import io.fabric.sdk.android.Fabric;

public class PillApplication extends MultiDexApplication {

    private static final String PROPERTY_ID = "UA-XXXXXXXX-X";

    public static GoogleAnalytics analytics;
    public static Tracker tracker;
    @Override
    public void onCreate() {
        super.onCreate();

        analytics = GoogleAnalytics.getInstance(this);
        // The dispatch period is in seconds, so batched hits go out every 1800 s, which is 30
        // minutes.
        analytics.setLocalDispatchPeriod(1800);

        tracker = analytics.newTracker(PROPERTY_ID);
        tracker.enableExceptionReporting(true);
        tracker.enableAdvertisingIdCollection(true);
        tracker.enableAutoActivityTracking(true);

        MixpanelAPI mixpanelAPI = MixpanelAPI.getInstance(this, getString(R.string.mixpanel_token));

        Fabric.with(this, new Answers());

        EventsHandler.getInstance().addProvider(new FabricAnswers());
        EventsHandler.getInstance().addProvider(new Mixpanel(mixpanelAPI));
    }

    public synchronized static Tracker getTracker() {
        // A tracker is built from the XML config only if analytics exists but the tracker does
        // not. Before onCreate runs, this returns null.
        if (tracker == null && analytics != null) {
            tracker = analytics.newTracker(R.xml.global_tracker);
        }
        return tracker;
    }
}
