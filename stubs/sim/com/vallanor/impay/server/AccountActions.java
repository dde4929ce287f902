package com.vallanor.impay.server;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLDecoder;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Stand-in for the payment server: the user's account, real-name identification, head picture and
 * transaction records. Balances are the user's profile keys balanceValue, balanceB,
 * userScore and fastCashDay (fen); the records are the user's list "transactions", newest first.
 */
public class AccountActions {

	static void register(PayServer server) {
		server.action("JFPalAcctEnquiry", AccountActions::acctEnquiry);
		server.action("QueryUserCash", AccountActions::queryUserCash);
		server.action("UserUpdateInfo", AccountActions::userUpdateInfo);
		server.action("UserPictureUpload", AccountActions::userPictureUpload);
		server.action("GetJFPalDetail2", AccountActions::transactionList);
	}

	/** Values balanceValue, balanceB, userScore, fastCashDay. */
	static void acctEnquiry(Request request, Reply reply) {
		for (String key : new String[] { "balanceValue", "balanceB", "userScore", "fastCashDay" }) {
			reply.set(key, request.user().get(key));
		}
	}

	/** Values realName and cashAmt (what can be drawn, the balanceB). */
	static void queryUserCash(Request request, Reply reply) {
		reply.set("realName", request.user().get("realName")).set("cashAmt", request.user().get("balanceB"));
	}

	/** params realName (URL-encoded), certType, certPid, email: the identity waits for review (authFlag 1). */
	@SuppressWarnings("unchecked")
	static void userUpdateInfo(Request request, Reply reply) throws Exception {
		JSONObject profile = request.user().profile;
		profile.put("realName", URLDecoder.decode(request.param("realName"), "UTF-8"));
		profile.put("certPid", request.param("certPid"));
		profile.put("usrIdentity", request.param("certPid"));
		profile.put("email", request.param("email"));
		profile.put("authFlag", "1");
	}

	/** params userPicAscii (the picture in hex), imgApplyType; JSONData {"memo": the picture's url}. */
	@SuppressWarnings("unchecked")
	static void userPictureUpload(Request request, Reply reply) throws Exception {
		String hex = request.param("userPicAscii");
		byte[] picture = new byte[hex.length() / 2];
		for (int i = 0; i < picture.length; i++) {
			picture[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		File file = File.createTempFile("head_" + request.user().get("mobileNo"), request.param("imgApplyType"));
		file.deleteOnExit();
		FileOutputStream out = new FileOutputStream(file);
		out.write(picture);
		out.close();
		request.user().profile.put("memo", file.toURI().toString());
		JSONObject json = new JSONObject();
		json.put("memo", file.toURI().toString());
		reply.json(json);
	}

	/** params offset; JSONData {"resultBean":{"RESULT","isLast","count","list":[ten records from offset]}}. */
	@SuppressWarnings("unchecked")
	static void transactionList(Request request, Reply reply) {
		List<JSONObject> records = request.user().list("transactions");
		int offset = Integer.parseInt(request.param("offset"));
		JSONArray page = new JSONArray();
		page.addAll(records.subList(Math.min(offset, records.size()), Math.min(offset + 10, records.size())));
		JSONObject bean = new JSONObject();
		bean.put("RESULT", "0000");
		bean.put("RESULT_MSG", "查询成功");
		bean.put("isLast", offset + 10 >= records.size() ? "1" : "0");
		bean.put("count", String.valueOf(page.size()));
		bean.put("list", page);
		JSONObject json = new JSONObject();
		json.put("resultBean", bean);
		reply.json(json);
	}
}
