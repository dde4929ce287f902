/*
 * Reads one page of the transaction list: isLast and count come from resultBean, and the page's
 * records are appended to a list that grows across calls on the same instance.
 */
package com.vallanor.impay.protocol;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.vallanor.impay.data.TransactionInfo;

import java.util.ArrayList;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * Reply of GetJFPalDetail2, one page of records:
 * {"resultBean":{"RESULT":"0000","isLast":"0|1","count":"n","list":[TransactionInfo...]}}.
 */
public class TransactionListResponse {
	/**
	 * With these defaults, a reply without resultBean reads as the last page with no records.
	 */
	private String isLast = "1";
	private int transactionCount = 0;
	private ArrayList<TransactionInfo> transactionInfoList = new ArrayList<TransactionInfo>();

	public void parseResponse(String json) throws ParseException {
		if (json == null) {
			// A null reply is reported as a parse error, whereas QueryUserInfoResponse treats a
			// null reply as empty.
			throw new ParseException(ParseException.ERROR_UNEXPECTED_TOKEN);
		}
		JSONObject object = (JSONObject) new JSONParser().parse(json);
		JSONObject resultBean = (JSONObject) object.get("resultBean");
		if (resultBean == null) {
			return;
		}
		if (resultBean.get("isLast") != null) {
			isLast = resultBean.get("isLast").toString();
		}
		if (resultBean.get("count") != null) {
			// count may come as a JSON number or as a string; toString covers both, but
			// non-numeric text throws NumberFormatException.
			transactionCount = Integer.parseInt(resultBean.get("count").toString());
		}
		if (resultBean.get("list") != null) {
			ArrayList<TransactionInfo> list = new Gson().fromJson(resultBean.get("list").toString(),
					new TypeToken<ArrayList<TransactionInfo>>() {}.getType());
			// The records are appended, not replaced: parsing page 1 with 10 records and then page
			// 2 with 5 leaves 15 in the list.
			transactionInfoList.addAll(list);
		}
	}

	public String getIsLast() {
		return isLast;
	}

	public int getTransactionCount() {
		return transactionCount;
	}

	public ArrayList<TransactionInfo> getTransactionInfoList() {
		return transactionInfoList;
	}
}
