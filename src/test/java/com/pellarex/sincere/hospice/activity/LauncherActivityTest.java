/*
 * Checks that the splash screen shows its progress wheel, then starts the login screen without a
 * session or the dashboard once Harness has signed in.
 */
package com.pellarex.sincere.hospice.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.pellarex.sincere.hospice.Harness;
import com.pellarex.sincere.hospice.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {
    /**
     * Checks the wheel right after setup, then waits for the started activity and returns its
     * class name.
     */
    private static String screenAfterSplash() {
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        assertEquals(View.VISIBLE, launcher.findViewById(R.id.progressWheel).getVisibility());
        return Harness.waitForStart(launcher).getComponent().getClassName();
    }

    @Test
    public void withoutSessionSplashOpensLogin() {
        // Harness.app() prepares the app without signing in, unlike Harness.signIn().
        Harness.app();
        assertEquals(LoginActivity.class.getName(), screenAfterSplash());
    }

    @Test
    public void signedInSplashOpensDashboard() {
        Harness.signIn();
        assertEquals(DashboardActivity.class.getName(), screenAfterSplash());
    }
}
