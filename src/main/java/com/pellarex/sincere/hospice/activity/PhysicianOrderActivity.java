/*
 * Lists the physician orders posted for one patient and lets the user start a new one. Patient and
 * session identifiers come from the launching intent or from saved state, and are saved again for
 * recreation. Each onResume and each swipe refresh runs getPostedPhysicianOrder, which fetches the
 * list from PhysicianService in the background. It then shows the list through
 * PhysicianOrderListAdapter, or an empty-state text. The floating button opens
 * CreatePhysicianOrderActivity with the patient's episode, intake, visit date and id. Returning
 * from there triggers onResume, so the list reloads after an order is added.
 */
package com.pellarex.sincere.hospice.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pellarex.sincere.hospice.R;
import com.pellarex.sincere.hospice.adapter.PhysicianOrderListAdapter;
import com.pellarex.sincere.hospice.connectivity.Check;
import com.pellarex.sincere.hospice.connectivity.webservice.PhysicianService;
import com.pellarex.sincere.hospice.dialog.Msg;
import com.pellarex.sincere.hospice.object.PostedPhysicianOrder;
import com.pellarex.sincere.hospice.object.RecyclerViewData;

import java.util.ArrayList;
import java.util.List;

/**
 * Displays all posted physician orders of a patient
 */
