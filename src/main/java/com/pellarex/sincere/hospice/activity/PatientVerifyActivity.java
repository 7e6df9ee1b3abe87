/*
 * Collects a signature on a pad and saves it as a PNG image. The patient, user and visit-plan ids
 * come from the intent. Save stores the image in the private "signature" folder under the name
 * getFileName builds, then finishes with RESULT_OK. The title and file name are separate methods,
 * so CareStaffVerifyActivity can reuse the whole flow with its own versions.
 */
package com.pellarex.sincere.hospice.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import com.pellarex.sincere.hospice.R;
import com.pellarex.sincere.hospice.dialog.Msg;
import com.pellarex.sincere.hospice.graphics.SignaturePad;
import com.pellarex.sincere.hospice.storage.FileData;

/**
 * The patient signs the visit. Save stores the drawing in the private "signature" folder under
 * the name VisitVerifyActivity loads in onResume.
 */
public class PatientVerifyActivity extends AppCompatActivity {

    SignaturePad signaturePad;

    /**
     * Read once from the intent in onCreate. getFileName in this class and its care-staff subclass
     * build file names from them.
     */
    String patientID, userID, visitPlanId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signature);

        patientID = getIntent().getStringExtra("patientID");
        userID = getIntent().getStringExtra("userID");
        visitPlanId = getIntent().getStringExtra("visitPlanId");

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        assert getSupportActionBar() != null;
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Calls the overridable title, so a subclass's title shows without any other change.
        getSupportActionBar().setTitle(getSignatureTitle());

        signaturePad = (SignaturePad) findViewById(R.id.signaturePad);
    }

    protected String getSignatureTitle() {
        return "Patient Signature";
    }

    protected String getFileName() {
        // For example, patientID "P1" and visitPlanId "V9" give "patient_sign_P1_V9.png". A
        // missing extra appears as "null" in the name.
        return "patient_sign_" + patientID + "_" + visitPlanId + ".png";
    }

    public void clearAll(View v) {
        signaturePad.clear();
    }

    /**
     * Takes a View so it can serve as a click handler. An empty pad is rejected with a snackbar
     * and nothing is stored.
     */
    public void saveSignature(View v) {
        if (signaturePad.isEmpty()) {
            new Msg().SnackbarMessage("Please sign before saving.", signaturePad);
        } else {
            FileData.storeImage(signaturePad.getSignatureBitmap(), getFileName(), "signature", this);
            // RESULT_OK is set only after the image is stored, and the screen closes right after.
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        // Every menu item is reported as handled, but only the up arrow closes the screen.
        return true;
    }
}
