/*
 * Shows the clinical instructions of one visit plan as a list and lets the user read or submit a
 * response to a tapped instruction. onCreate reads the visit plan id from the intent and the user
 * token from SecurePreferences, then GetQuestions fills the shared questions field in the
 * background and lists each question's instruction text. A tap, when the network is available,
 * runs GetResponse with the question id, its text and its row position. Its result opens a dialog
 * that either shows an existing response or offers Respond. Respond starts RespondQuestion, which
 * looks the question up again in questions by that position.
 */
package com.pellarex.sincere.hospice.activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.pellarex.sincere.hospice.R;
import com.pellarex.sincere.hospice.connectivity.Check;
import com.pellarex.sincere.hospice.connectivity.webservice.ClinicalService;
import com.pellarex.sincere.hospice.dialog.Msg;
import com.pellarex.sincere.hospice.object.QuestionResponse;
import com.pellarex.sincere.hospice.object.Questions;
import com.pellarex.sincere.hospice.process.StringProcess;
import com.pellarex.sincere.hospice.security.SecurePreferences;

import java.util.ArrayList;
import java.util.List;

public class ClinicalInstructionsActivity extends AppCompatActivity {
    /**
     * Holds this activity; it is used for the services, the adapter and the dialogs.
     */
    private Context context;
    private LinearLayout progress;
    private ListView questionList;
    private SecurePreferences prefs;
    /**
     * Replaced as a whole by each GetQuestions run; row i of the list view is questions.get(i),
     * which is how a tapped position maps back to a question.
     */
    private List<Questions> questions;
    private String visitPlanID,userToken;
    ArrayAdapter<String> adapter;
    /**
     * Name of the SecurePreferences store; agencyID and userID below are keys read from that
     * store, not the ids themselves.
     */
    private final static String USERPREFERENCES = "userPreferences";
    private final static String agencyID = "agencyID";
    private final static String userID = "userID";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        assert getSupportActionBar() != null;
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setContentView(R.layout.activity_clinical_instructions);
        //init variables
        context=this;
        questionList= (ListView) findViewById(R.id.lvQuestion);
        progress = (LinearLayout) findViewById(R.id.llProgress);
        questions=new ArrayList<Questions>();
        prefs=new SecurePreferences(context,USERPREFERENCES,getString(R.string.db_master),true);

        // Null if the launching intent had no "visitPlanId" extra; the value is passed to the
        // service call as it is.
        visitPlanID=getIntent().getStringExtra("visitPlanId");
        // Read once here; every later background task reuses this token.
        userToken=prefs.getString("userToken");
        //Executes background thread to fetch the clinical instructions of the visit plan
        new GetQuestions().execute();

