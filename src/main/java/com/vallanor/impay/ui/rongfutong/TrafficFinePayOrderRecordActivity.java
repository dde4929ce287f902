/*
 * Lists traffic fine order records handed over in the launching intent and sends no request of its
 * own, since handleResult does nothing. initIntent reads the list and initViews then binds it, so
 * initIntent must run first or the adapter receives null.
 */
package com.vallanor.impay.ui.rongfutong;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.vallanor.impay.adapter.TrafficFinePayOrderRecordListViewAdapter;
import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.data.TrafficFineOrderRecord;
import com.vallanor.impay.ui.yjqb.R;
import com.vallanor.impay.xml.EpaymentXMLData;

import java.util.ArrayList;

public class TrafficFinePayOrderRecordActivity extends BaseActivity implements View.OnClickListener {

	private ArrayList<TrafficFineOrderRecord> trafficFineOrderRecordList;
	private ListView listView_orderRecord;
	private TrafficFinePayOrderRecordListViewAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_traffic_fine_pay_order_record);
		initIntent();
		initNetwork();
		initTitle("订单记录");
		initNotice("");
		initViews();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Result code 128 from a screen started here is passed up, and this screen closes as well,
		// so a chain of screens can be dismissed in one step.
		if (128 == resultCode) {
			setResult(128);
			finish();
		}
	}

	public void initIntent() {
		// This is null when the extra is absent, and the cast is unchecked.
		trafficFineOrderRecordList = (ArrayList<TrafficFineOrderRecord>) getIntent().getSerializableExtra("trafficFineOrderRecordList");
	}

	@Override
	public void initTitle(String title) {
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		Button btn_pre = (Button) findViewById(R.id.btn_pre);
		tv_title.setText(title);
		btn_pre.setOnClickListener(this);
	}

	public void initViews() {
		listView_orderRecord = (ListView) findViewById(R.id.listView_orderRecord);
		// The adapter receives this same list object.
		adapter = new TrafficFinePayOrderRecordListViewAdapter(this, trafficFineOrderRecordList);
		listView_orderRecord.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_pre:
			finish();
			break;
		}
	}

	@Override
	protected void handleResult(EpaymentXMLData xmlData) {
	}

}
