/*
 * Holds one field of a visit note as seven strings: the input's name and value, plus the note,
 * user, agency and status they belong to. Every field except fieldAttribute can be set through a
 * setter.
 */
package com.pellarex.sincere.hospice.object;

/**
 * One input of a visit note page and its answer, as sent to the server.
 */
public class NoteField {
    private String fieldName;
    /**
     * The answer is kept as text whatever the kind of input, so checkbox and number values arrive
     * and leave as strings.
     */
    private String fieldValue;
    /**
     * This field has a getter but no setter, so no method of this class can change it once the
     * object exists.
     */
    private String fieldAttribute;
    private String noteId;
    private String userId;
    private String agencyId;
    /**
     * status is free text and is not checked against any set of values here.
     */
    private String status;

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getFieldValue() {
        return fieldValue;
    }

    public void setFieldValue(String fieldValue) {
        this.fieldValue = fieldValue;
    }

    public String getFieldAttribute() {
        return fieldAttribute;
    }

    public String getNoteId() {
        return noteId;
    }

    public void setNoteId(String noteId) {
        this.noteId = noteId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getAgencyId() {
        return agencyId;
    }

    public void setAgencyId(String agencyId) {
        this.agencyId = agencyId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
