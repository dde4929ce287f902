package com.vallanor.impay.server;

import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * Stand-in for the payment server: traffic-fine payment. The rules and each plate's
 * violations and the extra information they need come from traffic-data.json; the user's cars, SMS
 * codes, uploaded pictures and orders are kept in his lists "trafficCars", "trafficSms",
 * "trafficPictures" and "trafficOrders".
 */
public class TrafficFineActions {
	/** The photo params of TrafficPictureUpload, also the keys of its reply. */
	private static final String[] PICTURES = { "tiaoXingMaLen", "drivingLicense", "drivingSecondLicense",
			"majorViolation", "majorSecondViolation" };

	static void register(PayServer server) {
		server.open("TrafficRule", TrafficFineActions::trafficRule);
		server.action("SelectViolationRecord", TrafficFineActions::selectViolationRecord);
		server.action("TrafficCarList", TrafficFineActions::trafficCarList);
		server.action("TrafficDeleteCar", TrafficFineActions::trafficDeleteCar);
		server.action("ViolationData", TrafficFineActions::violationData);
		server.action("TrafficSMS", TrafficFineActions::trafficSms);
		server.action("TrafficPictureUpload", TrafficFineActions::trafficPictureUpload);
		server.action("ViolationOrder", TrafficFineActions::violationOrder);
		server.action("TrafficOrderList", TrafficFineActions::trafficOrderList);
	}

	/** resultBean {RESULT, RESULT_MSG, and the given keys and values}. */
	private static void bean(Reply reply, String result, String message, Object... keysAndValues) {
		JSONObject bean = new JSONObject();
		bean.put("RESULT", result);
		bean.put("RESULT_MSG", message);
		for (int i = 0; i < keysAndValues.length; i += 2) {
			bean.put(keysAndValues[i], keysAndValues[i + 1]);
		}
		JSONObject json = new JSONObject();
		json.put("resultBean", bean);
		reply.json(json);
	}

	/** The plate as the app sends it, URL-encoded UTF-8. */
	private static String plate(Request request) throws Exception {
		return URLDecoder.decode(request.param("carNumber"), "UTF-8");
	}

	/** The data file's entry of the plate: recordList and extraData; null if it has none. */
	private static JSONObject violations(Request request, String plate) {
		return (JSONObject) ((JSONObject) request.server().data("trafficViolations")).get(plate);
	}

	/** The plate whose violations hold that code; null if none does. */
	private static String plateOfCode(Request request, String code) {
		JSONObject all = (JSONObject) request.server().data("trafficViolations");
		for (Object plate : all.keySet()) {
			if (record((JSONObject) all.get(plate), code) != null) {
				return (String) plate;
			}
		}
		return null;
	}

	private static JSONObject record(JSONObject violations, String code) {
		for (Object o : (JSONArray) violations.get("recordList")) {
			if (code.equals(((JSONObject) o).get("secondaryUniqueCode"))) {
				return (JSONObject) o;
			}
		}
		return null;
	}

	/**
	 * Whether a paid order of the user (status "1", brought up to date as TrafficOrderList does)
	 * holds the violation of that code.
	 */
	private static boolean handled(Request request, String code) {
		trafficOrderList(request, new Reply());
		for (JSONObject order : request.user().list("trafficOrders")) {
			if ("1".equals(order.get("status")) && Arrays.asList(String.valueOf(order.get("secondaryUniqueCode")).split(",")).contains(code)) {
				return true;
			}
		}
		return false;
	}

	/** The first entry of the list whose key has that value; null if none has. */
	private static JSONObject find(List<JSONObject> list, String key, String value) {
		for (JSONObject o : list) {
			if (value.equals(o.get(key))) {
				return o;
			}
		}
		return null;
	}

	/** resultBean ruleList: the rules of the data file. */
	static void trafficRule(Request request, Reply reply) {
		bean(reply, "0000", "查询成功", "ruleList", request.server().data("trafficRules"));
	}

	/**
	 * params carNumber, carCode, carDriveNumber, cityId; stores the car for the user (a known
	 * plate is updated) and answers resultBean recordList, the plate's violations (none for a
	 * plate that the data file lacks), those that a paid order holds as handled (status "1").
	 */
	static void selectViolationRecord(Request request, Reply reply) throws Exception {
		String plate = plate(request);
		List<JSONObject> cars = request.user().list("trafficCars");
		JSONObject car = find(cars, "carNumber", plate);
		if (car == null) {
			car = new JSONObject();
			car.put("carId", String.valueOf(System.nanoTime()));
			car.put("carNumber", plate);
			cars.add(car);
		}
		car.put("carCode", request.param("carCode"));
		car.put("carDriverNumber", request.param("carDriveNumber"));
		car.put("carNumberPrefix", plate.substring(0, 2));
		car.put("cityId", request.param("cityId"));
		car.put("mobileNo", request.user().get("mobileNo"));
		JSONObject violations = violations(request, plate);
		JSONArray records = new JSONArray();
		for (Object o : violations == null ? new JSONArray() : (JSONArray) violations.get("recordList")) {
			JSONObject record = new JSONObject((JSONObject) o);
			if (handled(request, (String) record.get("secondaryUniqueCode"))) {
				record.put("status", "1");
			}
			records.add(record);
		}
		bean(reply, "0000", "查询成功", "recordList", records);
	}

