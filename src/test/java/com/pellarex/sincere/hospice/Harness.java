package com.pellarex.sincere.hospice;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.pellarex.sincere.hospice.activity.DashboardActivity;
import com.pellarex.sincere.hospice.activity.PatientInfoActivity;
import com.pellarex.sincere.hospice.connectivity.webservice.MessageService;
import com.pellarex.sincere.hospice.connectivity.webservice.PatientService;
import com.pellarex.sincere.hospice.connectivity.webservice.UserService;
import com.pellarex.sincere.hospice.object.Patient;
import com.pellarex.sincere.hospice.object.User;
import com.pellarex.sincere.hospice.security.SecurePreferences;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** What the tests share: the stub server, a signed-in user, and waiting for the app's background work. */
public final class Harness {
    public static final String AGENCY = "100";
    public static final String NURSE = "12";
    public static final String NURSE_PASSWORD = "Nurse#2024";

    private Harness() {
    }

    private static Context lastApp;

    public static Context app() {
        StubServer.ensureStarted();
        Context app = RuntimeEnvironment.getApplication();
        if (app != lastApp) {
            // A new test: let the background work that earlier tests left queued finish first.
            finishBackgroundWork();
            lastApp = app;
        }
        return app;
    }

    /** Lets the AsyncTasks started so far finish their background work; what they post waits for the main looper. */
    public static void finishBackgroundWork() {
        CountDownLatch drained = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(drained::countDown);
        try {
            drained.await(30, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Leaves the dashboard's page for the drawer item's, as the tap that the main looper takes before the work posted so far. */
    public static void leavePage(DashboardActivity dashboard, int drawerItem) {
        ((NavigationView) dashboard.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(drawerItem, 0);
        dashboard.getSupportFragmentManager().executePendingTransactions();
    }

    public static SecurePreferences prefs() {
        Context c = app();
        return new SecurePreferences(c, "userPreferences", c.getString(R.string.db_master), true);
    }

    /** Signs the nurse in with the server, stored as a successful login stores it. */
    public static SecurePreferences signIn() {
        return signIn(NURSE, NURSE_PASSWORD);
    }

    /** Signs the user in with the server, stored as a successful login stores it (message users too). */
    public static SecurePreferences signIn(String userId, String password) {
        Context c = app();
        User user = UserService.authenticateLogin(AGENCY, userId, password, c);
        assertNotNull(user);
        // A login starts with no message lists in memory, as after a logout.
        DashboardActivity.inboxList = null;
        DashboardActivity.sentList = null;
        SecurePreferences prefs = prefs();
        prefs.put("agencyID", user.getAgencyId());
        prefs.put("userID", user.getUserId());
        prefs.put("agencyName", user.getAgency());
        prefs.put("firstname", user.getFirstname());
        prefs.put("lastname", user.getLastname());
        prefs.put("isLogOn", "true");
        prefs.put("remembered", "False");
        prefs.put("userToken", user.getUserToken());
        prefs.put("postToken", user.getAgencyDirectAccess());
        prefs.put("autoSync", user.getAgencyDirectAccess());
        prefs.put("disciplineId", user.getDisciplineId());
        prefs.put("eligibilityCheck", user.getEligibilityCheck());
        prefs.put("mobileEula", "true");
        prefs.put("userList", new Gson().toJson(MessageService.getMessageUser(user.getUserId(), AGENCY, user.getUserToken(), c)));
        return prefs;
    }

    /** Runs the main looper until the condition holds, while the app's AsyncTasks work on their threads. */
    public static void waitFor(BooleanSupplier condition) {
        for (long end = System.currentTimeMillis() + 30000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }

        fail("timed out waiting");
    }

    /** Waits for the comm-note or order list row whose description reads the text. */
    public static View row(Activity list, String description) {
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.commNotesList);
        View[] found = new View[1];
        waitFor(() -> {
            for (int i = 0; i < rows.getChildCount(); i++) {
                if (((TextView) rows.getChildAt(i).findViewById(R.id.description)).getText().toString().equals(description)) found[0] = rows.getChildAt(i);
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Waits for the activity to start another one and returns its intent. */
    public static Intent waitForStart(Activity from) {
        final Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
        return started[0];
    }

    /** Starts the screen that the intent names, as Android would. */
    public static <T extends Activity> T open(Intent intent, Class<T> screen) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Signs the nurse in and opens PatientInfoActivity for one of her patients as the patient list's row does. */
    public static PatientInfoActivity patientInfo(String patientId) {
        SecurePreferences p = signIn();
        for (Patient patient : PatientService.getAllPatient(p.getString("userID"), p.getString("agencyID"), p.getString("userToken"), app())) {
            if (patient.getPatientId().equals(patientId)) {
                return open(new Intent(app(), PatientInfoActivity.class).putExtra("isFromPatientList", true).putExtra("patient", patient), PatientInfoActivity.class);
            }
        }
        throw new AssertionError("no patient " + patientId);
    }

    /** Clicks the view on screen that shows exactly the text (buttons that have no id). */
    public static void click(Activity screen, String text) {
        ArrayList<View> found = new ArrayList<>();
        screen.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) {
            if (text.contentEquals(((TextView) v).getText())) {
                v.performClick();
                return;
            }
        }
        fail("nothing shows " + text);
    }

    /** Picks an item of the screen's options menu and opens the screen it starts. */
    public static <T extends Activity> T openFromMenu(Activity from, int itemId, Class<T> screen) {
        shadowOf(from).clickMenuItem(itemId);
        return open(waitForStart(from), screen);
    }
}
