package com.prolificinteractive.materialcalendarview;

/**
 * Per-day check that answers with an int instead of a boolean.
 */
public interface BatchDayViewDecorator {

    /**
     * Decide how the decorator will decorate this day view
     */
    public int shouldDecorate(CalendarDay day);

    /**
     * Apply decorate to a facade
     *
     * @param view the view to apply decorations to
     */
    public void decorate(DayViewFacade view);
}
