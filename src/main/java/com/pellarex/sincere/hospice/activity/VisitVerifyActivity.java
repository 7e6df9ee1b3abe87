/*
 * Screen where a care staff member confirms a planned visit. It shows the visit type, date and
 * time in and out passed in the intent, and lets the user adjust the times with a time picker. It
 * also opens separate screens for the patient and care staff signatures and records vital signs in
 * the local database. onResume loads both signature images from the private "signature" directory,
 * and submit goes ahead only once both exist and time out is set. After a confirmation dialog, an
 * AsyncTask checks the server for a schedule conflict, posts the visit with the vitals, then
 * uploads the staff and patient signatures in that order, and onPostExecute turns the first
 * element of its result array into a message.
 */
package com.pellarex.sincere.hospice.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pellarex.sincere.hospice.R;
import com.pellarex.sincere.hospice.connectivity.Check;
import com.pellarex.sincere.hospice.connectivity.webservice.VisitService;
import com.pellarex.sincere.hospice.dialog.Msg;
import com.pellarex.sincere.hospice.object.VisitVerifyObj;
import com.pellarex.sincere.hospice.object.VitalSigns;
import com.pellarex.sincere.hospice.process.CalendarProcess;
import com.pellarex.sincere.hospice.process.StringProcess;
import com.pellarex.sincere.hospice.security.SecurePreferences;
import com.pellarex.sincere.hospice.storage.DBAdapter;
import com.pellarex.sincere.hospice.storage.FileData;
import com.pellarex.sincere.hospice.utils.LocationTrackingService;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.io.File;
import java.util.Calendar;

/**
 * Acts as its own click listener for the submit button and both signature cards. It is also the
 * single time set listener for both time pickers, so selectedPicker decides which time a pick
 * applies to.
 */
public class VisitVerifyActivity extends AppCompatActivity implements View.OnClickListener, TimePickerDialog.OnTimeSetListener {

    @BindView(R.id.toolbar)                 Toolbar toolbar;
    @BindView(R.id.tvVisitType)             TextView visitType;
    @BindView(R.id.tvDate)                  TextView date;
    @BindView(R.id.tvTimeIn)                TextView timeIn;
    @BindView(R.id.tvTimeOut)               TextView timeOut;
    @BindView(R.id.btnSubmit)               Button btnSubmit;
    @BindView(R.id.imUserSign)              ImageView userSign;
    @BindView(R.id.imPatientSign)           ImageView patientSign;
    @BindView(R.id.careStaffSignCard)       CardView careStaffSignCard;
    @BindView(R.id.patientSignCard)         CardView patientSignCard;
    /**
     * Made visible in the upload task's onPreExecute and hidden again in onPostExecute.
     */
    @BindView(R.id.refreshOverlay)          FrameLayout refreshOverlay;

    private SecurePreferences prefs;
    /**
     * Both are created in initPrefs, which must run before setupViews because setupViews reads the
     * vital signs through db.
     */
    private DBAdapter db;
    private static final String USERPREFERENCES = "userPreferences";
    private static final String agencyID = "agencyID";

    /**
     * Vital signs record for this user, patient and visit plan. It is loaded in setupViews,
     * reloaded and edited by createVitalSigns, and passed to postVisit by the upload task.
     */
    private VitalSigns vitals;

    /**
     * True while the vital signs dialog is editing a stored record, so that saving updates it
     * instead of inserting. It is set when the loaded record has a visit plan id and cleared after
     * an update.
     */
    private boolean updateVitals;
    /**
     * Fields of the vital signs form, reassigned each time createVitalSigns inflates a new layout.
     */
    private EditText systol, diastole, temperature, respiration, hearRate, pulseRate,
            fbs, rbs, sat, weight;


    private String visitTypeDesc;
    private Context context;

