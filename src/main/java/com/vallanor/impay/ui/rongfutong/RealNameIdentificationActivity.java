/*
 * Collects a user's real name and ID number, either typed in or filled from a camera ID scan, and
 * submits them as a "UserUpdateInfo" request. Requests go through the base class: setDoAction
 * names the action, AddHashMap adds parameters, and startAction sends it, with each response
 * arriving in handleResult. handleResult branches on the current action and can start the next
 * request, so one screen can run update, cash query and bank-card list query in turn. The settings
 * store mSettings holds authFlag and the profile fields; judgeAuth reads authFlag and leaves the
 * screen for users who are already verified.
 */
package com.vallanor.impay.ui.rongfutong;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.base.Constants;
import com.vallanor.impay.protocol.QueryUserInfoResponse;
import com.vallanor.impay.ui.yjqb.R;
import com.vallanor.impay.utils.StringUtils;
import com.vallanor.impay.xml.EpaymentXMLData;
import com.etop.SIDCard.CameraScanIdActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.MessageFormat;

import org.json.simple.parser.ParseException;

public class RealNameIdentificationActivity extends BaseActivity {
	private ImageView ivCamera;
	private EditText et_realName, et_identity;
	private Button btn_UserType, btn_ok, btn_agree, btn_protocol;
	private TextView tv_agree;
	
	/**
	 * Both are filled from the QueryUserCash response and later passed to the bank list screen
	 * once the card list arrives.
	 */
	private String realName, cashAmt;

	/**
	 * Read from the "actionType" intent extra, defaulting to 0. After a successful update, 1
	 * chains the wallet query, and 2 or any other value opens the upload page.
	 */
	private int actionType = 0;
	
	/**
	 * Starts true, so the protocol counts as agreed until the user taps the checkbox or its label.
	 */
	private boolean isAgree = true;
	
	private TextView tvHint;
	private LinearLayout lluser;

	private ButtonOnClickListener btn_clickListener = null;
	
