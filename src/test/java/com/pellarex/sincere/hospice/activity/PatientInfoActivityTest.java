/*
 * Tests the patient info screen opened from the dashboard's patient list or from today's visit on
 * the calendar. dashboard() clears the dashboard's static patient and visit lists before building
 * it, so the wait on patients reflects this load and not an earlier test's. fromVisit opens the
 * visit calendar, finds the card whose time text matches and follows the intent it starts. The
 * tests check details, the map card, the extras each menu item and fab sheet action passes on, and
 * that a missed visit posted with a reason is flagged both on the server and in SQLite.
 */
package com.pellarex.sincere.hospice.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pellarex.sincere.hospice.Harness;
import com.pellarex.sincere.hospice.R;
import com.pellarex.sincere.hospice.connectivity.webservice.VisitService;
import com.pellarex.sincere.hospice.object.Visit;
import com.pellarex.sincere.hospice.storage.DBAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp") // room for all of today's visits under the calendar
public class PatientInfoActivityTest {
    /**
     * Formatted in the default locale, unlike the other tests, and compared with UI text and the
     * stored visit date.
     */
    private static final String TODAY = new SimpleDateFormat("MM/dd/yyyy").format(new Date());

    static DashboardActivity dashboard() {
        Harness.signIn();
        // These fields are static and can hold values from an earlier test in the same run.
        DashboardActivity.patients = null;
        DashboardActivity.visits = null;
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        Harness.waitFor(() -> DashboardActivity.patients != null);
        return dashboard;
    }

    /** Opens the visit calendar and taps today's visit with these times. */
    static PatientInfoActivity fromVisit(DashboardActivity dashboard, String times) {
        ((NavigationView) dashboard.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_visit_calendar, 0);
        RecyclerView visits = (RecyclerView) dashboard.findViewById(R.id.visitList);
        // A one-element array so the lambda can hand out the matched card.
        View[] row = new View[1];
        // Searches the whole window for a cardView whose visitTime text equals times, e.g. "13:00
        // - 14:00".
        Harness.waitFor(() -> (row[0] = DashboardNavigationTest.find(dashboard.getWindow().getDecorView(),
                v -> v.getId() == R.id.cardView && times.equals(text(v, R.id.visitTime)))) != null);
        row[0].performClick();
        return Harness.open(Harness.waitForStart(dashboard), PatientInfoActivity.class);
    }

    /**
     * Returns null when the id is missing or is not a TextView, so a mismatch fails an equals
     * check rather than throwing.
     */
    private static String text(View in, int id) {
        View v = in.findViewById(id);
        return v instanceof TextView ? ((TextView) v).getText().toString() : null;
    }

    private static String text(Activity in, int id) {
        return text(in.getWindow().getDecorView(), id);
    }

    @Test
    public void fromTheListShowsDetailsTheMapAndEachPatientScreen() {
        DashboardActivity dashboard = dashboard();
        RecyclerView list = (RecyclerView) dashboard.findViewById(R.id.patientList);
        Harness.waitFor(() -> list.getChildCount() == 2);
        // The first row's view button opens patient 1001.
        list.getChildAt(0).findViewById(R.id.viewPatientButton).performClick();
        PatientInfoActivity info = Harness.open(Harness.waitForStart(dashboard), PatientInfoActivity.class);
        DashboardNavigationTest.dismissPrompt(info); // the more icon
        DashboardNavigationTest.dismissPrompt(info); // the map button
        assertTrue(info.getSharedPreferences(info.getString(R.string.db_master), Context.MODE_PRIVATE).getBoolean("PatientInfoGuideIsDone", false));

        assertEquals("Marsh, Ellen B", text(info, R.id.patientName));
        assertEquals("MR-1001", text(info, R.id.mrNum));
        assertEquals("555-0140", text(info, R.id.physicianNumber));
        // Opened from the list there is no visit, so the visit date row stays hidden.
        assertEquals(View.GONE, info.findViewById(R.id.visitDateLayout).getVisibility());
        info.findViewById(R.id.fabViewMap).performClick();
        assertEquals(View.VISIBLE, info.findViewById(R.id.mapCardView).getVisibility());
        assertTrue(text(info, R.id.mapLocation).contains("39.7990, -89.6440"));

        // Parallel arrays; each menu item must start screens[i] with the same patient, episode and
        // name extras.
        int[] items = {R.id.action_visit_notes, R.id.action_documents, R.id.action_wound_images,
                R.id.action_comm_notes, R.id.action_physician_orders, R.id.action_posted_visits};
        Class<?>[] screens = {VisitNoteListActivity.class, DocumentActivity.class, WoundImageActivity.class,
                CommNotesActivity.class, PhysicianOrderActivity.class, PostedVisitActivity.class};
        for (int i = 0; i < items.length; i++) {
            shadowOf(info).clickMenuItem(items[i]);
            // getNextStartedActivity consumes the intent, so each loop pass reads its own.
            Intent next = shadowOf(info).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            assertEquals("1001", next.getStringExtra("patientId"));
            assertEquals("501", next.getStringExtra("episodeId"));
            assertEquals("Marsh, Ellen B", next.getStringExtra("patientName"));
            assertTrue(next.getBooleanExtra("isFromPatientList", false));
        }
    }

