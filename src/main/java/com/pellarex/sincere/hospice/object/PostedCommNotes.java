/*
 * Carries one communication note as fourteen independent String properties, each read and written
 * through a plain getter and setter with no validation, parsing or defaults. Every property is
 * null until its setter runs. No setter touches another field, so they can be filled in any order
 * and any subset can be left unset.
 */
package com.pellarex.sincere.hospice.object;

public class PostedCommNotes {
    private String discipline;
    private String physician;
    private String comments;
    private String reason;
    /**
     * Date and time of the call are kept as two separate unparsed strings, so checking their
     * format or combining them into one moment is left to the code that reads them.
     */
    private String callDate;
    private String callTime;
    private String phoneNumber;
    private String callerName;
    /**
     * The six isreason properties are Strings, not booleans, so each holds whatever text the
     * caller passes; nothing here ties them to one another or to the reason field.
     */
    private String isreasonChangePhys;
    private String isreasonComplaint;
    private String isreasonFallIncident;
    private String isreasonInfectionControl;
    private String isreasonMissedVisit;
    private String isreasonOthers;

    public String getPhysician() {
        return physician;
    }

    public void setPhysician(String physician) {
        this.physician = physician;
    }

    public String getDiscipline() {
        return discipline;
    }

    public void setDiscipline(String discipline) {
        this.discipline = discipline;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getCallDate() {
        return callDate;
    }

    public void setCallDate(String callDate) {
        this.callDate = callDate;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getCallerName() {
        return callerName;
    }

    public void setCallerName(String callerName) {
        this.callerName = callerName;
    }

    public String getCallTime() {
        return callTime;
    }

    public void setCallTime(String callTime) {
        this.callTime = callTime;
    }

    /**
     * Returns null when never set, so calling equals on a literal with this value as the argument
     * avoids a NullPointerException.
     */
    public String getIsreasonChangePhys() {
        return isreasonChangePhys;
    }

    public void setIsreasonChangePhys(String isreasonChangePhys) {
        this.isreasonChangePhys = isreasonChangePhys;
    }

    public String getIsreasonComplaint() {
        return isreasonComplaint;
    }

    public void setIsreasonComplaint(String isreasonComplaint) {
        this.isreasonComplaint = isreasonComplaint;
    }

    public String getIsreasonFallIncident() {
        return isreasonFallIncident;
    }

    public void setIsreasonFallIncident(String isreasonFallIncident) {
        this.isreasonFallIncident = isreasonFallIncident;
    }

    public String getIsreasonInfectionControl() {
        return isreasonInfectionControl;
    }

    public void setIsreasonInfectionControl(String isreasonInfectionControl) {
        this.isreasonInfectionControl = isreasonInfectionControl;
    }

    public String getIsreasonMissedVisit() {
        return isreasonMissedVisit;
    }

    public void setIsreasonMissedVisit(String isreasonMissedVisit) {
        this.isreasonMissedVisit = isreasonMissedVisit;
    }

    public String getIsreasonOthers() {
        return isreasonOthers;
    }

    public void setIsreasonOthers(String isreasonOthers) {
        this.isreasonOthers = isreasonOthers;
    }
}
