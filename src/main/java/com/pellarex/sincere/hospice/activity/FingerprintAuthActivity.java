/*
 * Shows a screen with a toolbar and a floating button, and on creation looks up the keyguard and
 * fingerprint system services and keeps them in fields.
 */
package com.pellarex.sincere.hospice.activity;

import android.app.KeyguardManager;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.pellarex.sincere.hospice.R;

public class FingerprintAuthActivity extends AppCompatActivity {

    private KeyguardManager keyguardManager;
    private FingerprintManager fingerprintManager;

    /**
     * FingerprintManager and FINGERPRINT_SERVICE exist only from API 23. For that reason onCreate
     * is marked as requiring that level, and the screen should be opened only on such devices.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fingerprint_auth);
        android.support.v7.widget.Toolbar toolbar = (android.support.v7.widget.Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
        fingerprintManager = (FingerprintManager) getSystemService(Context.FINGERPRINT_SERVICE);

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
    }
}
