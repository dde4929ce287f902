package com.vallanor.impay.xml;

import java.util.HashMap;

/**
 * The values of one server reply. The reply is an XML document whose root holds one element per
 * value (resultValue, resultMessage, JSONData, realName, ...); HttpsUtils fills them by element
 * name and the getters read them back. A value the reply lacks reads as null.
 */
public class EpaymentXMLData {
	private HashMap<String, String> values = new HashMap<String, String>();

	public void setValue(String name, String value) {
		values.put(name, value);
	}

	public String getResultValue() {
		return values.get("resultValue");
	}

	public String getResultMessage() {
		return values.get("resultMessage");
	}

	/** The JSON text that the reply carries for the screen. */
	public String getJSONData() {
		return values.get("JSONData");
	}

	public String getRealAmt() {
		return values.get("realAmt");
	}

	public String getUserName() {
		return values.get("userName");
	}

	public String getRealName() {
		return values.get("realName");
	}

	public String getCardIdx() {
		return values.get("cardIdx");
	}

	/** The card list as JSON text. */
	public String getCardInfoList() {
		return values.get("cardInfoList");
	}

	public String getCashAmt() {
		return values.get("cashAmt");
	}

	public String getBalanceValue() {
		return values.get("balanceValue");
	}

	public String getBalanceB() {
		return values.get("balanceB");
	}

	public String getUserScore() {
		return values.get("userScore");
	}

	public String getFastCashDay() {
		return values.get("fastCashDay");
	}

	public String getOldData() {
		return values.get("oldData");
	}

	public void cleanValue() {
		values.clear();
	}
}
