/*
 * Tests the licences page. After sign-in it waits for the dashboard's own fetch to put a count of
 * 1 on the drawer item, then opens the page and checks both licences' status text and colours,
 * with the expired one shown in the error colour. A pull then refreshes the list, and the test
 * checks that it was rebuilt with the colour kept. Last, a refresh that completes after the user
 * has left must still replace the adapter.
 */
package com.pellarex.sincere.hospice.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Menu;
import android.support.design.widget.NavigationView;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.pellarex.sincere.hospice.Harness;
import com.pellarex.sincere.hospice.R;
import com.pellarex.sincere.hospice.activity.DashboardActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LicensesFragmentTest {
    /**
     * Only rows that are currently laid out are scanned. The method returns the status view of the
     * first row whose description matches, or null, and callers dereference the result, so a
     * missing row makes the test throw.
     */
    private static TextView status(RecyclerView list, String description) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (description.equals(((TextView) list.getChildAt(i).findViewById(R.id.description)).getText().toString())) {
                return (TextView) list.getChildAt(i).findViewById(R.id.status);
            }
        }
        return null;
    }

    @Test
    public void listsTheLicencesWithTheExpiredOneInRedAndRefreshes() throws Exception {
        Harness.signIn();
        // The static cache is cleared so the dashboard fetches licences again instead of reusing a
        // list from an earlier test.
        DashboardActivity.certs = null;
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        Menu menu = ((NavigationView) dashboard.findViewById(R.id.nav_view)).getMenu();
        // The dashboard's own fetch has marked the expired licence on the drawer before the page opens.
        Harness.waitFor(() -> "1".equals(((TextView) MenuItemCompat.getActionView(menu.findItem(R.id.nav_certs))).getText().toString()));
        menu.performIdentifierAction(R.id.nav_certs, 0);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = (RecyclerView) dashboard.findViewById(R.id.licencesList);
        // Two rows, one expired and one active, are what the assertions below expect.
        Harness.waitFor(() -> list.getChildCount() == 2);

        int red = dashboard.getResources().getColor(R.color.error_color);
        assertEquals("Expired", status(list, "CPR Certification").getText().toString());
        assertEquals(red, status(list, "CPR Certification").getCurrentTextColor());
        assertEquals("Active", status(list, "Registered Nurse Licence").getText().toString());
        assertEquals(dashboard.getResources().getColor(R.color.secondary_text), status(list, "Registered Nurse Licence").getCurrentTextColor());

        RecyclerView.Adapter<?> shown = list.getAdapter();
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) dashboard.findViewById(R.id.swipeRefreshLayout);
        PatientListFragmentTest.pullToRefresh(swipe);
        // The row count stays at two, so a new adapter instance is what marks a completed refresh.
        Harness.waitFor(() -> !swipe.isRefreshing() && list.getAdapter() != shown && list.getChildCount() == 2);
        assertEquals(red, status(list, "CPR Certification").getCurrentTextColor());

        // A refresh that ends after the user has left the page still takes its list.
        RecyclerView.Adapter<?> refreshed = list.getAdapter();
        PatientListFragmentTest.refreshedAfterLeaving(dashboard, swipe);
        assertNotSame(refreshed, list.getAdapter());
    }
}
