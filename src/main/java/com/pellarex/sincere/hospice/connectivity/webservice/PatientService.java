/*
 * Fetches patient lists and photos and uploads photos. The URL base comes from the protocol,
 * url_ip and url_main string resources. Patient lists are parsed from one named result array, with
 * each element mapped to a Patient by Gson. The same parsing runs either on a fresh response or on
 * text the caller supplies. Uploads compress a Bitmap to JPEG and post it as a multipart body
 * through a client from Rest.securePostClient. The photo download opens an HttpsURLConnection
 * directly. Failures return null and keep no state between calls.
 */
package com.pellarex.sincere.hospice.connectivity.webservice;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.google.gson.Gson;
import com.pellarex.sincere.hospice.R;
import com.pellarex.sincere.hospice.connectivity.Check;
import com.pellarex.sincere.hospice.dialog.Msg;
import com.pellarex.sincere.hospice.object.Patient;
import com.pellarex.sincere.hospice.security.Rest;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PatientService {


    /**
     * Returns the patients assigned to a user. Returns null when Check.Ping() is false or the
     * response is not the expected JSON.
     */
    public static ArrayList<Patient> getAllPatient(String userID, String agencyID, String token, Context context) {
        String url_ip = context.getString(R.string.url_ip);
        String url = context.getString(R.string.protocol) + url_ip + context.getString(R.string.url_main);
        final String testUrl = url + "GetAllPatientByUserId" + "/" + agencyID + "/" + userID;
        ArrayList<Patient> list = new ArrayList<Patient>();

        boolean isReached = Check.Ping();

        if (isReached) {
            Msg.Print("Get patient url " + testUrl);
            String info = Rest.getResponse(testUrl, token, context.getString(R.string.patientKey), context);
            Msg.Print(info);
            try {
                JSONObject obj = new JSONObject(info);
                // A JSON null result reads as the text "null" through getString, and an empty
                // array reads as "[]". Both give one Patient whose id is "null" in place of an
                // empty list.
                if (obj.getString("GetAllPatientByUserIdResult").equals("null") || obj.getString("GetAllPatientByUserIdResult").equals("[]")) {

                    list.add(new Patient());
                    list.get(0).setPatientId("null");

                } else {
                    JSONArray jArray = obj.getJSONArray("GetAllPatientByUserIdResult");

                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject jsonObject = jArray.getJSONObject(i);
                        // Gson fills each Patient from the element's keys. The caller's userID is
                        // then set on it, so every patient carries the id used for the request.
                        Gson gson = new Gson();
                        Patient p = gson.fromJson(jsonObject.toString(), Patient.class);
                        p.setUserID(userID);
                        list.add(p);
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }

        } else {
            Msg.Print("Failed to establish connection on patient list.");
            return null;
        }

        return list;
    }

    /**
     * Runs the same parse as getAllPatient on stored response text without any network call. data
     * must have the same "GetAllPatientByUserIdResult" shape. Unparsable text returns null.
     */
    public static ArrayList<Patient> getAllPatientFromCache(String userID, String data) {
        ArrayList<Patient> list = new ArrayList<Patient>();
        try {
            JSONObject obj = new JSONObject(data);

            if (obj.getString("GetAllPatientByUserIdResult").equals("null") || obj.getString("GetAllPatientByUserIdResult").equals("[]")) {

                list.add(new Patient());
                list.get(0).setPatientId("null");

            } else {
                JSONArray jArray = obj.getJSONArray("GetAllPatientByUserIdResult");

                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject jsonObject = jArray.getJSONObject(i);
                    Gson gson = new Gson();
                    Patient p = gson.fromJson(jsonObject.toString(), Patient.class);
                    p.setUserID(userID);
                    list.add(p);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return list;
    }

    /**
     * Uploads a photo to the FileUploadAndroid endpoint and returns the reply with every double
     * quote removed. Returns null when the host is unreachable or any step throws.
     */
    public static String uploadPhoto(Bitmap bitmap, String fileName, String agency, Context context) {
        HttpEntity resEntity;
        String responseStr = null;
        String url_ip = context.getString(R.string.url_ip);
        String url = context.getString(R.string.protocol) + url_ip + context.getString(R.string.url_main);
        String options = "FileUploadAndroid?fileName=";
        // fileName and agency are appended to the query string without encoding, so characters
        // such as "&" or spaces in them would change the request.
        options = options + fileName + "&agencyId=" + agency;
        url = url + options;

        boolean isReached = Check.Ping();

        if (isReached) {


            try {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                // JPEG at quality 70 trades size for detail. The whole image is held in memory as
                // one byte array before the upload.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 70, bos);
                // The port is read from a string resource and parsed here. A non-numeric value
                // throws NumberFormatException, which the catch turns into null.
                DefaultHttpClient client = Rest.securePostClient(Integer.parseInt(context.getString(R.string.port)));
                byte[] data = bos.toByteArray();
                HttpPost postRequest = new HttpPost(url);
                // The multipart file name is fileName plus ".jpg". The server reads the data from
                // the part named "image".
                ByteArrayBody bab = new ByteArrayBody(data, fileName + ".jpg");
                MultipartEntityBuilder builder = MultipartEntityBuilder.create();
                builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
                builder.addPart("image", bab);
                HttpEntity reqEntity = builder.build();
                postRequest.setEntity(reqEntity);
                HttpResponse response = client.execute(postRequest);
                resEntity = response.getEntity();
                responseStr = EntityUtils.toString(resEntity);

            } catch (Exception ex) {
                ex.printStackTrace();
                return null;
            }


        } else {
            Msg.Print("Failed to stablish connection on upload photo.");
            return null;
        }
        // Strips every quote from the reply, so a JSON string reply such as "\"abc\"" becomes abc.
        return responseStr.replaceAll("\"", "");
    }

    /**
     * This overload targets UploadPatientProfilePicture, adds the patient id and coordinates to
     * the query, and names the part "fileStream" instead of "image".
     */
    public static String uploadPhoto(Bitmap bitmap, String fileName, String agency, String patientId, String longitude, String latitude, Context context) {
        String responseStr = null;
        String url = context.getString(R.string.protocol) + context.getString(R.string.url_ip) + context.getString(R.string.url_main);
        String options = "UploadPatientProfilePicture?fileName=";
        // Longitude and latitude travel as raw query values, so they must already be formatted
        // strings.
        options = options + fileName + "&agencyId=" + agency + "&patientId=" + patientId + "&longitude=" + longitude + "&latitude=" + latitude;
        url = url + options;
        Msg.Print(url);

        boolean isReached = Check.Ping();

        if (isReached) {
            try {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 70, bos);
                DefaultHttpClient client = Rest.securePostClient(Integer.parseInt(context.getString(R.string.port)));
                byte[] data = bos.toByteArray();
                HttpPost postRequest = new HttpPost(url);
                ByteArrayBody bab = new ByteArrayBody(data, fileName + ".jpg");
                MultipartEntityBuilder builder = MultipartEntityBuilder.create();
                builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
                builder.addPart("fileStream", bab);
                HttpEntity reqEntity = builder.build();
                postRequest.setEntity(reqEntity);
                HttpResponse response = client.execute(postRequest);
                responseStr = EntityUtils.toString(response.getEntity());

            } catch (Exception ex) {
                ex.printStackTrace();
                return null;
            }


        } else {
            Msg.Print("Failed to stablish connection on upload photo.");
            return null;
        }
        return responseStr.replaceAll("\"", "");
    }

    /**
     * Downloads one patient's photo. It does not call Check.Ping(), so a missing connection shows
     * up as an exception and a null result.
     */
    public static Bitmap getPatientPhoto(String id, String agency, String token, Context context) {

        Bitmap photo = null;
        String url = context.getString(R.string.protocol) + context.getString(R.string.url_ip) + context.getString(R.string.url_main) + "GetImage/" + agency + "/" + id;
        Log.d("PatientPhoto", url);

        try {
            URL imageURL = new URL(url);
            // The cast requires the protocol resource to be https. Otherwise a ClassCastException
            // is caught below and the method returns null.
            HttpsURLConnection urlConnection = (HttpsURLConnection) imageURL.openConnection();
            urlConnection.setRequestProperty("MobileWebserviceToken", token);
            urlConnection.connect();
            InputStream inputStream = urlConnection.getInputStream();
            BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
            // decodeStream returns null when the bytes are not an image, so a null result can also
            // mean the server sent no decodable picture.
            photo = BitmapFactory.decodeStream(bufferedInputStream);
            bufferedInputStream.close();
            inputStream.close();
        } catch (MalformedURLException e) {
            e.printStackTrace();
            photo = null;
        } catch (Exception e) {
            e.printStackTrace();
            photo = null;
        }
        return photo;
    }

    /**
     * Builds the same request as the first uploadPhoto: the FileUploadAndroid endpoint, part
     * "image", JPEG quality 70. It also returns the quote-stripped reply or null.
     */
    public static String uploadPatientPhoto(Bitmap bitmap, String fileName, String agency, Context context) {

        HttpEntity resEntity;
        String responseStr = null;
        String url_ip = context.getString(R.string.url_ip);
        String url = context.getString(R.string.protocol) + url_ip + context.getString(R.string.url_main);
        String options = "FileUploadAndroid?fileName=";
        // Only the file name and agency identify the upload here; no patient id is sent.
        options = options + fileName + "&agencyId=" + agency;
        url = url + options;

        boolean isReached = Check.Ping();

        if (isReached) {


            try {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 70, bos);
                DefaultHttpClient client = Rest.securePostClient(Integer.parseInt(context.getString(R.string.port)));
                byte[] data = bos.toByteArray();
                HttpPost postRequest = new HttpPost(url);
                ByteArrayBody bab = new ByteArrayBody(data, fileName + ".jpg");
                MultipartEntityBuilder builder = MultipartEntityBuilder.create();
                builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
                builder.addPart("image", bab);
                HttpEntity reqEntity = builder.build();
                postRequest.setEntity(reqEntity);
                HttpResponse response = client.execute(postRequest);
                resEntity = response.getEntity();
                responseStr = EntityUtils.toString(resEntity);

            } catch (Exception ex) {
                ex.printStackTrace();
                return null;
            }


        } else {
            Msg.Print("Failed to stablish connection on upload photo.");
            return null;
        }

        // A reply with no quote characters is returned unchanged.
        return responseStr.replaceAll("\"", "");

    }

}
