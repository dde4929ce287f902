/*
 * The order-confirm step of the cardless payment. onClick fills payInfo and the request map from
 * BaseActivity and sends YeePay008. handleResult stores the returned orderId in payInfo and passes
 * payInfo on to NoCardYBCheckActivity. onActivityResult hands a RESULT_OK from there back to this
 * screen's caller. payInfo carries the converted amount and the order id between these steps.
 */
package com.vallanor.impay.yibao;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.encoder.MoneyEncoder;
import com.vallanor.impay.ui.yjqb.R;
import com.vallanor.impay.xml.EpaymentXMLData;

import org.json.JSONObject;

/**
 * 无卡支付订单确认：显示金额（extra "amount"，元）和商品类型（extra "goodsType"），确认后向服务器下单
 * （YeePay008），再打开 NoCardYBCheckActivity 选卡支付；支付成功时以 RESULT_OK 返回。
 */
public class NoCardPayOrderConfirmActivity extends BaseActivity implements View.OnClickListener {
	private String amount;
	private String goodsType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_no_card_pay_order_confirm);
		initTitle(R.string.title_no_card_order_confirm);
		clickPreButton();
		initNetwork();
		amount = getIntent().getStringExtra("amount");
		goodsType = getIntent().getStringExtra("goodsType");
		((TextView) findViewById(R.id.tv_order_amount)).setText(MoneyEncoder.EncodeFormat(amount));
		((TextView) findViewById(R.id.tv_goods_type)).setText(goodsType);
		findViewById(R.id.btn_confirm).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		payInfo.setDoAction("YeePay008");
		// orderAmt sends the amount after MoneyEncoder.decode2UnitFen, not the raw extra.
		payInfo.setTransactAmount(MoneyEncoder.decode2UnitFen(amount));
		// An empty string is sent when no BINDPHONENUM is stored.
		AddHashMap("mobileNo", mSettings.getString("BINDPHONENUM", ""));
		AddHashMap("orderAmt", payInfo.getTransactAmount());
		AddHashMap("goodsType", goodsType);
		startAction(getResources().getString(R.string.wait_to_order), false);
	}

	@Override
	protected void handleResult(EpaymentXMLData xmlData) {
		// YeePay008 的结果不经 BaseActivity 检查返回码，这里自己判断
		if (!"0000".equals(xmlData.getResultValue())) {
			// Any result other than "0000", including a missing one, shows the error with the
			// server message and keeps the screen open.
			showToast(getResources().getString(R.string.msg_error) + xmlData.getResultMessage());
			return;
		}
		try {
			// A missing JSONData or orderId throws and is reported as no response.
			payInfo.setOrderId(new JSONObject(xmlData.getJSONData()).getString("orderId"));
		} catch (Exception e) {
			showToast(getResources().getString(R.string.msg_error_net_no_response));
			return;
		}
		Intent intent = new Intent(this, NoCardYBCheckActivity.class);
		intent.putExtra("payInfo", payInfo);
		intent.putExtra("nocard_phone", mSettings.getString("BINDPHONENUM", ""));
		// Request code 0; onActivityResult checks only the result code.
		startActivityForResult(intent, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			// Passes success up. Other results leave this screen open so the user can confirm
			// again.
			setResult(RESULT_OK);
			finish();
		}
	}
}
