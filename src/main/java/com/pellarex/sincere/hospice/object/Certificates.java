/*
 * Holds one licence as four strings with getters and setters, none of them validated.
 */
package com.pellarex.sincere.hospice.object;

/**
 * A licence of the user (GetDisciplineLicenses). An id of "null" marks an empty list.
 */
public class Certificates {
    /**
     * The empty-list marker is the text "null", not a Java null. A check needs equals("null"), and
     * it must also allow for a real null when the key is absent.
     */
    private String id;
    private String description;
    /**
     * The expiry date stays as text, so it must be parsed before any date comparison.
     */
    private String expirationDate;
    private String status;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(String expirationDate) {
        this.expirationDate = expirationDate;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
