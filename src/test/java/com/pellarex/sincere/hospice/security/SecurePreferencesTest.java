/*
 * Checks reads and deletions on the userPreferences store of SecurePreferences: a key never
 * written reads as null, and both putting null and calling removeValue remove a stored key.
 */
package com.pellarex.sincere.hospice.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SecurePreferencesTest {
    /**
     * JUnit 4 creates one test object per test method, so each test gets a new SecurePreferences
     * instance.
     */
    private final SecurePreferences prefs = new SecurePreferences(RuntimeEnvironment.getApplication(), "userPreferences", "key", true);

    @Test
    public void missingKeyIsNull() {
        assertNull(prefs.getString("agencyID"));
    }

    @Test
    public void nullValueAndRemoveValueDeleteTheKey() {
        prefs.put("agencyID", "12");
        prefs.put("userID", "7");
        assertEquals("12", prefs.getString("agencyID"));
        prefs.put("agencyID", null);
        prefs.removeValue("userID");
        assertNull(prefs.getString("agencyID"));
        assertNull(prefs.getString("userID"));
    }
}
