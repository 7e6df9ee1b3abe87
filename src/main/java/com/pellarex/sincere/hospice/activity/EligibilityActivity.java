/*
 * Displays one eligibility result that arrives in the launch intent as a serializable Eligibility
 * under the key elig. Its values go into labelled text views, and its details markup is wrapped in
 * an HTML page that links styles.css from the app's assets and is then loaded into a WebView.
 * Without an elig extra the layout stays as it was inflated. The options menu comes from
 * menu_eligibility, and the up button closes the screen.
 */
package com.pellarex.sincere.hospice.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.pellarex.sincere.hospice.R;
import com.pellarex.sincere.hospice.object.Eligibility;

public class EligibilityActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eligibility);

        WebView myBrowser = (WebView) findViewById(R.id.wvHTML);
        TextView note = (TextView) findViewById(R.id.tvNote);
        TextView eligibility = (TextView) findViewById(R.id.tvEligibility);
        TextView subscriber = (TextView) findViewById(R.id.tvSubscriber);
        TextView address = (TextView) findViewById(R.id.tvAddress);
        TextView payer = (TextView) findViewById(R.id.tvPayer);
        TextView dob = (TextView) findViewById(R.id.tvDOB);
        TextView provider = (TextView) findViewById(R.id.tvProvider);
        TextView gender = (TextView) findViewById(R.id.tvGender);
        TextView hicn = (TextView) findViewById(R.id.tvHICN);
        TextView view = (TextView) findViewById(R.id.tvDeath);

        if(getIntent().getSerializableExtra("elig") != null) {
            Eligibility elig = (Eligibility) getIntent().getSerializableExtra("elig");
            // Only the note gets a label prefix; the other values are shown as they come back.
            note.setText("Note: " + elig.getNote());
            eligibility.setText(elig.getEligibility());
            subscriber.setText(elig.getSubscriber());
            address.setText(elig.getAddress());
            payer.setText(elig.getPayer());
            dob.setText(elig.getBirthday());
            provider.setText(elig.getProvider());
            gender.setText(elig.getGender());
            hicn.setText(elig.getHicn());

            myBrowser.getSettings().setJavaScriptEnabled(true);
            // The asset folder is used as the base URL, so the relative styles.css link resolves
            // to the bundled stylesheet. The details markup is placed inside a grid div.
            myBrowser.loadDataWithBaseURL("file:///android_asset/",
                    "<html><head><link href=\"styles.css\" type=\"text/css\" rel=\"stylesheet\"/></head>" +
                            "<body><div class=\"grid\">" +
                            elig.getDetails()
                            + "</div></body></html>","text/html", "utf-8", null);

            // With a plain WebViewClient set, links the page opens load inside this WebView
            // instead of being handed to another app.
            myBrowser.setWebViewClient(new WebViewClient());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_eligibility, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id){
            case android.R.id.home:
                finish();
                break;
        }

        // Returns true for every item, whether or not it was handled.
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
