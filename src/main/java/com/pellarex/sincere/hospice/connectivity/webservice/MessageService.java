/*
 * Wraps the messaging endpoints: reading the inbox and sent items, listing users who can receive
 * messages, sending or replying, and marking a message opened. The list readers build a GET URL,
 * call Check.Ping(), fetch with Rest.getResponse, and turn the result array into objects through
 * Gson. An empty result becomes a one-element list holding a placeholder, a parse error gives
 * null, and no connection gives null. The FromCache variants run the same parsing on a response
 * string the caller already holds, without touching the network. The post methods send a JSON body
 * through Rest.postResponse with a header name/value pair.
 */
package com.pellarex.sincere.hospice.connectivity.webservice;

import android.content.Context;
import android.util.Pair;

import com.google.gson.Gson;
import com.pellarex.sincere.hospice.R;
import com.pellarex.sincere.hospice.connectivity.Check;
import com.pellarex.sincere.hospice.dialog.Msg;
import com.pellarex.sincere.hospice.object.Message;
import com.pellarex.sincere.hospice.object.User;
import com.pellarex.sincere.hospice.security.Rest;

import java.util.ArrayList;

import org.apache.http.client.methods.HttpPost;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessageService {
	
	/**
	 * Fetches the user's inbox. Callers can tell three outcomes apart: null (no connection or bad
	 * JSON), a single message whose id is null (empty inbox), or the real messages.
	 */
	public static ArrayList<Message> getInbox(String agencyID, String userID, String userToken, Context c) {
		
		String ip = c.getString(R.string.url_ip);
		
		String url = c.getString(R.string.protocol) + ip + c.getString(R.string.url_main) + 
				"GetAllMobleUserInboxMessagesByUserId/" + agencyID + "/" +
				userID;
		ArrayList<Message> m = new ArrayList<>();

		//check network connection
		if(Check.Ping()) {
        	Msg.Print("Get inbox url " + url);
			// Passes the inboxKey resource as the third argument. The sent-items call passes
			// sentKey, and the user-list call passes null.
			String response = Rest.getResponse(url, userToken, c.getString(R.string.inboxKey), c);
			Msg.Print(response);

	    try {
			
			JSONObject jObj = new JSONObject(response);			
			
			// getString returns an array value as its JSON text, so "[]" matches an empty array
			// and "null" matches a JSON null.
			if(jObj.getString("GetAllMobleUserInboxMessagesByUserIdResult").equals("null") || jObj.getString("GetAllMobleUserInboxMessagesByUserIdResult").equals("[]")) {
				// empty inbox is marked by a single message without id
				m.add(new Message());
				m.get(0).setMsgId(null);
			}
			else {
				JSONArray jArray = jObj.getJSONArray("GetAllMobleUserInboxMessagesByUserIdResult");
				// Each element is turned back into text so Gson can map it onto Message.
				for( int i=0;i<jArray.length();i++)
				{
					JSONObject array = jArray.getJSONObject(i);
					Message newMessage = new Gson().fromJson(array.toString(), Message.class);
					m.add(newMessage);
				}
			}
			
		} catch (JSONException e) {
			// Null here marks a parse failure, which is different from the placeholder list used
			// for an empty inbox.
			m = null;
			e.printStackTrace();
		}
        }
		
		else {
			m = null;
			Msg.Print("Failed to establish connection on get inbox.");
		}	
		
		return m;
	}

	/**
	 * Parses an inbox response string with the same rules as getInbox, with no network call. A
	 * malformed string returns null.
	 */
	public static ArrayList<Message> getInboxFromCache(String response) {

		ArrayList<Message> m = new ArrayList<>();

		try {

			JSONObject jObj = new JSONObject(response);

			if(jObj.getString("GetAllMobleUserInboxMessagesByUserIdResult").equals("null") || jObj.getString("GetAllMobleUserInboxMessagesByUserIdResult").equals("[]")) {
				m.add(new Message());
				m.get(0).setMsgId(null);
			}
			else {
				JSONArray jArray = jObj.getJSONArray("GetAllMobleUserInboxMessagesByUserIdResult");
				for( int i=0;i<jArray.length();i++)
				{
					JSONObject array = jArray.getJSONObject(i);
					Message newMessage = new Gson().fromJson(array.toString(), Message.class);
					m.add(newMessage);
				}
			}

		} catch (JSONException e) {
			m = null;
			e.printStackTrace();
		}

		return m;
	}
	
	/**
	 * Same flow as getInbox, but against the sent-messages endpoint and its own result key.
	 */
	public static ArrayList<Message> getSentItems(String agencyID, String userID, String userToken, Context c) {
		
		String ip = c.getString(R.string.url_ip);		
		String url = c.getString(R.string.protocol) + ip + c.getString(R.string.url_main) + 
				"GetAllMobleUserSentMessagesByUserId/" + agencyID + "/" +
				userID;

		ArrayList<Message> m = new ArrayList<>();

		//check network connection
		if(Check.Ping()) {
        	Msg.Print("Get sent url " + url);
			String response = Rest.getResponse(url, userToken, c.getString(R.string.sentKey), c);
			Msg.Print(response);
			
			try {
				
				JSONObject jObj = new JSONObject(response);				
				
				if(jObj.getString("GetAllMobleUserSentMessagesByUserIdResult").equals("null") || jObj.getString("GetAllMobleUserSentMessagesByUserIdResult").equals("[]")) {
					m.add(new Message());
					m.get(0).setMsgId(null);
				}
				else {
					JSONArray jArray = jObj.getJSONArray("GetAllMobleUserSentMessagesByUserIdResult");
					for( int i=0;i<jArray.length();i++)
					{
						JSONObject array = jArray.getJSONObject(i);
						Message newMessage = new Gson().fromJson(array.toString(), Message.class);
						m.add(newMessage);
					}
				}		
			} catch (JSONException e) {
				m = null;
				e.printStackTrace();
			}
        }
		
		else {
			m = null;
			Msg.Print("Failed to establish connection on get sent items.");
		}
		return m;
	}

	/**
	 * Parses a stored sent-items response with the same rules as getSentItems.
	 */
	public static ArrayList<Message> getSentItemsFromCache(String response) {

		ArrayList<Message> m = new ArrayList<>();

		try {

			JSONObject jObj = new JSONObject(response);

			if(jObj.getString("GetAllMobleUserSentMessagesByUserIdResult").equals("null") || jObj.getString("GetAllMobleUserSentMessagesByUserIdResult").equals("[]")) {
				m.add(new Message());
				m.get(0).setMsgId(null);
			}
			else {
				JSONArray jArray = jObj.getJSONArray("GetAllMobleUserSentMessagesByUserIdResult");
				for( int i=0;i<jArray.length();i++)
				{
					JSONObject array = jArray.getJSONObject(i);
					Message newMessage = new Gson().fromJson(array.toString(), Message.class);
					m.add(newMessage);
				}
			}
		} catch (JSONException e) {
			m = null;
			e.printStackTrace();
		}

		return m;
	}
	
	/**
	 * Posts a reply to SendMessage and returns the server's raw response. It returns null when
	 * there is no connection or the body can't be built.
	 */
	public static String replyMessage(Message msg, String postToken, Context c) {
		
		String ip = c.getString(R.string.url_ip);		
		String url = c.getString(R.string.protocol) + ip + c.getString(R.string.url_main);
		
		String newURL = url + "SendMessage";
		Msg.Print(newURL);
		String response = null;
		
		//check network connection
		if(Check.Ping()) {
			try {

				Pair<String, String> pair = null;			
				JSONObject jo = new JSONObject();
				try {

					jo.put("agencyId", msg.getAgencyId());
					jo.put("userId", msg.getUserId());
					jo.put("subject", msg.getSubject());
		            jo.put("message", msg.getMessageText());
		            // patientId is always sent as 0.
		            jo.put("patientId", 0);
		            // The reply goes back to the original sender, taken from getFromUserId.
		            jo.put("receiver", msg.getFromUserId());

		            
		        } catch (Exception e) {
		            e.printStackTrace();
		            return response;
		        }
				
				// The post token goes out under the "agencyDirectAccess" header name.
				pair = new Pair<>(
						"agencyDirectAccess", postToken);

				//request
				response = Rest.postResponse(jo.toString(), newURL, pair);				
				
			} catch (Exception e) {
				e.printStackTrace();
			}			
		}
		return response;
	}
	
	/**
	 * Same request as replyMessage, but the receiver comes from getToUser, the recipient chosen in
	 * the new message.
	 */
	public static String sendMessage(Message msg, String postToken, Context c) {
		
		String ip = c.getString(R.string.url_ip);		
		String url = c.getString(R.string.protocol) + ip + c.getString(R.string.url_main);
		
		String newURL = url + "SendMessage";
		Msg.Print(newURL);
		String response = null;
		
		//check network connection
		if(Check.Ping()) {
			try {
				
				Pair<String, String> pair = null;			
				JSONObject jo = new JSONObject();
				try {

					jo.put("agencyId", msg.getAgencyId());
					jo.put("userId", msg.getUserId());
					jo.put("subject", msg.getSubject());
		            jo.put("message", msg.getMessageText());
		            jo.put("patientId", 0);
		            jo.put("receiver", msg.getToUser());
		            
		        } catch (Exception e) {
		            e.printStackTrace();
		            return response;
		        }
				
				pair = new Pair<>(
						"agencyDirectAccess", postToken);

				//request
				response = Rest.postResponse(jo.toString(), newURL, pair);		
				
			} catch (Exception e) {
				e.printStackTrace();
			}			
		}
		return response;
	}
	
	/**
	 * Fetches the users who can receive messages. An empty result becomes one User whose id is the
	 * text "null", not a null reference as with messages, so callers must check for that string.
	 */
	public static ArrayList<User> getMessageUser(String userID, String agencyID, String userToken, Context c) {
		
		String ip = c.getString(R.string.url_ip);		
		String url = c.getString(R.string.protocol) + ip + c.getString(R.string.url_main) + 
				"GetMessageUser/" + agencyID + "/" +
				userID;
		
		ArrayList<User> m = new ArrayList<>();

		//check network connection
		if(Check.Ping()) {
        	Msg.Print("Get user url " + url);
			String response = Rest.getResponse(url, userToken, null, c);
			Msg.Print(response);
			
			try {
				
				JSONObject jObj = new JSONObject(response);				
				
				if(jObj.getString("GetMessageUserResult").equals("null") || jObj.getString("GetMessageUserResult").equals("[]")) {
					m.add(new User());
					m.get(0).setUserId("null");
				}
				else {
					JSONArray jArray = jObj.getJSONArray("GetMessageUserResult");
					for( int i=0;i<jArray.length();i++)
					{
						JSONObject array = jArray.getJSONObject(i);
						User newUser = new Gson().fromJson(array.toString(), User.class);
						m.add(newUser);
					}
				}		
			} catch (JSONException e) {
				m = null;
				e.printStackTrace();
			}
        }
		
		else {
			m = null;
			Msg.Print("Failed to establish connection on getting the user list.");
		}
		
		return m;		
	}
	
	/**
	 * Posts the agency and message id to UpdateMessageStatus and returns the raw response. It
	 * returns null on no connection or failure.
	 */
	public static String openMessage(Message msg, String userToken, Context c) {
		
		String ip = c.getString(R.string.url_ip);
		
		String response = null;
		
		String url = c.getString(R.string.protocol) + ip + c.getString(R.string.url_main) + 
				"UpdateMessageStatus";
		Msg.Print("MEssage url " + url);
		
		//check network connection
		if(Check.Ping()) {
			try {
				
				HttpPost httppost = new HttpPost(url);				
				httppost.setHeader("MobileWebserviceToken", userToken);
								
				Pair<String, String> token = null;			
				Integer port = Integer.parseInt(c.getString(R.string.port));		
				// Called with the configured port before the post is sent.
				Rest.securePostClient(port);
				JSONObject jo = new JSONObject();
				try {

					jo.put("agencyId", msg.getAgencyId());
					jo.put("messageId", msg.getMsgId());

		            
		        } catch (Exception e) {
		            e.printStackTrace();
		            return response;
		        }
				
				// This endpoint authenticates with the "MobileWebserviceToken" header rather than
				// the one the send methods use.
				token = new Pair<>(
						"MobileWebserviceToken", userToken);
				
				response = Rest.postResponse(jo.toString(), url, token);
				
			} catch (Exception e) {
				e.printStackTrace();
			}			
		}
		else
			Msg.Print("Failed to establish connection on messages.");
		
		return response;	
	}	
}
