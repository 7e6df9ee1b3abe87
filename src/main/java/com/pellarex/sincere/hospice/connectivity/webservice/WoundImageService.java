/*
 * Static helpers call the wound-image web service. Each builds its URL by joining the protocol, ip
 * and url_main string resources with an endpoint path. The two list methods check reachability
 * with Check.Ping, fetch JSON through Rest.getResponse with the user token, and parse one named
 * result key. getWoundImage opens an HTTPS connection itself and decodes the reply as a Bitmap,
 * while uploadWoundPhoto compresses a Bitmap to JPEG and posts it as multipart data. No state is
 * kept between calls, and every method returns null when it fails.
 */
package com.pellarex.sincere.hospice.connectivity.webservice;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.pellarex.sincere.hospice.R;
import com.pellarex.sincere.hospice.connectivity.Check;
import com.pellarex.sincere.hospice.dialog.Msg;
import com.pellarex.sincere.hospice.object.PostedWoundImage;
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

public class WoundImageService {
	/**
	 * Returns the image filenames stored for one wound note. The result is null if the ping fails,
	 * if any exception is thrown, or if the result key holds JSON null.
	 */
	public static String[] getImageList(String woundNoteId, String userToken, Context c){
		String[] returnList = null;
		String ip, protocol, url_main, link;
		int port;
		
		ip = c.getString(R.string.url_ip);
		port = Integer.parseInt(c.getString(R.string.port));
		url_main = c.getString(R.string.url_main);
		protocol = c.getString(R.string.protocol);
		link = protocol + ip + url_main + "GetWoundImagesByWoundNoteId/" + woundNoteId;
		
		if(Check.Ping()){
			try {
				//building connection
				String data = Rest.getResponse(link, userToken, null, c);
				
				try {
					JSONObject jsonObject = new JSONObject(data);
					
					// For a JSON null value, org.json's getString yields the text "null", so this
					// check detects that the server has no images.
					if(!jsonObject.getString("GetWoundImagesByWoundNoteIdResult").equals("null")){
						JSONArray jArray = jsonObject.getJSONArray("GetWoundImagesByWoundNoteIdResult");
						// The array is sized to the element count, so entry i of the JSON array
						// fills slot i.
						returnList = new String[jArray.length()];
						for(int i = 0; i < jArray.length(); i++){
							JSONObject array = jArray.getJSONObject(i);
							returnList[i] = array.getString("filename");
						}
					}
					
				} catch (JSONException e) {
					returnList = null;
					e.printStackTrace();
				}
			} catch (Exception e) {
				returnList = null;
				e.printStackTrace();
			}
		}else{
			Msg.Print("Failed to stablish connection on visit list.");
		}
		return returnList;
	}
	
	/**
	 * Returns one PostedWoundImage per wound note, filled with its visit date and note id. When
	 * there are no notes, the list holds a single placeholder whose visit date is the text "null",
	 * so callers can tell "no notes" apart from a failure, which returns null.
	 */
	public static ArrayList<PostedWoundImage> getPostedWoundImage(String agencyId, String employeeId, String patientId, String userToken, Context c){
		ArrayList<PostedWoundImage> returnList = null;
		String ip, protocol, url_main, link;
		int port;
		
		ip = c.getString(R.string.url_ip);
		port = Integer.parseInt(c.getString(R.string.port));
		url_main = c.getString(R.string.url_main);
		protocol = c.getString(R.string.protocol);
		link = protocol + ip + url_main + "GetWoundNotesByUserIdAndPatientId/" + agencyId + "/" + employeeId + "/" + patientId;
		
		returnList = new ArrayList<PostedWoundImage>();
			
		if(Check.Ping()){
			try {
				//building connection
				String data = Rest.getResponse(link, userToken, null, c);
				
				try {
					JSONObject jsonObject = new JSONObject(data);
					
					// getString on an array returns its JSON text, so an empty array compares
					// equal to "[]". Both that case and JSON null lead to the placeholder branch.
					if(!jsonObject.getString("GetWoundNotesByUserIdAndPatientIdResult").equals("[]") && !jsonObject.getString("GetWoundNotesByUserIdAndPatientIdResult").equals("null")){
						JSONArray jArray = jsonObject.getJSONArray("GetWoundNotesByUserIdAndPatientIdResult");
						for(int i = 0; i < jArray.length(); i++){
							JSONObject array = jArray.getJSONObject(i);
							
							returnList.add(new PostedWoundImage());
							// get(i) works because the list starts empty, so the element just
							// added sits at index i.
							returnList.get(i).setVisitDate(array.getString("visitDate"));
							returnList.get(i).setWoundNoteId(array.getString("woundNoteId"));
						}
					}else{
						returnList.add(new PostedWoundImage());
						returnList.get(0).setVisitDate("null");
					}
					
				} catch (JSONException e) {
					returnList = null;
					e.printStackTrace();
				}
			} catch (Exception e) {
				returnList = null;
				e.printStackTrace();
			}
		}else{
			Msg.Print("Failed to stablish connection on visit list.");
			// An unreachable server gives null rather than the empty list created above.
			returnList = null;
		}
		
		return returnList;
	}
	
