/*
 * Holds a visit note that Gson maps from the JSON keys named in each @SerializedName, and that can
 * also pass through Java serialization. All accessors are plain except two: reading the sign date
 * shortens the stored value, and setting the user id turns an empty string into the text null.
 * Because Gson writes fields directly, an empty userId in the JSON stays empty, while a loaded
 * signDate is trimmed only when its getter is first called.
 */
package com.pellarex.sincere.hospice.object;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the runtime derives one from the class shape, and adding or
 * removing members can stop older serialized copies from loading.
 */
public class VisitNote implements Serializable {

    /**
     * The field is html_content, but its JSON key is htmlContent and its accessors are
     * getHtmlContent and setHtmlContent.
     */
    @SerializedName("htmlContent") private String html_content;
    @SerializedName("agencyId") private String agencyId;
    @SerializedName("noteId") private String noteId;
    @SerializedName("userId")private String userId;
    @SerializedName("visitNoteId")private String visitNoteId;
    @SerializedName("visitPlanId")private String visitPlanId;
    @SerializedName("patientId")private String patientId;
    @SerializedName("disciplineId")private String disciplineId;
    @SerializedName("signDate")private String signDate;
    @SerializedName("signedBy")private String signedBy;
    @SerializedName("noteLabel")private String noteLabel;
    @SerializedName("noteStatus")private String noteStatus;
    @SerializedName("templateId")private String templateId;
    @SerializedName("pin")private String pin;
    @SerializedName("ipAddress")private String ipAddress;

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public String getPin() {
        return pin;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public String getTemplateId() {
        return templateId;
    }

    public void setTemplateId(String templateId) {
        this.templateId = templateId;
    }

    public String getNoteStatus() {
        return noteStatus;
    }

    public void setNoteStatus(String noteStatus) {
        this.noteStatus = noteStatus;
    }

    public String getNoteLabel() {
        return noteLabel;
    }

    public void setNoteLabel(String noteLabel) {
        this.noteLabel = noteLabel;
    }

    public String getSignedBy() {
        return signedBy;
    }

    public void setSignedBy(String signedBy) {
        this.signedBy = signedBy;
    }

    public String getSignDate() {

        // Trims the stored value to its first 10 characters (the date part)
        if (signDate.length()>10){
            // The getter overwrites the field, so a 19-character value becomes its first 10
            // characters for good, and any later serialization writes the shortened text. A value
            // of 10 or fewer characters returns unchanged. A null value throws
            // NullPointerException on length().
            signDate= signDate.substring(0,10);
        }
        return signDate;
    }

    public void setSignDate(String signDate) {
        this.signDate = signDate;
    }

    public String getPatientId() {
        return patientId;
    }

    public void setPatientId(String patientId) {
        this.patientId = patientId;
    }

    public String getDisciplineId() {
        return disciplineId;
    }

    public void setDisciplineId(String disciplineId) {
        this.disciplineId = disciplineId;
    }

    public String getNoteId() {
        return noteId;
    }

    public void setNoteId(String noteId) {
        this.noteId = noteId;
    }

    public String getVisitNoteId() {
        return visitNoteId;
    }

    public void setVisitNoteId(String visitNoteId) {
        this.visitNoteId = visitNoteId;
    }

    public String getVisitPlanId() {
        return visitPlanId;
    }

    public void setVisitPlanId(String visitPlanId) {
        this.visitPlanId = visitPlanId;
    }

    public String getHtmlContent() {
        return html_content;
    }

    public void setHtmlContent(String html_content) {
        this.html_content = html_content;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        // An empty id is stored as the literal text "null"
        if("".equals(userId)) this.userId="null";
        else this.userId = userId;
    }

    public String getAgencyId() {
        return agencyId;
    }

    public void setAgencyId(String agencyId) {
        this.agencyId = agencyId;
    }
}
