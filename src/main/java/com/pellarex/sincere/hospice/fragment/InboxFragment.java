/*
 * Shows the user's inbox messages in a RecyclerView with pull-to-refresh. It reuses the list
 * cached in DashboardActivity.inboxList when one is present and otherwise fetches it through
 * GetInbox. GetInbox loads the messages with MessageService, rebuilds the adapter, keeps the
 * scroll position across the reload and writes the list back to DashboardActivity before asking it
 * to refresh its counter. Tapping an item runs executeOpenMessage, which opens MessageActivity
 * and, when online, reports the message as opened through openMessage, which fetches the inbox
 * again on success. Whether the list or an empty placeholder shows depends on an inbox string
 * stored in shared preferences, not on the size of the fetched list.
 */
package com.pellarex.sincere.hospice.fragment;

import android.content.Context;
import android.content.Intent;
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
import com.pellarex.sincere.hospice.activity.MessageActivity;
import com.pellarex.sincere.hospice.adapter.InboxListAdapter;
import com.pellarex.sincere.hospice.connectivity.Check;
import com.pellarex.sincere.hospice.connectivity.webservice.MessageService;
import com.pellarex.sincere.hospice.dialog.Msg;
import com.pellarex.sincere.hospice.object.Message;
import com.pellarex.sincere.hospice.object.RecyclerViewData;
import com.pellarex.sincere.hospice.security.SecurePreferences;

import java.util.ArrayList;
import java.util.List;

public class InboxFragment extends Fragment {

    private static final String USERPREFERENCES = "userPreferences";
    private static final String agencyID = "agencyID";
    private static final String userID = "userID";

    View inboxFragment;
    private List<Message> inbox;
    private boolean openedMessage = false;
    /**
     * Static, so each new instance replaces it in setupViews and the async tasks read that shared
     * store.
     */
    public static SecurePreferences prefs;
    RecyclerView mRecyclerView;
    RecyclerView.LayoutManager mLayoutManager;
    RecyclerView.Adapter mAdapter;

    SwipeRefreshLayout swipeRefreshLayout;
    Context context;
    LinearLayout noMessages;
    /**
     * Public static flag set to true at the start of every fetch.
     */
    public static boolean isFirst = true;
    SharedPreferences sharedPreferences;
    /**
     * Scroll position of the list, saved on detach and before each fetch and restored in onResume
     * and after a successful fetch.
     */
    Parcelable listState;
    String LIST_STATE_KEY = "recyclerViewState";
    public InboxFragment() {
    }

    @Override
    public void onAttach(Context activity) {
        this.context=activity;
        super.onAttach(activity);
    }

    @Override
    public void onDetach() {
        // Captures the scroll position so onResume can put it back if the fragment is attached
        // again.
        listState = mRecyclerView.getLayoutManager().onSaveInstanceState();
        super.onDetach();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Save list state
        outState.putParcelable(LIST_STATE_KEY, mLayoutManager.onSaveInstanceState());
    }