	/**
	 * Unlike the other methods, this one skips the Ping check. bm stays null if any exception
	 * occurs, or if BitmapFactory cannot decode the body as an image.
	 */
	public static Bitmap getWoundImage(String filename, String agencyIdAndWorkGroupId, String userToken, Context c){
		Bitmap bm = null;
		String ip, protocol, url_main, link;
		
		ip = c.getString(R.string.url_ip);
		url_main = c.getString(R.string.url_main);
		protocol = c.getString(R.string.protocol);
		
		link = protocol + ip + url_main + "GetWoundImageByFilename/" + agencyIdAndWorkGroupId + "/" + filename;
		System.out.println(link);
		try {
			URL aURL = new URL(link);
			
			HttpsURLConnection conn = (HttpsURLConnection)aURL.openConnection();
			// The token header must be set before connect(), because request properties cannot be
			// changed once the connection is open.
			conn.setRequestProperty("MobileWebserviceToken", userToken);
			conn.connect();
			
			InputStream is = conn.getInputStream();
			BufferedInputStream bis = new BufferedInputStream(is);
			bm = BitmapFactory.decodeStream(bis);
			
			bis.close();
			is.close();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return bm;
	}
	
	//this method uploads pictures of wounds to the server
	public static String uploadWoundPhoto(Bitmap bm, String[] woundPhotoInfo, String postToken, Context c) {
		String response = null;
		String ip, protocol, url_main;
		int port;
		
		ip = c.getString(R.string.url_ip);
		port = Integer.parseInt(c.getString(R.string.port));
		protocol = c.getString(R.string.protocol);
		url_main = c.getString(R.string.url_main);
		
		// woundPhotoInfo needs at least ten entries in this fixed order. A shorter array throws
		// before the ping check, outside any try block.
		String 	uploadUrl = "",
				fileName = woundPhotoInfo[0],
				agencyID = woundPhotoInfo[1],
				patientID = woundPhotoInfo[2],
				episodeID = woundPhotoInfo[3],
				employeeID = woundPhotoInfo[4],
				appName = woundPhotoInfo[5],
				visitID = woundPhotoInfo[6],
				woundNoteID = woundPhotoInfo[7],
				visitPlanID = woundPhotoInfo[8],
				intakeID = woundPhotoInfo[9];
		// The metadata travels in the query string; visitID fills the visitDate parameter and
		// woundNoteID fills woundId. The image bytes go in the request body.
		String uploadImage = "TakeWoundPictureAndroid?fileName=" + fileName + "&agencyId=" + agencyID + "&patientId=" + patientID + "&episodeId=" + episodeID + "&userId=" + employeeID + "&appName=" + appName + "&visitDate=" + visitID + "&woundId=" + woundNoteID + "&visitPlanId=" + visitPlanID + "&intakeId=" + intakeID;
		
		uploadUrl = protocol + ip + url_main + uploadImage;
		
		if(Check.Ping()){
			try {
				//convert to JPEG
				ByteArrayOutputStream bos = new ByteArrayOutputStream(); 
				// JPEG quality 70, on a scale of 0 to 100, makes the upload smaller at some cost
				// to detail.
				bm.compress(Bitmap.CompressFormat.JPEG, 70, bos);
				DefaultHttpClient client = Rest.securePostClient(port);
				
				byte[] sendData = bos.toByteArray();
				HttpPost postRequest = new HttpPost(uploadUrl);

				// The upload authenticates with postToken in the agencyDirectAccess header, not
				// with the MobileWebserviceToken used by the GET requests.
				postRequest.setHeader("agencyDirectAccess", postToken);
				
				// The part's filename gets a .jpg suffix, so a fileName of "abc" is sent as
				// "abc.jpg" in the form part named image.
				ByteArrayBody bab = new ByteArrayBody(sendData, fileName + ".jpg");
				MultipartEntityBuilder builder = MultipartEntityBuilder.create();
				builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
				builder.addPart("image", bab);
				  
				HttpEntity multipart = builder.build();
				 
				postRequest.setEntity(multipart);
				 
				HttpResponse responsePOST = client.execute(postRequest);
				HttpEntity resEntity = responsePOST.getEntity();

				// The server's raw response text is returned. It stays null when the ping fails or
				// any step throws.
				response = EntityUtils.toString(resEntity);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			Msg.Print("Failed to establish connection on upload wound photo.");
		}
		
		return response;
	}
	
}
