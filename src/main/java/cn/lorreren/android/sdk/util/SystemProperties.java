package cn.lorreren.android.sdk.util;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import cn.lorreren.android.sdk.entity.BatteryInfo;

/**
 * The system's build properties file, as text and as a map of its entries.
 */
public class SystemProperties {

	private static final String PATH = "/system/build.prop";

	/** The text of the build properties file, "" when it can't be read. */
	public static String getFile() {
		return BatteryInfo.readFile(PATH);
	}

	public static Map<String, String> readAll() {
		Properties properties = new Properties();
		try {
			properties.load(new StringReader(getFile()));
		} catch (IOException e) {
			Logger2.logDebug("SystemProperties", "read " + PATH + " error");
		}
		Map<String, String> map = new HashMap<String, String>();
		for (String name : properties.stringPropertyNames()) {
			map.put(name, properties.getProperty(name));
		}
		return map;
	}
}
