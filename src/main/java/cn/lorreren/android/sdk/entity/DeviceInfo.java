/*
 * Holds the collected device fields as a plain bean: Lombok's @Setter generates one setter per
 * field, and toJsonString serializes the whole object with Gson by reflection, using each field
 * name as the JSON key. Gson by default leaves out String fields that are still null. The int,
 * long and boolean fields are always written, as 0 or false when never set.
 */
package cn.lorreren.android.sdk.entity;

import com.google.gson.Gson;

import lombok.Setter;

/**
 * The collected device information; toJsonString gives the fields that are set, by name.
 */
@Setter
public class DeviceInfo {

	private String androidId;
	private String appList;
	private String availableStorage;
	private String batteryInfo;
	private String batteryState;
	private String batteryStatus;
	private String bluetoothAddress;
	private String bogoMips;
	private String brand;
	private String buildDevice;
	private String cellLocation;
	private String cpuHardware;
	private String cpuProcessor;
	private String cpuSerial;
	private String deviceConfig;
	private String deviceId;
	private String deviceSoftwareVersion;
	private String display;
	private String file;
	private String fmUdid;
	private String hardware;
	private String host;
	private String line1Number;
	private String model;
	private String networkCountryIso;
	private String networkOperatorName;
	private String product;
	private String propDevice;
	private String propModel;
	private String propName;
	private String resolution;
	private String simOperatorName;
	private String simSerialNumber;
	private String subscriberId;
	private String tags;
	private String voiceMailNumber;
	private String watchedApps;
	private String wifiMac;
	/**
	 * Primitive fields can't be null, so Gson always emits them; a field that was never set can't
	 * be told apart from a real 0 or false.
	 */
	private int batteryLevel;
	private int gateway;
	private int phoneType;
	private int sdkInt;
	private long bootTime;
	private long elapsedRealtime;
	private long initTime;
	private long uptime;
	private boolean batteryUsage;

	public String toJsonString() {
		// A new Gson with default settings is built on each call, so no serializer state is shared
		// between calls.
		return new Gson().toJson(this);
	}
}
