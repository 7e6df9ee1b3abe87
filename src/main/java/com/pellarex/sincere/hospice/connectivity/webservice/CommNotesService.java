/*
 * Sends and reads communication notes through the agency web service. Two creators build a JSON
 * body, one from a CommNotesParams object and one from a positional string array for missed
 * visits. They POST it through Rest.postResponse and return the raw response text, or null when
 * offline or on error. The reader GETs the notes for one patient and user and copies each array
 * element onto a PostedCommNotes. It signals "no notes" with a one-item list whose physician is
 * null and keeps null for failures.
 */
package com.pellarex.sincere.hospice.connectivity.webservice;

import android.content.Context;
import android.util.Pair;

import com.pellarex.sincere.hospice.R;
import com.pellarex.sincere.hospice.connectivity.Check;
import com.pellarex.sincere.hospice.dialog.Msg;
import com.pellarex.sincere.hospice.object.CommNotesParams;
import com.pellarex.sincere.hospice.object.PostedCommNotes;
import com.pellarex.sincere.hospice.security.Rest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommNotesService {


    /**
     * Returns the server's response body as a string. It returns null if offline, if building the
     * JSON fails or if the post throws.
     */
    public static String createCommNotes(CommNotesParams newCommNotes, String postToken, Context c){
        String result = null;
        String main_url = c.getString(R.string.protocol);
        String ip1 = c.getString(R.string.url_ip);
        String sub_url = c.getString(R.string.url_main);
        String url = main_url + ip1 + sub_url;
        String newURL = url + "CreateCommNote";

        if(Check.Ping()) {
            try {
                //create json
                JSONObject object = new JSONObject();

                try {
                    // Some JSON keys differ from the getter names: the intake goes under
                    // "inTakeId", the disciplines under "discipline1Id"/"discipline2Id" and the
                    // user under "createUserId". A getter that returns a null object leaves its
                    // key out, since org.json's put with a null value removes the mapping.
                    object.put("agencyId", newCommNotes.getAgencyId());
                    object.put("inTakeId", newCommNotes.getIntakeId());
                    object.put("episodeId", newCommNotes.getEpisodeId());
                    object.put("actualPhysicianId", newCommNotes.getActualPhysicianId());
                    object.put("discipline1Id", newCommNotes.getDisciplineId1());
                    object.put("discipline2Id", newCommNotes.getDisciplineId2());
                    object.put("callerName", newCommNotes.getCallerName());
                    object.put("callDate", newCommNotes.getCallDate());
                    object.put("callTime", newCommNotes.getCallTime());
                    object.put("callerPhone", newCommNotes.getCallerPhone());
                    object.put("isReasonOthers", newCommNotes.getIsReasonOthers());
                    object.put("othersText", newCommNotes.getOthersText());
                    object.put("comments", newCommNotes.getComments());
                    object.put("hasTask", newCommNotes.getHasTask());
                    object.put("taskEffecDate", newCommNotes.getTaskEffecDate());
                    object.put("isInternal", newCommNotes.getIsInternal());
                    object.put("createUserId", newCommNotes.getUserId());
                    object.put("createAppName", newCommNotes.getCreateAppName());
                    object.put("patientId", newCommNotes.getPatientId());

                }catch (Exception ex){
                    ex.printStackTrace();
                    return result;
                }

                // Only this creator sends postToken, paired with the name "agencyDirectAccess";
                // the missed-visit creator passes null instead.
                Pair<String, String> pair = new Pair<>("agencyDirectAccess", postToken);
                result = Rest.postResponse(object.toString(), newURL, pair);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * params must hold at least eight entries, read by position as the comment below lists. A
     * shorter array throws inside the inner try, whose catch returns null before any request.
     */
    public static String createCommNoteForMissedVisit(String[] params, Context c){
        String result = null;
        String main_url = c.getString(R.string.protocol);
        String ip1 = c.getString(R.string.url_ip);
        String sub_url = c.getString(R.string.url_main);
        String url = main_url + ip1 + sub_url;
        String newURL = url + "CreateCommNoteForMissedVisit";

        //agencyId, intakeId, episodeId, discipline, date, time, comments, userId

        if(Check.Ping()) {
            try {

                //create json
                JSONObject object = new JSONObject();
                try {
                    object.put("agencyId", params[0]);
                    object.put("inTakeId", params[1]);
                    object.put("episodeId", params[2]);
                    // Only one discipline is sent, under discipline1Id, and the app name is fixed
                    // to "android".
                    object.put("discipline1Id", params[3]);
                    object.put("callDate", params[4]);
                    object.put("callTime", params[5]);
                    object.put("comments", params[6]);
                    object.put("createUserId", params[7]);
                    object.put("createAppName", "android");

                }catch (Exception ex){
                    ex.printStackTrace();
                    return result;
                }
                result = Rest.postResponse(object.toString(), newURL, null);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return result;
    }

    public static ArrayList<PostedCommNotes> getPostedCommNotes(String agencyId, String patientId, String userId, String userToken, Context c){
        //check if network is available
        if (Check.Ping()) {

            String response = "";
            ArrayList<PostedCommNotes> postedCommNotes = new ArrayList<>();
            String main_url = c.getString(R.string.protocol);
            String ipAddress = c.getString(R.string.url_ip);
            int port = Integer.parseInt(c.getString(R.string.port));
            String sub_url = c.getString(R.string.url_main);
            // With agencyId "3", patientId "40" and userId "9" the path ends in
            // GetCommNotesByPatientIdAndUserId/3/40/9, with no encoding of the IDs.
            String url = main_url + ipAddress + sub_url + "GetCommNotesByPatientIdAndUserId/" + agencyId + "/" + patientId + "/" + userId;
            try {

                response = Rest.getResponse(url, userToken, null, c);
                Msg.Print(response);
                try{
                    JSONObject jObject = new JSONObject(response);
                    // An empty array or a JSON null result gives a one-item list whose physician
                    // is null. Callers must check for that marker, not for an empty list, since
                    // this list is never empty on success.
                    if(jObject.getString("GetCommNotesByPatientIdAndUserIdResult").equals("[]") ||
                            jObject.getString("GetCommNotesByPatientIdAndUserIdResult").equals("null")){
                        postedCommNotes.add(new PostedCommNotes());
                        postedCommNotes.get(0).setPhysician(null);
                    }else{
                        JSONArray jArray = jObject.getJSONArray("GetCommNotesByPatientIdAndUserIdResult");

                        for(int i = 0; i < jArray.length(); i++) {
                            JSONObject array = jArray.getJSONObject(i);
                            // Index i matches the element just added because this branch starts
                            // from an empty list.
                            postedCommNotes.add(new PostedCommNotes());
                            postedCommNotes.get(i).setPhysician(array.getString("physician"));
                            postedCommNotes.get(i).setCallDate(array.getString("callDate"));
                            postedCommNotes.get(i).setPhoneNumber(array.getString("callerPhone"));
                            postedCommNotes.get(i).setCallerName(array.getString("callerName"));
                            // The stored discipline is the discipline1Id value, and the reason
                            // text comes from othersText.
                            postedCommNotes.get(i).setDiscipline(array.getString("discipline1Id"));
                            postedCommNotes.get(i).setReason(array.getString("othersText"));
                            postedCommNotes.get(i).setComments(array.getString("comments"));
                            postedCommNotes.get(i).setCallTime(array.getString("callTime"));
                            // The isreason flags are kept as the strings getString returns, not
                            // parsed into booleans.
                            postedCommNotes.get(i).setIsreasonChangePhys(array.getString("isreasonChangePhys"));
                            postedCommNotes.get(i).setIsreasonComplaint(array.getString("isreasonComplaint"));
                            postedCommNotes.get(i).setIsreasonFallIncident(array.getString("isreasonFallIncident"));
                            postedCommNotes.get(i).setIsreasonInfectionControl(array.getString("isreasonInfectionControl"));
                            postedCommNotes.get(i).setIsreasonMissedVisit(array.getString("isreasonMissedVisit"));
                            postedCommNotes.get(i).setIsreasonOthers(array.getString("isreasonOthers"));
                        }
                    }

                }catch(JSONException e){
                    e.printStackTrace();
                    // A missing key in any one element discards every note parsed so far.
                    postedCommNotes = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any other exception, such as one thrown by Rest.getResponse, also yields null.
                postedCommNotes = null;
            }
            return postedCommNotes;
        }else{
            Msg.Print("Failed to stablish connection on visit list.");
            return null;
        }
    }
}
