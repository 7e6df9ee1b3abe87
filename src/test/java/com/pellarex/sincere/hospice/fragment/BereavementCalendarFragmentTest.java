/*
 * Tests the bereavement calendar page of the dashboard with helpers shared from the visits
 * calendar test. page opens the drawer item, rows reads the day list, tapEvent taps an event the
 * week view has drawn, and refresh reruns the fragment's reload. The first test checks the day
 * list, the month and week toggles, and an event's detail dialog. The second checks that an event
 * already drawn still behaves after one reload fails on a bad token and another returns nothing.
 */
package com.pellarex.sincere.hospice.fragment;

import static com.pellarex.sincere.hospice.fragment.VisitsCalendarFragmentTest.page;
import static com.pellarex.sincere.hospice.fragment.VisitsCalendarFragmentTest.rows;
import static com.pellarex.sincere.hospice.fragment.VisitsCalendarFragmentTest.tapEvent;
import static com.pellarex.sincere.hospice.fragment.VisitsCalendarFragmentTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Dialog;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.pellarex.sincere.hospice.Harness;
import com.pellarex.sincere.hospice.R;
import com.pellarex.sincere.hospice.activity.DashboardActivity;
import com.pellarex.sincere.hospice.security.SecurePreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BereavementCalendarFragmentTest {
    @Test
    public void showsTheDisciplinesBereavementsAndTheirDetails() {
        // The nurse's discipline 3 has bereavement 8003 today; her user id 12 would find none.
        DashboardActivity d = page(R.id.nav_bereavement_calendar);
        Harness.waitFor(() -> rows(d).equals(List.of("Greene, Helen 16:00 - 16:30")));

        d.findViewById(R.id.fab_sheet_item_month).performClick();
        assertEquals(View.VISIBLE, d.findViewById(R.id.monthView).getVisibility());
        d.findViewById(R.id.fab_sheet_item_week).performClick();
        assertEquals(View.VISIBLE, d.findViewById(R.id.weekView).getVisibility());

        tapEvent(d, 16);
        View details = ((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView();
        assertEquals("Greene, Helen", text(details, R.id.dialogName));
        assertEquals("Description: Condolence call", text(details, R.id.dialogVisitType));
    }

    @Test
    public void shownEventsStaySafeToTapAfterARefreshThatFailsOrFindsNone() {
        DashboardActivity d = page(R.id.nav_bereavement_calendar);
        Harness.waitFor(() -> rows(d).equals(List.of("Greene, Helen 16:00 - 16:30")));
        // The fragment is looked up by its tag so that its reload can be called directly.
        BereavementCalendarFragment calendar = (BereavementCalendarFragment) d.getSupportFragmentManager().findFragmentByTag("Bereavement Calendar");

        // A refresh once the session has ended on the server keeps the events and their details.
        SecurePreferences prefs = Harness.prefs();
        String token = prefs.getString("userToken");
        prefs.put("userToken", "expired");
        VisitsCalendarFragmentTest.refresh(d, calendar::executeRequestVisits);
        // The real token is put back right after the failing reload, so the second reload below
        // fails for its own reason, the other discipline, and not for this one.
        prefs.put("userToken", token);
        tapEvent(d, 16);
        Dialog details = ShadowDialog.getLatestDialog();
        assertEquals("Greene, Helen", text(((MaterialDialog) details).getCustomView(), R.id.dialogName));

        // One that finds none for the discipline (as for discipline 7) opens nothing for the old event.
        prefs.put("disciplineId", "7");
        VisitsCalendarFragmentTest.refresh(d, calendar::executeRequestVisits);
        tapEvent(d, 16);
        // getLatestDialog still returns the last dialog shown. Identity with the dialog captured
        // earlier is therefore how the test shows that this tap opened no new one.
        assertSame(details, ShadowDialog.getLatestDialog());
    }
}
