/*
 * Mutable holder of call-note request values, all kept as strings, added to whatever WebServiceVar
 * carries. Each field has one getter and setter pair with no checks or conversion, so a value
 * stays null until it is set. Callers fill it through the setters and read it back through the
 * getters.
 */
package com.pellarex.sincere.hospice.object;

public class CommNotesParams extends WebServiceVar {
	/**
	 * actualPhysicianId and physicianAddressId are separate ids; nothing here checks that they
	 * belong together.
	 */
	private String actualPhysicianId;

	private String physicianAddressId;
	/**
	 * Two discipline ids are kept side by side; either may be left null.
	 */
	private String disciplineId1;
	private String disciplineId2;

	/**
	 * Dates and times in this class are plain strings, so their format is decided by whoever sets
	 * them.
	 */
	private String taskEffecDate;

	private String callerName;
	/**
	 * callDate and callTime are stored separately and are never combined or validated here.
	 */
	private String callDate;
	private String callTime;
	private String callerPhone;

	/**
	 * isReasonOthers, hasTask and isInternal are flags held as strings rather than booleans; their
	 * encoding is up to callers.
	 */
	private String isReasonOthers;
	/**
	 * othersText is stored independently of isReasonOthers, with no rule tying the two together.
	 */
	private String othersText;

	private String hasTask;
	/**
	 * comments is free text with no length or null check.
	 */
	private String comments;
	private String isInternal;

	//getter setter
	public String getActualPhysicianId() {
		return actualPhysicianId;
	}

	public void setActualPhysicianId(String actualPhysicianId) {
		this.actualPhysicianId = actualPhysicianId;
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

	public String getTaskEffecDate() {
		return taskEffecDate;
	}

	public void setTaskEffecDate(String taskEffecDate) {
		this.taskEffecDate = taskEffecDate;
	}

	public String getCallerName() {
		return callerName;
	}

	public void setCallerName(String callerName) {
		this.callerName = callerName;
	}

	public String getCallDate() {
		return callDate;
	}

	public void setCallDate(String callDate) {
		this.callDate = callDate;
	}

	public String getCallTime() {
		return callTime;
	}

	public void setCallTime(String callTime) {
		this.callTime = callTime;
	}

	public String getCallerPhone() {
		return callerPhone;
	}

	public void setCallerPhone(String callerPhone) {
		this.callerPhone = callerPhone;
	}

	public String getIsReasonOthers() {
		return isReasonOthers;
	}

	public void setIsReasonOthers(String isReasonOthers) {
		this.isReasonOthers = isReasonOthers;
	}

	public String getOthersText() {
		return othersText;
	}

	public void setOthersText(String othersText) {
		this.othersText = othersText;
	}

	public String getHasTask() {
		return hasTask;
	}

	public void setHasTask(String hasTask) {
		this.hasTask = hasTask;
	}

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	public String getIsInternal() {
		return isInternal;
	}

	public void setIsInternal(String isInternal) {
		this.isInternal = isInternal;
	}
}
