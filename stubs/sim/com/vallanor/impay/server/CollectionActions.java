package com.vallanor.impay.server;

import java.math.BigDecimal;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Stand-in for the payment server and the merchant host: rapid collection (authenticated credit
 * cards, "payCreditCards") and super collection (QR orders, "qrOrders"), kept in
 * memory per user. The merchants and the payers' payment codes come from merchant-data.json, the card
 * bins from yibao-data.json. The payer's side of a QR order is the page that its code holds: a GET of
 * it pays the order; a scanned payment code pays its order at once.
 */
public class CollectionActions {
	static final String PAY_PAGE = "/qrpay";
	private static final AtomicLong SEQ = new AtomicLong(System.currentTimeMillis() % 100000000L);

	static void register(PayServer server) {
		server.action("SavePayCreditCard", CollectionActions::savePayCreditCard);
		server.action("GetPayCreditCard", CollectionActions::getPayCreditCard);
		server.action("DeletePayCreditCard", CollectionActions::deletePayCreditCard);
		server.action("PASM01", CollectionActions::createQrOrder);
		server.action("PASM02", CollectionActions::queryQrOrder);
		server.action("PASM03", CollectionActions::scanPay);
		server.host("merchant_url");
		server.page("/infointrfc/getSuperMerchantInfo.action", CollectionActions::superMerchantInfo);
		server.page(PAY_PAGE, CollectionActions::payQrOrder);
	}

	/**
	 * params cardNo, cardName (URL-encoded), idNumber, resMobileNo, imgUpload1/2 (URL-encoded
	 * Base64 or ""), imgUploadSign1/2 (MD5 of the photo, upper case); the card is kept as pending (0)
	 * with the signs of the photos that came.
	 */
	static void savePayCreditCard(Request request, Reply reply) throws Exception {
		String cardNo = request.param("cardNo");
		if (card(request, cardNo) != null) {
			reply.fail("0010", "该信用卡已提交认证");
			return;
		}
		JSONObject card = new JSONObject();
		for (int i = 1; i <= 2; i++) {
			String photo = URLDecoder.decode(request.param("imgUpload" + i), "UTF-8");
			if (!photo.isEmpty() && !md5(Base64.getDecoder().decode(photo)).equals(request.param("imgUploadSign" + i))) {
				reply.fail("0011", "照片校验失败");
				return;
			}
			card.put("imgSign" + i, request.param("imgUploadSign" + i));
		}
		card.put("bankId", bankId(request.server(), cardNo));
		card.put("cardNo", cardNo);
		card.put("status", "0");
		card.put("cardName", URLDecoder.decode(request.param("cardName"), "UTF-8"));
		card.put("idNumber", request.param("idNumber"));
		card.put("resMobileNo", request.param("resMobileNo"));
		request.user().list("payCreditCards").add(card);
	}

	/** JSONData {"jsonList":[{bankId, cardNo, status}, ...]}. */
	static void getPayCreditCard(Request request, Reply reply) {
		JSONArray list = new JSONArray();
		for (JSONObject card : request.user().list("payCreditCards")) {
			JSONObject row = new JSONObject();
			row.put("bankId", card.get("bankId"));
			row.put("cardNo", card.get("cardNo"));
			row.put("status", card.get("status"));
			list.add(row);
		}
		JSONObject json = new JSONObject();
		json.put("jsonList", list);
		reply.json(json);
	}

	/** param cardNo (the full number). */
	static void deletePayCreditCard(Request request, Reply reply) {
		if (!request.user().list("payCreditCards").remove(card(request, request.param("cardNo")))) {
			reply.fail("0012", "该信用卡未认证");
		}
	}

	/** Merchant host, GET param mobileNo: {"resultCode":..,"resultDesc":..}, 0002 for a phone without a merchant. */
	static void superMerchantInfo(Request request, Reply reply) {
		JSONObject merchant = merchant(request.server(), request.param("mobileNo"));
		JSONObject json = new JSONObject();
		json.put("resultCode", merchant == null ? "0002" : merchant.get("state"));
		json.put("resultDesc", merchant == null ? "无商户信息" : "商户状态 " + merchant.get("state"));
		reply.json(json);
	}

	/**
	 * params mobileNo, pay_type (PA009 WX, PA003 ALIPAY, YL001 UNIONPAY), trans_amt (fen), merchantId;
	 * oldData "orderNo|pay_type|trans_amt|merchantId|time|code", the code being the pay page's address.
	 */
	static void createQrOrder(Request request, Reply reply) throws Exception {
		JSONObject order = newOrder(request, reply);
		if (order != null) {
			String code = request.server().url() + PAY_PAGE.substring(1) + "?mobileNo=" + request.user().get("mobileNo")
					+ "&orderNo=" + order.get("orderNo");
			reply.set("oldData", order.get("orderNo") + "|" + order.get("payType") + "|" + order.get("amount") + "|"
					+ request.param("merchantId") + "|" + order.get("time") + "|" + code);
		}
	}

