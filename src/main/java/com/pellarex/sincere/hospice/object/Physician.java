/*
 * Holds one physician's name, address and ids as String fields with plain accessors.
 */
package com.pellarex.sincere.hospice.object;

/**
 * A physician (GetPhysicianByIntakeId). Gson fills it by field name, so the field names are the
 * JSON keys.
 */
public class Physician {
    /**
     * Both ids are text, so callers compare them as strings.
     */
    private String physicianId;
    private String physicianAddressId;
    /**
     * These name fields are spelled firstname, lastname and middlename, unlike Patient's fname,
     * lname and mname. Because the names are the keys, renaming one leaves it null after parsing.
     */
    private String firstname;
    private String lastname;
    private String middlename;
    private String address;

    /**
     * Accessors do no checks, and a key absent from the response reads back as null.
     */
    public String getPhysicianId() {
        return physicianId;
    }

    public void setPhysicianId(String physicianId) {
        this.physicianId = physicianId;
    }

    public String getPhysicianAddressId() {
        return physicianAddressId;
    }

    public void setPhysicianAddressId(String physicianAddressId) {
        this.physicianAddressId = physicianAddressId;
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

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
