/*
 * Carries one bereavement visit as fourteen String fields, each with a plain getter and setter.
 * Nothing is parsed, trimmed or checked here, so a key missing from the JSON leaves its field
 * null, and its getter then returns null. Callers must allow for null on any field.
 */
package com.pellarex.sincere.hospice.object;

/**
 * A scheduled bereavement visit. Gson fills it from GetAllBereavementsByDisciplineId by field name,
 * so the field names are the JSON keys; the schedule day, month and year are cut from scheduleDate.
 */
public class Bereavement {
    /**
     * Ids are kept as text, so compare them with equals, not ==.
     */
    private String patientId;
    private String firstName;
    private String lastName;
    private String middleName;
    /**
     * Start and end times stay in the text form the server sends; nothing here converts them.
     * Sorting visits by these strings is correct only if that form sorts as text.
     */
    private String startTime;
    private String endTime;
    /**
     * Nothing in this class ties these three fields to scheduleDate. setScheduleDate leaves them
     * as they were, so code that changes the date must set day, month and year again to keep them
     * in step.
     */
    private String scheduleDay;
    private String scheduleMonth;
    private String scheduleYear;
    private String disciplineId;
    /**
     * Renaming this field, or any other field here, changes the key Gson looks for, and the value
     * would then stay null with no error.
     */
    private String scheduleDate;
    private String bereavementId;
    private String description;
    /**
     * Nothing in this class fills header or description. Both stay null unless the JSON has a key
     * of the same name or a setter is called.
     */
    private String header;

    public String getPatientId() {
        return patientId;
    }

    public void setPatientId(String patientId) {
        this.patientId = patientId;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getMiddleName() {
        return middleName;
    }

    public void setMiddleName(String middleName) {
        this.middleName = middleName;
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

    public String getScheduleDay() {
        return scheduleDay;
    }

    public void setScheduleDay(String scheduleDay) {
        this.scheduleDay = scheduleDay;
    }

    public String getScheduleMonth() {
        return scheduleMonth;
    }

    public void setScheduleMonth(String scheduleMonth) {
        this.scheduleMonth = scheduleMonth;
    }

    public String getScheduleYear() {
        return scheduleYear;
    }

    public void setScheduleYear(String scheduleYear) {
        this.scheduleYear = scheduleYear;
    }

    public String getDisciplineId() {
        return disciplineId;
    }

    public void setDisciplineId(String disciplineId) {
        this.disciplineId = disciplineId;
    }

    public String getScheduleDate() {
        return scheduleDate;
    }

    public void setScheduleDate(String scheduleDate) {
        this.scheduleDate = scheduleDate;
    }

    public String getBereavementId() {
        return bereavementId;
    }

    public void setBereavementId(String bereavementId) {
        this.bereavementId = bereavementId;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }
}
