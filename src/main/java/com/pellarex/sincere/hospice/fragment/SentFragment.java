/*
 * Shows the user's sent messages in a pull-to-refresh list, or a no-messages panel when there are
 * none. When the view is built, the list comes from the static DashboardActivity.sentList if set,
 * else from sent-items JSON cached in SharedPreferences, else from a background fetch through
 * MessageService. Each time, the choice between list and panel comes from the cached text under
 * sentKey, compared without regard to case with the empty-result JSON, not from the size of the
 * loaded list. Scroll state is saved on detach, on instance save and before each fetch, and
 * restored on resume and after a successful fetch.
 */
package com.pellarex.sincere.hospice.fragment;

import android.content.Context;
import android.content.SharedPreferences;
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
import android.widget.LinearLayout;

import com.pellarex.sincere.hospice.R;
import com.pellarex.sincere.hospice.activity.DashboardActivity;
import com.pellarex.sincere.hospice.adapter.SentListAdapter;
import com.pellarex.sincere.hospice.connectivity.webservice.MessageService;
import com.pellarex.sincere.hospice.dialog.Msg;
import com.pellarex.sincere.hospice.object.Message;
import com.pellarex.sincere.hospice.object.RecyclerViewData;
import com.pellarex.sincere.hospice.security.SecurePreferences;

import java.util.ArrayList;
import java.util.List;

public class SentFragment extends Fragment
{
    Context context;
    /**
     * Public and static, and reassigned each time setupViews runs; the background fetch reads the
     * agency id, user id and token from it.
     */
    public static SecurePreferences prefs;
    private static final String USERPREFERENCES = "userPreferences";
    private static final String agencyID = "agencyID";
    private static final String userID = "userID";

    /**
     * Messages that getData turns into rows; replaced only when a fetch returns a list.
     */
    private List<Message> sent;

    View sentFragment;
    RecyclerView mRecyclerView;
    RecyclerView.Adapter mAdapter;
    RecyclerView.LayoutManager mLayoutManager;
    Parcelable listState;

    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Opened in setupViews and read again in onPostExecute to choose between the list and the
     * no-messages panel.
     */
    SharedPreferences sp;
    LinearLayout noMessages;

    String LIST_STATE_KEY = "recyclerViewState";

    @Override
    public void onAttach(Context context)
    {
        this.context = context;
        super.onAttach(context);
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
    public void onDetach()
    {
        listState = mRecyclerView.getLayoutManager().onSaveInstanceState();
        super.onDetach();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the custom layout/view
        sentFragment = inflater.inflate(R.layout.fragment_sent, container, false);
        setupViews();
        setupListeners();
        return sentFragment;
    }

    private void setupViews()
    {
        // Set up first, because a fetch started at the end of this method reads from it.
        prefs = new SecurePreferences(getActivity(), USERPREFERENCES, getString(R.string.db_master), true);
        swipeRefreshLayout = (SwipeRefreshLayout) sentFragment.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.accent_color);
        noMessages = (LinearLayout) sentFragment.findViewById(R.id.noMessages);
        mRecyclerView = (RecyclerView) sentFragment.findViewById(R.id.messageList);
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(context);
        mRecyclerView.setLayoutManager(mLayoutManager);
        sp = context.getSharedPreferences(getString(R.string.db_master), Context.MODE_PRIVATE);

        // Load order: the list shared through DashboardActivity, then the cached JSON, and a
        // network fetch only if both are missing.
        if (DashboardActivity.sentList != null)
        {
            sent = DashboardActivity.sentList;
            // With no cached entry the default is the empty result itself, so the panel shows;
            // e.g. sentList set but nothing cached leads to the no-messages panel.
            String checkerTemp = sp.getString(getString(R.string.sentKey), "{\"GetAllMobleUserSentMessagesByUserIdResult\":[]}");
            if (!checkerTemp.equalsIgnoreCase("{\"GetAllMobleUserSentMessagesByUserIdResult\":[]}"))
            {
                mAdapter = new SentListAdapter(context, getData());
                noMessages.setVisibility(View.GONE);
                mRecyclerView.setAdapter(mAdapter);
                mAdapter.notifyDataSetChanged();
            }
            else
            {
                noMessages.setVisibility(View.VISIBLE);
            }
        }
        else if (!checkMessageFromCache())
        {
            new GetSentItems().execute();
        }
    }

