/*
 * Reads and writes clinical pathway data through the agency web service. Two GET calls fetch the
 * questions for a visit plan and the stored response to one question, and one POST saves a
 * response. Each call joins the protocol, host and base-path string resources with an action name
 * and path segments, checks reachability with Check.Ping and leaves the HTTP work to Rest. The
 * readers parse a JSON object whose result key holds an array and copy each element's string
 * fields onto model objects. No network or any parse error makes them return null.
 */
package com.pellarex.sincere.hospice.connectivity.webservice;

import android.content.Context;
import android.util.Log;

import com.pellarex.sincere.hospice.R;
import com.pellarex.sincere.hospice.connectivity.Check;
import com.pellarex.sincere.hospice.dialog.Msg;
import com.pellarex.sincere.hospice.object.QuestionResponse;
import com.pellarex.sincere.hospice.object.Questions;
import com.pellarex.sincere.hospice.security.Rest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ClinicalService {

    //Question and Response
    public static QuestionResponse getResponse(String agencyID, String questionID, String userToken, Context c){

        //check if network is available
        if (Check.Ping()) {

            String response = "";
            // A single object is returned, not a list. The loop below overwrites its fields for
            // each element, so with several elements only the last one's values remain.
            QuestionResponse questionresponse = new QuestionResponse();
            String main_url = c.getString(R.string.protocol);
            String sub_url = c.getString(R.string.url_main);

            String ip1 = c.getString(R.string.url_ip);
            int port = Integer.parseInt(c.getString(R.string.port));

            // With agencyID "12" and questionID "7" the path ends in
            // GetPathwayResponseByQuestionId/12/7. The IDs are appended as given, without URL
            // encoding.
            String questionsUrl = main_url + ip1 + sub_url + "GetPathwayResponseByQuestionId/" + agencyID + "/" +
                    questionID;

            response = Rest.getResponse(questionsUrl, userToken, null, c);
            Msg.Print(response);
            try{
                JSONObject jObject = new JSONObject(response);
                // getString renders a JSON null as "null" and an empty array as "[]". Both cases
                // return an object whose fields are all null rather than null itself, so callers
                // tell "no answer" apart from failure by checking the fields.
                if(jObject.getString("GetPathwayResponseByQuestionIdResult").equals("null") ||
                        jObject.getString("GetPathwayResponseByQuestionIdResult").equals("[]")){
                    questionresponse.setCreateDate(null);
                    questionresponse.setCreateUserId(null);
                    questionresponse.setLastUpdateAppName(null);
                    questionresponse.setLastUpdateDate(null);
                    questionresponse.setLastUpdateUserId(null);
                    questionresponse.setQuestion(null);
                    questionresponse.setResponse(null);
                    questionresponse.setVisitPathRId(null);
                    questionresponse.setVisitPathwayQId(null);
                }else{
                    JSONArray jArray = jObject.getJSONArray("GetPathwayResponseByQuestionIdResult");
                    for(int i = 0; i < jArray.length(); i++) {
                        JSONObject array = jArray.getJSONObject(i);
                        // getString throws if an element lacks any of these keys, which jumps to
                        // the catch and discards the whole result.
                        questionresponse.setCreateDate(array.getString("createDate"));
                        questionresponse.setCreateUserId(array.getString("createUserId"));
                        questionresponse.setLastUpdateAppName(array.getString("lastUpdateAppName"));
                        questionresponse.setLastUpdateDate(array.getString("lastUpdateDate"));
                        questionresponse.setLastUpdateUserId(array.getString("lastUpdateUserId"));
                        questionresponse.setQuestion(array.getString("question"));
                        questionresponse.setResponse(array.getString("response"));
                        questionresponse.setVisitPathRId(array.getString("visitPathRId"));
                        questionresponse.setVisitPathwayQId(array.getString("visitPathwayQId"));
                    }
                }
            }catch(Exception e){
                // Bad JSON or a missing key gives null rather than a partly filled object.
                questionresponse = null;
            }
            return questionresponse;
        }else{
            Msg.Print("Failed to stablish connection on response.");
            return null;
        }
    }

    /**
     * Returns one Questions per array element, in server order. It returns an empty list when the
     * result array is empty, and null when offline or when the result key does not hold an array,
     * including a JSON null result, which getJSONArray rejects.
     */
    public static ArrayList<Questions> getQuestions(String agencyID, String visitPlanID, String userToken, Context c){
        //check if network is available
        if (Check.Ping()) {

            String response = "";
            ArrayList<Questions> questions = new ArrayList<>();
            String main_url = c.getString(R.string.protocol);
            String sub_url = c.getString(R.string.url_main);

            String ip1 = c.getString(R.string.url_ip);
            int port = Integer.parseInt(c.getString(R.string.port));

            String questionsUrl = main_url + ip1 + sub_url + "GetPathwayQuestionsByVisitPlanId/" + agencyID + "/" +
                    visitPlanID;
            Msg.Print("Question url " + questionsUrl);

            response = Rest.getResponse(questionsUrl, userToken, null, c);
            try{
                JSONObject jObject = new JSONObject(response);
                JSONArray jArray = jObject.getJSONArray("GetPathwayQuestionsByVisitPlanIdResult");
                for(int i = 0; i < jArray.length(); i++) {
                    JSONObject array = jArray.getJSONObject(i);
                    // Adding and then filling by index i works because the list starts empty and
                    // gains exactly one entry per iteration, so get(i) is always the element just
                    // added.
                    questions.add(new Questions());
                    questions.get(i).setInstructions(array.getString("instructions"));
                    questions.get(i).setVisitId(array.getString("visitId"));
                    questions.get(i).setVisitPathwayId(array.getString("visitPathwayId"));
                    questions.get(i).setVisitPathwayQId(array.getString("visitPathwayQId"));
                    questions.get(i).setVisitPlanId(array.getString("visitPlanId"));
                }
            }catch(Exception e){
                questions = null;
            }
            return questions;
        }else{
            Msg.Print("Failed to establish connection in question.");
            return null;
        }
    }
    /**
     * Unlike the readers, this returns null without logging when offline. Otherwise it returns
     * whatever Rest.postResponse returns, or null on any exception. It passes null where
     * createCommNotes passes an agencyDirectAccess pair.
     */
    public static String savePathwayResponse(QuestionResponse qresponse, String agencyId, Context c){
        String result = null;
        String main_url = c.getString(R.string.protocol);
        String ip1 = c.getString(R.string.url_ip);
        String sub_url = c.getString(R.string.url_main);
        String url = main_url + ip1 + sub_url + "SavePathwayResponse";

        if(Check.Ping()) {
            try {
                Log.w("URL", url);
                //create json
                JSONObject object = new JSONObject();

                try {
                    object.put("visitPathwayQId", qresponse.getVisitPathwayQId());
                    object.put("response", qresponse.getResponse());
                    object.put("createUserId", qresponse.getCreateUserId());
                    // The app name is fixed to "android" rather than read from the response
                    // object.
                    object.put("createAppName", "android");
                    object.put("agencyId", agencyId);
                }catch (Exception ex){
                    ex.printStackTrace();
                    // A failure while building the JSON returns null before any request is sent.
                    return result;
                }

                result = Rest.postResponse(object.toString(), url, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }
}
