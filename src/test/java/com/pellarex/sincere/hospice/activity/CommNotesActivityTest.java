/*
 * Covers the comm notes screen opened from a patient's menu: finding a note row by its
 * description, the details dialog, creating a note, restoring the patient name from saved state,
 * and a failed physician lookup. The shared helper first makes a save fail by replacing the stored
 * postToken with an invalid value. It then restores the key and taps again.
 */
package com.pellarex.sincere.hospice.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pellarex.sincere.hospice.Harness;
import com.pellarex.sincere.hospice.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CommNotesActivityTest {
    /** Taps the form's button and confirms while the agency's access key is wrong: the form stays open and says it failed; then taps it again with the key right. */
    static void tappedAgainOnceTheKeyIsRight(Activity form, String button, String failure) {
        // The real key is read first so it can be put back after the failing attempt.
        String key = Harness.prefs().getString("postToken");
        Harness.prefs().put("postToken", "expired");
        // Harness.click finds the button by its text; confirming the dialog that opens sends the
        // request.
        Harness.click(form, button);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        ClinicalInstructionsActivityTest.snackbar(form, failure);
        Harness.prefs().put("postToken", key);
        // This second tap opens a new confirm dialog, which the caller confirms itself.
        Harness.click(form, button);
    }

    /** Mrs. Marsh's comm notes, the details of one, and a new note with her physician looked up by intake. */
    @Test
    public void listsShowsAndCreatesCommNotes() {
        PatientInfoActivity info = Harness.patientInfo("1001");
        shadowOf(info).clickMenuItem(R.id.action_comm_notes);
        // The controller is kept so the list can later be paused, resumed and have its state
        // saved.
        ActivityController<CommNotesActivity> screen = Robolectric.buildActivity(CommNotesActivity.class, Harness.waitForStart(info)).setup();
        CommNotesActivity list = screen.get();
        // A row's description holds the note's subject and comment on two lines, joined by a
        // newline.
        View row = Harness.row(list, "Medication question\nSon asked about the evening dose; explained the schedule.");
        assertEquals("10:30 AM", ((TextView) row.findViewById(R.id.time)).getText().toString());

        row.findViewById(R.id.cardView).performClick();
        // The details dialog is a MaterialDialog whose custom view holds the fields checked below.
        View details = ((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView();
        assertEquals("Dr. Alan Pierce", ((TextView) details.findViewById(R.id.tvPhysicianContent)).getText().toString());
        assertTrue(((CheckBox) details.findViewById(R.id.cbisreasonOthers)).isChecked());

        list.findViewById(R.id.fab).performClick();
        CreateCommNotesActivity create = Harness.open(Harness.waitForStart(list), CreateCommNotesActivity.class);
        TextView physician = (TextView) create.findViewById(R.id.etPhysicianName);
        // The physician is filled in by a background lookup, so the test waits for text before
        // checking it.
        Harness.waitFor(() -> physician.getText().length() > 0);
        // The form shows last name, first name and initial, unlike the details dialog's "Dr."
        // form.
        assertEquals("Pierce, Alan R", physician.getText().toString());
        ((TextView) create.findViewById(R.id.etCallerName)).setText("Paul Marsh");
        ((TextView) create.findViewById(R.id.etOther)).setText("Fall at home");
        ((TextView) create.findViewById(R.id.etComments)).setText("No injury; reviewed fall precautions.");
        tappedAgainOnceTheKeyIsRight(create, "Save", "Failed to create communication notes.");
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // The form finishing is the sign that the save went through.
        Harness.waitFor(create::isFinishing);

        // Pausing and resuming the list makes it show the new note.
        screen.pause().resume();
        Harness.row(list, "Fall at home\nNo injury; reviewed fall precautions.");

        // The name shown comes back from saved state as well as from the intent.
        Bundle saved = new Bundle();
        screen.saveInstanceState(saved);
        // Built with no intent, so the name can only come from the bundle.
        CommNotesActivity restored = Robolectric.buildActivity(CommNotesActivity.class).create(saved).get();
        assertEquals("Marsh, Ellen B", ((TextView) restored.findViewById(R.id.patientName)).getText().toString());

        // Once the session has ended on the server, a failed physician lookup leaves the form uncovered.
        Harness.prefs().put("userToken", "expired");
        list.findViewById(R.id.fab).performClick();
        CreateCommNotesActivity failed = Harness.open(Harness.waitForStart(list), CreateCommNotesActivity.class);
        // Only the refresh overlay hiding is awaited; it shows that a failed lookup still uncovers
        // the form.
        Harness.waitFor(() -> failed.findViewById(R.id.refreshOverlay).getVisibility() == View.GONE);
    }
}
