package com.vallanor.impay.payview;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.ui.yjqb.R;
import com.vallanor.impay.xml.EpaymentXMLData;

/**
 * Pay password screen; extra "Mode" holds the name of a Mode. In Mode set the user types a
 * password of six digits twice and the server keeps it; the setting pay_password then becomes "1"
 * (as UserInfoQuery's iniPswdFlag does from then on) and the screen closes.
 */
public class PayPasswordSettingActivity extends BaseActivity {

	public enum Mode {
		set
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_password_setting);
		initTitle(Mode.set.toString().equals(getIntent().getStringExtra("Mode")) ? "设置支付密码" : null);
		clickPreButton();
		initNetwork();
		findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String password = ((EditText) findViewById(R.id.et_pay_password)).getText().toString();
				if (!password.matches("\\d{6}")) {
					showToast("支付密码须为6位数字");
				} else if (!password.equals(((EditText) findViewById(R.id.et_pay_password_confirm)).getText().toString())) {
					showToast("两次输入的支付密码不一致");
				} else {
					payInfo.setDoAction("SetPayPassword");
					AddHashMap("mobileNo", mSettings.getString("BINDPHONENUM", ""));
					AddHashMap("payPassword", password);
					startAction(getResources().getString(R.string.msg_please_wait), true);
				}
			}
		});
	}

	@Override
	protected void handleResult(EpaymentXMLData xmlData) {
		mSettings.edit().putString("pay_password", "1").commit();
		showToastSuccess("支付密码设置成功");
		finish();
	}
}
