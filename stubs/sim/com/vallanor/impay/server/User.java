package com.vallanor.impay.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONObject;

/**
 * Stand-in for the payment server: what the server keeps in memory for one user, his profile
 * (from the data file, changed by the requests) and named lists (bound cards, cars, orders,
 * transactions ...) that the actions fill.
 */
public class User {
	public final JSONObject profile;
	private final Map<String, List<JSONObject>> lists = new HashMap<String, List<JSONObject>>();

	User(JSONObject profile) {
		this.profile = profile;
	}

	public String get(String key) {
		Object value = profile.get(key);
		return value == null ? "" : value.toString();
	}

	/** The list of that name, empty at first. */
	public synchronized List<JSONObject> list(String name) {
		List<JSONObject> list = lists.get(name);
		if (list == null) {
			list = new ArrayList<JSONObject>();
			lists.put(name, list);
		}
		return list;
	}
}
