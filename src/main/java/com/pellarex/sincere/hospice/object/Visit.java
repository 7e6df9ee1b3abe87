/*
 * Holds one scheduled visit with its patient, episode and timing details as String fields and
 * plain accessors. The same object carries both what the visit list returns and the values the app
 * adds, so one instance can be shown in the list, split into calendar parts, and later posted back
 * as a missed visit. Every field is a String, so the whole object can pass through Java
 * serialization.
 */
package com.pellarex.sincere.hospice.object;

import java.io.Serializable;

/**
 * A scheduled visit. Gson fills it from GetAllVisitDateByUserId by field name, so the field names
 * are the JSON keys; day, month, year and verified are set by the app, and agencyId, latitude,
 * longitude, createUserId, createAppName and missedVisitComment when a visit is posted as missed.
 */
public class Visit implements Serializable {
    private String userId;
    private String patientId;
    private String episodeStart;
    private String episodeEnd;
    /**
     * Patient names are kept on the visit itself, apart from any Patient object, so a visit
     * carries its patient's name without one.
     */
    private String patientFname;
    private String patientLname;
    private String patientMname;
    /**
     * Date and times are text as received, so comparing or sorting visits by them needs a parse
     * first.
     */
    private String actualVisitDate;
    private String startTime;
    private String endTime;
    private String episodeId;
    /**
     * visitId and visitPlanId are separate ids; PatientVisitNote carries a visitPlanId field of
     * the same name and type.
     */
    private String visitId;
    private String visitPlanId;
    private String intakeId;
    /**
     * Calendar parts are set by the app apart from actualVisitDate. Nothing here keeps them in
     * step, so changing one leaves the others as they were.
     */
    private String day;
    private String month;
    private String year;
    /**
     * verified is a String, not a boolean, and the values it takes are set by callers.
     */
    private String verified;
    /**
     * Type id and its description are stored side by side, and nothing here checks that they
     * agree.
     */
    private String visitTypeId;
    private String visitTypeDesc;
    /**
     * isMissedVisit and isViewable are text flags too, so callers test them by string comparison.
     */
    private String isMissedVisit;
    private String commNotesId;
    private String isViewable;
    /**
     * These fields are the ones filled for posting a missed visit. On a visit read from the list
     * they hold whatever the response gave, or null when its key is absent.
     */
    private String agencyId;
    /**
     * Coordinates are strings, like Patient's latitude and longitude.
     */
    private String latitude;
    private String longitude;
    private String createUserId;
    private String createAppName;
    /**
     * The comment for a missed visit is stored as given, with no length or empty check.
     */
    private String missedVisitComment;

    /**
     * Accessors read and write as is, with no checks, so null and empty strings pass straight
     * through.
     */
    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getPatientId() {
        return patientId;
    }

    public void setPatientId(String patientId) {
        this.patientId = patientId;
    }

    public String getEpisodeStart() {
        return episodeStart;
    }

    public void setEpisodeStart(String episodeStart) {
        this.episodeStart = episodeStart;
    }

    public String getEpisodeEnd() {
        return episodeEnd;
    }

    public void setEpisodeEnd(String episodeEnd) {
        this.episodeEnd = episodeEnd;
    }

    public String getPatientFname() {
        return patientFname;
    }

    public void setPatientFname(String patientFname) {
        this.patientFname = patientFname;
    }

    public String getPatientLname() {
        return patientLname;
    }

    public void setPatientLname(String patientLname) {
        this.patientLname = patientLname;
    }

    public String getPatientMname() {
        return patientMname;
    }

    public void setPatientMname(String patientMname) {
        this.patientMname = patientMname;
    }

    public String getActualVisitDate() {
        return actualVisitDate;
    }

    public void setActualVisitDate(String actualVisitDate) {
        this.actualVisitDate = actualVisitDate;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public String getEpisodeId() {
        return episodeId;
    }

    public void setEpisodeId(String episodeId) {
        this.episodeId = episodeId;
    }

    public String getVisitId() {
        return visitId;
    }

    public void setVisitId(String visitId) {
        this.visitId = visitId;
    }

    public String getVisitPlanId() {
        return visitPlanId;
    }

    public void setVisitPlanId(String visitPlanId) {
        this.visitPlanId = visitPlanId;
    }

    public String getIntakeId() {
        return intakeId;
    }

    public void setIntakeId(String intakeId) {
        this.intakeId = intakeId;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public String getMonth() {
        return month;
    }

    public void setMonth(String month) {
        this.month = month;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getVerified() {
        return verified;
    }

    public void setVerified(String verified) {
        this.verified = verified;
    }

    public String getVisitTypeId() {
        return visitTypeId;
    }

    public void setVisitTypeId(String visitTypeId) {
        this.visitTypeId = visitTypeId;
    }

    public String getVisitTypeDesc() {
        return visitTypeDesc;
    }

    public void setVisitTypeDesc(String visitTypeDesc) {
        this.visitTypeDesc = visitTypeDesc;
    }

    public String getIsMissedVisit() {
        return isMissedVisit;
    }

    public void setIsMissedVisit(String isMissedVisit) {
        this.isMissedVisit = isMissedVisit;
    }

    public String getCommNotesId() {
        return commNotesId;
    }

    public void setCommNotesId(String commNotesId) {
        this.commNotesId = commNotesId;
    }

    public String getIsViewable() {
        return isViewable;
    }

    public void setIsViewable(String isViewable) {
        this.isViewable = isViewable;
    }

    public String getAgencyId() {
        return agencyId;
    }

    public void setAgencyId(String agencyId) {
        this.agencyId = agencyId;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getCreateUserId() {
        return createUserId;
    }

    public void setCreateUserId(String createUserId) {
        this.createUserId = createUserId;
    }

    public String getCreateAppName() {
        return createAppName;
    }

    public void setCreateAppName(String createAppName) {
        this.createAppName = createAppName;
    }

    public String getMissedVisitComment() {
        return missedVisitComment;
    }

    public void setMissedVisitComment(String missedVisitComment) {
        this.missedVisitComment = missedVisitComment;
    }
}
