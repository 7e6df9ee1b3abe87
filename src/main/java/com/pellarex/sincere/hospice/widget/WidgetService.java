package com.pellarex.sincere.hospice.widget;

import android.content.Intent;
import android.widget.RemoteViewsService;

/**
 * Hands the widget's visit list a WidgetViewsFactory for its rows.
 */
public class WidgetService extends RemoteViewsService {

    @Override
    public RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new WidgetViewsFactory(getApplicationContext(), intent);
    }
}
