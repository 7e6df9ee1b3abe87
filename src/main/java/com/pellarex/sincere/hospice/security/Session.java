/*
 * Times out a login: save stamps the current time under "session" in a SecurePreferences store,
 * and initiateLogout reads that stamp back and, once it is over 30 minutes old, blanks it and sets
 * the logon flags to "false".
 */
package com.pellarex.sincere.hospice.security;

import android.content.Context;

import com.pellarex.sincere.hospice.R;
import com.pellarex.sincere.hospice.dialog.Msg;
import com.pellarex.sincere.hospice.process.CalendarProcess;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class Session {
    public static void save(Context context){
        String USERPREFERENCES = "userPreferences";
        SecurePreferences prefs = new SecurePreferences(context,USERPREFERENCES, context.getString(R.string.db_master), true);
        prefs.put("session", CalendarProcess.getCurrentTimeStamp());
    }

    public static boolean initiateLogout(Context c){
        boolean result = true;
        String USERPREFERENCES = "userPreferences";
        SecurePreferences prefs = new SecurePreferences(c,USERPREFERENCES, c.getString(R.string.db_master), true);

        // A single space marks a cleared session, so both null and " " return false without
        // touching the store.
        if(prefs.getString("session") != null && !prefs.getString("session").equals(" ")) {
            // Strictly more than 30 whole minutes is needed; true is returned only when the flags
            // were reset.
            if (checkTime(prefs.getString("session")) > 30) {
                prefs.put("session", " ");
                prefs.put("isLogOn", "false");
                prefs.put("isSessionStart", "false");
                Msg.Print(prefs.getString("session"));
            } else {
                result = false;
            }
        }else{
            result = false;
        }
        return result;
    }

    /**
     * If the stamp fails to parse, date keeps the current time, the difference is about 0 and no
     * logout happens. Minutes are truncated, so 30 min 59 s counts as 30.
     */
    private static int checkTime(String storedSession){
        Calendar date = Calendar.getInstance();
        try {
            date.setTime(new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.ENGLISH).parse(storedSession));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Calendar now = Calendar.getInstance();
        long differenceInMillis = now.getTimeInMillis() - date.getTimeInMillis();
        long differenceInSeconds = differenceInMillis / 1000L;
        long differenceInMin = differenceInMillis / 1000L / 60L;
        return (int)differenceInMin;
    }
}
