package com.vallanor.impay.base;

/**
 * App-wide constants.
 */
public class Constants {
	/** 调试模式：true 时连测试地址并打印日志 */
	public static final boolean DEBUG = false;
	/** Set when a screen is created. */
	public static boolean IS_APP_OUT = false;
	/** true: cards are scanned with the camera, false: read with the card swiper */
	public static boolean isShowOCR = false;
	/** The brand this build is made for. */
	public static final String APPUSER = "yjqb";

	/** Bundle key of the business type for the tourism query screens, and its values. */
	public static final String KEY_BUSINESS_TYPE = "businessType";
	public static final String TYPE_CAR_HIRE = "carHire";
	public static final String TYPE_GOLF = "golf";
	public static final String TYPE_YACHT = "yacht";
	public static final String TYPE_BUSINESS_FLIGHT = "businessFlight";
	public static final String TYPE_HELICOPTER = "helicopter";

	/** Codes of the notices in the intro list (BaseActivity.initNotice). */
	public static final String INTRO_CODE_ATM_TRANSFER = "atmTransfer";
	public static final String INTRO_CODE_RECEIVE_PAY = "receivePay";
	public static final String INTRO_CODE_TRAFFIC_FINE = "trafficFine";

	/** Location reported at login to the loan SDK. */
	public static String LATITUDE = "";
	public static String LONGITUDE = "";
	public static String CITY = "";
	public static String ADDRESS = "";

	/** Where the camera writes the photo that a screen asks for. */
	public static final String imageUri = "file:///sdcard/impay_temp.jpg";
}
