/*
 * Handles the user side of the same web service: login, reading and accepting the EULA, the app
 * version check, profile photo upload and download, and discipline licenses, plus a parser for a
 * stored license response. URLs are built from the protocol, IP and main-path string resources.
 * JSON calls go through Rest.getResponse or Rest.postResponse. Photo uploads send an Apache
 * multipart POST on a client from Rest.securePostClient. getEula and getUserPhoto open an
 * HttpsURLConnection themselves with a MobileWebserviceToken header and skip Check.Ping. Errors
 * are printed and come back as null.
 */
package com.pellarex.sincere.hospice.connectivity.webservice;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.NetworkOnMainThreadException;
import android.util.Pair;

import com.google.gson.Gson;
import com.pellarex.sincere.hospice.R;
import com.pellarex.sincere.hospice.connectivity.Check;
import com.pellarex.sincere.hospice.dialog.Msg;
import com.pellarex.sincere.hospice.object.Certificates;
import com.pellarex.sincere.hospice.object.User;
import com.pellarex.sincere.hospice.security.Rest;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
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

public class UserService {
	/**
	 * Set only by authenticateLogin, so it is null until the first login attempt and then keeps
	 * the last Context passed.
	 */
	public static Context context;

	/**
	 * Sends agency, user id and password as JSON to ValidateUser and maps the whole response body
	 * onto User with Gson. Returns null when the ping fails or the request or mapping throws.
	 * Response fields that don't match User's fields are left unset, so a non-null User is not
	 * proof of success.
	 */
	public static User authenticateLogin(String agencyID, String userID,
			String password, Context context) {
		UserService.context = context;

		User user = null;

		// url
		String ip = context.getString(R.string.url_ip);
		String url = context.getString(R.string.protocol) + ip + context.getString(R.string.url_main) + "ValidateUser";
		Msg.Print("Login url " + url);

		if (Check.Ping()) {

			try {
				JSONObject jsonObj = new JSONObject();
				try {
					jsonObj.put("agencyId", agencyID);
					jsonObj.put("userId", userID);
					jsonObj.put("password", password);

				} catch (Exception e) {
					e.printStackTrace();
					return null;
				}

				// Sent with no header pair, unlike acceptEula, which sends the user token.
				String response = Rest.postResponse(jsonObj.toString(), url, null);

				System.out.println(response);
				Gson gson = new Gson();
				user = gson.fromJson(response, User.class);

			} catch (Exception e) {
				e.printStackTrace();
				user = null;

			}
		} else {
			Msg.Print("Failed to establish connection on login.");
			user = null;
		}

		return user;
	}

	/**
	 * Sends agency and user id to UpdateMobileEula with the token in a MobileWebserviceToken
	 * header and returns the raw response text. Returns null on a failed ping, a JSON error or a
	 * request exception.
	 */
	public static String acceptEula(String agencyID, String userID,
			String userToken, Context context) {
		String result = null;
		// url
		String ip = context.getString(R.string.url_ip);
		String url = context.getString(R.string.protocol) + ip + context.getString(R.string.url_main) + "UpdateMobileEula";
		Msg.Print("Login url " + url);

		if (Check.Ping()) {
			try {
				JSONObject jsonObj = new JSONObject();
				try {
					jsonObj.put("agencyId", agencyID);
					jsonObj.put("userId", userID);

				} catch (Exception e) {
					e.printStackTrace();
					return result;
				}

				Pair<String,String> headers = new Pair<String, String>("MobileWebserviceToken", userToken);
				
				result = Rest.postResponse(jsonObj.toString(), url, headers);

			} catch (Exception e) {
				e.printStackTrace();

			}
		} else {
			Msg.Print("Failed to establish connection on login.");
		}
		return result;
	}

