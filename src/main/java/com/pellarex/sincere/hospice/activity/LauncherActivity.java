/*
 * Splash screen that waits two seconds and then routes the user on. It goes to the dashboard when
 * the encrypted preferences hold an agency id, a post token and an isLogOn value of "true", and
 * otherwise to the login screen with a shared-element transition on the logo. onCreate sets the
 * window transitions before inflating the layout, relaxes the thread policy and reads the package
 * info, then schedules prefsInit on a Timer that onDestroy cancels. Each routing pass also resets
 * the sync and remember flags in the preferences.
 */
package com.pellarex.sincere.hospice.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v7.app.AppCompatActivity;
import android.transition.Slide;
import android.transition.TransitionInflater;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pellarex.sincere.hospice.R;
import com.pellarex.sincere.hospice.security.SecurePreferences;
import com.pnikosis.materialishprogress.ProgressWheel;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class LauncherActivity extends AppCompatActivity {

    //Load Settings
    private static final String USERPREFERENCES = "userPreferences";
    /**
     * agencyID and isLogOn are preference keys, not the values stored under them.
     */
    private static final String agencyID = "agencyID";
    private static final String isLogOn = "isLogOn";
    private Context context;
    //Encrypted SharedPreferences
    SecurePreferences prefs;

    /**
     * Filled in by policyInit; it stays null when the package lookup fails.
     */
    PackageInfo pInfo;

    @BindView(R.id.logo)
    View logo;

    @BindView(R.id.content_launcher)
    View contentLauncher;

    @BindView(R.id.progressWheel)
    ProgressWheel progressWheel;

    @BindView(R.id.justAMoment)
    TextView justAMoment;

    List userList;
    // Cancelled when the launcher is destroyed, so a launcher closed early starts no screen.
    Timer myTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setContentView so the transitions are already on the window when the layout
        // is added.
        setTransition();
        setContentView(R.layout.activity_launcher);

        context = getApplicationContext();

        ButterKnife.bind(this);

        policyInit();

        myTimer = new Timer();
        // The timer thread only does the waiting. runOnUiThread moves prefsInit onto the main
        // thread because it starts activities and reads views.
        myTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        prefsInit();
                    }
                });
            }
        }, 2000);
    }

    @Override
    protected void onDestroy() {
        myTimer.cancel();
        super.onDestroy();
    }

    private void policyInit() {
        // permitAll lifts every StrictMode thread check for the calling thread, so later disk or
        // network work on the main thread is not flagged.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        pInfo = null;
        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void prefsInit() {
        prefs = new SecurePreferences(context, USERPREFERENCES, getString(R.string.db_master), true);

        // initialize sync preferences to false
        prefs.put("patientSynced","false");
        prefs.put("visitSynced","false");
        prefs.put("bereavementSynced","false");
        prefs.put("remembered","False");

        userList = new ArrayList();

        try {
            // Both the agency id and the post token must be present, and isLogOn must then be
            // exactly "true" for the dashboard to open; a value such as "True" leads to login.
            if (prefs.getString(agencyID) != null && prefs.getString("postToken") != null) {
                if(prefs.getString(isLogOn).equals("true")){
                    startActivity(new Intent(context, DashboardActivity.class));
                    finish();
                } else {
                    startLoginActivity();
                }
            } else {
                startLoginActivity();
            }

        } catch (Exception e){
            e.printStackTrace();
        }
    }

    private void setTransition() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setSharedElementExitTransition(TransitionInflater.from(this).inflateTransition(R.transition.shared_element_transition));
            getWindow().setSharedElementEnterTransition(TransitionInflater.from(this).inflateTransition(R.transition.shared_element_transition));
            // The slide leaves the status bar, the navigation bar and the bg view in place, so
            // only the other content moves during the one-second entry.
            Slide slide = new Slide();
            slide.excludeTarget(android.R.id.statusBarBackground, true);
            slide.excludeTarget(android.R.id.navigationBarBackground, true);
            slide.excludeTarget(R.id.bg, true);
            slide.setDuration(1000);
            getWindow().setEnterTransition(slide);
        }
    }


    private void startLoginActivity() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The logo gets a transition name, and the login screen's matching element needs the
            // same name for the shared-element animation to connect them.
            logo.setTransitionName ("logoTransition");

            ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(this, logo, logo.getTransitionName());

            Intent intent = new Intent(context, LoginActivity.class);
            startActivity(intent, options.toBundle());
            // finish removes the launcher, so pressing back from login does not return to it.
            finish();
        } else {
            // Before Lollipop there are no shared-element transitions, so login starts without
            // one.
            startActivity(new Intent(context, LoginActivity.class));
            finish();
        }
    }

}
