/*
 * Runs the sign-in screen. It collects agency ID, username and password, authenticates them off
 * the UI thread and stores the returned identity and tokens in SecurePreferences. It then opens
 * the dashboard directly or after a EULA acceptance step. onCreate sets up the transitions,
 * listeners, package info and stored preference state, and schedules a one-shot permission
 * request. Each server call runs in an AsyncTask subclass: doInBackground makes the call and
 * onPostExecute updates the views. authenticateUser returns an outcome string that a switch turns
 * into navigation, a toast or a dialog. When stored values mark the user as logged on, prefsInit
 * prefills the form and runs a version check instead.
 */
package com.pellarex.sincere.hospice.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.CardView;
import android.text.InputType;
import android.transition.Fade;
import android.transition.Transition;
import android.transition.TransitionInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.Gson;
import com.pellarex.sincere.hospice.R;
import com.pellarex.sincere.hospice.connectivity.Check;
import com.pellarex.sincere.hospice.connectivity.webservice.MessageService;
import com.pellarex.sincere.hospice.connectivity.webservice.UserService;
import com.pellarex.sincere.hospice.dialog.Msg;
import com.pellarex.sincere.hospice.object.User;
import com.pellarex.sincere.hospice.permission.PermissionCheck;
import com.pellarex.sincere.hospice.security.SecurePreferences;
import com.pellarex.sincere.hospice.security.Session;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The form views, the progress overlay and prefs are shared by the click handlers and every
 * AsyncTask below, so all of them depend on onCreate having run.
 */
public class LoginActivity extends AppCompatActivity {
    /**
     * These fields are null until ButterKnife.bind in onCreate fills them, so no code may touch
     * them before that call.
     */
    @BindView(R.id.etAgencyID) MaterialEditText agency;
    @BindView(R.id.etUsername) MaterialEditText userName;
    @BindView(R.id.etPassword) MaterialEditText password;
    /**
     * This card acts as the login button, and it is also the anchor view passed to every snackbar
     * shown by this class.
     */
    @BindView(R.id.btnLogin) CardView login;
    @BindView(R.id.loginText) AppCompatTextView loginText;
    /**
     * Overlay shown while authentication or EULA acceptance is in flight and hidden again on most
     * outcomes.
     */
    @BindView(R.id.pbLoading) RelativeLayout pb;
    @BindView(R.id.rememberMe) AppCompatCheckBox rememberMe;

    /**
     * Assigned in prefsInit and read by the checkbox listener and by every task, so none of them
     * may run before prefsInit.
     */
    private SecurePreferences prefs;
    /**
     * Preference key names. For example, agencyID holds the text "agencyID", the same literal
     * acceptEula passes to prefs.getString, so both refer to one stored entry.
     */
    private static final String USERPREFERENCES = "userPreferences";
    private static final String agencyID = "agencyID";
    private static final String userID = "userID";
    private static final String agencyName = "agencyName";
    private static final String firstName = "firstname";
    private static final String lastName = "lastname";
    private static final String middleName = "middlename";
    private static final String isLogOn = "isLogOn";

    private Context context;

    /**
     * Filled with the message users fetched after a successful login, then serialised to JSON
     * under the "userList" key.
     */
    private List userList;

                                        /**
                                         * Filled in policyInit and read by the About dialog and by
                                         * the version comparison in authenticateUser.
                                         */
                                        private PackageInfo pInfo;
    /**
     * Set true after each login click and set back to false when a failure dialog is closed or
     * cancelled.
     */
    boolean attemptedLogin = false;
    Drawable visible,invisible,lock;

    /**
     * Starts false to match the masked state of the password field; each tap on the trailing icon
     * flips it.
     */
    boolean passwordIsVisible = false;
    // Cancelled in onDestroy, so its thread does not outlive the screen.
    Timer permissionTimer;

    String eulaContent;
    MaterialDialog eulaDialog;
    /**
     * Request code handed to PermissionCheck together with this activity.
     */
    final int MY_PERMISSIONS_REQUEST = 1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window transitions are configured before setContentView inflates the layout.
        setTransition();
        setContentView(R.layout.activity_login);
        ButterKnife.bind(this);
        context = this;

