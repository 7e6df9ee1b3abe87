/*
 * Decorates today's cell in a MaterialCalendarView month view with a thin ring in the accent
 * colour and a bold day number. The calendar calls shouldDecorate for each day, then applies
 * decorate to the days that pass. Because CalendarDay equality compares year, month and day, only
 * one cell matches.
 */
package com.pellarex.sincere.hospice.graphics;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.text.style.StyleSpan;

import com.pellarex.sincere.hospice.R;
import com.pellarex.sincere.hospice.helper.Converter;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;

/**
 * Base decoration of the month view: today is shown in bold inside a ring of the accent colour,
 * which stays visible under the selection circle.
 */
public class CalendarDecorator implements DayViewDecorator {

    /**
     * Used to resolve the accent colour and the screen density for the ring width.
     */
    private Context context;

    public CalendarDecorator(Context context) {
        this.context = context;
    }

    @Override
    public boolean shouldDecorate(CalendarDay day) {
        return CalendarDay.today().equals(day);
    }

    @Override
    public void decorate(DayViewFacade view) {
        GradientDrawable ring = new GradientDrawable();
        ring.setShape(GradientDrawable.OVAL);
        // The stroke is 2 dp converted to pixels, so a density of 3 gives 6 pixels. The oval is
        // given no fill colour, so only the ring shows.
        ring.setStroke(new Converter().dipToPixels(context, 2), ContextCompat.getColor(context, R.color.accent_color));
        view.setBackgroundDrawable(ring);
        view.addSpan(new StyleSpan(Typeface.BOLD));
    }
}
