/*
 * Shows one patient's posted visits in a pull-to-refresh list and, on request, the patient and
 * care-staff signatures for a single visit. onCreate binds the views and takes the agency, user,
 * patient, token and patient name from the saved state, or from the launching intent when it
 * carries a patient id. It then starts a background fetch. The fetch writes the shared
 * postedVisits field, and its UI-thread completion step turns that field into adapter rows through
 * getData. executeGetSignature downloads two bitmaps and shows them together in a dialog.
 */
package com.pellarex.sincere.hospice.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pellarex.sincere.hospice.R;
import com.pellarex.sincere.hospice.adapter.PostedVisitListAdapter;
import com.pellarex.sincere.hospice.connectivity.Check;
import com.pellarex.sincere.hospice.connectivity.webservice.VisitService;
import com.pellarex.sincere.hospice.dialog.Msg;
import com.pellarex.sincere.hospice.object.PostedVisit;
import com.pellarex.sincere.hospice.object.RecyclerViewData;

import java.util.ArrayList;
import java.util.List;

public class PostedVisitActivity extends AppCompatActivity {

    @BindView(R.id.postedVisitList)
    RecyclerView mRecyclerView;

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;

    @BindView(R.id.noPostedVisit)
    TextView noPostedVisit;

    @BindView(R.id.patientName)
    TextView patientName;

    RecyclerView.Adapter mAdapter;
    RecyclerView.LayoutManager mLayoutManager;

    /**
     * Session values sent to each VisitService call. They are written back in onSaveInstanceState
     * so a recreated activity can fetch again.
     */
    String agencyId, userId, patientId, userToken, patientNameText;

    String[] list;

    private Context context;

