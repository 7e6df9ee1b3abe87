/*
 * Collects a patient's name, HICN, birth date, gender and a date range, checks that the required
 * fields are filled, and queries an eligibility web service off the main thread. onCreateView
 * inflates the layout, setupViews binds the fields and pre-fills the range, and setupListeners
 * sends clicks on the date fields and the check card to onClick. Clicking a date field records the
 * target in selected and opens a picker, and onDateSet writes the chosen date back into that
 * field. A good result opens EligibilityActivity with the Eligibility object, and any failure is
 * shown as a snackbar.
 */
package com.pellarex.sincere.hospice.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.pellarex.sincere.hospice.R;
import com.pellarex.sincere.hospice.activity.EligibilityActivity;
import com.pellarex.sincere.hospice.connectivity.webservice.EligibilityService;
import com.pellarex.sincere.hospice.dialog.Msg;
import com.pellarex.sincere.hospice.object.Eligibility;
import com.pellarex.sincere.hospice.security.SecurePreferences;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import java.util.Calendar;

public class EligibilityFragment extends Fragment implements DatePickerDialog.OnDateSetListener, View.OnClickListener, View.OnFocusChangeListener{

    /**
     * Name of the encrypted preferences store; agencyID and userID are key names read from it, not
     * the values themselves.
     */
    public static final String USERPREFERENCES = "userPreferences";
    public static final String agencyID = "agencyID";
    public static final String userID = "userID";
    private SecurePreferences prefs;
    /**
     * Reset to true at each check and set false by any empty required field.
     */
    private boolean canGetElig = true;
    private Context context;

    private MaterialEditText firstName;
    private MaterialEditText lastName;
    private MaterialEditText hicn;
    private MaterialEditText dob;
    private MaterialEditText startDate;
    private MaterialEditText endDate;
    private CardView checkEligbility;

    /**
     * Text of the checked radio button; it stays null until the user picks one and is sent as is,
     * because gender is not among the checked fields.
     */
    private String gender;

    private RadioGroup genderGroup;

    View eligibilityFragment;
    /**
     * Codes stored in selected that tell onDateSet which field the open picker fills; 0 means no
     * field.
     */
    final int DOB_DATE = 1,
                START_DATE = 2,
                END_DATE = 3;
    /**
     * Set by each failing check in onClick, so later checks overwrite earlier ones and focus goes
     * to the last empty field in the order last name, first name, HICN, DOB, start, end.
     */
    View focusView;
    int selected;

    public EligibilityFragment() {
        // Required empty public constructor
    }

