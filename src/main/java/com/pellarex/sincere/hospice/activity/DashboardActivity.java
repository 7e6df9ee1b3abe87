/*
 * Runs the dashboard shown after login. It swaps page fragments into one content area from a
 * navigation drawer, fills the drawer header with the user's name, agency and photo, keeps badge
 * counts of unread messages and expired certificates, and starts location tracking once location
 * settings allow it. Startup reads cached message and certificate JSON from the db_master shared
 * preferences to show counts quickly. GetPhoto then starts a network chain that refreshes the
 * static lists the fragments read. endSession clears those lists, the cache and the stored login,
 * then returns to LoginActivity.
 */
package com.pellarex.sincere.hospice.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.pellarex.sincere.hospice.R;
import com.pellarex.sincere.hospice.connectivity.Check;
import com.pellarex.sincere.hospice.connectivity.SincereService;
import com.pellarex.sincere.hospice.connectivity.webservice.MessageService;
import com.pellarex.sincere.hospice.connectivity.webservice.PatientService;
import com.pellarex.sincere.hospice.connectivity.webservice.UserService;
import com.pellarex.sincere.hospice.connectivity.webservice.VisitService;
import com.pellarex.sincere.hospice.dialog.Msg;
import com.pellarex.sincere.hospice.fragment.BereavementCalendarFragment;
import com.pellarex.sincere.hospice.fragment.EligibilityFragment;
import com.pellarex.sincere.hospice.fragment.LicensesFragment;
import com.pellarex.sincere.hospice.fragment.MessagesFragment;
import com.pellarex.sincere.hospice.fragment.PatientListFragment;
import com.pellarex.sincere.hospice.fragment.SupportFragment;
import com.pellarex.sincere.hospice.fragment.VisitsCalendarFragment;
import com.pellarex.sincere.hospice.graphics.Bmp;
import com.pellarex.sincere.hospice.helper.Converter;
import com.pellarex.sincere.hospice.object.Bereavement;
import com.pellarex.sincere.hospice.object.Certificates;
import com.pellarex.sincere.hospice.object.Message;
import com.pellarex.sincere.hospice.object.Patient;
import com.pellarex.sincere.hospice.object.Visit;
import com.pellarex.sincere.hospice.permission.PermissionCheck;
import com.pellarex.sincere.hospice.security.SecurePreferences;
import com.pellarex.sincere.hospice.security.Session;
import com.pellarex.sincere.hospice.storage.DBAdapter;
import com.pellarex.sincere.hospice.storage.FileData;
import com.pellarex.sincere.hospice.utils.LocationTrackingService;
import com.pellarex.sincere.hospice.utils.UserGuide;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as listener for both drawer item clicks and drawer motion, but all four DrawerListener
 * callbacks below are empty.
 */
