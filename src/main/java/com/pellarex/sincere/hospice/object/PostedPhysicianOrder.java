/*
 * Carries one physician order as ten independent String properties with plain getters and setters,
 * no validation and no defaults, so each reads as null until set.
 */
package com.pellarex.sincere.hospice.object;

public class PostedPhysicianOrder {

    /**
     * The order date here and the order time at the end of the list are separate strings that
     * nothing joins or parses, so both must be set to give a full timestamp.
     */
    private String orderDate;
    private String orders;
    private String reason;
    /**
     * Type of order and read-back are free text, not enums or booleans, so any value a caller sets
     * is kept as it is.
     */
    private String typeOfOrder;
    private String orderReadBack;
    private String physician;
    private String discipline;
    /**
     * Goals and intervention are independent of orders; setting one never fills or clears another.
     */
    private String goals;
    private String intervention;
    private String orderTime;

    public String getIntervention() {
        return intervention;
    }

    public void setIntervention(String intervention) {
        this.intervention = intervention;
    }

    public String getDiscipline() {
        return discipline;
    }

    public void setDiscipline(String discipline) {
        this.discipline = discipline;
    }

    public String getOrderReadBack() {
        return orderReadBack;
    }

    public void setOrderReadBack(String orderReadBack) {
        this.orderReadBack = orderReadBack;
    }

    public String getGoals() {
        return goals;
    }

    public void setGoals(String goals) {
        this.goals = goals;
    }

    public String getOrders() {
        return orders;
    }

    public void setOrders(String orders) {
        this.orders = orders;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getOrderDate() {
        return orderDate;
    }

    public void setOrderDate(String orderDate) {
        this.orderDate = orderDate;
    }

    public String getTypeOfOrder() {
        return typeOfOrder;
    }

    public void setTypeOfOrder(String typeOfOrder) {
        this.typeOfOrder = typeOfOrder;
    }

    public String getPhysician() {
        return physician;
    }

    public void setPhysician(String physician) {
        this.physician = physician;
    }

    public String getOrderTime() {
        return orderTime;
    }

    public void setOrderTime(String orderTime) {
        this.orderTime = orderTime;
    }
}