    @Override
    public void onViewStateRestored(@Nullable Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        try {
            // Retrieve list state
            assert savedInstanceState != null;
            // Reads the position saved by onSaveInstanceState, which onResume then applies.
            listState = savedInstanceState.getParcelable(LIST_STATE_KEY);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The restore is skipped when no position has been captured.
        if (listState != null) {
            mLayoutManager.onRestoreInstanceState(listState);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        inboxFragment = inflater.inflate(R.layout.fragment_inbox, container, false);
        setupViews();
        setupListeners();
        return inboxFragment;
    }

    private void setupViews(){
        prefs = new SecurePreferences(getActivity(),USERPREFERENCES, getString(R.string.db_master), true);

        swipeRefreshLayout = (SwipeRefreshLayout) inboxFragment.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setColorSchemeResources(R.color.accent_color);
        noMessages = (LinearLayout) inboxFragment.findViewById(R.id.noMessages);

        mRecyclerView = (RecyclerView) inboxFragment.findViewById(R.id.messageList);
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(context);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // A plain SharedPreferences file; the inbox string stored under inboxKey decides whether
        // the list or the noMessages view shows.
        sharedPreferences = context.getSharedPreferences(getString(R.string.db_master), Context.MODE_PRIVATE);

        // A cached list from DashboardActivity avoids a network fetch when the fragment is created
        // again; without it, a fetch starts only when the device is connected.
        if (DashboardActivity.inboxList != null){
            inbox = DashboardActivity.inboxList;
            System.out.println("getData count: " + getData().size());

            // The stored value is compared with an empty-result JSON string, which is also the
            // default, so both a missing key and an empty server answer show the placeholder.
            if (!sharedPreferences.getString(getString(R.string.inboxKey), "{\"GetAllMobleUserInboxMessagesByUserIdResult\":[]}").equalsIgnoreCase("{\"GetAllMobleUserInboxMessagesByUserIdResult\":[]}")){
            try{
                mAdapter = new InboxListAdapter(context, getData(), this);
                noMessages.setVisibility(View.GONE);
                mRecyclerView.setAdapter(mAdapter);
                mAdapter.notifyDataSetChanged();
            }catch (Exception e){
                e.printStackTrace();
            }
        }  else {
            noMessages.setVisibility(View.VISIBLE);
        }
        } else {
            if (Check.isNetworkAvailable(context)) {
                new GetInbox().execute();
            } else {
                Msg msg = new Msg();
                msg.SnackbarMessage("Please turn on mobile date or wifi", inboxFragment);
            }
        }
    }

    private void setupListeners(){//onRefreshListener
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // With no network, the spinner started by the swipe is stopped here, because no
                // GetInbox will run to stop it.
                if (Check.isNetworkAvailable(context)) {
                    new GetInbox().execute();
                } else {
                    swipeRefreshLayout.setRefreshing(false);
                    Msg msg = new Msg();
                    msg.SnackbarMessage("Please turn on mobile date or wifi", inboxFragment);
                }
            }
        });
    }

    // Triggered when a inbox item is clicked
    public void executeOpenMessage(Message message) {

        // MessageActivity starts before the server is told, so the message opens even when
        // offline; only the read report needs a connection.
        DashboardActivity.openedMessage = true;
        Intent i =  new Intent(getActivity(), MessageActivity.class);
        i.putExtra("content", message);
        startActivity(i);

        if (Check.isNetworkAvailable(context)) {
            // The agency id is set on the message before the message is sent to the service.
            message.setAgencyId(prefs.getString(agencyID));
            openMessage om = new openMessage();
            om.message = message;
            om.execute(message);
        }
    }

    private class openMessage extends AsyncTask<Message, Void, Boolean>{
        Message message;
        @Override
        protected Boolean doInBackground(Message... params) {
            Boolean b = null;
            String response = MessageService.openMessage(params[0], prefs.getString("userToken"), getActivity());
            if (response != null){
                // Strips every run of non-letter characters, so a reply such as "success" wrapped
                // in quotes and a newline reduces to success before the exact comparison.
                response = response.replaceAll("\\P{L}+", "");
                message = params[0];
                b = response.equals("success");
            }
            // Stays null when the service returned nothing; onPostExecute treats null and false
            // alike as failure.
            return b;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (result == null || !result){
                Msg msg = new Msg();
                msg.SnackbarMessage("Error connecting to server. Please try again later.", inboxFragment);
            } else {
                // Setting openedMessage suppresses the intro animation on the reload that follows.
                openedMessage = true;
                new GetInbox().execute();
            }
        }
    }

    private class GetInbox extends AsyncTask<String, String, String> {


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The scroll position is captured before the reload so that onPostExecute can apply it
            // to the new adapter.
            listState = mRecyclerView.getLayoutManager().onSaveInstanceState();
            swipeRefreshLayout.setRefreshing(true);
            isFirst = true;
        }

        @Override
        protected String doInBackground(String... params) {
            String s;
            // Any exception from the fetch becomes "error". On error, onPostExecute only stops the
            // refresh indicator and says so.
            try{
                // Assigns the outer inbox field from the background thread; getData reads it
                // afterwards in onPostExecute.
                inbox = MessageService.getInbox(prefs.getString(agencyID), prefs.getString(userID), prefs.getString("userToken"), getActivity());
                System.out.println("success getting inbox");
                s = "success";
            } catch (Exception e){
                e.printStackTrace();
                System.out.println("error getting inbox");
                s = "error";
            }
            return s;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            if (s.equalsIgnoreCase("success")){

                swipeRefreshLayout.setRefreshing(false);

                // The same stored-string check as in setupViews, applied after the fetch to choose
                // between the list and the placeholder.
                if (!sharedPreferences.getString(context.getString(R.string.inboxKey), "{\"GetAllMobleUserInboxMessagesByUserIdResult\":[]}").equalsIgnoreCase("{\"GetAllMobleUserInboxMessagesByUserIdResult\":[]}")){
                    noMessages.setVisibility(View.GONE);
                    try{
                        mAdapter = new InboxListAdapter(context, getData(), InboxFragment.this);
                        mRecyclerView.setAdapter(mAdapter);
                        mRecyclerView.getLayoutManager().onRestoreInstanceState(listState);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                } else {
                    noMessages.setVisibility(View.VISIBLE);
                }

                // The intro animation runs only until a message has been opened through this
                // instance.
                if (!openedMessage){
                    startIntroAnimation();
                }

                // Shares the fetched list so a new InboxFragment can reuse it; the cast on the
                // next line requires the host to be a DashboardActivity.
                DashboardActivity.inboxList = inbox;
                ((DashboardActivity)context).refreshCounter();
            } else {
                swipeRefreshLayout.setRefreshing(false);
                Msg msg = new Msg();
                msg.SnackbarMessage(context.getString(R.string.error_connection), inboxFragment);
            }
        }
    }

    /**
     * Wraps each Message in a RecyclerViewData in the same order; inbox must already hold a list,
     * from the cache or from a fetch.
     */
    public List<RecyclerViewData> getData(){
        List<RecyclerViewData> data = new ArrayList<>();
        System.out.println("Inbox size: " + inbox.size());
        // Define the objects for the RecyclerView cards.
        for (int i = 0; i < inbox.size(); i++) {
            RecyclerViewData current = new RecyclerViewData();
            current.inbox = inbox.get(i);
            data.add(current);
        }
        return data;
    }
    private void startIntroAnimation() {

        // The list starts 400 pixels below its place and fully transparent, then slides up and
        // fades in over 400 ms.
        mRecyclerView.setTranslationY(400);
        mRecyclerView.setAlpha(0.f);
        mRecyclerView.animate()
                .translationY(0).setDuration(400L).alpha(1.f)
                .setInterpolator(new AccelerateDecelerateInterpolator())
                .start();
    }
}
