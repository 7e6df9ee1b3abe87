/*
 * Drives the schedule widget end to end. A signed-in user syncs from the dashboard. The widget's
 * RemoteViews are then applied in a host view and its list rows are read. For a user with no
 * visits, WidgetService's view factory is queried directly. The rows come from the visit list that
 * the sync caches in the db_master preferences, and tapping a row must start DashboardActivity.
 */
package com.pellarex.sincere.hospice.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.pellarex.sincere.hospice.Harness;
import com.pellarex.sincere.hospice.R;
import com.pellarex.sincere.hospice.activity.DashboardActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScheduleTodayWidgetTest {
    /** The app fills the visit cache when it syncs. */
    private static Application synced() {
        Application app = (Application) Harness.app();
        // Performs a click on the sync action of a freshly set-up DashboardActivity. The wait
        // below then polls until a value appears under allVisitsKey.
        Robolectric.buildActivity(DashboardActivity.class).setup().get().findViewById(R.id.action_sync).performClick();
        Harness.waitFor(() -> app.getSharedPreferences(app.getString(R.string.db_master), Context.MODE_PRIVATE)
                .getString(app.getString(R.string.allVisitsKey), null) != null);
        return app;
    }

    @Test
    public void listsTodaysVisitsFromTheCacheAndARowOpensTheApp() {
        Harness.signIn();
        Application app = synced();

        // Placed on the home screen; its views are applied in a host view as a launcher does, which
        // asks WidgetService for the rows and inflates them with RemoteViews.
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));
        int id = widgets.createWidget(ScheduleTodayWidget.class, R.layout.widget_schedule_today);
        ListView list = ((ScheduleTodayWidget) widgets.getAppWidgetProviderFor(id)).remoteViews
                .apply(app, new AppWidgetHostView(app)).findViewById(R.id.visitList);
        // Lays the list out at 480 by 800 pixels so that ListView creates its child views. Without
        // this layout pass, getChildCount would return zero.
        list.layout(0, 0, 480, 800);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(((TextView) list.getChildAt(i).findViewById(R.id.patientName)).getText() + " "
                    + ((TextView) list.getChildAt(i).findViewById(R.id.visitTime)).getText());
        }
        // The expected order is not by start time, since the 07:00 row is third. A change that
        // reorders or sorts the rows will fail this assertion.
        assertEquals(Arrays.asList("Marsh, Ellen 09:00 - 10:00", "Greene, Walter 13:00 - 14:00", "Greene, Walter 07:00 - 08:00",
                "Marsh, Ellen 16:00 - 17:00"), rows);

        // Robolectric's host leaves out the collection-item flag that RemoteViewsService sets, so
        // the first row is bound again as a real host binds it, then tapped.
        RemoteViews row = Robolectric.setupService(WidgetService.class).onGetViewFactory(new Intent(app, WidgetService.class)).getViewAt(0);
        row.addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD);
        row.reapply(app, list.getChildAt(0));
        // Passes position 0 and id 0 to simulate tapping the first row. The activity it starts is
        // then read from the application's shadow.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals(DashboardActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aUserWithNoVisitsGetsNoRows() {
        // Signs in as a different user, whose synced cache gives the factory no visits. A count of
        // zero means the widget shows no rows.
        Harness.signIn("17", "Chaplain#2024");
        Application app = synced();
        assertEquals(0, Robolectric.setupService(WidgetService.class).onGetViewFactory(new Intent(app, WidgetService.class)).getCount());
    }
}
