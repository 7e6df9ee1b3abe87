/*
 * Shows a form for recording a communication note on a patient episode and posts it to a web
 * service. Patient, intake, episode and visit date come from the launching intent or saved state,
 * and user and discipline ids come from secure preferences. On each resume with a network,
 * ObtainAssigned fetches the assigned physician in the background, fills the read-only physician
 * fields and keeps the physician id for submission. Saving checks the required fields, asks for
 * confirmation, builds a CommNotesParams from the form and sends it with SendCommNotes, which
 * finishes the screen on success.
 */
package com.pellarex.sincere.hospice.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pellarex.sincere.hospice.R;
import com.pellarex.sincere.hospice.connectivity.Check;
import com.pellarex.sincere.hospice.connectivity.webservice.CommNotesService;
import com.pellarex.sincere.hospice.connectivity.webservice.PhysicianService;
import com.pellarex.sincere.hospice.dialog.Msg;
import com.pellarex.sincere.hospice.object.CommNotesParams;
import com.pellarex.sincere.hospice.object.Physician;
import com.pellarex.sincere.hospice.process.CalendarProcess;
import com.pellarex.sincere.hospice.security.SecurePreferences;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.util.Calendar;

public class CreateCommNotesActivity extends AppCompatActivity {
    /**
     * The annotated view fields are filled when setupViews calls ButterKnife.bind, so they are
     * still null inside init.
     */
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.refreshOverlay)
    FrameLayout refreshOverlay;
    @BindView(R.id.refreshText)
    TextView refreshText;
    /**
     * This text view works as the button that opens the effective-date picker, and it is the
     * anchor view for every snackbar message in this activity.
     */
    @BindView(R.id.tvEffectiveDate)
    TextView btnEffectiveDate;
    @BindView(R.id.etPhysicianName)
    MaterialEditText physicianName;
    @BindView(R.id.etPhysicianAddress)
    MaterialEditText physicianAddress;
    @BindView(R.id.etCallerName)
    MaterialEditText callerName;
    @BindView(R.id.etPhoneNumber)
    MaterialEditText phoneNumber;
    @BindView(R.id.etCallDate)
    MaterialEditText callDate;
    @BindView(R.id.etTime)
    MaterialEditText time;
    @BindView(R.id.etEffectiveDate)
    MaterialEditText effectiveDate;
    @BindView(R.id.etComments)
    MaterialEditText comments;
    @BindView(R.id.cbInternal)
    AppCompatCheckBox internal;
    @BindView(R.id.cbCreateNotification)
    AppCompatCheckBox createNotification;
    @BindView(R.id.etOther)
    MaterialEditText otherReason;
    @BindView(R.id.llNotificationGroup)
    LinearLayout notificationGroup;
    @BindView(R.id.llDisplay)
    LinearLayout display;
    // ===========================================================
    // Constants
    // ===========================================================

    private static final String agencyID = "agencyID";
    /**
     * Preference key for the logged-in user id; the agency key above is read the same way when
     * building requests.
     */
    private static final String userID = "userID";
    private static final String USERPREFERENCES = "userPreferences";

    // ===========================================================
    // Fields
    // ===========================================================

    private Context context;
    /**
     * Set by ObtainAssigned on a worker thread and read in its onPostExecute to fill the physician
     * fields.
     */
    private Physician physician;
    private SecurePreferences prefs;

    /**
     * Today's date as MM/dd/yyyy, built in setupViews and put in front of the time when the note
     * is sent.
     */
    private String currentDate;
    /**
     * Patient, intake, episode and visit date come from the intent or saved state, user and first
     * discipline from preferences, the second discipline is fixed at "0", and the physician id
     * comes from ObtainAssigned.
     */
    private String patientId, intakeId, episodeId, userId, visitDate, discipline1id, discipline2id, actualPhysicianId;

    /* For Calendar */
    private final Calendar c = Calendar.getInstance();
    /**
     * These values are captured once, when the activity object is built, so the prefilled time,
     * current date and picker start all reflect that moment. mMonth is one-based because
     * Calendar.MONTH is zero-based; MONTH 2 gives mMonth 3.
     */
    private int mYear = c.get(Calendar.YEAR);
    private int mMonth = c.get(Calendar.MONTH) + 1;
    private int mDay = c.get(Calendar.DAY_OF_MONTH);
    private int mHour = c.get(Calendar.HOUR_OF_DAY);
    private int mMinute = c.get(Calendar.MINUTE);

    /**
     * Set by the picker's Cancel button so onDateSet leaves the field unchanged; ButtonListeners
     * resets it to false before each picker opens.
     */
    private Boolean isCanceled = false;

    // ===========================================================
    // Methods
    // ===========================================================

    /** Called when the activity is first created. */
    @SuppressWarnings("ConstantConditions")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_comm_notes);
        context = this;

        // init runs first so that visitDate is known when setupViews writes it into the call date
        // field.
        init(savedInstanceState);
        setupViews();
        setupListeners();
    }

    private void init(Bundle savedInstanceState) {
        // Saved state restores the ids after recreation, and an intent that carries patientId then
        // overrides all four, because getIntent returns the same launching intent after
        // recreation.
        if (savedInstanceState != null) {
            patientId = savedInstanceState.getString("patientId");
            intakeId = savedInstanceState.getString("intakeId");
            episodeId = savedInstanceState.getString("episodeId");
            visitDate = savedInstanceState.getString("visitDate");
        }

        if (getIntent().getStringExtra("patientId") != null) {

            intakeId = getIntent().getStringExtra("intakeId");
            episodeId = getIntent().getStringExtra("episodeId");
            patientId = getIntent().getStringExtra("patientId");
            visitDate = getIntent().getStringExtra("visitDate");
        }
        // The secure store is keyed by a string resource; the agency id and both tokens are later
        // read from this same instance.
        prefs = new SecurePreferences(context, USERPREFERENCES, getString(R.string.db_master), true);
        userId = prefs.getString(userID);
        discipline1id = prefs.getString("disciplineId");
        discipline2id = "0";
    }

    private void setupViews() {
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        assert getSupportActionBar() != null;
        getSupportActionBar().setTitle("Create Communication Notes");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // TYPE_NULL keeps the soft keyboard away from these fields, whose values come from the
        // physician lookup, the visit date, the clock or the picker.
        physicianName.setInputType(InputType.TYPE_NULL);
        physicianAddress.setInputType(InputType.TYPE_NULL);
        callDate.setInputType(InputType.TYPE_NULL);
        time.setInputType(InputType.TYPE_NULL);
        effectiveDate.setInputType(InputType.TYPE_NULL);


        /* To set Call Date */
        callDate.setText(visitDate);

        // Month and day are zero-padded to two digits, so month 3 and day 7 make currentDate
        // "03/07/" followed by the four-digit year.
        String newMont = "" + mMonth;
        String newDay = "" + mDay;
        if (mMonth < 10) newMont = "0" + mMonth;
        if (mDay < 10) newDay = "0" + mDay;

        time.setText(CalendarProcess.parseTime(mHour, mMinute));
        currentDate = newMont + "/" + newDay + "/" + mYear;
    }

    private void setupListeners() {
        createNotification.setOnCheckedChangeListener(new CheckBoxListener());
        btnEffectiveDate.setOnClickListener(new ButtonListeners());
    }

    /**
     * Runs on every resume, so the physician lookup repeats after coming back from another screen;
     * without a network only a snackbar appears and the physician fields keep their text.
     */
    @Override
    protected void onResume() {
        // The order must match ObtainAssigned: agency, intake and episode are read as
        // params[0..2].
        String[] params = {prefs.getString("agencyID"), intakeId, episodeId, userId};
        if (Check.isNetworkAvailable(context)) {
            new ObtainAssigned().execute(params);
        } else {
            Msg msg = new Msg();
            msg.SnackbarMessage(getString(R.string.no_connection), btnEffectiveDate);
        }
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        // Only the four intent-derived ids are saved, because user and discipline ids are read
        // again from preferences in init.
        savedInstanceState.putString("intakeId", intakeId);
        savedInstanceState.putString("episodeId", episodeId);
        savedInstanceState.putString("patientId", patientId);
        savedInstanceState.putString("visitDate", visitDate);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();

        // Only the home arrow is handled, and it closes the screen; every item is reported as
        // consumed.
        switch (id) {
            case android.R.id.home:
                finish();
                break;
            default:
                break;
        }

        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Opens a date picker at the captured date, turning mMonth back to zero-based, and writes the
     * chosen day into the given field as MM/dd/yyyy.
     */
    private void calendarDisplay(final EditText et, String tittle) {
        /* To set Current Date */
        DatePickerDialog dpd = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                if (!isCanceled) {
                    String newDay = "" + dayOfMonth;
                    // monthOfYear is zero-based, and after the increment the padding test sees the
                    // one-based month, so a picked index of 8 becomes "09".
                    String newMonth = "" + (++monthOfYear);
                    if (dayOfMonth < 10) newDay = "0" + dayOfMonth;
                    if (monthOfYear < 10) newMonth = "0" + monthOfYear;
                    et.setText(newMonth + "/" + newDay + "/" + year);
                }
            }
        }, mYear, mMonth - 1, mDay);
        dpd.setTitle(tittle);
        dpd.setButton(DatePickerDialog.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                isCanceled = true;
            }
        });
        dpd.setCancelable(true);
        dpd.setCanceledOnTouchOutside(false);
        dpd.show();
    }

    /**
     * A physician name, a call date and other-reason text are required, plus an effective date
     * when the notification box is checked, but only the first three get inline "Required" errors.
     * When everything passes, the note is sent only after the user confirms.
     */
    public void saveCommNotes(View v) {
        if (physicianName.getText().toString().equals("") ||
                callDate.getText().toString().equals("") || otherReason.getText().toString().equals("") || isTaskChecked()) {
            Msg msg = new Msg();
            msg.SnackbarMessage("Please fill out all required fields.", btnEffectiveDate);
            if (physicianName.getText().toString().length() == 0)
                physicianName.setError("Required");
            if (callDate.getText().toString().length() == 0)
                callDate.setError("Required");
            if (otherReason.getText().toString().length() == 0)
                otherReason.setError("Required");
        } else {
            new MaterialDialog.Builder(this)
                    .title("Confirm Action")
                    .content("Do you want to submit communication note?\nNote: Make sure every field is correct.")
                    .positiveText("Submit")
                    .positiveColorRes(R.color.accent_color)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            getFieldTexts();
                        }
                    })
                    .negativeText("Cancel")
                    .negativeColorRes(R.color.accent_color)
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        }
    }

    /**
     * Flags go out as "0" or "1" strings, and the reason is always sent as "other". The effective
     * date is sent only when a notification task is requested; otherwise an empty string is sent.
     */
    private void getFieldTexts() {
        String isInternal = "0";
        String isOther = "1";
        String isTask = "0";

        if (internal.isChecked()) {
            isInternal = "1";
        }

        String effectivedate = "";
        if (createNotification.isChecked()) {
            isTask = "1";
            effectivedate = "" + effectiveDate.getText().toString();
        }

        /* Construct Parameter to submit */
        CommNotesParams newCommNotes = new CommNotesParams();
        newCommNotes.setPatientId(patientId);
        newCommNotes.setUserId(userId);
        newCommNotes.setAgencyId(prefs.getString(agencyID));
        newCommNotes.setIntakeId(intakeId);
        newCommNotes.setEpisodeId(episodeId);
        newCommNotes.setActualPhysicianId(actualPhysicianId);
        newCommNotes.setDisciplineId1(discipline1id);
        newCommNotes.setDisciplineId2(discipline2id);
        newCommNotes.setCallerName(callerName.getText().toString());
        newCommNotes.setCallDate(callDate.getText().toString());
        // Call time joins today's date with the time field, whatever the call date field holds.
        newCommNotes.setCallTime(currentDate + " " + time.getText().toString());
        newCommNotes.setCallerPhone(phoneNumber.getText().toString());
        newCommNotes.setIsReasonOthers(isOther);
        newCommNotes.setOthersText(otherReason.getText().toString());
        newCommNotes.setComments(comments.getText().toString());
        newCommNotes.setHasTask(isTask);
        newCommNotes.setTaskEffecDate(effectivedate);
        newCommNotes.setIsInternal(isInternal);
        // Without a network nothing is sent and no message is shown.
        if (Check.isNetworkAvailable(context)) {
            new SendCommNotes().execute(newCommNotes);
        }
    }

    //Clear all fields
    public void clearAll(View v) {
        // After confirmation, empties the editable fields and the physician name and unchecks both
        // boxes; unchecking the notification box also hides its group through CheckBoxListener.
        // The physician address and the stored physician id stay as they are.
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Clear all fields?")
                .setMessage("Are you sure?");

        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int arg1) {
                physicianName.setText("");
                callerName.setText("");
                phoneNumber.setText("");
                callDate.setText("");
                time.setText("");
                effectiveDate.setText("");
                comments.setText("");
                otherReason.setText("");
                internal.setChecked(false);
                createNotification.setChecked(false);
            }
        });

        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.show();
    }

    /**
     * True means validation fails: a notification was requested but no effective date was picked.
     */
    private Boolean isTaskChecked() {
        return (createNotification.isChecked() && effectiveDate.getText().toString().equals(""));
    }
    // ===========================================================
    // Inner and Anonymous Classes
    // ===========================================================

    private class SendCommNotes extends AsyncTask<CommNotesParams, Void, Boolean> {

        /**
         * Shows the overlay while the note is posted with the stored post token.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            refreshText.setText("Creating communication notes...");
            refreshOverlay.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(CommNotesParams... params) {
            String response = CommNotesService.createCommNotes(params[0], prefs.getString("postToken"), context);
            Log.w("Response result", String.valueOf(response));
            // No reply, as when the server refuses the request, counts as a failure.
            if (response == null) {
                return false;
            }
            // Every non-letter character is stripped before the comparison, so a reply such as
            // "\"success\"\n" still counts as success, while any other wording or casing counts as
            // failure.
            return response.replaceAll("\\P{L}+", "").equals("success");
        }

        @Override
        protected void onPostExecute(Boolean result) {
            refreshOverlay.setVisibility(View.GONE);
            // On success the activity finishes right after showing the message; on failure the
            // form stays filled so the user can retry.
            if (result) {
                Msg msg = new Msg();
                msg.SnackbarMessage("Communication notes successfully created.", btnEffectiveDate);
                finish();
            } else {
                Msg msg = new Msg();
                msg.SnackbarMessage("Failed to create communication notes.", btnEffectiveDate);
            }
        }
    }

    /**
     * Shows the effective-date group only while the notification box is checked.
     */
    private class CheckBoxListener implements CompoundButton.OnCheckedChangeListener {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            int id = buttonView.getId();

            switch (id) {

                case R.id.cbCreateNotification:
                    if (isChecked) {
                        notificationGroup.setVisibility(View.VISIBLE);
                    } else {
                        notificationGroup.setVisibility(View.GONE);
                    }
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Loads the physician for the agency, intake and episode using the user token. "Success" tells
     * onPostExecute that physician is ready to read, and null means failure.
     */
    private class ObtainAssigned extends AsyncTask<String, String, String> {
        @Override
        protected void onPreExecute() {
            refreshText.setText("Loading Physician and Carestaff...");
            refreshOverlay.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                // Any exception is caught here, so every failure reaches onPostExecute as a null
                // result.
                physician = PhysicianService.getPhysician(params[0], params[1], params[2], prefs.getString("userToken"), context);
                actualPhysicianId = physician.getPhysicianId();
                if (physician != null) {
                    return "Success";
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // A failed lookup is reported as a connection problem and leaves the physician fields
            // and the display group unchanged.
            if (result == null) {
                refreshOverlay.setVisibility(View.GONE);
                Msg msg = new Msg();
                msg.SnackbarMessage(getString(R.string.no_connection), btnEffectiveDate);
            } else {
                physicianName.setText(physician.getLastname() + ", " + physician.getFirstname() + " " + physician.getMiddlename());
                physicianAddress.setText(physician.getAddress());
                display.setVisibility(View.VISIBLE);
                refreshOverlay.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Clearing isCanceled first lets the new picker write its date even after an earlier cancel.
     */
    private class ButtonListeners implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            isCanceled = false;
            int id = v.getId();

            switch (id) {

                case R.id.tvEffectiveDate:
                    calendarDisplay(effectiveDate, "Set Effective Date");
                    break;

                default:
                    break;
            }
        }
    }
}
