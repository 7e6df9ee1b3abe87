package com.pellarex.sincere.hospice.dialog;

import android.content.Context;
import android.support.design.widget.Snackbar;
import android.app.AlertDialog;
import android.util.Log;
import android.view.View;

/**
 * Messages for the user (snackbar, toast, dialog) and the debug log.
 */
public class Msg {

    /**
     * Debug log. Callers pass failed responses and exception messages, so null is printed as "null".
     */
    public static void Print(String msg) {
        Log.d("Sincere", String.valueOf(msg));
    }

    public void SnackbarMessage(String msg, View anchor) {
        Snackbar.make(anchor, String.valueOf(msg), Snackbar.LENGTH_LONG).show();
    }

    public static void Toast(String msg, Context context) {
        android.widget.Toast.makeText(context, msg, android.widget.Toast.LENGTH_LONG).show();
    }

    /**
     * A plain dialog with the message and an OK button. context must be an Activity.
     */
    public static void Dialog(String msg, Context context) {
        new AlertDialog.Builder(context)
                .setMessage(msg)
                .setPositiveButton("OK", null)
                .show();
    }
}