public class PhysicianOrderActivity extends AppCompatActivity implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    private Context context;
    /**
     * These identifiers are filled by init and written back in onSaveInstanceState.
     */
    String agencyId;
    String userId;
    String userToken;
    String visitDate;
    String intakeId;
    String episodeId;
    String patientId;
    String patientNameText;
    /**
     * Replaced by each fetch on the worker thread and read by onPostExecute on the main thread;
     * AsyncTask runs those two steps in that order, so the read sees the new value.
     */
    ArrayList<PostedPhysicianOrder> physicianOrder;
    /**
     * Boxed, so it is null until init assigns it from saved state or the intent.
     */
    private Boolean isFromPatientList;

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;

    @BindView(R.id.commNotesList)
    RecyclerView mRecyclerView;

    @BindView(R.id.fab)
    FloatingActionButton fab;

    @BindView(R.id.noPhysicianOrder)
    TextView noPhysicianOrder;

    @BindView(R.id.patientName)
    TextView patientName;

    RecyclerView.Adapter mAdapter;
    RecyclerView.LayoutManager mLayoutManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_physician_order);

        // init runs first because setupViews uses context for the layout manager and parses
        // patientNameText into the header.
        init(savedInstanceState);
        setupViews();
        setupListeners();
    }

    private void init(Bundle savedInstanceState) {
        context = this;

        if (savedInstanceState != null) {
            patientId = savedInstanceState.getString("patientId");
            agencyId = savedInstanceState.getString("agencyId");
            userId = savedInstanceState.getString("userId");
            userToken = savedInstanceState.getString("userToken");
            episodeId = savedInstanceState.getString("episodeId");
            isFromPatientList = savedInstanceState.getBoolean("isFromPatientList");
            visitDate = savedInstanceState.getString("visitDate");
            intakeId = savedInstanceState.getString("intakeId");
            patientNameText = savedInstanceState.getString("patientName");
        }

        // Intent values are applied after saved ones and win whenever the intent carries a
        // patientId. A recreated activity keeps its intent, so saved values are used only when the
        // intent lacks one.
        if(getIntent().getStringExtra("patientId") != null){
            agencyId = getIntent().getStringExtra("agencyId");
            userId = getIntent().getStringExtra("userId");
            patientId = getIntent().getStringExtra("patientId");
            userToken = getIntent().getStringExtra("userToken");
            episodeId = getIntent().getStringExtra("episodeId");
            // A missing flag in the intent reads as false.
            isFromPatientList = getIntent().getBooleanExtra("isFromPatientList", false);
            visitDate = getIntent().getStringExtra("visitDate");
            intakeId = getIntent().getStringExtra("intakeId");
            patientNameText = getIntent().getStringExtra("patientName");
        }

    }

    /**
     * Must run after init, since it reads context and patientNameText; the name is parsed as HTML,
     * so markup in it renders.
     */
    private void setupViews() {
        // Views
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        assert getSupportActionBar() != null;
        getSupportActionBar().setTitle("Physician Order");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The list size does not change with its content, so the RecyclerView can skip some layout
        // work.
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(context);
        mRecyclerView.setLayoutManager(mLayoutManager);
        swipeRefreshLayout.setColorSchemeResources(R.color.accent_color);

        // Set texts
        patientName.setText(Html.fromHtml(patientNameText));
    }

    private void setupListeners() {
        // Listeners
        swipeRefreshLayout.setOnRefreshListener(this);
        // The activity is its own click listener, and onClick branches on the view id.
        fab.setOnClickListener(this);
    }

    @Override
    public void onRefresh() {
        // Call the webservice
        if (Check.isNetworkAvailable(context)) {
            // Same load as onResume; without a network the spinner started by the swipe is stopped
            // at once.
            new getPostedPhysicianOrder().execute();
        } else {
            new Msg().SnackbarMessage("Please turn on mobile data or wifi", patientName);
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onClick(View view) {
        // Only the fab id is handled; clicks from other views do nothing.
        switch (view.getId()) {
            case R.id.fab:
                Intent i = new Intent(context, CreatePhysicianOrderActivity.class);
                i.putExtra("episodeId", episodeId);
                i.putExtra("intakeId", intakeId);
                i.putExtra("visitDate", visitDate);
                i.putExtra("patientId", patientId);
                startActivity(i);
                break;
        }
    }

    @Override
    public void onResume() {
        // The empty text is hidden before every load, so it shows only after a load ends with no
        // orders.
        noPhysicianOrder.setVisibility(View.GONE);

        // Call from webservice
        if (Check.isNetworkAvailable(context)) {
            new getPostedPhysicianOrder().execute();
        } else {
            new Msg().SnackbarMessage("Please turn on mobile data or wifi", patientName);
            swipeRefreshLayout.setRefreshing(false);
        }

        super.onResume();
    }


    @Override
    public void onBackPressed() {
        // Closes without calling super; finish alone ends the activity.
        finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putString("patientId", patientId);
        savedInstanceState.putString("agencyId", agencyId);
        savedInstanceState.putString("userId", userId);
        savedInstanceState.putString("userToken", userToken);
        savedInstanceState.putBoolean("isFromPatientList", isFromPatientList);
        savedInstanceState.putString("visitDate", visitDate);
        savedInstanceState.putString("intakeId", intakeId);
        savedInstanceState.putString("patientName", patientNameText);
        savedInstanceState.putString("episodeId", episodeId);

        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Returns back to the previous activity when
     * clicking the back button found in the action bar
     *
     * @param item MenuItem
     * @return boolean
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                finish();
                break;
        }

        // Every item, handled or not, is reported as consumed.
        return true;
    }

    /**
     * Wraps each posted physician order in a RecyclerViewData
     *
     * @return List<RecyclerViewData>
     */
    public List<RecyclerViewData> getData() {
        // Requires physicianOrder to be non-null; onPostExecute calls this only after checking it.
        List<RecyclerViewData> data = new ArrayList<>();

        for (int i = 0; i < physicianOrder.size(); i++) {
            RecyclerViewData current = new RecyclerViewData();
            current.physicianOrder = physicianOrder.get(i);
            data.add(current);
        }

        return data;
    }

    /* ====================================================
                  BEGIN OF WEBSERVICE
       ==================================================== */

    /**
     * Fetches the posted physician orders of the patient
     */
    private class getPostedPhysicianOrder extends AsyncTask<String, String, String> {

        /**
         * The spinner starts here for loads from onResume as well as from swipes.
         */
        @Override
        protected void onPreExecute() {
            swipeRefreshLayout.setRefreshing(true);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // The parameters and the returned String are unused; the list reaches onPostExecute
            // through the field.
            physicianOrder = PhysicianService.getPostedPhysicianOrder(agencyId, patientId, userId, userToken, context);
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // There are three outcomes. A null list shows the empty text and an error snackbar. An
            // empty list, or a first entry with no physician, shows only the empty text. Otherwise
            // the list is shown. Only entry 0 is checked, so three orders with a null physician in
            // the first still count as none. No rows of an earlier load stay.
            mRecyclerView.setAdapter(null);
            if (physicianOrder != null) {
                if(physicianOrder.size() > 0){
                    if (physicianOrder.get(0).getPhysician() != null) {
                        noPhysicianOrder.setVisibility(View.GONE);
                        mAdapter = new PhysicianOrderListAdapter(context, getData());
                        mRecyclerView.setAdapter(mAdapter);

                        // Start intro animation
                        startIntroAnimation();
                    } else {
                        noPhysicianOrder.setVisibility(View.VISIBLE);
                    }
                }else{
                    noPhysicianOrder.setVisibility(View.VISIBLE);
                }
            } else {
                noPhysicianOrder.setVisibility(View.VISIBLE);
                Msg msg = new Msg();
                msg.SnackbarMessage("An error occurred while fetching data", fab);
            }

            // End Refresh animation
            swipeRefreshLayout.setRefreshing(false);
            // The button is shown after every load, whether it succeeded, found nothing or failed.
            fab.show();

        }

    }
    /* ====================================================
                END OF WEBSERVICE
       ==================================================== */

    /**
     * Used with the RecyclerView
     */
    private void startIntroAnimation() {
        // The list starts 400 pixels lower and fully transparent, then moves up and fades in over
        // 400 ms, easing in and out.
        mRecyclerView.setTranslationY(400);
        mRecyclerView.setAlpha(0);
        mRecyclerView.animate()
                .translationY(0)
                .setDuration(400)
                .alpha(1)
                .setInterpolator(new AccelerateDecelerateInterpolator()).start();
    }
}
