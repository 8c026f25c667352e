/*
 * Marks each start date in the given collection with an arrow span in the pink_title color. The
 * dates are copied into a HashSet when the decorator is built, so each day check is a lookup that
 * uses CalendarDay equality.
 */
package com.qualatra.pill.dialogs.decorators;

import android.content.Context;

import com.qualatra.pill.R;
import com.qualatra.pill.dialogs.spans.StartDateArrowSpan;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

import java.util.Collection;
import java.util.HashSet;

/**
 * Decorate start days with an arrow
 */
public class StartDateDecorator implements DayViewDecorator {


    Context context;
    private HashSet calendarDays;

    public StartDateDecorator(Context context, Collection<CalendarDay> dates) {
        this.calendarDays = new HashSet<>(dates);
        this.context = context;
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        return calendarDays.contains(day);
    }

    @Override
    public void decorate(DayViewFacade view) {
        // The color is read from resources each time, and 10 is passed to StartDateArrowSpan along
        // with it.
        view.addSpan(new StartDateArrowSpan(10, context.getResources().getColor(R.color.pink_title)));
    }
}
