package com.vallanor.impay.server;

import java.math.BigDecimal;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Stand-in for the payment server: the card holder check of the help-farmers transfer, the orders
 * of the pay step and their card pay, and the VIP certification.
 */
public class TransferActions {

	static void register(PayServer server) {
		server.action("HelpAccountCert", TransferActions::helpAccountCert);
		server.action("SubmitOrder", TransferActions::submitOrder);
		server.action("JFPalCardPay", TransferActions::cardPay);
		server.action("VipCertificat", TransferActions::vipCertificat);
		server.action("SeniorRealNameAuth", TransferActions::seniorRealNameAuth);
	}

	/** param accountNo; userName = the holder of that card in the data's cardHolders. */
	static void helpAccountCert(Request request, Reply reply) {
		for (Object o : (JSONArray) request.server().data("cardHolders")) {
			JSONObject card = (JSONObject) o;
			if (card.get("accountNo").equals(request.param("accountNo"))) {
				reply.set("userName", (String) card.get("name"));
				return;
			}
		}
		reply.fail("0020", "卡号不存在");
	}

	/**
	 * The order of the PayInfo fields, unpaid (payTag "未支付"), goes to the user's list "orders"
	 * (the keys of TransactionInfo); JSONData {"orderId": the new order's number}.
	 */
	static void submitOrder(Request request, Reply reply) {
		String amount = request.field("transactAmount").replace("￥", "").replace(",", "").trim();
		if (amount.isEmpty() || Double.parseDouble(amount) <= 0) {
			reply.fail("0021", "金额错误");
			return;
		}
		List<JSONObject> orders = request.user().list("orders");
		JSONObject order = new JSONObject();
		order.put("orderId", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + orders.size());
		order.put("merchantId", request.field("merchantId"));
		order.put("productId", request.field("productId"));
		order.put("transName", request.field("productType"));
		order.put("transAmount", amount);
		order.put("transBizAmount", amount);
		order.put("fee", "0.00");
		order.put("payTag", "未支付");
		order.put("transAccount", request.field("orderDesc"));
		order.put("account2", request.field("comment"));
		orders.add(order);
		JSONObject json = new JSONObject();
		json.put("orderId", order.get("orderId"));
		reply.json(json);
		reply.set("resultMessage", "订单已提交：" + order.get("orderId"));
	}

	/**
	 * fields orderId, transactAmount (fen); params cardNo, trackData: pays the user's unpaid order
	 * with the card of the track data (BankCardActions.trackCard), which the data must know, when
	 * the amount (and a chip's 9F02) is the order's. The order is paid (payTag "成功") by that card
	 * (transType) and goes first in the user's records.
	 */
	static void cardPay(Request request, Reply reply) {
		JSONObject order = null;
		for (JSONObject o : request.user().list("orders")) {
			if (o.get("orderId").equals(request.field("orderId"))) {
				order = o;
			}
		}
		if (order == null || "成功".equals(order.get("payTag"))) {
			reply.fail("0022", "订单不存在或已支付");
			return;
		}
		JSONObject card = BankCardActions.trackCard(request);
		if (card == null) {
			reply.fail("0023", "无效卡号");
			return;
		}
		long fen = new BigDecimal((String) order.get("transAmount")).movePointRight(2).longValue();
		if (!String.valueOf(fen).equals(request.field("transactAmount"))
				|| card.get("icAmount") != null && fen != Long.parseLong((String) card.get("icAmount"))) {
			reply.fail("0024", "交易金额与订单不符");
			return;
		}
		String pan = (String) card.get("accountNo");
		Date now = new Date();
		order.put("payTag", "成功");
		order.put("transType", "刷卡支付 " + pan.substring(0, 6) + "****" + pan.substring(pan.length() - 4));
		order.put("transDate", new SimpleDateFormat("yyyy-MM-dd").format(now));
		order.put("transTime", new SimpleDateFormat("HH:mm:ss").format(now));
		request.user().list("transactions").add(0, new JSONObject(order));
		reply.set("resultMessage", "支付成功");
	}

	/**
	 * params realName (URL-encoded), cardIdx (card number), certPid: the name and identity must be
	 * the user's, else "00"; the card is kept and the user is pending (vipCert "1").
	 */
	static void vipCertificat(Request request, Reply reply) throws Exception {
		User user = request.user();
		if (!user.get("realName").equals(URLDecoder.decode(request.param("realName"), "UTF-8"))
				|| !user.get("usrIdentity").equals(request.param("certPid"))
				|| request.param("cardIdx").length() < 12) {
			reply.fail("00", "身份信息与银行卡不符");
			return;
		}
		user.profile.put("vipAccount", request.param("cardIdx"));
		user.profile.put("vipCert", "1");
	}

	/**
	 * JSONData {"message": "{resultCode}", "seniorRealNameAuth": "{account}"}, both JSON text:
	 * resultCode "0000" with the card of the certification, "0001" when there is none.
	 */
	static void seniorRealNameAuth(Request request, Reply reply) {
		JSONObject message = new JSONObject();
		JSONObject auth = new JSONObject();
		String account = request.user().get("vipAccount");
		message.put("resultCode", account.isEmpty() ? "0001" : "0000");
		auth.put("account", account);
		JSONObject json = new JSONObject();
		json.put("message", message.toJSONString());
		json.put("seniorRealNameAuth", auth.toJSONString());
		reply.json(json);
	}
}
