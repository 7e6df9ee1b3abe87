/*
 * Shows the user's licences in a RecyclerView with pull-to-refresh and an empty-state panel. When
 * the view is created, init either reuses the static DashboardActivity.certs list or starts a
 * GetLicenses task, which fetches through UserService using the agency, user and token stored in
 * SecurePreferences. The list's scroll position is kept in listState: it is saved on detach, on
 * state save and before each fetch, and it is reapplied on resume and after a fetch. setupViews
 * must run before init, because init uses noCerts and mRecyclerView and creates the prefs that
 * GetLicenses reads.
 */
package com.pellarex.sincere.hospice.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.pellarex.sincere.hospice.R;
import com.pellarex.sincere.hospice.activity.DashboardActivity;
import com.pellarex.sincere.hospice.adapter.LicenceListAdapter;
import com.pellarex.sincere.hospice.connectivity.webservice.UserService;
import com.pellarex.sincere.hospice.object.Certificates;
import com.pellarex.sincere.hospice.object.RecyclerViewData;
import com.pellarex.sincere.hospice.security.SecurePreferences;

import java.util.ArrayList;
import java.util.List;

public class LicensesFragment extends Fragment {

    /**
     * Layout-manager scroll state. It is written by onDetach, onViewStateRestored and
     * onPreExecute, and applied in onResume and onPostExecute.
     */
    Parcelable listState;
    LinearLayout noCerts;
    private Context context;
    String LIST_STATE_KEY = "recyclerViewState";
    private SecurePreferences prefs;
    public static final String USERPREFERENCES = "userPreferences";
    public static final String userID = "userID";
    public static final String agencyID = "agencyID";
    public static boolean isFirst = true;
    SharedPreferences sharedPreferences;
    ImageView noLicencesImage;

    View licencesFragment, elevation;
    List<Certificates> certificateList;
    RecyclerView.Adapter mAdapter;
    RecyclerView mRecyclerView;
    SwipeRefreshLayout swipeRefreshLayout;
    RecyclerView.LayoutManager mLayoutManager;