public class DashboardActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener,
        DrawerLayout.DrawerListener {

    /**
     * Static lists are shared across the process with the page fragments; null means not loaded
     * yet, and endSession sets every one back to null.
     */
    public static List<Patient> patients = null;
    public static List<Visit> visits = null;
    public static List<Bereavement> bereavements = null;
    public static List<Message> inboxList = null;
    public static List<Message> sentList = null;
    public static List<Certificates> certs = null;
    /**
     * onResume reads this flag to decide whether to recount unread messages, and refreshCounter
     * resets it to false once it has recounted.
     */
    public static boolean openedMessage = false;
    private static final String USERPREFERENCES = "userPreferences";
    private static final String lastUser = "lastuser";
    /**
     * Request codes that onActivityResult uses to tell a camera capture from a gallery pick.
     */
    private final static int PICTURE_RESULT = 1, SELECT_PHOTO = 2;
    private static final String userID = "userID";
    private static final String agencyID = "agencyID";
    private static final String isLogOn = "isLogOn";
    /**
     * Has the same value as REQUEST_PERMISSION_CAMERA, but the two never clash: this one arrives
     * in onActivityResult and the other in onRequestPermissionsResult.
     */
    protected static final int REQUEST_CHECK_SETTINGS = 3;
    public String[] actionTitle;
    TextView agencyName;
    CircleImageView profileImage;
    @BindView(R.id.dashboardLayout) CoordinatorLayout dashboardLayout;
    @BindView(R.id.refreshOverlay) FrameLayout refreshOverlay;
    @BindView(R.id.drawer_layout) DrawerLayout drawer;
    @BindView(R.id.nav_view) NavigationView navigationView;
    @BindView(R.id.toolbar) Toolbar toolbar;
    /**
     * messagesItem and licencesItem are the action views of two drawer menu items, restyled into
     * count badges by initializeCountDrawer.
     */
    TextView fullName, licencesItem, messagesItem;
    /**
     * Built only when checkProviderEnabled finds a provider off, so every disconnect first checks
     * it for null.
     */
    GoogleApiClient mGoogleApiClient;
    private Fragment attachedFragment;
    private SecurePreferences prefs;
    private SharedPreferences sharedPreferences;
    private Uri imageUri;
    private Context context;
    /**
     * Counts GetPhoto tries so the photo download is attempted at most twice before the counter
     * resets.
     */
    private int attempt = 0;
    /**
     * The list setUnreadMessageCount counts, filled either from the cache or by GetInbox.
     */
    private List<Message> inbox;
    String agencyNameStr = "agencyName";
    String userFirstNameStr = "firstname";
    String userLastNameStr = "lastname";
    private int REQUEST_PERMISSION_CAMERA = 3;
    /**
     * Mirrors the "unreadCount" and "expiredCount" values stored in sharedPreferences.
     */
    int unreadMessages = 0;
    int expiredCerts = 0;
    /**
     * initPrefs sets this from "guideIsDone", but onCreateOptionsMenu overwrites it from
     * "PatientListGuideIsDone" before startGuide reads it.
     */
    boolean guideIsDone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        actionTitle = getResources().getStringArray(R.array.nav_drawer_items);
        context = DashboardActivity.this;
        // The order matters: setupViews assigns sharedPreferences, which initPrefs reads.
        // initPrefs builds prefs, which setUserInfo and setupListeners' later callbacks read.
        setupViews();
        initPrefs();
        setUserInfo();
        setupListeners();
        checkProviderEnabled();
        // SincereService broadcasts ACTION_LOGOUT 30 minutes after it starts.
        startService(new Intent(context, SincereService.class));
        // On TIRAMISU and later, a runtime receiver must declare whether it is exported;
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from inside this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(logoutReceiver, new IntentFilter("com.pellarex.sincere.hospice.ACTION_LOGOUT"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(logoutReceiver, new IntentFilter("com.pellarex.sincere.hospice.ACTION_LOGOUT"));
        }
    }

    /**
     * Turns the logout broadcast into the same teardown as the Logout dialog; onDestroy
     * unregisters it.
     */
    private final BroadcastReceiver logoutReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            endSession();
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // A session saved at login more than 30 minutes ago ends here.
        if (Session.initiateLogout(context)) {
            endSession();
        }
        // Updates only the unread badge, from the shared inboxList, without storing the count.
        if (openedMessage) {
            refreshCounter();
        }
    }

    /**
     * Binds views, wires the drawer and shows the Patient List page first. That first
     * displayFragment is what gives attachedFragment a value before any navigation or sync code
     * reads it.
     */
    private void setupViews() {
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(this);
        toggle.syncState();
        navigationView.setNavigationItemSelectedListener(this);
        navigationView.getMenu().getItem(0).setChecked(true); // default page
        Fragment fragment = new PatientListFragment();
        displayFragment(fragment, "Patient List");
        // The action views are cast to TextView, so the drawer menu layout must give these two
        // items TextView action views.
        messagesItem = (TextView) MenuItemCompat.getActionView(navigationView.getMenu().findItem(R.id.nav_messages));
        licencesItem = (TextView) MenuItemCompat.getActionView(navigationView.getMenu().findItem(R.id.nav_certs));
        // The same file the cache methods open by name.
        sharedPreferences = getSharedPreferences(getString(R.string.db_master), Context.MODE_PRIVATE);
        // Counts stored by the last session are restored so badges can appear before any list is
        // parsed; endSession stores zero for both.
        unreadMessages = sharedPreferences.getInt("unreadCount", 0);
        expiredCerts = sharedPreferences.getInt("expiredCount", 0);

        // At 500 ms the stored counts are drawn. Each cache check queues its own recount for
        // another 500 ms, so about 1000 ms after start the badges reflect the cached lists.
        // Exceptions are printed and swallowed, so badge problems never stop the screen.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                checkMessageFromCache();
                checkCertsFromCache();
                try {
                    if (unreadMessages > 0)
                        initializeCountDrawer(unreadMessages, messagesItem);
                    if (expiredCerts > 0)
                        initializeCountDrawer(expiredCerts, licencesItem);
                } catch (Exception e) { e.printStackTrace(); }
            }
        }, 500);
    }

    /**
     * Fills the header from prefs, which must already be built by initPrefs. On devices older than
     * LOLLIPOP it removes the photo's margins, then starts GetPhoto, the head of the network
     * refresh chain.
     */
    private void setUserInfo() {
        View header = navigationView.getHeaderView(0);
        fullName = (TextView) header.findViewById(R.id.fullName);
        agencyName = (TextView) header.findViewById(R.id.agencyName);
        profileImage = (CircleImageView) header.findViewById(R.id.profileImage);
        fullName.setText(prefs.getString(userFirstNameStr) + " " + prefs.getString(userLastNameStr));
        agencyName.setText(prefs.getString(agencyNameStr));
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP ){
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) profileImage.getLayoutParams();
            params.setMargins(0, 0, 0, 0);
            profileImage.setLayoutParams(params);
        }
        new GetPhoto().execute();
    }

    /**
     * The dialog's item index follows the order of the select_photo array: 0 takes a new picture
     * with the camera, 1 picks one from the library.
     */
    private void setupListeners() {
        profileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new MaterialDialog.Builder(context)
                        .title("Change Photo")
                        .items(R.array.select_photo)
                        .itemsCallback(new MaterialDialog.ListCallback() {
                            @Override
                            public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                                switch (which){
                                    // selected Use Camera
                                    case 0:
                                        // From M on, camera access is a runtime permission. When
                                        // PermissionCheck.Camera returns false, nothing starts
                                        // here, and onRequestPermissionsResult repeats these same
                                        // steps for REQUEST_PERMISSION_CAMERA.
                                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                                            PermissionCheck permissionCheck = new PermissionCheck();
                                            boolean hasPermission = permissionCheck.Camera(REQUEST_PERMISSION_CAMERA, context, DashboardActivity.this);
                                            if (hasPermission){
                                                // Camera
                                                ContentValues values = new ContentValues();
                                                values.put(MediaStore.Images.Media.TITLE, "New Picture");
                                                values.put(MediaStore.Images.Media.DESCRIPTION, "From your Camera");
                                                // Inserting an empty MediaStore entry gives the
                                                // camera app a target via EXTRA_OUTPUT. The uri is
                                                // kept in a field because onActivityResult reads the
                                                // image from it, not from the result intent, and
                                                // then deletes the entry.
                                                imageUri = getContentResolver().insert(
                                                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                                                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                                                // resolveActivity returns null when no app can
                                                // capture images, and in that case no activity is
                                                // started.
                                                if (intent.resolveActivity(getPackageManager()) != null) {
                                                    startActivityForResult(intent, PICTURE_RESULT);
                                                }
                                            }
                                        }
                                        else {
                                            // Camera
                                            ContentValues values = new ContentValues();
                                            values.put(MediaStore.Images.Media.TITLE, "New Picture");
                                            values.put(MediaStore.Images.Media.DESCRIPTION, "From your Camera");
                                            imageUri = getContentResolver().insert(
                                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                                            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                                            if (intent.resolveActivity(getPackageManager()) != null) {
                                                startActivityForResult(intent, PICTURE_RESULT);
                                            }
                                        }
                                        break;
                                    // selected Choose from Library
                                    case 1:
                                        // File System.
                                        Intent intent = new Intent(Intent.ACTION_PICK);
                                        // Any image type is accepted; onActivityResult reads the
                                        // chosen image's uri from data.getData().
                                        intent.setType("image/*");
                                        startActivityForResult(intent,SELECT_PHOTO);
                                        break;
                                }
                            }
                        })
                        .show();
            }
        });
    }

    /**
     * Tracking starts directly only when both GPS and network providers are on. For example, GPS
     * on with network off goes through settingsRequest, which asks the user to change settings
     * first.
     */
    private void checkProviderEnabled() {
        LocationManager manager = (LocationManager)getSystemService(Context.LOCATION_SERVICE);
        if (manager.isProviderEnabled(LocationManager.GPS_PROVIDER) && manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            startService(new Intent(context, LocationTrackingService.class));
        } else { // GPS or network provider disabled.
            mGoogleApiClient = new GoogleApiClient.Builder(context).addApi(LocationServices.API).build();
            mGoogleApiClient.connect();
            settingsRequest();
        }
    }

    /**
     * The SecurePreferences store is named USERPREFERENCES and built with the db_master string and
     * true. Reading sharedPreferences here depends on setupViews having run first.
     */
    private void initPrefs() {
        prefs = new SecurePreferences(context, USERPREFERENCES,
                getString(R.string.db_master), true);
        guideIsDone = sharedPreferences.getBoolean("guideIsDone", false);
        // The comparison ignores case, so "FALSE" or "False" also hides the Eligibility Check
        // item.
        if (prefs.getString("eligibilityCheck").equalsIgnoreCase("false")) {
            MenuItem item = navigationView.getMenu().findItem(R.id.nav_eligibility_check);
            item.setVisible(false);
        }
        // The current userID is compared with the one saved by the previous start, and then saved
        // as lastUser, so each start compares against the user of the start before it.
        if (prefs.getString(lastUser) != null) {
            if (!prefs.getString(lastUser).equals(prefs.getString("userID")))
            {
                Msg.Print("A new user has logged in.");
            }
        }
        prefs.put(lastUser, prefs.getString("userID"));
        System.out.println(prefs.getString("userID"));
        System.out.println(prefs.getString("agencyID"));
    }

    /**
     * When an inbox JSON string is cached, it is parsed into both inbox and the shared inboxList,
     * and a recount is queued. With no cache, nothing changes and the stored count stays on the
     * badge.
     */
    private void checkMessageFromCache() {
        SharedPreferences sharedPreferences = getSharedPreferences(getString(R.string.db_master),
                Context.MODE_PRIVATE);
        String inboxTemp = sharedPreferences.getString(getString(R.string.inboxKey),
                null);
        if (inboxTemp != null) {
            inbox = MessageService.getInboxFromCache(inboxTemp);
            inboxList = inbox;
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setUnreadMessageCount();
                }
            }, 500); // 500ms delay
        }
    }

    /**
     * Works like checkMessageFromCache, but for certificates: it fills the static certs list and
     * queues setExpiredCertCount.
     */
    private void checkCertsFromCache() {
        SharedPreferences sharedPreferences = getSharedPreferences(getString(R.string.db_master),
                Context.MODE_PRIVATE);
        String certsTemp = sharedPreferences.getString(getString(R.string.certsKey),
                null);
        if (certsTemp != null) {
            certs = UserService.getUserCertificatesFromCache(certsTemp);
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setExpiredCertCount();
                }
            }, 500); // 500ms delay
        }
    }

    /**
     * With the drawer closed, Back opens the home screen instead of finishing, so this activity
     * and its session stay alive in the background.
     */
    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            Intent startMain = new Intent(Intent.ACTION_MAIN);
            startMain.addCategory(Intent.CATEGORY_HOME);
            startActivity(startMain);
        }
    }

    /**
     * Runs each time the options menu is created. The Timer fires on a background thread, so
     * startGuide is sent back to the UI thread because the guide touches views.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.dashboard, menu);
        sharedPreferences = getSharedPreferences(getString(R.string.db_master),
                Context.MODE_PRIVATE);
        guideIsDone = sharedPreferences.getBoolean("PatientListGuideIsDone", false);
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        startGuide();
                    }
                });
            }
        }, 100);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Sync runs only when a network is available; otherwise a snackbar reports the connection
        // error. Either way the click then goes to the superclass.
        if (item.getItemId() == R.id.action_sync) {
            if (Check.isNetworkAvailable(context)) {
                new SyncData().execute();
            }
            else {
                Msg msg = new Msg();
                msg.SnackbarMessage(getString(R.string.error_connection), navigationView);
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A page is replaced only when the current page's tag differs, so choosing the page already
     * shown does nothing. Those tags must match the titles passed to displayFragment. About and
     * Logout open dialogs and never change the page. The drawer closes in every case.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();
        assert getSupportActionBar() != null;
        assert getSupportActionBar().getTitle() != null;
        if (id == R.id.nav_patient_list && !attachedFragment.getTag().equalsIgnoreCase("Patient List")) {
            Fragment fragment = new PatientListFragment();
            displayFragment(fragment, "Patient List");
        }
        else if (id == R.id.nav_visit_calendar && !attachedFragment.getTag().equalsIgnoreCase("Visit Calendar")) {
            Fragment fragment = new VisitsCalendarFragment();
            displayFragment(fragment, "Visit Calendar");
        }
        else if (id == R.id.nav_messages && !attachedFragment.getTag().equalsIgnoreCase("Messages")) {
            Fragment fragment = new MessagesFragment();
            displayFragment(fragment, "Messages");
        }
        else if (id == R.id.nav_bereavement_calendar && !attachedFragment.getTag().equalsIgnoreCase("Bereavement Calendar")) {
            Fragment fragment = new BereavementCalendarFragment();
            displayFragment(fragment, "Bereavement Calendar");
        }
        else if (id == R.id.nav_certs && !attachedFragment.getTag().equalsIgnoreCase("Certs/Licenses")) {
            Fragment fragment = new LicensesFragment();
            displayFragment(fragment, "Certs/Licenses");
        }
        else if (id == R.id.nav_eligibility_check && !attachedFragment.getTag().equalsIgnoreCase("Eligibility Check")) {
            Fragment fragment = new EligibilityFragment();
            displayFragment(fragment, "Eligibility Check");
        }
        else if (id == R.id.nav_support && !attachedFragment.getTag().equalsIgnoreCase("Support")) {
            Fragment fragment = new SupportFragment();
            displayFragment(fragment, "Support");
        }
        else if (id == R.id.nav_about) {
            showAppInfo();
        }
        else if (id == R.id.nav_logout) {
            logout();
        }
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * The title argument becomes the fragment tag, which navigation and SyncData compare against.
     * commit is asynchronous, so attachedFragment only changes when onAttachFragment later sees
     * the new fragment.
     */
    public void displayFragment(Fragment fragment, String title) {
        assert getSupportActionBar() != null;
        getSupportActionBar().setTitle("");
        FragmentManager fragmentManager = getSupportFragmentManager();
        fragmentManager.beginTransaction().replace(R.id.content_dashboard, fragment, title).commit();
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        // Every page placed in content_dashboard becomes attachedFragment (Glide attaches its own
        // fragment too, which is no page). The navigation handler and SyncData rely on it being
        // set by the first displayFragment in setupViews before the user can act.
        if (fragment.getId() == R.id.content_dashboard)
            attachedFragment = fragment;
        super.onAttachFragment(fragment);
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {

    }

    @Override
    public void onDrawerOpened(View drawerView) {
    }

    @Override
    public void onDrawerClosed(View drawerView) {
    }

    @Override
    public void onDrawerStateChanged(int newState) {
    }

    /**
     * Nothing is cleared unless the user confirms; No only dismisses the dialog.
     */
    private void logout() {
        new MaterialDialog.Builder(context)
                .title("Logout")
                .content("Are you sure?")
                .positiveText("Yes")
                .negativeText("No")
                .positiveColorRes(R.color.accent_color)
                .negativeColorRes(R.color.accent_color)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                        endSession();
                    }
                }).onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /** Ends the session as Logout's Yes does; the auto logout and an expired session end it the same way. */
    private void endSession() {
        // Its timer ends with the session that started it.
        stopService(new Intent(context, SincereService.class));
        // The match is case-sensitive, so only "True" keeps agencyID and userID for the next
        // login; any other value stores null for both. mobileEula is cleared and isLogOn is set to
        // "false" in both cases.
        if (prefs.getString("remembered").equals("True")) {
            prefs.put("agencyID", prefs.getString("agencyID"));
            prefs.put("userID", prefs.getString("userID"));
        }
        else {
            prefs.put("agencyID", null);
            prefs.put("userID", null);
        }
        prefs.put("mobileEula", null);
        prefs.put(isLogOn, "false");
        // The static lists outlive this activity, so they are nulled here to keep one user's data
        // from showing up in the next session.
        patients = null;
        visits = null;
        bereavements = null;
        inboxList = null;
        sentList = null;
        certs = null;
        // Remove the cache on Logout.
        SharedPreferences sharedPreferences = getSharedPreferences(getString(R.string.db_master),
                Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = sharedPreferences.edit();
        // A null string passed to putString removes that key. The cache checks then find nothing,
        // and the zeroed counts leave the next dashboard with no badges.
        prefEditor.putString(getString(R.string.patientKey), null);
        prefEditor.putString(getString(R.string.allVisitsKey), null);
        prefEditor.putString(getString(R.string.allBereavementsKey), null);
        prefEditor.putString(getString(R.string.inboxKey), null);
        prefEditor.putString(getString(R.string.sentKey), null);
        prefEditor.putString(getString(R.string.certsKey), null);
        prefEditor.putInt("unreadCount", 0);
        prefEditor.putInt("expiredCount", 0);
        prefEditor.apply();
        // finish leads to onDestroy, which sets justLogin and unregisters logoutReceiver.
        startActivity(new Intent(context, LoginActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
        finish();
    }

    /**
     * Asks for high accuracy, with a 30 s update interval and a 5 s fastest interval.
     * setAlwaysShow makes the system dialog appear without a "never" option. Status codes other
     * than the three handled cases are ignored.
     */
    public void settingsRequest() {
        LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(30 * 1000);
        locationRequest.setFastestInterval(5 * 1000);
        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest);

        builder.setAlwaysShow(true);

        PendingResult<LocationSettingsResult> result =
                LocationServices.SettingsApi.checkLocationSettings(mGoogleApiClient, builder.build());

        result.setResultCallback(new ResultCallback<LocationSettingsResult>() {

            @Override
            public void onResult(@NonNull LocationSettingsResult result) {
                final Status status = result.getStatus();
                System.out.println("statuscode: " + status.getStatusMessage());
                switch (status.getStatusCode()) {
                    // Settings already satisfy the request, so tracking starts and the client
                    // built in checkProviderEnabled is released.
                    case LocationSettingsStatusCodes.SUCCESS:
                        System.out.println("startService");
                        startService(new Intent(context, LocationTrackingService.class));
                        if (mGoogleApiClient != null) {
                            mGoogleApiClient.disconnect();
                        }
                        break;
                    // The system dialog's answer comes back to onActivityResult under
                    // REQUEST_CHECK_SETTINGS.
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        try {
                            System.out.println("Entered resolution required");
                            // Show the dialog by calling startResolutionForResult(), and check the result
                            // in onActivityResult().
                            status.startResolutionForResult(DashboardActivity.this, REQUEST_CHECK_SETTINGS);
                        } catch (IntentSender.SendIntentException e) {
                            e.printStackTrace();
                        }
                        break;
                    // The settings cannot be fixed from here, so the client is released and
                    // tracking is not started.
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        if (mGoogleApiClient != null) {
                            mGoogleApiClient.disconnect();
                        }
                        break;
                }
            }
        });
    }

    /**
     * Every case ignores a result other than RESULT_OK, except location settings, where a cancel
     * is handled too.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch(requestCode) {
            case PICTURE_RESULT:
                if (resultCode == RESULT_OK) {
                    try {
                        // changePhoto decodes the image into memory before the MediaStore entry is
                        // deleted, so the upload works from the bitmap and not from the file.
                        changePhoto(imageUri);
                        getContentResolver().delete(imageUri, null, null);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case SELECT_PHOTO:
                if (resultCode == RESULT_OK) {
                    try {
                        // A gallery pick points to an existing image, so unlike a capture it is
                        // not deleted.
                        imageUri = data.getData();
                        changePhoto(imageUri);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case REQUEST_CHECK_SETTINGS:
                switch (resultCode) {
                    case Activity.RESULT_OK:
                        System.out.println("Entered activity result");
                        startService(new Intent(context, LocationTrackingService.class));
                        if (mGoogleApiClient != null) {
                            mGoogleApiClient.disconnect();
                        }
                        break;
                    case Activity.RESULT_CANCELED:
                        // Cancelling the location dialog calls settingsRequest again, so the
                        // dialog comes back until the user accepts or the status changes.
                        settingsRequest();
                        break;
                }
                break;
        }
    }

    /**
     * Resolves the uri to a file path, decodes a subsampled bitmap with a 200 by 200 target, and
     * applies the rotation Bmp.rotateMatrix builds from that file before handing the bitmap to
     * SendPhoto.
     */
    private void changePhoto(Uri imgUri) {
        String imageUrl = Bmp.getPath(imgUri, context);
        Bitmap bmp = Bmp.decodeSampledBitmapFromFile(imageUrl, 200, 200);
        Bitmap rotatedBitmap = Bitmap.createBitmap(bmp, 0,0, bmp.getWidth(), bmp.getHeight(), Bmp.rotateMatrix(imageUrl), true);
        new SendPhoto().execute(rotatedBitmap);
    }

    @Override
    protected void onDestroy() {
        // "justLogin" is written every time the activity is destroyed, whether by logout or by the
        // system.
        prefs.put("justLogin", "true");
        unregisterReceiver(logoutReceiver);
        super.onDestroy();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_PERMISSION_CAMERA) {
            PermissionCheck permissionCheck = new PermissionCheck();
            // Permission is checked again instead of reading grantResults. When it is granted, the
            // camera flow from setupListeners runs here unchanged.
            boolean hasPermission = permissionCheck.Camera(REQUEST_PERMISSION_CAMERA, context, DashboardActivity.this);
            if (hasPermission){
                // Camera
                ContentValues values = new ContentValues();
                values.put(MediaStore.Images.Media.TITLE, "New Picture");
                values.put(MediaStore.Images.Media.DESCRIPTION, "From your Camera");
                imageUri = getContentResolver().insert(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivityForResult(intent, PICTURE_RESULT);
                }
            }
        }
    }

    /**
     * Shows the walkthrough over the drawer only while the loaded guide flag is false.
     */
    private void startGuide() {
        if (!guideIsDone) {
            UserGuide userGuide = new UserGuide(context, DashboardActivity.this);
            userGuide.StartGuide(drawer, navigationView);
        }
    }

    /**
     * The dialog shows versionName and versionCode from this app's own package info.
     */
    private void showAppInfo() {
        PackageInfo pInfo = null;
        try {
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        String message = null;
        if (pInfo != null) {
            message = "Version: " + pInfo.versionName + "\nBuild: " + pInfo.versionCode;
        }
        assert message != null;
        new MaterialDialog.Builder(context)
                .title("About")
                .content(message)
                .positiveColorRes(R.color.accent_color)
                .positiveText("Close")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * A message counts as unread when its opened date is the empty string. For example, opened
     * dates "", "x" and "" give 2. The count is stored as "unreadCount" and drawn on the badge. If
     * an exception occurs, both the store and the badge update are skipped.
     */
    private void setUnreadMessageCount() {
        try {
            unreadMessages = 0;
            for (int i = 0; inbox.size() > i; i++) {
                if (inbox.get(i).getOpenedDate().equalsIgnoreCase("")) {
                    unreadMessages++;
                }
            }
            // update shared preferences with unread message count
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt("unreadCount", unreadMessages);
            editor.apply();
            initializeCountDrawer(unreadMessages, messagesItem);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Status matching ignores case, so "Expired" counts. Each certificate has its own try, so a
     * bad entry is skipped and the loop goes on. The total is always stored as "expiredCount" and
     * drawn.
     */
    private void setExpiredCertCount() {
        expiredCerts = 0;
        for (int i = 0; certs.size() > i; i++) {
            try {
                if (certs.get(i).getStatus().equalsIgnoreCase("expired")) {
                    expiredCerts++;
                }
            } catch (Exception e) { e.printStackTrace(); }
        }
        // update shared preferences with expired cert count
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("expiredCount", expiredCerts);
        editor.apply();
        initializeCountDrawer(expiredCerts, licencesItem);
    }

    /**
     * Counts unread messages with the same rule as setUnreadMessageCount, but reads the shared
     * inboxList and does not store the result. When inboxList is null, openedMessage stays true
     * and the next onResume tries again.
     */
    public void refreshCounter() {
        if (inboxList != null) {
            unreadMessages = 0;
            for (int i = 0; inboxList.size() > i; i++) {
                if (inboxList.get(i).getOpenedDate().equalsIgnoreCase("")) {
                    unreadMessages++;
                }
            }
            initializeCountDrawer(unreadMessages, messagesItem);
            openedMessage = false;
        }
    }

    /**
     * Restyles the badge on every call. With a count of zero or less, the badge is emptied and
     * made INVISIBLE, so it keeps its space in the row.
     */
    private void initializeCountDrawer(int count, TextView item){
        assert item != null;
        ViewGroup.LayoutParams params = item.getLayoutParams();
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        // Every size is given in dp and converted to pixels: 28 dp minimum width, 6 dp side
        // padding, 4 dp top and bottom padding, and a 10 dp top margin set below.
        item.setMinWidth(new Converter().dipToPixels(context, 28));
        item.setLayoutParams(params);
        item.setGravity(Gravity.CENTER);
        item.setTypeface(null, Typeface.BOLD);
        item.setTextColor(getResources().getColor(R.color.white));
        item.setBackgroundResource(R.drawable.drawer_badge);
        item.setPadding(new Converter().dipToPixels(context, 6), new Converter().dipToPixels(context, 4),
                new Converter().dipToPixels(context, 6), new Converter().dipToPixels(context, 4));
        setMarginParams(item, 0, 10, 0, 0);
        if(count > 0) {
            item.setText(String.valueOf(count));
            item.setVisibility(View.VISIBLE);
        }
        else { item.setText(""); item.setVisibility(View.INVISIBLE); }
    }

    /**
     * The view's layout params must be MarginLayoutParams, or the cast fails.
     */
    private void setMarginParams(View view, int left, int top, int right, int bottom) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        params.setMargins(new Converter().dipToPixels(context, left), new Converter().dipToPixels(context, top),
                new Converter().dipToPixels(context, right), new Converter().dipToPixels(context, bottom));
        view.setLayoutParams(params);
    }

    /**
     * Uploads the new profile photo and, only if the server returns details, saves it and shows it
     * in the header. It reads ids from its own SecurePreferences on the same file as the
     * activity's.
     */
    private class SendPhoto extends AsyncTask<Bitmap, String, Bitmap> {
        final String userID = "userID";
        final String agencyID = "agencyID";
        final String USERPREFERENCES = "userPreferences";
        SecurePreferences prefs = new SecurePreferences(context, USERPREFERENCES,
                getString(R.string.db_master), true);
        @Override
        protected Bitmap doInBackground(Bitmap... bmp) {
            Bitmap returnedBitmap = null;
            // resize the bitmap to half to reduce the image size of the file sent to the server
            Bitmap decodedBitmap = Bitmap.createScaledBitmap(bmp[0], bmp[0].getWidth() / 2,
                    bmp[0].getHeight() / 2, false);
            // The upload also sends the longitude and latitude from
            // LocationTrackingService.userLocation, read at the moment of upload.
            String imgDetails = UserService.uploadUserPhoto(
                    Bmp.cutImage(decodedBitmap), prefs.getString(userID) + ".jpg",
                    prefs.getString(agencyID), prefs.getString(userID),
                    String.valueOf(LocationTrackingService.userLocation.getLongitude()),
                    String.valueOf(LocationTrackingService.userLocation.getLatitude()),
                    context);
            if (imgDetails != null) {
                System.out.println("Image upload success");
                System.out.println(imgDetails);
                returnedBitmap = Bmp.cutImage(decodedBitmap);
            }
            return returnedBitmap;
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            if (result != null) {
                // The file is named userID_agencyID.png and stored under "user_photo". A null
                // result means the upload gave no details, and a snackbar asks the user to try
                // again.
                String imageName = prefs.getString(userID) + "_" + prefs.getString(agencyID) + ".png";
                FileData.storeImage(result, imageName, "user_photo", context);
                profileImage.setImageBitmap(result);
            }
            else {
                Msg msg = new Msg();
                msg.SnackbarMessage("Server error. Please try again.", navigationView);
            }
        }
    }

    /**
     * Downloads the profile photo. Whatever the outcome, its completion starts GetInbox and
     * GetLicenses, so a failed first try leads to a second try and a second pair of those tasks.
     */
    private class GetPhoto extends AsyncTask<String, String, Bitmap> {
        final String userID = "userID";
        final String agencyID = "agencyID";
        final String USERPREFERENCES = "userPreferences";
        SecurePreferences prefs = new SecurePreferences(context, USERPREFERENCES,
                getString(R.string.db_master), true);
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            attempt++;
        }

        @Override
        protected Bitmap doInBackground(String... strings) {
            return UserService.getUserPhoto(prefs.getString(userID),
                    prefs.getString(agencyID), prefs.getString("userToken"),
                    context);
        }

        @Override
        protected void onPostExecute(Bitmap result) {
            super.onPostExecute(result);
            if (result == null) {
                // attempt is 1 after the first try, so one retry runs; at 2 the counter resets to
                // 0 and the header keeps its default image.
                if (attempt < 2) {
                    new GetPhoto().execute();
                }
                else {
                    attempt = 0; // reset the value
                }
            }
            else {
                profileImage.setImageBitmap(result);
            }
            new GetInbox().execute();
            new GetLicenses().execute();
        }
    }

    /**
     * Zeroes the unread count before fetching. Only a non-null inbox replaces the shared list and
     * is recounted. Sent items are fetched next, whatever the inbox outcome.
     */
    private class GetInbox extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            unreadMessages = 0;
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                // Uses the activity's prefs and the activity's agencyID and userID key constants.
                // An exception leaves inbox as it was, whether that came from the cache or from an
                // earlier fetch.
                inbox = MessageService.getInbox(prefs.getString(agencyID),
                        prefs.getString(userID), prefs.getString("userToken"), context);
            } catch (Exception e) { e.printStackTrace(); }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (inbox != null) {
                inboxList = inbox; // set inboxList
                setUnreadMessageCount();
            }
            // do the sent items
            new GetSentItems().execute();
        }
    }

    /**
     * Has no onPostExecute; the static sentList is assigned directly from the background thread.
     */
    private class GetSentItems extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... strings) {
            try {
                sentList = MessageService.getSentItems(prefs.getString(agencyID),
                        prefs.getString(userID), prefs.getString("userToken"),
                        context);
            } catch (Exception e) { e.printStackTrace(); }
            return null;
        }
    }

    /**
     * Starts by replacing certs with an empty list. If the fetch throws, certs stays empty, so the
     * count becomes 0 and 0 is stored. If the service returns null, the count is skipped.
     */
    private class GetLicenses extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            expiredCerts = 0;
            certs = new ArrayList<>();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            try {
                certs = UserService.getUserCertificates(prefs.getString(agencyID),
                        prefs.getString(userID), prefs.getString("userToken"), context);
            } catch (Exception e) { e.printStackTrace(); }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (certs != null) {
                setExpiredCertCount();
            }
        }
    }

    /**
     * Refreshes patients, visits and bereavements from the server, then asks the page on screen to
     * reload. Its fields have the same name as the static patients list but are separate from it.
     */
    private class SyncData extends AsyncTask<String, String, String> {
        List<Patient> patients;
        List<Visit> visitList;
        List<Bereavement> bereavementList;
        DBAdapter dbAdapter = new DBAdapter(context);

        /**
         * The constructor runs on the thread that creates the task, the UI thread in
         * onOptionsItemSelected, so the overlay shows before the background work starts.
         */
        SyncData() {
            refreshOverlay.setVisibility(View.VISIBLE);
        }

        @Override
        protected String doInBackground(String... params) {
            String syncStatus = null;
            visitList = new ArrayList<>();
            patients = new ArrayList<>();
            bereavementList = new ArrayList<>();
            try {
                // get patients and save it
                patients = PatientService.getAllPatient(prefs.getString(userID),
                        prefs.getString(agencyID), prefs.getString("userToken"),
                        context);
                // get visits from server
                visitList = VisitService.getAllVisitDates(prefs.getString(agencyID),
                        prefs.getString(userID), prefs.getString("userToken"),
                        context);
                // get Bereavements from server
                bereavementList = VisitService.getAllBereavementDates(prefs.getString(agencyID),
                        prefs.getString("disciplineId"), prefs.getString("userToken"),
                        context);
                // Of the three lists, only visits are written to the local database here;
                // bereavements are requested with "disciplineId" and not the user id.
                dbAdapter.insertVisit(visitList);
                // if patients is not empty
                if (patients != null && patients.size() > 0) {
                    // remove duplicates
                    patients = Patient.removeDuplicatePatientId(patients);
                    // The status is "Sync success" only for a non-empty patient list, null for an
                    // empty or null one, and "error" when any call throws.
                    syncStatus = "Sync success";
                }
            } catch (Exception ex) { ex.printStackTrace(); syncStatus = "error"; }
            return syncStatus;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The overlay always hides. The error snackbar appears only while the app is in the
            // foreground, and a null result shows nothing.
            refreshOverlay.setVisibility(View.GONE);
            if (!Check.isApplicationSentToBackground(context)) {
                if ("error".equals(result)) {
                    Msg msg = new Msg();
                    msg.SnackbarMessage(getString(R.string.error_connection), navigationView);
                }
            }
            // refresh the patient list
            if (attachedFragment.getTag().equalsIgnoreCase("Patient List")) {
                PatientListFragment patientListFragment = (PatientListFragment)attachedFragment;
                patientListFragment.executeRequestPatients();
            }
            // refresh the visit calendar
            if (attachedFragment.getTag().equalsIgnoreCase("Visit Calendar")) {
                VisitsCalendarFragment visitsCalendarFragment = (VisitsCalendarFragment)attachedFragment;
                visitsCalendarFragment.executeRequestVisits();
            }
            // refresh the bereavement calendar
            if (attachedFragment.getTag().equalsIgnoreCase("Bereavement Calendar")) {
                BereavementCalendarFragment bereavementCalendarFragment = (BereavementCalendarFragment)attachedFragment;
                bereavementCalendarFragment.executeRequestVisits();
            }
        }
    }
}
