package com.pellarex.sincere.hospice;

import android.app.Application;
import android.content.Context;

/**
 * Keeps the application context for the helpers that are called without one, such as Check.Ping.
 */
public class SincereApplication extends Application {
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
