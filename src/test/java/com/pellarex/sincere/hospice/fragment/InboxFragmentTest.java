/*
 * Tests the dashboard's messages page and provides helpers that the sent-items and other tests
 * reuse. row finds a message card by subject anywhere in a window, swipeAround climbs from it to
 * its pull-to-refresh layout, and messages opens the page for the user just signed in. The tests
 * cover the send date under a Korean locale, a refresh failing on an expired token, leaving the
 * page while its delayed guide or a refresh is pending, and opening an unread message, then
 * replying to it and forwarding it. Most tests end by leaving the page so its pending guide cannot
 * reach a later test.
 */
package com.pellarex.sincere.hospice.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.pellarex.sincere.hospice.Harness;
import com.pellarex.sincere.hospice.R;
import com.pellarex.sincere.hospice.activity.ClinicalInstructionsActivityTest;
import com.pellarex.sincere.hospice.activity.CreateMessageActivity;
import com.pellarex.sincere.hospice.activity.DashboardActivity;
import com.pellarex.sincere.hospice.activity.MessageActivity;
import com.pellarex.sincere.hospice.connectivity.webservice.MessageService;
import com.pellarex.sincere.hospice.object.Message;
import com.pellarex.sincere.hospice.security.SecurePreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

@RunWith(RobolectricTestRunner.class)
public class InboxFragmentTest {

    /** The inbox or sent row on screen that shows the subject, once it is there. */
    public static View row(Activity screen, String subject) {
        final View[] found = new View[1];
        // The one-slot array lets the lambda hand back the view it found, since a lambda can only
        // assign into an effectively final local's contents. The whole tree is searched again each
        // time the condition is checked.
        Harness.waitFor(() -> (found[0] = find(screen.getWindow().getDecorView(), subject)) != null);
        return found[0];
    }

