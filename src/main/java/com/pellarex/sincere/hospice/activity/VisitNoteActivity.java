/*
 * Shows, creates, saves, validates, e-signs and unsigns the note for one visit plan, using a
 * WebView for the note form and an AsyncTask for every NoteService call. Startup reads ids from
 * the saved state or the intent and runs getCreatedNote. If the server returns a note, its HTML
 * pages are merged and shown; otherwise getNoteTypes fills the spinner, and choosing a type loads
 * a blank template through getNoteTemplate. Menu items call scripts in the page, and the page
 * answers through MyJavaScriptInterface, which starts the save and validate tasks. The flags
 * hasCreatedNote, isReviewed, isSigned and isEnabled are set by the tasks and decide what
 * onPrepareOptionsMenu shows.
 */
package com.pellarex.sincere.hospice.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.pellarex.sincere.hospice.R;
import com.pellarex.sincere.hospice.connectivity.webservice.NoteService;
import com.pellarex.sincere.hospice.dialog.Msg;
import com.pellarex.sincere.hospice.helper.CalendarHelper;
import com.pellarex.sincere.hospice.object.Note;
import com.pellarex.sincere.hospice.object.NoteField;
import com.pellarex.sincere.hospice.object.PatientVisitNote;
import com.pellarex.sincere.hospice.object.VisitNote;
import com.pellarex.sincere.hospice.security.SecurePreferences;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Background threads assign createNotes, noteTemplates and noteTypes. onPostExecute and the menu
 * callbacks then read them on the UI thread, so the tasks share state only through these fields.
 */
public class VisitNoteActivity extends AppCompatActivity {


    /**
     * Preference file name given to SecurePreferences. The keys read from it here are userID,
     * userToken, agencyID and postToken.
     */
    private static final String USERPREFERENCES = "userPreferences";
    Context context;
    private SecurePreferences prefs;

    /**
     * Pages of the visit's existing note, as returned by getCreatedNote. Index 0 supplies the note
     * id, visit-note id, label, status and signer. Each page's HTML is appended in list order. If
     * the service call throws, the list keeps its previous value.
     */
    List<VisitNote> createNotes;
    /**
     * Choices for the note-type spinner. A spinner position is used directly as an index into this
     * list in onItemSelected.
     */
    List<Note> noteTypes;
    /**
     * Result of getNoteTemplate. Only element 0 is read.
     */
    List<Note> noteTemplates;

    Spinner noteType;
    EditText eSignDate;
    ProgressBar pb;
    DatePicker datePicker;

    Button save, cancel;

    WebView note;

    Toolbar toolbar;
    LinearLayout notesSelection;
    StringBuilder mergedHtml;
    NoteAdapter adapter;

    TextView noteStatus, visitDateTv;
    SwipeRefreshLayout swipeLayout;

    /**
     * Recomputed on each press of Sign Note from the date and PIN fields.
     */
    Boolean canSign = false;
    /**
     * Set after a successful server validation or a loaded "Reviewed" status. onPrepareOptionsMenu
     * shows E-sign only while it is true.
     */
    Boolean isReviewed = false;
    /**
     * When true, Unsign replaces Validate, Save and Change in the menu.
     */
    Boolean isSigned = false;
    /**
     * Enables or disables all five note actions together. It starts false, so Save can't be
     * pressed before the first load sets noteId.
     */
    Boolean isEnabled = false;
    /**
     * True once a loaded note is shown. It is false while choosing a type or previewing a
     * template, and that hides Change, Validate, E-sign and Unsign.
     */
    Boolean hasCreatedNote = false;
    /**
     * Set when the user confirms Change. It makes the next Save also send changeNote; changeNote's
     * success clears it.
     */
    Boolean forNoteChange = false;

    String agencyId, userId, userToken, visitDate, patientId, visitNoteId, status;
    /**
     * noteId holds the literal string "null", not Java null, to mean the visit has no note yet.
     * Save tests for it to choose between posting fields and creating a note. isFromList is a
     * string later read with Boolean.parseBoolean.
     */
    String isViewable, visitPlanId, patientNameText, isFromList, noteId, noteTemplateId;
    PatientVisitNote selectedVisitNote;

    @SuppressLint({"AddJavascriptInterface", "SetJavaScriptEnabled"})
    @Override
    protected void onCreate(Bundle savedInstanceState) {


        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_visit_note);

        context = this;
        // Opened before any task runs, because every task reads tokens or ids from it.
        prefs = new SecurePreferences(context, USERPREFERENCES, getString(R.string.db_master), true);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        noteType = (Spinner) findViewById(R.id.spnNoteLabel);
        note = (WebView) findViewById(R.id.wvNote);
        save = (Button) findViewById(R.id.btnSave);
        cancel = (Button) findViewById(R.id.btnCancel);
        notesSelection = (LinearLayout) findViewById(R.id.llSpinner);
        pb = (ProgressBar) findViewById(R.id.pbLoading);
        noteStatus = (TextView) findViewById(R.id.tvNoteStatus);
        visitDateTv = (TextView) findViewById(R.id.tvVisitDate);


        setSupportActionBar(toolbar);
        createNotes = new ArrayList<>();
        noteTypes = new ArrayList<>();
        noteTemplates = new ArrayList<>();

        // The spinner row is hidden but keeps its space until getNoteTypes shows it. The status
        // and date lines take no space until a note is loaded.
        notesSelection.setVisibility(View.INVISIBLE);
        noteStatus.setVisibility(View.GONE);
        visitDateTv.setVisibility(View.GONE);

