/*
 * Wraps the note endpoints of a remote web service as static calls that share no state. Each
 * method builds its URL from the protocol, url_ip and url_main string resources plus an endpoint
 * name, and checks Check.Ping() before any network work. Read methods fetch text through
 * Rest.getResponse, parse one named result array and fill note objects field by field. Write
 * methods build a JSON body, post it with Rest.postResponse and return the raw response text. A
 * null return means no connection or a failure; the list readers can also return a one-entry
 * placeholder whose id is the text "null".
 */
package com.pellarex.sincere.hospice.connectivity.webservice;

import android.content.Context;
import android.util.Pair;

import com.pellarex.sincere.hospice.R;
import com.pellarex.sincere.hospice.connectivity.Check;
import com.pellarex.sincere.hospice.dialog.Msg;
import com.pellarex.sincere.hospice.object.Note;
import com.pellarex.sincere.hospice.object.NoteField;
import com.pellarex.sincere.hospice.object.PatientVisitNote;
import com.pellarex.sincere.hospice.object.VisitNote;
import com.pellarex.sincere.hospice.security.Rest;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NoteService {

    /**
     * Posts every answered field in one request and returns the server's raw reply. Returns null
     * when Check.Ping() is false or when any exception is thrown.
     */
    public static String answerNote(List<NoteField> answer, String token, Context context) {
        String url_ip = context.getString(R.string.url_ip);
        String url = context.getString(R.string.protocol) + url_ip + context.getString(R.string.url_main);
        final String testUrl = url + "InsertNoteField";
        String encoded = null;
        boolean isReached = Check.Ping();

        try {

            if (isReached) {

                // ArrayList.toString joins the JSONObject texts as "[{...}, {...}]", which is a
                // valid JSON array, so no JSONArray is needed. An empty answer list posts "[]".
                ArrayList<JSONObject> noteObj = new ArrayList<JSONObject>();

                try {
                    // Sends all seven keys for every field, taken in list order. An exception
                    // here, such as a null entry in the list, ends the call with null and sends
                    // nothing.
                    for (int i = 0; i < answer.size(); i++) {
                        JSONObject obj = new JSONObject();
                        obj.put("noteId", answer.get(i).getNoteId());
                        obj.put("userId", answer.get(i).getUserId());
                        obj.put("agencyId", answer.get(i).getAgencyId());
                        obj.put("fieldName", answer.get(i).getFieldName());
                        obj.put("fieldValue", answer.get(i).getFieldValue());
                        obj.put("fieldAttribute", answer.get(i).getFieldAttribute());
                        obj.put("status", answer.get(i).getStatus());
                        noteObj.add(obj);

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }

                // The write calls in this class send the token under "agencyDirectAccess";
                // validateNote uses a different header name.
                Pair<String, String> header = new Pair<String, String>("agencyDirectAccess", token);
                encoded = Rest.postResponse(noteObj.toString(), testUrl, header);
                Msg.Print("save note answers " + encoded);

            }
            return encoded;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * Lists the notes already created for one visit plan and patient. Returns null when the host
     * cannot be reached, the response cannot be parsed, or any record lacks one of the seven keys
     * that are read.
     */
    public static ArrayList<VisitNote> getCreatedNote(String agencyID, String userID, String visitPlanID, String patientID, String token, Context context) {

        String url_ip = context.getString(R.string.url_ip);
        String url = context.getString(R.string.protocol) + url_ip + context.getString(R.string.url_main);
        // The four ids are inserted as raw path segments with no encoding, so each must be free of
        // "/" and other URL-special characters. Their order agency/user/visitPlan/patient is fixed
        // by the endpoint.
        final String testUrl = url + "GetVisitNotes/" + agencyID + "/" + userID + "/" + visitPlanID + "/" + patientID;
        ArrayList<VisitNote> list = new ArrayList<VisitNote>();


        Msg.Print("url " + testUrl);

        boolean isReached = Check.Ping();

        if (isReached) {

            try {
                // The resource string passed here is specific to this request; the other read
                // methods each pass their own.
                String info = Rest.getResponse(testUrl, token, context.getString(R.string.createdNoteKey), context);
                Msg.Print(info);

                try {
                    JSONObject obj = new JSONObject(info);
                    JSONArray jArray = obj.getJSONArray("GetVisitNotesResult");

                    // An empty "GetVisitNotesResult" array skips the loop and returns an empty
                    // list, not the "null" placeholder.
                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject jsonObject = jArray.getJSONObject(i);

                        // If the first record has an empty noteId, the result is a single entry
                        // whose noteId is the text "null", and parsing stops there. A later record
                        // with an empty noteId is read like any other.
                        if (i == 0 && jsonObject.getString("noteId").equals("")) {
                            list.add(new VisitNote());
                            list.get(0).setNoteId("null");
                            break;

                        } else {

                            // Each pass adds exactly one entry, so list.get(i) is always the entry
                            // just added. The break is only reached at i == 0, which keeps list
                            // indexes and array indexes in step.
                            list.add(new VisitNote());
                            list.get(i).setVisitNoteId(jsonObject.getString("visitNoteId"));
                            list.get(i).setNoteId(jsonObject.getString("noteId"));
                            list.get(i).setNoteLabel(jsonObject.getString("noteLabel"));
                            list.get(i).setNoteStatus(jsonObject.getString("noteStatus"));
                            list.get(i).setHtmlContent(jsonObject.getString("htmlContent"));
                            list.get(i).setSignDate(jsonObject.getString("signDate"));
                            list.get(i).setSignedBy(jsonObject.getString("signedBy"));
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    return null;
                }

            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        } else {
            Msg.Print("Failed to establish connection on visit list.");
            return null;
        }
        return list;

    }

    /**
     * Same parsing rules as getCreatedNote: an empty noteId in the first record ends the loop with
     * a "null" placeholder, and any missing key returns null.
     */
    public static ArrayList<PatientVisitNote> getPatientVisitNotes(String agencyID, String episodeID, String patientID, String userID, String token, Context context) {

        String url_ip = context.getString(R.string.url_ip);
        String url = context.getString(R.string.protocol) + url_ip + context.getString(R.string.url_main);
        final String testUrl = url + "GetPatientVisitNoteList/" + agencyID + "/" + episodeID + "/" + patientID + "/" + userID;
        ArrayList<PatientVisitNote> list = new ArrayList<PatientVisitNote>();


        Msg.Print("url " + testUrl);

        boolean isReached = Check.Ping();

        if (isReached) {

            try {
                String info = Rest.getResponse(testUrl, token, context.getString(R.string.patientVisitNoteKey), context);
                Msg.Print(info);

                try {
                    JSONObject obj = new JSONObject(info);
                    JSONArray jArray = obj.getJSONArray("GetPatientVisitNoteListResult");

                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject jsonObject = jArray.getJSONObject(i);

                        if (i == 0 && jsonObject.getString("noteId").equals("")) {
                            list.add(new PatientVisitNote());
                            list.get(0).setNoteId("null");
                            break;

                        } else {

                            list.add(new PatientVisitNote());
                            list.get(i).setVisitNoteId(jsonObject.getString("visitNoteId"));
                            list.get(i).setNoteId(jsonObject.getString("noteId"));
                            list.get(i).setNoteLabel(jsonObject.getString("noteLabel"));
                            // The JSON key "visitPlanDate" fills visitDate and "createdBy" fills
                            // userId, so the field names here do not match the keys one for one.
                            list.get(i).setVisitPlanId(jsonObject.getString("visitPlanId"));
                            list.get(i).setVisitDate(jsonObject.getString("visitPlanDate"));
                            list.get(i).setUserId(jsonObject.getString("createdBy"));
                            list.get(i).setSignedBy(jsonObject.getString("signedBy"));
                            list.get(i).setSignDate(jsonObject.getString("signDate"));
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    return null;
                }

            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        } else {
            Msg.Print("Failed to establish connection on visit list.");
            return null;
        }
        return list;

    }

    /**
     * Asks the server to validate one visit note and returns its raw reply. Returns null when the
     * host is unreachable or the request fails.
     */
    public static String validateNote(String agencyId, String visitNoteId, String currentToken, Context context) {

        String encoded = null;


        String url_ip = context.getString(R.string.url_ip);
        String url = context.getString(R.string.protocol) + url_ip + context.getString(R.string.url_main);
        final String testUrl = url + "ValidateVisitNote";

        Msg.Print("Login url " + testUrl);

        boolean isReached = Check.Ping();

        if (isReached) {

            try {

                JSONObject obj = new JSONObject();
                try {
                    obj.put("agencyId", agencyId);
                    obj.put("visitNoteId", visitNoteId);

                } catch (Exception e) {
                    e.printStackTrace();
                    return encoded;
                }
                // This is the only call in the class that sends its token under
                // "MobileWebserviceToken" rather than "agencyDirectAccess".
                Pair<String, String> addedHeader = new Pair<String, String>("MobileWebserviceToken", currentToken);
                encoded = Rest.postResponse(obj.toString(), testUrl, addedHeader);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        } else {
            Msg.Print("Failed to establish connection on notes .");
            return null;
        }
        return encoded;

    }

    /**
     * Lists the note types available to a user. The result differs from getCreatedNote: an empty
     * result yields one placeholder Note instead of an empty list.
     */
    public static ArrayList<Note> getNoteTypes(String agencyID, String userID, String token, Context context) {
        String url_ip = context.getString(R.string.url_ip);
        String url = context.getString(R.string.protocol) + url_ip + context.getString(R.string.url_main);
        final String testUrl = url + "GetNoteTypes/" + agencyID + "/" + userID;
        ArrayList<Note> list = new ArrayList<Note>();

        Msg.Print("url " + testUrl);
        boolean isReached = Check.Ping();

        if (isReached) {

            try {
                String info = Rest.getResponse(testUrl, token, context.getString(R.string.noteTypesKey), context);
                Msg.Print(info);

                try {
                    JSONObject obj = new JSONObject(info);

                    // getString returns a JSON array value as its text, so an empty array reads as
                    // "[]". Both an empty string and an empty array give one Note whose template
                    // id is "null", which callers can test for. Any other non-array value makes
                    // getJSONArray throw, and the method returns null.
                    if (obj.getString("GetNoteTypesResult").equals("") || obj.getString("GetNoteTypesResult").equals("[]")) {
                        list.add(new Note());
                        list.get(0).setNoteTemplateId("null");
                    } else {
                        JSONArray jArray = obj.getJSONArray("GetNoteTypesResult");

                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject jsonObject = jArray.getJSONObject(i);
                            list.add(new Note());
                            // Only the template id, label and page number are read. pageNo is kept
                            // as a string because it is passed back as a path segment in
                            // getNoteTemplate.
                            list.get(i).setNoteTemplateId(jsonObject.getString("noteTemplateId"));
                            list.get(i).setNoteLabel(jsonObject.getString("noteLabel"));
                            list.get(i).setPageNo(jsonObject.getString("pageNo"));
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    return null;
                }

            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        } else {
            Msg.Print("Failed to establish connection on visit list.");
            return null;
        }
        return list;
    }

    /**
     * Fetches the template pages for one note type. Each entry also carries its HTML content. The
     * empty-result rule is the same as in getNoteTypes.
     */
    public static ArrayList<Note> getNoteTemplate(String agencyID, String noteTypeId, String pageNo, String token, Context context) {
        String url_ip = context.getString(R.string.url_ip);
        String url = context.getString(R.string.protocol) + url_ip + context.getString(R.string.url_main);
        // noteTypeId and pageNo come from a Note returned by getNoteTypes and are inserted
        // unencoded into the path.
        final String testUrl = url + "GetNoteTemplatesAll/" + agencyID + "/" + noteTypeId + "/" + pageNo;
        ArrayList<Note> list = new ArrayList<Note>();

        Msg.Print("url " + testUrl);
        boolean isReached = Check.Ping();

        if (isReached) {

            try {
                String info = Rest.getResponse(testUrl, token, context.getString(R.string.noteTemplateKey), context);
                Msg.Print(info);

                try {
                    JSONObject obj = new JSONObject(info);

                    if (obj.getString("GetNoteTemplatesAllResult").equals("") || obj.getString("GetNoteTemplatesAllResult").equals("[]")) {
                        list.add(new Note());
                        list.get(0).setNoteTemplateId("null");
                    } else {
                        JSONArray jArray = obj.getJSONArray("GetNoteTemplatesAllResult");

                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject jsonObject = jArray.getJSONObject(i);
                            list.add(new Note());
                            list.get(i).setNoteTemplateId(jsonObject.getString("noteTemplateId"));
                            list.get(i).setNoteLabel(jsonObject.getString("noteLabel"));
                            list.get(i).setHtmlContent(jsonObject.getString("htmlContent"));
                            list.get(i).setPageNo(jsonObject.getString("pageNo"));
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    return null;
                }

            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        } else {
            Msg.Print("Failed to establish connection on visit list.");
            return null;
        }
        return list;
    }


    /**
     * Creates a visit note from a template and returns the raw response text. Returns null when
     * Check.Ping() is false.
     */
    public static String createNewNote(VisitNote newNote, String token, Context context) {

        String encoded = null;
        String url_ip = context.getString(R.string.url_ip);
        String url = context.getString(R.string.protocol) + url_ip + context.getString(R.string.url_main);
        final String testUrl = url + "CreateNewVisitNote";


        boolean isReached = Check.Ping();

        if (isReached) {
            try {
                JSONObject obj = new JSONObject();
                try {

                    obj.put("noteTemplateId", newNote.getTemplateId());
                    obj.put("visitPlanId", newNote.getVisitPlanId());
                    obj.put("userId", newNote.getUserId());
                    obj.put("agencyId", newNote.getAgencyId());
                    // Every write call in this class tags its body with appName "android".
                    obj.put("appName", "android");


                } catch (Exception e) {
                    e.printStackTrace();
                    return encoded;
                }

                Pair<String, String> header = new Pair<String, String>("agencyDirectAccess", token);
                encoded = Rest.postResponse(obj.toString(), testUrl, header);

            } catch (Exception e) {

                e.printStackTrace();

            }

        }
        return encoded;

    }

    /**
     * Unlike createNewNote, this sends the existing visitNoteId and noteId with the new template
     * id, so the note being changed must already exist on the server.
     */
    public static String changeNote(VisitNote newNote, String token, Context context) {

        String encoded = null;
        String url_ip = context.getString(R.string.url_ip);
        String url = context.getString(R.string.protocol) + url_ip + context.getString(R.string.url_main);
        final String testUrl = url + "ChangeVisitNote";


        boolean isReached = Check.Ping();

        if (isReached) {
            try {
                JSONObject obj = new JSONObject();
                try {

                    obj.put("noteTemplateId", newNote.getTemplateId());
                    obj.put("visitNoteId", newNote.getVisitNoteId());
                    obj.put("noteId", newNote.getNoteId());
                    obj.put("userId", newNote.getUserId());
                    obj.put("agencyId", newNote.getAgencyId());
                    obj.put("appName", "android");


                } catch (Exception e) {
                    e.printStackTrace();
                    return encoded;
                }

                Pair<String, String> header = new Pair<String, String>("agencyDirectAccess", token);
                encoded = Rest.postResponse(obj.toString(), testUrl, header);

            } catch (Exception e) {

                e.printStackTrace();

            }

        }
        return encoded;

    }

    /**
     * Signs a visit note with the user's PIN, sign date and IP address, and returns the raw reply.
     * Returns null when the host is unreachable.
     */
    public static String eSignNote(VisitNote obj, String token, Context context) {
        String encoded = null;
        String url_ip = context.getString(R.string.url_ip);
        String url = context.getString(R.string.protocol) + url_ip + context.getString(R.string.url_main);
        final String testUrl = url + "SignVisitNote";


        boolean isReached = Check.Ping();

        if (isReached) {
            try {
                JSONObject obj2 = new JSONObject();
                try {

                    obj2.put("visitNoteId", obj.getVisitNoteId());
                    // isActual is always sent as the string "false", never as a JSON boolean.
                    obj2.put("isActual", "false");
                    obj2.put("pin", obj.getPin());
                    obj2.put("signDate", obj.getSignDate());
                    obj2.put("ipAddress", obj.getIpAddress());
                    obj2.put("userId", obj.getUserId());
                    obj2.put("agencyId", obj.getAgencyId());
                    obj2.put("appName", "android");


                } catch (Exception e) {
                    e.printStackTrace();
                    return encoded;
                }

                Pair<String, String> header = new Pair<String, String>("agencyDirectAccess", token);
                encoded = Rest.postResponse(obj2.toString(), testUrl, header);


            } catch (Exception e) {

                e.printStackTrace();

            }

        }
        return encoded;

    }

    /**
     * Sends only the note id, IP address, user and agency, with no PIN or date. A post failure is
     * printed and the method returns encoded, which is null if postResponse never returned.
     */
    public static String unSignNote(VisitNote obj, String token, Context context) {

        String encoded = null;
        String url_ip = context.getString(R.string.url_ip);
        String url = context.getString(R.string.protocol) + url_ip + context.getString(R.string.url_main);
        final String testUrl = url + "UnSignVisitNote";


        boolean isReached = Check.Ping();

        if (isReached) {
            try {
                JSONObject obj2 = new JSONObject();
                try {

                    obj2.put("visitNoteId", obj.getVisitNoteId());
                    obj2.put("ipAddress", obj.getIpAddress());
                    obj2.put("userId", obj.getUserId());
                    obj2.put("agencyId", obj.getAgencyId());
                    obj2.put("appName", "android");


                } catch (Exception e) {
                    e.printStackTrace();
                    return encoded;
                }

                Pair<String, String> header = new Pair<String, String>("agencyDirectAccess", token);
                encoded = Rest.postResponse(obj2.toString(), testUrl, header);


            } catch (Exception e) {

                e.printStackTrace();

            }

        }
        return encoded;
    }

}
