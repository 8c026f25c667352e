/*
 * Shows a month calendar of pill days, with the note and taken time stored for the selected day
 * shown below it. onViewCreated reads the pack start date and demo pill count from preferences and
 * loads a Data bundle from the database. It hands the Data date lists to five day decorators and
 * the per-day map to setEventsData. Selecting a day, by touch or through setSelected, formats it
 * as yyyy-MM-dd, looks that key up in eventsData and fades the note view in. selectedDate is kept
 * while the fragment is hidden, so the same day is selected again when it is shown.
 */
package com.qualatra.pill.dialogs;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import com.qualatra.pill.R;
import com.qualatra.pill.dialogs.decorators.AvailablePillDecorator;
import com.qualatra.pill.dialogs.decorators.DemoPillDecorator;
import com.qualatra.pill.dialogs.decorators.EventDecorator;
import com.qualatra.pill.dialogs.decorators.StartDateDecorator;
import com.qualatra.pill.dialogs.decorators.TakenPillDecorator;
import com.qualatra.pill.utils.DateUtils;
import com.qualatra.pill.utils.Preferences;
import com.qualatra.pill.utils.database.DbHelper;
import com.qualatra.pill.utils.database.PillData;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnDateSelectedListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

public class PillCalendarDialog extends Fragment implements OnDateSelectedListener {


    MaterialCalendarView mCalendarView;
    TextView mNoteView;
    /**
     * Day that setSelected applies to the widget. It starts as today, is taken from the widget
     * when the fragment is hidden, and the Today button resets it to today.
     */
    private CalendarDay selectedDate;
    /**
     * Keys must use the yyyy-MM-dd form that onDateSelected builds, or no note is found for a day.
     */
    private Hashtable<String, PillData> eventsData;
    private Hashtable<String, PillData> takenDates;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set default selected date to today
        selectedDate = CalendarDay.today();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_pill_calendar, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mCalendarView = (MaterialCalendarView) view.findViewById(R.id.calendarView);

        mCalendarView.setOnDateChangedListener(this);

        mCalendarView.setDateTextAppearance(R.style.CustomDayTextAppearance);

        mNoteView = (TextView) view.findViewById(R.id.notesView);