        // Later replaced by the note label or by "Create Visit Note", depending on which path the
        // first load takes.
        setTitle("Loading.....");

        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);

        // Pull-to-refresh reruns the note load. That task skips its progress dialog while the
        // swipe spinner is showing.
        swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                new getCreatedNote().execute();
            }
        });

        swipeLayout.setColorSchemeResources(R.color.accent_color);

        // isFromList is read first because it decides which set of keys the rest of setup reads.
        if (savedInstanceState != null) {
            isFromList = savedInstanceState.getString("isFromList");
        } else {
            isFromList = getIntent().getStringExtra("isFromList");
        }


        // List path: ids come with a PatientVisitNote object, and patientName and isViewable are
        // not read here.
        if (Boolean.parseBoolean(isFromList)) {
            if (savedInstanceState != null) {
                selectedVisitNote = (PatientVisitNote) savedInstanceState.getSerializable("visitNote");
                patientId = savedInstanceState.getString("patientId");
                agencyId = savedInstanceState.getString("agencyId");
                userId = savedInstanceState.getString("userId");
            } else {
                selectedVisitNote = (PatientVisitNote) getIntent().getSerializableExtra("visitNote");
                patientId = getIntent().getStringExtra("patientId");
                agencyId = getIntent().getStringExtra("agencyId");
                userId = getIntent().getStringExtra("userId");
            }

            // A visit-note id of "0" means no note exists yet, so the signed-in user's id is used.
            // Otherwise the note owner's id is kept, and getCreatedNote later compares it with the
            // stored userID to decide read-only mode. Example: "00" fails the string test, but
            // parseInt gives 0, so it takes the same branch. A non-numeric id other than "0" makes
            // parseInt throw.
            if (selectedVisitNote.getVisitNoteId().equalsIgnoreCase("0") || Integer.parseInt(selectedVisitNote.getVisitNoteId()) == 0) {
                userId = prefs.getString("userID");
            } else {
                userId = selectedVisitNote.getUserId();
            }
            Log.i("selected user id", selectedVisitNote.getUserId());
            Log.i("selected user id1", userId);


            // On this path the token always comes from preferences, whatever the intent carries.
            userToken = prefs.getString("userToken");
            visitDate = selectedVisitNote.getVisitDate();
            visitPlanId = selectedVisitNote.getVisitPlanId();

        } else {
            // Non-list path: every value comes from one source, either the bundle written by
            // onSaveInstanceState or the starting intent.
            if (savedInstanceState != null) {


                patientId = savedInstanceState.getString("patientId");
                agencyId = savedInstanceState.getString("agencyId");
                userId = savedInstanceState.getString("userId");
                userToken = savedInstanceState.getString("userToken");
                visitDate = savedInstanceState.getString("visitDate");
                visitPlanId = savedInstanceState.getString("visitPlanId");
                isViewable = savedInstanceState.getString("isViewable");
                patientNameText = savedInstanceState.getString("patientName");

            } else {
                patientId = getIntent().getStringExtra("patientId");
                agencyId = getIntent().getStringExtra("agencyId");
                userId = getIntent().getStringExtra("userId");
                visitDate = getIntent().getStringExtra("visitDate");
                visitPlanId = getIntent().getStringExtra("visitPlanId");
                userToken = getIntent().getStringExtra("userToken");
                isViewable = getIntent().getStringExtra("isViewable");
                patientNameText = getIntent().getStringExtra("patientName");
            }
        }

        // Must run after the ids above are set, because doInBackground reads userId, visitPlanId
        // and patientId.
        new getCreatedNote().execute();

        final MyJavaScriptInterface myJavaScriptInterface = new MyJavaScriptInterface(this);


        // The page's scripts reach MyJavaScriptInterface under the name AndroidFunction.
        // JavaScript must be enabled for the loadUrl("javascript:...") calls made by the menu and
        // the touch listeners.
        note.addJavascriptInterface(myJavaScriptInterface, "AndroidFunction");
        // Pinch zoom stays on while the on-screen zoom buttons are hidden.
        note.getSettings().setDisplayZoomControls(false);
        note.getSettings().setBuiltInZoomControls(true);
        note.getSettings().setJavaScriptEnabled(true);
        // Setting an adapter on a Spinner selects position 0 and fires this listener. So
        // getNoteTypes loads the first template without a tap.
        noteType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Cleared on each selection so a newly loaded note starts from an empty buffer.
                mergedHtml = new StringBuilder();
                String params[] = new String[2];
                // params[0] is the template id and params[1] the page number, the order
                // getNoteTemplate passes them to NoteService. The template id is also kept for
                // Save.
                params[0] = noteTypes.get(position).getNoteTemplateId();
                noteTemplateId = noteTypes.get(position).getNoteTemplateId();
                Log.v("Page no: ", noteTypes.get(position).getPageNo() + " " + noteTypes.get(position).getNoteTemplateId());
                params[1] = noteTypes.get(position).getPageNo();

                invalidateOptionsMenu();

                new getNoteTemplate().execute(params);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

    }

    @Override
    public void onBackPressed() {
        // Closes straight away; any edits still in the page are not sent.
        finish();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_create_visit_note, menu);
        return true;
    }

    /**
     * Runs again after each invalidateOptionsMenu in the tasks. The flags are read in order, so
     * the isSigned block overrides the Validate, Save and Change visibility set just above it.
     * Example: hasCreatedNote=true, isReviewed=true, isSigned=false shows Change, Validate, E-sign
     * and Save and hides Unsign. Without a created note, Save's visibility is left as it already
     * is.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Enabled state is independent of visibility: a visible item can still be greyed out for a
        // note owned by another user.
        menu.findItem(R.id.action_esign).setEnabled(isEnabled);
        menu.findItem(R.id.action_validate).setEnabled(isEnabled);
        menu.findItem(R.id.action_save).setEnabled(isEnabled);
        menu.findItem(R.id.action_unsign).setEnabled(isEnabled);
        menu.findItem(R.id.action_change).setEnabled(isEnabled);

        if (hasCreatedNote) {
            menu.findItem(R.id.action_change).setVisible(true);

            menu.findItem(R.id.action_validate).setVisible(true);
            // Validate is pinned to the action bar while a note exists, and moved back to the
            // overflow when none does.
            menu.findItem(R.id.action_validate).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
            if (isReviewed) {
                menu.findItem(R.id.action_esign).setVisible(true);
            } else {
                menu.findItem(R.id.action_esign).setVisible(false);
            }
            // A signed note offers only Unsign among the edit actions. E-sign visibility still
            // follows isReviewed from above.
            if (isSigned) {
                menu.findItem(R.id.action_unsign).setVisible(true);
                menu.findItem(R.id.action_validate).setVisible(false);
                menu.findItem(R.id.action_save).setVisible(false);
                menu.findItem(R.id.action_change).setVisible(false);

            } else {
                menu.findItem(R.id.action_unsign).setVisible(false);
                menu.findItem(R.id.action_validate).setVisible(true);

                menu.findItem(R.id.action_save).setVisible(true);
                menu.findItem(R.id.action_change).setVisible(true);
            }
        } else {
            menu.findItem(R.id.action_change).setVisible(false);
            menu.findItem(R.id.action_esign).setVisible(false);
            menu.findItem(R.id.action_unsign).setVisible(false);

            menu.findItem(R.id.action_validate).setVisible(false);
            menu.findItem(R.id.action_validate).setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
        }


        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();

        switch (id) {
            case android.R.id.home:
                finish();
                break;
            case R.id.action_save:
                // A real noteId means a note exists, so the page is asked to post its field values
                // back through getInputIdAndValue, which copies status into each field. With the
                // "null" sentinel, a new note is created from the template chosen in the spinner.
                if (!noteId.equalsIgnoreCase("null")) {
                    note.loadUrl("javascript:getInputIdAndValue()");
                    status = "In Progress";
                } else {
                    // The create payload carries the template, visit plan, user and agency, but no
                    // note id.
                    VisitNote newNote = new VisitNote();
                    newNote.setTemplateId(noteTemplateId);
                    newNote.setVisitPlanId(visitPlanId);
                    newNote.setUserId(userId);
                    newNote.setAgencyId(agencyId);
                    new createNewNote().execute(newNote);
                }

                // After a confirmed type change, Save also sends changeNote with the current
                // visit-note and note ids. It runs alongside the save or create task started
                // above.
                if (forNoteChange) {
                    VisitNote changeNote = new VisitNote();
                    changeNote.setVisitNoteId(visitNoteId);
                    changeNote.setTemplateId(noteTemplateId);
                    changeNote.setNoteId(noteId);
                    changeNote.setUserId(userId);
                    changeNote.setAgencyId(agencyId);

                    new changeNote().execute(changeNote);
                }


                break;
            case R.id.action_validate:
                // Runs the page's validation script. Its result comes back through getValidation.
                note.loadUrl("javascript:getValidationErrors()");

                break;
            case R.id.action_change:
                // Confirming only sets forNoteChange and reloads the type list, which shows the
                // spinner. Nothing is sent until the user presses Save.
                AlertDialog.Builder dialog = new AlertDialog.Builder(context);
                dialog.setTitle("Changing the note type will overwrite the note that has already been created for this visit.");
                dialog.setMessage("Do you want to proceed and overwrite the existing note?");

                dialog.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setTitle("Loading...");
                        forNoteChange = true;
                        new getNoteTypes().execute();

                    }
                });

                dialog.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                dialog.show();
                break;

            case R.id.action_esign:
                eSignDialog();
                break;
            case R.id.action_unsign:
                unSignDialog();
                break;
            // The pathways screen receives only the visit plan id.
            case R.id.action_clinical_pathways:
                Intent i = new Intent(context, ClinicalInstructionsActivity.class);
                i.putExtra("visitPlanId", visitPlanId);
                startActivity(i);
                break;
        }


        // Returns true for every item, including ones not handled by the switch.
        return true;
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle savedInstanceState) {
        // The keys onCreate reads back when the activity is recreated.
        savedInstanceState.putString("isFromList", isFromList);
        // On the non-list path selectedVisitNote is null. onCreate reads "visitNote" back only on
        // the list path.
        savedInstanceState.putSerializable("visitNote", selectedVisitNote);
        savedInstanceState.putString("patientId", patientId);
        savedInstanceState.putString("agencyId", agencyId);
        savedInstanceState.putString("userId", userId);
        savedInstanceState.putString("userToken", userToken);
        savedInstanceState.putString("visitDate", visitDate);
        savedInstanceState.putString("visitPlanId", visitPlanId);
        savedInstanceState.putString("isViewable", isViewable);
        savedInstanceState.putString("patientName", patientNameText);
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Builds a new sign dialog on every call, including when esignNote reopens it after a failed
     * attempt. The date field is filled from visitDate and disabled, so the user only types the
     * PIN.
     */
    public void eSignDialog() {


        // Device's Wi-Fi IPv4 address, sent along with the signature
        WifiManager wifiMan = (WifiManager) context.getSystemService(
                WIFI_SERVICE);
        WifiInfo wifiInf = wifiMan.getConnectionInfo();
        // getIpAddress holds the first octet in its low byte. Example: 0x0A01A8C0 formats as
        // 192.168.1.10. Masking with 0xff after each shift keeps the top octet positive even when
        // the int is negative. A device not connected to Wi-Fi reports 0, which gives 0.0.0.0.
        int ipAddress = wifiInf.getIpAddress();
        final String ip = String.format("%d.%d.%d.%d",
                (ipAddress & 0xff), (ipAddress >> 8 & 0xff),
                (ipAddress >> 16 & 0xff), (ipAddress >> 24 & 0xff));

        View tempView = getLayoutInflater().inflate(R.layout.dialog_esign, null);
        final EditText pin = (EditText) tempView.findViewById(R.id.etPin);
        // Kept in a field so pickDate's Set button can write into the same EditText.
        eSignDate = (EditText) tempView.findViewById(R.id.etDate);


        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(tempView);
        // Only the two buttons close the dialog; back and outside taps are ignored.
        builder.setCancelable(false);

        eSignDate.setText(visitDate);
        eSignDate.setEnabled(false);
        builder.setPositiveButton("Sign Note", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

                // The date is preset and locked, so this check fails only when visitDate was null
                // or empty.
                if (TextUtils.isEmpty(eSignDate.getText().toString())) {
                    eSignDate.setError("Required field!");
                    canSign = false;
                } else {
                    canSign = true;
                }
                // An empty pin also stops the signing; a pin does not undo an empty date.
                if (TextUtils.isEmpty(pin.getText().toString())) {
                    pin.setError("Required field!");
                    canSign = false;
                }

                if (canSign) {

                    VisitNote note = new VisitNote();
                    // Takes the visit-note id from page 0 of the loaded note. This dialog is
                    // reached only while a note is loaded, because E-sign shows only with
                    // hasCreatedNote.
                    note.setVisitNoteId(createNotes.get(0).getVisitNoteId());
                    note.setPin(pin.getText().toString());
                    note.setSignDate(eSignDate.getText().toString());
                    note.setIpAddress(ip);
                    note.setUserId(userId);
                    note.setAgencyId(agencyId);

                    new esignNote().execute(note);
                }

            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });


        builder.show();
    }

    /**
     * Same IP capture as signing, but only a confirmation is needed, with no PIN or date.
     */
    public void unSignDialog() {

        WifiManager wifiMan = (WifiManager) context.getSystemService(
                WIFI_SERVICE);
        WifiInfo wifiInf = wifiMan.getConnectionInfo();
        int ipAddress = wifiInf.getIpAddress();
        final String ip = String.format("%d.%d.%d.%d",
                (ipAddress & 0xff), (ipAddress >> 8 & 0xff),
                (ipAddress >> 16 & 0xff), (ipAddress >> 24 & 0xff));
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(false);
        builder.setTitle("Unsign Note");
        builder.setMessage("This will remove your signature from this note. Continue?");
        builder.setPositiveButton("Unsign Note", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {


                VisitNote note = new VisitNote();
                // Targets the same loaded note as signing, through page 0's visit-note id.
                note.setVisitNoteId(createNotes.get(0).getVisitNoteId());
                note.setIpAddress(ip);
                note.setUserId(userId);
                note.setAgencyId(agencyId);

                new unSignNote().execute(note);


            }
        });

        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });


        builder.show();
    }

    /**
     * Spinner rows for note types. The closed view and the dropdown rows both come from
     * getCustomView, which inflates a fresh row on each call and fills only tvContent with the
     * note label.
     */
    private class NoteAdapter extends BaseAdapter {

        Context context;
        List<Note> noteTypes;

        public NoteAdapter(Context context,
                           List<Note> noteTypes) {

            this.context = context;
            this.noteTypes = noteTypes;

        }

        @Override
        public int getCount() {
            return noteTypes.size();
        }

        @Override
        public Object getItem(int i) {
            return noteTypes.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row position doubles as the item id.
            return i;
        }

        @Override
        public View getDropDownView(int position, View cnvtView, ViewGroup prnt) {
            return getCustomView(position, cnvtView, prnt);
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {
            return getCustomView(pos, convertView, parent);
        }

        public View getCustomView(final int position, View convertView, ViewGroup parent) {
            View mySpinner = getLayoutInflater().inflate(R.layout.custom_listview_item_with_two_lines, parent, false);

            TextView main_text = (TextView) mySpinner.findViewById(R.id.tvContent);
            main_text.setText(noteTypes.get(position).getNoteLabel());
            return mySpinner;
        }
    }

    /**
     * Posts the field list built by getInputIdAndValue with the stored postToken. execute receives
     * the list as the single element of the varargs array.
     */
    private class answerNote extends AsyncTask<List<NoteField>, Void, Boolean> {

        String response1;

        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(context);
            pd.setMessage("Saving....");
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected Boolean doInBackground(List<NoteField>... params) {

            String response = NoteService.answerNote(params[0], prefs.getString("postToken"), context);
            // The raw text is kept so a failure can show the server's own message.
            response1 = response;

            // Every run of non-letter characters is stripped before comparing. Example: a body of
            // "success" in quotes with a newline reduces to success and passes. The comparison
            // keeps case, so "Success" fails.
            return response.replaceAll("\\P{L}+", "").equals("success");
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            pd.dismiss();
            if (result) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage("Visit note saved!");
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The reload starts only after Ok is tapped, so the refreshed note
                        // replaces the page once the dialog is gone.
                        new getCreatedNote().execute();
                    }
                });

                builder.show();
            } else {
                Msg.Dialog(response1, context);
            }
        }
    }

    /**
     * Unsign request with the stored postToken. On success it re-enables the page inputs, then
     * reloads the note, which recomputes isSigned and the menu.
     */
    private class unSignNote extends AsyncTask<VisitNote, Void, Boolean> {

        String response1;

        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(context);
            pd.setMessage("Unsigning note...");
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected Boolean doInBackground(VisitNote... params) {
            final String response = NoteService.unSignNote(params[0], prefs.getString("postToken"), context);
            response1 = response;
            Log.w("Response result", response);
            return response.replaceAll("\\P{L}+", "").equals("success");
        }

        @Override
        protected void onPostExecute(Boolean result) {
            pd.dismiss();
            if (result) {
                Msg.Dialog("Visit note successfully unsigned.", context);
                note.loadUrl("javascript:enableInput()");
                new getCreatedNote().execute();
            } else {
                Msg.Dialog(response1, context);
            }
        }
    }

    /**
     * Sign request. On failure the server text is shown, and Ok reopens the sign dialog so the PIN
     * can be typed again.
     */
    private class esignNote extends AsyncTask<VisitNote, Void, Boolean> {
        String response1;

        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(context);
            pd.setMessage("Signing note...");
            pd.setCancelable(false);
            pd.show();
        }


        @Override
        protected Boolean doInBackground(VisitNote... params) {

            final String response = NoteService.eSignNote(params[0], prefs.getString("postToken"), context);
            Log.w("Response result", response);
            response1 = response;
            return response.replaceAll("\\P{L}+", "").equals("success");
        }

        @Override
        protected void onPostExecute(Boolean result) {
            pd.dismiss();
            if (result) {
                Msg.Dialog("Visit note successfully e-signed.", context);
                new getCreatedNote().execute();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage(response1);
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        eSignDialog();
                    }
                });

                builder.show();
            }
        }
    }

    /**
     * Sends the note-type change. The response body is only logged; a failure shows fixed text.
     */
    private class changeNote extends AsyncTask<VisitNote, Void, Boolean> {

        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(context);
            pd.setMessage("Saving note...");
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected Boolean doInBackground(VisitNote... params) {

            final String response = NoteService.changeNote(params[0], prefs.getString("postToken"), context);
            Log.w("Response result", response);
            return response.replaceAll("\\P{L}+", "").equals("success");
        }

        @Override
        protected void onPostExecute(Boolean result) {
            pd.dismiss();
            if (result) {
                Msg.Dialog("Visit note successfully saved.", context);
                // The change is sent once; later saves only save the fields.
                forNoteChange = false;
                status = "In Progress";
                new getCreatedNote().execute();
            } else {
                Msg.Dialog("Failed to save visit note.", context);
            }
        }
    }

    /**
     * Creates the note on the server. The reload after success picks up the new note id, so the
     * next Save takes the field-posting path instead of creating again.
     */
    private class createNewNote extends AsyncTask<VisitNote, Void, Boolean> {

        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(context);
            pd.setMessage("Saving note...");
            pd.setCancelable(false);
            pd.show();
        }

        @Override
        protected Boolean doInBackground(VisitNote... params) {

            final String response = NoteService.createNewNote(params[0], prefs.getString("postToken"), context);
            Log.w("Response result", response);
            return response.replaceAll("\\P{L}+", "").equals("success");
        }

        @Override
        protected void onPostExecute(Boolean result) {
            pd.dismiss();
            if (result) {
                Msg.Dialog("Visit note successfully created.", context);
                status = "In Progress";
                new getCreatedNote().execute();
            } else {
                Msg.Dialog("Failed to create visit note.", context);
            }
        }
    }

    /**
     * Touch listener that, on finger-up, opens a date picker set to today and writes the chosen
     * date into eSignDate. Returning false on ACTION_UP lets the view handle the tap as well.
     * Returning true consumes every other action.
     */
    public class pickDate implements View.OnTouchListener {

        @Override
        public boolean onTouch(View v, MotionEvent event) {

            switch (event.getAction()) {

                case MotionEvent.ACTION_UP:

                    View tempView = getLayoutInflater().inflate(R.layout.dialog_date_picker, null);

                    datePicker = (DatePicker) tempView.findViewById(R.id.datePicker);


                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setView(tempView);

                    Calendar c = Calendar.getInstance();
                    int mYear = c.get(Calendar.YEAR);
                    int mMonth = c.get(Calendar.MONTH);
                    int mDay = c.get(Calendar.DAY_OF_MONTH);

                    // Calendar months are zero-based, as DatePicker expects. Example: March is
                    // passed as 2.
                    datePicker.updateDate(mYear, mMonth, mDay);

                    builder.setPositiveButton("Set", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int i) {

                            // CalendarHelper.parseDate takes month, day, year in that order, and
                            // the month is DatePicker's zero-based value.
                            eSignDate.setText(CalendarHelper.parseDate(datePicker.getMonth(), datePicker.getDayOfMonth(), datePicker.getYear()));
                            eSignDate.refreshDrawableState();

                        }
                    });

                    builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialogInterface, int i) {

                        }
                    });

                    builder.show();
                    return false;
            }
            return true;
        }
    }

    public class MyJavaScriptInterface {

        Context mContext;

        MyJavaScriptInterface(Context c) {
            mContext = c;
        }

        @JavascriptInterface
        public void getHtml(String html) {
            // Only logs the markup the page sends; nothing is stored.
            Log.v("html content ", html);
        }

        /**
         * Expects JSON holding an "inputs" array of objects with fieldName and fieldValue. Inputs
         * whose fieldName is empty are skipped, and each kept field is stamped with the current
         * noteId, userId, agencyId and status. Example: three inputs, one with an empty name, give
         * two NoteFields. A missing key or bad JSON throws, so nothing is posted and only a stack
         * trace is printed.
         */
        @JavascriptInterface
        public void getInputIdAndValue(String message) {
            Log.d("result", message);
            List<NoteField> noteField = new ArrayList<>();
            try {
                JSONObject reader = new JSONObject(message);

                JSONArray jArray = reader.getJSONArray("inputs");

                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject array = jArray.getJSONObject(i);

                    NoteField newNote = new NoteField();

                    if(!array.getString("fieldName").equals("")) {
                        newNote.setFieldName(array.getString("fieldName"));
                        newNote.setFieldValue(array.getString("fieldValue"));

                        newNote.setNoteId(noteId);
                        newNote.setUserId(userId);
                        newNote.setAgencyId(agencyId);
                        newNote.setStatus(status);
                        noteField.add(newNote);

                        Log.v("count", i + array.getString("fieldName"));
                    }
                }

                // Logs each kept field again, numbered by its index in the filtered list.
                for (int i = 0; i< noteField.size(); i++){

                    Log.v("count", i + noteField.get(i).getFieldName());
                }

                // The page calls in on the WebView's own thread; the task and its dialogs start on
                // the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        new answerNote().execute(noteField);
                    }
                });


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Hands the message to the UI thread, because showValidation builds a dialog or starts a
         * task.
         */
        @JavascriptInterface
        public void getValidation(final String message){
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showValidation(message);
                }
            });
        }

        private void showValidation(String message){
            // The message must be a whole number, or parseInt throws. Any non-zero count shows the
            // required-fields warning and stops. Zero starts server validation. Example: "2"
            // warns, while "0" runs validateNote.
            if(Integer.parseInt(message) != 0){
                AlertDialog.Builder dialog = new AlertDialog.Builder(context);
                dialog.setMessage("Please check for required fields...");
                dialog.setNeutralButton("", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                dialog.show();
                Log.d("Not Validated", message);
            }
            else{
            new validateNote().execute();
                Log.d("Validated", message);
            }
        }
    }

    /**
     * Server validation by agency and page 0's visit-note id, using userToken rather than
     * postToken. A null response gives fixed failure text, and any exception yields false.
     */
    private class validateNote extends AsyncTask<String, Void, Boolean> {
        ProgressDialog pd;
        String response1;


        @Override
        protected void onPreExecute() {
            pd = new ProgressDialog(context);

            pd.setMessage("Validating note...");
            pd.setCancelable(false);
            pd.show();
            super.onPreExecute();
        }

        @Override
        protected Boolean doInBackground(String... params) {
            Boolean b = null;
            try {
                final String response = NoteService.validateNote(agencyId, createNotes.get(0).getVisitNoteId(), prefs.getString("userToken"), context);
                if (response != null) {
                    response1 = response;
                    b = response.replaceAll("\\P{L}+", "").equals("success");
                } else {
                    response1 = "Failed to validate visit note.";
                    b = false;
                }
            } catch (Exception e) {
                b = false;
            }
            return b;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            pd.dismiss();
            if (!result) {
                Msg.Dialog(response1, context);
            } else {
                // Success makes E-sign visible and sets status to "Reviewed". Ok then posts the
                // fields again with that status through getInputIdAndValue and answerNote, and
                // answerNote's success reloads the note.
                isReviewed = true;
                invalidateOptionsMenu();

                status = "Reviewed";

                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage("Note validated!");
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        note.loadUrl("javascript:getInputIdAndValue()");
                    }
                });

                builder.show();
            }


        }
    }

    /**
     * Central load for the visit's note. Its result decides between showing an existing note,
     * editable or read-only by owner, and falling back to the note-type picker.
     */
    private class getCreatedNote extends AsyncTask<String, String, String> {

        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            pd = new ProgressDialog(context);

            pd.setMessage("Loading...");
            pd.setCancelable(false);
            // The dialog is skipped for swipe refreshes. onPostExecute tests the same flag before
            // dismissing and only then clears the swipe spinner, so each path closes the indicator
            // it opened.
            if (!swipeLayout.isRefreshing()) {
                pd.show();
            }
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... params) {

            try {
                // The agency comes from preferences, not from the agencyId field. userId is the
                // note owner's id on the list path.
                createNotes = NoteService.getCreatedNote(prefs.getString("agencyID"), userId, visitPlanId, patientId, prefs.getString("userToken"), VisitNoteActivity.this);

            } catch (Exception e) {
                e.printStackTrace();

            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (!swipeLayout.isRefreshing()) {
                pd.dismiss();

            }

            swipeLayout.setRefreshing(false);


            // When the list is null, nothing else on screen changes, and the loading bar stays
            // visible.
            if (createNotes != null) {
                pb.setVisibility(View.GONE);
                if (createNotes.size() > 0) {
                    // A page-0 note id of "null" is treated like an empty list: the sentinel is
                    // set and the type picker loads.
                    if (!createNotes.get(0).getNoteId().equalsIgnoreCase("null")) {
                        mergedHtml = new StringBuilder();
                        notesSelection.setVisibility(View.INVISIBLE);
                        noteStatus.setVisibility(View.VISIBLE);
                        visitDateTv.setVisibility(View.VISIBLE);

                        // All pages are joined, in list order, into one document.
                        for (int i = 0; i < createNotes.size(); i++) {
                            mergedHtml.append(createNotes.get(i).getHtmlContent());
                        }

                        // The asset base URL lets the page refer to files bundled in the app. The
                        // .error rule outlines fields the page marks with that class. The merged
                        // HTML passes through Note.addJavascript before being wrapped.
                        note.loadDataWithBaseURL("file:///android_asset/", "<html>\n" +
                                "<style type=\"text/css\">\n" +
                                ".error {\n" +
                                "    border: firebrick 2px solid !important;\n" +
                                "}" +
                                "</style>" + Note.addJavascript(mergedHtml.toString(), context) + "</html>", "text/html", "utf-8", null);

                        // Clears the touch and long-press handlers that template preview may have
                        // installed.
                        note.setOnTouchListener(null);
                        note.setOnLongClickListener(null);
                        note.setWebViewClient(new WebViewClient());
                        setTitle(createNotes.get(0).getNoteLabel());
                        // These ids, taken from page 0, are what Save, Change, sign and unsign
                        // send.
                        noteId = createNotes.get(0).getNoteId();
                        visitNoteId = createNotes.get(0).getVisitNoteId();
                        final String visitDateStr = "Visit Date: " + visitDate;
                        visitDateTv.setText(visitDateStr);

                        Log.i("user ids", prefs.getString("userID") + " " + userId);
                        // A note owned by someone other than the signed-in user is read-only: the
                        // menu is disabled and each finger-up runs disableInput. The status checks
                        // run in sequence, so the last match sets the text. Example: a "Reviewed"
                        // note ends showing "Validated".
                        if (!prefs.getString("userID").equals(userId)) {
                            if (createNotes.get(0).getNoteStatus().equals("Signed") || !createNotes.get(0).getSignedBy().equals("null") || createNotes.get(0).getSignedBy() != null) {
                                noteStatus.setText("Signed by " + createNotes.get(0).getSignedBy() + " on " + createNotes.get(0).getSignDate());
                            }
                            if (createNotes.get(0).getNoteStatus().equals("Reviewed")) {
                                noteStatus.setText("Validated");
                            }
                            if (createNotes.get(0).getNoteStatus().equals("In Progress")) {
                                noteStatus.setText("In Progress");

                            }
                            note.setOnTouchListener(new View.OnTouchListener() {
                                @Override
                                public boolean onTouch(View v, MotionEvent event) {
                                    switch (event.getAction()) {
                                        case MotionEvent.ACTION_UP:
                                            note.loadUrl("javascript:disableInput()");
                                            break;
                                    }
                                    return false;
                                }
                            });
                            isEnabled = false;
                            invalidateOptionsMenu();
                        } else {
                            // The owner gets the enabled menu, and finger-ups run enableInput.
                            isEnabled = true;
                            invalidateOptionsMenu();

                            note.setOnTouchListener(new View.OnTouchListener() {
                                @Override
                                public boolean onTouch(View v, MotionEvent event) {
                                    switch (event.getAction()) {
                                        case MotionEvent.ACTION_UP:
                                            note.loadUrl("javascript:enableInput()");
                                            break;
                                    }
                                    return false;
                                }
                            });

                            if ((!createNotes.get(0).getNoteStatus().equals("Signed") && createNotes.get(0).getSignedBy().equals("null") && createNotes.get(0).getSignedBy() == null)) {
                                isSigned = false;
                                invalidateOptionsMenu();
                                note.setOnTouchListener(null);

                                note.setOnTouchListener(new View.OnTouchListener() {
                                    @Override
                                    public boolean onTouch(View v, MotionEvent event) {
                                        switch (event.getAction()) {
                                            case MotionEvent.ACTION_UP:
                                                note.loadUrl("javascript:enableInput()");
                                                break;
                                        }
                                        return false;
                                    }
                                });
                            } else {
                                // This branch marks the note signed: Unsign replaces Save,
                                // Validate and Change, and touches disable the inputs.
                                isSigned = true;
                                hasCreatedNote = true;
                                invalidateOptionsMenu();
                                noteStatus.setText("Signed by " + createNotes.get(0).getSignedBy() + " on " + createNotes.get(0).getSignDate());
                                note.setOnTouchListener(new View.OnTouchListener() {
                                    @Override
                                    public boolean onTouch(View v, MotionEvent event) {
                                        switch (event.getAction()) {
                                            case MotionEvent.ACTION_UP:
                                                note.loadUrl("javascript:disableInput()");
                                                break;
                                        }
                                        return false;
                                    }
                                });


                            }
                            // These two status checks run after the branch above, so a "Reviewed"
                            // or "In Progress" note ends unsigned, without a touch listener and
                            // with the matching menu. Any other status keeps what the branch set.
                            if (createNotes.get(0).getNoteStatus().equals("Reviewed")) {
                                noteStatus.setText("Validated");
                                    hasCreatedNote = true;
                                    isReviewed = true;
                                isSigned = false;
                                note.setOnTouchListener(null);
                                invalidateOptionsMenu();
                                }
                            if (createNotes.get(0).getNoteStatus().equals("In Progress")) {
                                noteStatus.setText("In Progress");
                                isReviewed = false;
                                isSigned = false;
                                    hasCreatedNote = true;

                                note.setOnTouchListener(null);
                                invalidateOptionsMenu();

                            }
                        }


                    } else {
                        // No note yet: keep the sentinel, enable the menu for creating, and offer
                        // the type list.
                        noteId = "null";
                        Msg.Print("NOTE ID " + noteId);
                        isEnabled = true;
                        invalidateOptionsMenu();
                        new getNoteTypes().execute();

                    }
                } else {
                    noteId = "null";
                    Msg.Print("NOTE ID " + noteId);

                    isEnabled = true;
                    invalidateOptionsMenu();
                    new getNoteTypes().execute();
                }

            }
        }
    }

    /**
     * Loads a blank template for the chosen type and page. The form is shown read-only, with a
     * prompt to save first, because no note exists to save fields into.
     */
    private class getNoteTemplate extends AsyncTask<String, String, String> {

        ProgressDialog pd;

        @Override
        protected void onPreExecute() {
            pd = new ProgressDialog(context);

            pd.setMessage("Loading...");
            pd.show();
            pd.setCancelable(false);
            super.onPreExecute();

        }

        @Override
        protected String doInBackground(String... params) {
            try {

                noteTemplates = NoteService.getNoteTemplate(prefs.getString("agencyID"), params[0], params[1], prefs.getString("userToken"), context);

            } catch (Exception e) {
                e.printStackTrace();

            }
            return null;

        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            pd.dismiss();

            // A template preview has no note behind it, so the note-only actions are hidden.
            hasCreatedNote = false;
            invalidateOptionsMenu();
            if (noteTemplates != null) {
                if (noteTemplates.size() > 0) {
                    // Only a template whose id is not "null" is shown; otherwise the WebView keeps
                    // its content.
                    if (!noteTemplates.get(0).getNoteTemplateId().equalsIgnoreCase("null")) {
                        final AlertDialog.Builder dialog = new AlertDialog.Builder(context);
                        // Built once, then shown now and again on each finger-up over the form.
                        dialog.setMessage("Save the note first to enable auto-saving..");
                        dialog.setNeutralButton("", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });
                        dialog.show();


                        note.loadDataWithBaseURL("file:///android_asset/",
                                "<!DOCTYPE html>\n" +
                                        "<html>\n" +
                                        "<head><style type=\"text/css\">\n" +
                                        ".error {\n" +
                                        "    border: firebrick 2px solid !important;\n" +
                                        "}" +
                                        "</style>" + Note.addJavascript(noteTemplates.get(0).getHtmlContent(), context) + "</html>", "text/html", "utf-8", null);

                        note.setWebViewClient(new WebViewClient());
                        note.setHapticFeedbackEnabled(false);
                        // Long presses are consumed, and haptics are turned off, so pressing and
                        // holding on the preview neither selects text nor vibrates.
                        note.setOnLongClickListener(new View.OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                return true;
                            }
                        });

                        // Each finger-up shows the save-first prompt again and runs disableInput.
                        // Returning false still lets the WebView scroll and zoom.
                        note.setOnTouchListener(new View.OnTouchListener() {
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                switch (event.getAction()) {
                                    case MotionEvent.ACTION_UP:
                                        dialog.show();
                                        note.loadUrl("javascript:disableInput()");

                                        break;
                                }
                                return false;
                            }
                        });
                    }


                }
            }


        }

    }

    /**
     * Fetches the note types for the signed-in user from preferences, not the userId field. It
     * runs without a progress dialog.
     */
    private class getNoteTypes extends AsyncTask<String, String, String> {


        @Override
        protected String doInBackground(String... params) {

            noteTypes = NoteService.getNoteTypes(prefs.getString("agencyID"), prefs.getString("userID"), prefs.getString("userToken"), context);


            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);


            // When the list is null, nothing changes and the title stays as it was.
            if (noteTypes != null) {

                // Switches the screen to type-selection mode: spinner shown, status and date lines
                // hidden, note-only actions removed.
                setTitle("Create Visit Note");
                notesSelection.setVisibility(View.VISIBLE);
                noteStatus.setVisibility(View.GONE);
                visitDateTv.setVisibility(View.GONE);

                hasCreatedNote = false;
                invalidateOptionsMenu();
                if (noteTypes.size() > 0) {
                    // The adapter is set only when the first entry has a real template id. Setting
                    // it selects position 0, and that fires the spinner listener, which loads that
                    // template.
                    if (!noteTypes.get(0).getNoteTemplateId().equalsIgnoreCase("null")) {
                        adapter = new NoteAdapter(context, noteTypes);
                        noteType.setAdapter(adapter);

                    }
                }
            }
        }

    }

}
