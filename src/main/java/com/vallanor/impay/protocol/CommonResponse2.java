/*
 * Reads the same two result values as CommonResponse, but from inside the nested resultBean
 * object.
 */
package com.vallanor.impay.protocol;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * The inner result of a JSON reply in the resultBean form:
 * {"resultBean":{"RESULT":"0000","RESULT_MSG":"..."}}.
 */
public class CommonResponse2 {
	private String resultCode;
	private String message;

	public void parseResponse(String json) throws ParseException {
		JSONObject obj = (JSONObject) new JSONParser().parse(json);
		JSONObject bean = (JSONObject) obj.get("resultBean");
		// A reply without resultBean is read as an empty bean, so resultCode becomes the text
		// "null" and message becomes null instead of the parse failing.
		if (bean == null)
			bean = new JSONObject();
		resultCode = String.valueOf(bean.get("RESULT"));
		message = (String) bean.get("RESULT_MSG");
	}

	public String getResultCode() {
		return resultCode;
	}

	public String getMessage() {
		return message;
	}
}
