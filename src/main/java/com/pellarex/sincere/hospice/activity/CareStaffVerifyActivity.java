package com.pellarex.sincere.hospice.activity;

/**
 * The care staff signs the visit: the patient screen with its own title and file name.
 */
public class CareStaffVerifyActivity extends PatientVerifyActivity {

    @Override
    protected String getSignatureTitle() {
        return "Care Staff Signature";
    }

    @Override
    protected String getFileName() {
        return "carestaff_sign_" + userID + "_" + patientID + "_" + visitPlanId + ".png";
    }
}
