/*
 * Robolectric tests of the main pack screen covering first run, the pill grid's labels and
 * drawables, taking, undoing and long-pressing pills, notes and their dots, take times and their
 * average, the information check box, the start-date picker, the new-pack button and a pack that
 * is past its end. Each test drives the activity through App helpers. It then checks the views
 * together with the PillData stored under the pack's start date (App.stored) and the preferences.
 * The helpers day, dots and look read the date text, the note dots and the drawable resource of a
 * pill.
 */
package com.qualatra.pill.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.text.Spanned;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.qualatra.pill.R;
import com.qualatra.pill.utils.Alarms;
import com.qualatra.pill.utils.DateUtils;
import com.qualatra.pill.utils.Notifications;
import com.qualatra.pill.utils.database.PillData;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.prolificinteractive.materialcalendarview.spans.DotSpan;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PackScreenTest {

    /**
     * Formats the date in dd/MM, the form used on the second line of a pill label. For example,
     * day(-2) is the first pill's date in a pack started two days ago.
     */
    private static String day(int daysFromToday) {
        return DateUtils.getFormatDateAddValuesToNow("dd/MM", 0, 0, daysFromToday);
    }

    /**
     * Counts the DotSpans in a pill's label text; a count of 1 means the pill shows a note marker.
     */
    private static int dots(MainActivity activity, int index) {
        TextView label = App.labelView(activity, index);
        return ((Spanned) label.getText()).getSpans(0, label.length(), DotSpan.class).length;
    }

    /**
     * Returns the drawable resource the pill's button drawable was created from, which tells apart
     * today's, normal and demo pills.
     */
    private static int look(MainActivity activity, int index) {
        return shadowOf(App.pill(activity, index).getButtonDrawable()).getCreatedFromResId();
    }

    @Test
    public void firstRunSavesAPackFromTodayAndShowsTheTips() throws Exception {
        MainActivity activity = App.start();

        // First run clears the first-time flag, stores today as the start date and saves the
        // default notification title.
        assertFalse(App.prefs().get(App.key(R.string.PREFS_IS_FIRST_TIME_SETTINGS), true));
        assertEquals(App.daysAgo(0), App.prefs().get(App.key(R.string.PREFS_START_DATE), ""));
        assertEquals("Time to take your pill", App.prefs().get(App.key(R.string.PREFS_NOTIFICATION_TEXT_PILL_TITLE), ""));
        PillData[] stored = App.stored(App.daysAgo(0));
        // All 28 pills start available, and only the last seven (indices 21 to 27) are demo pills.
        for (int i = 0; i < 28; i++) {
            assertTrue(stored[i].isAvailable());
            assertEquals(i >= 21, stored[i].isDemoPill());
        }
        assertEquals("A new pack starts today. Reminder at 21:00", ShadowToast.getTextOfLatestToast());

        // The tips go Next, then Close, and a second click dismisses them.
        ShowcaseView tip = App.find(activity.getWindow().getDecorView(), ShowcaseView.class);
        Button button = (Button) tip.findViewById(com.github.amlcurran.showcaseview.R.id.showcase_button);
        assertEquals("Next", button.getText().toString());
        button.performClick();
        assertEquals("Close", button.getText().toString());
        button.performClick();
        App.idle();
        assertFalse(tip.isShowing());
        // then the banner shows, with no error text in it
        View banner = activity.findViewById(R.id.adView);
        assertEquals(View.VISIBLE, banner.getVisibility());
        // App.find returning null means no TextView sits inside the banner.
        assertNull(App.find(banner, TextView.class));
    }

    @Test
    public void packShowsNumbersDatesWeekdaysDemoPillsAndTodaysPointer() throws Exception {
        // With a start three days ago, pills 0 to 2 are past and checked, and pill 3 is today's.
        MainActivity activity = App.startPackDaysAgo(3);

        for (int i = 0; i < 28; i++)
            assertEquals(i < 3, App.pill(activity, i).isChecked());
        // An untaken pill's label is "number\ndate". Index 3 is number 4 dated today, and index 27
        // is 27 - 3 = 24 days ahead.
        assertEquals("4\n" + day(0), App.label(activity, 3));
        assertEquals("28\n" + day(24), App.label(activity, 27));
        String weekday = new SimpleDateFormat("EEEE", Locale.getDefault())
                .format(DateUtils.getCalendarFromStringDate(App.daysAgo(3)).getTime());
        // The first weekday header shows the first letter of the start date's weekday in the
        // default locale.
        assertEquals(weekday.substring(0, 1), App.text(activity, R.id.weekDay00));
        // Today's pill uses the focus drawable, index 20 (the last active pill) the normal
        // selector, and index 21 the demo selector.
        assertEquals(R.drawable.theme2_pill_fucos, look(activity, 3));
        assertEquals(R.drawable.theme2_checkbox_selector, look(activity, 20));
        assertEquals(R.drawable.theme2_checkbox_demo_selector, look(activity, 21));
        // the pack rebuilt from its start date is stored, so a later start reloads it
        assertFalse(App.stored(App.daysAgo(3))[2].isAvailable());

        // A long press takes today's pill and stores a time. After a restart, its label shows
        // "date\ntime" from storage.
        App.pill(activity, 3).performLongClick();
        String time = App.stored(App.daysAgo(3))[3].getFormatTime("HH:mm");
        activity.finish();
        MainActivity again = App.start();
        assertTrue(App.pill(again, 3).isChecked());
        assertEquals(day(0) + "\n" + time, App.label(again, 3));
    }

    @Test
    public void takingTodaysPillStoresItsTimeAndNoteAndRemovesTheReminder() throws Exception {
        MainActivity activity = App.start();
        // A pill notification is posted first so that taking the pill can be seen to remove it.
        new Notifications(activity).createPillNotification(false, false);

        App.pill(activity, 0).performClick();
        AlertDialog dialog = App.dialog();
        // An untaken today's pill is asked about with "take".
        assertEquals("Did you take pill 1?", App.noteMessage(dialog));
        App.note(dialog, "after lunch");
        App.press(dialog, DialogInterface.BUTTON_POSITIVE);

        assertTrue(App.pill(activity, 0).isChecked());
        PillData stored = App.stored(App.daysAgo(0))[0];
        assertFalse(stored.isAvailable());
        assertEquals("after lunch", stored.getNote());
        String time = stored.getFormatTime("HH:mm");
        assertEquals(day(0) + "\n" + time, App.label(activity, 0));
        // With one timed pill, the average equals that pill's time.
        assertEquals("Average take time: " + time, App.text(activity, R.id.informationText));
        assertEquals(0, shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE)).size());
        // Exactly one event is counted in the android_rate_pref_file preferences.
        assertEquals(1, activity.getSharedPreferences("android_rate_pref_file", Context.MODE_PRIVATE)
                .getInt("android_rate_event_times", 0));
    }

    @Test
    public void undoingTodaysPillClearsItsTimeAndArmsTheReminderAgain() throws Exception {
        MainActivity activity = App.start();
        // The pill is taken by a long press and the alarm removed, so the undo below must arm it
        // again.
        App.pill(activity, 0).performLongClick();
        new Alarms(activity).removePillNotificationAlarm();

        App.pill(activity, 0).performClick();
        AlertDialog dialog = App.dialog();
        // A taken pill is asked about with "forget".
        assertEquals("Did you forget pill 1?", App.noteMessage(dialog));
        App.press(dialog, DialogInterface.BUTTON_POSITIVE);

        assertFalse(App.pill(activity, 0).isChecked());
        assertTrue(App.stored(App.daysAgo(0))[0].isAvailable());
        // After undoing, the label returns to "number\ndate".
        assertEquals("1\n" + day(0), App.label(activity, 0));
        assertTrue(App.alarmMinutes().contains(App.minutesAt(0, "21:00")));
    }

    @Test
    public void longPressTogglesPastAndTodaysPillsAndOpensAFuturePillsNote() throws Exception {
        MainActivity activity = App.startPackDaysAgo(2);

        // Long-pressing a past taken pill undoes it, and long-pressing today's pill takes it, both
        // without any dialog.
        App.pill(activity, 1).performLongClick();
        App.pill(activity, 2).performLongClick();
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(App.pill(activity, 1).isChecked());
        assertTrue(App.pill(activity, 2).isChecked());
        PillData[] stored = App.stored(App.daysAgo(2));
        assertTrue(stored[1].isAvailable());
        assertFalse(stored[2].isAvailable());

        // A future pill's long press opens its note dialog instead and leaves the pill unchecked.
        App.pill(activity, 5).performLongClick();
        assertTrue(App.dialog().isShowing());
        assertFalse(App.pill(activity, 5).isChecked());
    }

    @Test
    public void notesAreSavedAndTheirDotComesAndGoes() throws Exception {
        MainActivity activity = App.start();

        App.pill(activity, 2).performClick();
        AlertDialog dialog = App.dialog();
        // A future pill's message names its date in "EEEE, MM/dd/yyyy", here two days ahead.
        assertEquals("This pill is for " + DateUtils.getFormatDateAddValuesToNow("EEEE, MM/dd/yyyy", 0, 0, 2),
                App.noteMessage(dialog));
        App.note(dialog, "doctor");
        App.press(dialog, DialogInterface.BUTTON_POSITIVE);
        // Saving a note does not take the pill.
        assertFalse(App.pill(activity, 2).isChecked());
        assertEquals("doctor", App.stored(App.daysAgo(0))[2].getNote());
        assertEquals(1, dots(activity, 2));
        // the dot, 8 px high under the last line, is drawn inside the label
        TextView label = App.labelView(activity, 2);
        assertTrue(label.getTotalPaddingTop() + label.getLayout().getHeight() + 8 <= label.getHeight());

        // The neutral button on today's pill stores the note but leaves the pill available.
        App.writeNote(activity, 0, "headache", DialogInterface.BUTTON_NEUTRAL);
        assertFalse(App.pill(activity, 0).isChecked());
        PillData today = App.stored(App.daysAgo(0))[0];
        assertTrue(today.isAvailable());
        assertEquals("headache", today.getNote());
        assertEquals(1, dots(activity, 0));

        // Saving an empty note removes the dot.
        App.writeNote(activity, 0, "", DialogInterface.BUTTON_NEUTRAL);
        assertEquals(0, dots(activity, 0));
    }

    @Test
    public void changingTakeTimesUpdatesLabelsAndTheAverageOfTimedPills() throws Exception {
        MainActivity activity = App.startPackDaysAgo(2);
        // With no timed pills, the information text is empty.
        assertEquals("", App.text(activity, R.id.informationText));

        App.changeTime(activity, 0, 8, 15);
        assertEquals(day(-2) + "\n08:15", App.label(activity, 0));
        assertEquals("08:15", App.stored(App.daysAgo(2))[0].getFormatTime("HH:mm"));
        // pill 1 is taken but has no time, so the average is pill 0's alone
        assertEquals("Average take time: 08:15", App.text(activity, R.id.informationText));

        App.changeTime(activity, 1, 9, 15);
        // Worked average: 08:15 and 09:15 give 08:45.
        assertEquals("Average take time: 08:45", App.text(activity, R.id.informationText));

        // with today's pill taken, a changed label keeps its date
        App.pill(activity, 2).performLongClick();
        App.changeTime(activity, 1, 9, 30);
        assertEquals(day(-1) + "\n09:30", App.label(activity, 1));
    }

    @Test
    public void informationCheckBoxFadesLabelsAndAverageAndIsStored() {
        MainActivity activity = App.start();
        // The label of pill 0 is found inside the pill's own parent view.
        View label = ((View) App.pill(activity, 0).getParent()).findViewById(R.id.pillLabel);

        // Unchecking sets PREFS_INFORMATION to false and, after idling, fades the information text
        // and the labels to alpha 0.
        activity.findViewById(R.id.infoButton).performClick();
        App.idle();
        assertFalse(App.prefs().get(App.key(R.string.PREFS_INFORMATION), true));
        assertEquals(0f, activity.findViewById(R.id.informationText).getAlpha(), 0);
        assertEquals(0f, label.getAlpha(), 0);

        activity.findViewById(R.id.infoButton).performClick();
        App.idle();
        assertTrue(App.prefs().get(App.key(R.string.PREFS_INFORMATION), false));
        assertEquals(1f, label.getAlpha(), 0);

        // a redraw with the information off still lets the check box bring the labels back
        App.prefs().set(App.key(R.string.PREFS_INFORMATION), false);
        // The interface is redrawn while the preference is already false, before the check box is
        // used.
        App.fragment(activity).drawInterface();
        App.idle();
        activity.findViewById(R.id.infoButton).performClick();
        App.idle();
        assertEquals(1f, label.getAlpha(), 0);
    }

    @Test
    public void changingTheStartDateRebuildsThePackUnlessTheDateIsInvalidOrTheSame() throws Exception {
        MainActivity activity = App.start();
        PillFragment fragment = App.fragment(activity);

        activity.findViewById(R.id.calendarButton).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar start = DateUtils.getCalendarFromStringDate(App.daysAgo(3));
        // The picker is set to three days ago and confirmed. The pack is rebuilt, so pills 0 to 2
        // are checked and stored pill 2 is taken.
        picker.updateDate(start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        App.idle();
        assertEquals(App.daysAgo(3), App.prefs().get(App.key(R.string.PREFS_START_DATE), ""));
        for (int i = 0; i < 5; i++)
            assertEquals(i < 3, App.pill(activity, i).isChecked());
        assertFalse(App.stored(App.daysAgo(3))[2].isAvailable());

        Calendar tooOld = DateUtils.getCalendarFromStringDate(App.daysAgo(28));
        // A date exactly 28 days back is rejected with a toast, and the stored start date stays as
        // it was.
        fragment.onDateSetListener.onDateSet(null, tooOld.get(Calendar.YEAR), tooOld.get(Calendar.MONTH), tooOld.get(Calendar.DAY_OF_MONTH));
        assertEquals("Choose a day within the last 28 days", ShadowToast.getTextOfLatestToast());
        assertEquals(App.daysAgo(3), App.prefs().get(App.key(R.string.PREFS_START_DATE), ""));

        // Pill 0 is untaken first. Choosing the same start date again must not rebuild the pack,
        // since a rebuild would check pill 0 again as a past pill.
        App.pill(activity, 0).performLongClick();
        fragment.onDateSetListener.onDateSet(null, start.get(Calendar.YEAR), start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH));
        assertFalse(App.pill(activity, 0).isChecked());
    }

    @Test
    public void newPackButtonShowsAtTheDemoPillsAndStartsThePackToday() throws Exception {
        // Day 21 is the first demo pill. From there the new-pack button shows and the calendar
        // button is hidden.
        MainActivity activity = App.startPackDaysAgo(21);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.newPackButton).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.calendarButton).getVisibility());

        // Starting a new pack resets the start date to today, unchecks pill 0, shows the calendar
        // button, arms today's 21:00 reminder and stores 28 pills.
        activity.findViewById(R.id.newPackButton).performClick();
        App.idle();
        assertEquals(App.daysAgo(0), App.prefs().get(App.key(R.string.PREFS_START_DATE), ""));
        assertFalse(App.pill(activity, 0).isChecked());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.calendarButton).getVisibility());
        assertEquals("A new pack starts today. Reminder at 21:00", ShadowToast.getTextOfLatestToast());
        assertTrue(App.alarmMinutes().contains(App.minutesAt(0, "21:00")));
        assertEquals(28, App.stored(App.daysAgo(0)).length);
    }

    @Test
    public void currentPillOncePackIsOverPointsPastTheLastPill() {
        // Thirty days after the start, the current pill is 30, beyond the last index 27. The
        // new-pack button still shows and every past pill, including 27, is checked.
        MainActivity activity = App.startPackDaysAgo(30);
        assertEquals(30, App.fragment(activity).getCurrentPill());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.newPackButton).getVisibility());
        assertTrue(App.pill(activity, 27).isChecked());
    }
}
