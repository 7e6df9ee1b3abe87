/*
 * Shows one message and lets the user reply to it or forward it. The message arrives as a
 * serialized Message under "content", from saved state or from the launching intent. It fills the
 * title, party, date and HTML body views. Typing in the reply box reveals the send button. A tap
 * builds a reply Message that SendMessage posts off the main thread, closing the screen on
 * success. The forward menu item builds a similar draft and hands it to CreateMessageActivity
 * instead.
 */
package com.pellarex.sincere.hospice.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.pellarex.sincere.hospice.R;
import com.pellarex.sincere.hospice.connectivity.Check;
import com.pellarex.sincere.hospice.connectivity.webservice.MessageService;
import com.pellarex.sincere.hospice.dialog.Msg;
import com.pellarex.sincere.hospice.object.Message;
import com.pellarex.sincere.hospice.security.SecurePreferences;

/**
 * @file MessageActivity
 * @brief View of a single message
 *
 * Shows the content of the message and lets the user
 * reply to it or forward it
 *
 */
public class MessageActivity extends AppCompatActivity {

    /**
     * Set to this activity in onCreate before init runs, because init needs it to open the
     * preferences store.
     */
    private Context context;
    /**
     * The message on screen, saved under "content" in onSaveInstanceState so a recreated activity
     * reads the same one back.
     */
    private Message content;
    private SecurePreferences prefs;
    /**
     * Name of the preferences store read for agencyID, userID and postToken when building replies,
     * forwards and the send request.
     */
    private static final String USERPREFERENCES = "userPreferences";

    @BindView(R.id.refreshOverlay)
    FrameLayout refreshOverlay;

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.tvSender)
    TextView sender;

    @BindView(R.id.tvDateSent)
    TextView dateSent;

    @BindView(R.id.tvMessage)
    TextView message;

    @BindView(R.id.rlReplyArea)
    LinearLayout replyArea;

    @BindView(R.id.btnSendMessage)
    FloatingActionButton sendMessage;

    @BindView(R.id.etMessageText)
    EditText messageContent;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before setupViews, since ButterKnife.bind looks the annotated
        // views up in it, and init then writes into those views.
        setContentView(R.layout.activity_message);
        context = this;
        setupViews();
        init(savedInstanceState);
    }

    private void setupViews(){
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);
        assert getSupportActionBar() != null;
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void init(Bundle savedInstanceState){
        prefs = new SecurePreferences(context, USERPREFERENCES, getString(R.string.db_master), true);
        if (savedInstanceState != null) {
            // Saved state is checked first, so a recreated screen keeps the message it showed
            // rather than rereading the intent.
            content = (Message) savedInstanceState.getSerializable("content");
        }else{
            content = (Message) getIntent().getSerializableExtra("content");
        }

        try{
            assert getSupportActionBar() != null;
            // Any exception in this block is caught at the end and only printed, so the screen
            // stays open with whatever was filled before it.
            getSupportActionBar().setTitle(content.getSubject());

            // Content / Detail of the message
            sender.setText((content.getToUser() == null ? content.getFromUser() : content.getToUser()));
            dateSent.setText(content.getSendDate());
            // The body is parsed as HTML inside an html element, so tags such as <br> render as
            // formatting rather than text.
            message.setText(Html.fromHtml("<html>" + content.getMessageText() + "</html>"));
            Msg.Print(Html.fromHtml("<html>" + content.getMessageText() + "</html>").toString());

            Msg.Print(""+ content.getMsgId());
            // Matches the sender choice above: with a toUser that user is shown and the reply area
            // is hidden; without one the fromUser is shown and a reply is allowed.
            replyArea.setVisibility(content.getToUser() != null ? View.GONE : View.VISIBLE);

            messageContent.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // The button hides while the box is empty and shows once it holds any
                    // character; the isShown checks skip calls when it is already in that state.
                    if(s.length()<=0){
                        if(sendMessage.isShown()){
                            sendMessage.hide();
                        }
                    }else{
                        if(!sendMessage.isShown()) {
                            sendMessage.show();
                        }
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            sendMessage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Message newMessage = new Message();
                    newMessage.setAgencyId(prefs.getString("agencyID"));
                    newMessage.setUserId(prefs.getString("userID"));
                    newMessage.setSubject("Re : " + content.getSubject());
                    // The reply quotes the whole original HTML body, then a break and ">>", then
                    // the typed text; body "Hi" and typed "OK" give "Hi<br></br>>>OK".
                    newMessage.setMessageText(content.getMessageText() + "<br></br>>>" + messageContent.getText().toString());
                    newMessage.setFromUserId(content.getFromUserId());

                    // With no network the tap does nothing and shows no message.
                    if (Check.isNetworkAvailable(context)) {
                        new SendMessage().execute(newMessage);
                    }
                }
            });
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putSerializable("content", content);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_message, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        switch (id){
            case android.R.id.home:
                finish();
                break;
            // Forwarding copies the body without any typed reply text and leaves sending to
            // CreateMessageActivity, which gets the draft under the same "content" key.
            case R.id.action_forward_message:
                Intent i = new Intent(context, CreateMessageActivity.class);
                Message forwardMessage = new Message();
                forwardMessage.setMessageText(content.getMessageText());
                forwardMessage.setSubject("Fwd : " + content.getSubject());
                forwardMessage.setAgencyId(prefs.getString("agencyID"));
                forwardMessage.setUserId(prefs.getString("userID"));
                forwardMessage.setFromUserId(content.getFromUserId());
                i.putExtra("content", forwardMessage);
                startActivity(i);
                break;
        }

        // Every item, handled or not, is reported as consumed.
        return true;
    }

    private class SendMessage extends AsyncTask<Message, Void, Boolean>{
        Message newMessage;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // The overlay covers the screen from here until onPostExecute hides it, whatever the
            // outcome.
            refreshOverlay.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(Message... params) {

            String response = MessageService.replyMessage(params[0], prefs.getString("postToken"), context);
            Log.w("Response result", response);

            assert response != null;
            // Every run of non-letter characters is removed before comparing, so "\"success\"\n"
            // counts as success; the match is case-sensitive, so "Success" does not.
            response = response.replaceAll("\\P{L}+", "");
            newMessage = params[0];

            return response.equals("success");
        }

        @Override
        protected void onPostExecute(Boolean result) {
            refreshOverlay.setVisibility(View.GONE);
            if(result){
                // On failure the screen stays open with the typed text kept, and the snackbar is
                // anchored to the sender view.
                finish();
            }else{
                Msg msg = new Msg();
                msg.SnackbarMessage("Failed to send message.", sender);
            }
        }
    }

}
