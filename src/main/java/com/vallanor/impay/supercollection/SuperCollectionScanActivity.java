package com.vallanor.impay.supercollection;

import com.vallanor.impay.base.PlainActivity;

/**
 * 扫一扫收款, opened from the QR screen with the collection's "type" and "money" (fen).
 */
public class SuperCollectionScanActivity extends PlainActivity {

	@Override
	protected String screenTitle() {
		return "扫一扫";
	}
}
