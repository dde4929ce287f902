/*
 * Parses the reply text into one CreditCardInfo per cardList item. Call parseResponse before
 * getCreditCardInfos, which returns the list itself.
 */
package com.vallanor.impay.yibao;

import java.util.ArrayList;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * QueryBindCard 的返回：用户已绑定的信用卡列表
 * {"cardList":[{"card":"..","bankid":"..","bankname":"..","mobilephone":"..","bindid":".."}, ...]}。
 */
public class CreditCardListInfoResponse {
	private ArrayList<CreditCardInfo> creditCardInfos = new ArrayList<CreditCardInfo>();

	public void parseResponse(String json) throws ParseException {
		// The list is replaced before parsing, so a second call does not add to the first. A reply
		// that fails to parse leaves the list empty.
		creditCardInfos = new ArrayList<CreditCardInfo>();
		JSONObject obj = (JSONObject) new JSONParser().parse(json);
		JSONArray array = (JSONArray) obj.get("cardList");
		// A reply without cardList gives an empty list. Keys missing from an item become null
		// fields.
		if (array == null)
			return;
		for (Object o : array) {
			JSONObject item = (JSONObject) o;
			creditCardInfos.add(new CreditCardInfo((String) item.get("card"), (String) item.get("bankid"),
					(String) item.get("bankname"), (String) item.get("mobilephone"), (String) item.get("bindid")));
		}
	}

	public ArrayList<CreditCardInfo> getCreditCardInfos() {
		return creditCardInfos;
	}
}
