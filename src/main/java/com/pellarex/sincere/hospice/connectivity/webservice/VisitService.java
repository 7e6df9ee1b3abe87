/*
 * Static helpers for the hospice web service. Each builds a URL from the protocol, host and
 * main-path string resources plus an endpoint name and path segments. The network methods check
 * Check.Ping first, then GET or POST through Rest, or through Apache HttpClient and
 * HttpsURLConnection for images. The list readers return null when offline or when a request or
 * parse fails. When the server reports no records, they instead return a one-element list whose id
 * field is the text "null". The FromCache variants apply the same JSON rules to a response string
 * the caller already holds, with no network call.
 */
package com.pellarex.sincere.hospice.connectivity.webservice;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Pair;

import com.google.gson.Gson;
import com.pellarex.sincere.hospice.R;
import com.pellarex.sincere.hospice.connectivity.Check;
import com.pellarex.sincere.hospice.dialog.Msg;
import com.pellarex.sincere.hospice.object.Bereavement;
import com.pellarex.sincere.hospice.object.MissedVisit;
import com.pellarex.sincere.hospice.object.PostedVisit;
import com.pellarex.sincere.hospice.object.Visit;
import com.pellarex.sincere.hospice.object.VisitVerifyObj;
import com.pellarex.sincere.hospice.object.VitalSigns;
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

/**
 * Has no fields and every method is static.
 */
public class VisitService {

