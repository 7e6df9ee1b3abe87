/*
 * Holds one row of a patient's visit note list as String fields with plain accessors; no field is
 * checked or converted.
 */
package com.pellarex.sincere.hospice.object;

import java.io.Serializable;

/**
 * A visit note in a patient's list (GetPatientVisitNoteList). A visitNoteId of "0" means no note
 * has been written yet.
 */
public class PatientVisitNote implements Serializable {
    private String visitNoteId;
    private String noteId;
    private String noteLabel;
    /**
     * Same field name and type as Visit.visitPlanId, so a note and a visit can be matched by
     * comparing these strings.
     */
    private String visitPlanId;
    private String visitDate;
    private String userId;
    /**
     * Signer and sign date are text, kept as received, and nothing here ties them to visitNoteId.
     */
    private String signedBy;
    private String signDate;

    /**
     * Accessors pass values through as is, so the "0" marker for an unwritten note stays a string
     * and a caller must compare it as one.
     */
    public String getVisitNoteId() {
        return visitNoteId;
    }

    public void setVisitNoteId(String visitNoteId) {
        this.visitNoteId = visitNoteId;
    }

    public String getNoteId() {
        return noteId;
    }

    public void setNoteId(String noteId) {
        this.noteId = noteId;
    }

    public String getNoteLabel() {
        return noteLabel;
    }

    public void setNoteLabel(String noteLabel) {
        this.noteLabel = noteLabel;
    }

    public String getVisitPlanId() {
        return visitPlanId;
    }

    public void setVisitPlanId(String visitPlanId) {
        this.visitPlanId = visitPlanId;
    }

    public String getVisitDate() {
        return visitDate;
    }

    public void setVisitDate(String visitDate) {
        this.visitDate = visitDate;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getSignedBy() {
        return signedBy;
    }

    public void setSignedBy(String signedBy) {
        this.signedBy = signedBy;
    }

    public String getSignDate() {
        return signDate;
    }

    public void setSignDate(String signDate) {
        this.signDate = signDate;
    }
}
