/*
 * Draws the regular pill on calendar days. It marks every day listed as available, and also any
 * other day that is neither a demo day for the pack start date nor in the taken set. Both date
 * collections are copied into HashSets when the decorator is built.
 */
package com.qualatra.pill.dialogs.decorators;

import android.content.Context;

import com.qualatra.pill.R;
import com.qualatra.pill.dialogs.spans.PillSpan;
import com.qualatra.pill.utils.DateUtils;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

import java.util.Calendar;
import java.util.Collection;
import java.util.HashSet;

/**
 * Decorate available (not demo, not taken) days with a pill
 */
public class AvailablePillDecorator implements DayViewDecorator {

    private Context mContext;

    private  HashSet takenDays;
    private HashSet availableDays;

    /**
     * Scratch Calendar that is overwritten for each day checked, so DateUtils.isDemoPill gets a
     * Calendar without a new one being made per day.
     */
    private final Calendar calendar = Calendar.getInstance();

    Calendar startDate;
    int demoPills;

    public AvailablePillDecorator(Context context, Collection<CalendarDay> availableDates, Collection<CalendarDay> takenDates, Calendar startDate, int demoPills) {
        this.availableDays = new HashSet<>(availableDates);
        this.takenDays = new HashSet<>(takenDates);
        this.mContext = context;
        this.startDate = startDate;
        this.demoPills = demoPills;
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        day.copyTo(calendar);

        boolean available = (availableDays.contains(day));


        // Since !available is always true in the second operand, this works out to available or
        // (not demo and not taken). Example: a day that is not listed, not a demo day and not
        // taken is decorated, while a taken day that is not listed as available is skipped.
        return  available || (!available && !DateUtils.isDemoPill(startDate, calendar, demoPills) && !takenDays.contains(day));
    }

    @Override
    public void decorate(DayViewFacade view) {
        view.addSpan(new PillSpan(mContext.getResources().getDrawable(R.drawable.theme2_pill)));
    }
}
