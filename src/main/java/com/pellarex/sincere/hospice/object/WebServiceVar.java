/*
 * Holds five id strings for a web service call with plain getters and setters, plus a fixed app
 * name.
 */
package com.pellarex.sincere.hospice.object;

public class WebServiceVar {

    /**
     * This value has no backing field and no setter, so every call returns the same constant
     * whatever the other properties hold.
     */
    public String getCreateAppName() {
        return "android";
    }
    private String agencyId;
    private String patientId;
    private String userId;
    private String intakeId;
    private String episodeId;

    public String getAgencyId() {
        return agencyId;
    }

    public void setAgencyId(String agencyId) {
        this.agencyId = agencyId;
    }

    public String getPatientId() {
        return patientId;
    }

    public void setPatientId(String patientId) {
        this.patientId = patientId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getIntakeId() {
        return intakeId;
    }

    public void setIntakeId(String intakeId) {
        this.intakeId = intakeId;
    }

    public String getEpisodeId() {
        return episodeId;
    }

    public void setEpisodeId(String episodeId) {
        this.episodeId = episodeId;
    }

}