    /**
     * Returns true whenever an entry exists under sentKey, even one holding the empty result, so a
     * cached empty list stops setupViews from fetching.
     */
    private boolean checkMessageFromCache()
    {
        boolean sentLoad = false;
        SharedPreferences sp = context.getSharedPreferences(getString(R.string.db_master), Context.MODE_PRIVATE);
        String sentTemp = sp.getString(getString(R.string.sentKey), null);
        if (sentTemp != null)
        {
            sent = MessageService.getSentItemsFromCache(sentTemp);
            // sentTemp is non-null here, so the default never applies and this equals sentTemp.
            String checkerTemp = sp.getString(getString(R.string.sentKey), "{\"GetAllMobleUserSentMessagesByUserIdResult\":[]}");
            if (!checkerTemp.equalsIgnoreCase("{\"GetAllMobleUserSentMessagesByUserIdResult\":[]}"))
            {
                mAdapter = new SentListAdapter(context, getData());
                noMessages.setVisibility(View.GONE);
                mRecyclerView.setAdapter(mAdapter);
                mAdapter.notifyDataSetChanged();
            }
            else
            {
                noMessages.setVisibility(View.VISIBLE);
            }
            sentLoad = true;
        }
        return sentLoad;
    }

    private void setupListeners()
    {
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                new GetSentItems().execute();
            }
        });
    }

    /**
     * Lets other code start a reload without a swipe; the spinner shows just as it does for a
     * pull.
     */
    public void executeGetSentItems()
    {
        new GetSentItems().execute();
    }

    private class GetSentItems extends AsyncTask<String, String, String>
    {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            swipeRefreshLayout.setRefreshing(true);
            // Scroll state is taken before the fetch so a successful result can return to the same
            // spot.
            listState = mRecyclerView.getLayoutManager().onSaveInstanceState();
        }

        @Override
        protected String doInBackground(String... params)
        {
            try
            {
                // On failure sent keeps its previous value, and "error" has onPostExecute say so.
                List<Message> fetched = MessageService.getSentItems(prefs.getString(agencyID), prefs.getString(userID), prefs.getString("userToken"), getActivity());
                if (fetched == null)
                {
                    return "error";
                }
                sent = fetched;
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
                return "error";
            }
            // null marks success here; onPostExecute treats any non-null result as a failure.
            return null;
        }

        @Override
        protected void onPostExecute(String s)
        {
            super.onPostExecute(s);
            // Stopped before the branch, so the spinner also ends on failure.
            swipeRefreshLayout.setRefreshing(false);
            if (s != null)
            {
                // The list shown stays as it is and is not published as fresh.
                Msg msg = new Msg();
                msg.SnackbarMessage(context.getString(R.string.error_connection), sentFragment);
                return;
            }
            // The choice reads the cached text again rather than the fetched list.
            String checkerTemp = sp.getString(context.getString(R.string.sentKey), "{\"GetAllMobleUserSentMessagesByUserIdResult\":[]}");
            if (!checkerTemp.equalsIgnoreCase("{\"GetAllMobleUserSentMessagesByUserIdResult\":[]}"))
            {
                mAdapter = new SentListAdapter(context, getData());
                noMessages.setVisibility(View.GONE);
                mRecyclerView.setAdapter(mAdapter);
                // Every successful fetch plays the slide-in, then returns to the scroll position
                // saved in onPreExecute.
                startIntroAnimation();
                mRecyclerView.getLayoutManager().onRestoreInstanceState(listState);
            }
            else
            {
                noMessages.setVisibility(View.VISIBLE);
            }

            // Published only after a successful fetch, even when the result is empty.
            DashboardActivity.sentList = sent;
        }
    }

    /**
     * Wraps every message, in order, in a RecyclerViewData with only its inbox field set.
     */
    public List<RecyclerViewData> getData()
    {
        List<RecyclerViewData> data = new ArrayList<>();
        for (int i = 0; i < sent.size(); i++)
        {
            RecyclerViewData current = new RecyclerViewData();
            current.inbox = sent.get(i);
            data.add(current);
        }
        return data;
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
