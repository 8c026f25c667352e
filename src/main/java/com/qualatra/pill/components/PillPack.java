/*
 * A grid of 28 Pill views plus 7 weekday headers, inflated from R.layout.pack. drawInterface binds
 * a PillFragment.Data to the whole pack. For each pill it sets the index tag, the PillData, the
 * checked state, the demo style and a numbered, dated label, then fills the headers.
 * setPillPointer moves the focus drawable between two pills. setClockFormat reports whether the
 * time format changed, so the caller knows to redraw labels with changeLabelsText or
 * updatePillLabel. Data.pills needs at least 28 entries, indexed like pillIds.
 */
package com.qualatra.pill.components;

import android.content.Context;
import android.support.v7.widget.GridLayout;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.qualatra.pill.R;
import com.qualatra.pill.ui.PillFragment;
import com.qualatra.pill.utils.Constants;
import com.qualatra.pill.utils.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class PillPack extends GridLayout {
    /**
     * Array order defines each pill's index, which is used as its tag, as the label number (index
     * + 1) and as the offset into Data.pills.
     */
    Integer[] pillIds = {R.id.pill00, R.id.pill01, R.id.pill02, R.id.pill03, R.id.pill04, R.id.pill05, R.id.pill06,
            R.id.pill07, R.id.pill08, R.id.pill09, R.id.pill10, R.id.pill11, R.id.pill12, R.id.pill13, R.id.pill14,
            R.id.pill15, R.id.pill16, R.id.pill17, R.id.pill18, R.id.pill19, R.id.pill20, R.id.pill21, R.id.pill22,
            R.id.pill23, R.id.pill24, R.id.pill25, R.id.pill26, R.id.pill27};

    Integer[] daysLabelIds = {R.id.weekDay00, R.id.weekDay01, R.id.weekDay02, R.id.weekDay03, R.id.weekDay04,
            R.id.weekDay05, R.id.weekDay06};

    /**
     * Filled in init from the inflated layout, in pillIds order.
     */
    Pill[] pill = new Pill[pillIds.length];

    int PILLS_NUM = pillIds.length;

    /**
     * Passed to PillData.getFormatTime when a label is drawn; setClockFormat replaces it.
     */
    String clockFormat = "HH:mm";

    /**
     * Tracks the last label visibility applied, so setLabelsVisibility can skip work when nothing
     * changes.
     */
    private boolean visibile = true;

    public PillPack(Context context) {
        super(context);
        init();
    }

    public PillPack(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PillPack(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Every constructor runs this, so the pill array is ready before any listener or drawing call.
     */
    private void init() {
        inflate(getContext(), R.layout.pack, this);

        for (int i = 0; i < pillIds.length; i++) {
            pill[i] = (Pill) findViewById(pillIds[i]);
        }

        visibile = true;
    }


    public void setClickListener(OnClickListener clickListener) {
        for (int i = 0; i < pillIds.length; i++) {
            pill[i].setClickListener(clickListener);
        }
    }
    public void setLongClickListener(OnLongClickListener clickListener) {
        for (int i = 0; i < pillIds.length; i++) {
            pill[i].setLongClickListener(clickListener);
        }
    }


    /**
     * Does nothing when the requested visibility matches the one stored, which avoids restarting
     * fades.
     */
    public void setLabelsVisibility(boolean b, boolean performAnimation) {
        if (b != visibile) {
            for (int i = 0; i < pillIds.length; i++) {
                pill[i].setLabelVisibility(b, performAnimation);
            }
            visibile = b;
        }
    }
        /**
         * Returns true only when the format really changed; labels are not redrawn here.
         */
        public boolean setClockFormat (String newFormat){
            boolean update = false;
        if (!clockFormat.equals(newFormat)) {
            clockFormat = newFormat;
            update = true;
        }

        return update;
        }

        public void changeLabelsText (PillFragment.Data data){

            // Stays 0 when there is no start date, so each label is dated today plus its own
            // index.
            int currentPillByDate = 0;
            for (int i = 0; i < pillIds.length; i++) {
                if (data.startDate != null) {
                    currentPillByDate = DateUtils.getPillNumFromDate(data.startDate);
                }

                drawPillLabel(data, i, currentPillByDate);
            }
        }

        public void drawInterface (PillFragment .Data data,int currentPill, boolean informationEnabled){
            int currentPillByDate = 0;

            for (int i = 0; i < pillIds.length; i++) {
                Pill pill = (Pill) findViewById(pillIds[i]);
                // The index becomes the checkbox tag, which lets the shared click listener tell
                // which pill was pressed.
                pill.setTag(i);
                pill.setPillData(data.pills[i]);

                // A pill is shown checked only if it comes before the current pill and is not
                // available. Example: with currentPill 5, an unavailable pill 3 is checked, while
                // pill 5 and later are always unchecked.
                if (currentPill > i && !data.pills[i].isAvailable()) {
                    pill.setChecked(true);
                } else {
                    pill.setChecked(false);
                }

                // The last demoPills pills use the demo style. Example: with demoPills 7, indexes
                // 21 to 27 are demo pills.
                if (i >= pillIds.length - data.demoPills) {
                    pill.isDemoPill(true);
                } else {
                    pill.isDemoPill(false);
                }

                if (data.startDate != null) {
                    currentPillByDate = DateUtils.getPillNumFromDate(data.startDate);
                }
                drawPillLabel(data, i, currentPillByDate);

                pill.setLabelVisibility(informationEnabled, true);
            }
            // Keeps the stored visibility in line with what was just applied, so the next
            // setLabelsVisibility compares against it.
            visibile = informationEnabled;



            final int WEEK_DAYS = 7;

            SimpleDateFormat sdfDate = new SimpleDateFormat(DateUtils.DD_MM_YYYY, Locale.getDefault());
            Date recieveDate = null;
            Calendar cal = Calendar.getInstance();
            if (data.startDate != null) {
                try {
                    recieveDate = sdfDate.parse(data.startDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                cal.setTime(recieveDate);
            }

            for (int i = 0; i < WEEK_DAYS; i++) {
                TextView weekDay = (TextView) findViewById(daysLabelIds[i]);
                // "EEEEE" asks for the weekday of the start date plus i days, so header i matches
                // column i of the grid.
                String day = DateUtils.getFormatDateAddValuesToDate("EEEEE", data.startDate, 0, 0, i);
                // A name longer than two characters is cut to its first letter so the headers fit.
                if (day.length() > 2) {
                    day = day.substring(0, 1);
                }
                weekDay.setText(day);
            }

        }

    public void setPillPointer(PillFragment.Data data, int currentPill, int focusId, int unfocusedId){
        //set background for unfocused pill
        Pill curPillCB;
        // The bounds check lets callers pass -1 or any out-of-range value when there is no
        // previous focus to clear.
        if (unfocusedId >= 0 && unfocusedId < PILLS_NUM) {
            curPillCB = (Pill) findViewById(pillIds[unfocusedId]);
            if (unfocusedId >= PILLS_NUM - data.demoPills) {
                curPillCB.isDemoPill(true);
            } else {
                curPillCB.isDemoPill(false);
            }
        }

        //set background for focused pill
        if (focusId >= 0 && focusId < PILLS_NUM) {
            // The focused drawable is applied only when the focus lands on today's pill; any other
            // focusId changes nothing here.
            if (focusId == currentPill) { // only for today pill
                curPillCB = (Pill) findViewById(pillIds[focusId]);
                if (focusId >= PILLS_NUM - data.demoPills) {
                    curPillCB.isDemoPillChecked(true);
                } else {
                    curPillCB.isDemoPillChecked(false);
                }
            }
        }
    }


    public View getPillView(int index){
        return pill[index].getPillView();
    }

    public void drawPillLabel(PillFragment.Data data, int pillNum, int currentPillByDate){
        String strFormat;
        // A pill with a recorded take time uses the format that includes that time.
        if (data.pills[pillNum].getTookTime() == null) {
            strFormat = Constants.STR_LABEL_FORMAT;
        } else {
            strFormat = Constants.STR_LABEL_WITH_TOOK_TIME_FORMAT;
        }

        // The label shows the 1-based number, a date and the time. The date is today shifted by
        // pillNum - currentPillByDate days; with currentPillByDate 3, pill 5 gets today plus 2
        // days and pill 1 gets today minus 2.
        String strLabel = String.format(strFormat,
                pillNum + 1,
                DateUtils.getFormatDateAddValuesToNow(
                        "dd/MM", 0, 0, pillNum- currentPillByDate), // how many days to add to the date by pill number
                data.pills[pillNum].getFormatTime(clockFormat)
        );
        pill[pillNum].setText(strLabel);
    }

    /**
     * Redraws a single label, for example after its PillData changed, without rebinding the whole
     * pack.
     */
    public void updatePillLabel(PillFragment.Data data, int pillNum, int currentPillByDate){
        drawPillLabel(data, pillNum, currentPillByDate);
    }



}
