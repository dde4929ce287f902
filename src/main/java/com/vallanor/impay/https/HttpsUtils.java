package com.vallanor.impay.https;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.xmlpull.v1.XmlPullParser;

import android.util.Xml;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.data.PayInfo;
import com.vallanor.impay.utils.CryptoUtils;
import com.vallanor.impay.utils.LogUtil;
import com.vallanor.impay.xml.EpaymentXMLData;

/**
 * Sends one request to the payment server and reads its reply.
 * <p>
 * The server's address is the setting "server_url" (SETTINGINFOS, e.g. "http://host:port/");
 * direct requests go to server_url + "direct", the others (潜在客户) to server_url + "qz". The
 * request is a JSON object: every field of the PayInfo (doAction, phoneNum, orderId, ...), its
 * params as "param" [{"key":..,"value":..}, ...] in the order they were added, the new
 * "transLogNo" and the setting "token". The reply is XML: a root element that holds one element
 * per value, e.g. &lt;resultValue&gt;, &lt;resultMessage&gt;, &lt;JSONData&gt;.
 */
public class HttpsUtils {
	private static HttpsUtils instance;
	private volatile boolean isCanceled = false;
	private volatile HttpURLConnection connection;
	private String exceptionMsg = "";

	public static synchronized HttpsUtils getInstance() {
		if (instance == null) {
			instance = new HttpsUtils();
		}
		return instance;
	}

	/** Cancelling drops the connection of the running request. */
	public void setCanceled(boolean canceled) {
		isCanceled = canceled;
		HttpURLConnection conn = connection;
		if (canceled && conn != null) {
			conn.disconnect();
		}
	}

	/** The text to show for the last failed request. */
	public String getExceptionMsg() {
		return exceptionMsg;
	}

	public EpaymentXMLData HttpsPost(boolean isDirect, String doAction, PayInfo payInfo) throws Exception {
		exceptionMsg = "";
		try {
			CryptoUtils crypto = CryptoUtils.getInstance();
			crypto.setTransLogNo(Long.parseLong(crypto.getTransLogNo()) + 1);
			JsonObject request = new Gson().toJsonTree(payInfo).getAsJsonObject();
			request.addProperty("doAction", doAction);
			request.addProperty("transLogNo", crypto.getTransLogNo());
			request.addProperty("token", BaseActivity.mSettings.getString("token", ""));
			LogUtil.printInfo("request: " + request);

			URL url = new URL(BaseActivity.mSettings.getString("server_url", "")
					+ (isDirect ? "direct" : "qz"));
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			connection = conn;
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(60000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(request.toString().getBytes("UTF-8"));
			out.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new Exception("HTTP " + conn.getResponseCode());
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) {
				reply.write(buf, 0, n);
			}
			in.close();
			conn.disconnect();
			LogUtil.printInfo("reply: " + reply.toString("UTF-8"));
			return parse(reply.toString("UTF-8"));
		} catch (Exception e) {
			exceptionMsg = isCanceled ? "请求已取消" : "网络连接失败，请检查网络后重试";
			throw e;
		} finally {
			connection = null;
		}
	}

	/** Each element under the reply's root becomes the value of its name. */
	private EpaymentXMLData parse(String xml) throws Exception {
		EpaymentXMLData data = new EpaymentXMLData();
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(new StringReader(xml));
		for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
			if (type == XmlPullParser.START_TAG && parser.getDepth() == 2) {
				String name = parser.getName();
				data.setValue(name, parser.nextText());
			}
		}
		return data;
	}
}
