/*
 * Fetches a patient's physician, posts and lists physician orders, and builds a text listing of an
 * order's medications, all over a JSON web service. Every URL is made from the protocol, IP and
 * main-path string resources plus an operation name and slash-separated path values. Each method
 * first calls Check.Ping and returns null if it fails, without contacting the server. Reads use
 * Rest.getResponse with the user token and take their data from the "<Operation>Result" key; the
 * order is sent through Rest.postResponse with a header pair. Request and parse errors are printed
 * and become a null return, so callers must treat null as failure, not as empty.
 */
package com.pellarex.sincere.hospice.connectivity.webservice;

import android.content.Context;
import android.util.Pair;

import com.google.gson.Gson;
import com.pellarex.sincere.hospice.R;
import com.pellarex.sincere.hospice.connectivity.Check;
import com.pellarex.sincere.hospice.dialog.Msg;
import com.pellarex.sincere.hospice.object.Physician;
import com.pellarex.sincere.hospice.object.PhysicianOrderParams;
import com.pellarex.sincere.hospice.object.PostedPhysicianOrder;
import com.pellarex.sincere.hospice.security.Rest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PhysicianService {

	/**
	 * Returns the physician parsed from the GetPhysicianByIntakeIdResult array, or null when the
	 * ping fails or the request or parse throws.
	 */
	public static Physician getPhysician(String agencyID, String intakeID,
			String episodeID, String userToken, Context context) {
		Physician physician = null;
		// url
		String ip = context.getString(R.string.url_ip);
		String url = context.getString(R.string.protocol)
				+ ip
				+ context.getString(R.string.url_main)
				+ "GetPhysicianByIntakeId/"
				+ agencyID
				+ "/"
				+ intakeID
				+ "/"
				+ episodeID;
		Msg.Print("Physician url " + url);

		// Created before the request so that an empty result array returns a blank Physician
		// rather than null; a non-null result may therefore hold no data.
		physician = new Physician();

		if (Check.Ping()) {
			try {
				String result = Rest.getResponse(url, userToken, null, context);
				try {
					// Create a json object to read from the response
					JSONObject jsonObject = new JSONObject(result);
					JSONArray jArray = jsonObject
							.getJSONArray("GetPhysicianByIntakeIdResult");

					for (int i = 0; i < jArray.length(); i++) {
						JSONObject array = jArray.getJSONObject(i);
						// Each element is turned back into a string and mapped by Gson onto
						// Physician by field name. Each pass overwrites physician, so with
						// elements [A, B] only B is returned.
						physician = new Gson().fromJson(array.toString(),
								Physician.class);
						Msg.Print(physician.toString());
					}
				} catch (JSONException e) {
					e.printStackTrace();
					physician = null;
				}

			} catch (Exception e) {
				e.printStackTrace();
				physician = null;
			}

		} else {
			physician = null;
		}

		return physician;
	}

	/**
	 * Sends the order parameters as a JSON body to CreatePhysicianOrder and returns the raw
	 * response text. Unlike the reads, the token goes in an agencyDirectAccess header. The result
	 * is null when the ping fails, a field cannot be added, or the post throws.
	 */
	public static String createPhysicianOrder(
			PhysicianOrderParams physicianOrderParameters, String postToken,
			Context context) {
		String responseString = null;
		// url
		String ip = context.getString(R.string.url_ip);
		String url = context.getString(R.string.protocol) + ip
				+ context.getString(R.string.url_main);
		String newURL = url + "CreatePhysicianOrder";

		if (Check.Ping()) {
			try {
				JSONObject jsonObj = new JSONObject();
				try {
					jsonObj.put("agencyId",
							physicianOrderParameters.getAgencyId());
					jsonObj.put("inTakeId",
							physicianOrderParameters.getIntakeId());
					jsonObj.put("episodeId",
							physicianOrderParameters.getEpisodeId());
					jsonObj.put("physicianId",
							physicianOrderParameters.getPhysicianId());
					jsonObj.put("physicianAddressId",
							physicianOrderParameters.getPhysicianAddressId());
					jsonObj.put("disciplineId1",
							physicianOrderParameters.getDisciplineId1());
					// disciplineId2 is always sent as the string "0", whatever the parameters
					// hold.
					jsonObj.put("disciplineId2", "0");
					jsonObj.put("orderDate",
							physicianOrderParameters.getOrderDate());
					jsonObj.put("orderTime",
							physicianOrderParameters.getOrderTime());
					jsonObj.put("typeOfOrderText",
							physicianOrderParameters.getTypeOfOrderText());
					jsonObj.put("reasons",
							physicianOrderParameters.getReasons());
					jsonObj.put("physicianOrders",
							physicianOrderParameters.getPhysicianOrders());
					jsonObj.put("goal", physicianOrderParameters.getGoal());
					jsonObj.put("orderReadBack",
							physicianOrderParameters.getOrderReadBack());
					// The server's createUser field takes the parameters' user id.
					jsonObj.put("createUser",
							physicianOrderParameters.getUserId());
					jsonObj.put("createAppName",
							physicianOrderParameters.getCreateAppName());
					jsonObj.put("patientId",
							physicianOrderParameters.getPatientId());
				} catch (Exception e) {
					e.printStackTrace();
					// Returns the still-null response and skips the request.
					return responseString;
				}

				Pair<String, String> headers = new Pair<String, String>(
						"agencyDirectAccess", postToken);

				responseString = Rest.postResponse(jsonObj.toString(), newURL,
						headers);

			} catch (Exception e) {
				e.printStackTrace();
				responseString = null;

			}
		}
		return responseString;
	}

	/**
	 * Returns one PostedPhysicianOrder per element of the result array, with fields copied from
	 * the matching JSON keys. An empty or null result gives a list with one placeholder whose
	 * physician is null, not an empty list. A null list means the ping, request or parse failed.
	 */
	public static ArrayList<PostedPhysicianOrder> getPostedPhysicianOrder(
			String agencyID, String patientId, String userId, String userToken,
			Context context) {
		// url
		String ip = context.getString(R.string.url_ip);
		String post = "GetPhysicianOrderByPatientIdAndUserId/" + agencyID + "/"
				+ patientId + "/" + userId;
		String url = context.getString(R.string.protocol) + ip
				+ context.getString(R.string.url_main) + post;

		ArrayList<PostedPhysicianOrder> postedPhysicianOrders = new ArrayList<PostedPhysicianOrder>();
		if (Check.Ping()) {
			try {
				String result = Rest.getResponse(url, userToken, null, context);
				Msg.Print(result);
				try {
					// Create a json object to read from the response
					JSONObject jsonObject = new JSONObject(result);
					// getString returns an empty array as the text "[]" and a JSON null as "null",
					// so both are compared as plain strings. A missing key throws JSONException,
					// and the list becomes null.
					if ((jsonObject
							.getString("GetPhysicianOrderByPatientIdAndUserIdResult")
							.equals("[]"))
							|| (jsonObject
									.getString("GetPhysicianOrderByPatientIdAndUserIdResult")
									.equals("null"))) {
					
						postedPhysicianOrders.add(new PostedPhysicianOrder());
						postedPhysicianOrders.get(0).setPhysician(null);

					} else {
						JSONArray jArray = jsonObject
								.getJSONArray("GetPhysicianOrderByPatientIdAndUserIdResult");

						for (int i = 0; i < jArray.length(); i++) {
							JSONObject array = jArray.getJSONObject(i);
							// Adding first and then indexing with i keeps list position equal to
							// array position. Every key read below must exist, or getString throws
							// and the whole list becomes null.
							postedPhysicianOrders.add(new PostedPhysicianOrder());
							postedPhysicianOrders.get(i).setPhysician(
									array.getString("physician"));
							postedPhysicianOrders.get(i).setDiscipline(
									array.getString("disciplineId1"));
							postedPhysicianOrders.get(i).setReason(
									array.getString("reasons"));
							postedPhysicianOrders.get(i).setGoals(
									array.getString("goal"));
							postedPhysicianOrders.get(i).setOrderDate(
									array.getString("orderDate"));
							postedPhysicianOrders.get(i).setOrderTime(
									array.getString("orderTime"));
							postedPhysicianOrders.get(i).setOrderReadBack(
									array.getString("orderReadBack"));
							postedPhysicianOrders.get(i).setOrders(
									array.getString("physicianOrders"));
							postedPhysicianOrders.get(i).setTypeOfOrder(
									array.getString("typeOfOrder"));
							postedPhysicianOrders.get(i).setIntervention(
									array.getString("intervention"));
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
					postedPhysicianOrders = null;
				}

			} catch (Exception e) {
				e.printStackTrace();
				postedPhysicianOrders = null;
			}

		} else {
			Msg.Print("Failed to establish connection on visit list.");
			postedPhysicianOrders = null;
		}

		return postedPhysicianOrders;
	}
	
	/**
	 * Builds one text block listing the medications for an order from
	 * GetPOCMedicationsByOrderIdResult. An empty array returns an empty string. The method returns
	 * null when the result is the literal null, when the ping fails, or on any request or parse
	 * error.
	 */
	public static String getMedication(String agencyID, String orderID, String userToken, Context c)
	{
		String medication = null;
		String yourJsonStringUrl = "GetPOCMedicationsByOrderId/"+agencyID+"/"+orderID;
		
		String ip = c.getString(R.string.url_ip);
		String url = c.getString(R.string.protocol) + ip + c.getString(R.string.url_main) + yourJsonStringUrl;
		// Starts empty so entries can be added with +=; it stays empty if the array has no
		// elements.
		medication = "";
		if (Check.Ping()) {
            try {
            	String buffer = Rest.getResponse(url, userToken, null, c);
                try {
                    JSONObject jsonObject1 = new JSONObject(buffer);
                    if (jsonObject1.getString("GetPOCMedicationsByOrderIdResult").equals("null")) {
                        medication = null;
                    } else {

                        JSONArray jArray = jsonObject1.getJSONArray("GetPOCMedicationsByOrderIdResult");
                        // one numbered line per medication
                        for (int i = 0; i < jArray.length(); i++) {

                            JSONObject obj = jArray.getJSONObject(i);
                            // Numbering starts at 1. The first element becomes "1. " followed by
                            // createDate, dose, drugClassification, frequency, medicationName and
                            // route, separated by spaces and ended by a blank line.
                            int num =  i+1;
                            
                            medication += ""+num+". "+obj.getString("createDate")+" "+obj.getString("dose")+" "+obj.getString("drugClassification")+" "+obj.getString("frequency")
                            			+" "+obj.getString("medicationName")+" "+obj.getString("route")+"\n\n";

                           
                        }

                    }
                } catch (JSONException e) {
                    medication = null;
                    e.printStackTrace();
                }

            } catch (Exception e) {
                e.printStackTrace();
                medication = null;
            }
        } else {
            Msg.Print("Failed to stablish connection on visit list.");
            medication = null;
        }
		
		return medication;
	}
}
