/*
 * Stores the app's patients, visits, bereavement schedules and vital signs in a local SQLite
 * database, encrypting every value with EncryptData before it is written and decrypting it after
 * it is read. The query methods encrypt their filter arguments, run a parameterized query, and
 * decrypt each cursor row into Patient, Visit, Bereavement or VitalSigns objects. The insert,
 * update and delete methods encrypt values and ids the same way before touching the tables. The
 * nested DBHelper owns the schema, the column-name constants shared by both classes, and the
 * drop-and-recreate upgrade. Every read, lookup and write goes through the one masterPassword
 * field, so stored ciphertext and query arguments are always produced with the same value.
 */
package com.pellarex.sincere.hospice.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.pellarex.sincere.hospice.dialog.Msg;
import com.pellarex.sincere.hospice.object.Bereavement;
import com.pellarex.sincere.hospice.object.Patient;
import com.pellarex.sincere.hospice.object.Visit;
import com.pellarex.sincere.hospice.object.VitalSigns;
import com.pellarex.sincere.hospice.process.StringProcess;
import com.pellarex.sincere.hospice.security.EncryptData;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds one DBHelper and the shared password. No method keeps a database handle between calls;
 * each asks the helper for it, and the helper caches the open connection.
 */
public class DBAdapter {
	/**
	 * Opens the sinceredata database on first use. Every method below obtains its SQLiteDatabase
	 * through this helper.
	 */
	DBHelper helper;
	// every stored value is encrypted with this password, so lookups compare against encrypted input
	String masterPassword = "MASTER_PASSWORD_PLACEHOLDER";

	/**
	 * Builds only the helper. SQLiteOpenHelper does not open or create the database file until
	 * getWritableDatabase is first called, so onCreate or onUpgrade runs on the first query or
	 * write, not here.
	 */
	public DBAdapter(Context context) {
		helper = new DBHelper(context);
	}
	
	/**
	 * Returns the patients stored for userid, or only the one with patientid when that is not
	 * null. Both ids are encrypted and compared with the stored ciphertext, so a match needs
	 * EncryptData.encrypt to give the same output for the same input as it did at insert time. An
	 * empty list means no row matched. No ORDER BY is passed, so rows come back in SQLite's
	 * natural order.
	 */
	public List<Patient> getAllPatients(String userid, String patientid) {
		SQLiteDatabase db = helper.getWritableDatabase();
		List<Patient> patient = new ArrayList<Patient>();
		// Columns read back. getColumnIndex below finds each one by name, so a new field needs
		// adding here, in the loop, and in insertPatient's column list and bindings.
		String columns[] = {DBHelper.PATIENTID, DBHelper.FNAME, 
				DBHelper.LNAME, DBHelper.MNAME, DBHelper.ADDRESS, 
				DBHelper.CITY, DBHelper.STREET, DBHelper.ZIP, DBHelper.COUNTRY, 
				DBHelper.LONGITUDE, DBHelper.LATITUDE, DBHelper.USERID, 
				DBHelper.WORKNUMBER, DBHelper.MOBILENUMBER, DBHelper.FAX, 
				DBHelper.SOC, DBHelper.EPISODESTART, DBHelper.EPISODEEND, 
				DBHelper.MRNUM, DBHelper.INTAKEID, DBHelper.EPISODEID, DBHelper.SSN, 
				DBHelper.DOB, DBHelper.PHYSICIAN, DBHelper.PHYSICIANCONTACTNUMBER};
		Cursor cursor;
		// A null patientid selects all of the user's patients; otherwise the query also filters on
		// the encrypted patient id.
		if (patientid == null) { 
			try {
				userid = EncryptData.encrypt(masterPassword, userid);
			} catch (Exception e) {
				// If encryption fails, the trace is printed and userid keeps its plain value, so
				// the query then compares plain text with the encrypted column.
				e.printStackTrace();
			}
			// String.valueOf on a String argument resolves to valueOf(Object), so a null id is
			// bound as the text "null" instead of throwing.
			cursor = db.query(DBHelper.TABLE_PATIENT, columns, DBHelper.USERID + " = ?",
					new String[] {String.valueOf(userid)}, null, null, null);
		}
		else {
			try {
				patientid = EncryptData.encrypt(masterPassword, patientid);
				userid = EncryptData.encrypt(masterPassword, userid);
			} catch (Exception e) {
				e.printStackTrace();
			}
			cursor = db.query(DBHelper.TABLE_PATIENT, columns, DBHelper.USERID + " = ? AND " +
					DBHelper.PATIENTID + " = ?", new String[] {String.valueOf(userid), String.valueOf(patientid)},
					null, null, null);
		}
		// i is the index of the Patient just appended, so the setters address it through
		// patient.get(i). It advances once per row, even when decryption fails, which keeps it
		// equal to the list's last index.
		int i = 0;
		while(cursor.moveToNext()) {
			patient.add(new Patient());
			// Column indexes are looked up again on every row; they are the same for every row of
			// this cursor.
			int patientid_col = cursor.getColumnIndex(DBHelper.PATIENTID);
			int fname_col = cursor.getColumnIndex(DBHelper.FNAME);
			int lname_col = cursor.getColumnIndex(DBHelper.LNAME);
			int mname_col = cursor.getColumnIndex(DBHelper.MNAME);
			int address_col = cursor.getColumnIndex(DBHelper.ADDRESS);
			int city_col = cursor.getColumnIndex(DBHelper.CITY);
			int street_col = cursor.getColumnIndex(DBHelper.STREET);
			int zip_col = cursor.getColumnIndex(DBHelper.ZIP);
			int country_col = cursor.getColumnIndex(DBHelper.COUNTRY);
			int longitude_col = cursor.getColumnIndex(DBHelper.LONGITUDE);
			int latitude_col = cursor.getColumnIndex(DBHelper.LATITUDE);
			int userid_col = cursor.getColumnIndex(DBHelper.USERID);
			int worknumber_col = cursor.getColumnIndex(DBHelper.WORKNUMBER);
			int mobilenumber_col = cursor.getColumnIndex(DBHelper.MOBILENUMBER);
			int fax_col = cursor.getColumnIndex(DBHelper.FAX);
			int soc_col = cursor.getColumnIndex(DBHelper.SOC);
			int episodestart_col = cursor.getColumnIndex(DBHelper.EPISODESTART);
			int episodeend_col = cursor.getColumnIndex(DBHelper.EPISODEEND);
			int mrnum_col = cursor.getColumnIndex(DBHelper.MRNUM);
			int intakeid_col = cursor.getColumnIndex(DBHelper.INTAKEID);
			int episodeid_col = cursor.getColumnIndex(DBHelper.EPISODEID);
			int ssn_col = cursor.getColumnIndex(DBHelper.SSN);
			int dob_col = cursor.getColumnIndex(DBHelper.DOB);
			int physician_col = cursor.getColumnIndex(DBHelper.PHYSICIAN);
			int physician_contact_col = cursor.getColumnIndex(DBHelper.PHYSICIANCONTACTNUMBER);
			
			// Fields are decrypted into the new Patient in order. An exception on any field skips
			// the remaining ones for that row, leaving the row in the list with only the earlier
			// fields set, and the loop goes on with the next row.
			try {
				patient.get(i).setPatientId(EncryptData.decrypt(masterPassword, cursor.getString(patientid_col)));
				patient.get(i).setFname(EncryptData.decrypt(masterPassword, cursor.getString(fname_col)));
				patient.get(i).setLname(EncryptData.decrypt(masterPassword, cursor.getString(lname_col)));
				patient.get(i).setMname(EncryptData.decrypt(masterPassword, cursor.getString(mname_col)));
				patient.get(i).setAddress(EncryptData.decrypt(masterPassword, cursor.getString(address_col)));
				patient.get(i).setCity(EncryptData.decrypt(masterPassword, cursor.getString(city_col)));
				patient.get(i).setStreet(EncryptData.decrypt(masterPassword, cursor.getString(street_col)));
				patient.get(i).setZip(EncryptData.decrypt(masterPassword, cursor.getString(zip_col)));
				patient.get(i).setCountry(EncryptData.decrypt(masterPassword, cursor.getString(country_col)));
				patient.get(i).setLongitude(EncryptData.decrypt(masterPassword, cursor.getString(longitude_col)));
				patient.get(i).setLatitude(EncryptData.decrypt(masterPassword, cursor.getString(latitude_col)));
				patient.get(i).setUserID(EncryptData.decrypt(masterPassword, cursor.getString(userid_col)));
				patient.get(i).setWorkNumber(EncryptData.decrypt(masterPassword, cursor.getString(worknumber_col)));
				patient.get(i).setMobileNumber(EncryptData.decrypt(masterPassword, cursor.getString(mobilenumber_col)));
				patient.get(i).setFax(EncryptData.decrypt(masterPassword, cursor.getString(fax_col)));
				patient.get(i).setSoc(EncryptData.decrypt(masterPassword, cursor.getString(soc_col)));
				patient.get(i).setEpisodeStart(EncryptData.decrypt(masterPassword, cursor.getString(episodestart_col)));
				patient.get(i).setEpisodeEnd(EncryptData.decrypt(masterPassword, cursor.getString(episodeend_col)));
				patient.get(i).setMrnum(EncryptData.decrypt(masterPassword, cursor.getString(mrnum_col)));
				patient.get(i).setIntakeId(EncryptData.decrypt(masterPassword, cursor.getString(intakeid_col)));
				patient.get(i).setEpisodeId(EncryptData.decrypt(masterPassword, cursor.getString(episodeid_col)));
				patient.get(i).setSsn(EncryptData.decrypt(masterPassword, cursor.getString(ssn_col)));
				patient.get(i).setBirthDate(EncryptData.decrypt(masterPassword, cursor.getString(dob_col)));
				patient.get(i).setPhysician(EncryptData.decrypt(masterPassword, cursor.getString(physician_col)));
				patient.get(i).setPhysicianContactNumber(EncryptData.decrypt(masterPassword, cursor.getString(physician_contact_col)));
			} catch (Exception e) {
				e.printStackTrace();
			}
			i++;
		}
		// Only the cursor is closed; the database handle stays open and the helper reuses it on
		// the next call.
		cursor.close();
		return patient;
	}
	
