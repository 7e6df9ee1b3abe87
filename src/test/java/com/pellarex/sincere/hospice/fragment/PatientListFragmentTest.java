/*
 * Tests the patient list on the dashboard and holds the pull-to-refresh helpers that the other
 * page tests share. pullToRefresh feeds the SwipeRefreshLayout a finger drag and then ends the
 * spinner's animation by hand so the refresh actually starts. refreshedAfterLeaving builds on it:
 * it lets the fetch finish and switches pages before the result is shown. The tests check row
 * content, photo loading and row expansion, then search filtering and a refresh that replaces the
 * adapter.
 */
package com.pellarex.sincere.hospice.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SearchView;
import android.widget.TextView;

import com.pellarex.sincere.hospice.Harness;
import com.pellarex.sincere.hospice.R;
import com.pellarex.sincere.hospice.activity.DashboardActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class PatientListFragmentTest {
    public static RecyclerView patientList(DashboardActivity dashboard) {
        RecyclerView list = (RecyclerView) dashboard.findViewById(R.id.patientList);
        // Waits for an adapter and exactly two bound rows, the size of the patient list these
        // tests expect.
        Harness.waitFor(() -> list.getAdapter() != null && list.getChildCount() == 2);
        return list;
    }

    /** Pulls to refresh, leaves the page once the fetch is done but before its result is shown, and waits for the spinner to stop. */
    static void refreshedAfterLeaving(DashboardActivity dashboard, SwipeRefreshLayout swipe) throws Exception {
        pullToRefresh(swipe);
        // Order matters here. Background work is finished before the page is left, so the result
        // arrives for a page no longer shown, which is the case under test.
        Harness.finishBackgroundWork();
        Harness.leavePage(dashboard, R.id.nav_support);
        Harness.waitFor(() -> !swipe.isRefreshing());
    }

    /** Pulls the list down until the spinner shows, as a finger would. */
    static void pullToRefresh(SwipeRefreshLayout swipe) throws Exception {
        long t = SystemClock.uptimeMillis();
        // The drag starts at y 150 and moves in 40 px steps from 170 to 650, which is thirteen
        // moves and 500 px in all. The assertion after the release confirms that this was far
        // enough to start refreshing.
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 150, 0));
        for (int y = 170; y <= 650; y += 40) {
            swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        swipe.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 650, 0));
        assertTrue(swipe.isRefreshing());
        // The refresh starts when the spinner's animation ends; Robolectric steps view animations
        // without calling View.onAnimationEnd, so the spinner is told as Android would.
        for (int i = 0; i < swipe.getChildCount(); i++) {
            View spinner = swipe.getChildAt(i);
            // The spinner is matched by the suffix of its class name, and onAnimationEnd is looked
            // up and called through reflection, so the class never has to be named.
            if (spinner.getClass().getName().endsWith("CircleImageView")) {
                Method animationEnd = spinner.getClass().getMethod("onAnimationEnd");
                animationEnd.setAccessible(true);
                animationEnd.invoke(spinner);
            }
        }
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void rowsShowEachPatientWithPhotoAndExpand() {
        Harness.signIn();
        // Clearing the static patient cache makes the dashboard load patients from the service
        // again.
        DashboardActivity.patients = null;
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        RecyclerView list = patientList(dashboard);
        View marsh = list.getChildAt(0);
        assertEquals("Marsh,", text(marsh, R.id.lName));
        assertEquals("MR-1001", text(marsh, R.id.patientMrNum));
        // The photo from GetImage replaces the 96 px placeholder, cropped to the 48 dp view.
        ImageView photo = (ImageView) marsh.findViewById(R.id.patientImage);
        // The bitmap width only becomes 48 once the fetched photo has replaced the placeholder, so
        // the width is what is waited on.
        Harness.waitFor(() -> ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() == 48);

        marsh.findViewById(R.id.cardView).performClick();
        // A second of looper time lets the expansion settle, and the row is read again afterwards
        // because the list may have rebound it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        marsh = list.getChildAt(0);
        assertEquals(View.VISIBLE, marsh.findViewById(R.id.otherInfo).getVisibility());
        assertEquals("14 Elm Street, Springfield, 62701", text(marsh, R.id.home));
    }

    @Test
    public void searchFiltersAndASwipeRefreshesFromTheServer() throws Exception {
        Harness.signIn();
        DashboardActivity.patients = null;
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        RecyclerView list = patientList(dashboard);
        SearchView search = (SearchView) dashboard.findViewById(R.id.svPatient);
        // The query is lower case, so a single match on MR-1002 shows that the filter ignores
        // case. Clearing the query brings both rows back.
        search.setQuery("mr-1002", false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getAdapter().getItemCount());
        search.setQuery("", false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, list.getAdapter().getItemCount());

        RecyclerView.Adapter<?> shown = list.getAdapter();
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) dashboard.findViewById(R.id.swipeRefreshLayout);
        pullToRefresh(swipe);
        Harness.waitFor(() -> !swipe.isRefreshing() && list.getAdapter() != shown);
        assertEquals(2, list.getAdapter().getItemCount());
    }
}
