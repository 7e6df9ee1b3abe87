/*
 * Hosts two message pages, inbox and sent, in a ViewPager driven by a tab strip, with a floating
 * button that opens the compose screen. onCreateView binds the views, adjusts the button margins,
 * sets the listeners and builds the pages, in that order. The page order fixes the indices that
 * other methods use: 0 is the inbox and 1 is the sent page. Another screen can set the static
 * sentMessage flag so that the sent page reloads on the next resume. Page changes show the button
 * on the inbox and hide it on the sent page.
 */
package com.pellarex.sincere.hospice.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.gigamole.navigationtabstrip.NavigationTabStrip;
import com.pellarex.sincere.hospice.R;
import com.pellarex.sincere.hospice.activity.CreateMessageActivity;
import com.pellarex.sincere.hospice.adapter.ViewPagerAdapter;
import com.pellarex.sincere.hospice.object.Message;
import com.pellarex.sincere.hospice.utils.UserGuide;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

public class MessagesFragment extends Fragment implements View.OnClickListener, ViewPager.OnPageChangeListener {

    FloatingActionButton fab;
    ViewPager viewPager;
    ViewPagerAdapter pagerAdapter;
    NavigationTabStrip navigationTabStrip;
    List<Fragment> fragments;
    View messagesFragment;
    Context context;
    /**
     * Read and cleared in onResume, so each time it is set it triggers a single reload of the sent
     * items.
     */
    public static boolean sentMessage = false;

    @Override
    public void onAttach(Context context) {
        this.context = context;
        super.onAttach(context);
    }

    @Override
    public void onResume() {
        if (sentMessage) {
            // Index 1 holds the SentFragment because initializePaging adds it second.
            SentFragment fragment = (SentFragment) fragments.get(1);
            fragment.executeGetSentItems();
            sentMessage = false;
        }
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        messagesFragment = inflater.inflate(R.layout.fragment_messages, container, false);
        setupViews();
        setMarginParams();
        setupListeners();
        initializePaging();
        return messagesFragment;
    }


    private void setupViews() {
        viewPager = (ViewPager) messagesFragment.findViewById(R.id.viewPager);
        navigationTabStrip = (NavigationTabStrip) messagesFragment.findViewById(R.id.navigationTabStrip);
        fab = (FloatingActionButton) messagesFragment.findViewById(R.id.fab);
        // TimerTask runs on a timer thread, so the guide is posted back to the UI thread after 300
        // ms, through the activity kept at attach. It shows only while "messageGuideIsDone" is
        // false, and not once the user has left this page. The timer ends with its one task.
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isAdded()) {
                            return;
                        }
                        SharedPreferences guidePrefs = context.getSharedPreferences(getString(R.string.db_master), Context.MODE_PRIVATE);
                        boolean isShown = guidePrefs.getBoolean("messageGuideIsDone", false);
                        if (!isShown) {
                            UserGuide userGuide = new UserGuide(context, getActivity());
                            userGuide.messagesGuide(fab);
                        }
                    }
                });
            }
        }, 300);
    }


    /**
     * Below API 21 the button's margins are set to zero. On later versions the layout values stay
     * as they are.
     */
    private void setMarginParams() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) fab.getLayoutParams();
            params.setMargins(0, 0, 0, 0);
            fab.setLayoutParams(params);
        }
    }

    private void setupListeners() {
        fab.setOnClickListener(this);
        viewPager.addOnPageChangeListener(this);
    }


    /**
     * The add order below sets the page positions that onResume and onPageSelected rely on.
     */
    private void initializePaging() {
        fragments = new Vector<>();
        // Both pages are created without arguments and handed to the child fragment manager
        // through the adapter.
        fragments.add(Fragment.instantiate(context, InboxFragment.class.getName()));
        fragments.add(Fragment.instantiate(context, SentFragment.class.getName()));
        pagerAdapter = new ViewPagerAdapter(getChildFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        // Binding the strip to the pager keeps the tabs and swipes in step.
        navigationTabStrip.setViewPager(viewPager);
    }

    /**
     * No action; required by OnPageChangeListener.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // The isShown checks skip redundant calls. Moving to page 1 hides the button, and
        // returning to page 0 shows it.
        if (position == 0 && !fab.isShown()) {
            this.fab.show();
        }
        if (position == 1 && fab.isShown()) {
            this.fab.hide();
        }
    }

    /**
     * No action; required by OnPageChangeListener.
     */
    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View v) {

        // Passes a Message whose subject and text are empty strings under the extra key "content".
        Intent i = new Intent(getActivity(), CreateMessageActivity.class);
        Message blankMessage = new Message();
        blankMessage.setSubject("");
        blankMessage.setMessageText("");
        i.putExtra("content", blankMessage);
        startActivity(i);
    }
}
