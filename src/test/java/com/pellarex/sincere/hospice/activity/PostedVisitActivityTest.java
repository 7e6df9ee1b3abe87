/*
 * Checks the posted-visits screen opened from a patient's info menu. The test finds the row dated
 * seven days before today with a fixed time in and time out, clicks it, and expects an alert
 * dialog showing the patient and care-staff signatures. Native graphics mode gives real bitmaps,
 * so the two signatures can be compared pixel by pixel.
 */
package com.pellarex.sincere.hospice.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.pellarex.sincere.hospice.Harness;
import com.pellarex.sincere.hospice.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PostedVisitActivityTest {
    /**
     * Reads the bitmap behind an ImageView in the dialog; the cast throws if the view holds any
     * other kind of drawable.
     */
    private static Bitmap shown(AlertDialog d, int id) {
        return ((BitmapDrawable) ((ImageView) d.findViewById(id)).getDrawable()).getBitmap();
    }

    @Test
    public void listsThePatientsPostedVisitsAndShowsBothSignatures() {
        PatientInfoActivity info = Harness.patientInfo("1001");
        PostedVisitActivity posted = Harness.openFromMenu(info, R.id.action_posted_visits, PostedVisitActivity.class);
        RecyclerView list = (RecyclerView) posted.findViewById(R.id.postedVisitList);
        // Posted visit 6001 of plan 2003, a week ago.
        Calendar weekAgo = Calendar.getInstance();
        weekAgo.add(Calendar.DATE, -7);
        // Formatted as MM/dd/yyyy in the US locale, with two-digit month and day, to match the
        // row's date text exactly.
        String date = new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(weekAgo.getTime());
        // A one-element array lets the lambda record the matching row, because a captured local
        // variable must be effectively final.
        View[] row = new View[1];
        Harness.waitFor(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                View r = list.getChildAt(i);
                if (((TextView) r.findViewById(R.id.date)).getText().toString().equals(date)
                        && ((TextView) r.findViewById(R.id.time)).getText().toString().equals("Time in: 09:05 Time out: 09:55")) row[0] = r;
            }
            // The visible children are scanned again on every check, so the condition becomes true
            // once the list has bound the matching row.
            return row[0] != null;
        });

        row[0].findViewById(R.id.cardView).performClick();
        Harness.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.ivPatientSign) != null);
        AlertDialog signatures = ShadowAlertDialog.getLatestAlertDialog();
        Bitmap patient = shown(signatures, R.id.ivPatientSign);
        Bitmap careStaff = shown(signatures, R.id.ivCareStaffSign);
        assertNotNull(patient);
        assertNotNull(careStaff);
        // sameAs compares size and pixels, so this fails if the dialog shows one image in both
        // places.
        assertFalse(patient.sameAs(careStaff));
    }
}
