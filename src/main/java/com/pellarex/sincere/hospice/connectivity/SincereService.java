/*
 * Logs the user out after a fixed span by queuing a task on a Handler each time the service is
 * started. Each start reopens the preference store, drops any logout still queued and posts a new
 * one. When the delay passes, the task sets the stored login flag to false and broadcasts a logout
 * action. Stopping the service removes the queued task, so no logout fires afterward.
 */
package com.pellarex.sincere.hospice.connectivity;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;

import com.pellarex.sincere.hospice.R;
import com.pellarex.sincere.hospice.security.SecurePreferences;

public class SincereService extends Service {

    public static final String USERPREFERENCES = "userPreferences";
    private static SecurePreferences prefs;

    //one minute = 60 * 1000;
    private static double hour = 2;
    private static int delay = (int) (hour * 60 * 60 * 1000);

    private static double munite = 30;
    /**
     * 30 minutes is 30 * 60 * 1000 = 1,800,000 ms, the delay the logout task is posted with.
     */
    private static int delay2 = (int) (munite * 60 * 1000);

    Handler handler;
    Runnable runnable;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        logData("Service started");
        // Reopened on every start and kept in a static field, because autoLogOut writes through it
        // when the timer fires.
        prefs = new SecurePreferences(getApplicationContext(), USERPREFERENCES, getApplicationContext().getString(R.string.db_master), true);

        // A start while a logout is still posted replaces it, so onDestroy can remove the one posted.
        if (handler != null) handler.removeCallbacks(runnable);
        handler = new Handler();
        runnable = new Runnable() {
            @Override
            public void run() {
                autoLogOut();
            }
        };
        //runs automatically logOut on specified delay
        handler.postDelayed(runnable, delay2);

        // With START_STICKY the system recreates a killed service and calls onStartCommand again,
        // which restarts the full countdown.
        return Service.START_STICKY;
    }

    @Override
    public void onDestroy() {
        logData("Service closed");
        // Without this, a logout already posted would still fire after the service is gone.
        handler.removeCallbacks(runnable);
        super.onDestroy();
    }

    //Utility Functions
    //log off
    private void autoLogOut(){
        logData("User is logged out.");
        // The flag is stored as the string "false", not as a boolean.
        prefs.put("isLogOn", "false");
        Intent broadcastIntent = new Intent();
        broadcastIntent.setAction("com.pellarex.sincere.hospice.ACTION_LOGOUT");
        sendBroadcast(broadcastIntent);
        handler.removeCallbacks(runnable);
    }

    //debug log
    private void logData(String message){
        Log.w("Service", message);
    }
}
