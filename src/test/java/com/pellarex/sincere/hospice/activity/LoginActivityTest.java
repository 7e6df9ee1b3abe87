/*
 * Tests the login form: a right password stores the session and opens the dashboard, a wrong one
 * shows a toast and stores nothing, the nurse's first login shows the licence agreement, and
 * remember-me prefills the form after logout. form prepares the app, builds the screen and fills
 * agency, user and password; logIn also taps the login button. Results are read from
 * SecurePreferences through Harness.prefs() or from the started intent.
 */
package com.pellarex.sincere.hospice.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.text.InputType;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pellarex.sincere.hospice.Harness;
import com.pellarex.sincere.hospice.R;
import com.pellarex.sincere.hospice.connectivity.webservice.UserService;
import com.pellarex.sincere.hospice.security.SecurePreferences;
import com.rengwuxian.materialedittext.MaterialEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    /**
     * The agency is always Harness.AGENCY; only user and password vary.
     */
    private LoginActivity form(String user, String password) {
        Harness.app();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((MaterialEditText) login.findViewById(R.id.etAgencyID)).setText(Harness.AGENCY);
        ((MaterialEditText) login.findViewById(R.id.etUsername)).setText(user);
        ((MaterialEditText) login.findViewById(R.id.etPassword)).setText(password);
        return login;
    }

    private LoginActivity logIn(String user, String password) {
        LoginActivity login = form(user, password);
        login.findViewById(R.id.btnLogin).performClick();
        return login;
    }

    @Test
    public void rightPasswordStoresSessionAndOpensDashboard() {
        LoginActivity login = logIn("7", "Social#2024");
        Intent next = Harness.waitForStart(login);
        assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());
        SecurePreferences prefs = Harness.prefs();
        assertEquals("7", prefs.getString("userID"));
        assertEquals("true", prefs.getString("isLogOn"));
        // The session is a timestamp: four-digit year, two-digit month and day joined by slashes,
        // then hours, minutes and seconds joined by colons.
        assertTrue(prefs.getString("session").matches("\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d"));
    }

    @Test
    public void wrongPasswordIsRefused() {
        logIn(Harness.NURSE, "wrong");
        Harness.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Error: Invalid Username/Password", ShadowToast.getTextOfLatestToast());
        // A refused login leaves isLogOn unset rather than "false".
        assertNull(Harness.prefs().getString("isLogOn"));
    }

    /** The only test that logs the nurse in through the form: the server keeps her acceptance. */
    @Test
    public void firstLoginShowsEulaAndAcceptingOpensDashboard() {
        LoginActivity login = logIn(Harness.NURSE, Harness.NURSE_PASSWORD);
        // The dialog appears only after the login call returns, hence the wait.
        Harness.waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        MaterialDialog eula = (MaterialDialog) ShadowDialog.getLatestDialog();
        WebView page = (WebView) eula.getCustomView().findViewById(R.id.webView);
        // The agreement is loaded as HTML through loadDataWithBaseURL, so the shadow's last data
        // holds its text.
        assertTrue(shadowOf(page).getLastLoadDataWithBaseURL().data.contains("End User Licence Agreement"));
        eula.getCustomView().findViewById(R.id.acceptEula).performClick();
        assertEquals(DashboardActivity.class.getName(), Harness.waitForStart(login).getComponent().getClassName());
        // Logging in again through the service shows the acceptance was stored server-side as
        // "true".
        assertEquals("true", UserService.authenticateLogin(Harness.AGENCY, Harness.NURSE, Harness.NURSE_PASSWORD, login).getMobileEula());
    }

    @Test
    public void rememberedLogoutPrefillsFormAndEyeShowsPassword() {
        LoginActivity login = form("7", "Social#2024");
        // Remember-me is ticked before login so logout keeps agency and user for the next form.
        login.findViewById(R.id.rememberMe).performClick();
        login.findViewById(R.id.btnLogin).performClick();
        DashboardActivity dashboard = Harness.open(Harness.waitForStart(login), DashboardActivity.class);
        ((NavigationView) dashboard.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_logout, 0);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Confirming logout starts the login screen, which is opened from that intent.
        login = Harness.open(Harness.waitForStart(dashboard), LoginActivity.class);
        assertEquals(Harness.AGENCY, ((MaterialEditText) login.findViewById(R.id.etAgencyID)).getText().toString());
        assertEquals("7", ((MaterialEditText) login.findViewById(R.id.etUsername)).getText().toString());

        MaterialEditText password = (MaterialEditText) login.findViewById(R.id.etPassword);
        // An ACTION_UP one pixel inside the field's right edge, where the eye icon is expected.
        MotionEvent eye = MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, password.getRight() - 1, 1, 0);
        password.dispatchTouchEvent(eye);
        // The first tap shows the password as plain text; the second restores the password
        // variation.
        assertEquals(InputType.TYPE_CLASS_TEXT, password.getInputType());
        password.dispatchTouchEvent(eye);
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, password.getInputType());
    }
}
