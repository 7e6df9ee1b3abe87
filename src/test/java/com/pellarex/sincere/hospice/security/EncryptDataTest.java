/*
 * Runs under Robolectric and checks one round trip through EncryptData with the key "pw":
 * encrypting the same text twice gives the same result, and decrypting restores the plain text.
 */
package com.pellarex.sincere.hospice.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EncryptDataTest {

    @Test
    public void sameInputGivesSameTextThatDecryptsBack() {
        String encrypted = EncryptData.encrypt("pw", "120/80");
        assertEquals(encrypted, EncryptData.encrypt("pw", "120/80"));
        // Changing one character of the plain text must change the encrypted text.
        assertNotEquals(encrypted, EncryptData.encrypt("pw", "120/81"));
        assertEquals("120/80", EncryptData.decrypt("pw", encrypted));
    }
}
