/*
 * Offers three support actions from buttons: a phone call to a number from string resources, an
 * email to a fixed address, and a website opened in a browser. The buttons are looked up in
 * onActivityCreated, once the view from onCreateView is attached. Each button gets its own
 * ButtonListener, which picks the action from the clicked view's id.
 */
package com.pellarex.sincere.hospice.fragment;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.pellarex.sincere.hospice.R;

public class SupportFragment extends Fragment
{
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the custom layout/view
        return inflater.inflate(R.layout.fragment_support, container, false);
    }

    private Button call;
    private Button email;
    private Button web;
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Looked up through the activity, which finds them because the fragment's view is already
        // in the activity's hierarchy at this point.
        call = (Button) getActivity().findViewById(R.id.btnCall);
        email = (Button) getActivity().findViewById(R.id.btnEmail);
        web = (Button) getActivity().findViewById(R.id.btnWeb);
        call.setOnClickListener(new ButtonListener());
        email.setOnClickListener(new ButtonListener());
        web.setOnClickListener(new ButtonListener());
    }

    private class ButtonListener implements View.OnClickListener
    {
        @Override
        public void onClick(View v)
        {
            // Ids other than the three buttons fall through with no action.
            switch(v.getId())
            {
                case R.id.btnCall:
                {
                    String callSupport = getString(R.string.call_support);
                    String calling = "tel:" + callSupport;
                    // ACTION_CALL dials straight away and needs the CALL_PHONE permission; without
                    // it the dialer opens with the number instead, as ACTION_CALL would throw.
                    boolean canCall = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED;
                    Intent Callintent = new Intent(canCall ? Intent.ACTION_CALL : Intent.ACTION_DIAL, Uri.parse(calling));
                    startActivity(Callintent);
                    break;
                }
                case R.id.btnEmail:
                {
                    // A plain-text send with recipient and subject filled in and an empty body;
                    // the chooser lets the user pick the mail app each time.
                    Intent Emailintent = new Intent(Intent.ACTION_SEND);
                    Emailintent.setType("text/plain");
                    Emailintent.putExtra(Intent.EXTRA_EMAIL, new String[] {"support@helpdesk.example"});
                    Emailintent.putExtra(Intent.EXTRA_SUBJECT, "Care App Mobile Support");
                    Emailintent.putExtra(Intent.EXTRA_TEXT, "");
                    startActivity(Intent.createChooser(Emailintent, "Send mail..."));
                    break;
                }
                case R.id.btnWeb:
                {
                    // Opens the support site in whichever app handles web links.
                    Intent BrowserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.helpdesk.example/"));
                    startActivity(BrowserIntent);
                    break;
                }
            }
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

    }
}
