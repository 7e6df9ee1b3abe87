/*
 * Shows the patients of the user whose id is stored in preferences in a searchable,
 * pull-to-refresh list: one column on phones, a two-column staggered grid on tablets. When the
 * view is built, the list comes from the static DashboardActivity.patients if set, else from
 * patient JSON cached in SharedPreferences, else from a background fetch through PatientService.
 * Each source is passed through Patient.removeDuplicatePatientId and kept in the patients field,
 * which getData and filterData turn into adapter rows. Every load or search builds a new
 * PatientListAdapter rather than changing the old one. Scroll state is saved on detach, on
 * instance save and before each fetch, and applied again on resume and after a successful fetch.
 */
package com.pellarex.sincere.hospice.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.SearchView;

import com.pellarex.sincere.hospice.R;
import com.pellarex.sincere.hospice.activity.DashboardActivity;
import com.pellarex.sincere.hospice.adapter.PatientListAdapter;
import com.pellarex.sincere.hospice.connectivity.webservice.PatientService;
import com.pellarex.sincere.hospice.dialog.Msg;
import com.pellarex.sincere.hospice.helper.Converter;
import com.pellarex.sincere.hospice.object.Patient;
import com.pellarex.sincere.hospice.object.RecyclerViewData;
import com.pellarex.sincere.hospice.security.SecurePreferences;

import java.util.ArrayList;
import java.util.List;

public class PatientListFragment extends Fragment
{
    /**
     * Deduplicated patients that getData and filterData turn into rows; both read its size
     * directly, so it has to be assigned before either runs.
     */
    private List<Patient> patients;
    /**
     * Opened in setupViews under USERPREFERENCES; a fetch reads the user id, agency id and token
     * from it.
     */
    private SecurePreferences prefs;
    private Context context;
    /**
     * Bundle key under which the layout manager's scroll state is saved and read back.
     */
    String LIST_STATE_KEY = "recyclerViewState";
    public static Patient patientFirst;
    public static Patient patientSecond;
    /**
     * Both flags are set back to true before every list rebuild in this class: a cache load, each
     * search change and each fetch.
     */
    public static boolean isFirst = true;
    public static boolean isSecond = true;

    public static final String USERPREFERENCES = "userPreferences";
    public static final String agencyID = "agencyID";
    public static final String userID = "userID";

    View patientFragment;
    CardView searchViewCard;
    SearchView search;
    RecyclerView mRecyclerView;
    RecyclerView.Adapter mAdapter;
    RecyclerView.LayoutManager mLayoutManager;
    Parcelable listState;
    SwipeRefreshLayout swipeRefreshLayout;

    @Override
    public void onAttach(Context context)
    {
        // Kept for the layout managers, adapters, SharedPreferences and dp conversion, all of
        // which run after attach.
        this.context = context;
        super.onAttach(context);
    }

    @Override
    public void onDetach()
    {
        // Saves the scroll position so onResume can put it back when the fragment comes back.
        listState = mRecyclerView.getLayoutManager().onSaveInstanceState();
        super.onDetach();
    }

