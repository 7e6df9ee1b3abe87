/*
 * Tests composing a message. The dashboard's drawer opens the messages page, its compose button
 * starts CreateMessageActivity, and the user picker dialog sets recipients by ticking checkboxes.
 * One test sends to the users left ticked and finds the message among the sent ones. The other
 * recreates the screen to check the draft is kept, then makes the send fail by replacing the
 * stored postToken.
 */
package com.pellarex.sincere.hospice.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.pellarex.sincere.hospice.Harness;
import com.pellarex.sincere.hospice.R;
import com.pellarex.sincere.hospice.fragment.InboxFragmentTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CreateMessageActivityTest {
    /** Opens the messages screen from the dashboard's drawer and taps its compose button. */
    private static Intent compose(DashboardActivity dashboard) {
        ((NavigationView) dashboard.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_messages, 0);
        // The compose button exists only once the messages page is attached, so the wait guards
        // the click.
        Harness.waitFor(() -> dashboard.findViewById(R.id.fab) != null);
        dashboard.findViewById(R.id.fab).performClick();
        return Harness.waitForStart(dashboard);
    }

    /** Opens the user picker, taps the checkboxes of the rows in turn and closes it with the button. */
    private static void pick(CreateMessageActivity compose, int button, int... rows) {
        compose.findViewById(R.id.tvUsers).performClick();
        // The picker is the newest dialog after the tap on the recipients field.
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView users = (ListView) picker.findViewById(R.id.lvUserList);
        // The user rows fill in after the picker opens; two message users are expected.
        Harness.waitFor(() -> users.getChildCount() == 2);
        for (int row : rows) {
            // Each tap toggles that row's checkbox, so a row listed twice ends unticked.
            users.getChildAt(row).findViewById(R.id.userChecBox).performClick();
        }
        // BUTTON_POSITIVE applies the ticks, and BUTTON_NEGATIVE leaves the recipients unchanged.
        picker.getButton(button).performClick();
        // Closing is awaited so the next step sees the recipients the button left.
        Harness.waitFor(() -> !picker.isShowing());
    }

    @Test
    public void sendsToTheUsersLeftTickedInThePicker() {
        Harness.signIn();
        ActivityController<DashboardActivity> screen = Robolectric.buildActivity(DashboardActivity.class).setup();
        DashboardActivity dashboard = screen.get();
        CreateMessageActivity compose = Harness.open(compose(dashboard), CreateMessageActivity.class);

        // Picker rows follow the message users: Sam Ortiz (7), Lee Park (17). Tick 17, tick 7, untick 7.
        pick(compose, DialogInterface.BUTTON_POSITIVE, 1, 0, 0);
        // Only user 17 stays ticked: row 1 ticks 17, row 0 ticks 7, and row 0 again unticks 7.
        // Each chosen id is followed by a space.
        assertEquals("17 ", ((TextView) compose.findViewById(R.id.tvSelectedUsers)).getText().toString());
        // Ticking 7 again and cancelling leaves the recipients as they were shown.
        pick(compose, DialogInterface.BUTTON_NEGATIVE, 0);

        ((EditText) compose.findViewById(R.id.etSubject)).setText("Chaplain for Mrs. Delgado");
        ((EditText) compose.findViewById(R.id.etMessage)).setText("Could you visit her this week?");
        shadowOf(compose).clickMenuItem(R.id.action_send);
        // The compose screen finishing marks a successful send.
        Harness.waitFor(compose::isFinishing);
        // Resuming the dashboard reloads its lists, so the sent message appears.
        screen.pause().resume();
        View sent = InboxFragmentTest.row(dashboard, "Chaplain for Mrs. Delgado");
        // In this row, the senderName view reads the recipient's name.
        assertEquals("Lee Park", ((TextView) sent.findViewById(R.id.senderName)).getText().toString());
    }

    @Test
    public void keepsTheDraftWhenRecreatedAndSaysWhenTheServerRefusesTheSend() {
        Harness.signIn();
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        ActivityController<CreateMessageActivity> screen = Robolectric.buildActivity(CreateMessageActivity.class, compose(dashboard)).setup();
        ((EditText) screen.get().findViewById(R.id.etSubject)).setText("Supplies for Mr. Greene");
        // recreate destroys the activity and builds it again from saved state, so the subject must
        // survive the rebuild.
        CreateMessageActivity compose = screen.recreate().get();
        assertEquals("Supplies for Mr. Greene", ((EditText) compose.findViewById(R.id.etSubject)).getText().toString());

        // Once the agency's access key has changed on the server, the send fails and the draft stays open.
        pick(compose, DialogInterface.BUTTON_POSITIVE, 1);
        // Only the local postToken changes while the server keeps the real key, so the send is
        // refused.
        Harness.prefs().put("postToken", "expired");
        shadowOf(compose).clickMenuItem(R.id.action_send);
        ClinicalInstructionsActivityTest.snackbar(compose, "Failed to send message.");
        // A failed send leaves the activity open with its draft.
        assertFalse(compose.isFinishing());
    }
}
