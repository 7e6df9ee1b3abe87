/*
 * Draws a small red dot under the number of each day in a set of visit dates that the caller
 * supplies. The set is consulted on every shouldDecorate call.
 */
package com.pellarex.sincere.hospice.graphics;

import android.graphics.Color;

import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;
import com.prolificinteractive.materialcalendarview.spans.DotSpan;

import java.util.HashSet;

/**
 * Marks each month-view day that has a visit with a dot under its number.
 */
public class CalendarVisitsDecorator implements DayViewDecorator {

    /**
     * DotSpan takes the radius in pixels, not dp, so the dot looks smaller on dense screens.
     */
    private static final float DOT_RADIUS = 5;
    private static final int DOT_COLOR = Color.rgb(0xE5, 0x39, 0x35);

    private HashSet<CalendarDay> dates;

    public CalendarVisitsDecorator(HashSet<CalendarDay> dates) {
        this.dates = dates;
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        // The lookup relies on CalendarDay equals and hashCode, so the set must hold CalendarDay
        // values for the exact days to mark.
        return dates.contains(day);
    }

    @Override
    public void decorate(DayViewFacade view) {
        view.addSpan(new DotSpan(DOT_RADIUS, DOT_COLOR));
    }
}
