/*
 * Draws a small dot in the color given by the caller under each day in the set. PillCalendarDialog
 * passes its event dates with the pink0 color. The dates are copied into a HashSet so each day
 * check is a lookup.
 */
package com.qualatra.pill.dialogs.decorators;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;
import com.prolificinteractive.materialcalendarview.spans.DotSpan;

import java.util.Calendar;
import java.util.Collection;
import java.util.HashSet;

/**
 * Decorate several days with a dot
 */
public class EventDecorator implements DayViewDecorator {

    private int color;
    HashSet<CalendarDay> data;

    private final Calendar calendar = Calendar.getInstance();

    public EventDecorator(int color, Collection<CalendarDay> dates) {
        this.color = color;
        this.data = new HashSet<>(dates);
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        return data.contains(day);
    }

    @Override
    public void decorate(DayViewFacade view) {


        // DotSpan takes a radius of 5 and the stored color, and the same settings are used for
        // every matching day.
        view.addSpan(new DotSpan(5, color));
    }
}