    @Override
    public void onAttach(Context context) {
        // Kept for the preferences, the web call and the result intent, all of which run after
        // attach.
        this.context = context;
        super.onAttach(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        eligibilityFragment = inflater.inflate(R.layout.fragment_eligibility, container, false);
        setupViews(eligibilityFragment);
        setupListeners();
        return eligibilityFragment;
    }

    private void setupViews(View view){
        // Opened before any field is bound, so doInBackground can later read the agency id and
        // user token from it.
        prefs = new SecurePreferences(context, USERPREFERENCES, getString(R.string.db_master), true);
        focusView = null;
        firstName = (MaterialEditText) view.findViewById(R.id.firstName);
        lastName = (MaterialEditText) view.findViewById(R.id.lastName);
        hicn = (MaterialEditText) view.findViewById(R.id.hicn);
        dob = (MaterialEditText) view.findViewById(R.id.dobDate);
        startDate = (MaterialEditText) view.findViewById(R.id.startDate);
        endDate = (MaterialEditText) view.findViewById(R.id.endDate);
        checkEligbility = (CardView) view.findViewById(R.id.checkEligibility);
        genderGroup = (RadioGroup) view.findViewById(R.id.genderGroup);

        // TYPE_NULL keeps the soft keyboard from typing into the date fields, so their text comes
        // only from the picker or the defaults below.
        dob.setInputType(InputType.TYPE_NULL);
        startDate.setInputType(InputType.TYPE_NULL);
        endDate.setInputType(InputType.TYPE_NULL);

        // Three months back to two months ahead. Calendar carries the year over, and its 0-based
        // month gets one added for display, as in onDateSet.
        Calendar c = Calendar.getInstance();
        // Calendar.add also clamps the day: day 31 moved into a 30-day month becomes day 30.
        c.add(Calendar.MONTH, -3);
        startDate.setText((c.get(Calendar.MONTH) + 1) + "/" + c.get(Calendar.DAY_OF_MONTH) + "/" + c.get(Calendar.YEAR));
        // A fresh instance, so the end date counts from today and not from the already shifted
        // start date.
        c = Calendar.getInstance();
        c.add(Calendar.MONTH, 2);
        endDate.setText((c.get(Calendar.MONTH) + 1) + "/" + c.get(Calendar.DAY_OF_MONTH) + "/" + c.get(Calendar.YEAR));
    }
    private void setupListeners(){
        genderGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // checkedId is -1 when the group is cleared and findViewById then returns null;
                // both cases are guarded, so gender keeps its previous value.
                RadioButton rb = (RadioButton) group.findViewById(checkedId);
                if (null != rb && checkedId > -1) {
                    gender = rb.getText().toString();
                }
            }
        });
        // Clicks on the three date fields and on the check card all arrive in onClick, where the
        // view id picks the branch.
        dob.setOnClickListener(this);
        startDate.setOnClickListener(this);
        endDate.setOnClickListener(this);

        checkEligbility.setOnClickListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        // Note: monthOfYear is 0-indexed
        switch (selected){
            case DOB_DATE:
                // Month and day are not zero-padded, so March 5 is written as 3/5 followed by the
                // year.
                dob.setText(((monthOfYear + 1) + "/" + dayOfMonth + "/" + year));
                break;
            case START_DATE:
                startDate.setText(((monthOfYear + 1) + "/" + dayOfMonth + "/" + year));
                break;
            case END_DATE:
                endDate.setText(((monthOfYear + 1) + "/" + dayOfMonth + "/" + year));
                break;
        }
        // Reset so that a later callback without a fresh click changes nothing.
        selected = 0;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.dobDate:
                selected = DOB_DATE;
                buildDatePicker();
                break;
            case R.id.startDate:
                selected = START_DATE;
                buildDatePicker();
                break;
            case R.id.endDate:
                selected = END_DATE;
                buildDatePicker();
                break;
            case R.id.checkEligibility:
                // Values are collected before validation in the order last name, first name, HICN,
                // DOB, gender, start, end, and doInBackground passes them by position to the
                // service.
                String[] params = new String[]{lastName.getText().toString(), firstName.getText().toString(), hicn.getText().toString(),
                        dob.getText().toString(), gender, startDate.getText().toString(), endDate.getText().toString()};
                canGetElig = true;
                if (TextUtils.isEmpty(lastName.getText().toString())){
                    lastName.setError("Required field");
                    focusView = lastName;
                    canGetElig = false;
                }
                if (TextUtils.isEmpty(firstName.getText().toString())){
                    firstName.setError("Required field");
                    focusView = firstName;
                    canGetElig = false;
                }
                if (TextUtils.isEmpty(hicn.getText().toString())){
                    hicn.setError("Required field");
                    focusView = hicn;
                    canGetElig = false;
                }
                // The three date fields also clear their error when they are filled, so a
                // corrected date stops showing the mark.
                if (TextUtils.isEmpty(dob.getText().toString())){
                    dob.setError("Required field");
                    focusView = dob;
                    canGetElig = false;
                } else {
                    dob.setError(null);
                }
                if (TextUtils.isEmpty(startDate.getText().toString())){
                    startDate.setError("Required field");
                    focusView = startDate;
                    canGetElig = false;
                } else {
                    startDate.setError(null);
                }
                if (TextUtils.isEmpty(endDate.getText().toString())){
                    endDate.setError("Required field");
                    focusView = endDate;
                    canGetElig = false;
                } else {
                    endDate.setError(null);
                }
                // The request runs only when every check passed; otherwise at least one check has
                // set focusView, so it is not null here.
                if (canGetElig){
                    new getEligibility().execute(params);
                } else {
                    focusView.requestFocus();
                }
                break;
        }
    }

    @Override
    public void onFocusChange(View view, boolean b) {
        switch (view.getId()){
            case R.id.dobDate:
                if (b){
                    selected = DOB_DATE;
                    buildDatePicker();
                }
                break;
            case R.id.startDate:
                if (b){
                    selected = START_DATE;
                    buildDatePicker();
                }
                break;
            case R.id.endDate:
                if (b){
                    selected = END_DATE;
                    buildDatePicker();
                }
                break;
        }
    }

    private void buildDatePicker(){
        // The picker always starts on today's date, whatever the field already holds.
        Calendar now = Calendar.getInstance();
        DatePickerDialog dpd = DatePickerDialog.newInstance(
                this,
                now.get(Calendar.YEAR),
                now.get(Calendar.MONTH),
                now.get(Calendar.DAY_OF_MONTH));

        // show takes the platform FragmentManager, so the activity's getFragmentManager is used
        // rather than this support fragment's manager; the chosen date returns through onDateSet.
        dpd.show(getActivity().getFragmentManager(), "Datepickerdialog");
    }

    /**
     * Takes the seven strings from onClick and returns an Eligibility, or null from the service,
     * to onPostExecute on the main thread.
     */
    private class getEligibility extends AsyncTask<String, Eligibility, Eligibility> {
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A non-cancellable progress dialog blocks the screen until onPostExecute dismisses
            // it.
            pd = new ProgressDialog(getActivity());
            pd.setMessage("Checking...");
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected Eligibility doInBackground(String... strings) {
            Eligibility elig;
            // Without a HICN, the task builds an Eligibility that carries only an error message,
            // so onPostExecute shows that message and the service is not called.
            if (hicn.getText().length() > 0) {
                // The strings are passed in collection order together with the agency id and the
                // stored user token.
                elig = EligibilityService.getEligibilityOutPatient(prefs.getString(agencyID), strings[0], strings[1],
                        strings[2], strings[3], strings[4], strings[5], strings[6], prefs.getString("userToken"),
                        context);
            } else {
                elig = new Eligibility();
                elig.setError("Patient has no medicaid number.");
            }
            return elig;
        }

        @Override
        protected void onPostExecute(Eligibility elig) {
            super.onPostExecute(elig);
            if (pd.isShowing()) {
                pd.dismiss();
            }
            // A null result counts as a connection failure and a set error is shown as is; only a
            // result with no error opens the details screen.
            if (elig == null){
                Msg msg = new Msg();
                // startDate serves only as the anchor view for the snackbar.
                msg.SnackbarMessage("Error connecting to server please try again.", startDate);
            } else if (elig.getError() != null){
                Msg msg = new Msg();
                msg.SnackbarMessage(elig.getError(), startDate);
            } else {
                Intent i = new Intent(context, EligibilityActivity.class);
                // putExtra accepts the object, so Eligibility is Serializable or Parcelable and
                // travels to EligibilityActivity under the key "elig".
                i.putExtra("elig", elig);
                startActivity(i);
            }
        }
    }
}
