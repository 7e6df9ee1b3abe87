package com.pellarex.sincere.hospice.widget;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.pellarex.sincere.hospice.R;
import com.pellarex.sincere.hospice.connectivity.webservice.VisitService;
import com.pellarex.sincere.hospice.object.Visit;
import com.pellarex.sincere.hospice.security.SecurePreferences;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Supplies the rows for the widget's visit list. Visits are read from the cache and filtered to
 * today once, when the factory is constructed.
 */
public class WidgetViewsFactory implements RemoteViewsService.RemoteViewsFactory {

    private Context context;
    private int appWidgetId;

    // Native visit list holder
    private List<Visit> visitList;
    private List<Visit> visitsToday;

    // Secure prefs
    private SecurePreferences prefs;


    // Constants
    public static final String USERPREFERENCES = "userPreferences";
    public static final String userID = "userID";
    public static final String agencyID = "agencyID";

    public WidgetViewsFactory(Context context, Intent intent) {
        this.context = context;
        // Falls back to INVALID_APPWIDGET_ID when the launching intent carries no widget id.
        appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);

        // Get the saved data JSON
        SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.db_master), Context.MODE_PRIVATE);
        // When nothing is cached, filtering is skipped and both visitList and visitsToday stay
        // null.
        String allVisitDatesString = sharedPreferences.getString(context.getString(R.string.allVisitsKey), null);

        // If the database OBJECT isn't null
        if (allVisitDatesString != null) {
            //convert JSON to list
            visitList = VisitService.getAllVisitDatesFromCache(allVisitDatesString);

            filterVisits();
        }
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onDataSetChanged() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public int getCount() {
        return visitsToday == null ? 0 : visitsToday.size();
    }

    @Override
    public RemoteViews getViewAt(int i) {
        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.widget_visit_row);

        // Bind the visit's row text as the calendar's day list shows it
        rv.setTextViewText(R.id.patientName, visitsToday.get(i).getPatientLname() + ", " + visitsToday.get(i).getPatientFname());
        rv.setTextViewText(R.id.visitTime, visitsToday.get(i).getStartTime() + " - " + visitsToday.get(i).getEndTime());
        // A tap fills in the list's template intent, which opens the app.
        rv.setOnClickFillInIntent(R.id.widgetRow, new Intent());

        return rv;
    }

    @Override
    public RemoteViews getLoadingView() {
        // Null lets the host show its default loading view.
        return null;
    }

    @Override
    public int getViewTypeCount() {
        // Every row inflates widget_visit_row, so there is one view type.
        return 1;
    }

    @Override
    public long getItemId(int i) {
        // The id is the row position. With hasStableIds true, a row's identity is tied to its
        // position.
        return i;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }


    /**
     * Keeps visits whose date falls on the current calendar day, using the default locale and time
     * zone.
     */
    private void filterVisits(){

        Date today = new Date();
        // Rebuilt on every call, so filtering again never duplicates entries.
        visitsToday = new ArrayList<>();

        //Filter out visit dates
        for (int i = 0; visitList.size() > i; i++){
            // The one row of a user with no visits (visit plan id "null") gives no row, as the calendar reads it.
            if ("null".equals(visitList.get(i).getVisitPlanId())) continue;
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
                // Parsing and then re-formatting normalises the text, so a single-digit month or
                // day still matches its zero-padded form.
                Date visitDate = sdf.parse(visitList.get(i).getActualVisitDate());

                // Compare calendar days, not exact instants
                if(sdf.format(visitDate).equals(sdf.format(today))) {
                    System.out.print("Visit today!");

                    visitsToday.add(visitList.get(i));

                }
            } catch (ParseException e) {
                // An unparseable date drops only that visit. The loop continues with the rest.
                e.printStackTrace();
            }
        }
    }
}