    /**
     * Written on the background thread by getPostedVisit and read on the UI thread in
     * onPostExecute and getData. It stays null until a fetch finishes, and also when the service
     * returns null.
     */
    ArrayList<PostedVisit> postedVisits;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_posted_visit);

        // Must be set before setupViews, because the LinearLayoutManager created there is built
        // from this context.
        context= this;

        setupViews();
        setupListeners();

        if (savedInstanceState != null){
            agencyId = savedInstanceState.getString("agencyId");
            userId = savedInstanceState.getString("userId");
            patientId = savedInstanceState.getString("patientId");
            userToken = savedInstanceState.getString("userToken");
            patientNameText = savedInstanceState.getString("patientName");
        }

        // When the intent carries a patient id, all five intent values replace any values restored
        // from the saved state just above.
        if (getIntent().getStringExtra("patientId") != null){
            agencyId = getIntent().getStringExtra("agencyId");
            userId = getIntent().getStringExtra("userId");
            patientId = getIntent().getStringExtra("patientId");
            userToken = getIntent().getStringExtra("userToken");
            patientNameText = getIntent().getStringExtra("patientName");
        }

        patientName.setText(Html.fromHtml(patientNameText));

        // Without a network the list stays empty and only a snackbar is shown. The user can pull
        // to refresh to try again.
        if (Check.isNetworkAvailable(context)) {
            new getPostedVisit().execute();
        } else {
            new Msg().SnackbarMessage("Please turn on mobile data or wifi", patientName);
        }

    }

    private void setupViews() {
        // Binding must come first, since every @BindView field used below is null until it runs.
        ButterKnife.bind(this);

        // set action bar
        setSupportActionBar(toolbar);
        assert getSupportActionBar() != null;
        getSupportActionBar().setTitle("Posted Visits");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mRecyclerView.setHasFixedSize(true);

        mLayoutManager = new LinearLayoutManager(context);
        mRecyclerView.setLayoutManager(mLayoutManager);

        swipeRefreshLayout.setColorSchemeResources(R.color.accent_color);
    }

    /**
     * A refresh runs the same fetch as onCreate. When offline, the spinner has to be cleared here,
     * because no task will reach onPostExecute to clear it.
     */
    private void setupListeners() {
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (Check.isNetworkAvailable(context)) {
                    new getPostedVisit().execute();
                } else {
                    new Msg().SnackbarMessage("Please turn on mobile data or wifi", patientName);
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });
    }

    /**
     * Wraps each PostedVisit in a RecyclerViewData row, in the same order. It expects postedVisits
     * to be non-null, which onPostExecute checks before calling it.
     */
    public List<RecyclerViewData> getData() {

        List<RecyclerViewData> data = new ArrayList<>();

        for (int i = 0; i < postedVisits.size(); i++) {
            RecyclerViewData current = new RecyclerViewData();
            current.postedVisit = postedVisits.get(i);
            data.add(current);
        }

        return data;
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        // These keys must match the ones read back in onCreate, or a recreated activity loses its
        // session values.
        savedInstanceState.putString("userId", userId);
        savedInstanceState.putString("agencyId", agencyId);
        savedInstanceState.putString("patientId", patientId);
        savedInstanceState.putString("userToken", userToken);
        savedInstanceState.putString("patientName", patientNameText);

        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                finish();
                break;
        }

        // Returns true for every item, so all menu selections are treated as handled, not only
        // home.
        return true;
    }

    /**
     * Starts the two-signature download for the given visit plan id, which becomes params[0] in
     * the task.
     */
    public void executeGetSignature(String visitPlanId) {
        new getPatientCareStaffSignature().execute(visitPlanId);
    }

    private void startIntroAnimation() {
        // The list starts 400 px lower and fully transparent, then slides up to 0 and fades to
        // full opacity over 400 ms.
        mRecyclerView.setTranslationY(400);
        mRecyclerView.setAlpha(0.f);
        mRecyclerView.animate()
                .translationY(0)
                .setDuration(400)
                .alpha(1.f)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .start();
    }

    /**
     * The String result is always null. The fetched data reaches onPostExecute through the
     * postedVisits field instead.
     */
    private class getPostedVisit extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            // Shows the spinner for both the initial load and a swipe refresh.
            swipeRefreshLayout.setRefreshing(true);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            postedVisits = VisitService.getPostedVisit(agencyId, userId, patientId, userToken, context);

            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);


            // Three outcomes: null means a fetch error, shown as a snackbar plus the empty text;
            // an empty list shows only the empty text; otherwise the first entry decides what is
            // shown.
            if (postedVisits != null){
                if (postedVisits.size() > 0) {
                    // Only the first entry is checked. A list of three visits whose first has a
                    // null actual visit date shows the empty text, even if the other two have
                    // dates.
                    if (postedVisits.get(0).getActualVisitDate() != null) {
                        noPostedVisit.setVisibility(View.GONE);

                        // update recycler view adapter
                        mAdapter = new PostedVisitListAdapter(context, getData());
                        mRecyclerView.setAdapter(mAdapter);
                        startIntroAnimation();
                    } else {
                        noPostedVisit.setVisibility(View.VISIBLE);
                    }
                } else {
                    noPostedVisit.setVisibility(View.VISIBLE);
                }
            } else {
                noPostedVisit.setVisibility(View.VISIBLE);
                Msg msg = new Msg();
                msg.SnackbarMessage("An error occurred while fetching data.", noPostedVisit);
            }
            // Runs after every branch, so the spinner never stays on after a completed fetch.
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * display signature of patient and care staff
     */
    private class getPatientCareStaffSignature extends AsyncTask<String, String, Bitmap[]> {

        /**
         * Not cancelable, so the user waits until both signature calls return.
         */
        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(context);
            pd.setMessage("Downloading signature please wait...");
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected Bitmap[] doInBackground(String... params) {

            // Two calls made one after the other for the same visit, differing only in the
            // operation name. Index 0 holds the patient signature and index 1 the care-staff
            // signature.
            Bitmap[] bmp = {VisitService.getPCSign(params[0], agencyId, "GetPatientSig", userToken, context),
                    VisitService.getPCSign(params[0], agencyId, "GetCareStaffSig", userToken, context)};

            return bmp;
        }

        @Override
        protected void onPostExecute(Bitmap[] result) {

            // Also clears the list's refresh spinner in case it is still showing.
            swipeRefreshLayout.setRefreshing(false);
            if (pd.isShowing()) {
                pd.dismiss();
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("Signature");
            builder.setPositiveButton("Close", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            // The notice appears only when both bitmaps are null. If only one is null, its
            // ImageView is given a null bitmap and the other signature still shows.
            if (result[0] == null && result[1] == null) {
                builder.setTitle("Notice!");
                builder.setMessage("No signature found.");
            } else {
                // A null root is passed because the dialog supplies the parent when setView
                // attaches the layout.
                View v = getLayoutInflater().inflate(R.layout.custom_visit_signature, null);
                ImageView img1 = (ImageView) v.findViewById(R.id.ivCareStaffSign);
                ImageView img2 = (ImageView) v.findViewById(R.id.ivPatientSign);
                // The index order from doInBackground decides the mapping: result[0] goes to the
                // patient view and result[1] to the care-staff view.
                img2.setImageBitmap(result[0]);
                img1.setImageBitmap(result[1]);
                builder.setView(v);
            }
            builder.show();
        }
    }

}
