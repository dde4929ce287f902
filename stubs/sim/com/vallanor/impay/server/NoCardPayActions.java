package com.vallanor.impay.server;

import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicLong;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Stand-in for the payment server: no-card pay (易宝). The user's orders ("yibaoOrders")
 * and bound credit cards ("yibaoCards", first from yibao-data.json) are kept in memory; the card
 * bins, banks and fee rate come from yibao-data.json. Each pay step gets an SMS code that the
 * server keeps with the order (smsCode) and that HuiYiQuickPay checks. Amounts are in fen.
 */
public class NoCardPayActions {
	private static final AtomicLong SEQ = new AtomicLong(System.currentTimeMillis() % 100000000L);
	private static final Random RANDOM = new Random();

	static void register(PayServer server) {
		server.action("YeePay008", NoCardPayActions::createOrder);
		server.action("QueryBindCard", NoCardPayActions::queryBindCard);
		server.action("HuiYiQueryCardInfo", NoCardPayActions::queryCardInfo);
		server.action("BindedPrePay", NoCardPayActions::bindedPrePay);
		server.action("QuickBindAndPay", NoCardPayActions::quickBindAndPay);
		server.action("HuiYiSendSMSAgain", NoCardPayActions::sendSmsAgain);
		server.action("HuiYiQuickPay", NoCardPayActions::quickPay);
	}

	/** params mobileNo, orderAmt (fen), goodsType; JSONData {"orderId":..}. */
	static void createOrder(Request request, Reply reply) {
		JSONObject order = new JSONObject();
		order.put("orderId", "NC" + SEQ.incrementAndGet());
		order.put("amount", request.param("orderAmt"));
		order.put("goodsType", request.param("goodsType"));
		order.put("state", "created");
		request.user().list("yibaoOrders").add(order);
		JSONObject json = new JSONObject();
		json.put("orderId", order.get("orderId"));
		reply.json(json);
	}

	/** JSONData {"cardList":[{card, bankid, bankname, mobilephone, bindid}, ...]}. */
	static void queryBindCard(Request request, Reply reply) {
		JSONObject json = new JSONObject();
		json.put("cardList", cards(request));
		reply.json(json);
	}

	/** param accountNo; resultBean {RESULT, bankname, cardType} of the bin that the number starts with. */
	static void queryCardInfo(Request request, Reply reply) {
		String accountNo = request.param("accountNo");
		JSONObject bank = bank(request.server(), accountNo);
		if (bank == null) {
			reply.fail("0020", "暂不支持该卡");
			return;
		}
		JSONObject queried = new JSONObject();
		queried.put("card", accountNo);
		request.user().list("yibaoQueried").add(queried);
		JSONObject bean = bean("查询成功");
		bean.put("bankname", bank.get("bankname"));
		bean.put("cardType", bank.get("cardType"));
		reply.json(wrap(bean));
	}

	/**
	 * params orderId, orderAmt and tranAmt (the order's amount), idNumber (bind id), cardNo;
	 * resultBean {RESULT, HUIE_ORDER_ID, feeAmt, accountAmt}.
	 */
	static void bindedPrePay(Request request, Reply reply) {
		JSONObject order = order(request, "orderId", request.param("orderId"));
		JSONObject card = null;
		for (JSONObject c : cards(request)) {
			if (c.get("bindid").equals(request.param("idNumber")) && c.get("card").equals(request.param("cardNo"))) {
				card = c;
			}
		}
		if (order == null || card == null) {
			reply.fail("0030", order == null ? "订单不存在" : "该卡未绑定");
			return;
		}
		if (wrongAmount(order, request)) {
			reply.fail("0032", "金额与订单不符");
			return;
		}
		long amount = Long.parseLong((String) order.get("amount"));
		long fee = Math.round(amount * Double.parseDouble((String) request.server().data("yibaoFeeRate")));
		JSONObject bean = prePay(order, card);
		bean.put("feeAmt", String.valueOf(fee));
		bean.put("accountAmt", String.valueOf(amount - fee));
		reply.json(wrap(bean));
	}

