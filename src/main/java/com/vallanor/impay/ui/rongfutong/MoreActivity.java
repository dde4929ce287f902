package com.vallanor.impay.ui.rongfutong;

import android.os.Bundle;
import android.view.View;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.ui.yjqb.R;
import com.vallanor.impay.xml.EpaymentXMLData;
import com.qiyukf.unicorn.api.Unicorn;

/**
 * More (account menu). Its quit button logs the user out as the account screen's own quit does and
 * returns 128, on which the account screen closes too.
 */
public class MoreActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more);
		initTitle("更多");
		clickPreButton();
		findViewById(R.id.btn_quit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mSettings.edit().putString("token", "0000").putString("BINDPHONENUM", "").putBoolean("isLogin", false).commit();
				Unicorn.setUserInfo(null);
				showToastSuccess("安全退出成功!");
				setResult(128);
				finish();
			}
		});
	}

	@Override
	protected void handleResult(EpaymentXMLData xmlData) {
	}
}
