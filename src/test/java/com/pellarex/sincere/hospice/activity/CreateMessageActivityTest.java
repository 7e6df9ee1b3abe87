package com.pellarex.sincere.hospice.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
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

    @Test
    public void sendsToTheUsersLeftTickedInThePicker() {
        Harness.signIn();
        ActivityController<DashboardActivity> screen = Robolectric.buildActivity(DashboardActivity.class).setup();
        DashboardActivity dashboard = screen.get();
        ((NavigationView) dashboard.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_messages, 0);
        Harness.waitFor(() -> dashboard.findViewById(R.id.fab) != null);
        dashboard.findViewById(R.id.fab).performClick();
        CreateMessageActivity compose = Harness.open(Harness.waitForStart(dashboard), CreateMessageActivity.class);

        // Picker rows follow the message users: Sam Ortiz (7), Lee Park (17). Tick 17, tick 7, untick 7.
        compose.findViewById(R.id.tvUsers).performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        ListView users = (ListView) picker.findViewById(R.id.lvUserList);
        Harness.waitFor(() -> users.getChildCount() == 2);
        users.getChildAt(1).findViewById(R.id.userChecBox).performClick();
        users.getChildAt(0).findViewById(R.id.userChecBox).performClick();
        users.getChildAt(0).findViewById(R.id.userChecBox).performClick();
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Harness.waitFor(() -> !picker.isShowing());
        assertEquals("17 ", ((TextView) compose.findViewById(R.id.tvSelectedUsers)).getText().toString());

        ((EditText) compose.findViewById(R.id.etSubject)).setText("Chaplain for Mrs. Delgado");
        ((EditText) compose.findViewById(R.id.etMessage)).setText("Could you visit her this week?");
        shadowOf(compose).clickMenuItem(R.id.action_send);
        Harness.waitFor(compose::isFinishing);
        screen.pause().resume();
        View sent = InboxFragmentTest.row(dashboard, "Chaplain for Mrs. Delgado");
        assertEquals("Lee Park", ((TextView) sent.findViewById(R.id.senderName)).getText().toString());
    }
}
