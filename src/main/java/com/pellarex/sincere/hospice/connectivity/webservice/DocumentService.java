/*
 * Fetches and uploads patient documents through the agency web service. Two list calls GET the
 * documents filed for a patient: one returns only file names as an array, the other returns
 * UploadedDocument objects with name and creation date. Each passes a key string resource to
 * Rest.getResponse. getDocument downloads one file over HttpsURLConnection and decodes it into a
 * Bitmap. uploadDocument compresses a Bitmap to JPEG and posts it as multipart data, with the
 * metadata in the query string.
 */
package com.pellarex.sincere.hospice.connectivity.webservice;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.pellarex.sincere.hospice.R;
import com.pellarex.sincere.hospice.connectivity.Check;
import com.pellarex.sincere.hospice.dialog.Msg;
import com.pellarex.sincere.hospice.object.UploadedDocument;
import com.pellarex.sincere.hospice.security.Rest;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DocumentService {
    /**
     * Calls the same GetAllDocumentsByPatientId action as getUploadedDocument but with query
     * parameters instead of path segments. It returns file names in server order, or null when
     * offline, on a parse error or on a JSON null result.
     */
    public static String[] getImageList(String agencyId, String patientId, String userToken, Context c){
        //check if network is available
        if (Check.Ping()) {

            String response = "";
            String[] images = null;
            String main_url = c.getString(R.string.protocol);
            String ip1 = c.getString(R.string.url_ip);
            int port = Integer.parseInt(c.getString(R.string.port));
            String sub_url = c.getString(R.string.url_main);

            // agencyId and patientId are appended without encoding, so they must already be
            // URL-safe.
            String url = main_url + ip1 + sub_url + "GetAllDocumentsByPatientId?agencyId=" + agencyId + "&patientId=" + patientId;

            try {
                response = Rest.getResponse(url, userToken, c.getString(R.string.imageKey), c);

                try{
                    JSONObject jObject = new JSONObject(response);
                    // Only a JSON null result returns null here. An empty array produces a
                    // zero-length array, unlike getUploadedDocument, which turns both cases into a
                    // marker entry.
                    if(jObject.getString("GetAllDocumentsByPatientIdResult").equals("null")){
                        images = null;
                    }else{
                        JSONArray jArray = jObject.getJSONArray("GetAllDocumentsByPatientIdResult");
                        images = new String[jArray.length()];
                        String[] dates = new String[jArray.length()];
                        for(int i = 0; i < jArray.length(); i++) {
                            JSONObject array = jArray.getJSONObject(i);
                            images[i] = array.getString("fileName");
                            dates[i] = array.getString("createDate");
                        }
                    }
                }catch(JSONException e){
                    e.printStackTrace();
                    images = null;
                }
            } catch (Exception e) {
                e.printStackTrace();

                try {
                    return null;
                }catch (Exception e1){
                    e1.printStackTrace();
                }
            }
            return images;
        }else{
            Msg.Print("Failed to establish connection on image list.");
            return null;
        }
    }
    /**
     * Returns one UploadedDocument per element in server order. It returns a one-item marker list
     * when there are no documents, and null when offline or on any error.
     */
    public static ArrayList<UploadedDocument> getUploadedDocument(String agencyId, String patientId, String userToken, Context c){
        //check if network is available
        if (Check.Ping()) {

            String response = "";
            ArrayList<UploadedDocument> uploadedDoc = new ArrayList<>();
            String main_url = c.getString(R.string.protocol);
            String ip1 = c.getString(R.string.url_ip);
            int port = Integer.parseInt(c.getString(R.string.port));
            String sub_url = c.getString(R.string.url_main);

            String url = main_url + ip1 + sub_url + "GetAllDocumentsByPatientId/" + agencyId + "/" + patientId;
            Msg.Print(url);
            try {
                response = Rest.getResponse(url, userToken, c.getString(R.string.uploadedDocumentsKey), c);
                try{
                    JSONObject jObject = new JSONObject(response);
                    if(jObject.getString("GetAllDocumentsByPatientIdResult").equals("[]") ||
                            jObject.getString("GetAllDocumentsByPatientIdResult").equals("null")){
                        // The marker entry has the string "null" as its create date and no file
                        // name set; callers detect "no documents" from it.
                        uploadedDoc.add(new UploadedDocument());
                        uploadedDoc.get(0).setCreateDate("null");
                    }else{
                        JSONArray jArray = jObject.getJSONArray("GetAllDocumentsByPatientIdResult");
                        for (int i = 0; i < jArray.length(); i++) {
                            JSONObject array = jArray.getJSONObject(i);
                            uploadedDoc.add(new UploadedDocument());
                            // A missing createDate or fileName in any element throws JSONException
                            // and nulls the whole list.
                            uploadedDoc.get(i).setCreateDate(array.getString("createDate"));
                            uploadedDoc.get(i).setFileName(array.getString("fileName"));
                        }
                    }
                }catch(JSONException e){
                    e.printStackTrace();
                    uploadedDoc = null;
                }
            } catch (Exception e) {
                e.printStackTrace();

                try {
                    return null;
                }catch (Exception e1){
                    e1.printStackTrace();
                }
            }
            return uploadedDoc;
        }else{
            Msg.Print("Failed to establish connection on image list.");
            return null;
        }
    }
    /**
     * Sends headerValue as the MobileWebserviceToken header and runs no Check.Ping, so an offline
     * device fails inside the try and gets null. The result is also null when the body is not a
     * decodable image, since BitmapFactory.decodeStream returns null then.
     */
    public static Bitmap getDocument(String filename, String agencyId, String patientId, String headerValue, Context c){
        Bitmap bitmap = null;

        String main_url = c.getString(R.string.protocol);
        String ip1 = c.getString(R.string.url_ip);
        String sub_url = c.getString(R.string.url_main);

        // filename is appended as a path segment without encoding, after the agency and patient
        // IDs.
        String url = main_url + ip1 + sub_url + "GetPatientDocumentFile/" + agencyId + "/" + patientId + "/" + filename;

        try {
            // The cast needs an https URL; a protocol resource giving http would throw
            // ClassCastException here, which the general catch turns into null.
            HttpsURLConnection conn = (HttpsURLConnection) new URL(url).openConnection();

            //adding token header to the request
            conn.setRequestProperty("MobileWebserviceToken", headerValue);

            conn.connect();

            InputStream is = conn.getInputStream();
            BufferedInputStream bis = new BufferedInputStream(is);
            bitmap = BitmapFactory.decodeStream(bis);
            bis.close();
            is.close();

        } catch (final MalformedURLException e1) {
            e1.printStackTrace();
            bitmap = null;
        } catch (Exception e1) {
            e1.printStackTrace();
            bitmap = null;
        }
        return bitmap;
    }
    /**
     * params are read by position: file name, agency, user, patient, app name and folder. An array
     * with fewer than six entries throws here, before any connectivity check and outside any try.
     * The method returns the server's response text, or null when offline or on error.
     */
    public static String uploadDocument(Bitmap bitmap, String[] params, String postToken, Context c){
        String response = null;
        String main_url = c.getString(R.string.protocol);
        String ip1 = c.getString(R.string.url_ip);
        // Parsed before the try, so a non-numeric port resource throws to the caller; the value
        // goes to the upload client below.
        int port = Integer.parseInt(c.getString(R.string.port));
        String sub_url = c.getString(R.string.url_main);

        String fileName = params[0];
        String agencyId = params[1];
        String userId = params[2];
        String patientId = params[3];
        String createAppName = params[4];
        String folderId = params[5];

        // Metadata travels percent-encoded in the query string. Only the image goes in the body.
        String url = main_url + ip1 + sub_url + "SaveDocument?fileName="+
                Uri.encode(fileName) + "&agencyId=" + Uri.encode(agencyId) + "&userId=" + Uri.encode(userId) + "&patientId=" + Uri.encode(patientId) +
                "&createAppName=" + Uri.encode(createAppName) + "&folderId=" + Uri.encode(folderId);
        Msg.Print(url);
        //check if network is available
        if (Check.Ping()) {
            try {
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                // Encodes at JPEG quality 70 into memory, and the whole image is held as a byte
                // array before sending.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 70, bos);

                DefaultHttpClient httpClient = Rest.securePostClient(port);

                byte[] data = bos.toByteArray();
                
                HttpPost postRequest = new HttpPost(url);

                // Authorization travels in the agencyDirectAccess header, the same name
                // createCommNotes uses.
                postRequest.setHeader("agencyDirectAccess", postToken);

                // The part's file name is the given name plus ".jpg", matching the JPEG encoding,
                // while the query fileName is sent without the extension.
                ByteArrayBody bab = new ByteArrayBody(data, fileName+".jpg");

                MultipartEntityBuilder builder = MultipartEntityBuilder.create();
                builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
                // The image is the only body part, under the form field name "image".
                builder.addPart("image", bab);
                HttpEntity reqEntity = builder.build();

                postRequest.setEntity(reqEntity);

                // Whatever body the server returns, whatever the status, becomes the result
                // string. A missing entity or an I/O error ends in the catch and null.
                response = EntityUtils.toString(httpClient.execute(postRequest).getEntity());
            } catch (Exception e) {
                e.printStackTrace();
                response = null;
            }
        }else{
            Msg.Print("Failed to establish connection on upload wound photo.");
            // No request is made when Check.Ping fails.
            response = null;
        }
        return response;
    }
}
