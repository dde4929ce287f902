/*
 * Shows the user's credit card authentications and lets them add or delete one. The list is
 * fetched with a GetPayCreditCard request in onStart, so it reloads each time the screen becomes
 * visible again, including after returning from CreditCardAuthActivity. Delete requests come from
 * CreditCardListAdapter through this activity's shared payInfo. handleResult branches on that
 * action name, either refilling the adapter or confirming the deletion and fetching again.
 */
package com.vallanor.impay.rapidcollection;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.ui.yjqb.R;
import com.vallanor.impay.view.MyListView;
import com.vallanor.impay.xml.EpaymentXMLData;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 信用卡管理
 */
public class QueryAuthCreditCardActivity extends BaseActivity implements View.OnClickListener{
	private MyListView listView;
	private Button addCreditCardBtn;
	/**
	 * Starts empty so the adapter shows no rows until the first reply; handleResult replaces it
	 * with the parsed list.
	 */
	private List<AuthCreditCardInfo> lists = new ArrayList<AuthCreditCardInfo>(); 
	private CreditCardListAdapter adapter;
	private Button rapidcollectionBtn;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_query_auth_creidtcard);
		initNetwork();
		initTitle();
		initViews();
	}

	@Override
	protected void onStart() {
		super.onStart();
		initData();
	}

	/**
	 * 标题
	 */
	public void initTitle() {
		super.initTitle("信用卡认证");
		findViewById(R.id.btn_pre).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		Button btnInfo = (Button) findViewById(R.id.btn_info);
		btnInfo.setVisibility(View.GONE);
		
	}
	
	/**
	 * 初始化界面
	 */
	public void initViews() {
		listView = (MyListView) findViewById(R.id.listView);
		adapter = new CreditCardListAdapter(this, lists);
		listView.setAdapter(adapter);
		addCreditCardBtn = (Button) findViewById(R.id.addCreditCardBtn);
		rapidcollectionBtn = (Button) findViewById(R.id.rapidcollectionBtn);
		addCreditCardBtn.setOnClickListener(this);
		rapidcollectionBtn.setOnClickListener(this);
	}
	
	/**
	 * 获取数据
	 */
	public void initData() {
		payInfo.setDoAction("GetPayCreditCard");
		AddHashMap("mobileNo", mSettings.getString("BINDPHONENUM", ""));
		startAction(getResources().getString(R.string.msg_wait_to_load), false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.addCreditCardBtn:
				Intent intent = new Intent(this, CreditCardAuthActivity.class);
				startActivity(intent);
				break;
			// This button only closes the screen, returning to whatever launched it.
			case R.id.rapidcollectionBtn:
				finish();
				break;
		}
	}
	
	@Override
	protected void handleResult(EpaymentXMLData xmlData){
		if("GetPayCreditCard".equals(payInfo.getDoAction())) {
			if(mEXMLData.getResultValue().equals("0000")) {
				try {
					JSONObject jsonObject = new JSONObject(mEXMLData.getJSONData());
					Gson gson = new Gson();
					// The reply's JSON holds the cards under jsonList, which Gson maps to
					// AuthCreditCardInfo objects; a JSONException leaves the current rows in
					// place.
					lists = gson.fromJson(jsonObject.getJSONArray("jsonList").toString(),
							new TypeToken<List<AuthCreditCardInfo>>(){}.getType());
					adapter.setLists(lists);
					adapter.notifyDataSetChanged();
				} catch (JSONException e) {
					System.out.println(e);
				}
				
			}
		}else if("DeletePayCreditCard".equals(payInfo.getDoAction())) {
			if(mEXMLData.getResultValue().equals("0000")) {
				new AlertDialog.Builder(this).setTitle(R.string.hint_info)
				.setIcon(R.drawable.icon_success)
				.setMessage("删除成功!")
				.setPositiveButton(R.string.button_ok,new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int which) {
						// Reloads from the server after a delete is acknowledged rather than
						// removing the row locally.
						initData();
					}
				}).show();
			}
		}
	}
	

}
