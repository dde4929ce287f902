/*
 * Shows the merchant info completion screen. onCreate sets the layout, then initTitle titles the
 * screen and wires the back button to finish. It also turns the title bar's btn_info into a white
 * text button labelled 完成, with wrap-content width and no background, whose clicks also go to
 * onClick.
 */
package com.vallanor.impay.supercollection;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.ui.yjqb.R;
import com.vallanor.impay.xml.EpaymentXMLData;

public class SuperCollectionFillMerchantInfoActivity extends BaseActivity
		implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_super_collection_fill_merchant_info);
		
		initTitle();
		initViews();
	}

	@Override
	protected void handleResult(EpaymentXMLData xmlData) {

	}

	public void initTitle() {
		initTitle("完善商户信息");
		findViewById(R.id.btn_pre).setOnClickListener(this);
		
		Button btn_info = (Button) findViewById(R.id.btn_info);
		ViewGroup.LayoutParams layoutParams = btn_info.getLayoutParams();
		layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		btn_info.setLayoutParams(layoutParams);
		// A resource id of 0 removes the background, so only the text shows.
		btn_info.setBackgroundResource(0);
		btn_info.setText("完成");
		btn_info.setTextColor(getResources().getColor(R.color.WHITE));
		btn_info.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		Animation shake = AnimationUtils.loadAnimation(this,R.anim.scale1);// ui组件的动画效果
		v.startAnimation(shake);
		switch (v.getId()) {
		case R.id.btn_info:
			
			break;
		case R.id.btn_pre:
			finish();
			break;
		}
	}
	
	public void initViews(){
		
	}
}
