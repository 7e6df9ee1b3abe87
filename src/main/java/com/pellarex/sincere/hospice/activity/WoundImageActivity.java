/*
 * Shows the wound images posted for a patient in a vertical list, with pull-to-refresh, a
 * fullscreen preview dialog, and a floating button that opens CreateWoundPhotoActivity. The
 * patient and session ids live in public fields: init reads them from saved state and then from
 * the intent, and onSaveInstanceState writes them back. setupViews starts the first load. Later
 * loads come from a pull, or from onResume while the static uploaded flag is true. Each load runs
 * getPostedWoundImages, which fetches in the background, then on the UI thread either rebuilds the
 * adapter through getData or shows the empty label, and finally stops the spinner.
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
import com.pellarex.sincere.hospice.adapter.WoundImageListAdapter;
import com.pellarex.sincere.hospice.connectivity.Check;
import com.pellarex.sincere.hospice.connectivity.webservice.WoundImageService;
import com.pellarex.sincere.hospice.dialog.Msg;
import com.pellarex.sincere.hospice.object.PostedWoundImage;
import com.pellarex.sincere.hospice.object.RecyclerViewData;
import com.pellarex.sincere.hospice.security.SecurePreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * @class WoundImageActivity
 * @brief Lists the wound images posted for a patient
 */
