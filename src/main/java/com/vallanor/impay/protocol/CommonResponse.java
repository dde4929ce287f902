/*
 * Reads the two top-level result values of a JSON reply with json-simple; both getters return null
 * until parseResponse has run.
 */
package com.vallanor.impay.protocol;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * The inner result of a JSON reply: {"resultCode":"0000","message":"..."}.
 */
public class CommonResponse {
	private String resultCode;
	private String message;

	public void parseResponse(String json) throws ParseException {
		JSONObject obj = (JSONObject) new JSONParser().parse(json);
		// String.valueOf turns a missing resultCode into the text "null" and a numeric code such
		// as 0 into "0", so callers can always compare it as a string.
		resultCode = String.valueOf(obj.get("resultCode"));
		message = (String) obj.get("message");
	}

	public String getResultCode() {
		return resultCode;
	}

	public String getMessage() {
		return message;
	}
}
