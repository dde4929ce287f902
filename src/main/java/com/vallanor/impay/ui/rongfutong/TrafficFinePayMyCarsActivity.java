/*
 * Shows the user's saved cars for traffic-fine payment and returns the tapped car to the calling
 * screen. onCreate builds the views, then sends a TrafficCarList request. handleResult parses the
 * JSON reply into trafficFineCarInfos and hands the list to the adapter. An edit toggle in the
 * title bar stops row taps from selecting a car, and deleteCarInfo sends TrafficDeleteCar, which
 * re-queries the list on success. Both requests share the inherited payInfo, whose doAction picks
 * the branch of handleResult that parses the reply.
 */
package com.vallanor.impay.ui.rongfutong;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.vallanor.impay.adapter.TrafficFinePayMyCarsListViewAdapter;
import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.data.TrafficFineCarInfo;
import com.vallanor.impay.ui.yjqb.R;
import com.vallanor.impay.utils.UIUitls;
import com.vallanor.impay.xml.EpaymentXMLData;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的车辆界面
 */
public class TrafficFinePayMyCarsActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private ListView listView_myCars;
	private TextView tv_extra;
	private TrafficFinePayMyCarsListViewAdapter adapter;
	/**
	 * Null until the first successful list reply, and replaced wholesale by each later one.
	 */
	private ArrayList<TrafficFineCarInfo> trafficFineCarInfos;
	/** 编辑状态 */
	private boolean isEditState = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_traffic_fine_pay_my_cars);

		initNetwork();
		initTitle("我的车辆");
		initViews();
		// initViews must run before this request, because handleResult uses adapter and tv_extra
		// when the reply is parsed.
		queryCarData();
	}

	@Override
	public void initTitle(String title) {
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		Button btn_pre = (Button) findViewById(R.id.btn_pre);
		Button btn_info = (Button) findViewById(R.id.btn_info);

		tv_title.setText(title);
		btn_pre.setOnClickListener(this);

		btn_info.setText("编辑");
		btn_info.setTextColor(Color.WHITE);
		btn_info.setBackgroundResource(0);
		ViewGroup.LayoutParams layoutParams = btn_info.getLayoutParams();
		layoutParams.width = (int) UIUitls.dip2px(this, 50);
		btn_info.setLayoutParams(layoutParams);
		btn_info.setOnClickListener(this);
		
		
	}
	
	public void initViews() {
		listView_myCars = (ListView) findViewById(R.id.listView_myCars);
		tv_extra = (TextView) findViewById(R.id.tv_extra);

		// The list is still null here; the adapter gets the real list later through
		// setTrafficFineCarInfos.
		adapter = new TrafficFinePayMyCarsListViewAdapter(this, trafficFineCarInfos, isEditState);
		listView_myCars.setAdapter(adapter);
		listView_myCars.setOnItemClickListener(this);
	}

	public void queryCarData() {

		// Setting doAction also selects the TrafficCarList branch in handleResult.
		payInfo.setDoAction("TrafficCarList");

		AddHashMap("merchantId", "0000000096");
		AddHashMap("productId", "0000000000");
		AddHashMap("mobileNo", mSettings.getString("BINDPHONENUM", ""));

		startAction(getString(R.string.msg_wait_to_load), false);
	}

	public void deleteCarInfo(TrafficFineCarInfo trafficFineCarInfo) {

		payInfo.setDoAction("TrafficDeleteCar");

		AddHashMap("merchantId", "0000000096");
		AddHashMap("productId", "0000000000");
		AddHashMap("mobileNo", mSettings.getString("BINDPHONENUM", ""));
		AddHashMap("carId", trafficFineCarInfo.getCarId());
		try {
			// Only the car number is URL-encoded, as UTF-8 percent-escapes. If encoding failed the
			// parameter would be left out, though UTF-8 is a charset every Java platform must
			// support.
			AddHashMap("carNumber", URLEncoder.encode(trafficFineCarInfo.getCarNumber(), "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		startAction(getString(R.string.msg_wait_to_load), false);
	}

	/**
	 * Called after every list reply, including non-0000 ones, so the empty message reflects
	 * whatever list the activity currently holds.
	 */
	public void updateCarData() {
		if (trafficFineCarInfos == null || trafficFineCarInfos.size() == 0) {
			tv_extra.setText("没有车辆信息");
			tv_extra.setVisibility(View.VISIBLE);
		} else {
			tv_extra.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_pre:
			finish();
			break;
		case R.id.btn_info:
			// Each tap flips the mode. From browsing, the button reads 完成 and the adapter redraws
			// in edit mode; tapping again restores 编辑.
			if(isEditState){
				((Button) v).setText("编辑");
				isEditState = false;
				adapter.setEditState(isEditState);
				adapter.notifyDataSetChanged();
			}else{
				((Button) v).setText("完成");
				isEditState = true;
				adapter.setEditState(isEditState);
				adapter.notifyDataSetChanged();
			}
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if(!isEditState){
			Intent data = new Intent();
			// The car comes from the row view's tag, not from position, so the adapter must tag
			// each row with its TrafficFineCarInfo or the cast fails.
			data.putExtra("trafficFineCarInfo", (TrafficFineCarInfo)view.getTag());
			setResult(RESULT_OK, data);
			finish();
		}
	}

	@Override
	protected void handleResult(EpaymentXMLData xmlData) {
		if ("TrafficCarList".equals(payInfo.getDoAction())) {
			String jsonStr = xmlData.getJSONData();
			JSONObject resultBean;
			try {
				resultBean = new JSONObject(jsonStr).getJSONObject("resultBean");
				String result = resultBean.getString("RESULT");

				// Any other RESULT keeps the previous list. A missing key raises JSONException,
				// which is only printed and leaves the screen unchanged.
				if ("0000".equals(result)) {
					JSONArray list = resultBean.getJSONArray("list");
					trafficFineCarInfos = new Gson().fromJson(list.toString(), new TypeToken<ArrayList<TrafficFineCarInfo>>() {
					}.getType());
					adapter.setTrafficFineCarInfos(trafficFineCarInfos);
					adapter.notifyDataSetChanged();
				}
				
				updateCarData();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if ("TrafficDeleteCar".equals(payInfo.getDoAction())) {
			String jsonStr = xmlData.getJSONData();
			JSONObject resultBean;
			try {
				resultBean = new JSONObject(jsonStr).getJSONObject("resultBean");
				String result = resultBean.getString("RESULT");
				// RESULT_MSG is read before RESULT is checked, so a reply lacking it shows no
				// toast at all.
				String resultMsg = resultBean.getString("RESULT_MSG");
				
				if("0000".equals(result)){
					showToast(resultMsg);
					// queryCarData resets doAction to TrafficCarList, so the refreshed list reply
					// is parsed by the first branch.
					queryCarData();
				}else{
					showToast(resultMsg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

	}


}
