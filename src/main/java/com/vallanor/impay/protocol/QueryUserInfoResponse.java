/*
 * Takes the userInfo object from a UserInfoQuery reply and maps it with Gson onto UserInfo by
 * field name.
 */
package com.vallanor.impay.protocol;

import com.google.gson.Gson;
import com.vallanor.impay.data.UserInfo;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * Reply of UserInfoQuery: {"resultBean":{"RESULT":"0000","RESULT_MSG":"...","userInfo":{...}}}.
 */
public class QueryUserInfoResponse {
	private UserInfo userInfo;

	public void parseResponse(String json) throws ParseException {
		// Cleared first, so a null reply, or one without resultBean or userInfo, makes getUserInfo
		// return null rather than an earlier user.
		userInfo = null;
		if (json == null) {
			return;
		}
		JSONObject object = (JSONObject) new JSONParser().parse(json);
		JSONObject resultBean = (JSONObject) object.get("resultBean");
		if (resultBean != null && resultBean.get("userInfo") != null) {
			// toString on the json-simple object gives its JSON text, which Gson then reads.
			userInfo = new Gson().fromJson(resultBean.get("userInfo").toString(), UserInfo.class);
		}
	}

	/** null when the reply holds no user. */
	public UserInfo getUserInfo() {
		return userInfo;
	}
}