	/**
	 * When the intent sets this, the stored authFlag is refreshed from the server before judgeAuth
	 * runs; otherwise judgeAuth uses the stored value at once.
	 */
	private boolean isQueryUserInfo = false;


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 200 is handled. The extra is expected to hold the name, then "#", then
		// the ID number; with no ID number after the "#" the ID field is emptied.
		if (resultCode == 200) {
			String idInfo = data.getStringExtra("get_back_camera_id");
			if (!TextUtils.isEmpty(idInfo)) {
				// The request code is not checked. "A#B" gives name "A" and ID "B". "A#" gives a
				// single element, because split drops trailing empty strings, so the ID field is
				// cleared.
				String[] nameAndId = idInfo.split("#");
				et_realName.setText(nameAndId[0]);
				et_identity.setText(nameAndId.length > 1 ? nameAndId[1] : "");
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Network setup has to happen before the startAction call just below.
		this.initNetwork();
		
		actionType = getIntent().getIntExtra("actionType", 0);
		isQueryUserInfo = getIntent().getBooleanExtra("intent_is_load", false);
			
		// Both branches run before setContentView. judgeAuth may call finish(), but onCreate still
		// goes on to inflate and wire the views.
		if (isQueryUserInfo) {
			// 查询用户详细信息
			payInfo.setDoAction("UserInfoQuery");
			AddHashMap("mobileNo", mSettings.getString("BINDPHONENUM", ""));
			startAction(getResources().getString(R.string.msg_wait_to_load), false);
		} else {
			// 判断是不是已经注册过了
			judgeAuth();
		}
		
		setContentView(R.layout.activity_real_name_identification);
		initTitle(R.string.title_fill_user_info);

		btn_clickListener = new ButtonOnClickListener();
		
		tvHint = (TextView) findViewById(R.id.tvHint);

		ImageSpan imgSpan = new ImageSpan(this, R.drawable.ic_camera_normal);
		SpannableString spannableString = new SpannableString(
				"推荐使用''自动识别身份证信息");
		// "推荐使用" takes indexes 0 to 3, so the span covers the two quote characters at indexes 4
		// and 5 and draws the camera icon in their place.
		spannableString.setSpan(imgSpan, 4, 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		tvHint.setText(spannableString);
		tvHint.setVisibility(View.GONE);
		
		lluser = (LinearLayout) findViewById(R.id.llusr);
		lluser.setVisibility(View.VISIBLE);

		ivCamera = (ImageView) findViewById(R.id.ivCamera);
		ivCamera.setOnClickListener(btn_clickListener);
		// The scan shortcut is shown only when the global OCR flag is on.
		ivCamera.setVisibility(Constants.isShowOCR ? View.VISIBLE : View.GONE);
		
		et_realName = (EditText) findViewById(R.id.et_realName);	
		et_identity = (EditText) findViewById(R.id.et_identity);
		
		btn_ok = (Button) findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(btn_clickListener);
		
		btn_agree = (Button) findViewById(R.id.btn_agree);
		btn_agree.setOnClickListener(btn_clickListener);
		
		tv_agree = (TextView) findViewById(R.id.tv_agree);
		tv_agree.setOnClickListener(btn_clickListener);
		
		btn_protocol = (Button) findViewById(R.id.btn_protocol);
		btn_protocol.setOnClickListener(btn_clickListener);
	}
	

	@Override
	protected void onDestroy() {
		this.clear();
		btn_clickListener = null;
		super.onDestroy();
	}
	
	// 判断认证
	public void judgeAuth(){
		// A missing flag reads as "0". Values "1", "2", "3" and "5" all open the same info screen
		// and close this one; any other value keeps the user here to fill in details.
		String flag = mSettings.getString("authFlag", "0");
		// 基本认证
		if("1".equals(flag)) {
			Intent intent = new Intent(RealNameIdentificationActivity.this,
					ShowUserInfoActivity2.class);
			startActivity(intent);
			finish();
		} // 白名单用户,高级认证、商户
		else if("2".equals(flag) || "5".equals(flag) || "3".equals(flag)) {
			Intent intent = new Intent(RealNameIdentificationActivity.this,
					ShowUserInfoActivity2.class);
			startActivity(intent);
			finish();
		}
	}

	@Override
	protected void handleResult(EpaymentXMLData xmlData) {
		if (payInfo.getDoAction().equals("UserUpdateInfo")) {
			// Runs when the update request succeeds. It marks the user as basic-authenticated and
			// saves the name and ID as they appear in the fields at response time, with user type
			// "01".
			mSettings.edit().putString("authFlag", "1")
					.putString("realName", et_realName.getText().toString())
					.putString("usrIdentity", et_identity.getText().toString())
					.putString("usrType", "01")
										.commit();		
			new AlertDialog.Builder(this)
			.setTitle(R.string.hint_info)
			.setIcon(R.drawable.icon_success)
			.setMessage(R.string.msg_success_fill_userInfo)
			.setPositiveButton(R.string.button_ok,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
								if(actionType == 1) {
									// 直接查询钱包
									payInfo.setDoAction("QueryUserCash");
									AddHashMap("mobileNo", payInfo.getPhoneNum());
									// Clears the base class's isRunning flag before starting the
									// next request from inside a response; the other chained
									// requests below do the same.
									isRunning = false;
									startAction(getResources().getString(R.string.msg_wait_to_query), false); 
								} else if(actionType == 2){
									// 跳转到资料上传页面
									Intent it = new Intent(RealNameIdentificationActivity.this,
											UploadprofileActivity.class);
									startActivity(it);
									finish();
								} else {
									// 跳转到资料上传页面
									BaseActivity.mSettings.edit().putString("authFlag", "1").commit();
									Intent it = new Intent(RealNameIdentificationActivity.this,
											UploadprofileActivity.class);
									startActivity(it);
									finish();
								}
							}
					}).show();
		} else if(payInfo.getDoAction().equals("QueryUserCash")) {
			// 查询用户钱包详细信息
			realName = xmlData.getRealName();
			cashAmt = xmlData.getCashAmt();
			mSettings.edit().putString("realName", realName).commit();
			// 查询银行卡列表
			payInfo.setDoAction("GetBankCardList");
			payInfo.setCardType("01");
			payInfo.setCardIdx("00");
			payInfo.setCardNum("05");
			AddHashMap("mobileNo", payInfo.getPhoneNum());
			AddHashMap("bindType", "01");
			AddHashMap("cardIdx", "00");
			AddHashMap("cardNum", "05");				
			isRunning = false;
			startAction(getResources().getString(R.string.msg_wait_to_query), false); 	
		} else if("UserInfoQuery".equals(payInfo.getDoAction())){
			// 获取个人详细信息
			String jsonStr = xmlData.getJSONData();
			// If the parsed response has no user info, nothing is stored and judgeAuth uses the
			// old flag. A parse failure shows a toast and leaves the user on this screen.
			QueryUserInfoResponse queryUserResponse = new QueryUserInfoResponse();
			try {
				queryUserResponse.parseResponse(jsonStr);
				if(queryUserResponse.getUserInfo()!=null) {
					mSettings.edit().putString("head_url_" + mSettings.getString("BINDPHONENUM", ""),
							queryUserResponse.getUserInfo().getMemo())
							.putString("authFlag", queryUserResponse.getUserInfo().getAuthFlag())
							.putString("reMark", queryUserResponse.getUserInfo().getRemark())
							.putString("high_authFlag", queryUserResponse.getUserInfo().getVipCert())
							.putString("customerId", queryUserResponse.getUserInfo().getCertPid())
							.putString("email", queryUserResponse.getUserInfo().getEmail())
							.putString("realName", queryUserResponse.getUserInfo().getRealName())
							.putString("pay_password", queryUserResponse.getUserInfo().getIniPswdFlag())
							.putString("reffercode", queryUserResponse.getUserInfo().getRefferCode())
							.putString("branchname", queryUserResponse.getUserInfo().getBranchName())
							.commit();
				}
				// The authFlag was just refreshed, so a user who is already verified is redirected
				// now.
				judgeAuth();
			} catch (ParseException e) {
				e.printStackTrace();
				showToast("服务器响应异常");
			}
		}else {
			// 查询银行卡成功后，跳转到银行卡列表页面
			Intent it = new Intent(RealNameIdentificationActivity.this, RecvBankListActivity.class);
			it.putExtra("realName", realName);
			it.putExtra("cashAmt", cashAmt);
			it.putExtra("bankInfo", xmlData.getCardInfoList());
			it.putExtra("bindType", payInfo.getCardType());
			startActivity(it);
			isRunning = false;
		}
	}

