/*
 * Groups fixed string keys: a command-action prefix and two parameter key names.
 */
package com.dralero.bluetooth.core.controller.constants;

public final class Constants {
	// 支持的指令集
	public final static String CMD_ACTION = "CMD_ACTION_";

	public final static String PARAMS = "PARAMS";
	public final static String ALL_PARAMS = "ALL_PARAMS";
}
