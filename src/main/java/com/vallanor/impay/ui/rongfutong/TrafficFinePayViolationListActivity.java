/*
 * Shows a car's traffic violations passed in the intent, sums their fines and points, and lets the
 * user pick records to process. Select-all flips the checked flag on the shared TrafficFineRecord
 * objects, and updateShowCheckData recounts the selection from those flags. The dispose button
 * gathers the checked records, joins their secondary codes and sends a "ViolationData" request.
 * When the result is "0000", handleResult opens TrafficFinePayOrderExtraInfoActivity with the
 * parsed data, the car info, the codes and the checked records, and a result of 128 from that
 * screen closes this one.
 */
package com.vallanor.impay.ui.rongfutong;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.vallanor.impay.adapter.TrafficFinePayViolationListViewAdapter;
import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.data.TrafficFineCarInfo;
import com.vallanor.impay.data.TrafficFineExtraData;
import com.vallanor.impay.data.TrafficFineRecord;
import com.vallanor.impay.ui.yjqb.R;
import com.vallanor.impay.xml.EpaymentXMLData;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class TrafficFinePayViolationListActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	private TextView tv_checkMsg, tv_checkMoney;// 已选择的违章信息
	private Button btn_dispose;
	private TextView tv_pending, tv_fineMoney, tv_deductScore;
	private ListView listView_violationList;
	private CheckBox cb_checkAll;
	private LinearLayout ll_violationList, ll_noRecord, ll_dispose;
	private ArrayList<TrafficFineRecord> trafficFineRecordList = null;
	/**
	 * This list is rebuilt on every dispose click from the records flagged as checked, then
	 * forwarded to the next screen.
	 */
	private ArrayList<TrafficFineRecord> trafficFineRecords_checked;
	private TrafficFinePayViolationListViewAdapter adapter;
	/**
	 * Holds the comma-joined codes of the checked records; obtainExtraData sets it and
	 * handleResult forwards it to the next screen.
	 */
	private String secondaryUniqueCode;
	private TrafficFineCarInfo trafficFineCarInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_traffic_fine_pay_violation_list);
		initIntent();
		initNetwork();
		initTitle(getIntent().getStringExtra("title"));
		initNotice("");
		initViews();
		// iniData has to run after initViews, because it writes to the views that initViews looks
		// up.
		iniData();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (128 == resultCode) {
			setResult(128);
			finish();
		}
	}

	public void initIntent() {
		trafficFineRecordList = (ArrayList<TrafficFineRecord>) getIntent().getSerializableExtra("trafficFineRecordList");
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
		listView_violationList = (ListView) findViewById(R.id.listView_violationList);
		cb_checkAll = (CheckBox) findViewById(R.id.cb_checkAll);
		btn_dispose = (Button) findViewById(R.id.btn_dispose);
		ll_violationList = (LinearLayout) findViewById(R.id.ll_violationList);
		ll_noRecord = (LinearLayout) findViewById(R.id.ll_noRecord);
		tv_pending = (TextView) findViewById(R.id.tv_pending);
		tv_fineMoney = (TextView) findViewById(R.id.tv_fineMoney);
		tv_deductScore = (TextView) findViewById(R.id.tv_deductScore);
		ll_dispose = (LinearLayout) findViewById(R.id.ll_dispose);
		tv_checkMsg = (TextView) findViewById(R.id.tv_checkMsg);
		tv_checkMoney = (TextView) findViewById(R.id.tv_checkMoney);

		btn_dispose.setOnClickListener(this);
		cb_checkAll.setOnCheckedChangeListener(this);
	}

	public void iniData() {
		// A null or empty list hides the list area and shows the no-record layout, and the adapter
		// is left unset.
		if (trafficFineRecordList != null && trafficFineRecordList.size() != 0) {
			double fineMoney = 0;
			int score = 0;
			boolean canProcess = false;
			for (TrafficFineRecord trafficFineRecord : trafficFineRecordList) {
				// The money is summed as a double, as in updateShowCheckData, so fines such as
				// "100.50" add up.
				fineMoney = fineMoney + Double.parseDouble(trafficFineRecord.getCount());
				score = score + Integer.parseInt(trafficFineRecord.getDegree());
				// A single record with canProcess "1" is enough to show the dispose bar.
				if ("1".equals(trafficFineRecord.getCanProcess())) {
					canProcess = true;
				}
			}
			tv_pending.setText("待处理违章" + trafficFineRecordList.size() + "条");
			// "#0.##" drops trailing zeros, so a total of 200.0 shows as "罚款200元" and 150.5 shows
			// as "罚款150.5元".
			tv_fineMoney.setText("罚款" + new DecimalFormat("#0.##").format(fineMoney) + "元");
			tv_deductScore.setText("扣" + score + "分");

			ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.RED);
			SpannableStringBuilder builder_tv_pending = new SpannableStringBuilder(tv_pending.getText());
			// Each span colours only the number between the fixed text around it. In "待处理违章3条" it
			// runs from after "章" to before "条", which covers "3". The same kind of markers bound
			// the fine in "罚款200元" and the points in "扣6分".
			builder_tv_pending.setSpan(redSpan, tv_pending.getText().toString().indexOf("章") + 1, tv_pending.getText().toString().indexOf("条"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			tv_pending.setText(builder_tv_pending);
			SpannableStringBuilder builder_tv_fineMoney = new SpannableStringBuilder(tv_fineMoney.getText());
			builder_tv_fineMoney.setSpan(redSpan, tv_fineMoney.getText().toString().indexOf("款") + 1, tv_fineMoney.getText().toString().indexOf("元"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			tv_fineMoney.setText(builder_tv_fineMoney);
			SpannableStringBuilder builder_tv_deductScore = new SpannableStringBuilder(tv_deductScore.getText());
			builder_tv_deductScore.setSpan(redSpan, tv_deductScore.getText().toString().indexOf("扣") + 1, tv_deductScore.getText().toString().indexOf("分"), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			tv_deductScore.setText(builder_tv_deductScore);

			// The adapter gets the same list, so checked flags set on these records show once
			// notifyDataSetChanged is called.
			adapter = new TrafficFinePayViolationListViewAdapter(this, trafficFineRecordList);
			listView_violationList.setAdapter(adapter);

			if (canProcess) {
				ll_dispose.setVisibility(View.VISIBLE);
			} else {
				ll_dispose.setVisibility(View.GONE);
			}
		} else {
			ll_violationList.setVisibility(View.GONE);
			ll_noRecord.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Recounts the selection from scratch on each call. "#0.00" always shows two decimals, so
	 * checked fines of 100 and 50.5 give "罚款:150.50元", followed by the points summed the same way.
	 */
	public void updateShowCheckData() {
		int checkedCount = 0;
		double fineMoney = 0;
		int score = 0;
		for (TrafficFineRecord trafficFineRecord : trafficFineRecordList) {
			if (trafficFineRecord.isChecked()) {
				checkedCount++;
				fineMoney = fineMoney + Double.parseDouble(trafficFineRecord.getCount());
				score = score + Integer.parseInt(trafficFineRecord.getDegree());
			}
		}
		tv_checkMsg.setText("已选择" + checkedCount + "条");
		tv_checkMoney.setText("罚款:" + new DecimalFormat("#0.00").format(fineMoney) + "元，扣" + score + "分");
	}

	public void obtainExtraData() {
		// Each code is prefixed with a comma, and substring(1) then drops the first comma: codes A
		// and B give ",A,B" and then "A,B". This needs at least one checked record, which onClick
		// checks before calling.
		secondaryUniqueCode = "";
		for (TrafficFineRecord trafficFineRecord : trafficFineRecords_checked) {
			secondaryUniqueCode = secondaryUniqueCode + "," + trafficFineRecord.getSecondaryUniqueCode();
		}
		secondaryUniqueCode = secondaryUniqueCode.substring(1, secondaryUniqueCode.length());
		// handleResult matches this action name to tell that a response belongs to this request.
		payInfo.setDoAction("ViolationData");
		AddHashMap("merchantId", "0000000096");
		AddHashMap("productId", "0000000000");
		AddHashMap("secondaryUniqueCode", secondaryUniqueCode);
		startAction(getString(R.string.msg_wait_to_load), false);
	}

	public void makeOrder() {
		payInfo.setDoAction("ViolationOrder");
		String merchantId = "0000000096";
		String productId = "0000000000";
		String carNumber = "";
		String carCode = "";
		String carDriveNumber = "";
		String cardNo = "";
		String name = "";
		String phone = "";
		String fileNumber = "";
		String filePhone = "";
		String secondaryUniqueCode = "";
		AddHashMap("merchantId", merchantId);
		AddHashMap("productId", productId);
		AddHashMap("carNumber", carNumber);
		AddHashMap("carCode", carCode);
		AddHashMap("carDriveNumber", carDriveNumber);
		AddHashMap("cardNo", cardNo);
		AddHashMap("name", name);
		AddHashMap("phone", phone);
		AddHashMap("fileNumber", fileNumber);
		AddHashMap("filePhone", filePhone);
		AddHashMap("secondaryUniqueCode", secondaryUniqueCode);
		startAction(getString(R.string.msg_wait_to_load), false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_pre:
			finish();
			break;
		case R.id.btn_dispose:
			// The list is reused across clicks and cleared, so records from an earlier click are
			// not sent again.
			if (trafficFineRecords_checked == null) {
				trafficFineRecords_checked = new ArrayList<TrafficFineRecord>();
			} else {
				trafficFineRecords_checked.clear();
			}
			for (TrafficFineRecord trafficFineRecord : trafficFineRecordList) {
				if (trafficFineRecord.isChecked()) {
					trafficFineRecords_checked.add(trafficFineRecord);
				}
			}
			// With nothing checked, a toast is shown and no request goes out.
			if (trafficFineRecords_checked == null || trafficFineRecords_checked.size() == 0) {
				showToast("请先选择!");
			} else {
				obtainExtraData();
			}
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.cb_checkAll:
			// Only records with canProcess "1" change; the others keep whatever flag they had.
			if (isChecked) {
				for (TrafficFineRecord trafficFineRecord : trafficFineRecordList) {
					if ("1".equals(trafficFineRecord.getCanProcess())) {
						trafficFineRecord.setChecked(true);
					}
				}
			} else {
				for (TrafficFineRecord trafficFineRecord : trafficFineRecordList) {
					if ("1".equals(trafficFineRecord.getCanProcess())) {
						trafficFineRecord.setChecked(false);
					}
				}
			}
			// The adapter is notified first so the row checkboxes redraw, then the summary line is
			// recomputed from the same flags.
			adapter.notifyDataSetChanged();
			updateShowCheckData();
			break;
		}
	}

	@Override
	protected void handleResult(EpaymentXMLData xmlData) {
		// Responses for any other action are ignored here.
		if ("ViolationData".equals(payInfo.getDoAction())) {
			String jsonStr = xmlData.getJSONData();
			try {
				JSONObject resultBean = new JSONObject(jsonStr).getJSONObject("resultBean");
				String result = resultBean.getString("RESULT");
				// Any other RESULT is dropped without a message, and the user stays on this
				// screen.
				if ("0000".equals(result)) {
					JSONObject data = resultBean.getJSONObject("data");
					Gson gson = new Gson();
					TrafficFineExtraData trafficFineExtraData = gson.fromJson(data.toString(), new TypeToken<TrafficFineExtraData>() {
					}.getType());

					Intent intent = new Intent(this, TrafficFinePayOrderExtraInfoActivity.class);
					intent.putExtra("trafficFineExtraData", trafficFineExtraData);
					intent.putExtra("trafficFineCarInfo", trafficFineCarInfo);
					intent.putExtra("secondaryUniqueCode", secondaryUniqueCode);
					intent.putExtra("trafficFineRecords_checked", trafficFineRecords_checked);
					// The request code is 0; onActivityResult checks only the result code, 128.
					startActivityForResult(intent, 0);
				}
			} catch (JSONException e) {
				// A malformed response is only logged.
				e.printStackTrace();
			}
		}
	}

}
