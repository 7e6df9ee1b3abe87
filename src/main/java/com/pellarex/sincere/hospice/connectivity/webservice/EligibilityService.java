/*
 * Fetches a patient's insurance eligibility from the web service and flattens it into an
 * Eligibility object. Both methods build a GET URL from string resources and the caller's IDs,
 * call Check.Ping(), and fetch with Rest.getResponse. Gson fills the outer object. Its result
 * field holds a second JSON string whose "parsedeligibilitylist" entries are label/value pairs,
 * and these are copied into the object's fields. Any failure in that chain returns null. The
 * outpatient variant searches by name, birth date and insurance number instead of internal IDs,
 * and substitutes an error paragraph when the details come back empty.
 */
package com.pellarex.sincere.hospice.connectivity.webservice;

import android.content.Context;
import android.net.Uri;

import com.google.gson.Gson;
import com.pellarex.sincere.hospice.R;
import com.pellarex.sincere.hospice.connectivity.Check;
import com.pellarex.sincere.hospice.dialog.Msg;
import com.pellarex.sincere.hospice.object.Eligibility;
import com.pellarex.sincere.hospice.security.Rest;

import org.json.JSONArray;
import org.json.JSONObject;

public class EligibilityService {

    /**
     * Looks up eligibility for a known patient by agency, client, case and patient IDs over a date
     * range. It returns null when there is no connection, the request fails, or the response can't
     * be parsed.
     */
    public static Eligibility getEligibility(String agencyID, String clientID, String caseID,
                                             String patientID, String sDateString, String eDateString, String userToken, Context c){

        // Each "/" in the two dates becomes "_" so a date stays one path segment; for example
        // "a/b/c" is sent as "a_b_c".
        String ip = c.getString(R.string.url_ip);
        int port = Integer.parseInt(c.getString(R.string.port));

        //URL
        String url = c.getString(R.string.protocol) + ip + c.getString(R.string.url_main) + "GetEligibilityData/" +
                agencyID + "/" + clientID + "/" + caseID + "/" + patientID + "/" + sDateString.replaceAll("/","_") + "/" + eDateString.replaceAll("/","_");

        // Stays null unless every parsing step below succeeds.
        Eligibility eligibility = null;

        //check network connection
        if(Check.Ping()) {
            try {

                String result = Rest.getResponse(url, userToken, null, c);
                // Gson only fills the outer fields; the eligibility details come from a JSON
                // string inside the result field, so that string is parsed a second time.
                eligibility = new Gson().fromJson(result, Eligibility.class);
                JSONObject jObj = new JSONObject(eligibility.getResult());
                JSONArray eligList = jObj.getJSONArray("parsedeligibilitylist");

                // Each entry maps one "eliglabel" to one "eligvalue". A label that appears twice
                // leaves the later value, and labels not listed here are ignored. An entry missing
                // either key throws, which sends control to the catch and discards everything
                // parsed so far.
                for(int i = 0; i < eligList.length(); i++) {
                    if(eligList.getJSONObject(i).getString("eliglabel").equals("H:Payer")) {
                        eligibility.setPayer(eligList.getJSONObject(i).getString("eligvalue"));
                    }
                    if(eligList.getJSONObject(i).getString("eliglabel").equals("H:Provider")) {
                        eligibility.setProvider(eligList.getJSONObject(i).getString("eligvalue"));
                    }
                    if(eligList.getJSONObject(i).getString("eliglabel").equals("H:Insured or Subscriber")) {
                        eligibility.setSubscriber(eligList.getJSONObject(i).getString("eligvalue"));
                    }
                    if(eligList.getJSONObject(i).getString("eliglabel").equals("H:HICN")) {
                        eligibility.setHicn(eligList.getJSONObject(i).getString("eligvalue"));
                    }
                    if(eligList.getJSONObject(i).getString("eliglabel").equals("H:Address")) {
                        eligibility.setAddress(eligList.getJSONObject(i).getString("eligvalue"));
                    }
                    if(eligList.getJSONObject(i).getString("eliglabel").equals("H:Birthday")) {
                        eligibility.setBirthday(eligList.getJSONObject(i).getString("eligvalue"));
                    }
                    if(eligList.getJSONObject(i).getString("eliglabel").equals("H:Gender")) {
                        eligibility.setGender(eligList.getJSONObject(i).getString("eligvalue"));
                    }
                    if(eligList.getJSONObject(i).getString("eliglabel").equals("H:Eligibility")) {
                        eligibility.setEligibility(eligList.getJSONObject(i).getString("eligvalue"));
                    }
                    // Details and Note are matched without the "H:" prefix the header labels
                    // carry.
                    if(eligList.getJSONObject(i).getString("eliglabel").equals("Details")) {
                        eligibility.setDetails(eligList.getJSONObject(i).getString("eligvalue"));
                    }
                    if(eligList.getJSONObject(i).getString("eliglabel").equals("Note")) {
                        eligibility.setNote(eligList.getJSONObject(i).getString("eligvalue"));
                    }
                }
                System.out.print(eligibility.getDetails());
            }
            catch(Exception e) {
                e.printStackTrace();
                // Any exception, including a null pointer when Gson yields no object, makes the
                // method return null rather than a partly filled object.
                eligibility = null;
            }
        }
        else {
            // No request is made here, and the method returns null.
            Msg.Print("Failed to establish connection on visit list.");
        }
        return eligibility;
    }

