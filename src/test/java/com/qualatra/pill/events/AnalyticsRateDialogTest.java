/*
 * Robolectric tests for three app-wide pieces: the analytics tracker and event providers set up
 * when the main screen starts, the rate prompt that taking a pill counts toward, and
 * TakeNotificationDialog closing its activity when its alert goes away. Each test drives the app
 * through the App helper and checks the results in logs, preferences and activity state.
 */
package com.qualatra.pill.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.qualatra.pill.PillApplication;
import com.qualatra.pill.dialogs.TakeNotificationDialog;
import com.qualatra.pill.events.helpers.EventAttributeNames;
import com.qualatra.pill.events.helpers.EventAttributes;
import com.qualatra.pill.events.helpers.EventNames;
import com.qualatra.pill.events.helpers.EventProvider;
import com.qualatra.pill.events.providers.FabricAnswers;
import com.qualatra.pill.events.providers.Mixpanel;
import com.qualatra.pill.ui.App;
import com.qualatra.pill.ui.MainActivity;
import com.mixpanel.android.mpmetrics.MixpanelAPI;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsRateDialogTest {

    @Test
    public void applicationSetsUpTheTrackerAndHandsEventsToItsProviders() throws Exception {
        App.start();
        // Once the main screen starts, the tracker holds the value "Main" under the "&cd" key.
        assertEquals("Main", PillApplication.getTracker().get("&cd"));

        // Only the last two providers are checked, Answers then Mixpanel; others may sit before
        // them.
        List<EventProvider> providers = EventsHandler.getInstance().providers;
        assertTrue(providers.get(providers.size() - 2) instanceof FabricAnswers);
        assertTrue(providers.get(providers.size() - 1) instanceof Mixpanel);
        ArrayList<EventAttributes> attributes = new ArrayList<>(Collections.singletonList(
                new EventAttributes(EventAttributeNames.PILL_NUM, 3)));
        // One event and one super property, both carrying pill number 3, go to every provider;
        // flush sends pending Mixpanel data before the checks.
        EventsHandler.getInstance().log(EventNames.CHECK_CURRENT_PILL, attributes);
        EventsHandler.getInstance().registerSuperProperties(attributes);
        EventsHandler.getInstance().flush();

        // Answers logs under its own tag, so the first line there is this event with its
        // attributes.
        assertEquals("check-current-pill {pill-num=3}", ShadowLog.getLogsForTag("Answers").get(0).msg);
        // The super property is read back from the Mixpanel instance for the app's token; the
        // number 3 comes back through getString as "3".
        MixpanelAPI mixpanel = MixpanelAPI.getInstance(App.context(), App.context().getString(com.qualatra.pill.R.string.mixpanel_token));
        assertEquals("3", mixpanel.getSuperProperties().getString("pill-num"));
    }

    @Test
    public void takingTodaysPillPassesTheRateEventAndTheAnswerIsStored() {
        // Seeds the rate library's event count in its own preference file before the app starts;
        // commit writes at once, so start() already sees five.
        App.context().getSharedPreferences("android_rate_pref_file", Context.MODE_PRIVATE).edit()
                .putInt("android_rate_event_times", 5).commit();
        MainActivity activity = App.start();

        // A long press on the first pill opens a dialog whose positive button takes the pill; idle
        // runs the work that posts.
        App.pill(activity, 0).performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.idle();

        // "rateLib" in the app settings changes from its default true to false once the rate
        // answer is stored.
        assertFalse(App.prefs().get("rateLib", true));
    }

    @Test
    public void takeNotificationDialogFinishesWhenItsAlertIsDismissedOrCancelled() {
        // setupActivity brings the activity to the resumed state, by which point its alert is
        // showing.
        TakeNotificationDialog dismissed = Robolectric.setupActivity(TakeNotificationDialog.class);
        android.support.v7.app.AlertDialog alert = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.idle();
        // After the positive button and idle, the activity must be finishing.
        assertTrue(dismissed.isFinishing());

        TakeNotificationDialog cancelled = Robolectric.setupActivity(TakeNotificationDialog.class);
        // cancel, as back or a tap outside does, must finish the activity just like the button.
        ShadowDialog.getLatestDialog().cancel();
        App.idle();
        assertTrue(cancelled.isFinishing());
    }
}
