package com.pellarex.sincere.hospice.connectivity;

import android.app.ActivityManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.pellarex.sincere.hospice.R;
import com.pellarex.sincere.hospice.SincereApplication;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.List;

/**
 * Connectivity checks. Ping opens a network connection, so it must run off the main thread.
 */
public class Check {
    private static final int TIMEOUT = 2000;

    /**
     * True when the web service answers: a TCP connection to the host and port of R.string.url_ip
     * opens within the timeout.
     */
    public static boolean Ping() {
        Context context = SincereApplication.getContext();
        if (context == null) {
            return false;
        }
        String[] address = context.getString(R.string.url_ip).split(":");
        int port = Integer.parseInt(address.length > 1 ? address[1] : context.getString(R.string.port));
        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(address[0], port), TIMEOUT);
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            try {
                socket.close();
            } catch (Exception ignored) {
            }
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * True when none of this app's processes is in the foreground.
     */
    public static boolean isApplicationSentToBackground(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes == null) {
            return true;
        }
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && process.processName.equals(context.getPackageName())) {
                return false;
            }
        }
        return true;
    }
}