        Button edit = (Button) view.findViewById(R.id.edit);
        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // Moves the visible month to today and selects it, which also refreshes the note through
        // setSelected.
        Button today = (Button) view.findViewById(R.id.today);
        today.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedDate = CalendarDay.today();
                mCalendarView.setCurrentDate(selectedDate);
                setSelected();
            }
        });

        // The days are decorated from the stored pills, with the pack's start date and demo pills
        // from the settings.
        Preferences prefs = new Preferences(getActivity());
        // If no start date is stored, today's formatted date is used, so a fresh install treats
        // today as the pack start.
        Calendar startDate = DateUtils.getCalendarFromStringDate(prefs.get(getString(R.string.PREFS_START_DATE), DateUtils.getFormatToday()));
        // The demo pill count defaults to "7". Integer.valueOf throws NumberFormatException if the
        // stored value is not an integer.
        int demoPills = Integer.valueOf(prefs.get(getString(R.string.PREFS_DEMO_PILLS), "7"));
        DbHelper dbHelper = new DbHelper(getActivity());
        Data data = dbHelper.loadCalendarData();
        // The helper is closed right after the single load, so everything the decorators and notes
        // need must already be in the returned Data.
        dbHelper.close();
        // Each decorator checks every visible day against its own list, so a day found in several
        // lists gets a span from each matching decorator.
        mCalendarView.addDecorators(
                new AvailablePillDecorator(getActivity(), data.availableDates, data.takenDates, startDate, demoPills),
                new TakenPillDecorator(getActivity(), data.takenDates),
                new DemoPillDecorator(getActivity(), data.demoDates),
                new EventDecorator(getResources().getColor(R.color.pink0), data.eventDates),
                new StartDateDecorator(getActivity(), data.startDates));
        // eventsData must be set before setSelected, or the first note lookup finds nothing and
        // the note stays empty.
        setEventsData(data.data);
        setSelected();
    }

    public MaterialCalendarView getCalendarView(){
        return mCalendarView;
    }

    @Override
    public void onDateSelected(@NonNull MaterialCalendarView widget, @NonNull CalendarDay date, boolean selected) {

        // Format date
        Calendar cal = Calendar.getInstance();
        // The selected CalendarDay is copied into a Calendar so DateUtils can format it into the
        // same yyyy-MM-dd key used by eventsData.
        date.copyTo(cal);
        String dateStr = DateUtils.getFormatDateAddValuesToCalendar("yyyy-MM-dd", cal,0,0,0);

        // Set content with date
        setNoteText(dateStr);


        // Animate with fade in animation
        Animation fadeInAnimation = AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in);
        mNoteView.startAnimation(fadeInAnimation);

    }

    /**
     * Builds the format string only from the parts that exist. For example, note "Headache" with a
     * taken time of 08:30 gives "Headache", a newline, the taken_at label, ": " and "08:30". With
     * no taken time only "%1$s" remains, and String.format ignores the extra arguments. Days with
     * no entry clear the view.
     */
    private void setNoteText(String dateStr) {
        // Set note content with date
        if(eventsData != null && eventsData.containsKey(dateStr)) {

            PillData pill = eventsData.get(dateStr);
            String textFormat = "";
            if(!pill.getNote().equals(""))
            {
                textFormat = "%1$s";
            }

            if(pill.getTookTime() != null)
            {
                if(!textFormat.equals(""))
                    textFormat+="\n";
                textFormat += "%2$s: %3$s";
            }

            String text = String.format(  textFormat, pill.getNote(), getString(R.string.taken_at), DateUtils.getFormatDateAddValuesToCalendar("HH:mm", pill.getTookTime(), 0, 0, 0));


            SpannableString spannableText = new SpannableString(text);
            if(pill.getTookTime() != null)
            {
                // The styled span starts just past the note and its newline. For the 8-character
                // note "Headache" it starts at 9, so the label and the time are shrunk to 0.75
                // size and colored. With no note it starts at 0.
                int start = 0;
                if(!pill.getNote().equals(""))
                    start = pill.getNote().length() + 1;

                // Apply (smaller) text size to time
                spannableText.setSpan(new RelativeSizeSpan( 0.75f),start , text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                // Apply text color to time
                spannableText.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.pink1)), start, text.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


            }
            mNoteView.setText(spannableText);

        }
        else{
            // Reset content
            mNoteView.setText("");
        }
    }


    /**
     * Selects the stored day in the widget and calls onDateSelected itself, so the note always
     * matches the selection. It does nothing when selectedDate is null.
     */
    public void setSelected() {
        if(selectedDate != null)
        {
            mCalendarView.setSelectedDate(selectedDate);
            onDateSelected(mCalendarView,selectedDate, true);
        }

    }

    public void setEventsData(Hashtable<String, PillData> eventsData) {
        this.eventsData = eventsData;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Log.i("HIDDEN", ""+selectedDate.toString()+" "+hidden);
        if(hidden)
        {
            // Keeps the widget's current selection while the fragment is hidden, so it can be
            // applied again when the fragment is shown.
            if(mCalendarView.getSelectedDate() != null)
                selectedDate = mCalendarView.getSelectedDate();
        }
        else{
            // Posting delays the restore until the calendar view's queued work runs, after the
            // fragment is visible again.
            mCalendarView.post(new Runnable() {
                @Override
                public void run() {
                    setSelected();
                }
            });
        }

    }

    /**
     * Holds what DbHelper.loadCalendarData returns. Each list feeds one decorator in
     * onViewCreated, and data maps yyyy-MM-dd strings to the PillData shown as notes.
     */
    public static class Data {

        public List<CalendarDay> availableDates = new ArrayList<>();

        public List<CalendarDay> demoDates = new ArrayList<>();
        public List<CalendarDay> takenDates = new ArrayList<>();
        public List<CalendarDay> eventDates = new ArrayList<>();
        public Hashtable<String, PillData> data = new Hashtable<>();
        public HashMap<CalendarDay,Integer> testData = new HashMap<>();

        public List<CalendarDay> startDates = new ArrayList<>();

    }
}
