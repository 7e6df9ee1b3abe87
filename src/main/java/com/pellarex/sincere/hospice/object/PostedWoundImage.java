/*
 * Pairs a visit date with a wound note id as two plain String properties; both stay null until
 * set, and neither is parsed or checked.
 */
package com.pellarex.sincere.hospice.object;

public class PostedWoundImage {
    public String getVisitDate() {
        return visitDate;
    }

    public void setVisitDate(String visitDate) {
        this.visitDate = visitDate;
    }

    private String visitDate;
    private String woundNoteId;

    public String getWoundNoteId() {
        return woundNoteId;
    }

    public void setWoundNoteId(String woundNoteId) {
        this.woundNoteId = woundNoteId;
    }
}
