/*
 * Robolectric tests of the reminder flow: the reminders check box, the daily alarm and its
 * notification, the repeat alarm, taken pills, the pack-over notification, time-zone changes and
 * app updates. fireAlarmAt imitates an AlarmManager delivery: it drops the scheduled alarm, sends
 * its PendingIntent with EXTRA_ALARM_COUNT, idles, and then builds and starts the service the
 * receiver asked for. Some tests change the default time zone. The zone field and restoreZone put
 * it back after each test.
 */
package com.qualatra.pill.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import com.qualatra.pill.R;
import com.qualatra.pill.receivers.OnTimeZoneChangeReceiver;
import com.qualatra.pill.utils.Constants;
import com.github.amlcurran.showcaseview.ShowcaseView;

import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

    /**
     * Read when JUnit creates the instance for a test, before that test changes the default zone.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    private static List<Notification> notifications() {
        return shadowOf((NotificationManager) App.context().getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /**
     * The alarms currently held by the shadow AlarmManager.
     */
    private static List<ShadowAlarmManager.ScheduledAlarm> alarms() {
        return shadowOf(App.alarmManager()).getScheduledAlarms();
    }

    private static void clearAlarms() {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms())
            App.alarmManager().cancel(alarm.operation);
    }

    /**
     * The repeat alarm is recognised by its PendingIntent request code; the method returns null
     * when none is scheduled.
     */
    private static ShadowAlarmManager.ScheduledAlarm repeatAlarm() {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms())
            if (shadowOf(alarm.operation).getRequestCode() == Constants.PILL_REPEAT_ALARM_INTENT_REQUEST_CODE)
                return alarm;
        return null;
    }

    private static boolean repeatAlarmArmed() {
        ShadowAlarmManager.ScheduledAlarm alarm = repeatAlarm();
        // Armed means triggering within one minute of five minutes from now, that is now + 300000
        // ms ± 60000 ms.
        return alarm != null && Math.abs(alarm.getTriggerAtMs() - System.currentTimeMillis() - 5 * 60000) < 60000;
    }

    /**
     * Fires the alarm AlarmManager holds for that minute, taking it off the schedule and adding the
     * extra as the system does, then runs the service its receiver starts.
     */
    private static void fireAlarmAt(long minutes) throws Exception {
        // Trigger times are compared in whole minutes, so any trigger inside that minute matches.
        // Only the first match fires, and the test fails if nothing is scheduled then.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms())
            if (alarm.getTriggerAtMs() / 60000 == minutes) {
                App.alarmManager().cancel(alarm.operation);
                alarm.operation.send(App.context(), 0, new Intent().putExtra(Intent.EXTRA_ALARM_COUNT, 1));
                App.idle();
                runStartedService();
                return;
            }
        fail("no alarm at minute " + minutes);
    }

    @SuppressWarnings("unchecked")
    private static void runStartedService() throws Exception {
        // The next started service is resolved by class name, then created and given one start
        // command with flags 0 and start id 1.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Class<? extends Service> service = (Class<? extends Service>) Class.forName(started.getComponent().getClassName());
        Robolectric.buildService(service, started).create().startCommand(0, 1);
    }

    @Test
    public void remindersCheckBoxCancelsAndArmsTheAlarm() {
        MainActivity activity = App.start();
        View checkBox = activity.findViewById(R.id.notificationCheckbox);

        // Unchecking stores false, shows "Reminders off" and leaves no alarm scheduled.
        checkBox.performClick();
        assertFalse(App.prefs().get(App.key(R.string.PREFS_NOTIFICATION), true));
        assertEquals("Reminders off", ShadowToast.getTextOfLatestToast());
        assertTrue(alarms().isEmpty());

        checkBox.performClick();
        assertEquals("Reminders on", ShadowToast.getTextOfLatestToast());
        // Checking again arms today's 21:00 alarm.
        assertTrue(App.alarmMinutes().contains(App.minutesAt(0, "21:00")));
    }

    @Test
    public void dailyAlarmPostsTheReminderArmsTheRepeatAndTomorrowAndItsTapPointsAtTodaysPill() throws Exception {
        MainActivity activity = App.start();
        // A custom title and sound are set first, so the notification is shown to use the stored
        // values.
        App.prefs().set(App.key(R.string.PREFS_NOTIFICATION_TEXT_PILL_TITLE), "Pill time");
        App.prefs().set(App.key(R.string.PREFS_NOTIFICATION_SOUND), "content://media/internal/audio/media/7");

        fireAlarmAt(App.minutesAt(0, "21:00"));

        assertEquals(1, notifications().size());
        Notification notification = notifications().get(0);
        assertEquals("Pill time", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("This reminder stays until you take your pill", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("content://media/internal/audio/media/7", notification.sound.toString());
        // Firing also arms tomorrow's 21:00 alarm and the five-minute repeat.
        assertTrue(App.alarmMinutes().contains(App.minutesAt(1, "21:00")));
        assertTrue(repeatAlarmArmed());

        activity.finish();
        // The tap intent is saved and every notification cancelled. After opening from the tap,
        // exactly one notification is posted again.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        ((NotificationManager) App.context().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
        MainActivity opened = App.start(tap);
        ShowcaseView tip = App.find(opened.getWindow().getDecorView(), ShowcaseView.class);
        int[] pill = new int[2];
        App.pill(opened, 0).getLocationInWindow(pill);
        // The tip is centred on pill 0: its left edge in the window plus half its width.
        assertEquals(pill[0] + App.pill(opened, 0).getWidth() / 2, tip.getShowcaseX());
        assertEquals(1, notifications().size());
    }

    @Test
    public void repeatAlarmRemindsAgainWhileTodaysPillIsNotTakenAndNotWhenTheIntervalIsZero() throws Exception {
        // Etc/GMT+12 is twelve hours behind UTC.
        TimeZone.setDefault(TimeZone.getTimeZone("Etc/GMT+12"));
        App.start();
        fireAlarmAt(App.minutesAt(0, "21:00"));
        // The next daily alarm time is recorded before the zone changes, to check that it stays
        // put.
        long nextDaily = App.minutesAt(1, "21:00");
        ((NotificationManager) App.context().getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();

        // the repeat comes after midnight (a zone 26 hours east stands for the next day) and
        // leaves the next daily reminder where it was
        TimeZone.setDefault(TimeZone.getTimeZone("Etc/GMT-14"));
        // Firing the repeat while the pill is untaken posts the reminder again and arms another
        // repeat.
        fireAlarmAt(repeatAlarm().getTriggerAtMs() / 60000);
        assertEquals(1, notifications().size());
        assertTrue(repeatAlarmArmed());
        assertTrue(App.alarmMinutes().contains(nextDaily));

        // With the interval set to "0", firing the repeat arms no further repeat.
        App.prefs().set(App.key(R.string.PREFS_NOTIFICATION_REPEAT_INTERVAL), "0");
        fireAlarmAt(repeatAlarm().getTriggerAtMs() / 60000);
        assertEquals(1, notifications().size());
        assertEquals(null, repeatAlarm());
    }

    @Test
    public void takenPillGetsNoReminder() throws Exception {
        MainActivity activity = App.start();
        // Today's pill is taken before the alarm fires.
        App.pill(activity, 0).performLongClick();

        fireAlarmAt(App.minutesAt(0, "21:00"));

        // A taken pill gets no notification and no repeat, yet tomorrow's daily alarm is still
        // armed.
        assertTrue(notifications().isEmpty());
        assertFalse(repeatAlarmArmed());
        assertTrue(App.alarmMinutes().contains(App.minutesAt(1, "21:00")));
    }

    @Test
    public void packOverPostsTheNewPackNotificationAndItsTapPointsAtTheNewPackButton() throws Exception {
        // A pack started 28 days ago is past its last pill.
        MainActivity activity = App.startPackDaysAgo(28);
        App.prefs().set(App.key(R.string.PREFS_NOTIFICATION_TEXT_PACK_TITLE), "New pack");

        fireAlarmAt(App.minutesAt(0, "21:00"));

        assertEquals(1, notifications().size());
        Notification notification = notifications().get(0);
        assertEquals("New pack", notification.extras.getString(Notification.EXTRA_TITLE));
        activity.finish();
        MainActivity opened = App.start(shadowOf(notification.contentIntent).getSavedIntent());
        ShowcaseView tip = App.find(opened.getWindow().getDecorView(), ShowcaseView.class);
        View button = opened.findViewById(R.id.newPackButton);
        int[] location = new int[2];
        button.getLocationInWindow(location);
        // The tip is centred on the new-pack button, at its left edge plus half its width.
        assertEquals(location[0] + button.getWidth() / 2, tip.getShowcaseX());
    }

    @Test
    public void timeZoneChangeShiftsTheReminderTimeAfterTheFirstOneIsRecorded() {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
        App.startPackDaysAgo(2);
        // The stored zone is cleared, so the first broadcast only records the zone.
        App.prefs().set("com.qualatra.pill.timezone", (String) null);
        // The receiver is enabled so the broadcast below reaches it.
        App.context().getPackageManager().setComponentEnabledSetting(
                new ComponentName(App.context(), OnTimeZoneChangeReceiver.class),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);

        App.context().sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
        App.idle();
        // The first change records "UTC" and leaves the 21:00 reminder time as it was.
        assertEquals("UTC", App.prefs().get("com.qualatra.pill.timezone", ""));
        assertEquals("21:00", App.prefs().get(App.key(R.string.PREFS_NOTIFICATION_TIME), "21:00"));

        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
        clearAlarms();
        App.context().sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
        App.idle();
        // Kolkata is UTC+5:30, so 21:00 UTC becomes 02:30 local time and today's alarm is re-armed
        // at 02:30.
        assertEquals("02:30", App.prefs().get(App.key(R.string.PREFS_NOTIFICATION_TIME), ""));
        assertTrue(App.alarmMinutes().contains(App.minutesAt(0, "02:30")));
    }

    @Test
    public void appUpdateReArmsTheCurrentPillsAlarmWhileRemindersAreOn() throws Exception {
        App.startPackDaysAgo(4);
        clearAlarms();

        // The package-replaced broadcast starts a service that re-arms today's 21:00 alarm.
        App.context().sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        App.idle();
        runStartedService();
        assertTrue(App.alarmMinutes().contains(App.minutesAt(0, "21:00")));

        // With reminders off, the same broadcast leaves nothing scheduled.
        App.prefs().set(App.key(R.string.PREFS_NOTIFICATION), false);
        clearAlarms();
        App.context().sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        App.idle();
        runStartedService();
        assertTrue(alarms().isEmpty());
    }
}
