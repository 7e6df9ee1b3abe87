/*
 * Holds one patient's record as plain String fields, each with a getter and setter, plus a static
 * helper that thins a patient list to one entry per patientId. Every value, including coordinates,
 * dates, phone numbers and identifiers, is kept as text, so any parsing or formatting is left to
 * the code that reads it. Because every field is a String, an instance can be written whole
 * through Java serialization.
 */
package com.pellarex.sincere.hospice.object;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A patient of the user. Gson fills it from GetAllPatientByUserId by field name, so the field
 * names are the JSON keys; userID is set by the app.
 */
public class Patient implements Serializable {
    /**
     * removeDuplicatePatientId uses this as the patient's identity: two Patient objects with equal
     * patientId strings count as the same patient there, whatever their other fields hold.
     */
    private String patientId;
    private String fname;
    private String lname;
    private String mname;
    private String address;
    private String city;
    private String street;
    private String zip;
    private String country;
    /**
     * Coordinates stay as strings, so a caller that needs numbers must parse them and handle null
     * or non-numeric text itself.
     */
    private String longitude;
    private String latitude;
    private String userID;
    private String workNumber;
    private String mobileNumber;
    private String fax;
    private String soc;
    /**
     * Episode bounds are text too, so comparing or ordering them needs a parse first; string order
     * matches date order only if the format does.
     */
    private String episodeStart;
    private String episodeEnd;
    private String mrnum;
    private String intakeId;
    private String episodeId;
    private String ssn;
    private String birthDate;
    private String physician;
    private String physicianContactNumber;

    /**
     * Accessors read and write their field as is, with no checks, so null and empty strings pass
     * straight through.
     */
    public String getPatientId() {
        return patientId;
    }

    public void setPatientId(String patientId) {
        this.patientId = patientId;
    }

    public String getFname() {
        return fname;
    }

    public void setFname(String fname) {
        this.fname = fname;
    }

    public String getLname() {
        return lname;
    }

    public void setLname(String lname) {
        this.lname = lname;
    }

    public String getMname() {
        return mname;
    }

    public void setMname(String mname) {
        this.mname = mname;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getZip() {
        return zip;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getWorkNumber() {
        return workNumber;
    }

    public void setWorkNumber(String workNumber) {
        this.workNumber = workNumber;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public String getFax() {
        return fax;
    }

    public void setFax(String fax) {
        this.fax = fax;
    }

    public String getSoc() {
        return soc;
    }

    public void setSoc(String soc) {
        this.soc = soc;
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

    public String getMrnum() {
        return mrnum;
    }

    public void setMrnum(String mrnum) {
        this.mrnum = mrnum;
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

    public String getSsn() {
        return ssn;
    }

    public void setSsn(String ssn) {
        this.ssn = ssn;
    }

    public String getBirthDate() {
        return birthDate;
    }

    public void setBirthDate(String birthDate) {
        this.birthDate = birthDate;
    }

    public String getPhysician() {
        return physician;
    }

    public void setPhysician(String physician) {
        this.physician = physician;
    }

    public String getPhysicianContactNumber() {
        return physicianContactNumber;
    }

    public void setPhysicianContactNumber(String physicianContactNumber) {
        this.physicianContactNumber = physicianContactNumber;
    }


    /**
     * A new list with the first patient of each patientId, in the original order.
     */
    public static List<Patient> removeDuplicatePatientId(List<Patient> patients) {
        // The result is a separate list, so the caller's list is left unchanged; a null list
        // throws NullPointerException at the loop.
        List<Patient> unique = new ArrayList<Patient>();
        // Ids already seen. HashSet accepts null, so the first patient with a null patientId is
        // kept and any later null-id patients are dropped.
        Set<String> ids = new HashSet<String>();
        for (Patient patient : patients) {
            // Set.add returns false for an id already seen, so only the first occurrence passes:
            // for ids A, B, A the result holds the first A and then B. A null element throws
            // NullPointerException here.
            if (ids.add(patient.getPatientId())) {
                unique.add(patient);
            }
        }
        // Empty input gives an empty list, never null.
        return unique;
    }
}
