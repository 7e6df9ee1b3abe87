/*
 * Shows the documents uploaded for one patient and lets the user start a new upload. onCreate
 * first reads the patient and session identifiers from the saved state or the launch intent, then
 * binds the views and, when a network is available, runs a background task that fetches the
 * documents through DocumentService into postedImages. That task's onPostExecute either fills the
 * recycler view or shows the empty note. Pull-to-refresh reruns the same task, and so does a
 * resume while the static uploaded flag is true. showImageFullscreen displays any given bitmap in
 * a borderless full-screen dialog.
 */
package com.pellarex.sincere.hospice.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pellarex.sincere.hospice.R;
import com.pellarex.sincere.hospice.adapter.DocumentListAdapter;
import com.pellarex.sincere.hospice.connectivity.Check;
import com.pellarex.sincere.hospice.connectivity.webservice.DocumentService;
import com.pellarex.sincere.hospice.dialog.Msg;
import com.pellarex.sincere.hospice.object.RecyclerViewData;
import com.pellarex.sincere.hospice.object.UploadedDocument;
import com.pellarex.sincere.hospice.security.SecurePreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own listener for the swipe gesture and the floating button, which setupListeners
 * wires to onRefresh and onClick.
 */
public class DocumentActivity extends AppCompatActivity implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener {

