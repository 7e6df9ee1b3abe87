/*
 * Smoke test that the fingerprint screen sets up with an action bar and a visible fab, and that
 * clicking the fab does not throw.
 */
package com.pellarex.sincere.hospice.activity;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.pellarex.sincere.hospice.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FingerprintAuthActivityTest {
    @Test
    public void fingerprintScreenOpens() {
        FingerprintAuthActivity screen = Robolectric.buildActivity(FingerprintAuthActivity.class).setup().get();
        assertNotNull(screen.getSupportActionBar());
        assertTrue(screen.findViewById(R.id.fab).isShown());
        screen.findViewById(R.id.fab).performClick();
    }
}
