/*
 * Shows the fine records chosen for one car together with the order total, and starts payment for
 * that order. The order id, amount, chosen records and car come in as intent extras and feed the
 * adapter and the total label. The pay button fills the inherited payInfo and opens
 * CommonPayMethodActivity. A result code of 128 coming back is passed on to this screen's caller,
 * so each screen in the chain closes in turn.
 */
package com.vallanor.impay.ui.rongfutong;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.vallanor.impay.adapter.TrafficFinePayOrderListViewAdapter;
import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.data.TrafficFineCarInfo;
import com.vallanor.impay.data.TrafficFineRecord;
import com.vallanor.impay.encoder.MoneyEncoder;
import com.vallanor.impay.ui.yjqb.R;
import com.vallanor.impay.xml.EpaymentXMLData;

import java.util.ArrayList;

/**
 * 订单详情界面
 */
public class TrafficFinePayOrderActivity extends BaseActivity implements View.OnClickListener {
	private ListView listView_order;
	private ArrayList<TrafficFineRecord> trafficFineRecords_checked;
	private TrafficFineCarInfo trafficFineCarInfo;
	private TextView tv_allMoney;
	private Button btn_pay;
	private TrafficFinePayOrderListViewAdapter adapter;
	private String orderId;
	private String orderAmt;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_traffic_fine_pay_order);

		// initIntent must run before initViews, which hands these extras to the adapter and the
		// total label.
		initIntent();
		initNetwork();
		initTitle("订单详情");
		initNotice("");
		initViews();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// requestCode is not checked, so result code 128 from any started activity closes this
		// screen and reports 128 to its caller.
		if(resultCode == 128){
			setResult(128);
			finish();
		}
	}

	public void initIntent() {
		orderId = getIntent().getStringExtra("orderId");
		orderAmt = getIntent().getStringExtra("orderAmt");
		// A missing extra yields null, and the unchecked cast assumes the sender put an ArrayList
		// of TrafficFineRecord.
		trafficFineRecords_checked = (ArrayList<TrafficFineRecord>) getIntent().getSerializableExtra("trafficFineRecords_checked");
		trafficFineCarInfo = (TrafficFineCarInfo) getIntent().getSerializableExtra("trafficFineCarInfo");
	}

	@Override
	public void initTitle(String title) {
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		Button btn_pre = (Button) findViewById(R.id.btn_pre);

		tv_title.setText(title);
		btn_pre.setOnClickListener(this);
	}

	public void initViews() {
		listView_order = (ListView) findViewById(R.id.listView_order);
		tv_allMoney = (TextView) findViewById(R.id.tv_allMoney);
		btn_pay = (Button) findViewById(R.id.btn_pay);

		adapter = new TrafficFinePayOrderListViewAdapter(this, trafficFineRecords_checked,trafficFineCarInfo,orderId);
		listView_order.setAdapter(adapter);
		
		tv_allMoney.setText("支付总额:" + orderAmt + "元");

		btn_pay.setOnClickListener(this);
	}

	public void makeOrderOurPlatform() {
		// An amount whose formatted form is only the ￥ sign is treated as invalid, and no payment
		// screen is opened.
		if("￥".equals(MoneyEncoder.EncodeFormat(orderAmt))){
			showToast("金额错误！");
		}else{
			payInfo.setDoAction("SubmitOrder");

			// The same formatted amount that passed the check is sent as the transaction amount,
			// and the order id travels as the order description.
			payInfo.setTransactAmount(MoneyEncoder.EncodeFormat(orderAmt));
			payInfo.setMerchantId("5555588888");
			payInfo.setProductId("0000000008");
			payInfo.setOrderDesc(orderId);
			payInfo.setProductType("交罚办理");
	
			Intent intent = new Intent();
			intent.setClass(TrafficFinePayOrderActivity.this, CommonPayMethodActivity.class);
			intent.putExtra("payInfo", payInfo);
			startActivityForResult(intent, 0);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_pay:
			makeOrderOurPlatform();
			break;
		case R.id.btn_pre:
			finish();
			break;
		}
	}

	
	@Override
	protected void handleResult(EpaymentXMLData xmlData) {
	}

}
