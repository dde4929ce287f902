package com.vallanor.impay.server;

import java.util.ArrayList;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Stand-in for the payment server: one request as HttpsUtils sends it, a JSON object with the
 * PayInfo fields (doAction, phoneNum, orderId, transactAmount, ...), "param" (the screen's
 * key/value params in order), "transLogNo" and "token".
 */
public class Request {
	private final PayServer server;
	private final JSONObject body;
	private final User user;

	Request(PayServer server, JSONObject body, User user) {
		this.server = server;
		this.body = body;
		this.user = user;
	}

	public String doAction() {
		return field("doAction");
	}

	/** A PayInfo field, "" when absent. */
	public String field(String name) {
		Object value = body.get(name);
		return value == null ? "" : value.toString();
	}

	/** The value of the first param with that key, "" when there is none. */
	public String param(String key) {
		List<String> values = params(key);
		return values.isEmpty() ? "" : values.get(0);
	}

	/** The values of every param with that key, in the order they were added. */
	public List<String> params(String key) {
		List<String> values = new ArrayList<String>();
		JSONArray params = (JSONArray) body.get("param");
		for (Object o : params == null ? new JSONArray() : params) {
			JSONObject p = (JSONObject) o;
			if (key.equals(p.get("key"))) {
				values.add(p.get("value") == null ? "" : p.get("value").toString());
			}
		}
		return values;
	}

	/** The logged-in user who sent the request; null for an open action without a session. */
	public User user() {
		return user;
	}

	public PayServer server() {
		return server;
	}
}