        // policyInit runs before prefsInit, so the thread policy and pInfo are in place before
        // prefsInit can start getVersion or the user can start a login.
        setupListeners();
        policyInit();
        prefsInit();
        // The task fires once, 1500 ms after onCreate, on the Timer's own thread. The permission
        // request is only made on API 23 and above, where runtime permissions exist.
        permissionTimer = new Timer();
        permissionTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    checkPermission();
                }
            }
        }, 1500);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_login, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only action_about is handled, but the method returns true for every item, so any
        // selection counts as consumed.
        switch (item.getItemId()) {
            case R.id.action_about:
               // With versionName "2.1" and versionCode 21, for example, the message reads
               // "Version: 2.1" then "Build: 21" on the next line.
               String version = "Version: " + pInfo.versionName + "\n" + "Build: " + pInfo.versionCode;
               AlertDialog.Builder builder = new AlertDialog.Builder(context);
               builder.setTitle("About");
               builder.setMessage(version);
               // The listener is empty because an AlertDialog closes itself when one of its
               // buttons is pressed.
               builder.setPositiveButton("Close", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
               });
               builder.show();
                break;
        }
    return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
    // Cancelling discards the one-shot permission task if its 1500 ms delay has not yet elapsed.
    permissionTimer.cancel();
    super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back sends the user to the home screen and finishes this activity instead of returning
        // to any earlier screen.
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startActivity(startMain);
        finish();
        super.onBackPressed();
    }

    private void policyInit() {
        // permitAll lifts StrictMode thread checks for the calling thread, which is the UI thread
        // here, so disk or network access on it is not flagged.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        // If getPackageInfo throws NameNotFoundException, pInfo stays null and only the stack
        // trace is printed.
        pInfo = null;
            try {
                pInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }

    }

    private void prefsInit() {
        visible = getResources().getDrawable(R.drawable.ic_visibility_cyan_400_24dp);
        invisible = getResources().getDrawable(R.drawable.ic_visibility_off_cyan_400_24dp);
        lock = getResources().getDrawable(R.drawable.ic_lock_cyan_400_24dp);

        // Opens the preference store named by USERPREFERENCES, passing a string resource and the
        // flag true to SecurePreferences.
        prefs = new SecurePreferences(context, USERPREFERENCES, getString(R.string.db_master), true);
        // Each time the screen is created, the three sync flags are reset to "false" and
        // remembered to "False", whatever they held before.
        prefs.put("patientSynced","false");
        prefs.put("visitSynced","false");
        prefs.put("bereavementSynced","false");
        prefs.put("remembered","False");
        userList = new ArrayList();
        try {
            // The form is prefilled only when both agencyID and postToken are stored. postToken is
            // written only on the success path of authenticateUser, so it marks an earlier
            // successful login.
            if (prefs.getString(agencyID)!=null && prefs.getString("postToken")!=null) {
                agency.setText(prefs.getString(agencyID));
                userName.setText(prefs.getString(userID));
                // Focus goes to the password field because agency and username are already filled.
                password.requestFocus();

                // isLogOn is set to "true" on a successful login. In that case a version check
                // runs if the network is up; otherwise a snackbar reports the connection failure.
                if (prefs.getString(isLogOn).equals("true")) {
                    if (Check.isNetworkAvailable(context)) {

                        new getVersion().execute();
                    } else {
                        Msg msg = new Msg();
                        msg.SnackbarMessage("Failed to login. Please check your internet connections and try again.", login);
                    }
                }
            }
        } catch (Exception e) {
            // Any exception thrown while reading or applying the stored values is printed. The
            // form keeps whatever was set before the exception.
            e.printStackTrace();
        }
    }

    private void setupListeners() {
        rememberMe.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // The values are capitalised, "True" and "False", unlike the lowercase "true" and
                // "false" used for the other flags, so readers of this key must compare
                // accordingly.
                if (isChecked) {
                    prefs.put("remembered","True");
                } else {
                    prefs.put("remembered","False");
                }
            }
        });

        login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // login() may only show validation messages. attemptedLogin is set afterwards
                // regardless of whether a request was started.
                login();
                attemptedLogin = true;
            }
        });
        login.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returning false leaves the event unconsumed, so the click listener still fires.
                return false;
            }
        });

        password.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only a finger lift is checked. Index 2 of getCompoundDrawables is the right-hand
                // drawable, which the field must have. With a right edge of 1080 and a drawable 72
                // wide, a lift at raw x 1010 (at least 1008) toggles visibility, while one at 900
                // falls through to normal editing.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Tap on the trailing drawable toggles password visibility
                    if (event.getRawX() >= (password.getRight() - password.getCompoundDrawables()[2].getBounds().width())) {

                        if(passwordIsVisible) {
                            // The password variation masks the text; the text class alone shows it plainly.
                            password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                            passwordIsVisible = false;
                            password.setCompoundDrawablesWithIntrinsicBounds(
                                    R.drawable.ic_lock_cyan_400_24dp, 0,
                                    R.drawable.ic_visibility_off_cyan_400_24dp, 0);


                        } else {
                            password.setInputType(InputType.TYPE_CLASS_TEXT);
                            passwordIsVisible = true;
                            password.setCompoundDrawablesWithIntrinsicBounds(
                                    R.drawable.ic_lock_cyan_400_24dp, 0,
                                    R.drawable.ic_visibility_cyan_400_24dp, 0);
                        }
                        // Consuming the lift keeps the field's own touch handling from also acting
                        // on the icon tap.
                        return true;
                    }
                }
                return false;
            }
        });
    }
    public void login() {
        // Connectivity is checked first. When offline, only the snackbar appears and the fields
        // are not validated.
        if (Check.isNetworkAvailable(context)) {
            // Each empty field gets its own "Required" error under a single snackbar. For example,
            // a filled agency with empty username and password marks those two fields.
            if (agency.getText().toString().length() == 0 || userName.getText().toString().length() == 0 || password.getText().toString().length() == 0) {
                Msg msg = new Msg();
                msg.SnackbarMessage("Please fill out all fields.", login);
                if (agency.getText().toString().length() == 0) {
                    agency.setError("Required");
                }
                if (userName.getText().toString().length() == 0) {
                    userName.setError("Required");
                }
                if (password.getText().toString().length() == 0) {
                    password.setError("Required");
                }
            } else {
                // The order agency, username, password must match the param[0], param[1], param[2]
                // reads in authenticateUser.doInBackground.
                String[] params = {agency.getText().toString(), userName.getText().toString(), password.getText().toString()};
                new authenticateUser().execute(params);
            }
        } else {
            Msg msg = new Msg();
            msg.SnackbarMessage("Failed to login. Please check your internet connections and try again.", login);
        }
    }


    public void callSupport(View v) {
        String number = getString(R.string.call_support);
        String url = "tel:" + number;
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse(url));

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
            startActivity(intent);
        }
    }

    public void emailSupport(View v) {
        Intent emailIntent = new Intent(Intent.ACTION_SEND);
        emailIntent.setType("plain/text");
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@vendor.example"});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Acme Sincere Mobile Support");
        emailIntent.putExtra(Intent.EXTRA_TEXT, "");
        startActivity(Intent.createChooser(emailIntent, "Send mail..."));
    }

    /**
     * doInBackground reduces the server reply to one outcome string: null, an error message, "1",
     * "version" or "success". onPostExecute switches on that string.
     */
    private class authenticateUser extends AsyncTask<String, String, String> {
        MaterialDialog.Builder builder;
        /**
         * Kept as a field so the "1" dialog in onPostExecute can read the store URL from it later.
         */
        User loginReturn;

        protected void onPreExecute() {
            super.onPreExecute();
            // The inputs are disabled while the request is in flight. The end of onPostExecute
            // re-enables them on every outcome.
            pb.setVisibility(View.VISIBLE);
            loginText.setText(R.string.logging_in);
            agency.setEnabled(false);
            userName.setEnabled(false);
            password.setEnabled(false);
        }

        protected String doInBackground(String... param) {
            String outcome = null;

            // Runs on the AsyncTask worker thread, so the blocking network call does not hold up
            // the UI.
            loginReturn = UserService.authenticateLogin(param[0], param[1], param[2], context);

            // A null reply leaves outcome null, which onPostExecute reports as a server connection
            // error.
            if (loginReturn == null) {
                Msg.Print("Login Result is null");
            }
            else if(loginReturn.getErrorMessage().equalsIgnoreCase("Error: Invalid AgencyId")){
                    outcome = loginReturn.getErrorMessage();
            }
            else if(loginReturn.getErrorMessage().equalsIgnoreCase("Error: Invalid Username/Password")){
                outcome = loginReturn.getErrorMessage();
            }
            else if(loginReturn.getTransferred().equalsIgnoreCase("1")){
                outcome = loginReturn.getTransferred();
            }
            else if (pInfo.versionCode < loginReturn.getAndroidVersion()) {
                outcome = "version";
            }
            else if (loginReturn.getErrorMessage().equals("Success")) {
                // The identity and token values saved here are what later screens and the EULA
                // tasks read back by key.
                prefs.put(agencyID, loginReturn.getAgencyId());
                prefs.put(userID, loginReturn.getUserId());
                prefs.put(agencyName, loginReturn.getAgency());
                prefs.put(firstName, loginReturn.getFirstname());
                prefs.put(lastName, loginReturn.getLastname());
                prefs.put(middleName, loginReturn.getMiddlename());
                prefs.put("justLogin","true");
                prefs.put(isLogOn, "true");
                prefs.put("userToken", loginReturn.getUserToken());
                // postToken and autoSync both take getAgencyDirectAccess. postToken being present
                // is what makes prefsInit prefill the form on the next launch.
                prefs.put("postToken", loginReturn.getAgencyDirectAccess());
                prefs.put("disciplineId", loginReturn.getDisciplineId());
                prefs.put("isSessionStart", "true");
                // Session.save runs after the identity, token and session keys are written, but
                // before userTypeId, autoSync, eligibilityCheck and mobileEula.
                Session.save(context);
                prefs.put("userTypeId",loginReturn.getUserTypeId());
                prefs.put("autoSync",loginReturn.getAgencyDirectAccess());
                prefs.put("eligibilityCheck",loginReturn.getEligibilityCheck());
                // navigate reads this value to decide whether the EULA step is needed.
                prefs.put("mobileEula", loginReturn.getMobileEula());
                // Fetched with the identifiers and token just stored, then kept as a Gson JSON
                // string because the preference store holds strings.
                userList = MessageService.getMessageUser(prefs.getString(userID), prefs.getString(agencyID), prefs.getString("userToken"), context);
                Gson gson = new Gson();
                String uList = gson.toJson(userList);
                prefs.put("userList", uList);
                outcome = "success";
            }

            else if(!loginReturn.getErrorMessage().equals("Success")) {
                // The button text is reset through runOnUiThread because this method runs on the
                // worker thread, where views must not be changed.
                runOnUiThread(new Runnable() {
                    public void run() {
                        loginText.setText(R.string.login_text);
                    }
                });
                // The server's message becomes the outcome, so the default case shows it verbatim
                // in the failure dialog.
                outcome = loginReturn.getErrorMessage();

            } else {
                    eulaContent = UserService.getEula(loginReturn.getUserToken(), context);
            }

            return outcome;
        }

        protected void onPostExecute(final String result) {
            System.out.print("Result: "+result);
            super.onPostExecute(result);

            // The button label is restored on every outcome before the switch runs.
            loginText.setText(R.string.login_text);

            if (result == null) {
                Msg msg = new Msg();
                loginText.setText(R.string.login_text);
                msg.SnackbarMessage("Error connecting to server. Please try again later.", login);
                pb.setVisibility(View.GONE);
            } else {
                switch (result) {
                    // On success the fields are cleared and navigate is called. The progress
                    // overlay stays visible while navigation proceeds.
                    case "success":
                        agency.setText("");
                        userName.setText("");
                        password.setText("");
                        navigate();
                        break;
                    // Only an exact match of the server text reaches these two toast cases; other
                    // texts use the default dialog.
                    case "Error: Invalid AgencyId":
                        Msg.Toast("Error: Invalid AgencyId", context);

                        pb.setVisibility(View.GONE);
                        loginText.setText(R.string.login_text);
                        break;

                    case "Error: Invalid Username/Password":
                        Msg.Toast("Error: Invalid Username/Password", context);
                        pb.setVisibility(View.GONE);
                        loginText.setText(R.string.login_text);
                        break;

                    case "version":
                        pb.setVisibility(View.GONE);
                        loginText.setText(R.string.login_text);
                        builder = new MaterialDialog.Builder(context)
                                .title("Login failed")
                                .content("You are not using the latest version of Sincere. Please update now to proceed")
                                .positiveText("Update Now")
                                .negativeText("Cancel")
                                .positiveColorRes(R.color.accent_color)
                                .negativeColorRes(R.color.accent_color)
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
                                        dialog.dismiss();
                                        try    {
                                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                                        }
                                        catch (ActivityNotFoundException anfe) {
                                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
                                        }
                                    }
                                }).onNegative(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        dialog.dismiss();
                                    }
                                });
                        builder.show();
                        break;

                    // "1" is the transferred flag from the server. The password is cleared and a
                    // dialog offers the download link sent in the reply.
                    case "1":
                        System.out.println("Download sincere");
                        pb.setVisibility(View.GONE);
                        password.setText("");
                        loginText.setText(R.string.login_text);
                        builder = new MaterialDialog.Builder(context)
                                .title("Login failed")
                                .content("This version is currently for testing. Please download the stable version of Sincere app.")
                                .positiveText("Download")
                                .positiveColorRes(R.color.accent_color)
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        dialog.dismiss();
                                        loginText.setText(R.string.login_text);
                                        attemptedLogin = false;

                                        // Any exception from parsing the URL or starting the view
                                        // intent is caught and reported as a toast.
                                        try {
                                            Intent i = new Intent(Intent.ACTION_VIEW);
                                            i.setData(Uri.parse(loginReturn.getPlaystoreURL()));
                                            startActivity(i);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                           Msg.Toast("Sincere V2 not available yet", context);
                                        }
                                    }
                                })
                                .cancelListener(new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialogInterface) {
                                        dialogInterface.dismiss();
                                        loginText.setText(R.string.login_text);
                                        attemptedLogin = false;
                                    }
                                });
                        builder.show();

                        break;
                    // Any other outcome string is the server's own message, shown as the dialog
                    // content. The password is cleared so the user must retype it.
                    default:
                        pb.setVisibility(View.GONE);
                        password.setText("");
                        loginText.setText(R.string.login_text);
                        builder = new MaterialDialog.Builder(context)
                                .title("Login failed")
                                .content(result)
                                .positiveText("Close")
                                .positiveColorRes(R.color.accent_color)
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        dialog.dismiss();
                                        loginText.setText(R.string.login_text);
                                        attemptedLogin = false;
                                    }
                                })
                                .cancelListener(new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialogInterface) {
                                        dialogInterface.dismiss();
                                        loginText.setText(R.string.login_text);
                                        attemptedLogin = false;
                                    }
                                });
                        builder.show();

                        break;
                }
            }
            // Runs after every branch, including success, so the fields are editable again even
            // while navigation is under way.
            agency.setEnabled(true);
            userName.setEnabled(true);
            password.setEnabled(true);
        }
    }

    private void navigate() {
        // A stored mobileEula of "true" in any case means the EULA was already accepted: the
        // dashboard opens and this screen finishes so Back cannot return to it. Otherwise the EULA
        // is fetched and shown.
        if (prefs.getString("mobileEula").equalsIgnoreCase("true")) {
            startActivity(new Intent(context, DashboardActivity.class));
            finish();
        } else {
            new getEula().execute();
        }
    }

    private void setTransition() {
        // Inflate transitions to apply
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Window transition APIs exist only from Lollipop, so older devices skip this setup
            // entirely.
            Transition changeTransform = TransitionInflater.from(this).
                    inflateTransition(R.transition.shared_element_transition);

        // Specify the view to shared element together
            getWindow().setSharedElementEnterTransition(changeTransform);
            Fade fadeTransition = new Fade();

            // The status bar, navigation bar and the bg view are excluded, so they stay fixed
            // while the rest fades in over 1000 ms.
            fadeTransition.excludeTarget(android.R.id.statusBarBackground, true);
            fadeTransition.excludeTarget(android.R.id.navigationBarBackground, true);
            fadeTransition.excludeTarget(R.id.bg, true);
            fadeTransition.setDuration(1000);
           getWindow().setEnterTransition(fadeTransition);

        }
    }
    private void checkPermission() {
        // The request code and this activity are handed to PermissionCheck, which issues the
        // requests.
        PermissionCheck permissionCheck = new PermissionCheck();
        permissionCheck.RequestAll(MY_PERMISSIONS_REQUEST, context, this);
    }

    /**
     * Fetches the EULA HTML with the stored userToken and shows it in a dialog whose button starts
     * acceptEula.
     */
    private class getEula extends AsyncTask<String, String, String> {
        protected void onPreExecute() {
            super.onPreExecute();
        }
        protected String doInBackground(String... param) {
            // Uses the userToken stored by the successful login that led here through navigate.
            return UserService.getEula(prefs.getString("userToken"), context);
        }

        @SuppressLint("SetJavaScriptEnabled")
        protected void onPostExecute(final String result) {
            super.onPostExecute(result);

             // The dialog cannot be cancelled by Back or by an outside touch, so the only way out
             // is the accept button.
             eulaDialog = new MaterialDialog.Builder(context).
                    title("Sincere EULA")
                    .canceledOnTouchOutside(false)
                    .cancelable(false)
                    .customView(R.layout.dialog_eula, true)
                    .show();

            View tempView = eulaDialog.getCustomView();
            assert tempView != null;
            WebView myView = (WebView) tempView.findViewById(R.id.webView);
            CardView acceptEula = (CardView) tempView.findViewById(R.id.acceptEula);
            myView.getSettings().setJavaScriptEnabled(true);
            // The returned HTML string is rendered directly, with a file asset base URL for any
            // relative references.
            myView.loadDataWithBaseURL("file:///android_assets/", result, "text/html", "utf-8", null);
            // Setting a plain WebViewClient keeps link navigation inside this WebView instead of
            // handing it to a browser.
            myView.setWebViewClient(new WebViewClient());

            acceptEula.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new acceptEula().execute();
                }
            });
        }
    }
    /**
     * Reports acceptance to the server. A null or non-"success" reply leaves the user on the login
     * screen; a "success" reply opens the dashboard.
     */
    private class acceptEula extends AsyncTask<String, Void, Boolean> {
        protected void onPreExecute() {
            super.onPreExecute();
            pb.setVisibility(View.VISIBLE);
            loginText.setText(R.string.logging_in);
            agency.setEnabled(false);
            userName.setEnabled(false);
            password.setEnabled(false);
            // The EULA dialog is dismissed before the request is sent. It is not shown again if
            // the request fails.
            eulaDialog.dismiss();
        }

        protected Boolean doInBackground(String... param) {
            // output stays null when the service returns null, and onPostExecute treats null the
            // same as false.
            Boolean output = null;
            String response = UserService.acceptEula(prefs.getString("agencyID"), prefs.getString("userID"), prefs.getString("userToken"), context);
            if (response != null) {
                // Every run of non-letter characters is removed. A reply such as "success" wrapped
                // in quotes and followed by a newline becomes success and matches.
                response = response.replaceAll("\\P{L}+", "");
                if (response.equals("success")) {
                    output = true;
                } else {
                    output = false;
                }
            }
            return output;
        }

        protected void onPostExecute(final Boolean result) {

            super.onPostExecute(result);

            // A null result (no reply) and false (a reply other than success) both show the
            // connection snackbar and restore the button label.
            if (result == null || !result) {
                Msg msg = new Msg();
                msg.SnackbarMessage("Error connecting to server. Please try again later.", login);
                loginText.setText(R.string.login_text);
            } else {
                startActivity(new Intent(context, DashboardActivity.class));
                finish();
            }

            pb.setVisibility(View.GONE);
            agency.setEnabled(true);
            userName.setEnabled(true);
            password.setEnabled(true);
        }
    }

    /**
     * Runs only on the auto-login path from prefsInit, behind a non-cancellable progress dialog.
     */
    private class getVersion extends AsyncTask<String, String, String> {
        ProgressDialog pd;
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(context);
            pd.setMessage("Loading...");
            pd.setCancelable(false);
            pd.show();
        }
        protected String doInBackground(String... param) {
            // The version lookup runs on the worker thread; its string result decides whether the
            // update dialog appears.
            return UserService.getVersion(context);
        }

        protected void onPostExecute(final String result) {
            super.onPostExecute(result);

            if(pd.isShowing()){
                pd.dismiss();
            }
            // Any non-null result, whatever its content, shows the update dialog. A null result
            // only closes the progress dialog and leaves the prefilled form as it is.
            if (result != null){
                loginText.setText(R.string.login_text);
                MaterialDialog.Builder builder = new MaterialDialog.Builder(context)
                        .title("Login failed")
                        .content("You are not using the latest version of Sincere. Please update now to proceed")
                        .positiveText("Update now")
                        .positiveColorRes(R.color.accent_color)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                dialog.dismiss();
                                final String appPackageName = getPackageName(); // getPackageName() from Context or Activity object

                                try {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                                } catch (ActivityNotFoundException anfe) {
                                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + appPackageName)));
                                }
                            }
                        })
                        .negativeText("Cancel")
                        .negativeColorRes(R.color.accent_color)
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                dialog.dismiss();
                            }
                        });
                builder.show();
            }

        }
    }
}
