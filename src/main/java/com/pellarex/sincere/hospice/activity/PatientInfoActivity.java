/*
 * Shows one patient's details, reached either from the patient list with a serialized Patient or
 * from a visit with a serialized Visit. The isFromPatientList flag fixes which of the two modes
 * every later step follows. onCreate runs in a set order: the extras resolve the patient and the
 * visit, the prefs and database open, the views are bound and filled, and then the sheet FAB and
 * click listeners are wired. Menu items start the patient sub-screens with extras built from the
 * prefs, the patient and, in visit mode, the visit. In visit mode the sheet shows the location
 * card, starts verification, or posts the visit as missed through a background task that also
 * marks it missed locally.
 */
package com.pellarex.sincere.hospice.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.gordonwong.materialsheetfab.MaterialSheetFab;
import com.pellarex.sincere.hospice.R;
import com.pellarex.sincere.hospice.adapter.PatientListAdapter;
import com.pellarex.sincere.hospice.connectivity.Check;
import com.pellarex.sincere.hospice.connectivity.webservice.VisitService;
import com.pellarex.sincere.hospice.dialog.Msg;
import com.pellarex.sincere.hospice.graphics.Fab;
import com.pellarex.sincere.hospice.object.Patient;
import com.pellarex.sincere.hospice.object.Visit;
import com.pellarex.sincere.hospice.process.StringProcess;
import com.pellarex.sincere.hospice.security.SecurePreferences;
import com.pellarex.sincere.hospice.storage.DBAdapter;
import com.pellarex.sincere.hospice.utils.LocationTrackingService;
import com.pellarex.sincere.hospice.utils.UserGuide;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * Details of one patient, opened from the patient list (extra "patient") or from a visit (extra
 * "visit"). The options menu opens the patient's sub-screens; from a visit the sheet FAB offers
 * View on Map, Verify Visit and Post as Missed Visit.
 */
