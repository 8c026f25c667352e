/*
 * Robolectric tests of the pill list dialog, the calendar screen and the calendar decorators, all
 * run against one shared pack setup. Each test builds its pack with packWithTimesAndNotes, which
 * starts the pack two days ago, puts a note on pill 0 and a take time on pill 1. It then reads the
 * result either through the UI (menu item, dialog list, calendar fragment) or straight from
 * DbHelper.loadCalendarData. The helpers day, row, textLeft and hasSpan turn day offsets into
 * CalendarDay values and pull text, positions and spans out of adapter rows and calendar views.
 */
package com.qualatra.pill.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.app.AlertDialog;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.qualatra.pill.R;
import com.qualatra.pill.dialogs.PillCalendarDialog;
import com.qualatra.pill.dialogs.decorators.AvailablePillDecorator;
import com.qualatra.pill.dialogs.decorators.DemoPillDecorator;
import com.qualatra.pill.dialogs.decorators.EventDecorator;
import com.qualatra.pill.dialogs.decorators.StartDateDecorator;
import com.qualatra.pill.dialogs.decorators.TakenPillDecorator;
import com.qualatra.pill.dialogs.spans.StartDateArrowSpan;
import com.qualatra.pill.utils.DateUtils;
import com.qualatra.pill.utils.database.DbHelper;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.spans.DotSpan;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InformationCalendarTest {

    /**
     * Calendar.add rolls over month and year ends, so day(-2) is the pack start in these tests and
     * day(0) is today even near a month boundary.
     */
    private static CalendarDay day(int daysFromToday) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DATE, daysFromToday);
        return CalendarDay.from(cal);
    }

    /**
     * A pack begun two days ago: pill 0 has a note, pill 1 a take time, today's pill is open.
     */
    private static MainActivity packWithTimesAndNotes() {
        MainActivity activity = App.startPackDaysAgo(2);
        App.writeNote(activity, 0, "first", DialogInterface.BUTTON_NEUTRAL);
        // Pill 1 is the only pill with a time, so the average take time asserted later is exactly
        // 08:00.
        App.changeTime(activity, 1, 8, 0);
        return activity;
    }

    /**
     * A fresh row is built with a null convertView, so no recycled view can leak another row's
     * text into the result.
     */
    private static String row(ListView list, int position, int id) {
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }

    /**
     * The row is measured at an exact 480 px width and laid out, because getLeft stays 0 on a view
     * that was never laid out. Rows with and without an icon can then be compared.
     */
    private static int textLeft(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        row.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        row.layout(0, 0, 480, row.getMeasuredHeight());
        return ((View) row.findViewById(android.R.id.text1).getParent()).getLeft();
    }

    /**
     * Depth-first search that returns true on the first CheckedTextView whose Spanned text holds
     * at least one span of the given class. Text in other view types is not checked.
     */
    private static boolean hasSpan(View root, Class<?> span) {
        if (root instanceof CheckedTextView && ((CheckedTextView) root).getText() instanceof Spanned) {
            CharSequence text = ((CheckedTextView) root).getText();
            if (((Spanned) text).getSpans(0, text.length(), span).length > 0)
                return true;
        }
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
                if (hasSpan(((ViewGroup) root).getChildAt(i), span))
                    return true;
        return false;
    }

    @Test
    public void pillsInformationListsEveryPillWithTheAverageAndDaysToTheDemoPills() {
        MainActivity activity = packWithTimesAndNotes();
        // A note on future pill 5 gives row 5 the comment icon, which row 3 lacks, so the two rows
        // can be compared below.
        App.writeNote(activity, 5, "later", DialogInterface.BUTTON_POSITIVE);

        shadowOf(activity).clickMenuItem(R.id.pillsInformation);
        AlertDialog dialog = App.dialog();
        ListView list = (ListView) dialog.findViewById(R.id.list);
        ListAdapter adapter = list.getAdapter();
        // One row per pill in the 28-pill pack.
        assertEquals(28, adapter.getCount());
        // The title joins the 1-based pill number with the pill's date, here the start date two
        // days ago in dd/MM/yy.
        assertEquals("Pill #1, " + DateUtils.getFormatDateAddValuesToNow("dd/MM/yy", 0, 0, -2), row(list, 0, android.R.id.text1));
        assertEquals("first", row(list, 0, android.R.id.text2));
        assertEquals("Taken at 08:00", row(list, 1, android.R.id.text2));
        ImageView icon = (ImageView) adapter.getView(5, null, list).findViewById(android.R.id.icon);
        assertEquals(R.drawable.ic_comment_black_18dp, shadowOf(icon.getDrawable()).getCreatedFromResId());
        // a row without the icon keeps its space
        assertEquals(textLeft(list, 5), textLeft(list, 3));
        // Row 2 is today's pill (current pill 3), and its background is the R.color.clicked
        // colour.
        assertEquals(activity.getResources().getColor(R.color.clicked),
                ((ColorDrawable) adapter.getView(2, null, list).getBackground()).getColor());
        TextView message = (TextView) ((View) list.getParent()).findViewById(android.R.id.message);
        // Worked numbers: the average is 08:00 because only pill 1 has a time. The current pill is
        // 3 because the pack began two days ago. Demo pills begin at index 21, and today is index
        // 2, so 21 - 2 = 19 days.
        assertEquals("Average take time: 08:00\nCurrent pill: 3\n19 days to the demo pills", message.getText().toString());
    }

    @Test
    public void pillsCalendarShowsTheSelectedDaysNoteAndTimeAndGoesBackToToday() {
        MainActivity activity = packWithTimesAndNotes();
        App.writeNote(activity, 2, "today's note", DialogInterface.BUTTON_NEUTRAL);

        shadowOf(activity).clickMenuItem(R.id.pillsCalendar);
        // The calendar fragment is looked up in R.id.container only after idling.
        App.idle();
        PillCalendarDialog calendar = (PillCalendarDialog) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        TextView notes = (TextView) calendar.getView().findViewById(R.id.notesView);
        assertEquals("today's note", notes.getText().toString());
        // The arrow span marks the start date and dot spans mark noted days, both found by
        // scanning the calendar's day texts.
        assertTrue(hasSpan(calendar.getCalendarView(), StartDateArrowSpan.class));
        assertTrue(hasSpan(calendar.getCalendarView(), DotSpan.class));

        // Selecting yesterday (pill 1) switches the notes view to its take time. Note the colon,
        // which the list dialog's "Taken at" text lacks.
        calendar.onDateSelected(calendar.getCalendarView(), day(-1), true);
        assertEquals("Taken at: 08:00", notes.getText().toString());
        // Moving a month back and then pressing today must restore both today's note and the
        // current month, whose current date is its first day.
        calendar.getCalendarView().goToPrevious();
        calendar.getView().findViewById(R.id.today).performClick();
        assertEquals("today's note", notes.getText().toString());
        CalendarDay today = CalendarDay.today();
        assertEquals(CalendarDay.from(today.getYear(), today.getMonth(), 1), calendar.getCalendarView().getCurrentDate());

        // Back closes the calendar, leaving the container empty.
        activity.onBackPressed();
        App.idle();
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.container));
    }

    @Test
    public void decoratorsMarkTakenDemoStartAndNotedDaysFromTheStoredPills() {
        MainActivity activity = packWithTimesAndNotes();
        // The data is loaded directly from the database, without opening the calendar screen.
        PillCalendarDialog.Data data = new DbHelper(activity).loadCalendarData();
        Calendar start = DateUtils.getCalendarFromStringDate(App.daysAgo(2));

        TakenPillDecorator taken = new TakenPillDecorator(activity, data.takenDates);
        // Yesterday (pill 1) is a taken date and today is not.
        assertTrue(taken.shouldDecorate(day(-1)));
        assertFalse(taken.shouldDecorate(day(0)));
        DemoPillDecorator demo = new DemoPillDecorator(activity, data.demoDates);
        // The first demo pill, index 21, falls on start + 21 = day(19). Day 18 is the last active
        // pill.
        assertTrue(demo.shouldDecorate(day(19)));
        assertFalse(demo.shouldDecorate(day(18)));
        StartDateDecorator startDate = new StartDateDecorator(activity, data.startDates);
        assertTrue(startDate.shouldDecorate(day(-2)));
        assertFalse(startDate.shouldDecorate(day(-1)));
        // Only day -2 carries a note ("first" on pill 0).
        EventDecorator notes = new EventDecorator(0, data.eventDates);
        assertTrue(notes.shouldDecorate(day(-2)));
        assertFalse(notes.shouldDecorate(day(-1)));
        AvailablePillDecorator available = new AvailablePillDecorator(activity, data.availableDates, data.takenDates, start, 7);
        // Today's untaken pill is available. Yesterday's is taken, and day 19 is a demo pill. Day
        // 26 is 28 days after the start, the first day of the next pack, and it is decorated.
        assertTrue(available.shouldDecorate(day(0)));
        assertFalse(available.shouldDecorate(day(-1)));
        assertFalse(available.shouldDecorate(day(19)));
        assertTrue(available.shouldDecorate(day(26)));
        // data.data is keyed by the pill's date in yyyy-MM-dd.
        assertEquals("first", data.data.get(DateUtils.getFormatDateAddValuesToNow("yyyy-MM-dd", 0, 0, -2)).getNote());
    }
}
