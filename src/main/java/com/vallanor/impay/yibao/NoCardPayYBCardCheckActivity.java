/*
 * Collects a credit card number, looks up its issuing bank, then gathers the ID number, CVN2,
 * expiry and bank-reserved phone and submits them RSA-encrypted as a bind-and-pay request. Typing
 * exactly 16 digits or tapping btn_add runs queryCreditCardInfo. A successful lookup reveals the
 * hidden fields through injectUIValue, and btn_next validates them in checkIsNull before sending
 * "QuickBindAndPay". Both requests are answered in handleResult, which branches on the action last
 * stored in payInfo, so that action must be set before each startAction. The card number and
 * holder name are captured during the lookup and reused by validation and payment, and the payment
 * reply opens the confirmation screen whose result also closes this one.
 */
package com.vallanor.impay.yibao;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.data.NoticeInfo;
import com.vallanor.impay.data.PayInfo;
import com.vallanor.impay.protocol.IntroduceResponse;
import com.vallanor.impay.ui.rongfutong.RegisterProtocolActivity;
import com.vallanor.impay.ui.yjqb.R;
import com.vallanor.impay.utils.CryptoUtils;
import com.vallanor.impay.utils.LogUtil;
import com.vallanor.impay.utils.StringUtil;
import com.vallanor.impay.xml.EpaymentXMLData;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.simple.parser.ParseException;

/**
 * Serves as the click listener for the three buttons and the name field, and as the editor-action
 * listener for the ID, CVN2, expiry and phone fields.
 */