    @Override
    public void onAttach(Context context) {
        // Stored before the view is built, because setupViews and init both use this context.
        this.context = context;
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        // Reads through the recycler set in setupViews, so it depends on the view having been
        // created.
        listState = mRecyclerView.getLayoutManager().onSaveInstanceState();
        super.onDetach();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved under LIST_STATE_KEY so onViewStateRestored can read it back.
        outState.putParcelable(LIST_STATE_KEY, mLayoutManager.onSaveInstanceState());
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // With assertions off, a null bundle makes getParcelable throw, which is caught and leaves
        // listState unchanged. A bundle without the key sets listState to null, dropping any state
        // onDetach saved.
        try {
            assert savedInstanceState != null;
            listState = savedInstanceState.getParcelable(LIST_STATE_KEY);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplies the saved scroll position once the view is visible again.
        if (listState != null) {
            mLayoutManager.onRestoreInstanceState(listState);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views are bound first, then the refresh listener, then the data load, which needs both.
        licencesFragment = inflater.inflate(R.layout.fragment_licenses, container, false);
        setupViews(licencesFragment);
        setupListeners();
        init();
        return licencesFragment;
    }

    private void init() {
        prefs = new SecurePreferences(context, USERPREFERENCES, getString(R.string.db_master), true);
        sharedPreferences = context.getSharedPreferences(getString(R.string.db_master),
                Context.MODE_PRIVATE);
        // A cached list skips the network. It is the same list object, not a copy.
        if (DashboardActivity.certs != null) {
            certificateList = DashboardActivity.certs;
            // The default is the empty-result string itself, so a missing key counts as "no
            // licences" and shows the empty panel.
            if (!sharedPreferences.getString(getString(R.string.certsKey), "{\"GetDisciplineLicensesResult\":[]}")
                    .equalsIgnoreCase("{\"GetDisciplineLicensesResult\":[]}")) {
                try {
                    noCerts.setVisibility(View.INVISIBLE);
                    mAdapter = new LicenceListAdapter(context, getData());
                    mRecyclerView.setAdapter(mAdapter);
                    mAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                noCerts.setVisibility(View.VISIBLE);
            }
        } else {
            // With no cache, the list is filled asynchronously and the spinner shows in the
            // meantime.
            new GetLicenses().execute();
        }

    }


    private void setupViews(View view) {
        mRecyclerView = (RecyclerView) view.findViewById(R.id.licencesList);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        noCerts = (LinearLayout) view.findViewById(R.id.noCerts);
        noLicencesImage = (ImageView) view.findViewById(R.id.noLicencesImage);
        elevation = view.findViewById(R.id.elevation);
        // Keeps the elevation view drawn above its siblings.
        elevation.bringToFront();
        swipeRefreshLayout.setColorSchemeResources(R.color.accent_color);
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(context);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // A saturation of 0 draws the empty-state image in grayscale.
        ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.setSaturation(0);
        ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(colorMatrix);
        noLicencesImage.setColorFilter(colorFilter);
    }

    /**
     * Each swipe starts a new GetLicenses task, which refetches and rebuilds the adapter.
     */
    private void setupListeners() {
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override public void onRefresh() {
                new GetLicenses().execute();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Wraps each certificate in its own RecyclerViewData in list order, so 3 certificates give 3
     * rows. It reads certificateList directly, so that list must be set first.
     */
    public List<RecyclerViewData> getData() {
        List<RecyclerViewData> data = new ArrayList<>();
        for (int i = 0; i < certificateList.size(); i++) {
            RecyclerViewData current = new RecyclerViewData();
            current.certificates = certificateList.get(i);
            data.add(current);
        }
        System.out.println("Certificate count: "+certificateList.size());
        System.out.println("data count: "+data.size());
        return data;
    }

    /**
     * Starts the list 400 px lower and transparent, then slides it up and fades it in over 400 ms.
     */
    private void startIntroAnimation() {
        mRecyclerView.setTranslationY(400);
        mRecyclerView.setAlpha(0f);
        mRecyclerView.animate().translationY(0).setDuration(400).alpha(1f)
                .setInterpolator(new AccelerateDecelerateInterpolator()).start();
    }

    /**
     * Loads the licences off the UI thread. onPreExecute and onPostExecute run on the UI thread,
     * and doInBackground runs on a worker.
     */
    private class GetLicenses extends AsyncTask<String, String, String> {

        @Override
        protected void onPreExecute() {
            // Resets the list to empty, so a failed fetch ends with an empty list and the empty
            // panel.
            certificateList = new ArrayList<>();
            swipeRefreshLayout.setRefreshing(true);
            isFirst = true;
            // Takes a snapshot of the scroll position so a refresh can return the user to the same
            // place.
            listState = mRecyclerView.getLayoutManager().onSaveInstanceState();
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            try {

                // Uses the agency ID, user ID and "userToken" values that are read from the secure
                // store created in init. If this call throws, the empty list from onPreExecute is
                // kept.
                certificateList = UserService.getUserCertificates(prefs.getString(agencyID), prefs.getString(userID), prefs.getString("userToken"), getActivity());

            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            // A result counts as real data only if it is non-null and non-empty and the first
            // entry's id is not the text "null", compared case-insensitively. It must also pass
            // the stored-results check below.
            if (certificateList != null && !certificateList.isEmpty()
                    && !certificateList.get(0).getId().equalsIgnoreCase("null")) {
                if (!sharedPreferences.getString(context.getString(R.string.certsKey), "{\"GetDisciplineLicensesResult\":[]}")
                        .equalsIgnoreCase("{\"GetDisciplineLicensesResult\":[]}")) {
                    try {
                        noCerts.setVisibility(View.INVISIBLE);
                        mAdapter = new LicenceListAdapter(context, getData());
                        mRecyclerView.setAdapter(mAdapter);
                        startIntroAnimation();
                        // Restored after the adapter is set, so the snapshot from onPreExecute
                        // applies to the new rows.
                        mRecyclerView.getLayoutManager().onRestoreInstanceState(listState);
                        // Caches the result so the next init shows it without a fetch.
                        DashboardActivity.certs = certificateList;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    noCerts.setVisibility(View.VISIBLE);
                }
            } else {
                noCerts.setVisibility(View.VISIBLE);
            }
            // Stops the spinner on every path.
            swipeRefreshLayout.setRefreshing(false);
        }
    }
}
