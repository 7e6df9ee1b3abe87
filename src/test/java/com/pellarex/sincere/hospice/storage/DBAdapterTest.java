/*
 * Checks that DBAdapter stores a VitalSigns record so that it reads back by user, patient and
 * visit plan ids, and that the systole column of vitalsigntable does not hold the plain value.
 */
package com.pellarex.sincere.hospice.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.pellarex.sincere.hospice.object.VitalSigns;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DBAdapterTest {

    @Test
    public void vitalSignsAreStoredEncryptedAndReadBack() {
        DBAdapter db = new DBAdapter(RuntimeEnvironment.getApplication());
        VitalSigns vitals = new VitalSigns();
        vitals.setUserID("7");
        vitals.setPatientId("41");
        vitals.setVisitPlanId("900");
        vitals.setSystole("120");
        db.insertVitalSigns(vitals);

        VitalSigns read = db.getVitalSigns("7", "41", "900");
        assertEquals("120", read.getSystole());
        // A lookup with an unmatched visit plan id still returns an object rather than null. That
        // object's visit plan id is null.
        assertNull(db.getVitalSigns("7", "41", "901").getVisitPlanId());

        // Queries the table through the adapter's helper directly, so the raw stored value is seen
        // rather than what DBAdapter's reads return.
        SQLiteDatabase raw = db.helper.getReadableDatabase();
        Cursor cursor = raw.rawQuery("SELECT systole FROM vitalsigntable", null);
        cursor.moveToFirst();
        assertFalse(cursor.getString(0).contains("120"));
        cursor.close();
    }
}