public class NoCardPayYBCardCheckActivity extends BaseActivity implements
		View.OnClickListener, TextView.OnEditorActionListener {
	private static final String TAG = "NoCardPayYBActivity";

	private EditText et_bank_card_num;
	private EditText et_bank_card_num2;
	private EditText et_bank_name;
	private EditText et_card_user_name;
	private EditText et_id_num;
	private EditText et_cvn2;
	private EditText et_valid_time;
	private EditText et_prepare_tel_num;// 银行预留手机号
	private TextView tv_prompt;
	private LinearLayout ll_gone_info;
	private LinearLayout ll_card_bank_name;
	private LinearLayout ll_bottom;// 隐藏的组件父容器
	private ScrollView top_scrollView;
	private RelativeLayout rl_card_people;
	private RelativeLayout rl_prepare_tel_num;
	// 协议
	private TextView tv_pay_protocol;
	private CheckBox cb_deal;
	private Button btn_next;
	private Button btn_pre;

	private String bank_card_num;
	private String user_name;
	private String prepare_tel_num;
	private String bankName;
	private String cardType;
	/**
	 * efficaciousCheck prefixes a blank field's hint with this marker, so every emptiness test
	 * here is a contains check; for example, a blank field whose hint is "X" yields "null:X".
	 */
	private static final String ISNULL = "null:";
	private String id_num;
	private String cvn2;
	private String valid_time;

	private String nocard_phone;// 绑定手机号

	private String callBackOrderId;// 返回易宝交易订单号
	private String callBackOrderAmt;// 返回交易金额(元)
	private String callBackFeeAmt;// 返回交易程度费(元)
	private String callBackAccountAmt;// 返回到账金额(元)

	// 加密卡信息用的RSA公钥
	private static final String PUBLICKEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQCAHY1Q3lfq6piFLIHuSGhqZ8H5s+BuDFu/rvQP1EQ6yDxT8cfWC/nHTOPWA1zui6zOO2mxwe4fn2OGBlT5yDsC8MwHwrlFmYJnlM8akgYdlAmR818CSAW1ZlG0jfLQd9uAWOaJmWzydIRcGGfeKH7hfnC1Yp04UuAaflH1Uo5m4QIDAQAB";
	/**
	 * Holds the RESULT code of the last card lookup; only "0000" fills in the bank and reveals the
	 * form.
	 */
	private String result;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_no_card_yb);
		String title = getIntent().getStringExtra("title");
		initTitle(title);
		initNetwork();
		initUI();
	}

	public void initUI() {
		// payInfo comes from the caller's intent, and its action field is later overwritten to
		// steer handleResult.
		payInfo = (PayInfo) getIntent().getSerializableExtra("payInfo");
		nocard_phone = getIntent().getStringExtra("nocard_phone");

		// 初始化控件
		et_bank_card_num = (EditText) findViewById(R.id.et_bank_card_num);
		et_bank_card_num.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Queries only when the length is exactly 16. Longer numbers are queried with
				// btn_add.
				if (s.toString().length() == 16) {
					queryCreditCardInfo();
				}
			}
		});

		et_bank_card_num2 = (EditText) findViewById(R.id.et_bank_card_num2);
		et_bank_name = (EditText) findViewById(R.id.et_bank_name);
		et_card_user_name = (EditText) findViewById(R.id.et_card_user_name);
		// The name is prefilled from the saved "realName" value, and tapping the field only shows
		// a notice that just the holder's own card is accepted.
		et_card_user_name.setText(mSettings.getString("realName", ""));
		et_id_num = (EditText) findViewById(R.id.et_id_num);
		et_cvn2 = (EditText) findViewById(R.id.et_cvn2);
		et_valid_time = (EditText) findViewById(R.id.et_valid_time);
		et_prepare_tel_num = (EditText) findViewById(R.id.et_prepare_tel_num);
		ll_gone_info = (LinearLayout) findViewById(R.id.ll_gone_info);
		ll_bottom = (LinearLayout) findViewById(R.id.ll_bottom);
		top_scrollView = (ScrollView) findViewById(R.id.top_scrollView);
		rl_card_people = (RelativeLayout) findViewById(R.id.rl_card_people);
		rl_prepare_tel_num = (RelativeLayout) findViewById(R.id.rl_prepare_tel_num);
		cb_deal = (CheckBox) findViewById(R.id.cb_deal);
		btn_next = (Button) findViewById(R.id.btn_next);
		btn_pre = (Button) findViewById(R.id.btn_pre);

		// 初始化监听器
		btn_next.setOnClickListener(this);
		btn_pre.setOnClickListener(this);
		findViewById(R.id.btn_add).setOnClickListener(this);
		et_id_num.setOnEditorActionListener(this);
		et_cvn2.setOnEditorActionListener(this);
		et_valid_time.setOnEditorActionListener(this);
		et_prepare_tel_num.setOnEditorActionListener(this);
		et_card_user_name.setOnClickListener(this);
		// 是否同意协议
		cb_deal.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked) {
					btn_next.setEnabled(true);
				} else {
					btn_next.setEnabled(false);
				}
			}
		});

		initNotice("yibao_nocard");
	}

	@Override
	public void initNotice(String tag) {
		tv_pay_protocol = (TextView) findViewById(R.id.tv_pay_protocol);
		if (tv_pay_protocol != null) {
			// This rebinds mSettings to the "SETTINGINFOS" preferences; initUI has already read
			// "realName" through the previous mSettings before this runs.
			mSettings = getSharedPreferences("SETTINGINFOS", Context.MODE_PRIVATE);
			if (!StringUtils.isBlank(mSettings.getString("intro", ""))) {
				IntroduceResponse response = new IntroduceResponse();
				try {
					response.parseResponse(mSettings.getString("intro", ""));
					ArrayList<NoticeInfo> noticeList = response.getList();
					// The first notice whose code equals tag wins; if none matches or parsing
					// fails, infoStr keeps whatever it held, and the protocol screen receives
					// that.
					for (int i = 0; i < noticeList.size(); i++) {
						if (noticeList.get(i).getCode().equals(tag)) {
							LogUtil.printInfo(noticeList.get(i).getContent());
							infoStr = noticeList.get(i).getContent();
							break;
						}
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}

			}

			tv_pay_protocol.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent it = new Intent(NoCardPayYBCardCheckActivity.this,
							RegisterProtocolActivity.class);
					it.putExtra("notice", infoStr);
					it.putExtra("title", R.string.title_protocol_nocard_fine);
					startActivity(it);
				}
			});
		}
	}

	public void injectUIValue() {
		et_bank_name.setText(bankName);
		// 去掉持卡人栏的下边距
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rl_card_people
				.getLayoutParams();
		layoutParams.bottomMargin = 0;
		rl_card_people.setLayoutParams(layoutParams);
		// Keeps characters 0–5 and 12–15 and needs at least 16 characters; for example,
		// 6225880012345678 becomes 622588******5678.
		String maskedNum = bank_card_num.substring(0, 6)
				+ "******" + bank_card_num.substring(12, 16);

		et_bank_card_num2.setText(maskedNum);
		et_bank_card_num2.setVisibility(View.VISIBLE);
		et_bank_card_num2.setEnabled(false);
		et_bank_card_num.setVisibility(View.GONE);
		top_scrollView.setBackgroundResource(R.drawable.bg_credit_card_number_big);
		// 显示隐藏的其他信息
		ll_gone_info.setVisibility(View.VISIBLE);
		ll_bottom.setVisibility(View.VISIBLE);
		// 添加动画显示
		Animation animation = new TranslateAnimation(0, 0, 0, 1);
		animation.setDuration(800);
		ll_gone_info.startAnimation(animation);
		ll_bottom.startAnimation(animation);

	}

	/**
	 * 检查非空
	 * 
	 * @return
	 */
	public boolean checkIsNull() {
		// Re-reads the ID, CVN2, expiry and phone fields on each call, but user_name comes from
		// the last card lookup. Only the first failing check's message is shown, and one generic
		// prompt is used when all four fields are blank.
		boolean flag = true;
		id_num = efficaciousCheck(et_id_num);
		cvn2 = efficaciousCheck(et_cvn2);
		valid_time = efficaciousCheck(et_valid_time);
		prepare_tel_num = efficaciousCheck(et_prepare_tel_num);

		if (id_num.contains(ISNULL) && cvn2.contains(ISNULL)
				&& valid_time.contains(ISNULL)
				&& prepare_tel_num.contains(ISNULL)) {
			showToast("请填写信息");
			flag = false;
		} else if (user_name.contains(ISNULL)) {
			showToast("持卡人姓名不能为空");
			flag = false;
		} else if (id_num.contains(ISNULL)) {
			showToast("身份证号不能为空");
			flag = false;
		} else if (!id_num.contains(ISNULL) && id_num.length() < 18) {
			showToast("身份证号长度不能小于18位");
			flag = false;
		} else if (cvn2.contains(ISNULL)) {
			showToast("cvn2不能为空");
			flag = false;
		} else if (!cvn2.contains(ISNULL) && cvn2.length() < 3) {
			showToast("cvn2长度不能小于3");
			flag = false;
		} else if (valid_time.contains(ISNULL)) {
			showToast("有效期不能为空");
			flag = false;
		} else if (!valid_time.contains(ISNULL) && valid_time.length() < 4) {
			showToast("请输入正确格式的有效期");
			flag = false;
		} else {
			// Moves the first two characters to the end, so "1225" becomes "2512". This happens
			// before the phone check, but the next call re-reads the field, so the swap is never
			// applied twice.
			valid_time = valid_time.substring(2) + valid_time.substring(0, 2);
			if (prepare_tel_num.contains(ISNULL)) {
				showToast("预留手机号不能为空");
				flag = false;
			} else if (!prepare_tel_num.contains(ISNULL) && prepare_tel_num.length() < 4) {
				showToast("请输入正确格式的手机号");
				flag = false;
			}
		}
		return flag;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_add:
			queryCreditCardInfo();
			break;

		case R.id.btn_pre:
			this.finish();
			break;

		case R.id.et_card_user_name:
			showToast("仅支持本人信用卡支付！");
			break;

		case R.id.btn_next:
			boolean flag = checkIsNull();
			if (flag) {
				// The action must be set before startAction so that handleResult reads the reply
				// as a payment. The reserved phone number is sent as orderDesc.
				payInfo.setDoAction("QuickBindAndPay");
				AddHashMap("mobileNo", mSettings.getString("BINDPHONENUM", ""));
				AddHashMap("mobile", mSettings.getString("BINDPHONENUM", ""));
				AddHashMap("orderDesc", prepare_tel_num);
				Log.d(TAG, "payInfo.money: " +payInfo.getTransactAmount());
				Log.d(TAG, "payInfo.realMoney: " +payInfo.getRealAmt());
				AddHashMap("orderAmt", payInfo.getTransactAmount());
				AddHashMap("tranAmt", payInfo.getTransactAmount());
				AddHashMap("orderId",payInfo.getOrderId());
				try {
					// Fields are joined in the fixed order number, expiry, CVN2, name, ID, an
					// empty slot and phone. URL-encoding turns any comma in the name into %2C, so
					// the name cannot add an extra field.
					String enStr = CryptoUtils.encryptByRSA(
							bank_card_num + "," + valid_time + "," + cvn2 + ","
									+ URLEncoder.encode(user_name, "UTF-8").trim()
									+ "," + id_num + ",," + prepare_tel_num,
							PUBLICKEY);
					AddHashMap("cardInfo", enStr);
					Log.e(TAG, "加密后数据：" + enStr);
				} catch (Exception e) {
					e.printStackTrace();
				}

				startAction(getResources().getString(R.string.wait_to_order),false);
			}
			break;
		}
	}

	// 根据卡号获取信用卡信息
	public void queryCreditCardInfo() {
		// Also captures user_name, which checkIsNull and the payment string read later.
		try {
			bank_card_num = efficaciousCheck(et_bank_card_num);
			user_name = efficaciousCheck(et_card_user_name);
			// 验证是否为空
			if (!bank_card_num.contains(ISNULL)) {
				// Any length of 16 or more is queried here, while the text watcher fires only at
				// exactly 16.
				if (bank_card_num.length() >= 16) {
					payInfo.setDoAction("HuiYiQueryCardInfo");
					AddHashMap("accountNo", bank_card_num);
					startAction(getResources().getString(R.string.yb_query_card_info),false);
				} else if (bank_card_num.length() < 16) {
					showToast("卡号长度不能小于16位");
				}
			} else {
				showToast("卡号不能为空");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 检查控件值是否为空
	 */
	public String efficaciousCheck(TextView tView) {
		String value;
		// Returns the trimmed text, or ISNULL plus the hint when the text is blank.
		if (StringUtil.isBlank(tView.getText().toString().trim())) {
			value = ISNULL + tView.getHint().toString();
		} else {
			value = tView.getText().toString().trim();
		}
		return value;
	}

	@Override
	protected void handleResult(EpaymentXMLData xmlData) {
		System.out.println(xmlData.getJSONData());
		// The branch follows whichever action was set last, by queryCreditCardInfo or by btn_next.
		if (payInfo.getDoAction().equals("HuiYiQueryCardInfo")) {
			try {
				JSONObject jsonObject = new JSONObject(
						xmlData.getJSONData());
				JSONObject bean = jsonObject.getJSONObject("resultBean");
				result = bean.getString("RESULT");
				// Any code other than "0000" leaves the form hidden, and no message is shown.
				if (result.equals("0000")) {
					bankName = bean.getString("bankname");
					cardType = bean.getString("cardType");
					// 填充数值
					injectUIValue();
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
		else if (payInfo.getDoAction().equals("QuickBindAndPay")) {
			try {
				JSONObject jsonObj=new JSONObject(xmlData.getJSONData());
				if (jsonObj != null) {
					// The success code is read from mEXMLData rather than the xmlData argument; on
					// failure the message is shown if present, and the screen returns
					// RESULT_CANCELED and closes.
					if (!"0000".equals(mEXMLData.getResultValue())) {
						if (mEXMLData.getResultMessage() != null) {
							showToast(mEXMLData.getResultMessage());
						}
						setResult(RESULT_CANCELED);
						this.finish();
						return;
					}
				}
				// A missing "resultBean" key throws JSONException, which the catch below swallows,
				// so no confirmation screen opens.
				if(!StringUtil.isBlank(jsonObj.getString("resultBean"))){
					callBackOrderId = jsonObj.getJSONObject(
							"resultBean").getString("HUIE_ORDER_ID");
				    // The order id in payInfo is replaced by the returned HUIE_ORDER_ID before
				    // payInfo is passed on, and orderDesc carries the reserved phone number.
				    callBackOrderAmt = payInfo.getTransactAmount();
				    Bundle bundle = new Bundle();
				    payInfo.setOrderDesc(prepare_tel_num);
				    payInfo.setOrderId(callBackOrderId);
				    
				    bundle.putSerializable("payInfo", payInfo);
					bundle.putBoolean("isNewCard", true);
					bundle.putString("cardname", user_name);
					bundle.putString("card_num", bank_card_num);
					bundle.putString("bankName", bankName);
					bundle.putString("feeAmt", callBackFeeAmt);
					bundle.putString("transactAmount", callBackOrderAmt);
					bundle.putString("accountAmt", callBackAccountAmt);
					bundle.putString("nocard_phone", nocard_phone);
					bundle.putString("blesstype", "1");
				    Intent intent = new Intent(this,
							NoCardPayYBConfirmActivity.class);
					intent.putExtras(bundle);
					// Request code 1 is the only one onActivityResult treats as success.
					startActivityForResult(intent, 1);
				
				}
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		
		}
		

	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Any of the four listeners sends focus to the ID field, and the action is always reported
		// as handled.
		if (actionId == EditorInfo.IME_ACTION_NEXT) {
			et_id_num.requestFocus();
		}
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other outcome, including the user backing out of the confirmation screen, reports
		// RESULT_CANCELED and closes this screen as well.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			this.finish();
		} else {
			setResult(RESULT_CANCELED);
			this.finish();
		}

	}
}
