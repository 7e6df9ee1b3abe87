/*
 * Lets a user create a physician order for one patient episode. On each resume a background task
 * fetches the assigned physician and fills the read-only name and address fields; after a failure
 * it retries for as long as the screen stays in the foreground. Patient, intake and episode ids
 * and the order date come from the launching intent or saved state, and the user, agency and
 * discipline ids come from stored preferences. The user sets the date, time and order text and
 * confirms in a dialog. The fields and the fetched physician ids are then packed into an order
 * object and posted by a second background task, and the screen closes on success.
 */
package com.pellarex.sincere.hospice.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.Toolbar;
import android.text.InputType;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.pellarex.sincere.hospice.R;
import com.pellarex.sincere.hospice.connectivity.Check;
import com.pellarex.sincere.hospice.connectivity.webservice.PhysicianService;
import com.pellarex.sincere.hospice.dialog.Msg;
import com.pellarex.sincere.hospice.object.Physician;
import com.pellarex.sincere.hospice.object.PhysicianOrderParams;
import com.pellarex.sincere.hospice.process.CalendarProcess;
import com.pellarex.sincere.hospice.security.SecurePreferences;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.util.Calendar;
import java.util.Locale;

/**
 * Activity for creating physician orders
 */

public class CreatePhysicianOrderActivity extends AppCompatActivity {
    @BindView(R.id.toolbar) Toolbar toolbar;
    @BindView(R.id.refreshOverlay) FrameLayout refreshOverlay;
    @BindView(R.id.refreshText) TextView refreshText;
    /**
     * These two fields are made non-typable in setupViews, so they only ever show what the
     * physician lookup writes into them.
     */
    @BindView(R.id.etPhysicianName) MaterialEditText etNameText;
    @BindView(R.id.etPhysicianAddress) MaterialEditText etAddressText;
    @BindView(R.id.etTypeofOrder) MaterialEditText etTypeofOrder;
    @BindView(R.id.etReasons) MaterialEditText etReasons;
    @BindView(R.id.etPhysicianOrder) MaterialEditText etPhysicianOrder;
    @BindView(R.id.etGoal) MaterialEditText etGoal;
    @BindView(R.id.tvOrderDateText) TextView orderDateText;
    @BindView(R.id.tvOrderTimeText) TextView orderTimeText;
    /**
     * Made visible only after a physician lookup succeeds.
     */
    @BindView(R.id.llDisplay) LinearLayout display;
    /**
     * Its checked state is sent as the read-back flag, "1" when checked and "0" otherwise.
     */
    @BindView(R.id.cbOrder) AppCompatCheckBox verified;

    private static final String USERPREFERENCES = "userPreferences";
    private static final String userID = "userID";
    private static final String agencyID = "agencyID";

    private Context context;
    /**
     * Only discipline2id gets the "0" initializer; the other ids start null until init, the date
     * picker or the physician lookup sets them. Nothing here changes discipline2id later, so every
     * order sends "0" as the second discipline.
     */
    String patientId, episodeId, intakeId, orderDate, orderTime, physicianId, physicianAddressID, userId, discipline1id,
            discipline2id = "0";
    private Physician physician;
    private SecurePreferences prefs;

    /**
     * Read when this screen is created, so the picker defaults and the initial order time come
     * from the moment it opens.
     */
    private final Calendar calendar = Calendar.getInstance();
    private final int mMonth = calendar.get(Calendar.MONTH);
    private final int mDay = calendar.get(Calendar.DAY_OF_MONTH);
    private final int mYear = calendar.get(Calendar.YEAR);
    private final int mHour = calendar.get(Calendar.HOUR_OF_DAY);
    private final int mMinute = calendar.get(Calendar.MINUTE);

