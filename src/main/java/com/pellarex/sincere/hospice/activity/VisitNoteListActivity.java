/*
 * Shows a patient's visit notes in a vertical list with pull-to-refresh. The ids and the token
 * come from saved state and then from the launching intent. onCreate binds the views and
 * listeners. onResume always runs after onCreate, so it starts the first load, and it starts
 * another each time the screen comes back. Each load runs getVisitNotes, which fetches on a
 * background thread, then on the UI thread replaces patientVisitNotes, rebuilds the adapter
 * through getData, and drives the refresh spinner and the empty label.
 */
package com.pellarex.sincere.hospice.activity;

import android.content.Context;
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
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pellarex.sincere.hospice.R;
import com.pellarex.sincere.hospice.adapter.VisitNoteListAdapter;
import com.pellarex.sincere.hospice.connectivity.Check;
import com.pellarex.sincere.hospice.connectivity.webservice.NoteService;
import com.pellarex.sincere.hospice.dialog.Msg;
import com.pellarex.sincere.hospice.object.PatientVisitNote;
import com.pellarex.sincere.hospice.object.RecyclerViewData;
import com.pellarex.sincere.hospice.security.SecurePreferences;

import java.util.ArrayList;
import java.util.List;

public class VisitNoteListActivity extends AppCompatActivity implements View.OnClickListener,
        SwipeRefreshLayout.OnRefreshListener {

    /**
     * Name of the preference store opened in init; the wound image screen opens a store under the
     * same name.
     */
    private final static String USERPREFERENCES = "userPreferences";
    public SecurePreferences prefs;

    @BindView(R.id.visitNoteList) RecyclerView mRecyclerView;
    @BindView(R.id.toolbar) Toolbar toolbar;
    @BindView(R.id.patientName) TextView patientName;
    @BindView(R.id.noVisitNotes) TextView noVisitNotes;
    @BindView(R.id.swipeRefreshLayout) SwipeRefreshLayout swipeRefreshLayout;
    Context context;
    /**
     * Replaced as a whole by each finished load, and set to null when the service returns null.
     */
    ArrayList<PatientVisitNote> patientVisitNotes;

    RecyclerView.Adapter mAdapter;
    RecyclerView.LayoutManager mLayoutManager;
    public String agencyId;
    public String userId;
    public String patientId;
    public String patientNameStr;
    public String userToken;
    public String episodeId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visit_note_list);

        context = this;

        init(savedInstanceState);
        setupViews();
        setupListeners();
    }

    private void init(Bundle savedInstanceState) {
        // Opened before any load can start, because doInBackground reads the user id from this
        // store.
        prefs = new SecurePreferences(context, USERPREFERENCES, getString(R.string.db_master), true);
        patientVisitNotes = new ArrayList<>();

        // Saved values are read first, and the intent block below overwrites them. When the intent
        // carries a non-null patientId, the intent's values win.
        if ( savedInstanceState != null) {
            this.agencyId = savedInstanceState.getString("agencyId");
            this.userId = savedInstanceState.getString("userId");
            this.patientId = savedInstanceState.getString("patientId");
            this.userToken = savedInstanceState.getString("userToken");
            this.episodeId = savedInstanceState.getString("episodeId");
            this.patientNameStr = savedInstanceState.getString("patientName");
        }

        if ( getIntent().getStringExtra("patientId") != null ) {
            this.agencyId = getIntent().getStringExtra("agencyId");
            this.userId = getIntent().getStringExtra("userId");
            this.patientId = getIntent().getStringExtra("patientId");
            this.userToken = getIntent().getStringExtra("userToken");
            this.episodeId = getIntent().getStringExtra("episodeId");
            this.patientNameStr = getIntent().getStringExtra("patientName");
        }
    }

    private void setupViews() {
        // Must run first: every @BindView field stays null until this call, and the lines below
        // use them.
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        assert getSupportActionBar() != null;
        getSupportActionBar().setTitle("Visit Notes");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(context);
        mRecyclerView.setLayoutManager(mLayoutManager);

        swipeRefreshLayout.setColorSchemeResources(R.color.accent_color);

        // The name is parsed as HTML, so entities and simple tags in it are rendered rather than
        // shown as text.
        patientName.setText(Html.fromHtml(patientNameStr));
    }

    private void setupListeners() {
        swipeRefreshLayout.setOnRefreshListener(this);
    }

    @Override
    public void onRefresh() {
        // Offline refreshes only show a snackbar and stop the refresh spinner.
        if ( Check.isNetworkAvailable(context) ) {
            new getVisitNotes().execute();
        } else {
            swipeRefreshLayout.setRefreshing(false);
            new Msg().SnackbarMessage("Please turn on mobile data or wifi", patientName);
        }
    }

    @Override
    public void onClick(View view) {
        // Every view id reaches default, which loads when online and otherwise shows the offline
        // snackbar anchored on the patient name.
        switch(view.getId()) {

            default:
                if ( Check.isNetworkAvailable(context) ) {
                    new getVisitNotes().execute();
                } else {
                    new Msg().SnackbarMessage("Please turn on mobile data or wifi", patientName);
                }
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch(id) {
            case android.R.id.home:
                finish();
                break;
        }

        // Returns true for every item, so all menu selections count as handled. Only the up arrow
        // acts, and it closes this screen.
        return true;
    }

    /**
     * Wraps each note, in list order, in its own RecyclerViewData with only patientVisitNote set;
     * an empty list gives an empty result. onPostExecute calls it only after checking that the
     * list is non-null and non-empty.
     */
    public List<RecyclerViewData> getData(){

        List<RecyclerViewData> data=new ArrayList<>();

        for (int i = 0; i < patientVisitNotes.size(); i++){
            RecyclerViewData current = new RecyclerViewData();
            current.patientVisitNote = patientVisitNotes.get(i);
            data.add(current);
        }
        return data;
    }

    private void startIntroAnimation() {

        // The list starts 400 pixels below its place and fully transparent, then slides up and
        // fades in over 400 ms, easing in and out.
        mRecyclerView.setTranslationY(400);
        mRecyclerView.setAlpha(0f);
        mRecyclerView.animate()
                .translationY(0)
                .setDuration(400)
                .alpha(1f)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .start();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if ( Check.isNetworkAvailable(context) ) {
            new getVisitNotes().execute();
        } else {
            new Msg().SnackbarMessage("Please turn on mobile data or wifi", patientName);
        }
    }

    /**
     * Each execute makes a new task. If two overlap, for example a resume and a pull, each keeps
     * its own notes, and whichever finishes last sets the list and the adapter.
     */
    private class getVisitNotes extends AsyncTask<String, String, String> {
        // This load's own result, handed to the shared list field on the UI thread.
        ArrayList<PatientVisitNote> notes;

        @Override
        protected void onPreExecute() {
            // The spinner shows for every load, including those from onResume and onClick, not
            // only for pulls; onPostExecute always stops it.
            swipeRefreshLayout.setRefreshing(true);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // The user id sent here comes from preferences, not from the userId field. The result
            // replaces the shared list field in onPostExecute.
            notes = NoteService.getPatientVisitNotes(agencyId, episodeId, patientId, prefs.getString("userID"), userToken, context);
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            patientVisitNotes = notes;

            // A null result, an empty list, and a first note with a null id all show the empty
            // label, with no rows of an earlier load. Only the first entry is checked.
            mRecyclerView.setAdapter(null);
            if ( patientVisitNotes != null ) {
                noVisitNotes.setVisibility(View.GONE);

                if (patientVisitNotes.size() > 0) {
                    if ( patientVisitNotes.get(0).getVisitNoteId() != null ) {
                        mAdapter = new VisitNoteListAdapter(context, getData());
                        mRecyclerView.setAdapter(mAdapter);
                        startIntroAnimation();
                    } else {
                        noVisitNotes.setVisibility(View.VISIBLE);
                    }
                } else {
                    noVisitNotes.setVisibility(View.VISIBLE);
                }
            } else {
                noVisitNotes.setVisibility(View.VISIBLE);
            }

            swipeRefreshLayout.setRefreshing(false);
        }
    }
}
