/*
 * Validates the phone and password fields, sends them as a UserLogin request, and on the reply
 * stores the session in mSettings before finishing with RESULT_OK. The phone number travels in
 * payInfo from login to handleResult. handleResult therefore stores the number that was sent, not
 * whatever the field holds when the reply arrives.
 */
package com.vallanor.impay.ui.rongfutong;

import java.text.MessageFormat;

import org.json.JSONException;
import org.json.JSONObject;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.ui.yjqb.R;
import com.vallanor.impay.utils.Utils;
import com.vallanor.impay.xml.EpaymentXMLData;

/**
 * 登录: phone number and password go to the server (UserLogin). On success the settings that the
 * screens read are written, and the caller gets isLogin=true. With the extra reLogin (the login
 * had expired) the bound phone number is filled in.
 */
public class LoginActivity extends BaseActivity {
	private EditText et_phone, et_password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		initTitle(R.string.title_login);
		clickPreButton();
		initNetwork();
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_password = (EditText) findViewById(R.id.et_password);
		// The stored BINDPHONENUM is filled in, or an empty string if none is stored.
		if (getIntent().getBooleanExtra("reLogin", false)) {
			et_phone.setText(mSettings.getString("BINDPHONENUM", ""));
		}
		findViewById(R.id.btn_login).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				login();
			}
		});
	}

	private void login() {
		// The phone is trimmed but the password is not, so " 138 " is sent as "138" while a
		// password is sent exactly as typed.
		String phone = et_phone.getText().toString().trim();
		String password = et_password.getText().toString();
		// The phone is checked first, so with both fields empty only the phone toast appears.
		if (TextUtils.isEmpty(phone)) {
			showToast(MessageFormat.format(getString(R.string.hint_sth_is_null), getString(R.string.hint_phone_num)));
		} else if (TextUtils.isEmpty(password)) {
			showToast(MessageFormat.format(getString(R.string.hint_sth_is_null), getString(R.string.hint_password)));
		} else {
			payInfo.setDoAction("UserLogin");
			payInfo.setPhoneNum(phone);
			AddHashMap("mobileNo", phone);
			AddHashMap("password", password);
			startAction(getString(R.string.msg_wait_to_login), true);
		}
	}

	@Override
	protected void handleResult(EpaymentXMLData result) {
		try {
			// token and intro are required: getString and getJSONObject throw if either is
			// missing, which shows the no-response toast. The opt fields fall back to "" when
			// absent.
			JSONObject user = new JSONObject(result.getJSONData());
			// Every value is read before commit runs, so an exception on a required field means
			// none of these settings are written.
			mSettings.edit().putBoolean("isLogin", true)
					.putString("BINDPHONENUM", payInfo.getPhoneNum())
					.putString("token", user.getString("token"))
					.putString("intro", user.getJSONObject("intro").toString())
					.putString("imei", Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID))
					.putString("ip_address", Utils.getPsdnIp())
					.putString("authFlag", user.optString("authFlag"))
					.putString("realName", user.optString("realName"))
					.putString("usrIdentity", user.optString("usrIdentity"))
					.commit();
		} catch (JSONException e) {
			showToast(getString(R.string.msg_error_net_no_response));
			return;
		}
		showToastSuccess(getString(R.string.msg_login_success));
		setResult(RESULT_OK, new Intent().putExtra("isLogin", true));
		finish();
	}
}