    /**
     * The pickers' Cancel buttons set this flag, and the time listener reads it so that a
     * cancelled dialog leaves the order time unchanged.
     */
    private boolean isCanceled = false;
    /**
     * True between onResume and onPause; a failed physician lookup starts another lookup only
     * while this is true.
     */
    private Boolean loadCarestaff = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_physician_order);
        context = this;
        // Views must be bound before init runs, because init writes the order date and time
        // labels.
        setupViews();
        init(savedInstanceState);
    }

    private void setupViews() {
        ButterKnife.bind(this);

        setSupportActionBar(toolbar);
        assert getSupportActionBar() != null;
        getSupportActionBar().setTitle("Create Physician Order");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // TYPE_NULL keeps the soft keyboard from editing the name and address.
        etNameText.setInputType(InputType.TYPE_NULL);
        etAddressText.setInputType(InputType.TYPE_NULL);
    }

    private void init(Bundle savedInstanceState) {
        // Preferences are opened first because the user and discipline ids below are read from
        // them.
        prefs = new SecurePreferences(context, USERPREFERENCES, getString(R.string.db_master), true);
        if (savedInstanceState != null) {
            patientId = savedInstanceState.getString("patientId");
            intakeId = savedInstanceState.getString("intakeId");
            episodeId = savedInstanceState.getString("episodeId");
            orderDate = savedInstanceState.getString("visitDate");
        }
        // Intent extras are read after saved state, so when the intent carries a patientId its
        // four values replace any restored ones.
        if (getIntent().getStringExtra("patientId") != null) {
            intakeId = getIntent().getStringExtra("intakeId");
            episodeId = getIntent().getStringExtra("episodeId");
            patientId = getIntent().getStringExtra("patientId");
            orderDate = getIntent().getStringExtra("visitDate");
        }
        userId = prefs.getString(userID);
        discipline1id = prefs.getString("disciplineId");

        // Formats the hour and minute taken when this screen was created.
        orderTime = CalendarProcess.parseTime(mHour, mMinute);
        orderDateText.setText("Order Date: " + orderDate);
        orderTimeText.setText("Order Time: " + orderTime);
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadCarestaff = true;
        // Runs on every resume, so returning to the screen fetches the physician again. The params
        // are agency, intake, episode and user id, in that order.
        new ObtainAssigned().execute(prefs.getString(agencyID), intakeId, episodeId, userId);
    }

    @Override
    protected void onPause() {
        // Clearing the flag stops ObtainAssigned from starting further attempts after a failure
        // once the screen leaves the foreground.
        loadCarestaff = false;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        // Only these four values go into the bundle. orderTime is rebuilt from the creation time
        // when init runs again.
        savedInstanceState.putString("intakeId", intakeId);
        savedInstanceState.putString("episodeId", episodeId);
        savedInstanceState.putString("patientId", patientId);
        savedInstanceState.putString("visitDate", orderDate);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                finish();
                break;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    public void editOrderTime(View v) {
        isCanceled = false;
        // The picker opens in 12-hour mode at the hour and minute from when the screen was
        // created, not at the time last chosen.
        TimePickerDialog tpd = new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                if (!isCanceled) {
                    orderTime = CalendarProcess.parseTime(hourOfDay, minute);
                    orderTimeText.setText("Order Time: " + orderTime);
                }
            }
        }, mHour, mMinute, false);
        tpd.setTitle("Set Order Time");
        // Not cancelable, so the dialog can only be left through its set or Cancel buttons.
        tpd.setCancelable(false);
        tpd.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                isCanceled = true;
            }
        });
        tpd.show();
    }

    public void createOrder(View v) {
        // The physician name is only filled after a successful lookup, so confirmation is offered
        // only once the physician ids are known. orderDate is dereferenced here and must already
        // be non-null.
        if (!etNameText.getText().toString().equals("") && !orderDate.equals("") && orderTime != null && !etTypeofOrder.getText().toString().equals("")) {
            new MaterialDialog.Builder(this)
                    .title("Confirm Action")
                    .content("Do you want to create physician order?" + "\nNote: Make sure every field is correct.")
                    .positiveText("Create")
                    .positiveColorRes(R.color.accent_color)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            // Confirming is the only path that builds and sends the order.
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
        } else {
            Msg msg = new Msg();
            msg.SnackbarMessage("Please fill out all required fields.", toolbar);
        }
    }

    private void getFieldTexts() {
        String isVerified = "0";
        if (verified.isChecked()) {
            isVerified = "1";
        }

        PhysicianOrderParams newPhysicianOrder = new PhysicianOrderParams();
        newPhysicianOrder.setAgencyId(prefs.getString(agencyID));
        newPhysicianOrder.setIntakeId(intakeId);
        newPhysicianOrder.setEpisodeId(episodeId);
        newPhysicianOrder.setPhysicianId(physicianId);
        newPhysicianOrder.setPhysicianAddressId(physicianAddressID);
        newPhysicianOrder.setDisciplineId1(discipline1id);
        newPhysicianOrder.setDisciplineId2(discipline2id);
        newPhysicianOrder.setOrderDate(orderDate);
        // The time field carries the date, a space and then the time, while the date is also sent
        // on its own.
        newPhysicianOrder.setOrderTime(orderDate + " " + orderTime);
        newPhysicianOrder.setTypeOfOrderText(etTypeofOrder.getText().toString());
        newPhysicianOrder.setReasons(etReasons.getText().toString());
        newPhysicianOrder.setPhysicianOrders(etPhysicianOrder.getText().toString());
        newPhysicianOrder.setGoal(etGoal.getText().toString());
        newPhysicianOrder.setOrderReadBack(isVerified);
        newPhysicianOrder.setUserId(prefs.getString(userID));
        newPhysicianOrder.setPatientId(patientId);

        // With no network the order is neither sent nor reported, and the screen stays as it is.
        if (Check.isNetworkAvailable(context))
            new SendPhysicianOrder().execute(newPhysicianOrder);
    }

    public void clearAll(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Clear all fields?");
        builder.setMessage("Are you sure?");
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Only the time label text is reset. The orderTime value, the order date and the
                // physician fields keep their current values.
                orderTimeText.setText("Order Time:");
                etTypeofOrder.setText("");
                etReasons.setText("");
                etPhysicianOrder.setText("");
                etGoal.setText("");
                verified.setChecked(false);
            }
        });
        builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    public void editOrderDate(View v) {
        isCanceled = false;
        // The picker opens at the creation-time date, not at the orderDate currently shown.
        DatePickerDialog dp = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // The picker's month is zero-based, so monthOfYear 2 becomes month 3.
                int month = monthOfYear + 1;
                String newMonth = String.format(Locale.getDefault(), "%d", month);
                String newDay = String.format(Locale.getDefault(), "%d", dayOfMonth);

                // Single digits get a leading zero, so month 3 and day 5 give "03/05/" followed by
                // the year.
                if (month < 10) {
                    newMonth = String.format(Locale.getDefault(), "0%d", month);
                }
                if (dayOfMonth < 10) {
                    newDay = String.format(Locale.getDefault(), "0%d", dayOfMonth);
                }
                orderDate = newMonth + "/" + newDay + "/" + year;
                orderDateText.setText("Order Date: " + orderDate);
            }
        }, mYear, mMonth, mDay);
        dp.setTitle("Set Order Date");
        dp.setCancelable(false);
        dp.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                isCanceled = true;
            }
        });
        dp.show();
    }

    @SuppressWarnings("unchecked")
    private class ObtainAssigned extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            // The overlay stays up until a lookup succeeds, and it is hidden only in the success
            // branch.
            refreshOverlay.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        protected String doInBackground(String... params) {
            try {
                // The user id in params[3] is not passed on; the service receives the agency,
                // intake and episode ids and the stored user token. Both an exception and a null
                // physician lead to a null return, which onPostExecute treats as failure.
                physician = PhysicianService.getPhysician(params[0], params[1], params[2], prefs.getString("userToken"), context);
                if (physician != null) {
                    return "Success";
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // On failure a new task is started at once while loadCarestaff is true, so lookups
            // repeat until one succeeds or the screen pauses.
            if (result == null) {
                String[] params = {prefs.getString(agencyID), intakeId, episodeId, userId};
                if (loadCarestaff)
                    new ObtainAssigned().execute(params);
            } else {
                // Builds the name as last name, comma, first name, space, middle name, for example
                // "Doe, Ann Lee".
                etNameText.setText(physician.getLastname() + ", " + physician.getFirstname() + " " + physician.getMiddlename());
                etAddressText.setText(physician.getAddress());
                // These ids are the values that getFieldTexts later sends with the order.
                physicianId = physician.getPhysicianId();
                physicianAddressID = physician.getPhysicianAddressId();

                refreshOverlay.setVisibility(View.GONE);
                display.setVisibility(View.VISIBLE);
            }
        }
    }

    private class SendPhysicianOrder extends AsyncTask<PhysicianOrderParams, Void, Boolean> {
        /**
         * Created in onPreExecute and non-cancelable, so the user cannot act during the post.
         */
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(context);
            pd.setMessage("Creating physician order...");
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected Boolean doInBackground(PhysicianOrderParams... params) {
            // The post uses the stored post token, not the user token that the lookup uses.
            String response = PhysicianService.createPhysicianOrder(params[0], prefs.getString("postToken"), context);
            // No reply, as when the server refuses the request, counts as a failure.
            if (response == null) {
                return false;
            }
            // Every run of non-letters is removed before a case-sensitive compare, so a reply of
            // "\"success\"" passes but "Success!" does not.
            return response.replaceAll("\\P{L}+", "").equals("success");
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (pd.isShowing())
                pd.hide();
            if (result) {
                Msg msg = new Msg();
                msg.SnackbarMessage("Physician order successfully created.", toolbar);
                // The screen closes right after the success snackbar is shown on its toolbar.
                finish();
            } else {
                Msg msg = new Msg();
                msg.SnackbarMessage("Failed to create physician order.", toolbar);
            }
        }
    }
}