    @Test
    public void fromAVisitShowsTheVisitAndItsSheetActions() {
        // The 13:00 to 14:00 visit belongs to patient 1002 under visit plan 2002.
        PatientInfoActivity info = fromVisit(dashboard(), "13:00 - 14:00");
        assertEquals("MR-1002", text(info, R.id.mrNum)); // found in the patient list by getID()
        // Date and time range are joined by two spaces.
        assertEquals(TODAY + "  13:00 - 14:00", text(info, R.id.visitDate));

        // The fab opens the sheet each time before an item in it is tapped.
        info.findViewById(R.id.fab).performClick();
        info.findViewById(R.id.fab_sheet_item_view_map).performClick();
        assertEquals(View.VISIBLE, info.findViewById(R.id.mapCardView).getVisibility());
        info.findViewById(R.id.fab).performClick();
        info.findViewById(R.id.fab_sheet_item_verify_visit).performClick();
        Intent verify = shadowOf(info).getNextStartedActivity();
        assertEquals(VisitVerifyActivity.class.getName(), verify.getComponent().getClassName());
        assertEquals("12", verify.getStringExtra("userID"));
        assertEquals("1002", verify.getStringExtra("patientID"));
        assertEquals("2002", verify.getStringExtra("visitPlanId"));
        assertEquals("13:00", verify.getStringExtra("startTime"));
        // visitId is passed as an empty string, not left out.
        assertEquals("", verify.getStringExtra("visitId"));

        shadowOf(info).clickMenuItem(R.id.action_visit_note);
        Intent note = shadowOf(info).getNextStartedActivity();
        assertEquals(VisitNoteActivity.class.getName(), note.getComponent().getClassName());
        assertEquals(TODAY, note.getStringExtra("visitDate"));
        // The note opens with isViewable "1" and today's date.
        assertEquals("1", note.getStringExtra("isViewable"));
    }

    @Test
    public void postsAVisitAsMissedWithTheReason() {
        DashboardActivity dashboard = dashboard();
        dashboard.findViewById(R.id.action_sync).performClick(); // the visits reach SQLite
        Harness.waitFor(() -> dashboard.findViewById(R.id.refreshOverlay).getVisibility() == View.GONE);
        // The 16:00 to 17:00 visit is plan 2008 for patient 1001.
        PatientInfoActivity info = fromVisit(dashboard, "16:00 - 17:00");

        info.findViewById(R.id.fab).performClick();
        info.findViewById(R.id.fab_sheet_item_post_missed_visit).performClick();
        MaterialDialog reason = (MaterialDialog) ShadowDialog.getLatestDialog();
        reason.getInputEditText().setText("Patient was admitted to hospital");
        // The reason typed into the dialog's input is posted on confirm.
        reason.getActionButton(DialogAction.POSITIVE).performClick();
        // The wait ends when the confirmation text is shown anywhere in the window.
        Harness.waitFor(() -> DashboardNavigationTest.find(info.getWindow().getDecorView(), v -> v instanceof TextView
                && "Visit posted as missed.".equals(((TextView) v).getText().toString())) != null);

        String token = Harness.prefs().getString("userToken");
        // Plan 2008 is picked from all of the nurse's visits; get() throws if it is missing.
        Visit served = VisitService.getAllVisitDates(Harness.AGENCY, Harness.NURSE, token, info).stream()
                .filter(v -> "2008".equals(v.getVisitPlanId())).findFirst().get();
        assertEquals("1", served.getIsMissedVisit());
        // Today's stored visits for patient 1001 must hold the same missed flag as the server.
        Visit stored = new DBAdapter(info).getVisits(Harness.NURSE, TODAY, null, null, "1001", false).stream()
                .filter(v -> "2008".equals(v.getVisitPlanId())).findFirst().get();
        assertEquals("1", stored.getIsMissedVisit());
    }
}