	/**
	 * Reads the GetEulaAndroid body as text over HTTPS with the token header and no Check.Ping
	 * step. readLine removes line endings and append adds none, so the lines are joined with no
	 * breaks between them. Any exception, including NetworkOnMainThreadException when called on
	 * the main thread or a failed cast for a non-https URL, returns null.
	 */
	public static String getEula(String userToken, Context context) {
		String result = null;
		// url
		String ip = context.getString(R.string.url_ip);
		String url = context.getString(R.string.protocol) + ip + context.getString(R.string.url_main) + "GetEulaAndroid";
		Msg.Print("GetEulaAndroid " + url);

		HttpsURLConnection httpsUrlConnection = null;

		try {
			URL urlString = new URL(url);
			httpsUrlConnection = (HttpsURLConnection) urlString.openConnection();
			httpsUrlConnection.setRequestProperty("MobileWebserviceToken",userToken);

			httpsUrlConnection.connect();

			InputStream inputStream = httpsUrlConnection.getInputStream();
			BufferedInputStream bufferedInputStream = new BufferedInputStream(
					inputStream);

			BufferedReader bufferedReader = new BufferedReader(
					new InputStreamReader(inputStream));
			StringBuilder stringBuilder = new StringBuilder();

			String line = null;
			while ((line = bufferedReader.readLine()) != null) {
				stringBuilder.append(line);
			}

			bufferedInputStream.close();
			inputStream.close();

			result = stringBuilder.toString();

		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (NetworkOnMainThreadException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * Returns the GetAndroidVersionResult string, requested with an empty token. Returns null when
	 * the ping fails or the request or parse throws.
	 */
	public static String getVersion(Context context) {
		String version = null;
		// url
		String ip = context.getString(R.string.url_ip);
		String url = context.getString(R.string.protocol) + ip + context.getString(R.string.url_main) + "GetAndroidVersion";
		Msg.Print("Get version url " + url);

		if (Check.Ping()) {
			try {
				String result = Rest.getResponse(url, "", null, context);

				try {
					// Create a json object to read from the response
					JSONObject jsonObject = new JSONObject(result);
					version = jsonObject.getString("GetAndroidVersionResult");
				} catch (JSONException e) {
					e.printStackTrace();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return version;
	}

	/**
	 * Compresses the bitmap to JPEG at quality 70 and posts it to UserProfilePic as multipart part
	 * "image", named fileName plus ".jpg", with file name and agency in the query string. Returns
	 * null on a failed ping or any exception.
	 */
	public static String uploadUserPhoto(Bitmap photo, String fileName,
			String agencyID, Context context) {
		String result = null;

		// url
		String ip = context.getString(R.string.url_ip);
		// Runs before the try, so a port resource that is not an integer throws
		// NumberFormatException out of this method instead of returning null.
		int port = Integer.parseInt(context.getString(R.string.port));
		String url = context.getString(R.string.protocol) + ip + context.getString(R.string.url_main) + "UserProfilePic"
				+ "?fileName=" + fileName + "&agencyId=" + agencyID;

		if (Check.Ping()) {
			try {

				// Store the bit map into our stream
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				photo.compress(Bitmap.CompressFormat.JPEG, 70, stream);
				DefaultHttpClient httpclient = Rest.securePostClient(port);

				byte[] byte_arr = stream.toByteArray();
				HttpPost postRequest = new HttpPost(url);
				ByteArrayBody bab = new ByteArrayBody(byte_arr, fileName
						+ ".jpg");

				MultipartEntityBuilder builder = MultipartEntityBuilder.create();
				builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
				builder.addPart("image", bab);
				HttpEntity multipart = builder.build();

				postRequest.setEntity(multipart);
				HttpResponse response = httpclient.execute(postRequest);
				result = EntityUtils.toString(response.getEntity());

			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			// Reached only after a successful request, since the catch returns first. Every double
			// quote is removed, so a response of "abc" in quotes becomes abc.
			result = result.replaceAll("\"", "");
		} else {
			Msg.Print("Failed to establish connection on upload photo.");
			result = null;
		}

		return result;
	}

	/**
	 * Same upload steps as the four-argument version, but to UploadUserProfilePicture with user
	 * id, longitude and latitude added to the query and the part named "fileStream". Here the port
	 * is parsed inside the try, so a bad value returns null. Prints the status code and body, and
	 * removes quotes from the result in the same way.
	 */
	public static String uploadUserPhoto(Bitmap photo, String fileName,
			String agencyID, String userID, String longitude, String latitude,
			Context context) {
		String result = null;

		// url
		String ip = context.getString(R.string.url_ip);
		String url = context.getString(R.string.protocol) + ip + context.getString(R.string.url_main) + "UploadUserProfilePicture?fileName="
				+ fileName + "&agencyId=" + agencyID + "&userId=" + userID
				+ "&longitude=" + longitude + "&latitude=" + latitude;
		Msg.Print(url);

		if (Check.Ping()) {
			try {

				// Store the bit map into our stream
				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				photo.compress(Bitmap.CompressFormat.JPEG, 70, stream);
				int port = Integer.parseInt(context.getString(R.string.port));
				DefaultHttpClient httpclient = Rest.securePostClient(port);

				byte[] byte_arr = stream.toByteArray();
				HttpPost postRequest = new HttpPost(url);
				ByteArrayBody bab = new ByteArrayBody(byte_arr, fileName
						+ ".jpg");

				MultipartEntityBuilder builder = MultipartEntityBuilder.create();
				builder.setMode(HttpMultipartMode.BROWSER_COMPATIBLE);
				builder.addPart("fileStream", bab);
				HttpEntity multipart = builder.build();

				postRequest.setEntity(multipart);
				HttpResponse response = httpclient.execute(postRequest);
				System.out.println("Response code: "
						+ response.getStatusLine().getStatusCode());
				result = EntityUtils.toString(response.getEntity());
				System.out.println("Response body: " + result);

			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			result = result.replaceAll("\"", "");
		} else {
			Msg.Print("Failed to establish connection on upload photo.");
			result = null;
		}

		return result;
	}

	/**
	 * Downloads fileName plus ".jpg" from GetUserProfilePic under the agency, with the token
	 * header, and decodes it into a Bitmap. BitmapFactory returns null when the body is not an
	 * image it can decode. Any exception returns null.
	 */
	public static Bitmap getUserPhoto(String fileName, String agencyID, String token, Context context) {
		String url = context.getString(R.string.protocol) + context.getString(R.string.url_ip) + context.getString(R.string.url_main) + "GetUserProfilePic/" + agencyID + "/" + fileName + ".jpg";
		Msg.Print(url);

		HttpsURLConnection httpsUrlConnection = null;
		Bitmap bitmap = null;
		try {
			URL urlString = new URL(url);
			httpsUrlConnection = (HttpsURLConnection) urlString.openConnection();
			httpsUrlConnection.setRequestProperty("MobileWebserviceToken", token);
			httpsUrlConnection.connect();
			
			// getResponseCode runs before getInputStream. With an error status, getInputStream
			// throws, and the catch returns null.
			System.out.println("Response Code: " +httpsUrlConnection.getResponseCode());

			InputStream inputStream = httpsUrlConnection.getInputStream();
			BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
			bitmap = BitmapFactory.decodeStream(bufferedInputStream);

			bufferedInputStream.close();
			inputStream.close();

		} catch (MalformedURLException e) {
			e.printStackTrace();
			return null;
		} catch (Exception e) {
			e.printStackTrace();
			Msg.Print(e.getMessage());
			return null;
		}
		return bitmap;
	}

	/**
	 * Fetches the user's discipline licenses, passing the certsKey string resource as
	 * Rest.getResponse's third argument, and parses them the same way as
	 * getUserCertificatesFromCache. A null or empty result gives a one-element list whose id is
	 * the string "null". A failed ping, request or parse gives a null list.
	 */
	public static ArrayList<Certificates> getUserCertificates(String agencyID, String userID, String token, Context context) {
		String ip = context.getString(R.string.url_ip);
		String url = context.getString(R.string.protocol) + ip
				+ context.getString(R.string.url_main)
				+ "GetDisciplineLicenses/" + agencyID + "/" + userID;
		ArrayList<Certificates> certificates = new ArrayList<Certificates>();
		Msg.Print(url);
		if (Check.Ping()) {
			try {
				String result = Rest.getResponse(url, token, context.getString(R.string.certsKey), context);
				Msg.Print(result);

				try {
					// Create a json object to read from the response
					JSONObject jsonObject = new JSONObject(result);
					if ((jsonObject.getString("GetDisciplineLicensesResult")
							.equals("null"))
							|| (jsonObject.getString(
									"GetDisciplineLicensesResult").equals("[]"))) {
						certificates.add(new Certificates());
						// The placeholder id is the text "null", not a null reference, so callers
						// compare strings to spot "no licenses".
						certificates.get(0).setId("null");
					} else {

						JSONArray jArray = jsonObject
								.getJSONArray("GetDisciplineLicensesResult");
						for (int i = 0; i < jArray.length(); i++) {

							JSONObject obj = jArray.getJSONObject(i);
							Certificates certsObject = new Certificates();
							certsObject.setId(obj.getString("id"));
							certsObject.setDescription(obj
									.getString("description"));
							certsObject.setExpirationDate(obj
									.getString("expirationDate"));
							certsObject.setStatus(obj.getString("status"));
							certificates.add(certsObject);
						}

					}
				} catch (JSONException e) {
					e.printStackTrace();
					certificates = null;
				}
			} catch (Exception e) {
				e.printStackTrace();
				certificates = null;
			}
		} else {
			Msg.Print("Failed to establish connection on visit dates.");
			certificates = null;
		}

		return certificates;
	}

	/**
	 * Parses a stored GetDisciplineLicenses response with no network call, using the same
	 * "null"/"[]" placeholder rule. Any exception, such as a malformed string or a missing id,
	 * description, expirationDate or status key, returns null instead of a partly filled list.
	 */
	public static ArrayList<Certificates> getUserCertificatesFromCache(
			String result) {
		ArrayList<Certificates> certificates = new ArrayList<Certificates>();
		try {
			// Create a json object to read from the cached response
			JSONObject jsonObject = new JSONObject(result);
			if ((jsonObject.getString("GetDisciplineLicensesResult")
					.equals("null"))
					|| (jsonObject.getString("GetDisciplineLicensesResult")
							.equals("[]"))) {
				certificates.add(new Certificates());
				certificates.get(0).setId("null");

			} else {

				JSONArray jArray = jsonObject
						.getJSONArray("GetDisciplineLicensesResult");
				for (int i = 0; i < jArray.length(); i++) {

					JSONObject obj = jArray.getJSONObject(i);
					Certificates certsObject = new Certificates();
					certsObject.setId(obj.getString("id"));
					certsObject.setDescription(obj.getString("description"));
					certsObject.setExpirationDate(obj
							.getString("expirationDate"));
					certsObject.setStatus(obj.getString("status"));
					certificates.add(certsObject);


				}

			}
			return certificates;
		} catch (Exception e) {
			e.printStackTrace();
			certificates = null;
			return certificates;
		}
	}
}
