// Stand-in for the chat cloud SDK's message decoder, written for this project. It reads the stored
// message body JSON ({"from":..,"to":..,"bodies":[..]}) into an EMMessage.
package com.easemob.chat;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageEncoder {

	public static EMMessage getMsgFromJson(String json) {
		EMMessage msg = new EMMessage();
		try {
			// Reads only from and to; the SDK also parses bodies.
			JSONObject o = new JSONObject(json);
			msg.from = o.optString("from", null);
			msg.to = o.optString("to", null);
		} catch (JSONException e) {
			return null;
		}
		return msg;
	}
}
