/*
 * Holds an eligibility answer in two stages. Gson fills result or resultForOutPatient from the
 * wrapper key present in the response, and the descriptive fields are then set one by one. A
 * caller reads the getter that matches the endpoint it called; the other result field stays null.
 * Being Serializable, the whole object, including the raw result text, can be put into a Bundle or
 * an Intent extra as it is.
 */
package com.pellarex.sincere.hospice.object;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

/**
 * The result of an eligibility check. Gson reads the JSON text of the result from the wrapper key
 * of each endpoint; the other fields are filled from its labels.
 */
public class Eligibility implements Serializable {
    /**
     * The annotation, not the field name, sets the JSON key, so renaming the field is harmless but
     * changing the string breaks the mapping.
     */
    @SerializedName("GetEligibilityDataResult")
    private String result;
    /**
     * There is no setter, so outside Gson only code in this class could assign this field.
     */
    @SerializedName("GetEligibilityDataForOutPatientResult")
    private String resultForOutPatient;
    /**
     * These fields have no annotation, so Gson would fill them only from JSON keys with the same
     * names. Otherwise they stay null until a setter is called.
     */
    private String payer;
    private String provider;
    private String subscriber;
    private String hicn;
    private String address;
    private String birthday;
    private String gender;
    private String eligibility;
    private String details;
    private String note;
    /**
     * No method here sets error as a side effect. It stays null unless setError or a matching JSON
     * key fills it.
     */
    private String error;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public String getResultForOutPatient() {
        return resultForOutPatient;
    }

    public String getPayer() {
        return payer;
    }

    public void setPayer(String payer) {
        this.payer = payer;
    }

    public String getProvider() {
        return provider;
    }

    public void setProvider(String provider) {
        this.provider = provider;
    }

    public String getSubscriber() {
        return subscriber;
    }

    public void setSubscriber(String subscriber) {
        this.subscriber = subscriber;
    }

    public String getHicn() {
        return hicn;
    }

    public void setHicn(String hicn) {
        this.hicn = hicn;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getEligibility() {
        return eligibility;
    }

    public void setEligibility(String eligibility) {
        this.eligibility = eligibility;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }
}
