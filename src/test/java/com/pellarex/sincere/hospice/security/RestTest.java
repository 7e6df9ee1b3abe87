/*
 * Exercises Rest.getResponse against URLs built from the app's string resources, and checks what
 * it leaves in the SharedPreferences file named by db_master. A successful body is stored under
 * the key passed as the third argument. A failed request returns null and stores nothing.
 */
package com.pellarex.sincere.hospice.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.pellarex.sincere.hospice.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class RestTest {
    private final Context c = RuntimeEnvironment.getApplication();
    /**
     * Joins the protocol, host and main path resources, and each test appends an endpoint path to
     * the result.
     */
    private final String base = c.getString(R.string.protocol) + c.getString(R.string.url_ip) + c.getString(R.string.url_main);
    private final SharedPreferences cache = c.getSharedPreferences(c.getString(R.string.db_master), Context.MODE_PRIVATE);

    @Test
    public void successfulBodyIsCachedUnderItsKey() {
        StubServer.ensureStarted();
        String body = Rest.getResponse(base + "GetAndroidVersion", "", "versionKey", c);
        assertTrue(body.startsWith("{\"GetAndroidVersionResult\""));
        // The cached string must equal the returned body exactly, not a parsed or trimmed form of
        // it.
        assertEquals(body, cache.getString("versionKey", null));
    }

    @Test
    public void failedRequestIsNullAndNotCached() {
        StubServer.ensureStarted();
        assertNull(Rest.getResponse(base + "GetDisciplineLicenses/1/1", "wrong", "certsKey", c));
        assertNull(cache.getString("certsKey", null));
    }
}