	/** 判断是不是邮箱 */
	public boolean isEmail(String strEmail) {
		// Counts the '@' characters and accepts only exactly one that is not the last character.
		// "a@b" gives count 1 and start 2 < 3, so true. "a@" gives start 2 == length, so false.
		// "a@@b" gives count 2, so false.
		int count = 0;
		int start = 0;
		int index = strEmail.indexOf("@", start);

		while(index != -1 && start < strEmail.length()) {
			count++;
			start = index + 1;
			index = strEmail.indexOf("@", start);
		}
		if(count == 1)
		{
			if(start == strEmail.length())
			{
				return false;
			}
			else
				return true;
		}
		return false;
	}

	/**
	 * One listener shared by every clickable view, dispatching on the view id.
	 */
	class ButtonOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
				if(v.getId() == R.id.ivCamera)
				{
					Intent intent = new Intent(RealNameIdentificationActivity.this, CameraScanIdActivity.class);
					// The scanner's result comes back through onActivityResult.
					startActivityForResult(intent, 0);
				}
				else if(v.getId() == R.id.btn_ok) {
					// Checks run in order and stop at the first failure, each showing a toast:
					// empty name, non-Chinese name, empty ID, ID shorter than 18 characters,
					// protocol not agreed. An ID of 18 or more characters passes the length check.
					if (et_realName.getText().toString().length() == 0) {
						showToastInfo(RealNameIdentificationActivity.this, MessageFormat.format(getResources().getString(R.string.hint_sth_is_null),
								getResources().getString(R.string.hint_real_name)), Toast.LENGTH_SHORT);
					} else if (!StringUtils.checkChineseName(et_realName
							.getText().toString())) {
						showToastInfo(RealNameIdentificationActivity.this,
								getResources().getString(R.string.check_chinese_not_match),
								Toast.LENGTH_SHORT);
					} else if (et_identity.getText().toString().length() == 0) {
						showToastInfo(RealNameIdentificationActivity.this, MessageFormat.format(getResources().getString(R.string.hint_sth_is_null),
								getResources().getString(R.string.hint_identity)), Toast.LENGTH_SHORT);
					} else if (et_identity.getText().toString().length() < 18) {
						showToastInfo(RealNameIdentificationActivity.this, "请合法身份证号码", Toast.LENGTH_SHORT);
					} else if (!isAgree) {
						showToastInfo(RealNameIdentificationActivity.this, 
								getResources().getString(R.string.msg_error_agree_protocol_first), 
								Toast.LENGTH_SHORT);
					} else {
						payInfo.setDoAction("UserUpdateInfo");

						try {
							AddHashMap("mobileNo", payInfo.getPhoneNum());
							// Only the name is URL-encoded as UTF-8. The ID is sent as typed and
							// email is sent empty. Java platforms always support UTF-8, so the
							// catch is not reached in practice.
							AddHashMap("realName", URLEncoder.encode(et_realName
									.getText().toString(), "UTF-8"));
							AddHashMap("certType", "01");
							AddHashMap("certPid", et_identity.getText().toString());
							AddHashMap("email", "");
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}

						// The reply is handled in handleResult under "UserUpdateInfo".
						startAction(getResources().getString(R.string.msg_wait_to_fill_userInfo), false);
				}
			} else if(v.getId() == R.id.btn_protocol) {
				// 开通同意的协议
				Intent it = new Intent(RealNameIdentificationActivity.this, RegisterProtocolActivity.class);
				// The title is passed as a string resource id, not as text.
				it.putExtra("title", R.string.title_introduce);
				startActivity(it);
			} else if(v.getId() == R.id.btn_agree || v.getId() == R.id.tv_agree) {
				// 协议前的☑
				if(!isAgree){
					isAgree = true;
					btn_agree.setBackgroundResource(R.drawable.select_btn_touch);
				} else {
					isAgree = false;
					btn_agree.setBackgroundResource(R.drawable.select_btn_normal);
				}
			}
		}
	}
}
