package com.vallanor.impay.server;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.simple.JSONValue;

/**
 * Stand-in for the payment server: the reply that HttpsUtils parses into EpaymentXMLData, an XML
 * document whose root holds one element per value:
 * &lt;EPOSPROTOCOL&gt;&lt;resultValue&gt;0000&lt;/resultValue&gt;&lt;resultMessage&gt;..&lt;/resultMessage&gt;&lt;JSONData&gt;{..}&lt;/JSONData&gt;..&lt;/EPOSPROTOCOL&gt;.
 * A new reply is a success ("0000", "成功") until fail() is called.
 */
public class Reply {
	private final Map<String, String> values = new LinkedHashMap<String, String>();

	public Reply() {
		values.put("resultValue", "0000");
		values.put("resultMessage", "成功");
	}

	/** Any value that EpaymentXMLData reads: realName, cardIdx, balanceValue, oldData, ... */
	public Reply set(String name, String value) {
		values.put(name, value);
		return this;
	}

	/** The JSON text of getJSONData(): a JSONObject, a Map or a List. */
	public Reply json(Object json) {
		return set("JSONData", JSONValue.toJSONString(json));
	}

	public Reply fail(String resultValue, String message) {
		values.put("resultValue", resultValue);
		values.put("resultMessage", message);
		return this;
	}

	public String get(String name) {
		return values.get(name);
	}

	String toXml() {
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><EPOSPROTOCOL>");
		for (Map.Entry<String, String> e : values.entrySet()) {
			String text = e.getValue() == null ? "" : e.getValue().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
			sb.append('<').append(e.getKey()).append('>').append(text).append("</").append(e.getKey()).append('>');
		}
		return sb.append("</EPOSPROTOCOL>").toString();
	}
}