	/**
	 * params orderId, orderAmt and tranAmt (the order's amount), orderDesc (the card's reserved
	 * phone), cardInfo (RSA, for the bank: not read here). Binds the card that the user last
	 * queried and returns resultBean {RESULT, HUIE_ORDER_ID}.
	 */
	static void quickBindAndPay(Request request, Reply reply) {
		JSONObject order = order(request, "orderId", request.param("orderId"));
		List<JSONObject> queried = request.user().list("yibaoQueried");
		if (order == null || queried.isEmpty() || request.param("cardInfo").isEmpty()) {
			reply.fail("0031", order == null ? "订单不存在" : "卡信息不完整");
			return;
		}
		if (wrongAmount(order, request)) {
			reply.fail("0032", "金额与订单不符");
			return;
		}
		String cardNo = (String) queried.get(queried.size() - 1).get("card");
		JSONObject bank = bank(request.server(), cardNo);
		JSONObject card = new JSONObject();
		card.put("card", cardNo);
		card.put("bankid", bank.get("bankid"));
		card.put("bankname", bank.get("bankname"));
		card.put("mobilephone", request.param("orderDesc"));
		card.put("bindid", "B" + SEQ.incrementAndGet());
		cards(request).add(card);
		reply.json(wrap(prePay(order, card)));
	}

	/** params huie_order_id; a new SMS code for that pay. */
	static void sendSmsAgain(Request request, Reply reply) {
		JSONObject order = order(request, "huieOrderId", request.param("huie_order_id"));
		if (order == null) {
			reply.fail("0040", "订单不存在");
			return;
		}
		order.put("smsCode", newSmsCode());
		reply.json(wrap(bean("验证码已发送")));
	}

	/** params orderNo (HUIE_ORDER_ID), mpPaySmsData, payPassword: pays when both match. */
	static void quickPay(Request request, Reply reply) {
		JSONObject order = order(request, "huieOrderId", request.param("orderNo"));
		if (order == null || "paid".equals(order.get("state"))) {
			reply.fail("0040", order == null ? "订单不存在" : "订单已支付");
		} else if (!request.user().get("password").equals(request.param("payPassword"))) {
			reply.fail("0041", "支付密码错误");
		} else if (!order.get("smsCode").equals(request.param("mpPaySmsData"))) {
			reply.fail("0042", "短信验证码错误");
		} else {
			order.put("state", "paid");
			reply.json(wrap(bean("支付成功")));
		}
	}

	/** Ties the order to the card, with a new pay id and SMS code. */
	private static JSONObject prePay(JSONObject order, JSONObject card) {
		order.put("huieOrderId", "HY" + SEQ.incrementAndGet());
		order.put("card", card.get("card"));
		order.put("smsCode", newSmsCode());
		JSONObject bean = bean("成功");
		bean.put("HUIE_ORDER_ID", order.get("huieOrderId"));
		return bean;
	}

	private static String newSmsCode() {
		return String.format("%06d", RANDOM.nextInt(1000000));
	}

	/** The user's bound cards, first those of the data file. */
	private static List<JSONObject> cards(Request request) {
		List<JSONObject> cards = request.user().list("yibaoCards");
		if (cards.isEmpty()) {
			for (Object o : (JSONArray) request.server().data("yibaoBoundCards")) {
				JSONObject c = (JSONObject) o;
				if (request.user().get("mobileNo").equals(c.get("mobileNo"))) {
					cards.add(new JSONObject(c));
				}
			}
		}
		return cards;
	}

	/** Whether orderAmt or tranAmt differs from the order's amount. */
	private static boolean wrongAmount(JSONObject order, Request request) {
		return !order.get("amount").equals(request.param("orderAmt")) || !order.get("amount").equals(request.param("tranAmt"));
	}

	private static JSONObject order(Request request, String key, String value) {
		for (JSONObject o : request.user().list("yibaoOrders")) {
			if (value.equals(o.get(key))) {
				return o;
			}
		}
		return null;
	}

	private static JSONObject bank(PayServer server, String cardNo) {
		for (Object o : (JSONArray) server.data("yibaoBanks")) {
			if (cardNo.startsWith((String) ((JSONObject) o).get("bin"))) {
				return (JSONObject) o;
			}
		}
		return null;
	}

	private static JSONObject bean(String message) {
		JSONObject bean = new JSONObject();
		bean.put("RESULT", "0000");
		bean.put("RESULT_MSG", message);
		return bean;
	}

	private static JSONObject wrap(JSONObject bean) {
		JSONObject json = new JSONObject();
		json.put("resultBean", bean);
		return json;
	}
}
