/*
 * Test helper that drives the app. start builds MainActivity through Robolectric with AsyncTasks
 * made synchronous and the rate library reset, and idle advances the main looper. Other helpers
 * find the pack page by its pager tag, its pill checkboxes and labels, the newest dialog and
 * nested views, and they tap pills, dialogs and preferences as a user does. The alarm helpers turn
 * scheduled and expected times into whole minutes so tests can compare them, and stored reads a
 * pack straight from the database.
 */
package com.qualatra.pill.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.qualatra.pill.R;
import com.qualatra.pill.utils.DateUtils;
import com.qualatra.pill.utils.Preferences;
import com.qualatra.pill.utils.database.DbHelper;
import com.qualatra.pill.utils.database.PillData;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import hotchemi.android.rate.AppRate;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

/**
 * Drives the app as a user does: starts MainActivity, finds the pack page and its views.
 */
public class App {

    /**
     * The last MainActivity started, to pause and resume it.
     */
    public static ActivityController<MainActivity> controller;

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * A new wrapper on each call over the settings file; all of them share the same stored data.
     */
    public static Preferences prefs() {
        return new Preferences(context());
    }

    public static String key(int id) {
        return context().getString(id);
    }

    public static MainActivity start() {
        return start(new Intent(context(), MainActivity.class));
    }

    /**
     * The pack's background saves run at once, so the rows are stored when this returns.
     */
    public static MainActivity start(Intent intent) {
        // Runs each AsyncTask in place instead of on an executor, so DbHelper's background saves
        // end inside execute.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // AppRate keeps the context it was first given for good; each test's app gets its own.
        ReflectionHelpers.setStaticField(AppRate.class, "singleton", null);
        // setup runs create, start, resume and the first layout, so the pager has already made
        // page 0.
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        idle();
        return controller.get();
    }

    /**
     * Starts on a pack that began the given number of days ago, past the first run.
     */
    public static MainActivity startPackDaysAgo(int days) {
        // Both values are written before start so MainActivity reads them on creation; the start
        // date uses the dd/MM/yyyy form of daysAgo.
        prefs().set(key(R.string.PREFS_IS_FIRST_TIME_SETTINGS), false);
        prefs().set(key(R.string.PREFS_START_DATE), daysAgo(days));
        return start();
    }

    public static void idle() {
        // Runs every main-looper task due within the next second, including delayed posts inside
        // that window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    public static String daysAgo(int days) {
        // Counts back from now by the given number of days and formats the result as dd/MM/yyyy.
        return DateUtils.getFormatDateAddValuesToNow("dd/MM/yyyy", 0, 0, -days);
    }

    public static PillFragment fragment(MainActivity activity) {
        // The same tag MainActivity uses to reach page 0 of its pager.
        return (PillFragment) activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":0");
    }

    public static CheckBox pill(MainActivity activity, int index) {
        return (CheckBox) fragment(activity).pack.getPillView(index);
    }

    public static TextView labelView(MainActivity activity, int index) {
        // The label sits in the same parent as the pill's checkbox.
        return (TextView) ((View) pill(activity, index).getParent()).findViewById(R.id.pillLabel);
    }

    public static String label(MainActivity activity, int index) {
        return labelView(activity, index).getText().toString();
    }

    public static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    public static void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        idle();
    }

    /**
     * Depth-first search that returns the root itself when it matches, else the first match among
     * its children in order, or null.
     */
    public static <T> T find(View root, Class<T> type) {
        if (type.isInstance(root))
            return type.cast(root);
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null)
                    return found;
            }
        return null;
    }

    /**
     * The message of a pill's note dialog, which sits beside its note box.
     */
    public static String noteMessage(AlertDialog dialog) {
        // The note box and the dialog's message share a parent, so the message is found through
        // it.
        View content = (View) dialog.findViewById(R.id.editText).getParent();
        return ((TextView) content.findViewById(android.R.id.message)).getText().toString();
    }

    public static void note(AlertDialog dialog, String note) {
        ((EditText) dialog.findViewById(R.id.editText)).setText(note);
    }

    /**
     * Taps a pill, types the note into its dialog and presses the given button.
     */
    public static void writeNote(MainActivity activity, int index, String note, int button) {
        pill(activity, index).performClick();
        note(dialog(), note);
        press(dialog(), button);
    }

    /**
     * Taps a preference's row on a settings screen.
     */
    public static void clickPreference(PreferenceFragment fragment, Preference preference) {
        // Clicks every row whose adapter item is this preference; the fragment's view must already
        // be laid out for the list to exist.
        ListView list = (ListView) fragment.getView().findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            if (list.getAdapter().getItem(i) == preference)
                list.performItemClick(null, i, 0);
        idle();
    }

    public static AlarmManager alarmManager() {
        return (AlarmManager) context().getSystemService(Context.ALARM_SERVICE);
    }

    /**
     * The alarm times AlarmManager holds, in minutes.
     */
    public static List<Long> alarmMinutes() {
        List<Long> minutes = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarmManager()).getScheduledAlarms())
            minutes.add(alarm.getTriggerAtMs() / 60000);
        return minutes;
    }

    public static long minutesAt(int daysFromToday, String time) {
        // Sets today's clock time and then moves by whole days, so 1 and "09:00" give tomorrow at
        // that time.
        Calendar cal = DateUtils.setTimeForCalendar(Calendar.getInstance(), time);
        cal.add(Calendar.DATE, daysFromToday);
        return cal.getTimeInMillis() / 60000;
    }

    /**
     * Sets a taken pill's time with its note dialog's change-time button.
     */
    public static void changeTime(MainActivity activity, int index, int hour, int minute) {
        pill(activity, index).performClick();
        dialog().findViewById(R.id.changeTakingTime).performClick();
        idle();
        AlertDialog timeDialog = dialog();
        // The time dialog's picker is found by type in its window's views, since nothing gives it
        // an id.
        TimePicker picker = find(timeDialog.getWindow().getDecorView(), TimePicker.class);
        picker.setCurrentHour(hour);
        picker.setCurrentMinute(minute);
        press(timeDialog, DialogInterface.BUTTON_POSITIVE);
    }

    /**
     * Reads the pack that starts on startDate (dd/MM/yyyy) through a fresh helper, closed even
     * when loadDataFromDb throws for a missing pill.
     */
    public static PillData[] stored(String startDate) throws Exception {
        DbHelper dbHelper = new DbHelper(context());
        try {
            return dbHelper.loadDataFromDb(DateUtils.getCalendarFromStringDate(startDate));
        } finally {
            dbHelper.close();
        }
    }
}