	/** resultBean list: the user's cars. */
	static void trafficCarList(Request request, Reply reply) {
		JSONArray list = new JSONArray();
		list.addAll(request.user().list("trafficCars"));
		bean(reply, "0000", "查询成功", "list", list);
	}

	/** params carId, carNumber; removes the user's car. */
	static void trafficDeleteCar(Request request, Reply reply) throws Exception {
		List<JSONObject> cars = request.user().list("trafficCars");
		JSONObject car = find(cars, "carId", request.param("carId"));
		if (car == null || !car.get("carNumber").equals(plate(request))) {
			bean(reply, "1001", "车辆不存在");
			return;
		}
		cars.remove(car);
		bean(reply, "0000", "删除成功");
	}

	/** param secondaryUniqueCode (codes joined by ","); resultBean data: what the order needs. */
	static void violationData(Request request, Reply reply) {
		String plate = plateOfCode(request, request.param("secondaryUniqueCode").split(",")[0]);
		if (plate == null) {
			bean(reply, "1002", "违章记录不存在");
			return;
		}
		bean(reply, "0000", "查询成功", "data", violations(request, plate).get("extraData"));
	}

	/** param carNumber; sends (keeps) a new six-digit code for the plate. */
	static void trafficSms(Request request, Reply reply) throws Exception {
		String plate = plate(request);
		List<JSONObject> codes = request.user().list("trafficSms");
		JSONObject sms = find(codes, "carNumber", plate);
		if (sms == null) {
			sms = new JSONObject();
			sms.put("carNumber", plate);
			codes.add(sms);
		}
		sms.put("verifyCode", String.format("%06d", (int) (Math.random() * 1000000)));
		bean(reply, "0000", "验证码已发送");
	}

	/**
	 * params carNumber and the five photos (URL-encoded Base64 JPEG, "" for none); keeps each
	 * photo and answers at top level (no resultBean) each photo's URL, "" for none.
	 */
	static void trafficPictureUpload(Request request, Reply reply) throws Exception {
		List<JSONObject> pictures = request.user().list("trafficPictures");
		JSONObject json = new JSONObject();
		for (String name : PICTURES) {
			String value = request.param(name);
			String url = "";
			if (value.length() > 0) {
				JSONObject picture = new JSONObject();
				picture.put("name", name);
				picture.put("carNumber", plate(request));
				picture.put("bytes", Base64.getDecoder().decode(URLDecoder.decode(value, "UTF-8")).length);
				url = request.server().url() + "traffic/" + pictures.size() + ".jpg";
				picture.put("url", url);
				pictures.add(picture);
			}
			json.put(name, url);
		}
		reply.json(json);
	}

	/**
	 * params carNumber, secondaryUniqueCode, verifyCode and the owner's details; the chosen
	 * violations must be processable and held by no paid order, and the plate's SMS code must match
	 * when the plate's extra information asks for it. Keeps the order (status "0"), its amount the
	 * sum of each fine, its degree fee and its service fee; resultBean orderId, orderAmt.
	 */
	static void violationOrder(Request request, Reply reply) throws Exception {
		String plate = plate(request);
		JSONObject violations = violations(request, plate);
		double amount = 0;
		for (String code : request.param("secondaryUniqueCode").split(",")) {
			JSONObject record = violations == null ? null : record(violations, code);
			if (record == null || !"0".equals(record.get("status")) || !"1".equals(record.get("canProcess")) || handled(request, code)) {
				bean(reply, "1002", "违章记录不可办理");
				return;
			}
			amount += Double.parseDouble((String) record.get("count"))
					+ Double.parseDouble((String) record.get("degreePoundage"))
					+ Double.parseDouble((String) record.get("poundage"));
		}
		if (!"0".equals(((JSONObject) violations.get("extraData")).get("verifyCodeLen"))) {
			JSONObject sms = find(request.user().list("trafficSms"), "carNumber", plate);
			if (sms == null || !sms.get("verifyCode").equals(request.param("verifyCode"))) {
				bean(reply, "1003", "验证码错误");
				return;
			}
		}
		Date now = new Date();
		JSONObject order = new JSONObject();
		order.put("orderId", new SimpleDateFormat("yyyyMMddHHmmssSSS").format(now));
		order.put("orderDate", new SimpleDateFormat("yyyyMMdd").format(now));
		order.put("orderTime", new SimpleDateFormat("HHmmss").format(now));
		order.put("carNumber", plate);
		order.put("orderAmt", new DecimalFormat("0.00").format(amount));
		order.put("status", "0");
		order.put("secondaryUniqueCode", request.param("secondaryUniqueCode"));
		order.put("name", URLDecoder.decode(request.param("name"), "UTF-8"));
		order.put("phone", request.param("phone"));
		order.put("drivingUrl", request.param("drivingUrl"));
		request.user().list("trafficOrders").add(order);
		bean(reply, "0000", "下单成功", "orderId", order.get("orderId"), "orderAmt", order.get("orderAmt"));
	}

	/**
	 * resultBean list: the user's orders, each with its status; an order that the pay step's
	 * SubmitOrder paid (a transaction whose orderDesc, transAccount, is the order's id) is "1".
	 */
	static void trafficOrderList(Request request, Reply reply) {
		JSONArray list = new JSONArray();
		for (JSONObject order : request.user().list("trafficOrders")) {
			if (find(request.user().list("transactions"), "transAccount", (String) order.get("orderId")) != null) {
				order.put("status", "1");
			}
			list.add(order);
		}
		bean(reply, "0000", "查询成功", "list", list);
	}
}
