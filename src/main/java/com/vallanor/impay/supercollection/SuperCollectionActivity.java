/*
 * Takes an amount typed on a twelve-key on-screen grid and a payment channel picked in a radio
 * group, then opens the matching collection screen. Pressing confirm first asks the merchant
 * service whether the merchant for this phone is ready. Only a "0000" reply runs confirm; the
 * codes 0001 to 0003 instead show a dialog that leads to the merchant info web page. Confirm sends
 * WeChat, Alipay and UnionPay to the QR code screen with the converted amount. The no-card channel
 * goes to an order confirm screen with the raw text and a goods type picked from the amount.
 */
package com.vallanor.impay.supercollection;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.vallanor.impay.adapter.SuperCollectionGridViewAdapter;
import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.base.Constants;
import com.vallanor.impay.ebusiness.BusinessWebViewActivity;
import com.vallanor.impay.encoder.MoneyEncoder;
import com.vallanor.impay.ui.yjqb.R;
import com.vallanor.impay.utils.UIUitls;
import com.vallanor.impay.view.MyGridView;
import com.vallanor.impay.xml.EpaymentXMLData;
import com.vallanor.impay.yibao.NoCardPayOrderConfirmActivity;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class SuperCollectionActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener,RadioGroup.OnCheckedChangeListener{

	/**
	 * Channel names travel between screens as toString() strings in the "type" extra, and the QR
	 * screen compares against the same values, so renaming a constant changes what both screens
	 * expect.
	 */
	public enum Type{
		WX,ALIPAY,UNIONPAY
	}
	
	private TextView tv_money;
	/**
	 * Grid labels by position: onItemClick maps positions 0-8 to the digit position+1, 9 to the
	 * dot, 10 to zero and 11 to backspace, so reordering this array breaks input.
	 */
	private String[] str_keyboard = { "1", "2", "3", "4", "5", "6", "7", "8", "9", ".","0", "←" };
	private RadioGroup radioGroup;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_super_collection);

		initTitle();
		initNotice("superMerchant");
		initViews();
	}

	public void initTitle() {
		initTitle(getIntent().getStringExtra("title"));
		findViewById(R.id.btn_pre).setOnClickListener(this);
	}

	public void initViews() {
		MyGridView gd_keyboard = (MyGridView) findViewById(R.id.gd_keyboard);
		gd_keyboard.setAdapter(new SuperCollectionGridViewAdapter(this,str_keyboard));
		gd_keyboard.setOnItemClickListener(this);
		
		tv_money = (TextView) findViewById(R.id.tv_money);	
		UIUitls.moneyEtLimit(tv_money);
		Button btn_confirm = (Button) findViewById(R.id.btn_confirm);
		radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
		Button btn_merchantInfo = (Button) findViewById(R.id.btn_merchantInfo);
		btn_merchantInfo.setOnClickListener(this);
		btn_confirm.setOnClickListener(this);
		radioGroup.setOnCheckedChangeListener(this);
		// Preselects the WeChat channel so that a channel is checked before the first confirm.
		radioGroup.check(R.id.rb_wx);
	}
	
	public void confirm(){
		// The amount is converted before the empty check, but that check tests the raw text; the
		// second check refuses the amount when its posted encoding matches the fixed string.
		String money = MoneyEncoder.decode2UnitFen(tv_money.getText().toString().trim());
		if ("".equals(tv_money.getText().toString().trim())) {
			showToast("请输入金额!");
		} else if ("000000000000".equals(MoneyEncoder.encodeToPost(money))){
			showToast("请输入正确金额!");
		}else{
			int id = radioGroup.getCheckedRadioButtonId();
			switch (id) {
			case R.id.rb_wx:
				Intent intent = new Intent(this,SuperCollectionQRCodeActivity.class);
				intent.putExtra("title", getIntent().getStringExtra("title"));
				intent.putExtra("type", Type.WX.toString());
				intent.putExtra("money", money);
				startActivity(intent);
				
				break;
			case R.id.rb_alipay:
				Intent intent_alipay = new Intent(this,SuperCollectionQRCodeActivity.class);
				intent_alipay.putExtra("title", getIntent().getStringExtra("title"));
				intent_alipay.putExtra("type", Type.ALIPAY.toString());
				intent_alipay.putExtra("money", money);
				startActivity(intent_alipay);
				break;
			case R.id.rb_unionpay:
				Intent intent_unionpay = new Intent(this,SuperCollectionQRCodeActivity.class);
				intent_unionpay.putExtra("title", getIntent().getStringExtra("title"));
				intent_unionpay.putExtra("type", Type.UNIONPAY.toString());
				intent_unionpay.putExtra("money", money);
				startActivity(intent_unionpay);
				break;
			// No-card orders pass the typed text as it is, not the converted value used by the QR
			// channels.
			case R.id.rb_nocard:
				String money_nocard = tv_money.getText().toString().trim();
				Intent intent_nocard = new Intent(this,NoCardPayOrderConfirmActivity.class);
				intent_nocard.putExtra("amount", money_nocard);
				// goods type is chosen by amount range
				String goodsType="";
				try {
					double payAmount=Double.valueOf(money_nocard);
					// The ranges share their end points, so the first match wins: 101 gives 快递,
					// 301 gives 通讯费 and 5000 gives 贷款. For amounts above 5000 or below 10, a toast
					// is shown and the screen is not opened.
					if(payAmount>=10&&payAmount<=101)
					{
						goodsType="快递";
					}
					else if(payAmount>=101&&payAmount<=301)
					{
						goodsType="通讯费";
					}
					else if(payAmount>=301&&payAmount<=501)
					{
						goodsType="维修费";
					}
					else if(payAmount>=501&&payAmount<=1001)
					{
						goodsType="交通费";
					}
					else if(payAmount>=1001&&payAmount<=1501)
					{
						goodsType="物业费";
					}
					else if(payAmount>=1501&&payAmount<=5000)
					{
						goodsType="贷款";
					}
					else if(payAmount>5000)
					{
						showToast("单笔金额超限!");
						return;
					}
					else
					{
						Toast.makeText(SuperCollectionActivity.this, "不支持该交易类型", Toast.LENGTH_SHORT).show();
						return;
					}
				} catch (Exception e) {
					// If the text can't be parsed as a double, goodsType stays empty and the order
					// screen still opens.
					e.printStackTrace();
				}
				intent_nocard.putExtra("goodsType", goodsType);
				
				startActivityForResult(intent_nocard,0);
			default:
				break;
			}
		}
	}
	
	/**
	 * Gates confirm on merchant readiness: it shows a progress dialog, sends the bound phone
	 * number as mobileNo, and decides from the reply whether to proceed. The debug flag picks a
	 * fixed development host; otherwise the base URL comes from the merchant_url setting, with a
	 * built-in default.
	 */
	public void getMerchantInfo(){
		String url = "";
		if (Constants.DEBUG) {
			url = "http://192.168.10.179:7002/infointrfc/getSuperMerchantInfo.action";
		} else {
			url = mSettings.getString("merchant_url", "https://merchant.example:10083/") + "infointrfc/getSuperMerchantInfo.action";
		}
		showProgressDialog(getString(R.string.msg_wait_to_load), false);
		AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
		RequestParams requestParams = new RequestParams();
		requestParams.put("mobileNo", mSettings.getString("BINDPHONENUM", ""));
		asyncHttpClient.get(url, requestParams,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						cancelProgressDialog();
						JSONObject jsonObject;
						try {
							jsonObject = new JSONObject(new String(
									responseBody));
							// Both keys are read with getString, so a reply missing either one
							// throws JSONException and goes to onFailure.
							String resultCode = jsonObject
									.getString("resultCode");
							String resultDesc = jsonObject
									.getString("resultDesc");
							if ("0000".equals(resultCode)) {
								confirm();
							} else {
								// Codes other than 0001 to 0003 leave msg empty, so the user sees
								// nothing and confirm does not run.
								String msg = "";
								if ("0001".equals(resultCode)) {
									msg = "后台正在进行入驻，请稍后进行交易";
								} else if ("0002".equals(resultCode)) {
									msg = "无商户信息, 请完善商户信息";
								} else if ("0003".equals(resultCode)) {
									msg = "商户信息不完善， 请完善商户信息";
								}
								if (!TextUtils.isEmpty(msg)) {
									new AlertDialog.Builder(
											SuperCollectionActivity.this)
											.setIcon(R.drawable.icon)
											.setTitle("消息提示")
											.setMessage(msg)
											.setPositiveButton(
													"去完善",
													new DialogInterface.OnClickListener() {

														@Override
														public void onClick(
																DialogInterface dialog,
																int which) {
															goMerchantInfo();
														}
													})
											.setNegativeButton("取消", null)
											.show();
								}
							}
						} catch (JSONException e) {
							System.out.println(e);
							// Reuses the failure path so that a malformed body still dismisses the
							// progress dialog and shows the error toast.
							onFailure(statusCode, headers, responseBody,
									e);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						cancelProgressDialog();
						showToast("查询商户信息错误！");
					}
				});
	}
	
	/**
	 * Opens the merchant info page in the in-app web view, with the app user constant and the
	 * bound phone number as query parameters; the debug flag picks the development host.
	 */
	public void goMerchantInfo(){
		Intent intent = new Intent(this, BusinessWebViewActivity.class);
		if (Constants.DEBUG) {
			intent.putExtra("url",
					"http://192.168.10.179:7003/infopages/superMerchantInfo.action"
							+ "?appuser=" + Constants.APPUSER + "&mobileno="
							+ mSettings.getString("BINDPHONENUM", ""));
		} else {
			intent.putExtra("url",
					"https://merchant.example:10084/infopages/superMerchantInfo.action"
							+ "?appuser=" + Constants.APPUSER + "&mobileno="
							+ mSettings.getString("BINDPHONENUM", ""));
		}
		intent.putExtra("receiveTitle", true);
		startActivity(intent);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		Animation shake = AnimationUtils.loadAnimation(this,R.anim.scale1);// ui组件的动画效果
		view.startAnimation(shake);
		// The rules below keep the text a plain amount. A dot is allowed only after at least one
		// digit and only once, and no digits are added once two decimals exist. For example,
		// "12.3" plus 5 gives "12.35", after which a 6 is ignored.
		String money = tv_money.getText().toString().trim();
		switch (position) {
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 7:
		case 8:
			// The pattern matches only an amount with exactly two decimals, so whole numbers and
			// one-decimal amounts still accept digits.
			if (!money.matches("[0-9]+(\\.[0-9]{2})")) {
				tv_money.setText(money + String.valueOf(position + 1));
			}
			break;
		case 9:
			if (!"".equals(tv_money.getText().toString().trim())&&!money.contains(".")) {
				tv_money.setText(tv_money.getText() + ".");
			}
			break;
		case 10:
			if (!money.matches("[0-9]+(\\.[0-9]{2})")) {
				tv_money.setText(tv_money.getText() + "0");
			}
			break;
		case 11:
			if (money.length() > 0) {
				// Backspace cuts the trimmed text, so it also drops any surrounding whitespace; on
				// empty text it does nothing.
				tv_money.setText(money.substring(0, money.length() - 1));
			}
			break;

		}
	}

	@Override
	protected void handleResult(EpaymentXMLData xmlData) {
		
	}

	@Override
	public void onClick(View v) {
		Animation shake = AnimationUtils.loadAnimation(this,R.anim.scale1);// ui组件的动画效果
		v.startAnimation(shake);
		// Confirm does not open a channel screen directly; getMerchantInfo calls confirm only
		// after a 0000 reply.
		switch (v.getId()) {
		case R.id.btn_confirm:
			getMerchantInfo();
			break;
		case R.id.btn_merchantInfo:
			goMerchantInfo();
			break;
		case R.id.btn_pre:
			finish();
			break;
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
	}
}
