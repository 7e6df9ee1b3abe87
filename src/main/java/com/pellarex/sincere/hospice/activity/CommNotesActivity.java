/*
 * Lists the comm notes posted for one patient and opens CreateCommNotesActivity to add one.
 * getExtra fills the ids from the saved state and then from the intent, and onSaveInstanceState
 * writes them back under the same keys. It must run before setupViews, which shows
 * patientNameText. setupViews binds the views with ButterKnife before setupListeners uses them. On
 * every resume and every swipe refresh with the network up, getPostedCommNotes stores the service
 * result in the shared commNotes field. Its onPostExecute then either wraps the notes through
 * getData for CommNotesListAdapter or shows the empty label.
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
import com.pellarex.sincere.hospice.adapter.CommNotesListAdapter;
import com.pellarex.sincere.hospice.connectivity.Check;
import com.pellarex.sincere.hospice.connectivity.webservice.CommNotesService;
import com.pellarex.sincere.hospice.dialog.Msg;
import com.pellarex.sincere.hospice.object.PostedCommNotes;
import com.pellarex.sincere.hospice.object.RecyclerViewData;

import java.util.ArrayList;
import java.util.List;

public class CommNotesActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Null until the first load finishes and replaced by each load; getData reads it, so it is
     * only called after a non-null result.
     */
    ArrayList<PostedCommNotes> commNotes;
    String patientId, agencyId, userToken, userId, episodeId;
    String intakeId, visitDate,patientNameText;

    /**
     * Read from the extras and the saved state and written back on save; nothing else in this
     * class uses it.
     */
    private Boolean isFromPatientList;
    @BindView(R.id.toolbar) Toolbar toolbar;
    @BindView(R.id.commNotesList) RecyclerView mRecyclerView;
    @BindView(R.id.noCommNotes) TextView noCommNotes;
    @BindView(R.id.swipeRefreshLayout) SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.fab)
    FloatingActionButton fab;
    @BindView(R.id.patientName)
    TextView patientName;

    RecyclerView.Adapter mAdapter;
    RecyclerView.LayoutManager mLayoutManager;
    private Context context;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comm_notes);
        context = this;

        getExtra(savedInstanceState);
        setupViews();
        setupListeners();
    }

    /**
     * On recreation getIntent() still returns the launching intent, so when that intent carries
     * patientId, its values overwrite the ones restored from the saved state.
     */
    private void getExtra(Bundle savedInstanceState) {
        if(savedInstanceState != null){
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
        // Only patientId is tested, so any other extra may still be null here.
        if(getIntent().getStringExtra("patientId")!=null){
            agencyId = getIntent().getStringExtra("agencyId");
            userId = getIntent().getStringExtra("userId");
            patientId = getIntent().getStringExtra("patientId");
            userToken = getIntent().getStringExtra("userToken");
            episodeId = getIntent().getStringExtra("episodeId");
            // Defaults to false when the extra is missing.
            isFromPatientList = getIntent().getBooleanExtra("isFromPatientList", false);
            visitDate = getIntent().getStringExtra("visitDate");
            intakeId = getIntent().getStringExtra("intakeId");
            patientNameText = getIntent().getStringExtra("patientName");
        }
    }

    private void setupViews() {

        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        assert getSupportActionBar() != null;
        getSupportActionBar().setTitle("Comm Notes");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(context);
        mRecyclerView.setLayoutManager(mLayoutManager);

        swipeRefreshLayout.setColorSchemeResources(R.color.accent_color);
        // Html.fromHtml reads the name as markup, so tags in it are rendered and not shown as
        // text.
        patientName.setText(Html.fromHtml(patientNameText));
    }

    private void setupListeners() {
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if(Check.isNetworkAvailable(context)){
                    new getPostedCommNotes().execute();
                }else {
                    new Msg().SnackbarMessage("Please turn on mobile data or wifi", patientName);
                    // The spinner is stopped here because no task will run to stop it.
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });

        fab.setOnClickListener(this);

    }

    @Override
    public void onResume() {
        // The empty label is hidden until the load decides again.
        noCommNotes.setVisibility(View.GONE);

        // Runs on every resume, including the return from CreateCommNotesActivity, so a note
        // created there appears on return when the network is up.
        if(Check.isNetworkAvailable(context)){
            new getPostedCommNotes().execute();
        }else {
            new Msg().SnackbarMessage("Please turn on mobile data or wifi", patientName);
            swipeRefreshLayout.setRefreshing(false);
        }

        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        // These keys must match the ones getExtra reads back.
        savedInstanceState.putString("patientId",patientId);
        savedInstanceState.putString("agencyId",agencyId);
        savedInstanceState.putString("userId",userId);
        savedInstanceState.putString("userToken",userToken);
        savedInstanceState.putBoolean("isFromPatientList",isFromPatientList);
        savedInstanceState.putString("visitDate",visitDate);
        savedInstanceState.putString("intakeId",intakeId);
        savedInstanceState.putString("patientName",patientNameText);
        savedInstanceState.putString("episodeId",episodeId);

        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id){
            case android.R.id.home:
                finish();
                break;
            default:
                break;

        }
        return true;
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()){
            case R.id.fab:

                // Only the episode, intake, visit date and patient ids are passed on; the agency,
                // user and token are not passed.
                Intent i = new Intent(context,CreateCommNotesActivity.class);
                i.putExtra("episodeId",episodeId);
                i.putExtra("intakeId",intakeId);
                i.putExtra("visitDate",visitDate);
                i.putExtra("patientId",patientId);
                startActivity(i);
                break;
            default:break;

        }

    }

    /**
     * Wraps each note in its own RecyclerViewData in the same order, so 3 notes give 3 items.
     */
    public List<RecyclerViewData> getData() {
        List<RecyclerViewData> data = new ArrayList<>();
        for (int i = 0; i < commNotes.size(); i++) {
            RecyclerViewData current = new RecyclerViewData();
            current.commNotes = commNotes.get(i);
            data.add(current);
        }
        return data;
    }

    private void startIntroAnimation() {
            // The list starts 400 pixels lower and fully transparent, then slides up and fades in
            // over 400 ms.
            mRecyclerView.setTranslationY(400);
            mRecyclerView.setAlpha(0f);
            mRecyclerView.animate()
                    .translationY(0)
                    .setDuration(400)
                    .alpha(1f)
                    .setInterpolator(new AccelerateDecelerateInterpolator())
                    .start();
    }


    /**
     * The String result is unused; the outcome reaches onPostExecute only through the commNotes
     * field.
     */
    private class getPostedCommNotes extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            swipeRefreshLayout.setRefreshing(true);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {

            // The field is written on the background thread and read back in onPostExecute on the
            // main thread.
            commNotes = CommNotesService.getPostedCommNotes(agencyId,patientId,userId,userToken,context);
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // No rows of an earlier load stay beside the empty label.
            mRecyclerView.setAdapter(null);
            // There are three outcomes: null gives the label plus an error snackbar, an empty list
            // gives the label, and a list whose first note has a physician is shown.
            if(commNotes!=null){
                if(commNotes.size()>0){
                    // Only the first note is checked; a list whose first note has no physician is
                    // treated as having no notes, whatever the rest hold.
                    if(commNotes.get(0).getPhysician()!=null) {
                        noCommNotes.setVisibility(View.GONE);
                        mAdapter = new CommNotesListAdapter(context,getData());
                        mRecyclerView.setAdapter(mAdapter);
                        startIntroAnimation();
                    }else {
                        noCommNotes.setVisibility(View.VISIBLE);
                    }
                }
                else {
                    noCommNotes.setVisibility(View.VISIBLE);
                }
            }else {
                noCommNotes.setVisibility(View.VISIBLE);
                Msg msg = new Msg();
                msg.SnackbarMessage("An error occurred while fetching data.",fab);
            }
            // Runs on every branch, so the spinner always stops and the button is shown again.
            swipeRefreshLayout.setRefreshing(false);
            fab.show();
        }
    }


}
