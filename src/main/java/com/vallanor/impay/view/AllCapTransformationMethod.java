package com.vallanor.impay.view;

import android.text.method.ReplacementTransformationMethod;

/**
 * Shows the lower-case letters of an EditText as capitals (when allUpper is true); the text itself
 * keeps what was typed.
 */
public class AllCapTransformationMethod extends ReplacementTransformationMethod {
	private static final char[] LOWER = "abcdefghijklmnopqrstuvwxyz".toCharArray();
	private static final char[] UPPER = "ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();
	private boolean allUpper;

	public AllCapTransformationMethod(boolean allUpper) {
		this.allUpper = allUpper;
	}

	@Override
	protected char[] getOriginal() {
		return allUpper ? LOWER : UPPER;
	}

	@Override
	protected char[] getReplacement() {
		return allUpper ? UPPER : LOWER;
	}
}