	/**
	 * Loads a user's visits from GetAllVisitDateByUserId/{agencyID}/{userID}. Returns null when
	 * Ping fails or the request or parse throws, a single placeholder Visit when the server has
	 * none, and otherwise one Visit per JSON element with its date split into parts.
	 */
	public static ArrayList<Visit> getAllVisitDates(String agencyID, String userID, String userToken, Context c){

		String strURL = c.getString(R.string.url_ip);
		// parseInt sits outside any try, so a non-numeric port resource throws
		// NumberFormatException to the caller before the connectivity check.
		int port = Integer.parseInt(c.getString(R.string.port));
		String response;

		// IDs are concatenated as-is, without URL encoding.
		String url = c.getString(R.string.protocol) + strURL + c.getString(R.string.url_main) + "GetAllVisitDateByUserId/" + agencyID + "/" + userID;

		ArrayList<Visit> visit = new ArrayList<Visit>();

		if(Check.Ping()){
			try{
				response = Rest.getResponse(url, userToken, c.getString(R.string.allVisitsKey), c);
				
				Msg.Print(response);
				
				try{

					JSONObject jsonObject = new JSONObject(response);

					// org.json's getString yields the text "null" for both a JSON null and the
					// string "null". A placeholder whose visitPlanId is "null" then marks "no
					// visits", keeping it apart from the null list returned on failure. A real
					// array makes getString return its JSON text instead, which falls through to
					// the else branch.
					if(jsonObject.getString("GetAllVisitDateByUserIdResult").equals("null"))
					{
						visit.add(new Visit());
						visit.get(0).setVisitPlanId("null");
					}
					else
					{
						JSONArray jArray = jsonObject.getJSONArray("GetAllVisitDateByUserIdResult");

						for(int i = 0; i < jArray.length(); i++){
							JSONObject array = jArray.getJSONObject(i);
							Visit newVisit;
							// A new Gson is created on each pass; it maps the element's fields
							// onto Visit by name.
							Gson gson = new Gson();
							newVisit = gson.fromJson(array.toString(), Visit.class);
							// The slices assume actualVisitDate is laid out as MM?DD?YYYY, so
							// indexes 0-1 give the month, 3-4 the day and 6-9 the year. A shorter
							// string throws StringIndexOutOfBoundsException and a null date throws
							// NullPointerException. Both reach the outer catch, so the whole list
							// becomes null.
							newVisit.setMonth(newVisit.getActualVisitDate().substring(0, 2));
							newVisit.setDay(newVisit.getActualVisitDate().substring(3, 5));
							newVisit.setYear(newVisit.getActualVisitDate().substring(6, 10));
							// Every visit read from the server starts out marked unverified.
							newVisit.setVerified("no");
							visit.add(newVisit);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					// A JSON error discards any visits already parsed; the caller gets null, not a
					// partial list.
					visit = null;  
				}
			} catch (Exception e) {
				e.printStackTrace();
				visit = null;  
			}
		}else{
			Msg.Print("Failed to establish connection on visit list.");
			visit = null;
		}
		
		return visit;
	}

	/**
	 * Parses a previously stored GetAllVisitDateByUserId response with the same placeholder and
	 * date-splitting rules. Only JSONException is caught here, so a short or null actualVisitDate
	 * throws to the caller instead of yielding null.
	 */
	public static ArrayList<Visit> getAllVisitDatesFromCache(String response){

		ArrayList<Visit> visit = new ArrayList<Visit>();

			try{

					JSONObject jsonObject = new JSONObject(response);

					if(jsonObject.getString("GetAllVisitDateByUserIdResult").equals("null"))
					{
						visit.add(new Visit());
						visit.get(0).setVisitPlanId("null");
					}
					else
					{
						JSONArray jArray = jsonObject.getJSONArray("GetAllVisitDateByUserIdResult");

						for(int i = 0; i < jArray.length(); i++){
							JSONObject array = jArray.getJSONObject(i);
							Visit newVisit;
							Gson gson = new Gson();
							newVisit = gson.fromJson(array.toString(), Visit.class);
							newVisit.setMonth(newVisit.getActualVisitDate().substring(0, 2));
							newVisit.setDay(newVisit.getActualVisitDate().substring(3, 5));
							newVisit.setYear(newVisit.getActualVisitDate().substring(6, 10));
							newVisit.setVerified("no");
							visit.add(newVisit);
						}
					}
					
					return visit;
				} catch (JSONException e) {
					e.printStackTrace();
					return null;
				}


		
	}
	
	/**
	 * Loads bereavement schedules from GetAllBereavementsByDisciplineId/{agencyID}/{disciplineId}.
	 * It uses the same null and placeholder conventions as getAllVisitDates, with bereavementId
	 * set to "null" for the empty case. The scheduleDate is split instead of the visit date, and
	 * no verified flag is set.
	 */
	public static ArrayList<Bereavement> getAllBereavementDates(String agencyID, String disciplineId, String userToken, Context c){

		String strURL = c.getString(R.string.url_ip);
		int port = Integer.parseInt(c.getString(R.string.port));
		String response;

		String url = c.getString(R.string.protocol) + strURL + c.getString(R.string.url_main) + "GetAllBereavementsByDisciplineId/" + agencyID + "/" + disciplineId;

		ArrayList<Bereavement> bereavement = new ArrayList<Bereavement>();

		if(Check.Ping()){
			try{
				response = Rest.getResponse(url, userToken, c.getString(R.string.allBereavementsKey), c);

				try{

					JSONObject jsonObject = new JSONObject(response);

					if(jsonObject.getString("GetAllBereavementsByDisciplineIdResult").equals("null"))
					{
						bereavement.add(new Bereavement());
						bereavement.get(0).setBereavementId("null");
					}
					else
					{
						JSONArray jArray = jsonObject.getJSONArray("GetAllBereavementsByDisciplineIdResult");

						for(int i = 0; i < jArray.length(); i++){
							JSONObject array = jArray.getJSONObject(i);
							Bereavement newBereavementVisit;
							Gson gson = new Gson();
							newBereavementVisit = gson.fromJson(array.toString(), Bereavement.class);
							// Same fixed positions as the visit parser: 0-1 month, 3-4 day, 6-9
							// year. A shorter or null scheduleDate lands in the outer catch and
							// returns null.
							newBereavementVisit.setScheduleMonth(newBereavementVisit.getScheduleDate().substring(0, 2));
							newBereavementVisit.setScheduleDay(newBereavementVisit.getScheduleDate().substring(3, 5));
							newBereavementVisit.setScheduleYear(newBereavementVisit.getScheduleDate().substring(6, 10));
							bereavement.add(newBereavementVisit);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					bereavement = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}else{
			Msg.Print("Failed to establish connection on visit list.");
			bereavement = null;
		}

		return bereavement;
	}

	/**
	 * Cache counterpart of getAllBereavementDates. Both success paths return the list, and a
	 * JSONException returns null. Errors from slicing scheduleDate are not caught and propagate to
	 * the caller.
	 */
	public static ArrayList<Bereavement> getAllBereavementDatesFromCache(String response){

		ArrayList<Bereavement> bereavement = new ArrayList<Bereavement>();

				try{

					JSONObject jsonObject = new JSONObject(response);

					if(jsonObject.getString("GetAllBereavementsByDisciplineIdResult").equals("null"))
					{
						bereavement.add(new Bereavement());
						bereavement.get(0).setBereavementId("null");
					}
					else
					{
						JSONArray jArray = jsonObject.getJSONArray("GetAllBereavementsByDisciplineIdResult");

						for(int i = 0; i < jArray.length(); i++){
							JSONObject array = jArray.getJSONObject(i);
							Bereavement newBereavementVisit;
							Gson gson = new Gson();
							newBereavementVisit = gson.fromJson(array.toString(), Bereavement.class);
							newBereavementVisit.setScheduleMonth(newBereavementVisit.getScheduleDate().substring(0, 2));
							newBereavementVisit.setScheduleDay(newBereavementVisit.getScheduleDate().substring(3, 5));
							newBereavementVisit.setScheduleYear(newBereavementVisit.getScheduleDate().substring(6, 10));
							bereavement.add(newBereavementVisit);
						}
						
						return bereavement;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					bereavement = null;
				}

		return bereavement;
	}


	/**
	 * Uploads a signature image for a visit as a multipart POST. Returns the raw response body
	 * whatever the HTTP status, or null when offline or when any step throws.
	 */
	public static String verifyVisit(Bitmap bitmap, VisitVerifyObj visit, Context c){
		String strURL = c.getString(R.string.url_ip);
		int port = Integer.parseInt(c.getString(R.string.port));
		String fileName = visit.getFileName();
		String type = visit.getType();
		String agencyID = visit.getAgencyId();
		String visitID = visit.getVisitId();
		// Both the endpoint name and the query-parameter name come from static VisitVerifyObj
		// getters, not from this visit instance.
		String execute = VisitVerifyObj.getSaveVisitSignature();
		String visitName = VisitVerifyObj.getVisitIdVar();
		String visitValue;
		String visitPlanID = visit.getVisitPlanId();

		// When the parameter name is exactly "visitId" the visit's own id is sent. For any other
		// name the visitPlanId is sent under that name.
		if(visitName.equals("visitId")){
			visitValue = visitID;
		}else{
			visitValue = visitPlanID;
		}

		String result = null;

		if(Check.Ping()){
			try{
				ByteArrayOutputStream bos =  new ByteArrayOutputStream();
				// JPEG at quality 100. The whole image is held in memory as a byte array before
				// upload.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100 , bos); 
				// The configured port is used only here, to build the HttpClient; the other
				// methods ignore it.
				DefaultHttpClient httpClient = Rest.securePostClient(port);
				byte[] sgn = bos.toByteArray(); 

				// File name, type and IDs are placed in the query string without URL encoding.
				String url = c.getString(R.string.protocol) + strURL + c.getString(R.string.url_main) + execute + "?filename="
						+ fileName + "&type=" + type
						+ "&AgencyID=" + agencyID + "&" + visitName + "=" + visitValue;

				HttpPost postRequest = new HttpPost(url); 
				// The part's file name is the visit's fileName with ".jpg" appended, and it is
				// sent under the form field "image".
				ByteArrayBody bab = new ByteArrayBody(sgn, fileName +".jpg"); 
				MultipartEntityBuilder reqEntity = MultipartEntityBuilder.create(); 
				reqEntity.setMode(HttpMultipartMode.BROWSER_COMPATIBLE); 
				reqEntity.addPart("image", bab); 
				HttpEntity reqEnt = reqEntity.build(); 
				postRequest.setEntity(reqEnt); 
				HttpResponse response = httpClient.execute(postRequest); 
				result = EntityUtils.toString(response.getEntity()); 
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return result;
	}

	/**
	 * Asks CheckVisitConflicts whether a discipline already has a visit on that date and in that
	 * time range. Returns a five-element array: the marker "conflict", then patient, visitDate,
	 * visitTime and visitDesc of the first conflict only.
	 */
	public static String[] getConflict(String agencyId, String disciplineId, String visitDate, String startTime, String endTime, String userToken, Context c){

		String strURL = c.getString(R.string.url_ip);
		String response;

		String url = c.getString(R.string.protocol) + strURL + c.getString(R.string.url_main) + "CheckVisitConflicts/" + agencyId + 
				"/" + visitDate + "/" + disciplineId + "/" + startTime + "/" + endTime;

		// The array is only filled once a conflict is parsed; every other path replaces it with
		// null.
		String conflict[]=new String[5];

		Msg.Print(url);

		if(Check.Ping()){
			try{
				// Unlike the list loaders, no cache key is passed here.
				response = Rest.getResponse(url, userToken, null, c);

				System.out.println(response);
				try{
					JSONObject jsonObject = new JSONObject(response);
					// An empty result array makes getJSONObject(0) throw JSONException. So "no
					// conflict" also comes back as null, the same as offline or a failed request.
					JSONArray jArray = jsonObject.getJSONArray("CheckVisitConflictsResult");
					JSONObject array = jArray.getJSONObject(0);

					conflict[0] ="conflict";
					conflict[1] =array.getString("patient");
					conflict[2] =array.getString("visitDate");
					conflict[3] =array.getString("visitTime");
					conflict[4] =array.getString("visitDesc");

				} catch (JSONException e) {
					e.printStackTrace();
					conflict = null;
				} 
			} catch (Exception e) {
				e.printStackTrace();
				conflict = null;
			}
		}else{
			conflict = null;
		}

		return conflict;
	}

	/**
	 * Posts a completed visit as JSON to the endpoint named by VisitVerifyObj.getSavePostVisit(),
	 * sending postToken in an agencyDirectAccess header pair. Returns Rest.postResponse's result,
	 * or null when offline, when building the body throws, or when the post throws.
	 */
	public static String postVisit(VisitVerifyObj visit, VitalSigns vitals, String postToken, Context c){
		String result = null;
		String strURL = c.getString(R.string.url_ip);
		String url = c.getString(R.string.protocol) + strURL + c.getString(R.string.url_main);
		String execute = VisitVerifyObj.getSavePostVisit();
		String newURL = url + execute;
		String hasVitalSigns = "0";

		if(Check.Ping()){
			try{

				JSONObject jsonObject= new JSONObject();

				try {
					jsonObject.put("visitPlanId", visit.getVisitPlanId());
					jsonObject.put("episodeId", visit.getEpisodeId());
					jsonObject.put("actualVisitDate", visit.getActualVisitDate());
					jsonObject.put("timeIn", visit.getTimeIn());
					jsonObject.put("timeOut", visit.getTimeOut());
					jsonObject.put("postedBy", visit.getPostedBy());
					jsonObject.put("postedDate", visit.getPostedDate());
					jsonObject.put("latitude", visit.getLatitude());
					jsonObject.put("longitude", visit.getLongitude());
					jsonObject.put("createUserId", visit.getCreateUserId());
					jsonObject.put("createAppName", visit.getCreateAppName());
					jsonObject.put("visitId", visit.getVisitId());
					jsonObject.put("agencyId", visit.getAgencyId());
					jsonObject.put("intakeId", visit.getIntakeId());
					jsonObject.put("careGiverPayrollId", visit.getCareGiverPayrollId());
					jsonObject.put("patientId", visit.getPatientId());

					// Vital signs are included only when a VitalSigns object exists and carries a
					// visitPlanId; otherwise none of their keys appear in the body.
					if(vitals!=null && vitals.getVisitPlanId()!=null){
						hasVitalSigns = "1";
						jsonObject.put("systole", vitals.getSystole());
						jsonObject.put("diastole", vitals.getDiastole());
						jsonObject.put("temperature", vitals.getTemperature());
						jsonObject.put("respiratoryRate", vitals.getRespiration());
						jsonObject.put("heartRate", vitals.getHeartRate());
						jsonObject.put("o2Sat", vitals.getSat());
						jsonObject.put("fbs", vitals.getFbs());
						jsonObject.put("rbs", vitals.getRbs());
						jsonObject.put("weight", vitals.getWeight());
						jsonObject.put("pulseRate", vitals.getPulseRate());
					}

					// The flag is sent as the string "0" or "1", not as a number or boolean.
					jsonObject.put("hasVitalSigns", hasVitalSigns);

				} catch (Exception e) {
					e.printStackTrace();
					// A body-building error returns immediately, before any request is sent.
					return null;
				}

				Pair<String, String> pair =new Pair<String, String>("agencyDirectAccess", postToken);  

				result = Rest.postResponse(jsonObject.toString(), newURL, pair);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return result;

	}

	/**
	 * Posts agencyId, comNoteId and comments to UpdateComNoteMissedVist. No header pair is passed
	 * to Rest.postResponse. Returns the reply, or null when offline or on error.
	 */
	public static String updateMissedPostVisit(String agencyId, String comNoteID, String comment, Context c){
		String result = null;
		String strURL = c.getString(R.string.url_ip);
		String url = c.getString(R.string.protocol) + strURL + c.getString(R.string.url_main);
		String execute = "UpdateComNoteMissedVist";
		String newURL = url + execute;

		if(Check.Ping()){
			try{

				JSONObject jsonObject= new JSONObject();

				try {
					jsonObject.put("agencyId", agencyId);
					jsonObject.put("comNoteId", comNoteID);
					jsonObject.put("comments", comment);
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}

				result = Rest.postResponse(jsonObject.toString(), newURL, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return result;

	}


	/**
	 * Sends a GET to GetDaysSameWeek with the user token. The reply is not kept, and the method
	 * returns null on every path.
	 */
	public static String getDaySameWeek(String userToken, Context c){
		String strURL = c.getString(R.string.url_ip);
		String domain = c.getString(R.string.protocol) + strURL + c.getString(R.string.url_main);
		String url = domain + "GetDaysSameWeek";

		if(Check.Ping()){
			try{
				Rest.getResponse(url, userToken, null, c);
			}catch (Exception e) {
				e.printStackTrace();
			}
		}

		return null;
	}

	/**
	 * Loads posted visits for one user and patient from GetAllPostedVisitByUserIdAndPatientId.
	 * Returns null when offline or on failure, and a placeholder whose visitPlanId is "null" when
	 * the result is JSON null or an empty array.
	 */
	public static ArrayList<PostedVisit> getPostedVisit(String agencyId, String userId, String patientId, String userToken, Context c){

		String strURL = c.getString(R.string.url_ip);
		String response;

		String url = c.getString(R.string.protocol) + strURL + c.getString(R.string.url_main) + "GetAllPostedVisitByUserIdAndPatientId/" + agencyId + "/" + userId + "/" + patientId;

		ArrayList<PostedVisit> postedVisit = new ArrayList<PostedVisit>();

		if(Check.Ping()){
			try{
				response = Rest.getResponse(url, userToken, null, c);

				try{

					JSONObject jsonObject = new JSONObject(response);

					// An empty JSONArray read through getString gives its JSON text "[]", so both
					// the empty-array and null cases reach the placeholder.
					if(jsonObject.getString("GetAllPostedVisitByUserIdAndPatientIdResult").equals("[]") || jsonObject.getString("GetAllPostedVisitByUserIdAndPatientIdResult").equals("null")){
						postedVisit.add(new PostedVisit());
						postedVisit.get(0).setVisitPlanId("null");
					}else{
						JSONArray jArray = jsonObject.getJSONArray("GetAllPostedVisitByUserIdAndPatientIdResult");

						for(int i = 0; i < jArray.length(); i++){
							JSONObject array = jArray.getJSONObject(i);
							// Fields are copied key by key instead of through Gson. get(i) lines
							// up with the JSON index because the list starts empty and gains one
							// item per pass. Any missing key throws JSONException, and the whole
							// result becomes null.
							postedVisit.add(new PostedVisit());
							postedVisit.get(i).setUserId(array.getString("userId"));
							postedVisit.get(i).setPatientId(array.getString("patientId"));
							postedVisit.get(i).setEpisodeStart(array.getString("episodeStart"));
							postedVisit.get(i).setEpisodeEnd(array.getString("episodeEnd"));
							postedVisit.get(i).setPatientFname(array.getString("patientFname"));
							postedVisit.get(i).setPatientLname(array.getString("patientLname"));
							postedVisit.get(i).setPatientMname(array.getString("patientMname"));
							postedVisit.get(i).setActualVisitDate(array.getString("actualVisitDate"));
							postedVisit.get(i).setStartTime(array.getString("startTime"));
							postedVisit.get(i).setEndTime(array.getString("endTime"));
							postedVisit.get(i).setEpisodeId(array.getString("episodeId"));
							postedVisit.get(i).setVisitId(array.getString("visitId"));
							postedVisit.get(i).setVisitPlanId(array.getString("visitPlanId"));
							postedVisit.get(i).setIntakeId(array.getString("intakeId"));
							postedVisit.get(i).setPayrollId(array.getString("payrollId"));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					postedVisit = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}else{
			Msg.Print("Failed to establish connection on visit list.");
			postedVisit = null;
		}

		return postedVisit;
	}


	/**
	 * Downloads a signature image from {getMethod}/{agencyID}/{visitPlanId} and decodes it. There
	 * is no Ping check here. Any exception, including a ClassCastException when the URL is not
	 * HTTPS, returns null. BitmapFactory also returns null when the bytes are not a decodable
	 * image.
	 */
	public static Bitmap getPCSign(String visitPlanId, String agencyID, String getMethod, String userToken, Context c){
		String strURL = c.getString(R.string.url_ip);
		String  urlRef = c.getString(R.string.protocol) + strURL + c.getString(R.string.url_main) + getMethod + "/" + agencyID + "/" + visitPlanId;

		URL url;
		HttpsURLConnection conn;
		Bitmap bitmap = null;

		try {
			url = new URL(urlRef);
			conn = (HttpsURLConnection) url.openConnection();
			// The user token is sent in the MobileWebserviceToken header.
			conn.setRequestProperty("MobileWebserviceToken", userToken);
			conn.connect();
			InputStream is = conn.getInputStream();
			BufferedInputStream bis = new BufferedInputStream(is);
			bitmap = BitmapFactory.decodeStream(bis);
			bis.close();
			is.close();
		} catch (MalformedURLException e) {
			e.printStackTrace();
			bitmap = null;
		}catch (Exception e) {
			e.printStackTrace();
			bitmap = null;
		}

		return bitmap;
	}

	/**
	 * Posts a missed-visit update to UpdateMissedPostVisit with no header pair. Returns the reply,
	 * or null when offline or on error.
	 */
	public static String setMissedPostVisit(MissedVisit missedVisit, Context c){

		String result = null;
		String strURL = c.getString(R.string.url_ip);
		String url = c.getString(R.string.protocol) + strURL + c.getString(R.string.url_main);
		String execute = "UpdateMissedPostVisit";
		String newURL = url + execute;

		if(Check.Ping()){
			try{
				JSONObject jsonObject= new JSONObject();

				try {
					jsonObject.put("agencyId", missedVisit.getAgencyId());
					// The key here is spelled comNoteID, while updateMissedPostVisit sends
					// comNoteId.
					jsonObject.put("comNoteID", missedVisit.getComNoteID());
					jsonObject.put("visitPlanId", missedVisit.getVisitPlanId());
					jsonObject.put("lastUpdateUserId", missedVisit.getLastUpdateUserId());
					jsonObject.put("isMissedVisit", missedVisit.getIsMissedVisit());
					// The app name is fixed to "android" instead of being read from the object.
					jsonObject.put("lastUpdateAppName", "android");
					jsonObject.put("actualPhysicianId", missedVisit.getActualPhysicianId());

				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}

				result = Rest.postResponse(jsonObject.toString(), newURL, null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return result;
	}

	/**
	 * Posts a Visit as missed to PostMissedVisit with postToken in an agencyDirectAccess header,
	 * and logs the reply. Returns null when offline, when building the body fails, or when the
	 * post throws.
	 */
	public static String postAsMissedVisit(Visit updateVisit, String postToken, Context c){
		String strURL = c.getString(R.string.url_ip);
		String url = c.getString(R.string.protocol) + strURL + c.getString(R.string.url_main);
		String execute = "PostMissedVisit";
		String newURL = url + execute;
		String result;

		if(Check.Ping()){
			try{
				JSONObject jsonObject= new JSONObject();

				try {
					jsonObject.put("agencyId", updateVisit.getAgencyId());
					jsonObject.put("intakeId", updateVisit.getIntakeId());
					jsonObject.put("visitPlanId", updateVisit.getVisitPlanId());
					jsonObject.put("episodeId", updateVisit.getEpisodeId());
					jsonObject.put("actualVisitDate", updateVisit.getActualVisitDate());
					// The server's timeIn and timeOut are filled from the visit's scheduled start
					// and end times.
					jsonObject.put("timeIn", updateVisit.getStartTime());
					jsonObject.put("timeOut", updateVisit.getEndTime());
					jsonObject.put("latitude", updateVisit.getLatitude());
					jsonObject.put("longitude", updateVisit.getLongitude());
					jsonObject.put("createUserId", updateVisit.getCreateUserId());
					jsonObject.put("createAppName", updateVisit.getCreateAppName());
					jsonObject.put("patientId", updateVisit.getPatientId());
					// The missed-visit comment is sent under the key "reason".
					jsonObject.put("reason", updateVisit.getMissedVisitComment());
				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}

				Pair<String, String> pair =new Pair<String, String>("agencyDirectAccess", postToken);  
				result = Rest.postResponse(jsonObject.toString(), newURL, pair);
				Msg.Print(result);
			} catch (Exception e) {
				e.printStackTrace();
				result = null;
			}
		}else{
			result = null;
		}

		return result;
	}
}
