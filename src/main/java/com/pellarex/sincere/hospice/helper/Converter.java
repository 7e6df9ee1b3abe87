package com.pellarex.sincere.hospice.helper;

import android.content.Context;
import android.util.TypedValue;

public class Converter {

    /**
     * Converts density-independent pixels to pixels for this device's screen.
     */
    public int dipToPixels(Context context, float dip) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
                context.getResources().getDisplayMetrics()));
    }
}
