/*
 * Walks a visit from patient info through Verify Visit to the clinical instructions list. It
 * answers one instruction in its response dialog and reopens it to see the saved answer. It then
 * sets an invalid token to check the failure and empty-list snackbars. The snackbar helper is also
 * used by the other activity tests to wait for a message.
 */
package com.pellarex.sincere.hospice.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pellarex.sincere.hospice.Harness;
import com.pellarex.sincere.hospice.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/**
 * The tall screen qualifier gives the list room to lay out its rows as child views, which
 * getChildAt needs.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class ClinicalInstructionsActivityTest {
    /** Taps the row and returns the "Path response" dialog that opens. */
    private static AlertDialog tap(ListView questions, int row) {
        // The previous dialog is kept so the wait ends only when a new one has opened, not on one
        // shown earlier.
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        // Position and id are both the row index, so tapping row 1 passes 1 and 1.
        questions.performItemClick(questions.getChildAt(row), row, row);
        Harness.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != before);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void readsTheVisitsInstructionsAndRespondsToOne() {
        // From a visit's patient info: Verify Visit, then the verify screen's clinical pathways item.
        PatientInfoActivity info = PatientInfoActivityTest.fromVisit(PatientInfoActivityTest.dashboard(), "09:00 - 10:00");
        info.findViewById(R.id.fab_sheet_item_verify_visit).performClick();
        VisitVerifyActivity verify = Harness.open(shadowOf(info).getNextStartedActivity(), VisitVerifyActivity.class);
        shadowOf(verify).clickMenuItem(R.id.action_clinical_pathways);
        ClinicalInstructionsActivity clinical = Harness.open(Harness.waitForStart(verify), ClinicalInstructionsActivity.class);

        ListView questions = (ListView) clinical.findViewById(R.id.lvQuestion);
        // Rows load in the background, so the list stays empty until the wait sees both of them.
        Harness.waitFor(() -> questions.getChildCount() == 2);
        assertEquals(View.GONE, clinical.findViewById(R.id.llProgress).getVisibility());
        assertEquals("Review the medication schedule with the caregiver.", ((TextView) questions.getChildAt(1)).getText().toString());

        AlertDialog open = tap(questions, 1);
        ((EditText) open.findViewById(R.id.etResponse)).setText("Caregiver knows the schedule");
        open.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        snackbar(clinical, "success");

        // Tapping an answered row again shows the saved text in place of the edit field.
        AlertDialog answered = tap(questions, 1);
        assertEquals(View.GONE, answered.findViewById(R.id.etResponse).getVisibility());
        assertEquals("Caregiver knows the schedule", ((TextView) answered.findViewById(R.id.tvResponseText)).getText().toString());

        // Once the session has ended on the server, a lookup says it failed and a reload leaves no row to tap.
        ReflectionHelpers.setField(clinical, "userToken", "expired");
        questions.performItemClick(questions.getChildAt(0), 0, 0);
        snackbar(clinical, "Failed to load the response. Please try again.");
        shadowOf(clinical).clickMenuItem(R.id.action_reload);
        // After the failed reload, this snackbar appears and the list is left with no rows.
        snackbar(clinical, "No clinical instructions found.");
        assertEquals(0, questions.getChildCount());
    }

    /** Waits for the snackbar text; the looper's clock moves on, so that a snackbar shown before it can animate out. */
    public static void snackbar(Activity screen, String text) {
        Harness.waitFor(() -> {
            // Each pass moves the looper clock on by 100 ms, so an earlier snackbar can animate
            // out and this one can show. The search covers the whole decor view tree.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return DashboardNavigationTest.find(screen.getWindow().getDecorView(),
                    v -> v instanceof TextView && text.equals(((TextView) v).getText().toString())) != null;
        });
    }
}
