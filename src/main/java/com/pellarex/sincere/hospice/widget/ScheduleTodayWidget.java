package com.pellarex.sincere.hospice.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.RemoteViews;

import com.pellarex.sincere.hospice.R;
import com.pellarex.sincere.hospice.activity.DashboardActivity;
import com.pellarex.sincere.hospice.object.Visit;
import com.pellarex.sincere.hospice.security.SecurePreferences;

import java.util.List;

/**
 * App widget provider that points each placed widget's list at WidgetService for its rows and
 * makes tapping a row open DashboardActivity.
 */
public class ScheduleTodayWidget extends AppWidgetProvider {

    // DATA
    Context context;
    RemoteViews remoteViews;
    SharedPreferences sharedPreferences;
    String visitJson;
    String patientJson;

    // Native visit list holder
    private List<Visit> visitList;
    private List<Visit> visitsToday;

    // Secure prefs
    private SecurePreferences prefs;


    // Constants
    public static final String USERPREFERENCES = "userPreferences";
    public static final String userID = "userID";
    public static final String agencyID = "agencyID";


    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        System.out.println("Widget onUpdate!");

        // Runs once per widget instance being updated. An empty id array updates nothing.
        for (int i = 0; i < appWidgetIds.length; i++) {
            this.context = context;

            // Get the widget view and associate its data...
            Intent svc = new Intent(context, WidgetService.class);

            // Get shared preferences...
            sharedPreferences = context.getSharedPreferences(context.getString(R.string.db_master), Context.MODE_PRIVATE);
            patientJson = sharedPreferences.getString(context.getString(R.string.patientKey), null);
            visitJson = sharedPreferences.getString(context.getString(R.string.allVisitsKey), null);

            // Instantiate the RemoteViews object for the app widget layout.
            remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_schedule_today);


            // Set up the collection
            remoteViews.setRemoteAdapter(R.id.visitList, svc);

            // Create an Intent to launch DashboardActivity
            Intent intent = new Intent(context, DashboardActivity.class);
            // Request code 0 with FLAG_UPDATE_CURRENT means all widgets share one PendingIntent. A
            // later call replaces its extras instead of creating a new one. From Android 12 a missing
            // mutability flag throws; it is mutable so the rows can fill it in.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

            // Collection rows cannot carry their own PendingIntents. They fill in this template,
            // so without it tapping a row does nothing.
            remoteViews.setPendingIntentTemplate(R.id.visitList, pendingIntent);

            // Instruct the widget manager to update the widget
            appWidgetManager.updateAppWidget(appWidgetIds[i], remoteViews);
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

}
