package com.vallanor.impay.server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.vallanor.impay.base.BaseActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * Stand-in for the payment server: an HTTP server on 127.0.0.1 (a free port) that answers the
 * doActions that HttpsUtils posts (see Request and Reply for the format). It keeps each user's
 * state in memory (User) and reads its reference data (users, notices, banks, ...) from the
 * *.json files beside this class, each file adding its top-level keys.
 * <p>
 * An action registered with action() needs the token of a login (else the reply is "0001", login
 * expired); one registered with open() does not. An action that nothing registered gets "0099".
 * <p>
 * In a Robolectric test: {@code @Rule public PayServer server = new PayServer();} runs it for each
 * test and points the app at it.
 */
public class PayServer extends ExternalResource {
	static final String DATA_DIR = "stubs/sim/com/vallanor/impay/server";

	private HttpServer http;
	private final JSONObject data = new JSONObject();
	private final Map<String, Action> actions = new HashMap<String, Action>();
	private final Set<String> openActions = new HashSet<String>();
	private final Map<String, Action> pages = new HashMap<String, Action>();
	private final Set<String> hosts = new HashSet<String>();
	private final Map<String, User> users = new HashMap<String, User>();
	private final Map<String, String> sessions = new HashMap<String, String>();

	public PayServer() {
		try {
			for (File f : new File(DATA_DIR).listFiles((dir, name) -> name.endsWith(".json"))) {
				data.putAll((JSONObject) new JSONParser().parse(new InputStreamReader(new FileInputStream(f), "UTF-8")));
			}
		} catch (Exception e) {
			throw new IllegalStateException("server data in " + DATA_DIR, e);
		}
		registerActions();
	}

	private void registerActions() {
		LoginActions.register(this);
		BankCardActions.register(this);
		AccountActions.register(this);
		TransferActions.register(this);
		TrafficFineActions.register(this);
		NoCardPayActions.register(this);
		CollectionActions.register(this);
	}

	/** Registers an action that needs a logged-in user. */
	public void action(String doAction, Action action) {
		actions.put(doAction, action);
	}

	/** Registers an action that works without a login. */
	public void open(String doAction, Action action) {
		actions.put(doAction, action);
		openActions.add(doAction);
	}

	/**
	 * Registers a plain GET address outside the doAction protocol (another host of the app, or
	 * the payer's side of an order): the query's fields are the request's params, the reply's
	 * JSONData is the body.
	 */
	public void page(String path, Action action) {
		pages.put(path, action);
	}

	/** Another host that the app reaches through the setting of that name: before() points it here. */
	public void host(String setting) {
		hosts.add(setting);
	}

	/** Reference data of the data files by top-level key. */
	public Object data(String key) {
		return data.get(key);
	}

	/** The user with that phone number as the server keeps him; null if the data has none. */
	public synchronized User user(String mobileNo) {
		User user = users.get(mobileNo);
		if (user == null) {
			for (Object o : (JSONArray) data.get("users")) {
				if (mobileNo.equals(((JSONObject) o).get("mobileNo"))) {
					user = new User(new JSONObject((JSONObject) o));
					users.put(mobileNo, user);
				}
			}
		}
		return user;
	}

	/** Starts a session for the user and returns its token. */
	public synchronized String newSession(String mobileNo) {
		String token = UUID.randomUUID().toString().replace("-", "");
		sessions.put(token, mobileNo);
		return token;
	}

	public String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
	}

	public void stop() {
		http.stop(0);
	}

	private synchronized void serve(HttpExchange exchange) throws java.io.IOException {
		byte[] out;
		int status = 200;
		try {
			InputStream in = exchange.getRequestBody();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) {
				body.write(buf, 0, n);
			}
			JSONObject json = (JSONObject) new JSONParser().parse(body.toString("UTF-8"));
			String doAction = String.valueOf(json.get("doAction"));
			String phone = sessions.get(String.valueOf(json.get("token")));
			Reply reply = new Reply();
			Action action = actions.get(doAction);
			if (action == null) {
				reply.fail("0099", "暂不支持该交易：" + doAction);
			} else if (phone == null && !openActions.contains(doAction)) {
				reply.fail("0001", "登录已过期，请重新登录");
			} else {
				action.handle(new Request(this, json, phone == null ? null : user(phone)), reply);
			}
			out = reply.toXml().getBytes("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			out = String.valueOf(e).getBytes("UTF-8");
		}
		send(exchange, status, out, "text/xml");
	}

	private static void send(HttpExchange exchange, int status, byte[] out, String type) throws java.io.IOException {
		exchange.getResponseHeaders().set("Content-Type", type + "; charset=UTF-8");
		exchange.sendResponseHeaders(status, out.length);
		OutputStream os = exchange.getResponseBody();
		os.write(out);
		os.close();
	}

	private void servePage(HttpExchange exchange, Action page) throws java.io.IOException {
		try {
			JSONArray params = new JSONArray();
			String query = exchange.getRequestURI().getRawQuery();
			for (String field : query == null ? new String[0] : query.split("&")) {
				JSONObject param = new JSONObject();
				param.put("key", URLDecoder.decode(field.split("=", 2)[0], "UTF-8"));
				param.put("value", URLDecoder.decode(field.contains("=") ? field.split("=", 2)[1] : "", "UTF-8"));
				params.add(param);
			}
			JSONObject json = new JSONObject();
			json.put("param", params);
			Reply reply = new Reply();
			synchronized (this) {
				page.handle(new Request(this, json, null), reply);
			}
			send(exchange, 200, String.valueOf(reply.get("JSONData")).getBytes("UTF-8"), "application/json");
		} catch (Exception e) {
			e.printStackTrace();
			send(exchange, 500, String.valueOf(e).getBytes("UTF-8"), "text/plain");
		}
	}

	// ---- helpers for tests and the start command (run under Robolectric) ----

	/** The app's settings (SETTINGINFOS). */
	public static SharedPreferences settings() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("SETTINGINFOS", Context.MODE_PRIVATE);
	}

	/** Starts the stand-in and points the app's setting server_url at it. */
	@Override
	public void before() throws Exception {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", this::serve);
		for (Map.Entry<String, Action> page : pages.entrySet()) {
			http.createContext(page.getKey(), exchange -> servePage(exchange, page.getValue()));
		}
		http.start();
		settings().edit().putString("server_url", url()).commit();
		for (String setting : hosts) {
			settings().edit().putString(setting, url()).commit();
		}
	}

	@Override
	public void after() {
		stop();
	}

	/**
	 * Logs the data file's first user in, as LoginActivity does: a session on the server and the
	 * settings that the screens read. Returns that user.
	 */
	public User login() {
		User user = user((String) ((JSONObject) ((JSONArray) data.get("users")).get(0)).get("mobileNo"));
		settings().edit().putBoolean("isLogin", true)
				.putString("BINDPHONENUM", user.get("mobileNo"))
				.putString("token", newSession(user.get("mobileNo")))
				.putString("intro", JSONObject.toJSONString((Map) data.get("intro")))
				.putString("authFlag", user.get("authFlag"))
				.putString("realName", user.get("realName"))
				.putString("usrIdentity", user.get("usrIdentity"))
				.commit();
		return user;
	}

	/** Waits for the screen's running request and hands its reply to the screen (main looper). */
	public static void finishRequest(BaseActivity activity) throws InterruptedException {
		if (activity.actionThread != null) {
			activity.actionThread.join(10000);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
