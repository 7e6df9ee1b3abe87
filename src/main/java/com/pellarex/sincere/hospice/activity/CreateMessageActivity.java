/*
 * Runs a compose screen for one message: the subject and body are filled from a Message passed in
 * the starting intent or restored after recreation, and recipients are picked from a user list
 * stored as JSON in encrypted preferences. Tapping the users label opens a checkbox dialog whose
 * adapter edits two strings, comma-ended user ids and space-ended names, plus a list of names used
 * to draw recipient chips; OK copies them into the labels. The send action turns the id label back
 * into a comma list and posts the message on a background task. A successful send sets a static
 * flag on MessagesFragment and closes the screen.
 */
package com.pellarex.sincere.hospice.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.ex.chips.BaseRecipientAdapter;
import com.android.ex.chips.RecipientEditTextView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.pellarex.sincere.hospice.R;
import com.pellarex.sincere.hospice.connectivity.Check;
import com.pellarex.sincere.hospice.connectivity.webservice.MessageService;
import com.pellarex.sincere.hospice.dialog.Msg;
import com.pellarex.sincere.hospice.fragment.MessagesFragment;
import com.pellarex.sincere.hospice.object.Message;
import com.pellarex.sincere.hospice.object.User;
import com.pellarex.sincere.hospice.security.SecurePreferences;

import java.util.ArrayList;
import java.util.List;

public class CreateMessageActivity extends AppCompatActivity {

