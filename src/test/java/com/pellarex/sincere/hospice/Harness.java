package com.pellarex.sincere.hospice;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.pellarex.sincere.hospice.connectivity.webservice.UserService;
import com.pellarex.sincere.hospice.object.User;
import com.pellarex.sincere.hospice.security.SecurePreferences;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/** What the job tests share: the stub server, a signed-in user, and waiting for the app's background work. */
public final class Harness {
    public static final String AGENCY = "100";
    public static final String NURSE = "12";
    public static final String NURSE_PASSWORD = "Nurse#2024";

    private Harness() {
    }

    public static Context app() {
        StubServer.ensureStarted();
        return RuntimeEnvironment.getApplication();
    }

    public static SecurePreferences prefs() {
        Context c = app();
        return new SecurePreferences(c, "userPreferences", c.getString(R.string.db_master), true);
    }

    /** Signs the nurse in with the server, stored as a successful login stores it. */
    public static SecurePreferences signIn() {
        Context c = app();
        User user = UserService.authenticateLogin(AGENCY, NURSE, NURSE_PASSWORD, c);
        assertNotNull(user);
        SecurePreferences prefs = prefs();
        prefs.put("agencyID", user.getAgencyId());
        prefs.put("userID", user.getUserId());
        prefs.put("agencyName", user.getAgency());
        prefs.put("firstname", user.getFirstname());
        prefs.put("lastname", user.getLastname());
        prefs.put("isLogOn", "true");
        prefs.put("userToken", user.getUserToken());
        prefs.put("postToken", user.getAgencyDirectAccess());
        prefs.put("disciplineId", user.getDisciplineId());
        prefs.put("eligibilityCheck", user.getEligibilityCheck());
        prefs.put("mobileEula", "true");
        return prefs;
    }

    /** Runs the main looper until the condition holds, while the app's AsyncTasks work on their threads. */
    public static void waitFor(BooleanSupplier condition) {
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; ) {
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
}
