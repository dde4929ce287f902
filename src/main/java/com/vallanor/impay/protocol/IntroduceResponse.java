/*
 * Turns the stored intro JSON into NoticeInfo objects, copying the code and content of each list
 * entry in their original order.
 */
package com.vallanor.impay.protocol;

import java.util.ArrayList;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

import com.vallanor.impay.data.NoticeInfo;

/**
 * The intro list that the login stores in the settings as "intro":
 * {"list":[{"code":"...","content":"..."}, ...]}.
 */
public class IntroduceResponse {
	private ArrayList<NoticeInfo> list = new ArrayList<NoticeInfo>();

	public void parseResponse(String json) throws ParseException {
		// The list is replaced before parsing, so a second call never keeps entries from the
		// first. A reply without list, or one that fails to parse, leaves the list empty.
		list = new ArrayList<NoticeInfo>();
		JSONObject obj = (JSONObject) new JSONParser().parse(json);
		JSONArray array = (JSONArray) obj.get("list");
		if (array == null)
			return;
		for (Object o : array) {
			// Each entry must be a JSON object; a missing code or content passes null to that
			// setter.
			JSONObject item = (JSONObject) o;
			NoticeInfo notice = new NoticeInfo();
			notice.setCode((String) item.get("code"));
			notice.setContent((String) item.get("content"));
			list.add(notice);
		}
	}

	public ArrayList<NoticeInfo> getList() {
		return list;
	}
}
