/*
 * Drives the physician-order screens under Robolectric. The test opens the order list from a
 * patient's info menu, checks one listed order's time and its details dialog, and creates a new
 * order on the create screen. It then checks that the new order is listed after the list pauses
 * and resumes. The list comes from an ActivityController built on the intent the info screen
 * started. That same controller later saves instance state, so a screen built with no intent can
 * show the patient name only from the saved bundle.
 */
package com.pellarex.sincere.hospice.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
public class PhysicianOrderActivityTest {
    /** Mrs. Marsh's physician orders, the details of one, and a new order for her physician looked up by intake. */
    @Test
    public void listsShowsAndCreatesOrders() {
        PatientInfoActivity info = Harness.patientInfo("1001");
        shadowOf(info).clickMenuItem(R.id.action_physician_orders);
        // The intent comes from the info screen's menu click, so the list opens with the extras
        // that click set; setup() runs the screen through create, start and resume.
        ActivityController<PhysicianOrderActivity> screen = Robolectric.buildActivity(PhysicianOrderActivity.class, Harness.waitForStart(info)).setup();
        PhysicianOrderActivity list = screen.get();
        View row = Harness.row(list, "Medication change");
        assertEquals("02:15 PM", ((TextView) row.findViewById(R.id.time)).getText().toString());

        row.findViewById(R.id.cardView).performClick();
        View details = ((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView();
        assertEquals("Increase morphine to 5 mg every 4 hours as needed.", ((TextView) details.findViewById(R.id.tvOrdersContent)).getText().toString());
        // The stored order has its read-back box ticked, and the details dialog has to show that
        // same state.
        assertTrue(((CheckBox) details.findViewById(R.id.cbReadBack)).isChecked());

        list.findViewById(R.id.fab).performClick();
        CreatePhysicianOrderActivity create = Harness.open(Harness.waitForStart(list), CreatePhysicianOrderActivity.class);
        TextView physician = (TextView) create.findViewById(R.id.etPhysicianName);
        // The physician name is filled in later from the patient's intake, so it is read only once
        // the field is no longer empty.
        Harness.waitFor(() -> physician.getText().length() > 0);
        assertEquals("Pierce, Alan R", physician.getText().toString());
        TextView type = (TextView) create.findViewById(R.id.etTypeofOrder);
        // The type of order is typed freely, so the field has to accept text input.
        assertTrue(type.onCheckIsTextEditor());
        type.setText("Oxygen therapy");
        ((TextView) create.findViewById(R.id.etPhysicianOrder)).setText("Oxygen 2 L/min by nasal cannula as needed.");
        ((CheckBox) create.findViewById(R.id.cbOrder)).setChecked(true);
        // Helper shared with CommNotesActivityTest; it is given the create button's label and the
        // failure message.
        CommNotesActivityTest.tappedAgainOnceTheKeyIsRight(create, "Create", "Failed to create physician order.");
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        Harness.waitFor(create::isFinishing);

        // Pausing and resuming the same controller makes the list reload, so the new order shows
        // without reopening the screen.
        screen.pause().resume();
        Harness.row(list, "Oxygen therapy").findViewById(R.id.cardView).performClick();
        details = ((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView();
        assertEquals("Oxygen 2 L/min by nasal cannula as needed.", ((TextView) details.findViewById(R.id.tvOrdersContent)).getText().toString());

        // The name shown comes back from saved state as well as from the intent.
        Bundle saved = new Bundle();
        screen.saveInstanceState(saved);
        // Built with no intent, so the patient name can only come from the bundle saved above.
        PhysicianOrderActivity restored = Robolectric.buildActivity(PhysicianOrderActivity.class).create(saved).get();
        assertEquals("Marsh, Ellen B", ((TextView) restored.findViewById(R.id.patientName)).getText().toString());
    }
}