    /**
     * Looks up eligibility for a patient known only by name, insurance number, birth date and
     * gender. It uses a separate endpoint and follows the same null-on-failure rule as
     * getEligibility.
     */
    public static Eligibility getEligibilityOutPatient(String agencyID, String lastName, String patientFirstName,
                                                       String insuranceNumber, String patientDOB,
                                                       String patientGender, String sDateString, String eDateString,
                                                       String userToken, Context c) {


        // Gender is sent as a code: "male" in any case becomes "1", any other text becomes "2",
        // and null falls back to "1". For example, "Female" is sent as "2".
        String gender = "";
        if(patientGender!= null) {
            if (patientGender.equalsIgnoreCase("male")) {
                gender = "1";
            } else {
                gender = "2";
            }
        }
        else{
            gender = "1";
        }
        // Path segments follow in this order: agency, last name, first name, the fixed "t",
        // insurance number, birth date, gender code, start date, end date. The three dates get "/"
        // replaced by "_".
        String ip = c.getString(R.string.url_ip);

        // Names and the insurance number are percent-encoded, so a space or "/" inside them stays
        // in its own path segment.
        String url = c.getString(R.string.protocol) + ip + c.getString(R.string.url_main) + "GetEligibilityDataForOutPatient/" +
                agencyID + "/" + Uri.encode(lastName) + "/" + Uri.encode(patientFirstName) + "/t/" + Uri.encode(insuranceNumber) + "/" +
                patientDOB.replaceAll("/","_") + "/" + gender + "/" + sDateString.replaceAll("/","_") + "/" + eDateString.replaceAll("/","_");

        // The patient's name, birth date and insurance number stay out of the log.
        Msg.Print("elig url GetEligibilityDataForOutPatient/" + agencyID);

        Eligibility eligibility = null;

        //check network connection
        if(Check.Ping()) {
            try {

                String result = Rest.getResponse(url, userToken, null, c);
                eligibility = new Gson().fromJson(result, Eligibility.class);
                // This endpoint puts its payload in a different result field, read through
                // getResultForOutPatient.
                JSONObject jObj = new JSONObject(eligibility.getResultForOutPatient());
                JSONArray eligList = jObj.getJSONArray("parsedeligibilitylist");

                for(int i = 0; i < eligList.length(); i++) {
                    if(eligList.getJSONObject(i).getString("eliglabel").equals("H:Payer")) {
                        eligibility.setPayer(eligList.getJSONObject(i).getString("eligvalue"));
                    }
                    if(eligList.getJSONObject(i).getString("eliglabel").equals("H:Provider")) {
                        eligibility.setProvider(eligList.getJSONObject(i).getString("eligvalue"));
                    }
                    if(eligList.getJSONObject(i).getString("eliglabel").equals("H:Insured or Subscriber")) {
                        eligibility.setSubscriber(eligList.getJSONObject(i).getString("eligvalue"));
                    }
                    if(eligList.getJSONObject(i).getString("eliglabel").equals("H:HICN")) {
                        eligibility.setHicn(eligList.getJSONObject(i).getString("eligvalue"));
                    }
                    if(eligList.getJSONObject(i).getString("eliglabel").equals("H:Address")) {
                        eligibility.setAddress(eligList.getJSONObject(i).getString("eligvalue"));
                    }
                    if(eligList.getJSONObject(i).getString("eliglabel").equals("H:Birthday")) {
                        eligibility.setBirthday(eligList.getJSONObject(i).getString("eligvalue"));
                    }
                    if(eligList.getJSONObject(i).getString("eliglabel").equals("H:Gender")) {
                        eligibility.setGender(eligList.getJSONObject(i).getString("eligvalue"));
                    }
                    if(eligList.getJSONObject(i).getString("eliglabel").equals("H:Eligibility")) {
                        eligibility.setEligibility(eligList.getJSONObject(i).getString("eligvalue"));
                    }
                    if(eligList.getJSONObject(i).getString("eliglabel").equals("Details")) {
                        // A JSON null value comes through getString as the text "null", so that
                        // text is treated the same as an empty string.
                        String detail = eligList.getJSONObject(i).getString("eligvalue");
                        if(detail != null) {
                            if(detail.length() > 0  && !detail.equals("null")) {
                                eligibility.setDetails(eligList.getJSONObject(i).getString("eligvalue"));
                            }
                            else {
                                // An empty or "null" detail is replaced by this HTML error
                                // paragraph, so the details field always holds something
                                // displayable.
                                eligibility.setDetails("<p style ='color:firebrick;padding:0 10px;'>Message: ServiceUnavailable The service requested is currently unavailable. Please try again later.</p>");
                            }
                        }
                        else {
                            eligibility.setDetails("<p style ='color:firebrick;padding:0 10px;'>Message: ServiceUnavailable The service requested is currently unavailable. Please try again later.</p>");
                        }
                    }
                    if(eligList.getJSONObject(i).getString("eliglabel").equals("Note")) {
                        eligibility.setNote(eligList.getJSONObject(i).getString("eligvalue"));
                    }
                }
                System.out.print(eligibility.getDetails());
            }
            catch(Exception e) {
                e.printStackTrace();
                // As in getEligibility, any parsing failure returns null.
                eligibility = null;
            }
        }
        else {
            Msg.Print("Failed to establish connection on eligibility.");
        }
        // Null when there is no connection or the parse failed.
        return eligibility;
    }
}