    // region Initialize
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.patientName)
    TextView patientName;
    @BindView(R.id.documentList)
    RecyclerView mRecyclerView;
    @BindView(R.id.swipeRefreshLayout)
    SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.fab)
    FloatingActionButton fab;
    @BindView(R.id.noDocument)
    TextView noDocument;

    RecyclerView.Adapter mAdapter;
    RecyclerView.LayoutManager mLayoutManager;

    /**
     * Result of the latest fetch. It is written on the background thread and read in onPostExecute
     * and getData, and it is null before the first fetch ends or when the service returns null.
     */
    ArrayList<UploadedDocument> postedImages;
    String[] list;

    private Boolean isFromPatientList;
    /**
     * agencyId, patientId and userToken are the fetch parameters. patientId, episodeId, visitDate,
     * visitPlanId and intakeId are forwarded to the upload screen.
     */
    public String agencyId, userId, patientId, episodeId, visitDate, visitPlanId, patientNameText, intakeId, userToken, isViewable;
    public UploadedDocument firstDocument;
    public UploadedDocument secondDocument;
    private Context context;

    private static final String USERPREFERENCES = "userPreferences";
    SecurePreferences prefs;
    /**
     * isFirst and isSecond are both reset to true at the start of every fetch.
     */
    public boolean isFirst;
    public boolean isSecond;
    /**
     * Static, so one value is shared by all instances. onCreate clears it, and onResume reloads
     * the list only while it is true.
     */
    public static boolean uploaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_document_upload);
        // Cleared on creation so that the first onResume does not start a second fetch on top of
        // the one setupViews starts.
        uploaded = false;
        context = this;
        // init must run before setupViews, because setupViews shows patientNameText and starts the
        // fetch with the identifiers that init fills in.
        init(savedInstanceState);
        setupViews();
        setupListeners();
    }

    private void init(Bundle savedInstanceState) {
        // Opens the encrypted userPreferences store, keyed by the db_master string resource.
        prefs = new SecurePreferences(context, USERPREFERENCES, getString(R.string.db_master), true);

        //Restore the data that you have saved during Activity Life Cycle
        if (savedInstanceState != null) {
            patientId = savedInstanceState.getString("patientId");
            agencyId = savedInstanceState.getString("agencyId");
            userId = savedInstanceState.getString("userId");
            userToken = savedInstanceState.getString("userToken");

            episodeId = savedInstanceState.getString("episodeId");
            isFromPatientList = savedInstanceState.getBoolean("isFromPatientList");

            visitDate = savedInstanceState.getString("visitDate");
            intakeId = savedInstanceState.getString("intakeId");
            visitPlanId = savedInstanceState.getString("visitPlanId");
            isViewable = savedInstanceState.getString("isViewable");
            patientNameText = savedInstanceState.getString("patientNameText");
        }
        // Intent extras are applied after the restored state, so when the intent carries a
        // patientId its values replace the saved ones. The intent key for the name is patientName,
        // while the saved-state key is patientNameText.
        if (getIntent().getStringExtra("patientId") != null) {
            agencyId = getIntent().getStringExtra("agencyId");
            userId = getIntent().getStringExtra("userId");
            patientId = getIntent().getStringExtra("patientId");
            episodeId = getIntent().getStringExtra("episodeId");
            visitDate = getIntent().getStringExtra("visitDate");
            visitPlanId = getIntent().getStringExtra("visitPlanId");
            isFromPatientList = getIntent().getBooleanExtra("isFromPatientList", false);
            intakeId = getIntent().getStringExtra("intakeId");
            userToken = getIntent().getStringExtra("userToken");
            isViewable = getIntent().getStringExtra("isViewable");
            patientNameText = getIntent().getStringExtra("patientName");
        }
    }

    private void setupViews() {
        // Binding butterknife
        ButterKnife.bind(this);

        // Set up toolbar and title
        setSupportActionBar(toolbar);
        assert getSupportActionBar() != null;
        getSupportActionBar().setTitle("Document Upload");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Set up refresh color scheme
        swipeRefreshLayout.setColorSchemeResources(R.color.accent_color);

        // The list's own size does not depend on its items, so the RecyclerView can skip measuring
        // itself again when items change.
        mRecyclerView.setHasFixedSize(true);

        // Check if device is tablet or not
        if (getResources().getBoolean(R.bool.isTablet)) {
            // Tablets get a two-column grid, and phones get a single vertical list.
            mLayoutManager = new GridLayoutManager(context, 2);
        } else {
            mLayoutManager = new LinearLayoutManager(context);
        }

        mRecyclerView.setLayoutManager(mLayoutManager);

        // Set patient name to text view
        patientName.setText(Html.fromHtml(patientNameText));

        // Check if device is connected to network
        if (Check.isNetworkAvailable(context)) {
            // fetch data
            new getUploadedDocument().execute();
        } else {
            // No task starts while offline, so the refresh spinner is stopped here rather than in
            // onPostExecute.
            new Msg().SnackbarMessage("Please turn on mobile data or wifi", patientName);
            swipeRefreshLayout.setRefreshing(false);
        }

    }

    private void setupListeners() {
        // Implement on Refresh Listener
        swipeRefreshLayout.setOnRefreshListener(this);
        // Implement on Floating Button Listener
        fab.setOnClickListener(this);
    }

    /**
     * Starts the same fetch as setupViews. The spinner that the gesture starts is stopped by
     * onPostExecute, or at once when offline.
     */
    @Override
    public void onRefresh() {
        // Check connectivity of device
        if (Check.isNetworkAvailable(context)) {
            // fetch data
            new getUploadedDocument().execute();
        } else {
            new Msg().SnackbarMessage("Please turn on mobile data or wifi", patientName);
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.fab:
                // Passes only the patient and visit identifiers to the upload screen; agencyId,
                // userId and userToken are not sent.
                Intent i = new Intent(context, UploadDocumentActivity.class);
                i.putExtra("patientId", patientId);
                i.putExtra("episodeId", episodeId);
                i.putExtra("visitDate", visitDate);
                i.putExtra("visitPlanId", visitPlanId);
                i.putExtra("intakeId", intakeId);

                startActivity(i);
                break;
        }
    }

    @Override
    public void onResume() {
        // The empty note is hidden only for the reload after an upload, which shows it again if it
        // finds no document.
        if (uploaded) {
            noDocument.setVisibility(View.GONE);
            // Check connectivity of device
            if (Check.isNetworkAvailable(context)) {
                // fetch data
                new getUploadedDocument().execute();
            } else {
                new Msg().SnackbarMessage("Please turn on mobile data or wifi", patientName);
                swipeRefreshLayout.setRefreshing(false);
            }
        }
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // Finishes directly instead of running the default back handling.
        finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        // Writes the same keys that init reads back from savedInstanceState.
        savedInstanceState.putString("patientId", patientId);
        savedInstanceState.putString("agencyId", agencyId);
        savedInstanceState.putString("userId", userId);
        savedInstanceState.putString("userToken", userToken);
        savedInstanceState.putBoolean("isFromPatientList", isFromPatientList);
        savedInstanceState.putString("visitDate", visitDate);
        savedInstanceState.putString("intakeId", intakeId);
        savedInstanceState.putString("patientNameText", patientNameText);
        savedInstanceState.putString("episodeId", episodeId);
        savedInstanceState.putString("visitPlanId", visitPlanId);
        savedInstanceState.putString("isViewable", isViewable);
        super.onSaveInstanceState(savedInstanceState);
    }

    // endregion

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case android.R.id.home:
                finish();
                break;
        }
        // Returns true for every item, whether or not it was handled.
        return true;
    }

    // region Recycler view setup
    public List<RecyclerViewData> getData() {
        // Wraps each fetched document in its own RecyclerViewData, in list order. It expects
        // postedImages to be non-null, and onPostExecute checks this before calling it.
        List<RecyclerViewData> data = new ArrayList<>();

        for (int i = 0; i < postedImages.size(); i++) {
            RecyclerViewData current = new RecyclerViewData();
            current.uploadedDocument = postedImages.get(i);
            data.add(current);
        }
        return data;
    }

    /**
     * Fetches the patient's documents off the UI thread. A new instance is created for each run
     * because an AsyncTask can execute only once.
     */
    private class getUploadedDocument extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            isFirst = true;
            isSecond = true;
            // The spinner stays on until onPostExecute, or until a later offline branch stops it.
            swipeRefreshLayout.setRefreshing(true);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // get uploaded documents
            postedImages = DocumentService.getUploadedDocument(agencyId, patientId, userToken, context);
            // The result is passed through the postedImages field, not through the return value.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // No rows of an earlier load stay beside the empty note.
            mRecyclerView.setAdapter(null);
            // Check if data is null or not
            if (postedImages != null) {
                // Check if list is not empty
                if (postedImages.size() > 0) {
                    // A first document whose create date is the text "null" leads to the empty
                    // note instead of a list. For example, a one-element list whose createDate is
                    // "null" ends in the else branch below.
                    if (!postedImages.get(0).getCreateDate().equals("null")) {
                        // Hide no document note
                        noDocument.setVisibility(View.GONE);
                        // Initialize Recycler view adapter
                        mAdapter = new DocumentListAdapter(context, getData());
                        // Attach adapter to recycler view
                        mRecyclerView.setAdapter(mAdapter);
                        // Set up recycler view animation
                        startIntroAnimation();
                    } else {
                        noDocument.setVisibility(View.VISIBLE);
                    }
                } else {
                    noDocument.setVisibility(View.VISIBLE);
                }
            } else {
                // A null list means the fetch produced nothing, so the empty note is shown
                // together with an error message.
                noDocument.setVisibility(View.VISIBLE);
                Msg msg = new Msg();
                msg.SnackbarMessage("An error occurred while fetching data.", fab);
            }
            // Stop refreshing
            swipeRefreshLayout.setRefreshing(false);

            // The button is shown again after every fetch, whatever the outcome.
            fab.show();
        }
    }

    private void startIntroAnimation() {
        // Starts the list 400 pixels lower and fully transparent, then slides it up into place
        // while it fades in over 400 ms.
        mRecyclerView.setTranslationY(400);
        mRecyclerView.setAlpha(0f);
        mRecyclerView.animate()
                .translationY(0)
                .setDuration(400)
                .alpha(1.f)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .start();
    }
    // endregion

    // region Image preview on full screen
    public void showImageFullscreen(Bitmap bitmap) {
        // Inflated with a null parent because the dialog supplies its own window as the container.
        View layout = getLayoutInflater().inflate(R.layout.custom_wound_image_preview, null);
        ImageView image = (ImageView) layout.findViewById(R.id.ivPreview);
        image.setImageBitmap(bitmap);

        Dialog settingsDialog = new Dialog(context);
        assert settingsDialog.getWindow() != null;
        // The no-title feature has to be requested before setContentView, because window features
        // cannot be changed once content is added.
        settingsDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        settingsDialog.setContentView(layout);
        // Setting the window to match the parent and giving it a transparent background lets the
        // preview fill the screen with no dialog frame.
        settingsDialog.getWindow().getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
        settingsDialog.getWindow().getAttributes().height = ViewGroup.LayoutParams.MATCH_PARENT;
        settingsDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        settingsDialog.show();
    }
    // endregion
}
