/*
 * Marks each day in the given collection with a corner dot in the pink_title color. The days are
 * copied into a HashSet when the decorator is built, so each check is a hash lookup.
 */
package com.qualatra.pill.dialogs.decorators;

import android.content.Context;

import com.qualatra.pill.R;
import com.qualatra.pill.dialogs.spans.CornerDotSpan;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

import java.util.Collection;
import java.util.HashSet;

/**
 * Decorate several days with a corner dot
 */
public class DemoPillDecorator implements DayViewDecorator {


    Context context;
    private HashSet calendarDays;

    public DemoPillDecorator(Context context, Collection<CalendarDay> dates) {
        this.calendarDays = new HashSet<>(dates);
        this.context = context;
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        // Matching uses CalendarDay equality, so only the exact year, month and day match.
        return calendarDays.contains(day);
    }

    @Override
    public void decorate(DayViewFacade view) {

        // The color is read from resources each time a day is decorated.
        view.addSpan(new CornerDotSpan(10, context.getResources().getColor(R.color.pink_title)));
    }
}