	/**
	 * params mobileNo, pay_type, trans_amt (fen), auth_code (the payer's payment code): an order kept as the QR
	 * orders are, paid (2) at once for one of the payerCodes of merchant-data.json, else refused (3); JSONData as PASM02.
	 */
	static void scanPay(Request request, Reply reply) {
		JSONObject order = newOrder(request, reply);
		if (order != null) {
			boolean known = ((JSONArray) request.server().data("payerCodes")).contains(request.param("auth_code"));
			order.put("status", known ? "2" : "3");
			if (!known) {
				reply.fail("0024", "付款码无效");
			}
			reply.json(tradeState(request, order));
		}
	}

	/** A waiting order (status 1) of the request's pay_type and trans_amt, or null when the reply fails. */
	private static JSONObject newOrder(Request request, Reply reply) {
		JSONObject merchant = merchant(request.server(), request.user().get("mobileNo"));
		String amount = request.param("trans_amt");
		if (merchant == null || !"0000".equals(merchant.get("state"))) {
			reply.fail("0020", "商户信息不完善");
		} else if (!request.param("pay_type").matches("PA009|PA003|YL001")) {
			reply.fail("0021", "不支持的支付方式");
		} else if (!amount.matches("[0-9]+") || Long.parseLong(amount) <= 0) {
			reply.fail("0022", "金额不正确");
		} else {
			JSONObject order = new JSONObject();
			order.put("orderNo", "SC" + SEQ.incrementAndGet());
			order.put("payType", request.param("pay_type"));
			order.put("amount", amount);
			order.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
			order.put("status", "1");
			order.put("polls", 0);
			request.user().list("qrOrders").add(order);
			return order;
		}
		return null;
	}

	/** params orderNo, pay_type; JSONData {"resultBean":"orderId|merchantName|date|money (yuan)|status"}, status 1 waiting, 2 paid. */
	static void queryQrOrder(Request request, Reply reply) {
		JSONObject order = null;
		for (JSONObject o : request.user().list("qrOrders")) {
			if (o.get("orderNo").equals(request.param("orderNo")) && o.get("payType").equals(request.param("pay_type"))) {
				order = o;
			}
		}
		if (order == null) {
			reply.fail("0023", "订单不存在");
			return;
		}
		order.put("polls", (Integer) order.get("polls") + 1);
		reply.json(tradeState(request, order));
	}

	private static JSONObject tradeState(Request request, JSONObject order) {
		JSONObject json = new JSONObject();
		json.put("resultBean", order.get("orderNo") + "|" + merchant(request.server(), request.user().get("mobileNo")).get("merchantName")
				+ "|" + order.get("time") + "|" + new BigDecimal((String) order.get("amount")).movePointLeft(2) + "|" + order.get("status"));
		return json;
	}

	/** The payer's side, GET params mobileNo, orderNo: pays a waiting order; {"resultCode":..}. */
	static void payQrOrder(Request request, Reply reply) {
		User user = request.server().user(request.param("mobileNo"));
		JSONObject json = new JSONObject();
		json.put("resultCode", "0023");
		for (JSONObject order : user == null ? List.<JSONObject>of() : user.list("qrOrders")) {
			if (order.get("orderNo").equals(request.param("orderNo")) && "1".equals(order.get("status"))) {
				order.put("status", "2");
				json.put("resultCode", "0000");
			}
		}
		reply.json(json);
	}

	private static JSONObject card(Request request, String cardNo) {
		for (JSONObject card : request.user().list("payCreditCards")) {
			if (card.get("cardNo").equals(cardNo)) {
				return card;
			}
		}
		return null;
	}

	/** The bank of the card's bin (yibao-data.json), "000" when none matches. */
	private static String bankId(PayServer server, String cardNo) {
		for (Object o : (JSONArray) server.data("yibaoBanks")) {
			if (cardNo.startsWith((String) ((JSONObject) o).get("bin"))) {
				return (String) ((JSONObject) o).get("bankid");
			}
		}
		return "000";
	}

	private static JSONObject merchant(PayServer server, String mobileNo) {
		for (Object o : (JSONArray) server.data("superMerchants")) {
			if (((JSONObject) o).get("mobileNo").equals(mobileNo)) {
				return (JSONObject) o;
			}
		}
		return null;
	}

	static String md5(byte[] data) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
			sb.append(String.format("%02X", b & 0xff));
		}
		return sb.toString();
	}
}
