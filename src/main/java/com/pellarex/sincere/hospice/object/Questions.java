/*
 * Holds one instructions text and four id strings through plain getters and setters with no
 * validation, so every property is null until set.
 */
package com.pellarex.sincere.hospice.object;

public class Questions {

    private String instructions;


    private String visitId;


    private String visitPlanId;


    /**
     * This id and visitPathwayId below are separate fields with near-identical names, and each
     * setter writes only its own field, so check which accessor is meant.
     */
    private String visitPathwayQId;


    private String visitPathwayId;

    public String getInstructions() {
        return instructions;
    }

    public void setInstructions(String instructions) {
        this.instructions = instructions;
    }

    public String getVisitId() {
        return visitId;
    }

    public void setVisitId(String visitId) {
        this.visitId = visitId;
    }

    public String getVisitPlanId() {
        return visitPlanId;
    }

    public void setVisitPlanId(String visitPlanId) {
        this.visitPlanId = visitPlanId;
    }

    public String getVisitPathwayQId() {
        return visitPathwayQId;
    }

    public void setVisitPathwayQId(String visitPathwayQId) {
        this.visitPathwayQId = visitPathwayQId;
    }

    public String getVisitPathwayId() {
        return visitPathwayId;
    }

    public void setVisitPathwayId(String visitPathwayId) {
        this.visitPathwayId = visitPathwayId;
    }
}
