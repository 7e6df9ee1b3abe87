package com.pellarex.sincere.hospice.helper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class CalendarHelper {

	//Formats a 24-hour time as "hh:mm AM/PM"
	public static String parseTime(int hourOfDay, int minute){
		String time;
		String minute2;
		String hour2;

		// hourOfDay runs 0 to 23: 13-23 become 1-11 PM, 0 becomes 12 AM, and 12 stays 12 PM. For
		// example, (0, 5) gives "12:05 AM" and (13, 30) gives "01:30 PM".
		if (hourOfDay > 12) {
			hourOfDay -= 12;
			time = "PM";
		} else if (hourOfDay == 0){
			hourOfDay += 12;
			time = "AM";
		}else if (hourOfDay == 12){
			time = "PM";
		}else {
			time = "AM";
		}
		if (minute < 10) {
			minute2 = "0" + minute;
		} else {
			minute2 = String.valueOf(minute);
		}
		// The hour is also padded, so every result is eight characters long.
		if(hourOfDay < 10){
			hour2 = "0" + hourOfDay;
		}else{
			hour2 = String.valueOf(hourOfDay);
		}


		return hour2 + ":" + minute2 +" "+ time;
	}

	//Formats a zero-based month, day and year as "MM/dd/yyyy"
	public static String parseDate(int month, int day, int year){
		String month2;
		String day2;
		// month is zero-based as in Calendar.MONTH but day is not shifted, so (0, 5, y) gives
		// "01/05/y".
		if ((month + 1) < 10) {
			month2 = "0" + (month + 1);
		} else {
			month2 = String.valueOf((month + 1));
		}

		if (day < 10) {
			day2 = "0" + day;
		} else {
			day2 = String.valueOf(day);
		}

		return month2 + "/" + day2 +"/"+ year;
	}

	//Return true if timeIn is before timeOut, or if either can't be parsed
	public static Boolean isTimeInLessThanTimeOut(String timein, String timeout) {
		// Both times parse onto the same day, so getTime() differences are plain time of day. If a
		// parse fails, date2 or both stay null and the check below is skipped.
		SimpleDateFormat df = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
		Date date1 = null;
		Date date2 = null;
		try {
			date1 = df.parse(timein);
			date2 = df.parse(timeout);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Boolean isLess = true;
		if(date1 != null && date2 != null) {
			// Equal times count as not less and are refused.
			long xTimeIn = date1.getTime();
			long xTimeOut = date2.getTime();

			//timeOut is less than timeIn
			//don't allow
			if (xTimeIn >= xTimeOut) {
				isLess = false;
			}
		}
		return isLess;
	}

	//Return true if timeOut is at most 2 hours after timeIn, or if either can't be parsed
	public static Boolean isLessThan2Hours(String timein, String timeout) {
		SimpleDateFormat df = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
		Date date1 = null;
		Date date2 = null;
		try {
			date1 = df.parse(timein);
			date2 = df.parse(timeout);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Boolean isLess = true;
		if(date1 != null && date2 != null) {
			// twoHours is 7,200,000 ms. Exactly two hours passes, and a timeOut earlier than
			// timeIn gives a negative difference that also passes.
			long xTimeIn = date1.getTime();
			long xTimeOut = date2.getTime();

			//real difference
			long actual = xTimeOut - xTimeIn;
			//2 hours millisecond
			long twoHours = 2 * 60 * 60 * 1000;
			//actual is more than 2 hours
			//don't allow
			if (actual > twoHours) {
				isLess = false;
			}
		}

		return isLess;
	}

	//Return true if timeOut is at least 45 mins after timeIn, or if either can't be parsed
	public static Boolean isGreaterThan45Mins(String timein, String timeout) {
		SimpleDateFormat df = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
		Date date1 = null;
		Date date2 = null;
		try {
			date1 = df.parse(timein);
			date2 = df.parse(timeout);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Boolean isGreater = true;
		if(date1 != null && date2 != null) {
			// fourtyFiveMins is 2,700,000 ms. Exactly 45 minutes passes, and a negative difference
			// fails.
			long xTimeIn = date1.getTime();
			long xTimeOut = date2.getTime();

			//real difference
			long actual = xTimeOut - xTimeIn;
			//45 minutes millisecond
			long fourtyFiveMins = 45 * 60 * 1000;
			//actual is less than 45 minutes
			//don't allow
			if (actual < fourtyFiveMins) {
				isGreater = false;
			}
		}

		return isGreater;
	}

	//Return true if timeIn is same time as timeOut, or if either can't be parsed
	public static Boolean isSameTime(String timein, String timeout) {
		SimpleDateFormat df = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
		Date date1 = null;
		Date date2 = null;
		try {
			date1 = df.parse(timein);
			date2 = df.parse(timeout);
		} catch (Exception e) {
			e.printStackTrace();
		}
		Boolean isSame = true;
		if(date1 != null && date2 != null) {
			long xTimeIn = date1.getTime();
			long xTimeOut = date2.getTime();

			//real difference
			long actual = xTimeOut - xTimeIn;
			//times differ
			if (actual != 0) {
				isSame = false;
			}
		}

		return isSame;
	}

	/**
	 * Today as "MM/dd/yyyy", the same layout parseDate builds. Calendar.MONTH is zero-based, hence
	 * the +1.
	 */
	public static String getCurrentDate(){
		Calendar now = Calendar.getInstance(Locale.US);
		int currentMonth = now.get(Calendar.MONTH) + 1;
		int currentDay = now.get(Calendar.DAY_OF_MONTH);
		String month1 = "" + currentMonth;
		String day1 = "" + currentDay;

		if (currentMonth < 10) {
			month1 = "0" + (currentMonth);
		}

		if (currentDay < 10) {
			day1 = "0" + currentDay;
		}

		return month1 + "/" + day1 + "/" + now.get(Calendar.YEAR);
	}

	/**
	 * Current 24-hour "HH:mm", the layout the comparison methods above parse.
	 */
	public static String getCurrentTime(){
		SimpleDateFormat sdfDate = new SimpleDateFormat("HH:mm");
		Date now = new Date();
		return sdfDate.format(now);
	}

	//First and last day of the given date's week, limited to the same month
	public static String getWeekRange(int dayofmonth, int month, int year){
		String[] monthList = {"January", "February", "March", "April", "May", "June",
				"July", "August", "September", "October", "November", "December"};

		int start = 0, end = 0, prev = 0, next = 0;

		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.DAY_OF_MONTH, dayofmonth);
		cal.set(Calendar.MONTH, month);//note: January = 0
		cal.set(Calendar.YEAR, year);

		// thisWeek and nextWeek start equal to weekOfYear, so each loop runs at least once and
		// start and end are set on the first pass.
		final int weekOfYear = cal.get(Calendar.WEEK_OF_YEAR);
		int thisWeek = cal.get(Calendar.WEEK_OF_YEAR);
		int nextWeek = cal.get(Calendar.WEEK_OF_YEAR);
		final int maxDate = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
		final int minDate = cal.getActualMinimum(Calendar.DAY_OF_MONTH);

		while(thisWeek == weekOfYear) {
			cal.set(Calendar.DAY_OF_MONTH, dayofmonth - prev);
			cal.set(Calendar.MONTH, month);//note: January = 0
			cal.set(Calendar.YEAR, year);
			thisWeek = cal.get(Calendar.WEEK_OF_YEAR);
			if(thisWeek == weekOfYear){
				// A day below 1 rolls into the previous month and may still be in the same week.
				// It keeps the loop going but is never recorded.
				if(dayofmonth - prev >= minDate){
					start = cal.get(Calendar.DAY_OF_MONTH);
				}
			}
			prev++;
		}

		while(nextWeek == weekOfYear) {
			cal.set(Calendar.DAY_OF_MONTH, dayofmonth + next);
			cal.set(Calendar.MONTH, month);//note: January = 0
			cal.set(Calendar.YEAR, year);
			nextWeek = cal.get(Calendar.WEEK_OF_YEAR);
			if(nextWeek == weekOfYear){
				if(dayofmonth + next <= maxDate){
					end = cal.get(Calendar.DAY_OF_MONTH);
				}
			}
			next++;
		}
		// month must be 0 to 11 or the lookup throws; month 1 prints "February".
		return "from " + monthList[month]+"/"+start+"/"+year+" to "+ monthList[month]+"/"+end+"/"+year;
	}

	/**
	 * Gives month name, day and year, for example "March/7/y", with no padding.
	 */
	public static String getDateInWords(Date date){
		String[] monthList = {"January", "February", "March", "April", "May", "June",
				"July", "August", "September", "October", "November", "December"};

		Calendar cal = Calendar.getInstance();
		cal.setTime(date);

		return monthList[cal.get(Calendar.MONTH)]+"/"+cal.get(Calendar.DAY_OF_MONTH)+"/"+cal.get(Calendar.YEAR);
	}

	/**
	 * Week numbering follows the default locale's first day of week.
	 */
	public static String getWeekNumber(Date date){
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);

		return String.format("%d", cal.get(Calendar.WEEK_OF_YEAR));
	}

	/**
	 * A 24-hour timestamp in the default time zone.
	 */
	public static String getCurrentTimeStamp(){
		SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		Date now = new Date();
		return sdfDate.format(now);
	}
}
