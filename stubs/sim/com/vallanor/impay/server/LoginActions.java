package com.vallanor.impay.server;

import org.json.simple.JSONObject;

/**
 * Stand-in for the payment server: the login and the user's profile, with his pay password.
 */
public class LoginActions {

	static void register(PayServer server) {
		server.open("UserLogin", LoginActions::userLogin);
		server.action("UserInfoQuery", LoginActions::userInfoQuery);
		server.action("SetPayPassword", LoginActions::setPayPassword);
	}

	/** params mobileNo, password; JSONData {token, realName, authFlag, usrIdentity, intro}. */
	static void userLogin(Request request, Reply reply) {
		User user = request.server().user(request.param("mobileNo"));
		if (user == null || !user.get("password").equals(request.param("password"))) {
			reply.fail("0010", "手机号或密码错误");
			return;
		}
		JSONObject json = new JSONObject();
		json.put("token", request.server().newSession(user.get("mobileNo")));
		json.put("realName", user.get("realName"));
		json.put("authFlag", user.get("authFlag"));
		json.put("usrIdentity", user.get("usrIdentity"));
		json.put("intro", request.server().data("intro"));
		reply.json(json);
	}

	/** JSONData {"resultBean":{"RESULT":"0000","RESULT_MSG":..,"userInfo":{the profile}}}. */
	static void userInfoQuery(Request request, Reply reply) {
		JSONObject info = new JSONObject(request.user().profile);
		info.remove("password");
		info.remove("payPassword");
		JSONObject bean = new JSONObject();
		bean.put("RESULT", "0000");
		bean.put("RESULT_MSG", "查询成功");
		bean.put("userInfo", info);
		JSONObject json = new JSONObject();
		json.put("resultBean", bean);
		reply.json(json);
	}

	/** params mobileNo, payPassword (six digits): kept as the user's pay password, iniPswdFlag "1" from then on. */
	@SuppressWarnings("unchecked")
	static void setPayPassword(Request request, Reply reply) {
		if (!request.param("payPassword").matches("\\d{6}")) {
			reply.fail("0011", "支付密码须为6位数字");
			return;
		}
		request.user().profile.put("payPassword", request.param("payPassword"));
		request.user().profile.put("iniPswdFlag", "1");
	}
}
