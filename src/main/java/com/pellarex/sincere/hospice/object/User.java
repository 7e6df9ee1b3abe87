/*
 * Holds a user record that Gson fills from JSON, binding each annotated field to the key named in
 * its @SerializedName, plus a local isChecked flag. Gson sets fields by reflection and does not
 * call the setters, which run no logic themselves. Fields missing from the JSON keep their Java
 * defaults: null for Strings and 0 for the two int versions. isChecked stays false, because Gson
 * builds the object through the implicit no-arg constructor, which runs its initializer.
 */
package com.pellarex.sincere.hospice.object;

import com.google.gson.annotations.SerializedName;

public class User {

    @SerializedName("errorMessage")
    private String errorMessage;

    @SerializedName("webserviceStatus")
    private String webserviceStatus;
    @SerializedName("firstname")
    private String firstname;
    @SerializedName("lastname")
    private String lastname;
    @SerializedName("middlename")
    private String middlename;
    @SerializedName("userId")
    private String userId;
    /**
     * The JSON key is iphonedVersion, while the field and accessors say iphoneVersion; only the
     * annotation links them, so changing either spelling alone breaks the mapping, and a missing
     * key leaves 0.
     */
    @SerializedName("iphonedVersion")
    private int iphoneVersion;
    /**
     * The key branchId maps to a field spelled branchid, and the accessors follow the field
     * spelling as getBranchid and setBranchid.
     */
    @SerializedName("branchId")
    private String branchid;
    public String getBranchid() {
        return branchid;
    }

    public void setBranchid(String branchid) {
        this.branchid = branchid;
    }

    /**
     * The blank line below does not detach this annotation; it still binds the agency field to the
     * key agency.
     */
    @SerializedName("agency")

    private String agency;
    @SerializedName("disciplineId")
    private String disciplineId;
    /**
     * This field has no annotation, so under Gson's default naming it reads and writes the key
     * careGiverId.
     */
    private String careGiverId;
    @SerializedName("transferred")
    private String transferred;
    @SerializedName("userToken")
    private String userToken;
    @SerializedName("userTypeId")
    private String userTypeId;
    @SerializedName("password")
    private String password;
    /**
     * A primitive int, so an absent key leaves 0, which cannot be told apart from a 0 that was
     * sent.
     */
    @SerializedName("androidVersion")
    private int androidVersion;
    @SerializedName("agencyDirectAccess")
    private String agencyDirectAccess;
    @SerializedName("eligibilityCheck")
    private String eligibilityCheck;
    @SerializedName("mobileEula")
    private String mobileEula;
    @SerializedName("playstoreURL")
    private String playstoreURL;

    @SerializedName("agencyId")
    private String agencyId;
    @SerializedName("name")
    private String name;


    /**
     * A Boolean wrapper that starts at false. It has no annotation, so a JSON key isChecked would
     * overwrite it. After setChecked(null), isChecked returns null.
     */
    private Boolean isChecked = false;


    public String getTransferred() {
        return transferred;
    }

    public void setTransferred(String transferred) {
        this.transferred = transferred;
    }

    public String getWebserviceStatus() {
        return webserviceStatus;
    }

    public void setWebserviceStatus(String webserviceStatus) {
        this.webserviceStatus = webserviceStatus;
    }

    public String getAgency() {
        return agency;
    }

    public void setAgency(String agency) {
        this.agency = agency;
    }

    public String getUserTypeId() {
        return userTypeId;
    }

    public void setUserTypeId(String userTypeId) {
        this.userTypeId = userTypeId;
    }

    public String getUserToken() {
        return userToken;
    }

    public void setUserToken(String userToken) {
        this.userToken = userToken;
    }

    public String getCareGiverId() {
        return careGiverId;
    }

    public void setCareGiverId(String careGiverId) {
        this.careGiverId = careGiverId;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getIphoneVersion() {
        return iphoneVersion;
    }

    public void setIphoneVersion(int iphoneVersion) {
        this.iphoneVersion = iphoneVersion;
    }


    public String getFirstname() {
        return firstname;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public String getMiddlename() {
        return middlename;
    }

    public void setMiddlename(String middlename) {
        this.middlename = middlename;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getDisciplineId() {
        return disciplineId;
    }

    public void setDisciplineId(String disciplineId) {
        this.disciplineId = disciplineId;
    }

    public int getAndroidVersion() {
        return androidVersion;
    }

    public void setAndroidVersion(int androidVersion) {
        this.androidVersion = androidVersion;
    }

    public String getAgencyDirectAccess() {
        return agencyDirectAccess;
    }

    public void setAgencyDirectAccess(String agencyDirectAccess) {
        this.agencyDirectAccess = agencyDirectAccess;
    }

    public String getEligibilityCheck() {
        return eligibilityCheck;
    }

    public void setEligibilityCheck(String eligibilityCheck) {
        this.eligibilityCheck = eligibilityCheck;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getAgencyId() {return agencyId;}

    public void setAgencyId(String agencyId) {this.agencyId = agencyId;}

    public String getMobileEula() {
        return mobileEula;
    }

    public void setMobileEula(String mobileEula) {
        this.mobileEula = mobileEula;
    }

    public void setChecked(Boolean isChecked) { this.isChecked = isChecked; }

    /**
     * Returns the wrapper, so unboxing the result into a boolean throws NullPointerException once
     * null has been set.
     */
    public Boolean isChecked() {return isChecked;}

    public String getName() { return name; }

    public void setName(String name) {this.name = name;}

    public String getPlaystoreURL() { return playstoreURL; }

    public void setPlaystoreURL(String playstoreURL) { this.playstoreURL = playstoreURL;}
}