	/**
	 * Returns unverified visits for userid, narrowed in one of four ways chosen by which arguments
	 * are null. Every branch also requires the verified column to equal the encrypted "no", so
	 * rows passed to setVisitVerified drop out of every result. checkContent is unboxed inside the
	 * loop, so it must not be null when any row matches.
	 */
	public List<Visit> getVisits(String userid, String actualvisitdate,
			String month, String year, String patientid, Boolean checkContent) {
		// Plain marker for an unverified visit. It is encrypted below so it compares equal to the
		// verified value that insertVisit stored.
		String no = "no";
		SQLiteDatabase db = helper.getWritableDatabase();
		List<Visit> visit = new ArrayList<Visit>();
		String columns[] = {DBHelper.USERID, DBHelper.PATIENTID, DBHelper.EPISODESTART,
                DBHelper.EPISODEEND, DBHelper.FNAME, DBHelper.LNAME, DBHelper.MNAME, DBHelper.ACTUALVISITDATE, 
                DBHelper.STARTTIME, DBHelper.ENDTIME, DBHelper.EPISODEID, DBHelper.VISITID, DBHelper.VISITPLANID,
                DBHelper.INTAKEID, DBHelper.VISITDAY, DBHelper.VISITMONTH, DBHelper.VISITYEAR, DBHelper.VERIFIED,
                 DBHelper.VISITTYPEID, DBHelper.VISITTYPEDESC, 
                DBHelper.ISMISSEDVISIT, DBHelper.COMMNOTESID, DBHelper.ISVIEWABLE};
		// userid and the marker are encrypted for every branch. The date, month, year and patient
		// id are encrypted only inside the branch that filters on them.
		try {
			userid = EncryptData.encrypt(masterPassword, userid);
			no = EncryptData.encrypt(masterPassword, no);
		} catch (Exception e1) {
			e1.printStackTrace();
		} 
		Cursor cursor;
		// With a patient id, the query returns that patient's unverified visits on
		// actualvisitdate; month and year are ignored in this case.
		if (patientid != null) { 
			try {
				actualvisitdate = EncryptData.encrypt(masterPassword, actualvisitdate);
				patientid = EncryptData.encrypt(masterPassword, patientid);
			} catch (Exception e) {
				e.printStackTrace();
			}
			cursor = db.query(DBHelper.TABLE_VISIT, columns, 
					DBHelper.USERID + " = ?" + 
					" AND " + DBHelper.ACTUALVISITDATE + " = ?" + 
					" AND " + DBHelper.PATIENTID + " = ?" + 
					" AND " + DBHelper.VERIFIED + " = ?",
					new String[] {String.valueOf(userid), String.valueOf(actualvisitdate),
							String.valueOf(patientid), String.valueOf(no)}, null, null, null);
			
		}
		else {
			// Without a patient id and with all three date arguments null, every unverified visit
			// of the user is returned. The single & evaluates all three comparisons, which here
			// only reads locals.
			if ((actualvisitdate == null) & (month == null) & (year == null)) {
				cursor = db.query(DBHelper.TABLE_VISIT, columns, 
						DBHelper.USERID + " = ?" + 
						" AND " + DBHelper.VERIFIED + " = ?" +
						" AND " + DBHelper.VERIFIED + " = ?",
						new String[] {String.valueOf(userid), String.valueOf(no), String.valueOf(no)},
						null, null, null);
			}
			else if ((month == null) & (year == null)) {
				try {
					actualvisitdate = EncryptData.encrypt(masterPassword, actualvisitdate);
				} catch (Exception e) {
					e.printStackTrace();
				}
				cursor = db.query(DBHelper.TABLE_VISIT, columns, 
						DBHelper.USERID + " = ?" + 
						" AND " + DBHelper.ACTUALVISITDATE + " = ?" + 
						" AND " + DBHelper.VERIFIED + " = ?",
						new String[] {String.valueOf(userid), String.valueOf(actualvisitdate), String.valueOf(no)},
						null, null, null);
			}
			else {
				try {
					month = EncryptData.encrypt(masterPassword, month);
					year = EncryptData.encrypt(masterPassword, year);
				} catch (Exception e) {
					e.printStackTrace();
				}
				cursor = db.query(DBHelper.TABLE_VISIT, columns, 
						DBHelper.USERID + " = ?" + 
						" AND " + DBHelper.VISITMONTH + " = ?" + 
						" AND " + DBHelper.VISITYEAR + " = ?" + 
						" AND " + DBHelper.VERIFIED + " = ?",
						new String[] {String.valueOf(userid), String.valueOf(month), String.valueOf(year),
								String.valueOf(no)}, null, null, null);
			}
		}
		// Same indexing as in getAllPatients: i always names the Visit appended for the current
		// row.
		int i = 0;
		while(cursor.moveToNext()) {
			visit.add(new Visit());
			int userid_col = cursor.getColumnIndex(DBHelper.USERID);
			int patient_id_col = cursor.getColumnIndex(DBHelper.PATIENTID);
			int episode_start_col = cursor.getColumnIndex(DBHelper.EPISODESTART);
			int episode_end_col = cursor.getColumnIndex(DBHelper.EPISODEEND);
			int fname_col = cursor.getColumnIndex(DBHelper.FNAME);
			int lname_col = cursor.getColumnIndex(DBHelper.LNAME);
			int mname_col = cursor.getColumnIndex(DBHelper.MNAME);
			int actual_visit_date_col = cursor.getColumnIndex(DBHelper.ACTUALVISITDATE);
			int start_time_col = cursor.getColumnIndex(DBHelper.STARTTIME);
			int end_time_col = cursor.getColumnIndex(DBHelper.ENDTIME);
			int episode_id_col = cursor.getColumnIndex(DBHelper.EPISODEID);
			int visit_id_col = cursor.getColumnIndex(DBHelper.VISITID);
			int visit_plan_id_col = cursor.getColumnIndex(DBHelper.VISITPLANID);
			int intake_id_col = cursor.getColumnIndex(DBHelper.INTAKEID);
			int day_col = cursor.getColumnIndex(DBHelper.VISITDAY);
			int month_col = cursor.getColumnIndex(DBHelper.VISITMONTH);
			int year_col = cursor.getColumnIndex(DBHelper.VISITYEAR);
			int verified_col = cursor.getColumnIndex(DBHelper.VERIFIED);
			int visittypeid_col = cursor.getColumnIndex(DBHelper.VISITTYPEID);
			int visittypedesc_col = cursor.getColumnIndex(DBHelper.VISITTYPEDESC);
			int ismissedvisit_col = cursor.getColumnIndex(DBHelper.ISMISSEDVISIT);
			int commnotesid_col = cursor.getColumnIndex(DBHelper.COMMNOTESID);
			int isviewable_col = cursor.getColumnIndex(DBHelper.ISVIEWABLE);
			
			// Each field is decrypted in order. A failure skips the remaining fields for that row,
			// but the partly filled Visit stays in the list.
			try {
				visit.get(i).setUserId(EncryptData.decrypt(masterPassword, cursor.getString(userid_col)));
				visit.get(i).setPatientId(EncryptData.decrypt(masterPassword, cursor.getString(patient_id_col)));
				visit.get(i).setEpisodeStart(EncryptData.decrypt(masterPassword, cursor.getString(episode_start_col)));
				visit.get(i).setEpisodeEnd(EncryptData.decrypt(masterPassword, cursor.getString(episode_end_col)));
				visit.get(i).setPatientFname(EncryptData.decrypt(masterPassword, cursor.getString(fname_col)));
				visit.get(i).setPatientLname(EncryptData.decrypt(masterPassword, cursor.getString(lname_col)));
				visit.get(i).setPatientMname(EncryptData.decrypt(masterPassword, cursor.getString(mname_col)));
				visit.get(i).setActualVisitDate(EncryptData.decrypt(masterPassword, cursor.getString(actual_visit_date_col)));
				visit.get(i).setStartTime(EncryptData.decrypt(masterPassword, cursor.getString(start_time_col)));
				visit.get(i).setEndTime(EncryptData.decrypt(masterPassword, cursor.getString(end_time_col)));	
				visit.get(i).setEpisodeId(EncryptData.decrypt(masterPassword, cursor.getString(episode_id_col)));
				visit.get(i).setVisitId(EncryptData.decrypt(masterPassword, cursor.getString(visit_id_col)));
				visit.get(i).setVisitPlanId(EncryptData.decrypt(masterPassword, cursor.getString(visit_plan_id_col)));
				visit.get(i).setIntakeId(EncryptData.decrypt(masterPassword, cursor.getString(intake_id_col)));
				visit.get(i).setDay(EncryptData.decrypt(masterPassword, cursor.getString(day_col)));
				visit.get(i).setMonth(EncryptData.decrypt(masterPassword, cursor.getString(month_col)));
				visit.get(i).setYear(EncryptData.decrypt(masterPassword, cursor.getString(year_col)));
				visit.get(i).setVerified(EncryptData.decrypt(masterPassword, cursor.getString(verified_col)));
				visit.get(i).setVisitTypeId(EncryptData.decrypt(masterPassword, cursor.getString(visittypeid_col)));
				visit.get(i).setVisitTypeDesc(EncryptData.decrypt(masterPassword, cursor.getString(visittypedesc_col)));
				visit.get(i).setIsMissedVisit(EncryptData.decrypt(masterPassword, cursor.getString(ismissedvisit_col)));
				visit.get(i).setCommNotesId(EncryptData.decrypt(masterPassword, cursor.getString(commnotesid_col)));
				visit.get(i).setIsViewable(EncryptData.decrypt(masterPassword, cursor.getString(isviewable_col)));

				// With checkContent true, the method returns as soon as one row decodes without an
				// exception. The list then holds that row plus any rows that failed before it, and
				// a caller can test it for emptiness instead of reading every match.
				if (checkContent) {
					// The early return has to close the cursor itself, because the close after the
					// loop is skipped.
					cursor.close();
					return visit;
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
			i++;
		}
		cursor.close();
		return visit;
	}
	
	
	/**
	 * Uses the same four-way filter as getVisits, but keyed on disciplineid instead of the user.
	 * It matches scheduledate, schedulemonth and scheduleyear, and has no verified condition.
	 * checkContent behaves as in getVisits: it returns after the first row that decodes fully and
	 * must not be null once a row matches.
	 */
	public List<Bereavement> getBereavements(String disciplineid, String bereavementdate,
			String bereavementmonth, String bereavementyear, String patientid, Boolean checkContent) {
		SQLiteDatabase db = helper.getWritableDatabase();
		List<Bereavement> bereavement = new ArrayList<Bereavement>();
		String columns[] = {DBHelper.USERID, DBHelper.PATIENTID, DBHelper.FNAME, DBHelper.LNAME, DBHelper.MNAME,
                DBHelper.STARTTIME, DBHelper.ENDTIME, DBHelper.SCHEDULEDAY, DBHelper.SCHEDULEMONTH, DBHelper.SCHEDULEYEAR,
                DBHelper.DISCIPLINEID, DBHelper.SCHEDULEDATE, DBHelper.BEREAVEMENTID, DBHelper.DESCRIPTION, DBHelper.HEADER};
		Cursor cursor;
		// disciplineid is encrypted before any branch, since every query filters on it.
		try {
			disciplineid = EncryptData.encrypt(masterPassword, disciplineid);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// With a patient id, the query matches that patient on the exact scheduledate; the month
		// and year arguments are ignored.
		if (patientid != null) { 
			try {
				bereavementdate = EncryptData.encrypt(masterPassword, bereavementdate);
				patientid = EncryptData.encrypt(masterPassword, patientid);
			} catch (Exception e) {
				e.printStackTrace();
			}
			cursor = db.query(DBHelper.TABLE_BEREAVEMENT, columns, 
					DBHelper.DISCIPLINEID + " = ?" + 
					" AND " + DBHelper.SCHEDULEDATE + " = ?" + 
					" AND " + DBHelper.PATIENTID + " = ?",
					new String[] {String.valueOf(disciplineid), String.valueOf(bereavementdate),
							String.valueOf(patientid)}, null, null, null);
			
		}
		else {
			// All three schedule arguments null returns every bereavement row for the discipline.
			if ((bereavementdate == null) & (bereavementmonth == null) & (bereavementyear == null)) {
				cursor = db.query(DBHelper.TABLE_BEREAVEMENT, columns, 
						DBHelper.DISCIPLINEID + " = ?", new String[] {String.valueOf(disciplineid)},
						null, null, null);
			}
			else if ((bereavementmonth == null) & (bereavementyear == null)) {
				try {
					bereavementdate = EncryptData.encrypt(masterPassword, bereavementdate);
				} catch (Exception e) {
					e.printStackTrace();
				}
				cursor = db.query(DBHelper.TABLE_BEREAVEMENT, columns, 
						DBHelper.DISCIPLINEID + " = ?" + 
						" AND " + DBHelper.SCHEDULEDATE + " = ?",
						new String[] {String.valueOf(disciplineid), String.valueOf(bereavementdate)},
						null, null, null);
			}
			else {
				try {
					bereavementmonth = EncryptData.encrypt(masterPassword, bereavementmonth);
					bereavementyear = EncryptData.encrypt(masterPassword, bereavementyear);
				} catch (Exception e) {
					e.printStackTrace();
				}
				cursor = db.query(DBHelper.TABLE_BEREAVEMENT, columns, 
						DBHelper.DISCIPLINEID + " = ?" + 
						" AND " + DBHelper.SCHEDULEMONTH + " = ?" + 
						" AND " + DBHelper.SCHEDULEYEAR + " = ?",
						new String[] {String.valueOf(disciplineid), String.valueOf(bereavementmonth),
								String.valueOf(bereavementyear)}, null, null, null);
			}
		}
		// i stays equal to the index of the Bereavement appended for the current row, including
		// rows whose decryption failed.
		int i = 0;
		while(cursor.moveToNext()) {
			bereavement.add(new Bereavement());
			int patient_id_col = cursor.getColumnIndex(DBHelper.PATIENTID);
			int fname_col = cursor.getColumnIndex(DBHelper.FNAME);
			int lname_col = cursor.getColumnIndex(DBHelper.LNAME);
			int mname_col = cursor.getColumnIndex(DBHelper.MNAME);
			int start_time_col = cursor.getColumnIndex(DBHelper.STARTTIME);
			int end_time_col = cursor.getColumnIndex(DBHelper.ENDTIME);
			int scheduleday_col = cursor.getColumnIndex(DBHelper.SCHEDULEDAY);
			int schedulemonth_col = cursor.getColumnIndex(DBHelper.SCHEDULEMONTH);
			int scheduleyear_col = cursor.getColumnIndex(DBHelper.SCHEDULEYEAR);
			int disciplineid_col = cursor.getColumnIndex(DBHelper.DISCIPLINEID);
			int scheduledate_col = cursor.getColumnIndex(DBHelper.SCHEDULEDATE);
			int bereavementid_col = cursor.getColumnIndex(DBHelper.BEREAVEMENTID);
			int desc_col = cursor.getColumnIndex(DBHelper.DESCRIPTION);
			int header_col = cursor.getColumnIndex(DBHelper.HEADER);
			// A decryption failure skips the remaining fields of this row; the partly filled
			// Bereavement stays in the list.
			try {
				bereavement.get(i).setPatientId(EncryptData.decrypt(masterPassword, cursor.getString(patient_id_col)));
				bereavement.get(i).setFirstName(EncryptData.decrypt(masterPassword, cursor.getString(fname_col)));
				bereavement.get(i).setLastName(EncryptData.decrypt(masterPassword, cursor.getString(lname_col)));
				bereavement.get(i).setMiddleName(EncryptData.decrypt(masterPassword, cursor.getString(mname_col)));
				bereavement.get(i).setStartTime(EncryptData.decrypt(masterPassword, cursor.getString(start_time_col)));
				bereavement.get(i).setEndTime(EncryptData.decrypt(masterPassword, cursor.getString(end_time_col)));	
				bereavement.get(i).setScheduleDay(EncryptData.decrypt(masterPassword, cursor.getString(scheduleday_col)));
				bereavement.get(i).setScheduleMonth(EncryptData.decrypt(masterPassword, cursor.getString(schedulemonth_col)));
				bereavement.get(i).setScheduleYear(EncryptData.decrypt(masterPassword, cursor.getString(scheduleyear_col)));
				bereavement.get(i).setDisciplineId(EncryptData.decrypt(masterPassword, cursor.getString(disciplineid_col)));
				bereavement.get(i).setScheduleDate(EncryptData.decrypt(masterPassword, cursor.getString(scheduledate_col)));
				bereavement.get(i).setBereavementId(EncryptData.decrypt(masterPassword, cursor.getString(bereavementid_col)));
				bereavement.get(i).setDescription(EncryptData.decrypt(masterPassword, cursor.getString(desc_col)));		
				bereavement.get(i).setHeader(EncryptData.decrypt(masterPassword, cursor.getString(header_col)));
				// Returns after the first fully decoded row, closing the cursor here because the
				// close after the loop is skipped.
				if (checkContent) {
					cursor.close();
					return bereavement;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			i++;
		}
		cursor.close();
		return bereavement;
	}
	
	
	/**
	 * Looks up the vital signs for one user, patient and visit plan. All three ids are encrypted
	 * inline inside the try, so a failure in encryption, the query or any decryption makes the
	 * method return null. With no matching row it returns a VitalSigns on which no setter was
	 * called. With several matches, each row overwrites the previous one, leaving the last row's
	 * values.
	 */
	public VitalSigns getVitalSigns(String userid, String patientid, String visitplanid) {
		VitalSigns vitalsigns = new VitalSigns();
		SQLiteDatabase db = helper.getWritableDatabase();
		String columns[] = {DBHelper.USERID, DBHelper.PATIENTID, DBHelper.VISITPLANID,
				DBHelper.SYSTOLE, DBHelper.DIASTOLE, DBHelper.TEMPERATURE, DBHelper.RESPIRATION, 
				DBHelper.HEARTRATE, DBHelper.FBS, DBHelper.RBS, DBHelper.SAT, DBHelper.WEIGHT, DBHelper.PULSERATE};
		Cursor cursor;
		try {
			cursor = db.query(DBHelper.TABLE_VITAL_SIGN, columns,
					DBHelper.USERID + " = ?" + 
					" AND " + DBHelper.PATIENTID + " = ?" + 
					" AND " + DBHelper.VISITPLANID + " = ?",
					new String[] {String.valueOf(EncryptData.encrypt(masterPassword, userid)),
							String.valueOf(EncryptData.encrypt(masterPassword, patientid)),
							String.valueOf(EncryptData.encrypt(masterPassword, visitplanid))}, null, null, null);	
			// Unlike the list readers, this loop writes every row into the same object, so only
			// the final row's values survive.
			while(cursor.moveToNext()) {
				int userid_col = cursor.getColumnIndex(DBHelper.USERID);
				int patient_id_col = cursor.getColumnIndex(DBHelper.PATIENTID);
				int visitplanid_col = cursor.getColumnIndex(DBHelper.VISITPLANID);
				int systole_col = cursor.getColumnIndex(DBHelper.SYSTOLE);
				int diastole_col = cursor.getColumnIndex(DBHelper.DIASTOLE);
				int temperature_col = cursor.getColumnIndex(DBHelper.TEMPERATURE);
				int respiration_col = cursor.getColumnIndex(DBHelper.RESPIRATION);
				int heartrate_col = cursor.getColumnIndex(DBHelper.HEARTRATE);
				int fbs_col = cursor.getColumnIndex(DBHelper.FBS);
				int rbs_col = cursor.getColumnIndex(DBHelper.RBS);
				int sat_col = cursor.getColumnIndex(DBHelper.SAT);
				int weight_col = cursor.getColumnIndex(DBHelper.WEIGHT);
				int pulserate_col = cursor.getColumnIndex(DBHelper.PULSERATE);

				vitalsigns.setUserID(EncryptData.decrypt(masterPassword, cursor.getString(userid_col)));
				vitalsigns.setPatientId(EncryptData.decrypt(masterPassword, cursor.getString(patient_id_col)));
				vitalsigns.setVisitPlanId(EncryptData.decrypt(masterPassword, cursor.getString(visitplanid_col)));
				vitalsigns.setSystole(EncryptData.decrypt(masterPassword, cursor.getString(systole_col)));
				vitalsigns.setDiastole(EncryptData.decrypt(masterPassword, cursor.getString(diastole_col)));
				vitalsigns.setTemperature(EncryptData.decrypt(masterPassword, cursor.getString(temperature_col)));
				vitalsigns.setRespiration(EncryptData.decrypt(masterPassword, cursor.getString(respiration_col)));
				vitalsigns.setHeartRate(EncryptData.decrypt(masterPassword, cursor.getString(heartrate_col)));
				vitalsigns.setFbs(EncryptData.decrypt(masterPassword, cursor.getString(fbs_col)));
				vitalsigns.setRbs(EncryptData.decrypt(masterPassword, cursor.getString(rbs_col)));
				vitalsigns.setSat(EncryptData.decrypt(masterPassword, cursor.getString(sat_col)));
				vitalsigns.setWeight(EncryptData.decrypt(masterPassword, cursor.getString(weight_col)));
				vitalsigns.setPulseRate(EncryptData.decrypt(masterPassword, cursor.getString(pulserate_col)));
			}
			cursor.close();
		} catch (Exception e) {
			// null tells callers that the lookup failed, which is distinct from the empty object
			// returned when nothing matches.
			vitalsigns = null;
		}
		
		return vitalsigns;
	}
	
	/**
	 * Returns the decrypted verified value of the visit with this plan id, such as the "yes"
	 * written by setVisitVerified, or null when no visit row has that plan id. If several rows
	 * share the plan id, the last one read wins, and a row whose decryption fails leaves the
	 * earlier value in place.
	 */
	public String checkIfVerified(String visitplanid) {
		try {
			visitplanid = EncryptData.encrypt(masterPassword, visitplanid);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		SQLiteDatabase db = helper.getWritableDatabase();
		String columns[] = {DBHelper.USERID, DBHelper.PATIENTID, DBHelper.EPISODESTART,
                DBHelper.EPISODEEND, DBHelper.FNAME, DBHelper.LNAME, DBHelper.MNAME, DBHelper.ACTUALVISITDATE, 
                DBHelper.STARTTIME, DBHelper.ENDTIME, DBHelper.EPISODEID, DBHelper.VISITID, DBHelper.VISITPLANID,
                DBHelper.INTAKEID, DBHelper.VISITDAY, DBHelper.VISITMONTH, DBHelper.VISITYEAR, DBHelper.VERIFIED,
                 DBHelper.VISITTYPEID, DBHelper.VISITTYPEDESC, 
                DBHelper.ISMISSEDVISIT, DBHelper.COMMNOTESID, DBHelper.ISVIEWABLE};
		Cursor cursor;
		// The plan id alone selects the rows; user and patient are not part of this lookup.
		cursor = db.query(DBHelper.TABLE_VISIT, columns,
				DBHelper.VISITPLANID + " = ?", new String[] {String.valueOf(visitplanid)}, null, null, null);
		String returnString = null;
		while(cursor.moveToNext()) {
			// Only the verified column is decoded from each row.
			int verified_col = cursor.getColumnIndex(DBHelper.VERIFIED);
			try {
				returnString = EncryptData.decrypt(masterPassword, cursor.getString(verified_col));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		cursor.close();
		return returnString;
	}
	
	
	/**
	 * Writes each Patient as a new row inside a single transaction, using one compiled INSERT
	 * reused for every element. Rows are appended, never replaced: inserting the same patient
	 * twice stores two rows, and getAllPatients then returns both. An empty list opens and ends
	 * the transaction without writing anything.
	 */
	public long insertPatient(List<Patient> patient) {
		SQLiteDatabase db = helper.getWritableDatabase();
		long id = 0; 
		// The column order here fixes the bind indexes below: index 1 is userid, 2 is patientid,
		// and so on up to 25 for physiciancontactnumber. The 25 placeholders, this list and the
		// bindString calls must change together.
		String sql = "INSERT INTO " +
				DBHelper.TABLE_PATIENT + " (" + 
				DBHelper.USERID + ", " +
				DBHelper.PATIENTID + ", " +
				DBHelper.FNAME + ", " +
				DBHelper.LNAME + ", " +
				DBHelper.MNAME + ", " +
				DBHelper.ADDRESS + ", " +
				DBHelper.CITY + ", " +
				DBHelper.STREET + ", " +
				DBHelper.ZIP + ", " +
				DBHelper.COUNTRY + ", " +
				DBHelper.LONGITUDE + ", " +
				DBHelper.LATITUDE + ", " +
				DBHelper.WORKNUMBER + ", " +
				DBHelper.MOBILENUMBER + ", " +
				DBHelper.FAX + ", " +
				DBHelper.SOC + ", " +
				DBHelper.EPISODESTART + ", " +
				DBHelper.EPISODEEND + ", " +
				DBHelper.MRNUM + ", " +
				DBHelper.INTAKEID + ", " +
				DBHelper.EPISODEID + ", " +
				DBHelper.SSN + ", " +
				DBHelper.DOB + ", " +
				DBHelper.PHYSICIAN + ", " +
				DBHelper.PHYSICIANCONTACTNUMBER + ") " +
				"VALUES (?, ?, ?, ?, ?, ?, ?, ?, ? ,?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
		// The transaction begins before the loop so every execute shares it, and SQLite commits
		// once at endTransaction instead of once per statement.
		db.beginTransaction();
		// Compiled once and rebound per patient, so the SQL is parsed a single time for the whole
		// list.
		SQLiteStatement statement = db.compileStatement(sql);
		try {
		  for (Patient _patient : patient) {
		    // bindString throws on a null argument, so each encrypted value passes through
		    // StringProcess.removeNull before it is bound.
		    statement.bindString(1, StringProcess.removeNull(EncryptData.encrypt(masterPassword, _patient.getUserID())));
		    statement.bindString(2, StringProcess.removeNull(EncryptData.encrypt(masterPassword, _patient.getPatientId())));
		    statement.bindString(3, StringProcess.removeNull(EncryptData.encrypt(masterPassword, _patient.getFname())));
		    statement.bindString(4, StringProcess.removeNull(EncryptData.encrypt(masterPassword, _patient.getLname())));
		    statement.bindString(5, StringProcess.removeNull(EncryptData.encrypt(masterPassword, _patient.getMname())));
		    statement.bindString(6, StringProcess.removeNull(EncryptData.encrypt(masterPassword, _patient.getAddress())));
		    statement.bindString(7, StringProcess.removeNull(EncryptData.encrypt(masterPassword, _patient.getCity())));
		    statement.bindString(8, StringProcess.removeNull(EncryptData.encrypt(masterPassword, _patient.getStreet())));
		    statement.bindString(9, StringProcess.removeNull(EncryptData.encrypt(masterPassword, _patient.getZip())));
		    statement.bindString(10, StringProcess.removeNull(EncryptData.encrypt(masterPassword, _patient.getCountry())));
		    statement.bindString(11, StringProcess.removeNull(EncryptData.encrypt(masterPassword, _patient.getLongitude())));
		    statement.bindString(12, StringProcess.removeNull(EncryptData.encrypt(masterPassword, _patient.getLatitude())));
		    statement.bindString(13, StringProcess.removeNull(EncryptData.encrypt(masterPassword, _patient.getWorkNumber())));
		    statement.bindString(14, StringProcess.removeNull(EncryptData.encrypt(masterPassword, _patient.getMobileNumber())));
		    statement.bindString(15, StringProcess.removeNull(EncryptData.encrypt(masterPassword, _patient.getFax())));
		    statement.bindString(16, StringProcess.removeNull(EncryptData.encrypt(masterPassword, _patient.getSoc())));
		    statement.bindString(17, StringProcess.removeNull(EncryptData.encrypt(masterPassword, _patient.getEpisodeStart())));
		    statement.bindString(18, StringProcess.removeNull(EncryptData.encrypt(masterPassword, _patient.getEpisodeEnd())));
		    statement.bindString(19, StringProcess.removeNull(EncryptData.encrypt(masterPassword, _patient.getMrnum())));
		    statement.bindString(20, StringProcess.removeNull(EncryptData.encrypt(masterPassword, _patient.getIntakeId())));
		    statement.bindString(21, StringProcess.removeNull(EncryptData.encrypt(masterPassword, _patient.getEpisodeId())));
		    statement.bindString(22, StringProcess.removeNull(EncryptData.encrypt(masterPassword, _patient.getSsn())));
		    statement.bindString(23, StringProcess.removeNull(EncryptData.encrypt(masterPassword, _patient.getBirthDate())));
		    statement.bindString(24, StringProcess.removeNull(EncryptData.encrypt(masterPassword, _patient.getPhysician())));
		    statement.bindString(25, StringProcess.removeNull(EncryptData.encrypt(masterPassword, _patient.getPhysicianContactNumber())));
		    
		    // execute runs the insert with the current bindings. clearBindings then resets every
		    // index before the next patient is bound.
		    statement.execute();
		    statement.clearBindings();
		  }
		} catch (Exception e) {
			// An exception on any patient ends the loop and is printed. The finally block still
			// marks the transaction successful, so the rows executed before it are committed.
			e.printStackTrace();
		}finally {
		  // setTransactionSuccessful must precede endTransaction, or SQLite rolls back every row
		  // written in this call.
		  db.setTransactionSuccessful();
		  db.endTransaction();
		}
		return id;
	}
	
	/**
	 * Appends each Visit as a new row in one transaction, with the same compile-once, bind,
	 * execute and clear cycle as insertPatient. Visits are written with whatever verified value
	 * they carry, so getVisits lists them only if that value encrypts to the same text as "no".
	 */
	public long insertVisit(List<Visit> visit) {
		SQLiteDatabase db = helper.getWritableDatabase();
		long id = 0; 
		// Bind index n matches the n-th column here: 1 userid through 23 isviewable, with 23
		// placeholders.
		String sql = "INSERT INTO " +
				DBHelper.TABLE_VISIT + " (" + 
				DBHelper.USERID + ", " +
				DBHelper.PATIENTID + ", " +
				DBHelper.EPISODESTART + ", " +
				DBHelper.EPISODEEND + ", " +
				DBHelper.FNAME + ", " +
				DBHelper.LNAME + ", " +
				DBHelper.MNAME + ", " +
				DBHelper.ACTUALVISITDATE + ", " +
				DBHelper.STARTTIME + ", " +
				DBHelper.ENDTIME + ", " +
				DBHelper.EPISODEID + ", " +
                DBHelper.VISITID + ", " +
				DBHelper.VISITPLANID + ", " +
				DBHelper.INTAKEID + ", " +
				DBHelper.VISITDAY + ", " +
				DBHelper.VISITMONTH + ", " +
				DBHelper.VISITYEAR + ", " +
				DBHelper.VERIFIED + ", " +
				DBHelper.VISITTYPEID + ", " +
				DBHelper.VISITTYPEDESC + ", " +
				DBHelper.ISMISSEDVISIT + ", " +
 				DBHelper.COMMNOTESID + ", " +
				DBHelper.ISVIEWABLE + ") " +
				"VALUES (?, ?, ?, ?, ?, ?, ?, ?, ? ,?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)";
		// One transaction for the whole list, so the rows are committed together at
		// endTransaction.
		db.beginTransaction();
		SQLiteStatement statement = db.compileStatement(sql);
		
		try {
		  for (Visit _visit : visit) {
		    statement.bindString(1, StringProcess.removeNull(EncryptData.encrypt(masterPassword, _visit.getUserId())));
		    statement.bindString(2, StringProcess.removeNull(EncryptData.encrypt(masterPassword, _visit.getPatientId())));
		    statement.bindString(3, StringProcess.removeNull(EncryptData.encrypt(masterPassword, _visit.getEpisodeStart())));
		    statement.bindString(4, StringProcess.removeNull(EncryptData.encrypt(masterPassword, _visit.getEpisodeEnd())));
		    statement.bindString(5, StringProcess.removeNull(EncryptData.encrypt(masterPassword, _visit.getPatientFname())));
		    statement.bindString(6, StringProcess.removeNull(EncryptData.encrypt(masterPassword, _visit.getPatientLname())));
		    statement.bindString(7, StringProcess.removeNull(EncryptData.encrypt(masterPassword, _visit.getPatientMname())));
		    statement.bindString(8, StringProcess.removeNull(EncryptData.encrypt(masterPassword, _visit.getActualVisitDate())));
		    statement.bindString(9, StringProcess.removeNull(EncryptData.encrypt(masterPassword, _visit.getStartTime())));
		    statement.bindString(10, StringProcess.removeNull(EncryptData.encrypt(masterPassword, _visit.getEndTime())));
		    statement.bindString(11, StringProcess.removeNull(EncryptData.encrypt(masterPassword, _visit.getEpisodeId())));
		    statement.bindString(12, StringProcess.removeNull(EncryptData.encrypt(masterPassword, _visit.getVisitId())));
		    statement.bindString(13, StringProcess.removeNull(EncryptData.encrypt(masterPassword, _visit.getVisitPlanId())));
		    statement.bindString(14, StringProcess.removeNull(EncryptData.encrypt(masterPassword, _visit.getIntakeId())));
		    statement.bindString(15, StringProcess.removeNull(EncryptData.encrypt(masterPassword, _visit.getDay())));
		    statement.bindString(16, StringProcess.removeNull(EncryptData.encrypt(masterPassword, _visit.getMonth())));
		    statement.bindString(17, StringProcess.removeNull(EncryptData.encrypt(masterPassword, _visit.getYear())));
		    // verified is stored as given. setVisitVerified later overwrites it with the encrypted
		    // "yes".
		    statement.bindString(18, StringProcess.removeNull(EncryptData.encrypt(masterPassword, _visit.getVerified())));
		    statement.bindString(19, StringProcess.removeNull(EncryptData.encrypt(masterPassword, _visit.getVisitTypeId())));
		    statement.bindString(20, StringProcess.removeNull(EncryptData.encrypt(masterPassword, _visit.getVisitTypeDesc())));
		    statement.bindString(21, StringProcess.removeNull(EncryptData.encrypt(masterPassword, _visit.getIsMissedVisit())));
		    statement.bindString(22, StringProcess.removeNull(EncryptData.encrypt(masterPassword, _visit.getCommNotesId())));
		    statement.bindString(23, StringProcess.removeNull(EncryptData.encrypt(masterPassword, _visit.getIsViewable())));
		    statement.execute();
		    statement.clearBindings();
		  }
		}	catch (Exception e) {
			// An exception ends the loop; the finally block still commits the visits executed
			// before it.
			e.printStackTrace();
		}finally {
		  db.setTransactionSuccessful();
		  db.endTransaction();
		}
		return id;
	}
	
	
	/**
	 * Appends each Bereavement in one transaction. The 14 columns do not include userid, so these
	 * rows are found through disciplineid in getBereavements.
	 */
	public long insertBereavement(List<Bereavement> bereavement) {
		SQLiteDatabase db = helper.getWritableDatabase();
		long id = 0; 
		// Bind index n matches the n-th column: 1 patientid through 14 header.
		String sql = "INSERT INTO " +
				DBHelper.TABLE_BEREAVEMENT + " (" + 
				DBHelper.PATIENTID + ", " +
				DBHelper.FNAME + ", " +
				DBHelper.LNAME + ", " +
				DBHelper.MNAME + ", " +
				DBHelper.STARTTIME + ", " +
				DBHelper.ENDTIME + ", " +
				DBHelper.SCHEDULEDAY + ", " +
				DBHelper.SCHEDULEMONTH + ", " +
				DBHelper.SCHEDULEYEAR + ", " +
				DBHelper.DISCIPLINEID + ", " +
				DBHelper.SCHEDULEDATE + ", " +
                DBHelper.BEREAVEMENTID + ", " +
                DBHelper.DESCRIPTION + ", " +
                DBHelper.HEADER + ") " +
				"VALUES (?, ?, ?, ?, ?, ?, ?, ?, ? ,?, ?, ?, ?, ?)";
		// Same transaction pattern as the other inserts: one commit for every row executed in the
		// loop.
		db.beginTransaction();
		SQLiteStatement statement = db.compileStatement(sql);
		
		try {
		  for (Bereavement _bereavement : bereavement) {
		    statement.bindString(1, StringProcess.removeNull(EncryptData.encrypt(masterPassword, _bereavement.getPatientId())));
		    statement.bindString(2, StringProcess.removeNull(EncryptData.encrypt(masterPassword, _bereavement.getFirstName())));
		    statement.bindString(3, StringProcess.removeNull(EncryptData.encrypt(masterPassword, _bereavement.getLastName())));
		    statement.bindString(4, StringProcess.removeNull(EncryptData.encrypt(masterPassword, _bereavement.getMiddleName())));
		    statement.bindString(5, StringProcess.removeNull(EncryptData.encrypt(masterPassword, _bereavement.getStartTime())));
		    statement.bindString(6, StringProcess.removeNull(EncryptData.encrypt(masterPassword, _bereavement.getEndTime())));
		    statement.bindString(7, StringProcess.removeNull(EncryptData.encrypt(masterPassword, _bereavement.getScheduleDay())));
		    statement.bindString(8, StringProcess.removeNull(EncryptData.encrypt(masterPassword, _bereavement.getScheduleMonth())));
		    statement.bindString(9, StringProcess.removeNull(EncryptData.encrypt(masterPassword, _bereavement.getScheduleYear())));
		    statement.bindString(10, StringProcess.removeNull(EncryptData.encrypt(masterPassword, _bereavement.getDisciplineId())));
		    statement.bindString(11, StringProcess.removeNull(EncryptData.encrypt(masterPassword, _bereavement.getScheduleDate())));
		    statement.bindString(12, StringProcess.removeNull(EncryptData.encrypt(masterPassword, _bereavement.getBereavementId())));
		    statement.bindString(13, StringProcess.removeNull(EncryptData.encrypt(masterPassword, _bereavement.getDescription())));
		    statement.bindString(14, StringProcess.removeNull(EncryptData.encrypt(masterPassword, _bereavement.getHeader())));
		    
		    statement.execute();
		    statement.clearBindings();
		  }
		}	catch (Exception e) {
			// An exception ends the loop; rows already executed are still committed by the finally
			// block.
			e.printStackTrace();
		}finally {
		  db.setTransactionSuccessful();
		  db.endTransaction();
		}
		return id;
	}
	
	/**
	 * Inserts one vital-signs row through ContentValues and returns the result of db.insert, which
	 * is the new row id or -1 if the insert fails. If encryption throws part way, the values put
	 * so far are still inserted and the remaining columns stay NULL. Each call adds a row;
	 * updateVitalSigns changes an existing one.
	 */
	public long insertVitalSigns(VitalSigns vitalsigns) {
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues cValues = new ContentValues();
			try {
				cValues.put(DBHelper.USERID, EncryptData.encrypt(masterPassword, vitalsigns.getUserID()));
				cValues.put(DBHelper.VISITPLANID, EncryptData.encrypt(masterPassword, vitalsigns.getVisitPlanId()));
				cValues.put(DBHelper.PATIENTID, EncryptData.encrypt(masterPassword, vitalsigns.getPatientId()));
				cValues.put(DBHelper.SYSTOLE, EncryptData.encrypt(masterPassword, vitalsigns.getSystole()));
				cValues.put(DBHelper.DIASTOLE, EncryptData.encrypt(masterPassword, vitalsigns.getDiastole()));
				cValues.put(DBHelper.TEMPERATURE, EncryptData.encrypt(masterPassword, vitalsigns.getTemperature()));
				cValues.put(DBHelper.RESPIRATION, EncryptData.encrypt(masterPassword, vitalsigns.getRespiration()));
				cValues.put(DBHelper.FBS, EncryptData.encrypt(masterPassword, vitalsigns.getFbs()));
				cValues.put(DBHelper.RBS, EncryptData.encrypt(masterPassword, vitalsigns.getRbs()));
				cValues.put(DBHelper.WEIGHT, EncryptData.encrypt(masterPassword, vitalsigns.getWeight()));
				cValues.put(DBHelper.SAT, EncryptData.encrypt(masterPassword, vitalsigns.getSat()));
				cValues.put(DBHelper.HEARTRATE, EncryptData.encrypt(masterPassword, vitalsigns.getHeartRate()));
				cValues.put(DBHelper.PULSERATE, EncryptData.encrypt(masterPassword, vitalsigns.getPulseRate()));
			} catch (Exception e) {
				e.printStackTrace();
			}
		return db.insert(DBHelper.TABLE_VITAL_SIGN, null, cValues);
	}
	
	/**
	 * Sets visitid on every visit row with the given plan id and returns how many rows changed, 0
	 * when none match. Both values are encrypted first, so the WHERE clause compares ciphertext
	 * with ciphertext.
	 */
	public long updateVisitId(String _visitid, String _visitplanid) {
	 try {
			_visitid = EncryptData.encrypt(masterPassword, _visitid);
			_visitplanid = EncryptData.encrypt(masterPassword, _visitplanid);
		} catch (Exception e) {
			e.printStackTrace();
		}
	 SQLiteDatabase db = helper.getWritableDatabase();
	 ContentValues updateValues = new ContentValues();
	 updateValues.put(DBHelper.VISITID, _visitid);
	 
		 // Matches on plan id alone, so every visit row sharing it receives the same visitid.
		 return db.update(DBHelper.TABLE_VISIT, updateValues, DBHelper.VISITPLANID + "=?",
				 new String[] {String.valueOf(_visitplanid)});
    }
	
	/**
	 * Writes the missed-visit flag, encrypted, to every visit row with the plan id and returns the
	 * count of rows changed. getVisits decrypts it back through setIsMissedVisit.
	 */
	public long updateMissVisit(String _ismissed, String _visitplanid) {
		 try {
				_ismissed = EncryptData.encrypt(masterPassword, _ismissed);
				_visitplanid = EncryptData.encrypt(masterPassword, _visitplanid);
			} catch (Exception e) {
				e.printStackTrace();
			}
		 SQLiteDatabase db = helper.getWritableDatabase();
		 ContentValues updateValues = new ContentValues();
		 updateValues.put(DBHelper.ISMISSEDVISIT, _ismissed);
		 
			 return db.update(DBHelper.TABLE_VISIT, updateValues, DBHelper.VISITPLANID + "=?",
					 new String[] {String.valueOf(_visitplanid)});
    }
	
	/**
	 * Writes the communication-note id, encrypted, to every visit row with the plan id and returns
	 * the number of rows updated.
	 */
	public long updateCommNoteId(String _commnoteid, String _visitplanid) {
		 try {
				_commnoteid = EncryptData.encrypt(masterPassword, _commnoteid);
				_visitplanid = EncryptData.encrypt(masterPassword, _visitplanid);
			} catch (Exception e) {
				e.printStackTrace();
			}
		 SQLiteDatabase db = helper.getWritableDatabase();
		 ContentValues updateValues = new ContentValues();
		 updateValues.put(DBHelper.COMMNOTESID, _commnoteid);
		 
			 return db.update(DBHelper.TABLE_VISIT, updateValues, DBHelper.VISITPLANID + "=?",
					 new String[] {String.valueOf(_visitplanid)});
    }
	
	/**
	 * Rows match on visit plan and patient only, not userid as in deleteVitalSigns. Returns the
	 * number of rows changed.
	 */
	public long updateVitalSigns(VitalSigns vitalsigns) {
		 EncryptData.encrypt(masterPassword, "");
		 SQLiteDatabase db = helper.getWritableDatabase();
		 ContentValues updateValues = new ContentValues();
		// Only the measurement columns are updated; userid, patientid and visitplanid stay as they
		// were inserted.
		updateValues.put(DBHelper.SYSTOLE, EncryptData.encrypt(masterPassword, vitalsigns.getSystole()));
		updateValues.put(DBHelper.DIASTOLE, EncryptData.encrypt(masterPassword, vitalsigns.getDiastole()));
		updateValues.put(DBHelper.TEMPERATURE, EncryptData.encrypt(masterPassword, vitalsigns.getTemperature()));
		updateValues.put(DBHelper.HEARTRATE, EncryptData.encrypt(masterPassword, vitalsigns.getHeartRate()));
		updateValues.put(DBHelper.RESPIRATION, EncryptData.encrypt(masterPassword, vitalsigns.getRespiration()));
		updateValues.put(DBHelper.FBS, EncryptData.encrypt(masterPassword, vitalsigns.getFbs()));
		updateValues.put(DBHelper.RBS, EncryptData.encrypt(masterPassword, vitalsigns.getRbs()));
		updateValues.put(DBHelper.SAT, EncryptData.encrypt(masterPassword, vitalsigns.getSat()));
		updateValues.put(DBHelper.WEIGHT, EncryptData.encrypt(masterPassword, vitalsigns.getWeight()));
		updateValues.put(DBHelper.PULSERATE, EncryptData.encrypt(masterPassword, vitalsigns.getPulseRate()));
		 
			 // The plan and patient ids are encrypted inline so they compare equal to the stored
			 // values. The result is 0 when no row matches, and no row is created in that case.
			 return db.update(DBHelper.TABLE_VITAL_SIGN, updateValues, DBHelper.VISITPLANID + "=? AND " + DBHelper.PATIENTID + "=?",
					 new String[] {String.valueOf(EncryptData.encrypt(masterPassword, vitalsigns.getVisitPlanId())),
							 String.valueOf(EncryptData.encrypt(masterPassword, vitalsigns.getPatientId()))});
    }
	
	/**
	 * Deletes the rows matching all three encrypted ids and returns how many were removed, 0 when
	 * none match. A vital-signs row is removed only if its userid, patientid and visitplanid all
	 * agree.
	 */
	public long deleteVitalSigns(String userid, String patientid, String visitplanid) {
		userid = EncryptData.encrypt(masterPassword, userid);
		patientid = EncryptData.encrypt(masterPassword, patientid);
		visitplanid = EncryptData.encrypt(masterPassword, visitplanid);
		
		SQLiteDatabase db = helper.getWritableDatabase();
		// All three conditions are joined with AND, so a row that matches only some of the ids is
		// kept.
		return db.delete(DBHelper.TABLE_VITAL_SIGN, DBHelper.USERID + "=? AND " + DBHelper.PATIENTID + "=?" + " AND " + DBHelper.VISITPLANID + "=?",
				new String[] {String.valueOf(userid), String.valueOf(patientid), String.valueOf(visitplanid)});
	}
	
	/**
	 * Marks every visit row with the plan id as verified by storing the encrypted "yes". After
	 * this, getVisits no longer returns those rows and checkIfVerified reports "yes". Returns the
	 * number of rows updated.
	 */
	public long setVisitVerified(String _visitplanid) {
		 try {
				_visitplanid = EncryptData.encrypt(masterPassword, _visitplanid);
			} catch (Exception e) {
				e.printStackTrace();
			}
		 SQLiteDatabase db = helper.getWritableDatabase();
		 ContentValues updateValues = new ContentValues();
		 try {
			// If this encryption fails, updateValues stays empty, and SQLiteDatabase.update
			// rejects empty values with an IllegalArgumentException.
			updateValues.put(DBHelper.VERIFIED, EncryptData.encrypt(masterPassword, "yes"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		 return db.update(DBHelper.TABLE_VISIT, updateValues, DBHelper.VISITPLANID + "=?",
				 new String[] {String.valueOf(_visitplanid)});
    }
	
	/**
	 * Empties the patient, visit and bereavement tables in that order, each with its own
	 * statement. The vital-signs table is not touched, and the tables and their AUTOINCREMENT
	 * counters remain.
	 */
	public void dataReset() {
		patientReset();
		visitReset();
		bereavementReset();
	}
	
	public void patientReset() {
		// DELETE without WHERE removes every row but keeps the table, unlike the DROP used in
		// onUpgrade.
		helper.getWritableDatabase().execSQL("delete from " + DBHelper.TABLE_PATIENT);
	}
	
	public void visitReset() {
		helper.getWritableDatabase().execSQL("delete from " + DBHelper.TABLE_VISIT);
	}
	
	public void bereavementReset() {
		helper.getWritableDatabase().execSQL("delete from " + DBHelper.TABLE_BEREAVEMENT);
	}
	
	/**
	 * Owns the schema: the table and column names shared with DBAdapter, the CREATE and DROP
	 * statements, and the version that decides when SQLiteOpenHelper calls onCreate or onUpgrade.
	 */
	static class DBHelper extends SQLiteOpenHelper {
		Context context;
        private static final String TABLE_PATIENT = "patientTable";
        private static final String TABLE_VISIT = "visitTable";
        private static final String TABLE_VITAL_SIGN = "vitalsigntable";
        private static final String TABLE_BEREAVEMENT = "bereavementTable";
        private static final String DATABASE_NAME = "sinceredata";
        /**
         * Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs, which
         * drops and recreates every table and so deletes all locally stored data.
         */
        private static final int DATABASE_VERSION = 9;
        /**
         * _id is the AUTOINCREMENT primary key of every table. No DBAdapter method reads or writes
         * it, so rows are found through the encrypted id columns instead.
         */
        private static final String ID = "_id";
        private static final String SCHEDULEYEAR = "scheduleyear";
        private static final String SCHEDULEDAY = "scheduleday";
        private static final String SCHEDULEMONTH = "schedulemonth";
        private static final String DISCIPLINEID = "disciplineid";
        private static final String SCHEDULEDATE = "scheduledate";
        private static final String BEREAVEMENTID = "bereavementid";
        private static final String DESCRIPTION = "description";
        private static final String HEADER = "header";
        /**
         * patientid and userid are columns of all four tables, so one constant serves every query
         * and insert that uses them.
         */
        private static final String PATIENTID = "patientid";
        private static final String FNAME = "fname";
        private static final String USERID = "userid";
        private static final String LNAME = "lname";
        private static final String MNAME = "mname";
        private static final String ADDRESS = "address";
        private static final String CITY = "city";
        private static final String STREET = "street";
        private static final String ZIP = "zip";
        private static final String COUNTRY = "country";
        private static final String LONGITUDE = "longitude";
        private static final String LATITUDE = "latitude";
        private static final String WORKNUMBER = "worknumber";
        private static final String MOBILENUMBER = "mobilenumber";
        private static final String FAX = "fax";
        private static final String SOC = "soc";
        private static final String EPISODESTART = "episodestart";
        private static final String EPISODEEND = "episodeend";
        private static final String MRNUM = "mrnum";
        /**
         * The mixed case is harmless, because SQLite matches column names without regard to case.
         */
        private static final String EPISODEID = "episodeID";
        private static final String INTAKEID = "intakeid";
        private static final String SSN = "ssn";
        private static final String DOB = "dob";
        private static final String PHYSICIAN = "physician";
        private static final String PHYSICIANCONTACTNUMBER = "physiciancontactnumber";
        
        /**
         * Columns from here to isviewable appear only in the visit table.
         */
        private static final String ACTUALVISITDATE = "actualvisitdate";
        private static final String STARTTIME = "starttime";
        private static final String ENDTIME = "endtime";
        private static final String VISITID = "visitid";
        private static final String VISITPLANID = "visitplanid";
        private static final String VISITDAY = "visitday";
        private static final String VISITMONTH = "visitmonth";
        private static final String VISITYEAR = "visityear";
        private static final String VERIFIED = "verified";
        private static final String VISITTYPEID = "visittypeid";
        private static final String VISITTYPEDESC = "visittypedesc";
        private static final String ISMISSEDVISIT = "ismissedvisit";
 		private static final String COMMNOTESID = "commnotesid";
        private static final String ISVIEWABLE = "isviewable";
        
        /**
         * Measurement columns, present only in the vital-sign table.
         */
        private static final String SYSTOLE = "systole";
        private static final String DIASTOLE = "diastole";
        private static final String TEMPERATURE = "temperature";
        private static final String HEARTRATE = "heartrate";
        private static final String RESPIRATION = "respiration";
        private static final String FBS = "fbs";
        private static final String RBS = "rbs";
        private static final String SAT = "sat";
        private static final String WEIGHT = "weight";
        private static final String PULSERATE = "pulserate";

		/**
		 * IF EXISTS lets onUpgrade run even when a table was never created in the older schema.
		 */
		private static final String DROP_TABLE_PATIENT = 
				"DROP TABLE IF EXISTS " +  TABLE_PATIENT;
		private static final String DROP_TABLE_VISIT = 
				"DROP TABLE IF EXISTS " +  TABLE_VISIT;
		private static final String DROP_TABLE_VITAL = 
				"DROP TABLE IF EXISTS " +  TABLE_VITAL_SIGN;
		private static final String DROP_TABLE_BEREAVEMENT = 
				"DROP TABLE IF EXISTS " +  TABLE_BEREAVEMENT;
        /**
         * Every column is text of up to 255 declared characters because each holds encrypted text.
         * SQLite does not enforce the length, so longer ciphertext is stored in full.
         */
        private static final String CREATE_TABLE_PATIENT = 
        		"CREATE TABLE " + TABLE_PATIENT + 
        		"(" + 
        		ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                PATIENTID + " VARCHAR(255), " +
                FNAME + " VARCHAR(255), " +
                USERID + " VARCHAR(255), " +
                LNAME + " VARCHAR(255), " +
                MNAME + " VARCHAR(255), " +
                ADDRESS + " VARCHAR(255), " +
                CITY + " VARCHAR(255), " +
                STREET + " VARCHAR(255), " +
                ZIP + " VARCHAR(255), " +
                COUNTRY + " VARCHAR(255), " +
                LONGITUDE + " VARCHAR(255), " +
                LATITUDE + " VARCHAR(255), " +
                WORKNUMBER + " VARCHAR(255), " +
                MOBILENUMBER + " VARCHAR(255), " +
                FAX + " VARCHAR(255), " +
                SOC + " VARCHAR(255), " +
                EPISODESTART + " VARCHAR(255), " +
                EPISODEEND + " VARCHAR(255), " +
                MRNUM + " VARCHAR(255), " +
                EPISODEID + " VARCHAR(255), " +
                INTAKEID + " VARCHAR(255), " +
                SSN + " VARCHAR(255), " +
                DOB + " VARCHAR(255), " +
                PHYSICIAN + " VARCHAR(255), " +
                PHYSICIANCONTACTNUMBER + " VARCHAR(255));";
        
	    /**
	     * Repeats the patient name, episode and intake columns, so a visit row carries its own
	     * copy of them rather than joining to the patient table.
	     */
	    private static final String CREATE_TABLE_VISIT = 
        		"CREATE TABLE " + TABLE_VISIT + 
        		"(" + 
        		ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
                PATIENTID + " VARCHAR(255), " +
                FNAME + " VARCHAR(255), " +
                USERID + " VARCHAR(255), " +
                LNAME + " VARCHAR(255), " +
                MNAME + " VARCHAR(255), " +
                ACTUALVISITDATE + " VARCHAR(255), " +
                STARTTIME + " VARCHAR(255), " +
                ENDTIME + " VARCHAR(255), " +
                EPISODEID + " VARCHAR(255), " +
                EPISODESTART + " VARCHAR(255), " +
                EPISODEEND + " VARCHAR(255), " +
                VISITID + " VARCHAR(255), " +
                VISITPLANID + " VARCHAR(255), " +
                INTAKEID + " VARCHAR(255), " +
                VISITDAY + " VARCHAR(255), " +
                VISITMONTH + " VARCHAR(255), " +
                VISITYEAR + " VARCHAR(255), " +
                VERIFIED + " VARCHAR(255), " +
                VISITTYPEID + " VARCHAR(255), " +
                VISITTYPEDESC + " VARCHAR(255), " +
                ISMISSEDVISIT + " VARCHAR(255), " +
                COMMNOTESID + " VARCHAR(255), " +
                ISVIEWABLE + " VARCHAR(255));";
	    
        /**
         * Vital signs have no name or date columns; a row is tied to a visit through visitplanid
         * and patientid.
         */
        private static final String CREATE_TABLE_VITAL = 
        		"CREATE TABLE " + TABLE_VITAL_SIGN + 
        		"(" +
        		ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
        		VISITPLANID + " VARCHAR(255), " +
        		PATIENTID + " VARCHAR(255), " +
        		SYSTOLE + " VARCHAR(255), " +
                DIASTOLE + " VARCHAR(255), " +
                TEMPERATURE + " VARCHAR(255), " +
                RESPIRATION + " VARCHAR(255), " +
                HEARTRATE + " VARCHAR(255), " +
                FBS + " VARCHAR(255), " +
                RBS + " VARCHAR(255), " +
                WEIGHT + " VARCHAR(255), " +
                USERID + " VARCHAR(255), " +
                SAT + " VARCHAR(255), " +
                PULSERATE + " VARCHAR(255));";
        
        
        /**
         * Column order in this statement has no effect on the inserts, which name their columns
         * explicitly.
         */
        private static final String CREATE_TABLE_BEREAVEMENT = 
        		"CREATE TABLE " + TABLE_BEREAVEMENT + 
        		"(" +
        		ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " +
        		PATIENTID + " VARCHAR(255), " +
        		FNAME + " VARCHAR(255), " +
        		USERID + " VARCHAR(255), " +
        		LNAME + " VARCHAR(255), " +
        		MNAME + " VARCHAR(255), " +
        		HEADER + " VARCHAR(255), " +
        		SCHEDULEYEAR + " VARCHAR(255), " +
                SCHEDULEDAY + " VARCHAR(255), " +
                SCHEDULEMONTH + " VARCHAR(255), " +
                DISCIPLINEID + " VARCHAR(255), " +
                STARTTIME + " VARCHAR(255), " +
                ENDTIME + " VARCHAR(255), " +
                SCHEDULEDATE + " VARCHAR(255), " +
                BEREAVEMENTID + " VARCHAR(255), " +
                DESCRIPTION + " VARCHAR(255));";

		/**
		 * A null CursorFactory selects the default cursors. The version constant passed here is
		 * what triggers onCreate or onUpgrade.
		 */
		public DBHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
			this.context = context;
		}

		/**
		 * Runs when the database file is first created, and again from onUpgrade. The four CREATE
		 * statements run in order; a SQLException from one is printed and the ones after it are
		 * skipped, while tables already created remain.
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			
            try {
            	Msg.Print(CREATE_TABLE_BEREAVEMENT);
			    db.execSQL(CREATE_TABLE_PATIENT);
            	db.execSQL(CREATE_TABLE_VISIT);
				db.execSQL(CREATE_TABLE_VITAL);
				db.execSQL(CREATE_TABLE_BEREAVEMENT);
			} catch (SQLException e) {
			    e.printStackTrace();
			}	
		}

		/**
		 * Handles any version increase by dropping all four tables and calling onCreate, so no row
		 * survives an upgrade whatever oldVersion was. A SQLException from any DROP skips the
		 * remaining drops and the recreate.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			try {
				db.execSQL(DROP_TABLE_PATIENT);
				db.execSQL(DROP_TABLE_VISIT);
				db.execSQL(DROP_TABLE_VITAL);
				db.execSQL(DROP_TABLE_BEREAVEMENT);
				onCreate(db);
			} catch (SQLException e) {
			    e.printStackTrace();
			}

		}
		
	}

}
