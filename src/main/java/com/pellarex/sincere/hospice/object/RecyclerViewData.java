/*
 * Bundles display strings with references to many record types in public fields with no accessors;
 * nothing here fills or checks them, so a reader must null-check whichever reference it uses.
 */
package com.pellarex.sincere.hospice.object;

public class RecyclerViewData {
    public String endTime;
    public String startTime;
    public String mrNum;
    public String patientName;

    public PostedCommNotes commNotes;
    public Visit visit;
    public PostedVisit postedVisit;
    public PostedPhysicianOrder physicianOrder;
    public PatientVisitNote patientVisitNote;
    public UploadedDocument uploadedDocument;
    public PostedWoundImage woundImage;
    public Message inbox;
    public Message sent;
    public Bereavement bereavement;
    public Certificates certificates;

    public Patient patient;
    public String woundImageUrl;
}
