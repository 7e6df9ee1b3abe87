package com.pellarex.sincere.hospice.object;

/**
 * A visit being verified: what VisitService.postVisit posts and the signature uploads send.
 * createAppName is "android", the app name every other post sends.
 */
public class VisitVerifyObj {
    private String visitPlanId;
    private String episodeId;
    private String actualVisitDate;
    private String timeIn;
    private String timeOut;
    private String postedBy;
    private String postedDate;
    private String latitude;
    private String longitude;
    private String createUserId;
    private String createAppName = "android";
    private String visitId;
    private String agencyId;
    private String intakeId;
    private String careGiverPayrollId;
    private String patientId;
    private String fileName;
    private String type;

    public String getVisitPlanId() {
        return visitPlanId;
    }

    public void setVisitPlanId(String visitPlanId) {
        this.visitPlanId = visitPlanId;
    }

    public String getEpisodeId() {
        return episodeId;
    }

    public void setEpisodeId(String episodeId) {
        this.episodeId = episodeId;
    }

    public String getActualVisitDate() {
        return actualVisitDate;
    }

    public void setActualVisitDate(String actualVisitDate) {
        this.actualVisitDate = actualVisitDate;
    }

    public String getTimeIn() {
        return timeIn;
    }

    public void setTimeIn(String timeIn) {
        this.timeIn = timeIn;
    }

    public String getTimeOut() {
        return timeOut;
    }

    public void setTimeOut(String timeOut) {
        this.timeOut = timeOut;
    }

    public String getPostedBy() {
        return postedBy;
    }

    public void setPostedBy(String postedBy) {
        this.postedBy = postedBy;
    }

    public String getPostedDate() {
        return postedDate;
    }

    public void setPostedDate(String postedDate) {
        this.postedDate = postedDate;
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

    public String getVisitId() {
        return visitId;
    }

    public void setVisitId(String visitId) {
        this.visitId = visitId;
    }

    public String getAgencyId() {
        return agencyId;
    }

    public void setAgencyId(String agencyId) {
        this.agencyId = agencyId;
    }

    public String getIntakeId() {
        return intakeId;
    }

    public void setIntakeId(String intakeId) {
        this.intakeId = intakeId;
    }

    public String getCareGiverPayrollId() {
        return careGiverPayrollId;
    }

    public void setCareGiverPayrollId(String careGiverPayrollId) {
        this.careGiverPayrollId = careGiverPayrollId;
    }

    public String getPatientId() {
        return patientId;
    }

    public void setPatientId(String patientId) {
        this.patientId = patientId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * The endpoint that posts a verified visit.
     */
    public static String getSavePostVisit() {
        return "SavePostVisit";
    }

    /**
     * The endpoint that takes a signature image.
     */
    public static String getSaveVisitSignature() {
        return "SaveVisitSignature";
    }

    /**
     * The query parameter naming the visit of a signature upload: the visit id.
     */
    public static String getVisitIdVar() {
        return "visitId";
    }
}