    private String patientID, userID, visitPlanId;
    /**
     * Times exactly as received in the intent. editTimeIn and editTimeOut parse them to preset the
     * picker, and an endTime of "--:--" marks time out as not yet set.
     */
    private String startTime, endTime;
    /**
     * Times currently shown on screen, compared against each other in onTimeSet; they start as
     * startTime and endTime.
     */
    private String sTimeIn, sTimeOut, dateRange;
    /**
     * setDate starts as the intent's visit date and is shown in the date label; submit is refused
     * while it is empty.
     */
    private String actualVisitDate, setDate, inTakeID;

    /**
     * Loaded from the signature files in onResume. A null value means the file is absent, which
     * blocks submit.
     */
    Bitmap patientSignBitmap, careStaffSignBitmap;


    /**
     * Tags stored in selectedPicker so that the shared onTimeSet callback knows which of the two
     * times it is setting.
     */
    int TIME_OUT = 1;
    int TIME_IN = 2;
    int selectedPicker;
    Boolean canceled = false;
    Boolean verifying = false;

    /**
     * Receives the response array as it stood when doInBackground caught an exception.
     */
    String [] resultOther = new String[5];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visit_verify);

        // context is stored first because initPrefs passes it to SecurePreferences and DBAdapter.
        // The extras must also be read before setupViews, which shows them and uses the ids to
        // query the vital signs.
        this.context = this;
        getExtra();
        initPrefs();
        setupViews();
        setupListeners();
    }

    /**
     * Copies the launch extras into fields, and any missing extra stays null. startTime, endTime
     * and visitDate are expected to be present, since later code calls methods on them.
     */
    private void getExtra(){
        userID              = getIntent().getStringExtra("userID");
        inTakeID            = getIntent().getStringExtra("intakeId");
        patientID           = getIntent().getStringExtra("patientID");
        dateRange           = getIntent().getStringExtra("dateRange");
        visitTypeDesc       = getIntent().getStringExtra("visitTypeDesc");
        actualVisitDate     = getIntent().getStringExtra("visitDate");
        visitPlanId         = getIntent().getStringExtra("visitPlanId");

        startTime           = getIntent().getStringExtra("startTime");
        endTime             = getIntent().getStringExtra("endTime");

    }

    /**
     * Binds the views, sets up the toolbar with an up arrow, shows the intent values and loads any
     * stored vital signs.
     */
    private void setupViews(){
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);

        assert getSupportActionBar() != null;
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("Visit Verify");

        // The on-screen copies start from the intent values, so onTimeSet compares a new pick
        // against the original times until a pick is accepted.
        sTimeIn = startTime;
        sTimeOut = endTime;
        setDate = actualVisitDate;

        String visitTypeStr = "Visit type: "+ visitTypeDesc;
        visitType.setText(visitTypeStr);

        date.setText(setDate);
        timeIn.setText(sTimeIn);
        timeOut.setText(sTimeOut);
        // Loading here means a submit without opening the vital signs dialog still posts any
        // record saved earlier for this visit plan.
        vitals = db.getVitalSigns(userID, patientID, visitPlanId);
    }

    private void initPrefs(){
        // Preferences store the upload task reads agencyID, disciplineId, userToken, postToken and
        // autoSync from.
        this.prefs = new SecurePreferences(context, USERPREFERENCES, getString(R.string.db_master), true);
        this.db = new DBAdapter(context);
    }

    private void setupListeners(){
        patientSignCard.setOnClickListener(this);
        careStaffSignCard.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloaded on every resume, so a signature file saved while another screen was in front is
        // shown on return. These names must stay identical to the ones the task uploads under and
        // onPostExecute deletes.
        patientSignBitmap = FileData.getImage("patient_sign_"+patientID+"_"+visitPlanId+".png", "signature", context);
        careStaffSignBitmap = FileData.getImage("carestaff_sign_"+userID+"_"+patientID+"_"+visitPlanId+".png", "signature", context);
        patientSign.setImageBitmap(patientSignBitmap);
        userSign.setImageBitmap(careStaffSignBitmap);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_visit_verify, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up closes the screen, clinical pathways opens the instructions for this visit plan, and
        // vital signs opens the form. Every item is reported as handled.
        int id = item.getItemId();
        switch(id){
            case android.R.id.home:
                finish();
                break;

            case R.id.action_clinical_pathways:
                Intent i = new Intent(context, ClinicalInstructionsActivity.class);
                i.putExtra("visitPlanId", visitPlanId);
                startActivity(i);
                break;

            case R.id.action_vital_signs:
                createVitalSigns();
                break;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onClick(View view) {
        switch(view.getId()){
            case R.id.btnSubmit:
                // verifying blocks a second submit while the confirmation dialog or upload is
                // pending. It is cleared by "No", by "Yes" while offline and by onPostExecute.
                if(!verifying){
                    // Both signature bitmaps are loaded from the saved signature files in onResume. A
                    // null means that signature has not been saved yet.
                    if (patientSignBitmap != null && careStaffSignBitmap != null){
                        // Time out still showing the placeholder "--:--", or an empty visit date,
                        // stops submit here with a message and leaves verifying unset.
                        if (timeOut.getText().toString().equals("--:--") || setDate.equals("")){
                            Msg msg = new Msg();
                            msg.SnackbarMessage("Time out is not yet set", patientSign);
                        }else{
                            verifying = true;

                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setTitle("Attention!");
                            builder.setIcon(R.drawable.ic_action_warning);
                            builder.setMessage("Once visit verification is completed you will be redirected back to visit" +
                                    " calendar. You will no longer be able to send wound images and vital signs for this visit." +
                                    "\n\nContinue?");
                            builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    if (Check.isNetworkAvailable(context)){
                                        new uploadVerification().execute();
                                    }else{
                                        verifying = false;
                                        Msg msg = new Msg();
                                        msg.SnackbarMessage("Failed to connect to server. Please check your internet connection and try again.", patientSign);
                                    }
                                }
                            });
                            builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    verifying = false;
                                    dialogInterface.dismiss();
                                }
                            });
                            builder.show();
                        }
                    }else{
                        Msg msg = new Msg();
                        msg.SnackbarMessage("Patient/Carestaff signature is blank.", patientSign);
                    }
                }

                break;

            // Each signature screen gets the same three ids. onResume picks up the result when
            // this screen comes back to the front.
            case R.id.patientSignCard:
                Intent i = new Intent(context, PatientVerifyActivity.class);
                i.putExtra("patientID", patientID);
                i.putExtra("userID", userID);
                i.putExtra("visitPlanId", visitPlanId);
                startActivity(i);
                break;

            case R.id.careStaffSignCard:
                Intent i2 = new Intent(context, CareStaffVerifyActivity.class);
                i2.putExtra("patientID", patientID);
                i2.putExtra("userID", userID);
                i2.putExtra("visitPlanId", visitPlanId);
                startActivity(i2);
                break;
        }
    }

    /**
     * Opens the picker preset to the intent's start time, which must be "HH:mm": characters 0-1
     * give the hour and 3-4 the minute, so "08:30" gives 8 and 30. The dialog is created with the
     * current time in 12-hour mode and given the parsed time through setStartTime. The pick comes
     * back through onTimeSet with selectedPicker set to TIME_IN.
     */
    public void editTimeIn(View v){
        canceled = false;
        int hour = Integer.parseInt(startTime.substring(0,2));
        int min = Integer.parseInt(startTime.substring(3,5));

        selectedPicker = TIME_IN;

        Calendar now = Calendar.getInstance();
        TimePickerDialog tpd = TimePickerDialog.newInstance( VisitVerifyActivity.this ,now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), false);

        tpd.setVersion(TimePickerDialog.Version.VERSION_2);
        tpd.setStartTime(hour, min);
        tpd.setCancelable(false);
        tpd.show(getFragmentManager(), "TimePickerDialog");
    }

    public void editTimeOut(View v){
        // Same "HH:mm" parsing as editTimeIn, applied to the end time from the intent. While that
        // is the unset "--:--", the picker starts at the current time.
        Calendar now = Calendar.getInstance();
        boolean unset = endTime.equals("--:--");
        int hour = unset ? now.get(Calendar.HOUR_OF_DAY) : Integer.parseInt(endTime.substring(0,2));
        int min = unset ? now.get(Calendar.MINUTE) : Integer.parseInt(endTime.substring(3,5));

        // TIME_OUT routes the picked value in onTimeSet to the time out check against sTimeIn.
        selectedPicker = TIME_OUT;

        TimePickerDialog tpd = TimePickerDialog.newInstance( VisitVerifyActivity.this ,now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE), false);

        tpd.setVersion(TimePickerDialog.Version.VERSION_2);
        tpd.setStartTime(hour, min);
        // setCancelable(false) keeps a back press or an outside tap from closing the picker.
        tpd.setCancelable(false);
        tpd.show(getFragmentManager(), "TimePickerDialog");
    }

    /**
     * Shared callback for both pickers. It builds an "HH:mm" string and applies it to time in or
     * time out only if the ordering check in CalendarProcess passes; the seconds argument is
     * ignored.
     */
    @Override
    public void onTimeSet(TimePickerDialog view, int hourOfDay, int minute, int second) {
        String minuteOfHour = "" + (minute);
        String tempHour = ""+ hourOfDay;

        // Both parts are padded to two digits, so hour 7 and minute 5 give "07:05". This is the
        // same shape the pickers parse with substring(0,2) and substring(3,5).
        if (minute < 10){
            minuteOfHour = "0" + (minute);
        }

        if (hourOfDay < 10){
            tempHour = "0" + (hourOfDay);
        }
        String picked = tempHour + ":" + minuteOfHour;

        if (selectedPicker == TIME_IN){
            // Time in and its label change only when the pick is earlier than time out. Otherwise a
            // message is shown and both keep their previous value.
            if (CalendarProcess.isTimeInLessThanTimeOut(picked,sTimeOut)){
                sTimeIn = picked;
                timeIn.setText(sTimeIn);
            }else
            {
                Msg msg = new Msg();
                msg.SnackbarMessage("Time in must be earlier than time out", patientSign);
            }
        }

        if (selectedPicker == TIME_OUT){
            // The pick is checked against the current time in value before time out and its label change.
            if (CalendarProcess.isTimeInLessThanTimeOut(sTimeIn,picked)){
                sTimeOut = picked;
                timeOut.setText(sTimeOut);
            }else
            {
                Msg msg = new Msg();
                msg.SnackbarMessage("Time out must be later than time in", patientSign);
            }
        }
    }

    /**
     * Background submit. onPreExecute copies what it needs from the views, doInBackground calls
     * the server and the local database, and onPostExecute acts on the first array element. When
     * that element is "conflict", elements 1 to 3 carry the patient, date and time shown to the
     * user.
     */
    private class uploadVerification extends AsyncTask<String, String, String[]>{
        /**
         * Filled in onPreExecute on the UI thread and read later in doInBackground.
         */
        Bitmap bitmap, bitmap2;
        VisitVerifyObj verify;
        String dateSet, timein, timeout;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            refreshOverlay.setVisibility(View.VISIBLE);
            // The signatures are uploaded as renders of the two ImageViews at their on-screen
            // size, not as the bitmaps read from file.
            bitmap = viewToBitmap(userSign);
            bitmap2 = viewToBitmap(patientSign);

            // runOnUiThread runs the Runnable at once when called on the UI thread, as
            // onPreExecute is, so these three values are set before doInBackground starts.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dateSet = date.getText().toString();
                    timein = timeIn.getText().toString();
                    timeout = timeOut.getText().toString();
                }
            });
        }

        @Override
        protected String[] doInBackground(String... strings) {
            // Starts as five nulls. If an exception comes before any call fills it, onPostExecute
            // sees a null first element and shows the generic error.
            String[] response = new String[5];
            verify = new VisitVerifyObj();

            verify.setVisitPlanId(visitPlanId);
            verify.setEpisodeId(getIntent().getStringExtra("episodeId"));

            // The date label was read on the UI thread in onPreExecute, before this runs.
            verify.setActualVisitDate(dateSet);
            verify.setTimeIn(timein);
            verify.setTimeOut(timeout);
            verify.setPostedBy(userID);
            verify.setPostedDate(dateSet);
            // Coordinates are taken from the static userLocation of LocationTrackingService at the
            // moment of submit.
            verify.setLatitude(String.valueOf(LocationTrackingService.userLocation.getLatitude()));
            verify.setLongitude(String.valueOf(LocationTrackingService.userLocation.getLongitude()));
            verify.setCreateUserId(userID);
            verify.setVisitId(getIntent().getStringExtra("visitId"));
            verify.setAgencyId(prefs.getString("agencyID"));
            verify.setIntakeId(inTakeID);


            try {
                // From here on, any exception is caught below and the response array as it stands
                // is returned.
                verify.setCareGiverPayrollId(prefs.getString("disciplineId"));
                verify.setPatientId(patientID);
                System.out.println("Actual Visit Date: "+ actualVisitDate);
                System.out.println("Time in: "+ timein);
                // The conflict check uses the intent's visit date and the label times, with
                // separators swapped for underscores, so "08:30" is sent as "08_30" and the date
                // has its "/" replaced the same way. A null answer means no conflict. Any other
                // array skips the post and goes to onPostExecute unchanged.
                response = VisitService.getConflict(prefs.getString("agencyID"), prefs.getString("disciplineId"),
                            actualVisitDate.replaceAll("/","_"), timein.replaceAll(":","_"), timeout.replaceAll(":","_"),
                            prefs.getString("userToken"), context);

                if (response == null){
                    System.out.println("Else statement - new String");
                    response = new String[5];
                    // The post sends the visit together with the vitals field. An answer of "0"
                    // skips the signature uploads and shows the already-posted message; any other
                    // answer is treated as the visit id.
                    response[0] = VisitService.postVisit(verify,vitals, prefs.getString("postToken"), context);
                    System.out.println("response[0]: "+response[0]);
                    if (!response[0].equals("0")){
                        // A visit that had no id takes the one returned by the server and stores
                        // it locally against the visit plan. If that write fails, the error text
                        // in element 0 falls through to the generic failure dialog in
                        // onPostExecute.
                        if (verify.getVisitId().equals("")){
                            verify.setVisitId(response[0]);
                            try{
                                db.updateVisitId(verify.getVisitId(), verify.getVisitPlanId());
                            }catch (Exception e){
                                e.printStackTrace();
                                response[0] = "Database error. Please try again.";
                                return response;
                            }
                        }


                        // Upload the care staff signature first, then the patient signature
                        for (int i = 0; 2> i; i++){
                            Log.w("Upload photo", "Uploading photo");
                            if (i==0){
                                System.out.println("1st loop");
                                verify.setFileName("carestaff_sign_"+userID+"_"+patientID+"_"+visitPlanId+".png");
                                // Type "1" marks the care staff upload and "2" the patient upload.
                                // The stored vital signs are deleted before each upload, after
                                // postVisit has already sent them.
                                verify.setType("1");
                                db.deleteVitalSigns(userID, patientID, visitPlanId);
                                response[0] = VisitService.verifyVisit(bitmap, verify, context);
                                System.out.println("Response [0]: "+response[0]);
                            }

                            if (i==1){
                                System.out.println("2nd loop");
                                verify.setFileName("patient_sign_"+patientID+"_"+visitPlanId+".png");
                                verify.setType("2");
                                db.deleteVitalSigns(userID, patientID, visitPlanId);
                                response[0] = VisitService.verifyVisit(bitmap2, verify, context);
                                System.out.println("Response [0]: "+response[0]);
                            }

                            // An upload that does not answer with the quoted text "Success" ends
                            // the loop, so its result reaches onPostExecute. The visit is marked
                            // verified locally once both signatures are uploaded.
                            if(!response[0].equals("\"Success\"")){
                                break;
                            }else if(i==1){
                                db.setVisitVerified(visitPlanId);
                            }
                        }
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
                Msg.Print(e.toString());
                resultOther = response;
            }


            return response;
        }

        @Override
        protected void onPostExecute(String[] result) {
            super.onPostExecute(result);
            verifying = false;
            refreshOverlay.setVisibility(View.GONE);

            for (String s:result
            ) {
                System.out.println(s);
            }
            if(result == null || result[0] == null){
                Msg msg = new Msg();
                msg.SnackbarMessage("Error verifying visit. Please try again.", patientSign);
            } else
            if (result[0].equals("-1")){
                Msg msg = new Msg();
                msg.SnackbarMessage("Error verifying visit. Please try again.", patientSign);
            }else if(result[0].equals("0")){
                Msg msg = new Msg();
                msg.SnackbarMessage("This visit is already posted. Please notify your admin to sync this visit.", patientSign);
            }else
                if (StringProcess.removeQuotes(result[0]).equals("Success")){
                    System.out.println("Visit verify success");

                    // The two signature files are deleted from the private "signature" directory,
                    // so a later open of this screen for the same visit plan finds no signatures.
                    ContextWrapper cw = new ContextWrapper(getApplicationContext());
                    File directory = cw.getDir("signature", Context.MODE_PRIVATE);
                    File f1 = new File(directory, "patient_sign_"+patientID+"_"+visitPlanId+".png");
                    File f2 = new File(directory, "carestaff_sign_"+userID+"_"+patientID+"_"+visitPlanId+".png");

                    f1.delete();
                    f2.delete();

                    Toast.makeText(context, "Visit verified successfully", Toast.LENGTH_LONG).show();
                    // When autoSync is stored as "False", the user must close a dialog asking them
                    // to notify the admin before the screen finishes. With any other value the
                    // screen shows the result and finishes at once.
                    if (prefs.getString("autoSync").equals("False")){
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setTitle("Verify Visit Success");
                        builder.setMessage("Please notify your admin to sync this visit.");
                        builder.setPositiveButton("Close", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();
                            }
                        });
                        builder.show();
                    }else{
                        Msg msg = new Msg();
                        msg.SnackbarMessage(StringProcess.removeQuotes(result[0]), patientSign);
                        finish();
                    }
            }else
            if (result[0].equals("conflict")){
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("Verify failed");
                builder.setMessage("Conflict has been detected" +
                        "\nPatient: "+result[1] +
                        "\nDate: "+ result[2] +
                        "\nTime: "+result[3]);
                builder.setPositiveButton("Close", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                builder.show();
            }else{
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("Failed to post visit");
                builder.setMessage("An error was encountered while connecting to server. Please try again.");
                builder.setPositiveButton("Close", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                builder.show();
            }


        }
    }

    /**
     * Renders a view into a new ARGB_8888 bitmap of the view's current size. The view must already
     * be laid out, since Bitmap.createBitmap throws for a width or height of zero.
     */
    public Bitmap viewToBitmap(View view){
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * Shows the vital signs form. The record is read again from the database each time. A record
     * whose visit plan id is set counts as existing: its values fill the ten fields, the button
     * reads "Update" and saving updates it; otherwise saving inserts a new record.
     */
    private void createVitalSigns(){
        String okButton = "Save";

        vitals = db.getVitalSigns(userID, patientID, visitPlanId);

        View tempView = getLayoutInflater().inflate(R.layout.custom_vital_signs, null);
        systol      = (EditText) tempView.findViewById(R.id.etSystole);
        diastole    = (EditText) tempView.findViewById(R.id.etDiastole);
        temperature = (EditText) tempView.findViewById(R.id.etTemperature);
        respiration = (EditText) tempView.findViewById(R.id.etRespiration);
        hearRate    = (EditText) tempView.findViewById(R.id.etHeartRate);
        pulseRate   = (EditText) tempView.findViewById(R.id.etPulseRate);
        fbs         = (EditText) tempView.findViewById(R.id.etFBS);
        rbs         = (EditText) tempView.findViewById(R.id.etRBS);
        sat         = (EditText) tempView.findViewById(R.id.etO2Sat);
        weight      = (EditText) tempView.findViewById(R.id.etWeight);

        if(vitals.getVisitPlanId() !=  null){
            systol.setText(vitals.getSystole());
            diastole.setText(vitals.getDiastole());
            temperature.setText(vitals.getTemperature());
            respiration.setText(vitals.getRespiration());
            hearRate.setText(vitals.getHeartRate());
            pulseRate.setText(vitals.getPulseRate());
            fbs.setText(vitals.getFbs());
            rbs.setText(vitals.getRbs());
            sat.setText(vitals.getSat());
            weight.setText(vitals.getWeight());

            okButton = "Update";
            updateVitals = true;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Vital Signs");
        builder.setCancelable(false);
        builder.setPositiveButton(okButton, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The ids are written on every save, so an inserted record is keyed to this user,
                // patient and plan. The same vitals object is what the upload task later posts.
                vitals.setUserID(userID);
                vitals.setPatientId(patientID);
                vitals.setVisitPlanId(visitPlanId);

                vitals.setSystole(systol.getText().toString());
                vitals.setDiastole(diastole.getText().toString());
                vitals.setRespiration(respiration.getText().toString());
                vitals.setHeartRate(hearRate.getText().toString());
                vitals.setPulseRate(pulseRate.getText().toString());
                vitals.setTemperature(temperature.getText().toString());

                vitals.setFbs(fbs.getText().toString());
                vitals.setRbs(rbs.getText().toString());
                vitals.setSat(sat.getText().toString());
                vitals.setWeight(weight.getText().toString());

                // Saving with all ten fields empty is refused: a message is shown and the form is
                // opened again from the database, leaving the stored record as it was.
                if(updateVitals){
                    if (systol.getText().toString().equals("") && diastole.getText().toString().equals("") && temperature.getText().toString().equals("")
                            && respiration.getText().toString().equals("") && hearRate.getText().toString().equals("") && pulseRate.getText().toString().equals("")
                            && fbs.getText().toString().equals("") && rbs.getText().toString().equals("") && weight.getText().toString().equals("") && sat.getText().toString().equals("")){
                        Msg msg = new Msg();
                        msg.SnackbarMessage("Make sure at least one field is not empty", patientSign);
                        createVitalSigns();
                    }else{
                        db.updateVitalSigns(vitals);
                        updateVitals = false;
                    }

                }else{
                    if (systol.getText().toString().equals("") && diastole.getText().toString().equals("") && temperature.getText().toString().equals("")
                            && respiration.getText().toString().equals("") && hearRate.getText().toString().equals("") && pulseRate.getText().toString().equals("")
                            && fbs.getText().toString().equals("") && rbs.getText().toString().equals("") && weight.getText().toString().equals("") && sat.getText().toString().equals("")){
                        Msg msg = new Msg();
                        msg.SnackbarMessage("Make sure at least one field is not empty", patientSign);
                        createVitalSigns();
                    }else{
                        db.insertVitalSigns(vitals);
                    }
                }

            }
        });

        // Cancel leaves both the database and the vitals field as they were when the form opened,
        // since the field was reloaded at the start.
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setView(tempView);
        builder.show();
    }

}