public class WoundImageActivity extends AppCompatActivity
        implements View.OnClickListener,
                   SwipeRefreshLayout.OnRefreshListener {

    /**
     * Bound by ButterKnife in setupViews, and null before that call.
     */
    @BindView(R.id.woundImageList)      RecyclerView        mRecyclerView;
    @BindView(R.id.fab)                 FloatingActionButton fab;
    @BindView(R.id.toolbar)             Toolbar             toolbar;
    @BindView(R.id.patientName)         TextView            patientName;
    @BindView(R.id.noWoundImages)       TextView            noWoundImages;
    @BindView(R.id.swipeRefreshLayout)  SwipeRefreshLayout  swipeRefreshLayout;

    // ------------------------------
    // -------[Initialisation]-------
    private final static String USERPREFERENCES = "userPreferences";
    /**
     * Opened in init each time the activity is created.
     */
    SecurePreferences prefs;
    private Context context;

    // Patient Ids / Data
    public String agencyId, userId, patientId, episodeId, visitDate, intakeId, userToken, isViewable, visitPlanId;
    /**
     * The intent supplies this under the key patientName, but it is saved and restored under
     * patientNameText.
     */
    public String patientNameText;

    // Objects
    RecyclerView.Adapter mAdapter;
    RecyclerView.LayoutManager mLayoutManager;

    // Arrays
    ArrayList<PostedWoundImage> postedImages;

    // Booleans
    private Boolean isFromPatientList;
    public PostedWoundImage firstWoundImage;
    /**
     * Static, so one value is shared by every instance of this activity and outlives any one of
     * them. onResume reloads the list whenever it is true.
     */
    public static boolean uploaded = false;
    /**
     * Set back to true in init and at the start of every load.
     */
    public boolean isFirst = true;

    // ---------------------------------------
    // -----------[Activity Init]-------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wound_image);

        init(savedInstanceState);
        setupViews();
        setupListeners();
    }

    /**
     * @method init
     * @param savedInstanceState
     * @pre Initialisation of variables and objects from/for Bundle
     */
    private void init(Bundle savedInstanceState) {
        isFirst = true;
        context = this;
        prefs = new SecurePreferences(context, USERPREFERENCES, getString(R.string.db_master), true);

        // Saved values are read first. When the intent carries a patientId, the block below
        // overwrites all of them, including isFromPatientList, which becomes false when that extra
        // is absent.
        if ( savedInstanceState != null ) {
            this.patientId         = savedInstanceState.getString("patientId");
            this.agencyId          = savedInstanceState.getString("agencyId");
            this.userId            = savedInstanceState.getString("userId");
            this.userToken         = savedInstanceState.getString("userToken");
            this.episodeId         = savedInstanceState.getString("episodeId");
            this.isFromPatientList = savedInstanceState.getBoolean("isFromPatientList");
            this.visitDate         = savedInstanceState.getString("visitDate");
            this.intakeId          = savedInstanceState.getString("intakeId");
            this.visitPlanId       = savedInstanceState.getString("visitPlanId");
            this.isViewable        = savedInstanceState.getString("isViewable");
            this.patientNameText   = savedInstanceState.getString("patientNameText");
        }

        if ( getIntent().getStringExtra("patientId") != null ) {
            this.agencyId          = getIntent().getStringExtra("agencyId");
            this.userId            = getIntent().getStringExtra("userId");
            this.patientId         = getIntent().getStringExtra("patientId");
            this.episodeId         = getIntent().getStringExtra("episodeId");
            this.visitDate         = getIntent().getStringExtra("visitDate");
            this.visitPlanId       = getIntent().getStringExtra("visitPlanId");
            this.isFromPatientList = getIntent().getBooleanExtra("isFromPatientList", false);
            this.intakeId          = getIntent().getStringExtra("intakeId");
            this.userToken         = getIntent().getStringExtra("userToken");
            this.isViewable        = getIntent().getStringExtra("isViewable");
            this.patientNameText   = getIntent().getStringExtra("patientName");
        }

    }

    /**
     * @method setupViews
     * @pre Bind views and set-up Action Bar
     */
    private void setupViews() {
        // Must run first: the bound fields used below stay null until it does.
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        assert getSupportActionBar() != null;
        getSupportActionBar().setTitle("Wound Images");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        swipeRefreshLayout.setColorSchemeResources(R.color.accent_color);

        mRecyclerView.setHasFixedSize(true);

        mLayoutManager = new LinearLayoutManager(context);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // The add button stays hidden when the screen came from the patient list or when
        // isViewable is the string "0". onPostExecute tests the same condition before showing the
        // button again.
        if(this.isFromPatientList || this.isViewable.equals("0") ) {
            fab.setVisibility(View.GONE);
        }

        // Parsed as HTML, so entities and simple tags in the name are rendered.
        patientName.setText(Html.fromHtml(patientNameText));

        // The first load starts here rather than in onResume, which reloads only while uploaded is
        // true.
        if (Check.isNetworkAvailable(context)) {
            new getPostedWoundImages().execute();
        } else {
            new Msg().SnackbarMessage("Please turn on mobile data or wifi", patientName);
        }
    }

    /**
     * @method setupListeners
     * @pre Set listeners for views
     */
    private void setupListeners() {
        swipeRefreshLayout.setOnRefreshListener(this);
        fab.setOnClickListener(this);
    }

    /**
     * @method onRefresh
     * @pre Refresh swipeRefresher and get posted wound images
     */
    @Override
    public void onRefresh() {
        if ( Check.isNetworkAvailable(context) ) {
            new getPostedWoundImages().execute();
        } else {
            new Msg().SnackbarMessage("Please turn on mobile data or wifi", patientName);
            // Offline, no task runs, so the spinner started by the pull gesture has to be stopped
            // here.
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * @method onClick
     * @param view
     * @pre Define onClick Events for buttons, text views, and layouts
     */
    @Override
    public void onClick(View view) {
        switch(view.getId()) {
            case R.id.fab:
                // Opens the photo screen with the patient, episode, visit date, visit plan and
                // intake ids. When the user comes back, onResume reloads the list if uploaded is
                // true.
                Intent i = new Intent(context, CreateWoundPhotoActivity.class);
                i.putExtra("patientId", this.patientId);
                i.putExtra("episodeId", this.episodeId);
                i.putExtra("visitDate", this.visitDate);
                i.putExtra("visitPlanId", this.visitPlanId);
                i.putExtra("intakeId", this.intakeId);
                startActivity(i);

                break;
            default:
                break;
        }
    }

    /**
     * @method onResume
     * @pre Hide the empty label and reload wound images after an upload
     */
    @Override
    public void onResume() {
        // The label is hidden only for the reload after an upload, which shows it again if it finds
        // no images.
        if ( uploaded ) {
            noWoundImages.setVisibility(View.GONE);
            // uploaded is static, so a value left true by an earlier instance also starts this
            // load right after onCreate, next to the load that setupViews started.
            new getPostedWoundImages().execute();
        }
        super.onResume();
    }

    /**
     * @method onBackPressed
     * @pre Override back pressed
     */
    @Override
    public void onBackPressed() {
        // Closes this screen directly instead of using the default back handling.
        finish();
    }

    /**
     * @method onSaveInstanceState
     * @param savedInstanceState
     * @pre Save State on activity set up
     */
    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState)
    {
        // The keys match the ones init reads from savedInstanceState, and all values are put in
        // before super is called.
        savedInstanceState.putString("patientId", this.patientId);
        savedInstanceState.putString("agencyId", this.agencyId);
        savedInstanceState.putString("userId", this.userId);
        savedInstanceState.putString("userToken", this.userToken);
        savedInstanceState.putBoolean("isFromPatientList", this.isFromPatientList);
        savedInstanceState.putString("visitDate", this.visitDate);
        savedInstanceState.putString("intakeId", this.intakeId);
        savedInstanceState.putString("patientNameText", this.patientNameText);
        savedInstanceState.putString("episodeId", this.episodeId);
        savedInstanceState.putString("visitPlanId", this.visitPlanId);
        savedInstanceState.putString("isViewable", this.isViewable);
        super.onSaveInstanceState(savedInstanceState);
    }

    // --------------------------------
    // -----------[Nav Bar]------------
    /**
     * @method onOptionsItemSelected
     * @param item
     * @return true
     * @pre Set actions on navigation bar clicks
     */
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

    // --------------------------------------
    // -----------[Animation Setup]----------
    /**
     * @method getData
     * @return List<RecyclerViewData>
     * @pre Set posted wound images in RecyclerViewData
     */
    public List<RecyclerViewData> getData() {
        // Wraps each image, in list order, in its own RecyclerViewData with only woundImage set.
        // onPostExecute calls it only after checking that postedImages is non-null and non-empty.
        List<RecyclerViewData> data=new ArrayList<>();

        for (int i = 0; i < postedImages.size(); i++){
            RecyclerViewData current = new RecyclerViewData();
            current.woundImage = postedImages.get(i);
            data.add(current);
        }

        return data;
    }

    /**
     * @method startIntroAnimation
     * @pre Set up animation of recyclerview
     */
    private void startIntroAnimation() {

        // The list starts 400 pixels lower and fully transparent, then slides into place and fades
        // in over 400 ms.
        mRecyclerView.setTranslationY(400);
        mRecyclerView.setAlpha(0f);
        mRecyclerView.animate()
                .translationY(0)
                .setDuration(400)
                .alpha(1f)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .start();

    }

    // ---------------------------------------
    // -----------[Additional UI]-------------
    /**
     * @method showImageFullscreen
     * @param bitmap
     * @pre View image
     */
    public void showImageFullscreen(Bitmap bitmap) {
        // Inflated without a parent, so the layout params on the XML root are not applied; the
        // window size set below decides the size.
        final View view = this.getLayoutInflater().inflate(R.layout.custom_wound_image_preview, null);
        final ImageView image = (ImageView) view.findViewById(R.id.ivPreview);
        image.setImageBitmap(bitmap);
        final Dialog d = new Dialog(context);

        assert d.getWindow() != null;
        // The no-title feature must be requested before setContentView, because the window rejects
        // feature requests once content is added.
        d.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        d.setContentView(view);

        // The window fills the screen and gets a transparent background, so only the inflated
        // preview layout is visible around the image.
        d.getWindow().getAttributes().width = ViewGroup.LayoutParams.MATCH_PARENT;
        d.getWindow().getAttributes().height = ViewGroup.LayoutParams.MATCH_PARENT;
        d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        d.show();
    }

    // -------------------------------------
    // -----------[Async Tasks]-------------
    /**
     * @class getPostedWoundImages
     * @brief Retrieve posted wound images and fill the list
     *
     */
    private class getPostedWoundImages extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            // The spinner shows for every load, including the first from setupViews and those from
            // onResume, not only for pulls; onPostExecute always stops it.
            swipeRefreshLayout.setRefreshing(true);
            isFirst = true;
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // Runs off the UI thread and writes the shared postedImages field directly. AsyncTask
            // runs onPostExecute on the UI thread after this returns, and that is where the field
            // is read. The user id sent is the userId field.
            postedImages = WoundImageService.getPostedWoundImage(agencyId, userId, patientId, userToken, context);
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // No rows of an earlier load stay beside the empty label.
            mRecyclerView.setAdapter(null);

            if (postedImages != null) {
                if ( postedImages.size() > 0 ) {
                    // A first image whose visit date is the text "null" marks an empty result, and
                    // the empty label is shown. Only the first entry is tested.
                    if ( !postedImages.get(0).getVisitDate().equals("null") ) {

                        noWoundImages.setVisibility(View.GONE);
                        mAdapter = new WoundImageListAdapter(context, getData());
                        mRecyclerView.setAdapter(mAdapter);
                        startIntroAnimation();

                    } else {
                        noWoundImages.setVisibility(View.VISIBLE);
                    }
                } else {
                    noWoundImages.setVisibility(View.VISIBLE);
                }
            } else {
                // A null result also shows an error snackbar anchored on the add button, which an
                // empty list does not.
                noWoundImages.setVisibility(View.VISIBLE);
                Msg msg = new Msg();
                msg.SnackbarMessage("An error occurred while fetching data.", fab);
            }

            swipeRefreshLayout.setRefreshing(false);

            // Repeats the check in setupViews: after each load the add button is shown only when
            // the screen did not come from the patient list and isViewable is not "0".
            if ( !isFromPatientList && !isViewable.equals("0") ) {
                fab.show();
            }
        }

    }

}
