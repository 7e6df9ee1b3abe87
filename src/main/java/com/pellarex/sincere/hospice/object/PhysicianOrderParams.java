/*
 * Mutable holder of physician-order request values, all kept as strings, added to whatever
 * WebServiceVar carries. Each field has a plain getter and setter with no checks, so unset values
 * stay null.
 */
package com.pellarex.sincere.hospice.object;

public class PhysicianOrderParams extends WebServiceVar {

	/**
	 * physicianId and physicianAddressId are stored separately, with nothing here checking that
	 * they belong together.
	 */
	private String physicianId;
	private String physicianAddressId;

	/**
	 * Two discipline ids are kept side by side, and either may be left null.
	 */
	private String disciplineId1;
	private String disciplineId2;

	/**
	 * orderDate and orderTime are plain strings; their format is set by callers and never parsed
	 * here.
	 */
	private String orderDate;
	private String orderTime;

	/**
	 * The order text fields below are free text with no length or null checks.
	 */
	private String typeOfOrderText;
	private String reasons;
	private String physicianOrders;
	private String goal;
	/**
	 * orderReadBack is a string like every other field, so any flag meaning it carries is left to
	 * callers.
	 */
	private String orderReadBack;

	//getter setter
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

	public String getDisciplineId1() {
		return disciplineId1;
	}

	public void setDisciplineId1(String disciplineId1) {
		this.disciplineId1 = disciplineId1;
	}

	public String getDisciplineId2() {
		return disciplineId2;
	}

	public void setDisciplineId2(String disciplineId2) {
		this.disciplineId2 = disciplineId2;
	}

	public String getOrderDate() {
		return orderDate;
	}

	public void setOrderDate(String orderDate) {
		this.orderDate = orderDate;
	}

	public String getOrderTime() {
		return orderTime;
	}

	public void setOrderTime(String orderTime) {
		this.orderTime = orderTime;
	}

	public String getTypeOfOrderText() {
		return typeOfOrderText;
	}

	public void setTypeOfOrderText(String typeOfOrderText) {
		this.typeOfOrderText = typeOfOrderText;
	}

	public String getReasons() {
		return reasons;
	}

	public void setReasons(String reasons) {
		this.reasons = reasons;
	}

	public String getPhysicianOrders() {
		return physicianOrders;
	}

	public void setPhysicianOrders(String physicianOrders) {
		this.physicianOrders = physicianOrders;
	}

	public String getGoal() {
		return goal;
	}

	public void setGoal(String goal) {
		this.goal = goal;
	}

	public String getOrderReadBack() {
		return orderReadBack;
	}

	public void setOrderReadBack(String orderReadBack) {
		this.orderReadBack = orderReadBack;
	}
}
