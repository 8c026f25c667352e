/*
 * Drives the settings screens as a user would, by clicking preferences, dialog buttons and list
 * entries, and then checks summaries, stored preferences, alarms, pills on the pack page and
 * component states. The helpers share one pattern: act on the current preference fragment or the
 * most recent dialog, then call App.idle before anything is checked. Settings is built from the
 * intent that the pack screen's settings button actually started, so the test follows the real
 * navigation path. Going back tears down the settings activity and then pauses and resumes the
 * main activity, so the pack page can show the new settings.
 */
package com.qualatra.pill.ui.preference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;
import android.preference.PreferenceFragment;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.TimePicker;

import com.qualatra.pill.R;
import com.qualatra.pill.receivers.OnTimeZoneChangeReceiver;
import com.qualatra.pill.ui.App;
import com.qualatra.pill.ui.MainActivity;
import com.qualatra.pill.utils.DateUtils;
import com.qualatra.pill.utils.Notifications;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Opens settings with the pack screen's settings button, as a user does.
     */
    private static ActivityController<SettingsActivity> openSettings(MainActivity activity) {
        activity.findViewById(R.id.settingsButton).performClick();
        // getNextStartedActivity removes the intent it returns, so each button click can be read
        // back only once.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        // setup() takes the activity through create, start and resume, so its preference fragment
        // is attached before the test looks it up.
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup();
        App.idle();
        return settings;
    }

    private static PreferenceFragment screen(Activity settings) {
        // Whatever fragment currently fills the content container counts as the screen; opening
        // More options replaces it, so callers fetch it again after that.
        return (PreferenceFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
    }

    private static void click(PreferenceFragment fragment, int key) {
        // App.key turns the string resource id into the preference key that findPreference looks
        // up.
        App.clickPreference(fragment, fragment.findPreference(App.key(key)));
    }

    private static String summary(PreferenceFragment fragment, int key) {
        return fragment.findPreference(App.key(key)).getSummary().toString();
    }

    private static void chooseListEntry(int position) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, position, 0);
        App.idle();
    }

    private static void pressOk() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.idle();
    }

    /**
     * Back to the pack screen: settings closes and the pack page resumes.
     */
    private static void back(ActivityController<SettingsActivity> settings, MainActivity activity) {
        // Settings is destroyed first, then the main activity's controller is paused and resumed
        // so its resume step runs after the changes.
        settings.pause().stop().destroy();
        App.controller.pause().resume();
        App.idle();
    }

    @Test
    public void reminderTimeDemoPillsAndClockChangeTheRemindersAndThePack() throws Exception {
        // In a pack started two days ago, pill 1 falls on yesterday, which the label check below
        // relies on.
        MainActivity activity = App.startPackDaysAgo(2);
        App.changeTime(activity, 1, 15, 20);
        ActivityController<SettingsActivity> settings = openSettings(activity);
        PreferenceFragment fragment = screen(settings.get());
        // These are the defaults, read before anything is changed.
        assertEquals("21:00", summary(fragment, R.string.PREFS_NOTIFICATION_TIME));
        assertEquals("7 demo pills", summary(fragment, R.string.PREFS_DEMO_PILLS));
        assertEquals("24-hour", summary(fragment, R.string.PREFS_INFORMATION_24_CLOCK));

        click(fragment, R.string.PREFS_NOTIFICATION_TIME);
        TimePicker picker = App.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TimePicker.class);
        picker.setCurrentHour(7);
        picker.setCurrentMinute(30);
        pressOk();
        click(fragment, R.string.PREFS_DEMO_PILLS);
        // The second entry is 4, so the summary goes from 7 to 4 demo pills.
        chooseListEntry(1);
        click(fragment, R.string.PREFS_INFORMATION_24_CLOCK);
        chooseListEntry(1);
        // The time is shown in 12-hour form because the clock setting was changed after the time
        // was picked.
        assertEquals("07:30AM", summary(fragment, R.string.PREFS_NOTIFICATION_TIME));
        assertEquals("4 demo pills", summary(fragment, R.string.PREFS_DEMO_PILLS));
        assertEquals("12-hour", summary(fragment, R.string.PREFS_INFORMATION_24_CLOCK));

        back(settings, activity);
        // The reminder is expected at 07:30 today, so the new time reaches the scheduled alarms.
        assertTrue(App.alarmMinutes().contains(App.minutesAt(0, "07:30")));
        // Yesterday's date is followed by 03:20, the 12-hour form of 15:20.
        assertEquals(DateUtils.getFormatDateAddValuesToNow("dd/MM", 0, 0, -1) + "\n03:20", App.label(activity, 1));
        // With 4 demo pills out of 28, indexes 24 to 27 use the demo drawable (28 - 4 = 24) and
        // index 23 is the last regular pill.
        assertEquals(R.drawable.theme2_checkbox_demo_selector,
                shadowOf(App.pill(activity, 24).getButtonDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.theme2_checkbox_selector,
                shadowOf(App.pill(activity, 23).getButtonDrawable()).getCreatedFromResId());
    }

    @Test
    public void startNewPackReturnsToAPackStartingToday() {
        MainActivity activity = App.startPackDaysAgo(10);
        activity.findViewById(R.id.settingsButton).performClick();
        // The pack screen starts settings for a result, so the intent is taken from the for-result
        // queue, which lets the result be returned below.
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        App.idle();

        click(screen(settings), R.string.PREFS_START_NEW_PACK);
        assertTrue(settings.isFinishing());
        // The finished settings activity's result code and data are passed back to the pack
        // screen, as the system would when settings closes.
        shadowOf(activity).receiveResult(intent, shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        App.idle();

        // The stored start date is now today, and pill 0 of the new pack is not taken.
        assertEquals(App.daysAgo(0), App.prefs().get(App.key(R.string.PREFS_START_DATE), ""));
        assertFalse(App.pill(activity, 0).isChecked());
    }

    @Test
    public void clearDataWipesEverythingAndOpensTheAppAfresh() throws Exception {
        MainActivity activity = App.startPackDaysAgo(2);
        // A notification is shown first, so the test can prove that clearing data removes it.
        new Notifications(activity).createPillNotification(false, false);
        ActivityController<SettingsActivity> settings = openSettings(activity);

        click(screen(settings.get()), R.string.PREFS_CLEAR_DATA);

        // Clearing data removes the stored start date, so a null default comes back.
        assertFalse(App.prefs().get(App.key(R.string.PREFS_START_DATE), null) != null);
        assertFalse(Arrays.asList(activity.databaseList()).contains("pillsdata.db"));
        assertTrue(shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().isEmpty());
        assertFalse(new Notifications(activity).isPillNotificationRunning());
        // Settings relaunches the main activity; starting that activity sets a new start date of
        // today.
        Intent relaunch = shadowOf(settings.get()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), relaunch.getComponent().getClassName());
        App.start(relaunch);
        assertEquals(App.daysAgo(0), App.prefs().get(App.key(R.string.PREFS_START_DATE), ""));
    }

    @Test
    public void moreOptionsEditTextsRepeatIntervalAndTimeZoneOverride() {
        // the device's default notification sound, which the sound summary names
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(App.context(), Settings.System.DEFAULT_NOTIFICATION_URI),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        MainActivity activity = App.start();
        ActivityController<SettingsActivity> settings = openSettings(activity);
        click(screen(settings.get()), R.string.PREFS_MORE_OPTIONS);
        PreferenceFragment more = screen(settings.get());
        // Clicking More options replaced the fragment, so this is a new screen and not the one
        // fetched before.
        assertTrue(more instanceof MoreOptionsFragment);
        assertEquals("Time to take your pill", summary(more, R.string.PREFS_NOTIFICATION_TEXT_PILL_TITLE));
        assertEquals("Every 5 minutes", summary(more, R.string.PREFS_NOTIFICATION_REPEAT_INTERVAL));
        assertEquals("Default (None)", summary(more, R.string.PREFS_NOTIFICATION_SOUND));
        // the sound picker offers no Silent, which has no title to show
        click(more, R.string.PREFS_NOTIFICATION_SOUND);
        // The default of true makes the check fail if the extra is missing, not only if it is set
        // to true.
        assertFalse(shadowOf(settings.get()).getNextStartedActivity().getBooleanExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, true));

        click(more, R.string.PREFS_NOTIFICATION_TEXT_PILL_TITLE);
        App.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), EditText.class).setText("Pill!");
        pressOk();
        click(more, R.string.PREFS_NOTIFICATION_REPEAT_INTERVAL);
        // Entry 0 is Never, which is stored as the string "0".
        chooseListEntry(0);
        assertEquals("Pill!", summary(more, R.string.PREFS_NOTIFICATION_TEXT_PILL_TITLE));
        assertEquals("Pill!", App.prefs().get(App.key(R.string.PREFS_NOTIFICATION_TEXT_PILL_TITLE), ""));
        assertEquals("Never", summary(more, R.string.PREFS_NOTIFICATION_REPEAT_INTERVAL));
        assertEquals("0", App.prefs().get(App.key(R.string.PREFS_NOTIFICATION_REPEAT_INTERVAL), ""));

        ComponentName receiver = new ComponentName(activity, OnTimeZoneChangeReceiver.class);
        // The first click leaves the time zone receiver enabled and the second disables it again,
        // so each click flips the setting.
        click(more, R.string.PREFS_OVERRIDE_TIMEZONE);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                activity.getPackageManager().getComponentEnabledSetting(receiver));
        click(more, R.string.PREFS_OVERRIDE_TIMEZONE);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                activity.getPackageManager().getComponentEnabledSetting(receiver));
    }
}
