/*
 * Shows a finished collection. Each of the four extras goes unchanged into its text view, so money
 * must already be formatted for display, and a missing extra shows as blank.
 */
package com.vallanor.impay.supercollection;

import android.os.Bundle;
import android.widget.TextView;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.ui.yjqb.R;
import com.vallanor.impay.xml.EpaymentXMLData;

/**
 * 收款成功: shows the paid order that the QR screen hands on (orderId, merchartName, date, money).
 */
public class SuperCollectionTradeFinishActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_super_collection_trade_finish);
		initTitle("收款成功");
		clickPreButton();
		((TextView) findViewById(R.id.tv_money)).setText(getIntent().getStringExtra("money"));
		((TextView) findViewById(R.id.tv_merchant_name)).setText(getIntent().getStringExtra("merchartName"));
		((TextView) findViewById(R.id.tv_order_id)).setText(getIntent().getStringExtra("orderId"));
		((TextView) findViewById(R.id.tv_date)).setText(getIntent().getStringExtra("date"));
	}

	/**
	 * This screen sends no request, so there is no reply to handle.
	 */
	@Override
	protected void handleResult(EpaymentXMLData xmlData) {
	}
}
