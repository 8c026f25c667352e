/*
 * Shows the taken-pill drawable on days the user has already taken. The given dates are copied
 * into a HashSet, and each matching day gets a PillSpan built from the pill_taken drawable. In
 * PillCalendarDialog this decorator is added after AvailablePillDecorator, which already skips
 * taken days unless they are also listed as available.
 */
package com.qualatra.pill.dialogs.decorators;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.qualatra.pill.R;
import com.qualatra.pill.dialogs.spans.PillSpan;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

import java.util.Calendar;
import java.util.Collection;
import java.util.HashSet;

/**
 * Decorate taken days with a taken pill
 */
public class TakenPillDecorator implements DayViewDecorator {

    Drawable icon;
    private HashSet<CalendarDay> data;
    private final Drawable pillDrawable;


    private final Calendar calendar = Calendar.getInstance();
    private final Context mContext;

    public TakenPillDecorator(Context context, Collection<CalendarDay> dates) {
        this.data = new HashSet<>(dates);
        this.pillDrawable = context.getResources().getDrawable(R.drawable.theme2_checkbox_selector);
        this.icon = context.getResources().getDrawable(R.drawable.pill_taken);
        this.mContext = context;
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
       // Matching uses CalendarDay equality, so only the exact year, month and day match.
       return data.contains(day);
    }

    @Override
    public void decorate(DayViewFacade view) {
         // pill_taken is fetched from resources on each call, and a new PillSpan is built for each
         // matching day.
         view.addSpan(new PillSpan(mContext.getResources().getDrawable(R.drawable.pill_taken)));
    }
}
