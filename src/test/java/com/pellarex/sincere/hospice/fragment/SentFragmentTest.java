/*
 * Tests the sent tab of the messages page, reusing the inbox test's helpers to open the page and
 * find a row by subject. The first test switches tabs, opens a sent message and checks that its
 * screen shows the text with the reply area hidden. The second checks that a refresh finishing
 * after the user has left the page still stores the sent list.
 */
package com.pellarex.sincere.hospice.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pellarex.sincere.hospice.Harness;
import com.pellarex.sincere.hospice.R;
import com.pellarex.sincere.hospice.activity.DashboardActivity;
import com.pellarex.sincere.hospice.activity.MessageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SentFragmentTest {

    @Test
    public void listsSentMessagesAndOpensOne() {
        Harness.signIn();
        DashboardActivity dashboard = InboxFragmentTest.messages();
        // The tab strip only exists once the page is shown, so it is awaited before the tab at
        // child index 1 is tapped.
        Harness.waitFor(() -> dashboard.findViewById(R.id.navigationTabStrip) != null);
        ((ViewGroup) dashboard.findViewById(R.id.navigationTabStrip)).getChildAt(1).performClick();

        View sent = InboxFragmentTest.row(dashboard, "Visit schedule");
        assertEquals("Sam Ortiz", ((TextView) sent.findViewById(R.id.senderName)).getText().toString());
        sent.performClick();
        MessageActivity message = Harness.open(Harness.waitForStart(dashboard), MessageActivity.class);
        assertEquals("Sam Ortiz", ((TextView) message.findViewById(R.id.tvSender)).getText().toString());
        assertEquals("I moved my visit with Mrs. Marsh to the morning.", ((TextView) message.findViewById(R.id.tvMessage)).getText().toString());
        assertEquals(View.GONE, message.findViewById(R.id.rlReplyArea).getVisibility());
    }

    @Test
    public void aRefreshThatEndsAfterTheUserLeftStillKeepsTheList() throws Exception {
        Harness.signIn();
        DashboardActivity dashboard = InboxFragmentTest.messages();
        Harness.waitFor(() -> dashboard.findViewById(R.id.navigationTabStrip) != null);
        ((ViewGroup) dashboard.findViewById(R.id.navigationTabStrip)).getChildAt(1).performClick();
        SwipeRefreshLayout swipe = InboxFragmentTest.swipeAround(InboxFragmentTest.row(dashboard, "Visit schedule"));

        // Pending background work and main-thread tasks are run first. This way the first load has
        // already finished and cannot be the one that refills the static list cleared next.
        Harness.finishBackgroundWork();
        shadowOf(Looper.getMainLooper()).idle();
        DashboardActivity.sentList = null;
        PatientListFragmentTest.refreshedAfterLeaving(dashboard, swipe);
        assertTrue(DashboardActivity.sentList.stream().anyMatch(m -> m.getSubject().equals("Visit schedule")));
    }
}
