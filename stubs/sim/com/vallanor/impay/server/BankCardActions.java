package com.vallanor.impay.server;

import java.math.BigInteger;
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

	/** param trackData (a card read on the reader); balanceValue: that card's balance (fen) in the data's cardHolders. */
	static void bankCardBalance(Request request, Reply reply) {
		JSONObject card = trackCard(request);
		if (card == null) {
			reply.fail("0051", "无效卡号");
			return;
		}
		reply.set("balanceValue", (String) card.get("balance"));
	}

	/**
	 * The card read on the reader, from param trackData, the reader's packet (SwiperController
	 * onGetMac): FB00 for a stripe (its PAN in ASCII after the tracks, random and terminal
	 * numbers), FA00/DA00 for a chip (its IC data: 5A the PAN, 9F02 the amount in fen), or a track 2
	 * (the PAN before its separator D or =, as the MF60 reader gives it). Its entry
	 * of the data's cardHolders, with "icAmount" the chip's 9F02; null for a card the data lacks.
	 */
	static JSONObject trackCard(Request request) {
		String track = request.param("trackData");
		String pan, amount = null;
		try {
			int length = hexByte(track, 4);
			int i = 6 + (length < 0x80 ? 0 : (length - 0x80) * 2); // the body, after its BER length
			if (track.matches("\\d{12,19}[D=].*")) {
				pan = track.split("[D=]")[0];
			} else if (track.startsWith("FB00")) {
				int at = i + 12 + 2 * (hexByte(track, i + 2) + hexByte(track, i + 4) + 4 + hexByte(track, i + 8));
				pan = new String(new BigInteger(track.substring(at, at + 2 * hexByte(track, i + 10)), 16).toByteArray());
			} else {
				String ic = track.substring(i + 12, i + 12 + 2 * Integer.parseInt(track.substring(i, i + 4), 16));
				pan = tlv(ic, "5A").replace("F", "");
				amount = tlv(ic, "9F02");
			}
		} catch (RuntimeException e) {
			return null;
		}
		for (Object o : (JSONArray) request.server().data("cardHolders")) {
			if (pan.equals(((JSONObject) o).get("accountNo"))) {
				JSONObject card = new JSONObject((JSONObject) o);
				card.put("icAmount", amount);
				return card;
			}
		}
		return null;
	}

	private static int hexByte(String hex, int at) {
		return Integer.parseInt(hex.substring(at, at + 2), 16);
	}

	/** The value (hex) of a tag in TLV data with one- or two-byte tags and one-byte lengths; "" if absent. */
	private static String tlv(String data, String tag) {
		for (int i = 0; i < data.length();) {
			int value = i + ((hexByte(data, i) & 0x1F) == 0x1F ? 4 : 2) + 2;
			int end = value + 2 * hexByte(data, value - 2);
			if (data.substring(i, value - 2).equals(tag)) {
				return data.substring(value, end);
			}
			i = end;
		}
		return "";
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
