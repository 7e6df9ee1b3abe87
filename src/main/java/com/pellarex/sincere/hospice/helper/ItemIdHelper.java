/*
 * Integer ids 1 to 8 for the menu items: inbox, sent, patient list, visit calendar, message,
 * eligibility check, support and logout.
 */
package com.pellarex.sincere.hospice.helper;

public class ItemIdHelper {
	public static final int INBOX = 1;
	public static final int SENT = 2;
	public static final int PATIENT_LIST = 3;
	public static final int VISIT_CALENDAR = 4;
	public static final int MESSAGE = 5;
	public static final int ELIGIBILITY_CHECK = 6;
	public static final int SUPPORT = 7;
	public static final int LOGOUT = 8;
}
