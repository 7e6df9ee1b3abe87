/*
 * Adds one String property, payrollId, to everything inherited from Visit, with a plain getter and
 * setter.
 */
package com.pellarex.sincere.hospice.object;

public class PostedVisit extends Visit{
    public String getPayrollId() {
        return payrollId;
    }

    public void setPayrollId(String payrollId) {
        this.payrollId = payrollId;
    }

    private String payrollId;

}
