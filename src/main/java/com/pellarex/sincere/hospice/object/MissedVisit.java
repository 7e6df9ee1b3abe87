/*
 * Plain holder of seven string fields for a missed-visit record, each with a getter and setter and
 * no validation or conversion. Values stay null until they are set.
 */
package com.pellarex.sincere.hospice.object;

public class MissedVisit {
	private String lastUpdateAppName;
	/**
	 * isMissedVisit is a String rather than a boolean, so its value format is left to callers.
	 */
	private String isMissedVisit;
	private String lastUpdateUserId;
	private String visitPlanId;
	private String actualPhysicianId;
	/**
	 * comNoteID links to a communication note by id only; nothing here loads or checks that note.
	 */
	private String comNoteID;
	private String agencyId;

	public String getActualPhysicianId() {
		return actualPhysicianId;
	}

	public void setActualPhysicianId(String actualPhysicianId) {
		this.actualPhysicianId = actualPhysicianId;
	}

	public String getLastUpdateAppName() {
		return lastUpdateAppName;
	}

	public void setLastUpdateAppName(String lastUpdateAppName) {
		this.lastUpdateAppName = lastUpdateAppName;
	}

	public String getIsMissedVisit() {
		return isMissedVisit;
	}

	public void setIsMissedVisit(String isMissedVisit) {
		this.isMissedVisit = isMissedVisit;
	}

	public String getLastUpdateUserId() {
		return lastUpdateUserId;
	}

	public void setLastUpdateUserId(String lastUpdateUserId) {
		this.lastUpdateUserId = lastUpdateUserId;
	}

	public String getVisitPlanId() {
		return visitPlanId;
	}

	public void setVisitPlanId(String visitPlanId) {
		this.visitPlanId = visitPlanId;
	}

	public String getComNoteID() {
		return comNoteID;
	}

	public void setComNoteID(String comNoteID) {
		this.comNoteID = comNoteID;
	}

	public String getAgencyId() {
		return agencyId;
	}

	public void setAgencyId(String agencyId) {
		this.agencyId = agencyId;
	}
}
