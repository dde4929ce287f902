package com.vallanor.impay.sdk;

/**
 * Result codes that BaseActivity hands to onError when no reply came from the server.
 */
public class CommonPayResultCodeSDK {
	/** The request failed: the server could not be reached. */
	public static final String RESULTCODE_NET_ERROR = "-1";
	/** The server answered without a result. */
	public static final String RESULTCODE_NET_NO_RESPONSE = "-2";
}
