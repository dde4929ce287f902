package com.vallanor.impay.server;

import java.util.ArrayList;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Stand-in for the payment server: the banks, their branches and the user's bound bank cards
 *. The cards of bank-data.json are bound already; BankCardBind adds to the user's list
 * "bankCards". Lists go out as JSONData {"bankList":[{BankInfo's fields}, ...]}.
 */
public class BankCardActions {

	static void register(PayServer server) {
		server.action("GetBankCardList2", BankCardActions::getBankCardList);
		server.action("GetBankCardList", BankCardActions::getBankCardList);
		server.action("BankCardBalance", BankCardActions::bankCardBalance);
		server.action("GetBankHeadQuarter", BankCardActions::getBankHeadQuarter);
		server.action("GetBankBranch", BankCardActions::getBankBranch);
		server.action("BankCardBind", BankCardActions::bankCardBind);
	}

	/** The user's cards: those of the data file, then the ones bound since. */
	static List<JSONObject> cards(Request request) {
		List<JSONObject> cards = new ArrayList<JSONObject>();
		for (Object o : (JSONArray) request.server().data("bankCards")) {
			if (request.user().get("mobileNo").equals(((JSONObject) o).get("mobileNo"))) {
				cards.add((JSONObject) o);
			}
		}
		cards.addAll(request.user().list("bankCards"));
		return cards;
	}

	private static JSONObject bankList(List<JSONObject> banks) {
		JSONObject json = new JSONObject();
		json.put("bankList", banks);
		return json;
	}

	/** params bindType: the user's cards of that bindType, also as cardInfoList. */
	static void getBankCardList(Request request, Reply reply) {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject card : cards(request)) {
			if (request.param("bindType").equals(card.get("bindType"))) {
				found.add(card);
			}
		}
		reply.json(bankList(found));
		reply.set("cardInfoList", reply.get("JSONData"));
	}

	/** balanceValue: the balance (fen) of the user's default card. */
	static void bankCardBalance(Request request, Reply reply) {
		for (JSONObject card : cards(request)) {
			if ("1".equals(card.get("isDefault"))) {
				reply.set("balanceValue", String.valueOf(card.get("balance")));
				return;
			}
		}
		reply.fail("0051", "没有可查询余额的银行卡");
	}

	static void getBankHeadQuarter(Request request, Reply reply) {
		reply.json(bankList((JSONArray) request.server().data("banks")));
	}

	/** params bankId, cityId: that bank's branches in that city, bankId = branch id, bankName = its name. */
	static void getBankBranch(Request request, Reply reply) {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (Object o : (JSONArray) request.server().data("branches")) {
			JSONObject branch = (JSONObject) o;
			if (request.param("bankId").equals(branch.get("bankId")) && request.param("cityId").equals(branch.get("cityId"))) {
				JSONObject bank = new JSONObject();
				bank.put("bankId", branch.get("branchId"));
				bank.put("bankName", branch.get("branchName"));
				found.add(bank);
			}
		}
		reply.json(bankList(found));
	}

	/**
	 * params bankId (the branch id), bindType, accountNo: binds the card in the user's name; cardIdx.
	 * A card that the user has bound for that bindType already is refused.
	 */
	static void bankCardBind(Request request, Reply reply) {
		for (JSONObject bound : cards(request)) {
			if (request.param("bindType").equals(bound.get("bindType")) && request.param("accountNo").equals(bound.get("accountNo"))) {
				reply.fail("0053", "该银行卡已绑定");
				return;
			}
		}
		JSONObject branch = null;
		for (Object o : (JSONArray) request.server().data("branches")) {
			if (request.param("bankId").equals(((JSONObject) o).get("branchId"))) {
				branch = (JSONObject) o;
			}
		}
		if (branch == null) {
			reply.fail("0052", "开户网点不存在");
			return;
		}
		JSONObject card = new JSONObject();
		card.put("mobileNo", request.user().get("mobileNo"));
		card.put("bindType", request.param("bindType"));
		card.put("cardIdx", String.format("%02d", cards(request).size() + 1));
		card.put("bankId", branch.get("bankId"));
		for (Object o : (JSONArray) request.server().data("banks")) {
			if (branch.get("bankId").equals(((JSONObject) o).get("bankId"))) {
				card.put("bankName", ((JSONObject) o).get("bankName"));
			}
		}
		card.put("bankBranchId", branch.get("branchId"));
		card.put("bankDistributionName", branch.get("branchName"));
		card.put("accountNo", request.param("accountNo"));
		card.put("realName", request.user().get("realName"));
		card.put("isDefault", "0");
		card.put("isUse", "1");
		card.put("balance", "0");
		request.user().list("bankCards").add(card);
		reply.set("cardIdx", (String) card.get("cardIdx"));
	}
}