    @Override
    public void onSaveInstanceState(Bundle state)
    {
        super.onSaveInstanceState(state);
        state.putParcelable(LIST_STATE_KEY, mLayoutManager.onSaveInstanceState());
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState)
    {
        super.onViewStateRestored(savedInstanceState);
        {
            try
            {
                assert savedInstanceState != null;
                // Picks up the state stored by onSaveInstanceState; onResume applies it once the
                // layout manager exists.
                listState = savedInstanceState.getParcelable(LIST_STATE_KEY);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onResume()
    {
        super.onResume();
        if (listState != null)
        {
            mLayoutManager.onRestoreInstanceState(listState);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the custom layout/view
        patientFragment = inflater.inflate(R.layout.fragment_patient_list, container, false);
        // setupViews must run first, because setupListeners sets the listener on the
        // SwipeRefreshLayout that setupViews looks up.
        setupViews();
        setupListeners();
        return patientFragment;
    }

    boolean isTablet;
    private void setupViews()
    {
        searchViewCard = (CardView) patientFragment.findViewById(R.id.searchViewCard);
        search = (SearchView) patientFragment.findViewById(R.id.svPatient);
        swipeRefreshLayout = (SwipeRefreshLayout) patientFragment.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.accent_color);
        mRecyclerView = (RecyclerView) patientFragment.findViewById(R.id.patientList);
        search.setFocusable(false);
        // Created before any load path below, because checkCache and the fetch read the user id
        // from it.
        prefs = new SecurePreferences(getActivity(), USERPREFERENCES, getString(R.string.db_master), true);

        setupSearchView();

        mRecyclerView.setHasFixedSize(true);
        isTablet = getResources().getBoolean(R.bool.isTablet);
        api21greater = (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        // Tablets get a two-column vertical staggered grid; the same choice is made again on every
        // search change.
        if (isTablet)
        {
            mLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        }
        else
        {
            mLayoutManager = new LinearLayoutManager(context);
        }
        mRecyclerView.setLayoutManager(mLayoutManager);
        // Change animations are switched off and then the animator is removed altogether, so
        // adapter swaps redraw at once without fades.
        mRecyclerView.getItemAnimator().setChangeDuration(0);
        RecyclerView.ItemAnimator animator = mRecyclerView.getItemAnimator();
        if (animator instanceof SimpleItemAnimator)
        {
            ((SimpleItemAnimator) animator).setSupportsChangeAnimations(false);
            animator.setChangeDuration(0);
        }
        mRecyclerView.setItemAnimator(null);
        // Below Lollipop the card is raised above its siblings and given 4 dp margins on each
        // side, converted to pixels by setMarginParams.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
        {
            searchViewCard.bringToFront();
            setMarginParams(searchViewCard, 4, 4, 4, 4);
        }
        // Load order: the list shared through DashboardActivity, then the cached JSON, and a
        // network fetch only if both are missing.
        if (DashboardActivity.patients != null)
        {
            patients = DashboardActivity.patients;
            patients = Patient.removeDuplicatePatientId(patients);
            mAdapter = new PatientListAdapter(context, getData(), getActivity(), mRecyclerView);
            mRecyclerView.setAdapter(mAdapter);
            mAdapter.notifyDataSetChanged();
        }
        else if (!checkCache())
        {
            new requestPatients().execute();
        }
    }

    private void setupListeners()
    {
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                new requestPatients().execute();
            }
        });
    }

    /**
     * Returns true when patient JSON is cached under patientKey, after parsing it for the stored
     * user id and showing it; returns false with nothing changed when no entry exists.
     */
    private boolean checkCache()
    {
        boolean patientLoad = false;
        SharedPreferences sp = context.getSharedPreferences(context.getString(R.string.db_master), Context.MODE_PRIVATE);
        String patientsTemp = sp.getString(context.getString(R.string.patientKey), null);
        if (patientsTemp != null)
        {
            isFirst = true;
            isSecond = true;
            patients = PatientService.getAllPatientFromCache(prefs.getString(userID), patientsTemp);
            // The activity gets the list as parsed, before duplicates are removed; only the local
            // copy is deduplicated.
            DashboardActivity.patients = patients;
            patients = Patient.removeDuplicatePatientId(patients);
            mAdapter = new PatientListAdapter(context, getData(), getActivity(), mRecyclerView);
            mRecyclerView.setAdapter(mAdapter);
            mAdapter.notifyDataSetChanged();
            patientLoad = true;
            startIntroAnimation();
        }
        return patientLoad;
    }

    /**
     * Lets other code start a reload without a swipe; the spinner shows just as it does for a
     * pull.
     */
    public void executeRequestPatients()
    {
        new requestPatients().execute();
    }

    boolean api21greater;

    private void setupSearchView()
    {
        search.setSubmitButtonEnabled(false);
        search.setOnQueryTextListener(new SearchView.OnQueryTextListener()
        {
            @Override
            public boolean onQueryTextSubmit(String query)
            {
                // Submit is consumed without action, since results already follow each text
                // change.
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText)
            {
                isFirst = true;
                isSecond = true;
                try
                {
                    if (isTablet)
                    {
                        mLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
                    }
                    else
                    {
                        mLayoutManager = new LinearLayoutManager(context);
                    }
                    // A new layout manager on each keystroke starts the list again from its first
                    // row.
                    mRecyclerView.setLayoutManager(mLayoutManager);
                    // Clearing the query brings back every patient with the slide-in animation; a
                    // non-empty query shows only the matches, without the animation.
                    if (TextUtils.isEmpty(newText))
                    {
                        mAdapter = new PatientListAdapter(context, getData(), getActivity(), mRecyclerView);
                        mRecyclerView.setAdapter(mAdapter);
                        startIntroAnimation();
                        mAdapter.notifyDataSetChanged();
                    }
                    else
                    {
                        mAdapter = new PatientListAdapter(context, filterData(newText), getActivity(), mRecyclerView);
                        mRecyclerView.setAdapter(mAdapter);
                        mAdapter.notifyDataSetChanged();
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                return true;
            }
        });
    }

    private class requestPatients extends AsyncTask<String, String, String>
    {
        /**
         * Decides whether onPostExecute plays the slide-in: it stays true on a first load and
         * becomes false when the new list is the same size as the old one, e.g. 12 patients before
         * and 12 after, while 12 then 13 keeps it true.
         */
        boolean slidUp = true;

        /**
         * Takes the place of the patients field on the UI thread, and only when patients came
         * back, so a failed fetch keeps the list that searches run over.
         */
        List<Patient> fetched;

        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            isFirst = true;
            isSecond = true;
            swipeRefreshLayout.setRefreshing(true);
            // Scroll state is taken before the fetch so onPostExecute can return the user to the
            // same spot after the adapter is replaced.
            listState = mRecyclerView.getLayoutManager().onSaveInstanceState();
        }

        @Override
        protected String doInBackground(String... params)
        {
            String result = "error";
            try
            {
                // Holds the old list only for the size comparison.
                List<Patient> tempPatients = patients;
                fetched = PatientService.getAllPatient(prefs.getString(userID), prefs.getString(agencyID), prefs.getString("userToken"), context);
                if (fetched != null && fetched.size() > 0)
                {
                    // A first item whose id is the text "null" is read as the server reporting no
                    // patients.
                    if (fetched.get(0).getPatientId().equals("null"))
                    {
                        result = "empty";
                    }
                    else
                    {
                        fetched = Patient.removeDuplicatePatientId(fetched);
                        if (tempPatients != null) { slidUp = tempPatients.size() != fetched.size();}
                        // Marks in preferences that a patient fetch succeeded.
                        prefs.put("patientSynced", "true");
                        result = "success";
                    }
                }
                else
                {
                    // A null or empty result means the fetch failed.
                    result = "error";
                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
                result = "error";
            }
            return result;
        }

        @Override
        protected void onPostExecute(String s)
        {
            try
            {
                super.onPostExecute(s);
                if (s == null)
                {
                    Msg msg = new Msg();
                    msg.SnackbarMessage(getString(R.string.error_connection), patientFragment);
                }
                else if (s.equals("empty"))
                {
                    // patients becomes empty, so later searches and getData find nothing; the
                    // adapter on screen is not replaced.
                    patients = new ArrayList<>();
                    Msg msg = new Msg();
                    msg.SnackbarMessage("You currently have no patients.", patientFragment);
                }
                else if (s.equals("success"))
                {
                    patients = fetched;
                    DashboardActivity.patients = patients;
                    // The query still in the search box keeps filtering the new list.
                    mAdapter = new PatientListAdapter(context, TextUtils.isEmpty(search.getQuery()) ? getData() : filterData(search.getQuery().toString()), getActivity(), mRecyclerView);
                    mRecyclerView.setAdapter(mAdapter);
                    if (slidUp) { startIntroAnimation(); }
                    // Returns to the scroll position saved in onPreExecute.
                    mRecyclerView.getLayoutManager().onRestoreInstanceState(listState);
                }
                else if (s.equals("error"))
                {
                    Msg msg = new Msg();
                    msg.SnackbarMessage(getString(R.string.error_connection), patientFragment);
                }
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
            }
            // Outside the try, so the spinner stops on every result, even after an exception.
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Case-insensitive substring match of the query against first, middle and last name and mrnum;
     * each patient is added at most once, in list order. Example: "ann" matches a first name
     * "Joanna" and a last name "Hannah".
     */
    public List<RecyclerViewData> filterData(String query)
    {
        query = query.toLowerCase();
        List<RecyclerViewData> data = new ArrayList<>();
        for (int i = 0; i < patients.size(); i++)
        {
            if (patients.get(i).getFname().toLowerCase().contains(query) || patients.get(i).getLname().toLowerCase().contains(query) || patients.get(i).getMname().toLowerCase().contains(query) || patients.get(i).getMrnum().toLowerCase().contains(query))
            {
                RecyclerViewData current = new RecyclerViewData();
                current.patient = patients.get(i);
                data.add(current);
            }
        }

        return data;
    }

    /**
     * Wraps every patient, in order, in a RecyclerViewData with only its patient field set.
     */
    public List<RecyclerViewData> getData()
    {
        List<RecyclerViewData> data = new ArrayList<>();
        for (int i = 0; i < patients.size(); i++)
        {
            RecyclerViewData current = new RecyclerViewData();
            current.patient = patients.get(i);
            data.add(current);
        }
        return data;
    }

    /**
     * Margins are given in dp and converted to pixels; the view's layout params must be
     * MarginLayoutParams, or the cast fails.
     */
    private void setMarginParams(View view, int left, int top, int right, int bottom)
    {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        params.setMargins(new Converter().dipToPixels(context, left), new Converter().dipToPixels(context, top), new Converter().dipToPixels(context, right), new Converter().dipToPixels(context, bottom));
        view.setLayoutParams(params);
    }

    /**
     * Moves the list 400 px down and makes it fully transparent, then animates it back up to full
     * opacity over 400 ms with ease-in-out.
     */
    private void startIntroAnimation()
    {
        mRecyclerView.setTranslationY(400);
        mRecyclerView.setAlpha(0);
        mRecyclerView.animate().translationY(0).setDuration(400).alpha(1).setInterpolator(new AccelerateDecelerateInterpolator()).start();
    }
}
