package com.vallanor.impay.encoder;

import java.math.BigDecimal;
import java.text.DecimalFormat;

/**
 * Amounts between what the user types (yuan, "1234.5"), what the screens show ("￥1,234.50") and
 * what the server takes and sends (fen, "000000123450").
 */
public class MoneyEncoder {

	/** "￥1,234.50" → "1234.50". */
	public static String CleanFormat(String money) {
		if (money == null)
			return "";
		return money.replace("￥", "").replace(",", "").trim();
	}

	/** Yuan → "￥1,234.50"; a text that is no amount gives "￥". */
	public static String EncodeFormat(String yuan) {
		try {
			return "￥" + new DecimalFormat("#,##0.00").format(new BigDecimal(CleanFormat(yuan)));
		} catch (Exception e) {
			return "￥";
		}
	}

	/** Fen from the server → "￥1,234.50"; a text that is no amount gives "￥". */
	public static String decodeFormat(String fen) {
		try {
			return EncodeFormat(new BigDecimal(CleanFormat(fen)).movePointLeft(2).toPlainString());
		} catch (Exception e) {
			return "￥";
		}
	}

	/** Yuan → fen ("12.5" → "1250"); a text that is no amount gives "". */
	public static String decode2UnitFen(String yuan) {
		try {
			return new BigDecimal(CleanFormat(yuan)).movePointRight(2).setScale(0, BigDecimal.ROUND_DOWN).toPlainString();
		} catch (Exception e) {
			return "";
		}
	}

	/** Fen → the 12 digits the server takes; a text that is no amount gives "000000000000". */
	public static String encodeToPost(String fen) {
		try {
			return String.format("%012d", Long.parseLong(CleanFormat(fen)));
		} catch (Exception e) {
			return "000000000000";
		}
	}
}
