/*
 * Batch decorator that returns a drawable resource id for each day instead of a yes/no. If the map
 * has an entry for the day, that id wins. Otherwise, days from the start date onward get the demo
 * pill on demo days and the regular pill on other days, and days before the start date get the
 * taken pill.
 */
package com.qualatra.pill.dialogs.decorators;

import android.content.Context;

import com.qualatra.pill.R;
import com.qualatra.pill.utils.DateUtils;
import com.prolificinteractive.materialcalendarview.BatchDayViewDecorator;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

import java.util.Calendar;
import java.util.HashMap;

import org.joda.time.DateTime;

/**
 * Picks the pill drawable for each day
 */
public class OneDecoratorTest implements BatchDayViewDecorator {

    HashMap<CalendarDay,Integer> data;
    /**
     * isDemoPill and span are scratch values, and each shouldDecorate call overwrites them.
     */
    boolean isDemoPill;
    int span;
    Context mContext;
    private final Calendar calendar = Calendar.getInstance();

    private final Calendar startDate;
    private final int demoPills;

    public OneDecoratorTest(Context context, HashMap<CalendarDay, Integer> data, Calendar startDate, int demoPills) {
        this.data = data;
        this.mContext = context;
        this.startDate = startDate;
        this.demoPills = demoPills;
    }

    @Override
    public int shouldDecorate(CalendarDay day) {

        day.copyTo(calendar);
        isDemoPill = DateUtils.isDemoPill(startDate, calendar, demoPills);

        DateTime c = new DateTime(calendar.getTimeInMillis());
        // Compares instants, so a day is "past" only if its copied time is strictly before the
        // stored start date's time.
        boolean isPast = c.isBefore(new DateTime(startDate.getTimeInMillis()));
        if(!isPast)
            span = R.drawable.theme2_pill;
        else
            span = R.drawable.pill_taken;

        // A map entry overrides the past and demo choices. Example: a demo day after the start
        // date with no entry gets theme2_demo_pill, while a demo day before the start date stays
        // pill_taken.
        if(data.containsKey(day)) {
            span = data.get(day);
        }
        else if(isDemoPill && !isPast)
            span = R.drawable.theme2_demo_pill;
        return span;
    }

    @Override
    public void decorate(DayViewFacade view) {
        // Only flags the view as decorated. The drawable choice is made entirely in
        // shouldDecorate.
        view.setIsDecorated(true);
    }
}
