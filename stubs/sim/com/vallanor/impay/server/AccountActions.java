package com.vallanor.impay.server;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Stand-in for the payment server: the user's account, withdrawals, real-name identification, head
 * picture and transaction records. Balances are the user's profile keys balanceValue, balanceB,
 * userScore and fastCashDay (fen); the records are the user's list "transactions", newest first.
 */
public class AccountActions {

	static void register(PayServer server) {
		server.action("JFPalAcctEnquiry", AccountActions::acctEnquiry);
		server.action("QueryUserCash", AccountActions::queryUserCash);
		server.action("UserWithdraw", AccountActions::withdraw);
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

	/**
	 * params mobileNo, accountNo (a receiving card of the user, bindType 01), amount (fen),
	 * payPassword: the pay password must be the user's and the amount at most the cashAmt; the amount
	 * leaves balanceB and balanceValue and becomes a transaction to that card. Value cashAmt: what is left.
	 */
	@SuppressWarnings("unchecked")
	static void withdraw(Request request, Reply reply) {
		User user = request.user();
		String amount = request.param("amount");
		JSONObject card = null;
		for (JSONObject o : BankCardActions.cards(request)) {
			if ("01".equals(o.get("bindType")) && request.param("accountNo").equals(o.get("accountNo"))) {
				card = o;
			}
		}
		if (card == null) {
			reply.fail("0031", "收款卡不存在");
		} else if (user.get("payPassword").isEmpty() || !user.get("payPassword").equals(request.param("payPassword"))) {
			reply.fail("0032", "支付密码错误");
		} else if (!amount.matches("\\d+") || Long.parseLong(amount) == 0) {
			reply.fail("0033", "金额错误");
		} else if (Long.parseLong(amount) > Long.parseLong(user.get("balanceB"))) {
			reply.fail("0034", "提款金额超过可提款金额");
		} else {
			long fen = Long.parseLong(amount);
			user.profile.put("balanceB", String.valueOf(Long.parseLong(user.get("balanceB")) - fen));
			user.profile.put("balanceValue", String.valueOf(Long.parseLong(user.get("balanceValue")) - fen));
			Date now = new Date();
			JSONObject record = new JSONObject();
			record.put("transName", "提款");
			record.put("transType", request.doAction());
			record.put("transDate", new SimpleDateFormat("yyyy-MM-dd").format(now));
			record.put("transTime", new SimpleDateFormat("HH:mm:ss").format(now));
			record.put("transAmount", new BigDecimal(fen).movePointLeft(2).toPlainString());
			record.put("transBizAmount", record.get("transAmount"));
			record.put("fee", "0.00");
			record.put("payTag", "成功");
			record.put("transAccount", card.get("accountNo"));
			record.put("account2", card.get("bankName"));
			user.list("transactions").add(0, record);
			reply.set("cashAmt", user.get("balanceB")).set("resultMessage", "提款成功");
		}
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
