/*
 * Tests the dashboard's session handling and drawer. Logout clears the preferences, the patient
 * cache and the static list, then returns to LoginActivity. About and support work from both the
 * login screen and the drawer. The SincereService timer ends each session 30 minutes after that
 * user's login, and a stored session time older than 30 minutes ends the session on resume. Time
 * is simulated by moving the main looper's clock with idleFor.
 */
package com.pellarex.sincere.hospice.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pellarex.sincere.hospice.Harness;
import com.pellarex.sincere.hospice.R;
import com.pellarex.sincere.hospice.connectivity.SincereService;
import com.pellarex.sincere.hospice.fragment.PatientListFragmentTest;
import com.pellarex.sincere.hospice.security.SecurePreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class DashboardActivityTest {
    /**
     * The About text that both the login screen and the drawer must show.
     */
    private static final String ABOUT = "Version: 1.0\nBuild: 1";

    private static DashboardActivity openDrawerItem(DashboardActivity dashboard, int item) {
        ((NavigationView) dashboard.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        // Idling lets the drawer item's page change or dialog appear before the caller looks for
        // it.
        shadowOf(Looper.getMainLooper()).idle();
        return dashboard;
    }

    private static DashboardActivity signedIn() {
        Harness.signIn();
        return Robolectric.buildActivity(DashboardActivity.class).setup().get();
    }

    /**
     * Passes only when the dashboard started LoginActivity, is finishing and has stored isLogOn as
     * "false".
     */
    private static void assertBackToLogin(DashboardActivity dashboard) {
        assertEquals(LoginActivity.class.getName(), Harness.waitForStart(dashboard).getComponent().getClassName());
        assertTrue(dashboard.isFinishing());
        assertEquals("false", Harness.prefs().getString("isLogOn"));
    }

    @Test
    public void logoutClearsSessionAndCachesAndReturnsToLogin() {
        Harness.signIn();
        // Going through the launcher checks that a stored signed-in user is sent straight to the
        // dashboard.
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        DashboardActivity dashboard = openDrawerItem(Harness.open(Harness.waitForStart(launcher), DashboardActivity.class), R.id.nav_logout);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertBackToLogin(dashboard);
        assertNull(Harness.prefs().getString("agencyID"));
        // The patient cache lives in plain SharedPreferences named by db_master and keyed by
        // patientKey, apart from the encrypted ones.
        assertNull(dashboard.getSharedPreferences(dashboard.getString(R.string.db_master), Context.MODE_PRIVATE).getString(dashboard.getString(R.string.patientKey), null));
        // The static in-memory patient list is cleared too.
        assertNull(DashboardActivity.patients);
    }

    @Test
    public void aboutShowsVersionAndBuildOnLoginAndInDrawer() {
        // With no sign-in here, app() alone starts StubServer and lets earlier background work
        // finish.
        Harness.app();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        shadowOf(login).clickMenuItem(R.id.action_about);
        // The login screen shows a plain AlertDialog and the drawer shows a MaterialDialog, so
        // each is read its own way.
        assertEquals(ABOUT, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        openDrawerItem(signedIn(), R.id.nav_about);
        assertEquals(ABOUT, ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());
    }

    @Test
    public void supportFromLoginAndFromDrawer() {
        Harness.app();
        // The call tap runs with CALL_PHONE already granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        Harness.click(login, "Call support");
        assertEquals("tel:" + login.getString(R.string.call_support), shadowOf(login).getNextStartedActivity().getDataString());
        Harness.click(login, "Email support");
        // Email support starts a chooser whose EXTRA_INTENT holds the mail intent.
        Intent mail = shadowOf(login).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("support@vendor.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        DashboardActivity dashboard = openDrawerItem(signedIn(), R.id.nav_support);
        dashboard.findViewById(R.id.btnWeb).performClick();
        assertEquals("http://www.helpdesk.example/", shadowOf(dashboard).getNextStartedActivity().getDataString());
    }

    /**
     * Finds the SincereService intent the dashboard started, then runs it through create and a
     * first start command with startId 1.
     */
    private static ServiceController<SincereService> startTimer(DashboardActivity dashboard) {
        Intent service = shadowOf(dashboard).getAllStartedServices().stream()
                .filter(i -> SincereService.class.getName().equals(i.getComponent().getClassName())).findFirst().get();
        return Robolectric.buildService(SincereService.class, service).create().startCommand(0, 1);
    }

    /**
     * Joins the first two rows' last-name fields with a space, giving for example "Marsh,
     * Delgado,".
     */
    private static String patientNames(DashboardActivity dashboard) {
        RecyclerView list = PatientListFragmentTest.patientList(dashboard);
        return ((TextView) list.getChildAt(0).findViewById(R.id.lName)).getText() + " " + ((TextView) list.getChildAt(1).findViewById(R.id.lName)).getText();
    }

    @Test
    public void logoutStopsItsTimerAndTheAutoLogoutClearsForTheNextUser() {
        // Sam logs in at minute 0, turns the phone at minute 5 and logs out at minute 10; Android stops the
        // timer that Logout stops.
        Harness.signIn("7", "Social#2024");
        ActivityController<DashboardActivity> sam = Robolectric.buildActivity(DashboardActivity.class).setup();
        ServiceController<SincereService> samsTimer = startTimer(sam.get());
        assertEquals("Marsh, Delgado,", patientNames(sam.get()));
        // The clock now reads minute 5 of the first user's session.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        // Recreating the activity simulates a rotation; the start command with startId 2 is the
        // one the new dashboard would send.
        sam.recreate();
        samsTimer.startCommand(0, 2);
        assertEquals("Marsh, Delgado,", patientNames(sam.get()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5));
        openDrawerItem(sam.get(), R.id.nav_logout);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Logout must stop the timer service; the test then destroys it, as Android would.
        assertEquals(SincereService.class.getName(), shadowOf(sam.get()).getNextStoppedService().getComponent().getClassName());
        samsTimer.destroy();
        sam.destroy();
        // The clock moves from minute 10 to minute 20 with no one logged in.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(10));

        // The nurse logs in at minute 20 and keeps her session past minute 30, to its own 30 minutes.
        Harness.signIn();
        DashboardActivity nurse = Robolectric.buildActivity(DashboardActivity.class).setup().get();
        startTimer(nurse);
        // A different patient list shows that the previous user's patients were not reused.
        assertEquals("Marsh, Greene,", patientNames(nurse));
        // At minute 49 the nurse's session is 29 minutes old and still on, although the first user
        // logged in 49 minutes earlier.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(29));
        assertEquals("true", Harness.prefs().getString("isLogOn"));
        // One more minute makes 30 from her login, and the timer logs her out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertBackToLogin(nurse);

        Harness.signIn("7", "Social#2024");
        // After the auto logout, the first user again sees their own patients, so the nurse's list
        // did not carry over.
        assertEquals("Marsh, Delgado,", patientNames(Robolectric.buildActivity(DashboardActivity.class).setup().get()));
    }

    @Test
    public void sessionOlderThanThirtyMinutesEndsWhenTheDashboardResumes() {
        SecurePreferences prefs = Harness.signIn();
        Calendar loggedIn = Calendar.getInstance();
        loggedIn.add(Calendar.MINUTE, -31);
        // Backdates the session time 31 minutes in the yyyy/MM/dd HH:mm:ss form.
        prefs.put("session", new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(loggedIn.getTime()));
        // Setup runs onResume, which finds the session older than 30 minutes and ends it at once.
        assertBackToLogin(Robolectric.buildActivity(DashboardActivity.class).setup().get());
    }
}