public class PatientInfoActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * These fields are filled by ButterKnife.bind in setupViews and are null before that call.
     */
    @BindView(R.id.toolbar)                             Toolbar toolbar;
    @BindView(R.id.fab_sheet)                           View sheetView;
    @BindView(R.id.overlay)                             View overlay;
    @BindView(R.id.fab)                                 Fab fab;
    @BindView(R.id.fabViewMap)                          Fab fabViewMap;
    @BindView(R.id.fab_sheet_item_post_missed_visit)    TextView sheetMissedVisit;
    @BindView(R.id.fab_sheet_item_verify_visit)         TextView sheetVerifyVisit;
    @BindView(R.id.fab_sheet_item_view_map)             TextView sheetViewMap;
    @BindView(R.id.scrollView)                          ScrollView scrollView;
    @BindView(R.id.mainInfo)                            CardView mainInfo;
    @BindView(R.id.otherInfo)                           CardView otherInfo;
    @BindView(R.id.mapCardView)                         CardView mapCardView;
    @BindView(R.id.closeMap)                            Button closeMap;
    @BindView(R.id.ivPatientPhoto)                      CircleImageView ivPatientPhoto;
    @BindView(R.id.mrNum)                               TextView mrNum;
    @BindView(R.id.patientName)                         TextView patientName;
    @BindView(R.id.socDate)                             TextView socDate;
    @BindView(R.id.benefitPeriod)                       TextView benefitPeriod;
    @BindView(R.id.visitDate)                           TextView visitDate;
    @BindView(R.id.home)                                TextView home;
    @BindView(R.id.work)                                TextView work;
    @BindView(R.id.mobile)                              TextView mobile;
    @BindView(R.id.fax)                                 TextView fax;
    @BindView(R.id.dateOfBirth)                         TextView dateOfBirth;
    @BindView(R.id.physician)                           TextView physician;
    @BindView(R.id.physicianNumber)                     TextView physicianNumber;
    @BindView(R.id.visitDateLayout)                     LinearLayout visitDateLayout;
    @BindView(R.id.content_patient_info)                LinearLayout contentPatientInfo;

    /**
     * Name of the secure preferences file that holds the login values read below: the agency, the
     * user id and the tokens.
     */
    private static final String USERPREFERENCES = "userPreferences";
    /**
     * A preference key, not a value: the key under which the agency id is stored.
     */
    private static final String agencyID = "agencyID";

    private Context context;
    private SecurePreferences prefs;
    private DBAdapter db;
    /**
     * Links fab, sheetView and overlay. onClick and onBackPressed hide the sheet through it.
     */
    private MaterialSheetFab<Fab> materialSheetFab;

    /**
     * Sets the mode for the whole screen. When true, patient comes from the extra and visit stays
     * null. When false, visit is set and patient is matched or rebuilt from it.
     */
    private boolean isFromPatientList;
    private Patient patient;
    private Visit visit;
    /**
     * The header text in "Last, First Middle" form, which is also passed on as the patientName
     * extra.
     */
    private String patientNameText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The steps below depend on their order: setupViews reads the patient and uses prefs for
        // the photo, and setupFab and setupListeners need the views that setupViews binds.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_patient_info);

        this.context = this;
        getExtra();
        initPrefs();
        setupViews();
        setupFab();
        setupListeners();
    }

    private void getExtra() {
        // Defaults to false, so an intent without the flag is treated as coming from a visit.
        isFromPatientList = getIntent().getBooleanExtra("isFromPatientList", false);

        if (isFromPatientList) {
            patient = (Patient) getIntent().getSerializableExtra("patient");
        } else {
            visit = (Visit) getIntent().getSerializableExtra("visit");

            // Same match the callers make before starting this screen.
            if (DashboardActivity.patients != null) {
                // The first patient whose id equals the visit's id, ignoring case, is used. For
                // example, a visit id "p12" matches a list id "P12".
                for (int i = 0; DashboardActivity.patients.size() > i; i++) {
                    if (DashboardActivity.patients.get(i).getPatientId().equalsIgnoreCase(visit.getPatientId())) {
                        patient = DashboardActivity.patients.get(i);
                        break;
                    }
                }
            }

            // The static list is gone after a logout or a restart of the app: the visit's own
            // fields are shown then.
            if (patient == null) {
                // Only the id, names, episode and intake are copied. Every other patient field
                // keeps whatever a new Patient holds.
                patient = new Patient();
                patient.setPatientId(visit.getPatientId());
                patient.setFname(visit.getPatientFname());
                patient.setLname(visit.getPatientLname());
                patient.setMname(visit.getPatientMname());
                patient.setEpisodeStart(visit.getEpisodeStart());
                patient.setEpisodeEnd(visit.getEpisodeEnd());
                patient.setEpisodeId(visit.getEpisodeId());
                patient.setIntakeId(visit.getIntakeId());
            }
        }
    }

    private void initPrefs() {
        // Opens the secure login preferences and the local database. Both are used later by the
        // photo load, the menu extras, the verified check and the missed-visit post.
        this.prefs = new SecurePreferences(context, USERPREFERENCES, getString(R.string.db_master), true);
        this.db = new DBAdapter(context);
    }

    private void setupViews() {
        // Binding happens here and not in onCreate, so every @BindView field is null until this
        // line has run.
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);

        assert getSupportActionBar() != null;
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Patient Info");

        // For example, last name "Lee", first "Ann" and middle "B" give "Lee, Ann B". A null or
        // empty middle name adds nothing.
        patientNameText = patient.getLname() + ", " + patient.getFname();
        if (patient.getMname() != null && !patient.getMname().equals("")) {
            patientNameText = patientNameText + " " + patient.getMname();
        }

        patientName.setText(patientNameText);
        mrNum.setText(patient.getMrnum());
        socDate.setText(patient.getSoc());
        // The episode start and end are joined as the benefit period, in "start - end" form.
        benefitPeriod.setText(patient.getEpisodeStart() + " - " + patient.getEpisodeEnd());
        home.setText(patient.getAddress() + ", " + patient.getCity() + ", " + patient.getZip());
        work.setText(patient.getWorkNumber());
        mobile.setText(patient.getMobileNumber());
        fax.setText(patient.getFax());
        dateOfBirth.setText(patient.getBirthDate());
        physician.setText(patient.getPhysician());
        physicianNumber.setText(patient.getPhysicianContactNumber());

        // The same photo, address and token header as the patient list row.
        PatientListAdapter.loadPatientPhoto(context, prefs, patient.getPatientId(), ivPatientPhoto);

        // The location card starts hidden. showMap reveals it and closeMap hides it again.
        mapCardView.setVisibility(View.GONE);

        // From the list only the map button shows; from a visit the sheet button with the visit's
        // actions and the visit date.
        if (isFromPatientList) {
            visitDateLayout.setVisibility(View.GONE);
            fab.setVisibility(View.GONE);
            fabViewMap.setVisibility(View.VISIBLE);
        } else {
            visitDateLayout.setVisibility(View.VISIBLE);
            // Two spaces separate the visit date from the "start - end" time range.
            visitDate.setText(visit.getActualVisitDate() + "  " + visit.getStartTime() + " - " + visit.getEndTime());
            fabViewMap.setVisibility(View.GONE);
            fab.setVisibility(View.VISIBLE);
        }
    }

    private void setupFab() {
        int sheetColor = getResources().getColor(R.color.white);
        int fabColor = getResources().getColor(R.color.accent_color);
        // The sheet FAB is built even in list mode, where fab is hidden, so onBackPressed can
        // always ask whether the sheet is open.
        materialSheetFab = new MaterialSheetFab<>(fab, sheetView, overlay, sheetColor, fabColor);
    }

    private void setupListeners() {
        // Every click is handled in onClick, which chooses its action by view id.
        fabViewMap.setOnClickListener(this);
        closeMap.setOnClickListener(this);
        sheetViewMap.setOnClickListener(this);
        sheetVerifyVisit.setOnClickListener(this);
        sheetMissedVisit.setOnClickListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_patient_info, menu);
        // The visit's own note can be opened only from a visit.
        menu.findItem(R.id.action_visit_note).setVisible(!isFromPatientList);

        // The guide flag lives in plain SharedPreferences named by db_master, apart from the
        // secure file. It is read once, before the delay, and captured as final for the inner
        // classes.
        SharedPreferences sharedPreferences = getSharedPreferences(getString(R.string.db_master), Context.MODE_PRIVATE);
        final boolean guideIsDone = sharedPreferences.getBoolean("PatientInfoGuideIsDone", false);
        // The guide targets the more icon, which exists only once the menu is laid out, so it is
        // posted back to the UI thread about 100 ms later.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                // Timer tasks run on a background thread, so the guide is built back on the UI
                // thread. The isFinishing check skips it when the screen closed during the delay.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!guideIsDone && !isFinishing()) {
                            // The guide points at whichever FAB is visible in the current mode.
                            new UserGuide(context, PatientInfoActivity.this)
                                    .patientInfoGuide(isFromPatientList ? fabViewMap : fab, isFromPatientList);
                        }
                    }
                });
            }
        }, 100);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Stays null for the up arrow and for any item not listed, so only the sub-screen cases
        // start an activity.
        Intent i = null;
        switch (item.getItemId()) {
            // The toolbar up arrow simply closes this screen.
            case android.R.id.home:
                finish();
                return true;

            case R.id.action_visit_notes:
                i = new Intent(context, VisitNoteListActivity.class);
                break;

            case R.id.action_visit_note:
                i = new Intent(context, VisitNoteActivity.class);
                break;

            case R.id.action_documents:
                i = new Intent(context, DocumentActivity.class);
                break;

            case R.id.action_wound_images:
                i = new Intent(context, WoundImageActivity.class);
                break;

            case R.id.action_comm_notes:
                i = new Intent(context, CommNotesActivity.class);
                break;

            case R.id.action_physician_orders:
                i = new Intent(context, PhysicianOrderActivity.class);
                break;

            case R.id.action_posted_visits:
                i = new Intent(context, PostedVisitActivity.class);
                break;
        }

        if (i != null) {
            putPatientExtras(i);
            startActivity(i);
        }
        // Every item is reported as handled, including ids that no case matched.
        return true;
    }

    /**
     * The extras the patient screens read, with their casing. From the list there is no visit:
     * the episode and intake come from the patient and the visit date is today.
     */
    private void putPatientExtras(Intent i) {
        // The agency, user id and token are read from the secure prefs when the item is chosen,
        // not cached on this screen.
        i.putExtra("agencyId", prefs.getString(agencyID));
        i.putExtra("userId", prefs.getString("userID"));
        i.putExtra("userToken", prefs.getString("userToken"));
        i.putExtra("patientId", patient.getPatientId());
        i.putExtra("patientName", patientNameText);
        i.putExtra("isFromPatientList", isFromPatientList);

        if (isFromPatientList) {
            i.putExtra("episodeId", patient.getEpisodeId());
            i.putExtra("intakeId", patient.getIntakeId());
            // Formats today in the device time zone as a two-digit month, a two-digit day and a
            // four-digit year, separated by slashes.
            i.putExtra("visitDate", new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(new Date()));
            // List mode always sends the literal "0" for isViewable.
            i.putExtra("isViewable", "0");
        } else {
            i.putExtra("episodeId", visit.getEpisodeId());
            i.putExtra("intakeId", visit.getIntakeId());
            i.putExtra("visitDate", visit.getActualVisitDate());
            // visitPlanId is sent only in visit mode. Sub-screens opened from the list receive no
            // such extra.
            i.putExtra("visitPlanId", visit.getVisitPlanId());
            // WoundImageActivity compares it with "0", so it may not be null.
            i.putExtra("isViewable", visit.getIsViewable() != null ? visit.getIsViewable() : "");
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fabViewMap:
                showMap();
                break;

            case R.id.closeMap:
                // Hides only the card; its text stays until the next showMap call rewrites it.
                mapCardView.setVisibility(View.GONE);
                break;

            case R.id.fab_sheet_item_view_map:
                // Each sheet action first closes the sheet, so its overlay is gone before the
                // card, screen or dialog that follows.
                materialSheetFab.hideSheet();
                showMap();
                break;

            case R.id.fab_sheet_item_verify_visit:
                materialSheetFab.hideSheet();
                // The database answer is compared with the literal "yes". Written this way round,
                // a null answer counts as not verified. Both verification and the missed-visit
                // post are refused once the local database marks the visit verified.
                if ("yes".equals(db.checkIfVerified(visit.getVisitPlanId()))) {
                    new Msg().SnackbarMessage("This visit is already verified.", contentPatientInfo);
                } else {
                    startVisitVerify();
                }
                break;

            case R.id.fab_sheet_item_post_missed_visit:
                materialSheetFab.hideSheet();
                if ("yes".equals(db.checkIfVerified(visit.getVisitPlanId()))) {
                    new Msg().SnackbarMessage("This visit is already verified.", contentPatientInfo);
                } else {
                    askMissedVisitReason();
                }
                break;
        }
    }

    /**
     * No maps service here: the card shows the patient's address and coordinates and the user's
     * last known location as text.
     */
    private void showMap() {
        // The card's text view has no bound field, so it is looked up here on each call.
        TextView mapLocation = (TextView) findViewById(R.id.mapLocation);
        // Three lines of text: the patient's address, the patient's stored coordinates, and the
        // user's position from LocationTrackingService at the moment of the click.
        String location = "Patient: " + patient.getAddress() + ", " + patient.getCity() + ", " + patient.getZip()
                + "\nLocation: " + patient.getLatitude() + ", " + patient.getLongitude()
                + "\nYou: " + LocationTrackingService.userLocation.getLatitude() + ", " + LocationTrackingService.userLocation.getLongitude();
        mapLocation.setText(location);
        mapCardView.setVisibility(View.VISIBLE);
        // The scroll is posted so it runs after the layout pass, when the card just made visible
        // has its real top. Scrolling at once would use the position it had while it was gone.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.smoothScrollTo(0, mapCardView.getTop());
            }
        });
    }

    /**
     * VisitVerifyActivity reads "userID" and "patientID" with capital ID, unlike the other screens.
     */
    private void startVisitVerify() {
        // These extras are built straight from the visit rather than through putPatientExtras,
        // with the key spelling VisitVerifyActivity reads.
        Intent i = new Intent(context, VisitVerifyActivity.class);
        i.putExtra("userID", prefs.getString("userID"));
        i.putExtra("intakeId", visit.getIntakeId());
        i.putExtra("patientID", visit.getPatientId());
        // Episode start and end in "start - end" form, the same shape as the benefit period above.
        i.putExtra("dateRange", visit.getEpisodeStart() + " - " + visit.getEpisodeEnd());
        i.putExtra("visitTypeDesc", visit.getVisitTypeDesc());
        i.putExtra("visitDate", visit.getActualVisitDate());
        i.putExtra("visitPlanId", visit.getVisitPlanId());
        i.putExtra("startTime", visit.getStartTime());
        i.putExtra("endTime", visit.getEndTime());
        i.putExtra("episodeId", visit.getEpisodeId());
        // An empty id tells VisitVerifyActivity to keep the id the post returns.
        i.putExtra("visitId", visit.getVisitId() != null ? visit.getVisitId() : "");
        startActivity(i);
    }

    private void askMissedVisitReason() {
        new MaterialDialog.Builder(context)
                .title("Post as Missed Visit")
                .content("Reason")
                .inputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE)
                .input("Reason for the missed visit", "", false, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                    }
                })
                .positiveText("Post")
                .positiveColorRes(R.color.accent_color)
                .negativeText("Cancel")
                .negativeColorRes(R.color.accent_color)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        String reason = dialog.getInputEditText().getText().toString();
                        // Without a network nothing is posted and only the connection error is
                        // shown.
                        if (Check.isNetworkAvailable(context)) {
                            new postMissedVisit().execute(reason);
                        } else {
                            new Msg().SnackbarMessage(getString(R.string.error_connection), contentPatientInfo);
                        }
                    }
                })
                .show();
    }

    /**
     * Posts the visit as missed with the reason, then marks it missed in the local database.
     */
    private class postMissedVisit extends AsyncTask<String, String, String> {
        /**
         * The progress dialog is opened in onPreExecute and dismissed in onPostExecute, and both
         * of those run on the UI thread.
         */
        MaterialDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Indeterminate and not cancelable, so the user waits until the post returns.
            pd = new MaterialDialog.Builder(context)
                    .content("Posting...")
                    .progress(true, 0)
                    .cancelable(false)
                    .show();
        }

        @Override
        protected String doInBackground(String... params) {
            // These fields are written onto the screen's own visit object before posting and stay
            // on it afterwards. The coordinates are the user's last tracked position at the time
            // of posting.
            visit.setAgencyId(prefs.getString(agencyID));
            visit.setLatitude(String.valueOf(LocationTrackingService.userLocation.getLatitude()));
            visit.setLongitude(String.valueOf(LocationTrackingService.userLocation.getLongitude()));
            visit.setCreateUserId(prefs.getString("userID"));
            visit.setCreateAppName("android");
            visit.setMissedVisitComment(params[0]);

            // The service answers "success", or the reason it refused the post.
            String result = VisitService.postAsMissedVisit(visit, prefs.getString("postToken"), context);
            // Quotes are stripped and case is ignored, so a quoted "Success" still counts as
            // success. A null result skips the update.
            if (result != null && StringProcess.removeQuotes(result).equalsIgnoreCase("success")) {
                // Both the in-memory visit and the local database row are marked "1", so either
                // source now reads as missed.
                visit.setIsMissedVisit("1");
                db.updateMissVisit("1", visit.getVisitPlanId());
            }
            // The raw result is returned so onPostExecute can show the service's own refusal text.
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            pd.dismiss();
            // A null result means no answer came back at all.
            if (result == null) {
                new Msg().SnackbarMessage("Failed to post missed visit. Please try again.", contentPatientInfo);
            } else if (StringProcess.removeQuotes(result).equalsIgnoreCase("success")) {
                new Msg().SnackbarMessage("Visit posted as missed.", contentPatientInfo);
            } else {
                // Any other answer is the service's reason, shown with its double quotes removed.
                new Msg().SnackbarMessage(result.replace("\"", ""), contentPatientInfo);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open sheet; only a press with no sheet open leaves the screen.
        if (materialSheetFab.isSheetVisible()) {
            materialSheetFab.hideSheet();
        } else {
            super.onBackPressed();
        }
    }
}
