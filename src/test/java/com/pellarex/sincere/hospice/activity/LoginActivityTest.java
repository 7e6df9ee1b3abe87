package com.pellarex.sincere.hospice.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;

import com.pellarex.sincere.hospice.Harness;
import com.pellarex.sincere.hospice.R;
import com.pellarex.sincere.hospice.security.SecurePreferences;
import com.rengwuxian.materialedittext.MaterialEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private LoginActivity logIn(String user, String password) {
        Harness.app();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((MaterialEditText) login.findViewById(R.id.etAgencyID)).setText(Harness.AGENCY);
        ((MaterialEditText) login.findViewById(R.id.etUsername)).setText(user);
        ((MaterialEditText) login.findViewById(R.id.etPassword)).setText(password);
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
    }

    @Test
    public void wrongPasswordIsRefused() {
        logIn(Harness.NURSE, "wrong");
        Harness.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Error: Invalid Username/Password", ShadowToast.getTextOfLatestToast());
        assertNull(Harness.prefs().getString("isLogOn"));
    }
}
