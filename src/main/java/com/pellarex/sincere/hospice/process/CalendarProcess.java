/*
 * Static helpers that turn Calendar-style numbers into display strings, compare and measure
 * "HH:mm" times, and report the current date, time, week range and timestamp. The int-based
 * formatters expect a zero-based month, as Calendar.MONTH gives, and a 24-hour hour. Each time
 * check parses both strings with its own "HH:mm" SimpleDateFormat, so both land on the same base
 * day and their milliseconds compare as times of day; the checks differ in what an unparsable
 * string yields.
 */
package com.pellarex.sincere.hospice.process;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class CalendarProcess {
    /**
     * Converts a 24-hour hour to a zero-padded 12-hour string: hour 13 and min 5 become "01:05
     * PM", hour 0 becomes 12 AM, and hour 12 stays 12 but is marked PM.
     */
    public static String parseTime(int hour, int min){
        String am = "AM";
        if(hour > 12){
            hour = hour - 12;
            am = "PM";
        }else if(hour == 0){
            hour = hour + 12;
            am = "AM";
        }else if(hour == 12){
            am = "PM";
        }

        String minute = null;
        if(min < 10){
            minute = "0"+min;
        }else{
            minute = String.valueOf(min);
        }

        if(hour < 10){
            return "0"+hour+":"+minute+" "+am;
        }else{
            return hour+":"+minute+" "+am;
        }

    }

    /**
     * Takes a zero-based month, so month 0 and day 5 yield "01/05/" followed by the unpadded year.
     */
    public static String parseDate(int month, int day, int year){
        month = month + 1;
        String toRetMonth , toRetDay;
        if(month < 10){
            toRetMonth = "0"+month;
        }else{
            toRetMonth = String.valueOf(month);
        }
        if(day < 10){
            toRetDay = "0"+day;
        }else{
            toRetDay = String.valueOf(day);
        }
        return toRetMonth+"/"+toRetDay+"/"+year;
    }

    /**
     * True only when timein is strictly earlier than timeout; equal times and any string that
     * fails to parse give false.
     */
    public static Boolean isTimeInLess(String timein, String timeout){
        Boolean toRet = false;
        SimpleDateFormat df = new SimpleDateFormat("HH:mm", Locale.ENGLISH);

        Date dateIn, dateOut;

        try{
            dateIn = df.parse(timein);
            dateOut = df.parse(timeout);
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }

        long timeInms = dateIn.getTime();
        long timeOutms = dateOut.getTime();

        if(timeInms < timeOutms){
            toRet = true;
        }

        return toRet;
    }

    /**
     * Same strict comparison as isTimeInLess, but the result starts at true, so if either string
     * fails to parse the answer is true instead of false.
     */
    public static Boolean isTimeInLessThanTimeOut(String timein, String timeout){
        Boolean toRet = true;
        SimpleDateFormat df = new SimpleDateFormat("HH:mm", Locale.ENGLISH);

        Date dateIn = null, dateOut = null;

        try {
            dateIn = df.parse(timein);
            dateOut = df.parse(timeout);
        }catch (Exception e){
            e.printStackTrace();
        }
        if(dateIn != null && dateOut != null) {
            long timeInms = dateIn.getTime();
            long timeOutms = dateOut.getTime();

            if (timeInms < timeOutms) {
                toRet = true;
            } else {
                toRet = false;
            }
        }

        return toRet;
    }

    /**
     * Compares timeout minus timein against 7200000 ms, which is 2 × 60 × 60 × 1000. "08:00" to
     * "10:00" gives exactly 7200000, so true; "08:00" to "10:01" gives 7260000, so false. A
     * timeout earlier than timein gives a negative gap and also returns true.
     */
    public static Boolean isLessThan2Hours(String timein, String timeout){
        Boolean toRet = null;
        SimpleDateFormat df = new SimpleDateFormat("HH:mm", Locale.ENGLISH);

        Date dateIn = null, dateOut = null;

        try{
            dateIn = df.parse(timein);
            dateOut = df.parse(timeout);
        }catch (Exception e){
            e.printStackTrace();
            // An unparsable time counts as two hours or less, as in CalendarHelper.
            return true;
        }
        long timeInms = dateIn.getTime();
        long timeOutms = dateOut.getTime();

        long book = timeOutms-timeInms;

        if(book <= 7200000){
            // 2 hours or less is booked
            toRet = true;
        }else{
            // greater than 2 hours is booked
            toRet = false;
        }
        return toRet;
    }

    public static String getCurrentDate(){
        Calendar cal = Calendar.getInstance(Locale.US);
        // Calendar months are zero-based, hence the +1; day and month are then padded to two
        // digits for MM/dd/yyyy.
        int month = cal.get(Calendar.MONTH)+1;
        int day = cal.get(Calendar.DAY_OF_MONTH);

        String sMonth = month+"";
        String sDay = day+"";

        if(month < 10){
            sMonth = "0"+month;
        }

        if(day < 10){
            sDay = "0"+day;
        }

        return sMonth+"/"+sDay+"/"+cal.get(Calendar.YEAR);
    }

    public static String getCurrentTime(){
        // This formatter uses the default locale, so the AM/PM marker text follows the device
        // language, unlike the fixed "AM"/"PM" of parseTime.
        SimpleDateFormat sdfDate = new SimpleDateFormat("hh:mm a");
        Date now = new Date();
        return sdfDate.format(now);
    }

    // get set of days dates in the month with the same week number
    public static String getWeekRange(int day, int month, int year) {

        // The month is zero-based and indexes monthList directly. Each loop starts at index 0, so
        // the given day is always recorded, then steps one day back or forward until WEEK_OF_YEAR
        // changes. Days below 1 or past the month end roll into the neighbouring month and may
        // share the week, so from and to update only while the day stays inside the month.
        String [] monthList = new String[] {"January", "February", "March",
                "April", "May", "June", "July", "August",
                "September", "October", "November", "December"};

        int from = 0;
        int to = 0;
        int index1 = 0;
        int index2 = 0;

        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.DATE, day);
        cal.set(Calendar.MONTH, month);
        cal.set(Calendar.YEAR, year);
        int currentWeek = cal.get(Calendar.WEEK_OF_YEAR);
        int tempWeek1 = cal.get(Calendar.WEEK_OF_YEAR);
        int tempWeek2 = cal.get(Calendar.WEEK_OF_YEAR);

        int maxMonth = cal.getActualMaximum(Calendar.DAY_OF_MONTH);
        int minMonth = cal.getActualMinimum(Calendar.DAY_OF_MONTH);

        // Example with Sunday-first weeks and a month starting on a Wednesday, day 1: going back,
        // day 0 is the same week but below minMonth, so from stays 1; going forward, days 1 to 4
        // match, so to becomes 4.
        while (tempWeek1 == currentWeek){
            cal.set(Calendar.DATE, day-index1);
            cal.set(Calendar.MONTH, month);
            cal.set(Calendar.YEAR, year);
            tempWeek1 = cal.get(Calendar.WEEK_OF_YEAR);
            if(tempWeek1 == currentWeek){
                if((day-index1) >= minMonth){
                    from = cal.get(Calendar.DATE);
                }
            }

            index1++;
        }
        while (tempWeek2 == currentWeek){
            cal.set(Calendar.DATE, day+index2);
            cal.set(Calendar.MONTH, month);
            cal.set(Calendar.YEAR, year);
            tempWeek2 = cal.get(Calendar.WEEK_OF_YEAR);
            if(tempWeek2 == currentWeek){
                if((day+index2) <= maxMonth) {
                    to = cal.get(Calendar.DATE);
                }
            }

            index2++;
        }
        return "from " + monthList[month] + "/" + from + "/" + year + " to " + monthList[month] + "/" + to + "/" + year;
    }

	public static String getDateInWords(Date date){
	    String [] monthList = new String[] {"January", "February", "March",
                "April", "May", "June", "July", "August",
                "September", "October", "November", "December"};

        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return  monthList[cal.get(Calendar.MONTH)]+"/"+
                cal.get(Calendar.DAY_OF_MONTH)+"/"+
                cal.get(Calendar.YEAR);
    }

    /**
     * Week numbering follows the default locale's first day of week and minimal days in the first
     * week.
     */
    public static String getWeekNumber(Date date){
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return String.format("%d",cal.get(Calendar.WEEK_OF_YEAR));
    }

    /**
     * Session.checkTime parses this exact 24-hour pattern; if the two patterns differ, stored
     * stamps fail to parse and the session never times out.
     */
    public static String getCurrentTimeStamp(){
        SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        Date now = new Date();
        return sdfDate.format(now);
    }
}