    /**
     * Name of the preferences store opened in init; the same store supplies the user list, the
     * agency and user ids and the post token.
     */
    private static final String USERPREFERENCES = "userPreferences";
    private Context context;
    private SecurePreferences prefs;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.tvUsers)
    TextView users;
    @BindView(R.id.tvSelectedUsers)
    TextView selectedUser;
    @BindView(R.id.etSubject)
    EditText subject;
    @BindView(R.id.etMessage)
    EditText message;
    @BindView(R.id.llUsers)
    RelativeLayout rl;
    @BindView(R.id.retRecipients)
    RecipientEditTextView recipientsList;
    @BindView(R.id.refreshOverlay)
    FrameLayout refreshOverlay;
    /**
     * Draft this screen was opened with; it fills subject and body and is saved across recreation,
     * while the outgoing message is built fresh from the fields on send.
     */
    Message content;
    /**
     * Users offered in the picker; the adapter holds this same list and writes each user's checked
     * flag into it, so ticks persist between openings of the dialog.
     */
    List<User> userList;
    /**
     * Names of checked users in the order they were ticked; the OK handler rebuilds the chips from
     * it.
     */
    List<String> usList;
    ListView uList;
    BaseRecipientAdapter rAdapter;
    private UserAdapter adapter;
    private LinearLayout progressView;
    /**
     * Working copies used while the picker is open: selectedUsers holds ids each followed by a
     * comma, selectedUsersView holds names each followed by a space.
     */
    String selectedUsers, selectedUsersView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_message);
        this.context = this;
        setupViews();
        init(savedInstanceState);

    }

    private void setupViews() {
        ButterKnife.bind(this);
        setSupportActionBar(toolbar);

        assert getSupportActionBar() != null;
        getSupportActionBar().setTitle("Compose");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    private void init(Bundle savedInstanceState) {
        // Cleared on every open, so only a successful send from this screen leaves it true.
        MessagesFragment.sentMessage = false;
        prefs = new SecurePreferences(context, USERPREFERENCES, getString(R.string.db_master), true);
        userList = new ArrayList<>();
        usList = new ArrayList<>();

        Gson gson = new Gson();

        String json = prefs.getString("userList");

        // TypeToken keeps the element type, so Gson builds User objects rather than generic maps.
        userList = gson.fromJson(json, new TypeToken<ArrayList<User>>() {
        }.getType());


        adapter = new UserAdapter(context, userList);
        users.setOnClickListener(new selectUser());
        recipientsList.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());

        rAdapter = new BaseRecipientAdapter(0, this);

        recipientsList.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());
        recipientsList.setAdapter(rAdapter);
        recipientsList.dismissDropDownOnItemSelected(true);
        // The chip field can't be typed into; its content comes only from the picker's OK handler.
        recipientsList.setFocusable(false);
        recipientsList.setEnabled(false);


        // A saved state takes precedence over the intent so a recreated screen keeps its draft;
        // the body is stored as HTML and rendered with Html.fromHtml.
        if (savedInstanceState != null) {
            content = (Message) savedInstanceState.getSerializable("content");
            assert content != null;
            subject.setText(content.getSubject());
            message.setText(Html.fromHtml(content.getMessageText()));
        } else {
            content = (Message) getIntent().getSerializableExtra("content");
            subject.setText(content.getSubject());
            message.setText(Html.fromHtml(content.getMessageText()));
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The fields keep their typed text themselves; the draft they were filled from is saved
        // for init.
        outState.putSerializable("content", content);
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_create_message, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {

            case android.R.id.home:

                discardMessage();

                break;

            case R.id.action_send:

                // Send does nothing unless at least one recipient was confirmed in the picker, and
                // also does nothing when Check reports no network; neither case shows a message.
                if (!selectedUser.getText().toString().equals("")) {
                    Message newMessage = new Message();
                    newMessage.setAgencyId(prefs.getString("agencyID"));
                    newMessage.setUserId(prefs.getString("userID"));
                    newMessage.setSubject(subject.getText().toString());
                    newMessage.setMessageText(message.getText().toString());
                    // The label holds ids separated by spaces; for ids 3 and 7 it reads "3 7 " and
                    // is sent as "3,7,".
                    newMessage.setToUser(selectedUser.getText().toString().replace(" ", ","));

                    if (Check.isNetworkAvailable(context)) {
                        new SendMessage().execute(newMessage);
                    }
                }
                break;
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        discardMessage();
    }

    private void discardMessage() {
        // Only an empty subject and body close without asking; otherwise the dialog's Discard
        // finishes and Cancel keeps the screen open.
        if (subject.getText().toString().length() > 0 || message.getText().toString().length() > 0) {
            new MaterialDialog.Builder(context).title("Confirm Action")
                    .content("Message won't be saved. Are you sure you want to discard this message?")
                    .positiveText("Discard").positiveColorRes(R.color.accent_color)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                            finish();
                        }
                    }).negativeText("Cancel").negativeColorRes(R.color.accent_color)
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            dialog.dismiss();
                        }
                    }).show();
        } else {
            // The draft is put back on the intent before finishing.
            getIntent().putExtra("content", content);
            finish();
        }
    }

    /**
     * Opens the recipient picker. It first copies the label texts into the working strings, so
     * checkbox changes extend the current selection; OK writes the strings back to the labels and
     * redraws chips from usList, and Cancel only closes the dialog.
     */
    public class selectUser implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            selectedUsersView = !users.getText().toString().equalsIgnoreCase("") ? users.getText().toString() : "";

            // Spaces are turned back into commas to restore the format the adapter edits: "3 7 "
            // becomes "3,7,".
            selectedUsers = !selectedUser.getText().toString().equalsIgnoreCase("") ? selectedUser.getText().toString().replace(" ", ",") : "";

            View tempView = getLayoutInflater().inflate(R.layout.custom_users_list, null);
            uList = (ListView) tempView.findViewById(R.id.lvUserList);
            uList.setAdapter(adapter);
            progressView = (LinearLayout) tempView.findViewById(R.id.llProgress);
            // The users come from userList already in memory, so the dialog's progress row stays
            // hidden.
            progressView.setVisibility(View.GONE);

            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setView(tempView);
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                    users.setText(selectedUsersView);
                    selectedUser.setText(selectedUsers.replace(",", " "));

                    // Clearing first lets the chips be rebuilt from usList without repeating those
                    // already shown.
                    recipientsList.setText("");

                    // A failing submitItem is printed and the remaining loop is skipped; the
                    // labels set above stay updated either way.
                    try {

                        for (int ii = 0; ii < usList.size(); ii++) {
                            recipientsList.submitItem(usList.get(ii), "");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    recipientsList.invalidate();
                    recipientsList.refreshDrawableState();

                    // The users label takes the chip field's width and height as measured in its
                    // last layout pass.
                    ViewGroup.LayoutParams params = users.getLayoutParams();
                    params.height = recipientsList.getHeight();
                    params.width = recipientsList.getWidth();

                    users.setLayoutParams(params);
                    users.invalidate();

                }
            });


            builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialogInterface, int i) {

                }
            });

            builder.show();

        }

    }

    /**
     * Rows are checkboxes bound to userList; each tick or untick updates the user's flag, the
     * activity's two selection strings and usList together.
     */
    private class UserAdapter extends BaseAdapter {
        List<User> userList;
        Context context;

        UserAdapter(Context context, List<User> userList) {
            this.context = context;
            this.userList = userList;
        }

        @Override
        public int getCount() {
            return userList.size();
        }

        @Override
        public Object getItem(int position) {
            return userList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;

            if (convertView == null) {
                LayoutInflater inflater;
                inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                convertView = inflater.inflate(R.layout.custom_user_list_row, parent, false);

                holder = new ViewHolder();

                holder.cbUser = (CheckBox) convertView.findViewById(R.id.userChecBox);

                convertView.setTag(holder);
            } else {

                holder = (ViewHolder) convertView.getTag();
                // A recycled row still carries the listener for the user it showed before;
                // removing it keeps the setChecked call below from adding or removing that other
                // user.
                holder.cbUser.setOnCheckedChangeListener(null);
            }

            holder.cbUser.setChecked(userList.get(position).isChecked());
            holder.cbUser.setText(userList.get(position).getName());

            holder.cbUser.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    userList.get(position).setChecked(isChecked);

                    if (isChecked) {
                        // Each id is appended with a trailing comma, so two ticks of ids 3 and 7
                        // give "3,7,".
                        selectedUsers = selectedUsers + userList.get(position).getUserId() + ",";
                        selectedUsersView = selectedUsersView + holder.cbUser.getText().toString() + " ";
                        usList.add(userList.get(position).getName());
                        Msg.Print("added " + selectedUsers);
                        Msg.Print("added view" + selectedUsersView);
                    } else {
                        // Prefixing a comma lets every id, the first included, be matched as
                        // ",id,": removing 3 from "3,7," gives ",3,7," then ",7," then "7,".
                        selectedUsers = ("," + selectedUsers).replace("," + userList.get(position).getUserId() + ",", ",").substring(1);
                        // The name is removed by text replacement; its trailing space stays in the
                        // string.
                        selectedUsersView = selectedUsersView.replace(holder.cbUser.getText().toString(), "");
                        usList.remove(userList.get(position).getName());
                        Msg.Print("removed " + selectedUsers);
                        Msg.Print("removed view " + selectedUsersView);
                    }
                }
            });
            return convertView;
        }

        private class ViewHolder {
            CheckBox cbUser;
        }
    }

    /**
     * Posts one message off the main thread while an overlay covers the form; the result decides
     * whether the screen closes.
     */
    private class SendMessage extends AsyncTask<Message, Void, Boolean> {

        Message newMessage;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            refreshOverlay.setVisibility(View.VISIBLE);
        }

        @Override
        protected Boolean doInBackground(Message... params) {
            String response = MessageService.sendMessage(params[0], prefs.getString("postToken"), context);
            Log.w("Response result", String.valueOf(response));

            // No reply, as when the server refuses the request, counts as a failed send.
            if (response == null) {
                return false;
            }
            // Every run of non-letter characters is stripped before comparing, so a reply such as
            // "success" wrapped in quotes or followed by a newline still matches.
            response = response.replaceAll("\\P{L}+", "");

            newMessage = params[0];

            return response.equals("success");
        }

        @Override
        protected void onPostExecute(Boolean result) {
            refreshOverlay.setVisibility(View.GONE);

            if (result) {
                // The flag is set before finish so MessagesFragment can see that a message went
                // out.
                MessagesFragment.sentMessage = true;
                finish();
            } else {
                Msg msg = new Msg();
                // On failure the form keeps its text for another attempt; the snackbar is anchored
                // to the subject field.
                msg.SnackbarMessage("Failed to send message.", subject);
            }
        }
    }
}