    private static View find(View v, String subject) {
        // A match needs both the cardView id and the exact subject text. The search runs depth
        // first, returns the first match and gives null when no card matches.
        if (v.getId() == R.id.cardView && ((TextView) v.findViewById(R.id.messageSubject)).getText().toString().equals(subject)) return v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View f = find(((ViewGroup) v).getChildAt(i), subject);
            if (f != null) return f;
        }
        return null;
    }

    /** The pull-to-refresh layout that holds the row. */
    static SwipeRefreshLayout swipeAround(View row) {
        View v = row;
        while (!(v instanceof SwipeRefreshLayout)) v = (View) v.getParent();
        return (SwipeRefreshLayout) v;
    }

    /** The dashboard of the user just signed in, on its messages page. */
    static DashboardActivity messages() {
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        ((NavigationView) dashboard.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_messages, 0);
        return dashboard;
    }

    @Test
    @Config(qualifiers = "ko")
    public void showsSendDatesWhateverTheDevicesLanguage() {
        Harness.signIn();
        DashboardActivity dashboard = messages();
        // Yesterday is formatted with fixed MM/dd/yyyy digits, so under the Korean qualifier a
        // match shows that the row's date does not follow the device language.
        String yesterday = LocalDate.now().minusDays(1).format(DateTimeFormatter.ofPattern("MM/dd/yyyy"));
        assertEquals(yesterday, ((TextView) row(dashboard, "Family meeting").findViewById(R.id.dateSent)).getText().toString());
        // The user leaves, so the page's guide, due 300 ms after it opened, comes to no later test.
        Harness.leavePage(dashboard, R.id.nav_support);
    }

    @Test
    public void aRefreshThatFailsStopsAndSaysSo() throws Exception {
        SecurePreferences prefs = Harness.signIn();
        DashboardActivity dashboard = messages();
        SwipeRefreshLayout swipe = swipeAround(row(dashboard, "Family meeting"));
        // Once the session has ended on the server, the inbox can't be fetched.
        prefs.put("userToken", "expired");
        PatientListFragmentTest.pullToRefresh(swipe);
        // The connection error snackbar is awaited first, so the failure path has run before the
        // spinner is checked.
        ClinicalInstructionsActivityTest.snackbar(dashboard, dashboard.getString(R.string.error_connection));
        assertFalse(swipe.isRefreshing());
        // The user leaves, so the page's guide, due 300 ms after it opened, comes to no later test.
        Harness.leavePage(dashboard, R.id.nav_support);
    }

    @Test
    public void leavingBeforeTheGuideOrARefreshIsDoneKeepsTheAppRunning() throws Exception {
        Harness.signIn();
        DashboardActivity dashboard = messages();
        // The page's guide is due 300 ms after it opens, and the user leaves just then.
        shadowOf(Looper.getMainLooper()).idle();
        // Idling first runs what is already due. The real 400 ms sleep then lets wall time pass
        // the guide's 300 ms delay before the page is left and the looper is idled again.
        Thread.sleep(400);
        Harness.leavePage(dashboard, R.id.nav_support);
        shadowOf(Looper.getMainLooper()).idle();

        // A refresh that ends after the user has left still keeps the inbox.
        Harness.leavePage(dashboard, R.id.nav_messages);
        SwipeRefreshLayout swipe = swipeAround(row(dashboard, "Family meeting"));
        // The static list is cleared first, so the assertion can only pass if the refresh that
        // ended late stored a new list.
        DashboardActivity.inboxList = null;
        PatientListFragmentTest.refreshedAfterLeaving(dashboard, swipe);
        assertTrue(DashboardActivity.inboxList.stream().anyMatch(m -> m.getSubject().equals("Family meeting")));
    }

    @Test
    public void opensTheUnreadMessageThenRepliesAndForwards() {
        // This user's inbox holds the unread message the test opens.
        Harness.signIn("17", "Chaplain#2024");
        DashboardActivity dashboard = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        NavigationView drawer = (NavigationView) dashboard.findViewById(R.id.nav_view);
        TextView badge = (TextView) MenuItemCompat.getActionView(drawer.getMenu().findItem(R.id.nav_messages));
        Harness.waitFor(() -> badge.getText().length() > 0);
        // The badge text stays empty until the unread count loads, so it is awaited before it is
        // parsed.
        int unread = Integer.parseInt(badge.getText().toString());

        drawer.getMenu().performIdentifierAction(R.id.nav_messages, 0);
        row(dashboard, "Chaplain visit").performClick();
        Intent opened = Harness.waitForStart(dashboard);
        // Opening one unread message lowers the count by one, and a count of 1 is expected to
        // leave the badge blank rather than show 0. For example, 3 becomes "2" and 1 becomes "".
        Harness.waitFor(() -> badge.getText().toString().equals(unread > 1 ? String.valueOf(unread - 1) : ""));
        // The server is asked directly whether message 9504 now carries an opened date.
        for (Message m : MessageService.getInbox("100", "17", "tok-17-d6e1", dashboard)) {
            if (m.getMsgId().equals("9504")) assertTrue(m.getOpenedDate().length() > 0);
        }

        MessageActivity message = Harness.open(opened, MessageActivity.class);
        assertEquals("Sam Ortiz", ((TextView) message.findViewById(R.id.tvSender)).getText().toString());
        ((EditText) message.findViewById(R.id.etMessageText)).setText("I can go on Friday.");
        message.findViewById(R.id.btnSendMessage).performClick();
        Harness.waitFor(message::isFinishing);
        boolean replied = false;
        for (Message m : MessageService.getSentItems("100", "17", "tok-17-d6e1", dashboard)) {
            // The |= makes the check pass if any sent item is the reply: the subject prefixed "Re
            // : ", addressed back to the sender, and text ending in ">>" plus the typed reply.
            replied |= m.getSubject().equals("Re : Chaplain visit") && m.getToUser().equals("Sam Ortiz")
                    && m.getMessageText().endsWith(">>I can go on Friday.");
        }
        assertTrue(replied);

        // The first message screen finished after sending, so the same intent is used to open the
        // message again for forwarding.
        MessageActivity again = Harness.open(opened, MessageActivity.class);
        shadowOf(again).clickMenuItem(R.id.action_forward_message);
        CreateMessageActivity forward = Harness.open(Harness.waitForStart(again), CreateMessageActivity.class);
        assertEquals("Fwd : Chaplain visit", ((EditText) forward.findViewById(R.id.etSubject)).getText().toString());
    }
}