        questionList.setOnItemClickListener(new QuestionListener());


    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_clinical_instructions, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id){
            case android.R.id.home://go back
                finish();
                break;
            case R.id.action_reload://reload list of clinical instructions
                // The progress view is shown again because GetQuestions.onPostExecute hides it on
                // both outcomes.
                progress.setVisibility(View.VISIBLE);
                new GetQuestions().execute();
                break;

        }
        return true;
    }

    //close the screen
    @Override
    public void onBackPressed() {
        finish();
        
        super.onBackPressed();
    }
    /**
     * Loads the questions off the main thread; its String result only signals the outcome:
     * "success" when the service returned a list, null when it returned none.
     */
    private class GetQuestions extends AsyncTask<String,String,String>{

        @Override
        protected String doInBackground(String... params) {
            // The shared field is written here on the background thread, and onPostExecute reads
            // it back on the main thread.
            questions=ClinicalService.getQuestions(prefs.getString(agencyID),visitPlanID,userToken,context);
            return questions != null ? "success" : null;
        }

        @Override
        protected void onPostExecute(String result) {
            progress.setVisibility(View.GONE);
            if(result==null){
                // The rows of an earlier load go too, so no row is left to tap.
                questionList.setAdapter(null);
                Msg msg=new Msg();
                msg.SnackbarMessage("No clinical instructions found.",progress);

            }else if(result.equals("success")){
                // The array is built parallel to questions, so with 3 questions the rows 0 to 2
                // show the instructions of questions 0 to 2 in that order.
                String[] list=new String[questions.size()];
                for(int i=0; i<questions.size(); i++){
                    list[i]=questions.get(i).getInstructions();
                }
                adapter=new ArrayAdapter<String>(context,android.R.layout.simple_list_item_1,list);
                questionList.setAdapter(adapter);

            }
        }
    }
    /**
     * Takes {question id, instruction text, position string} and returns {existing response or
     * null, question text, position string}, or null when the lookup fails.
     */
    private class GetResponse extends AsyncTask<String,String,String[]>{
        ProgressDialog pd;
        @Override
        protected void onPreExecute() {
            pd=new ProgressDialog(context);
            pd.setMessage("Checking question...");
            super.onPreExecute();
        }

        @Override
        protected String[] doInBackground(String... params) {
            // Sized to the number of params; with the three that QuestionListener passes there are
            // three slots, which are filled at indexes 0 to 2.
            String[] result=new String[params.length];
            QuestionResponse qresponse=ClinicalService.getResponse(prefs.getString(agencyID),params[0],userToken,context);
            Log.v("YAHOOO",params[0]+" "+params[1]+" "+params[2]);
            // A failed lookup gives no result, and onPostExecute says so.
            if (qresponse == null) return null;
            // The code takes a non-null VisitPathwayQId on the returned object to mean a response
            // already exists, and so uses that object's response and question text.
            if(qresponse.getVisitPathwayQId()!=null){
                result[0]=qresponse.getResponse();
                result[1]=qresponse.getQuestion();

                //the third position is the index of the question in the question list
                result[2]=params[2];
            }else{
                // With no response, slot 0 stays null and the question text falls back to the
                // instruction of the tapped row.
                result[0]=null;
                result[1]=params[1];
                //the third position is the index of the question in the question list
                result[2]=params[2];

            }

            return result;
        }

        @Override
        protected void onPostExecute(final String[] result) {
            pd.hide();
            pd=null;
            if (result == null) {
                new Msg().SnackbarMessage("Failed to load the response. Please try again.", progress);
                return;
            }
            Log.v("YAHOOO1",result[0]+" "+result[1]+" "+result[2]);
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("Path response");

            View v1 = getLayoutInflater().inflate(R.layout.dialog_response, null);

            TextView questionContent = (TextView) v1.findViewById(R.id.tvQuestionContent);
            TextView responseTitle = (TextView) v1.findViewById(R.id.tvResponse);
            TextView responseText = (TextView) v1.findViewById(R.id.tvResponseText);
            final EditText response = (EditText) v1.findViewById(R.id.etResponse);

            questionContent.setText(result[1]);

            // Slot 0 picks the dialog's mode: non-null shows the response as read-only text and
            // hides the input, while null hides both response views and adds a Respond button.
            if (result[0] != null) {
                response.setVisibility(View.GONE);
                responseText.setText(result[0]);
            } else {
                responseText.setVisibility(View.GONE);
                responseTitle.setVisibility(View.GONE);

                builder.setPositiveButton("Respond", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Builds {typed text, position string}, which is the order RespondQuestion
                        // reads; result is final so this listener can read result[2].
                        String[] res={response.getText().toString(),result[2]};
                        new RespondQuestion().execute(res);
                    }
                });
            }

            builder.setView(v1);

            // The listener is empty because an AlertDialog button already dismisses the dialog
            // when clicked.
            builder.setNegativeButton("Close", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                }
            });

            builder.show();

        }
    }

    private class QuestionListener implements AdapterView.OnItemClickListener{

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // No task is started offline; the snackbar is anchored to the tapped row.
            if(Check.isNetworkAvailable(context)){
                // The order id, instruction text, position is what GetResponse indexes by; the
                // position goes as a string because the task takes only Strings.
                String[] params={questions.get(position).getVisitPathwayQId(),questions.get(position).getInstructions(),position+""};
                new GetResponse().execute(params);
            }else{
                Msg msg=new Msg();
                msg.SnackbarMessage(getString(R.string.no_connection),view);
            }
        }
    }
    //handles responding to a question
    private class RespondQuestion extends AsyncTask<String,String,String>{

        @Override
        protected String doInBackground(String... params) {
            String response;
            QuestionResponse tResponse=new QuestionResponse();
            // The position is parsed back into an int and indexes questions as it is at that
            // moment, so a reload in between would refer to the reloaded list.
            tResponse.setVisitPathwayQId(questions.get(Integer.parseInt(params[1])).getVisitPathwayQId());//gets the initial id of clicked pathway
            tResponse.setCreateUserId(prefs.getString(userID));
            tResponse.setResponse(params[0]);
            response=ClinicalService.savePathwayResponse(tResponse,prefs.getString(agencyID),context);
            // A null reply skips the quote removal and reaches the failure message in
            // onPostExecute.
            if(response!=null){
                response= StringProcess.removeQuotes(response);
            }
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Putting the literal first lets a null result fall through to the failure branch
            // without an exception; on success the snackbar shows the word "success".
            if("success".equals(result)){
                Msg msg=new Msg();
                msg.SnackbarMessage(result,progress);
            }else {
                Msg msg=new Msg();
                msg.SnackbarMessage("Failed to respond. Please try again.",progress);
            }
        }
    }
}
