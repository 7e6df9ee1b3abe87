package com.pellarex.sincere.hospice.object;

/**
 * A document uploaded for a patient (GetAllDocumentsByPatientId). A createDate of "null" marks an
 * empty list.
 */
public class UploadedDocument {
    private String createDate;
    private String fileName;

    public String getCreateDate() {
        return createDate;
    }

    public void setCreateDate(String createDate) {
        this.createDate = createDate;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
