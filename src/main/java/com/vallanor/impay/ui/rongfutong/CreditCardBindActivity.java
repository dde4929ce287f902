/*
 * Collects a credit card number and cardholder name, validates them, and passes them in a
 * CreditCardInfo to CreditCardRepayActivity. The number can be typed twice or filled in by the
 * Bluetooth swiper or the camera scanner. onCreate registers one shared click listener on the bind
 * button and on the input icon that Constants.isShowOCR selects. Child screens report back through
 * onActivityResult, which fills both number fields or passes result 128 up to this screen's
 * caller.
 */
package com.vallanor.impay.ui.rongfutong;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.base.Constants;
import com.vallanor.impay.blueswiper.BlueSwiperActivity;
import com.vallanor.impay.data.CreditCardInfo;
import com.vallanor.impay.ui.yjqb.R;
import com.vallanor.impay.utils.LogUtil;
import com.vallanor.impay.utils.StringUtils;
import com.vallanor.impay.xml.EpaymentXMLData;
import com.etop.BankCard.CameraScanCardActivity;

import java.text.MessageFormat;

public class CreditCardBindActivity extends BaseActivity {
	private ButtonOnClickListener listener_btn;
	private EditText mEtCardId, mEtCardIdConfirm, mEtName;
	private Button mBtnBind;
	
	private final String dayArr[] = { "1", "2", "3", "4", "5", "6", "7", "8",
			"9", "10", "11", "12", "13", "14", "15", "16", "17", "18", "19",
			"20", "21", "22", "23", "24", "25", "26", "27", "28" };
	private ImageView ivCamera, ivSwiper;
	private TextView tvHint;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A child returning 128 makes this screen return 128 to its own caller and finish, so the
		// code is relayed one screen further up.
		if (resultCode == 128) {
			setResult(128);
			finish();
		} else if (resultCode == BlueSwiperActivity.RESULT_CARD_NUM) {
			if (data != null) {
				String cardNum = data.getStringExtra("result");
				if (cardNum != null) {
					mEtCardId.setText(cardNum);
					mEtCardIdConfirm.setText(cardNum);
				}
			}
		} else if (resultCode == 201) {
			if (data != null) {
				String cardNum = data
						.getStringExtra("get_back_camera_card");
				if (cardNum != null) {
					mEtCardId.setText(cardNum);
					mEtCardIdConfirm.setText(cardNum);
				}
			}
		} else if (resultCode == 202) {
			//识别银行卡
			Intent intent = new Intent(CreditCardBindActivity.this, CameraScanCardActivity.class);
			startActivityForResult(intent, 0);
		}
		// Every child here is started with request code 0, so only resultCode tells the cases
		// apart.
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		listener_btn = null;
		super.onDestroy();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.credit_card_bind);
		initNetwork();
		initTitle(R.string.title_credit_card_bind);
		clickPreButton();
		// The listener must exist before the bind button and icons register it below.
		listener_btn = new ButtonOnClickListener();
		tvHint = (TextView) findViewById(R.id.tvHint);
		ImageSpan imgSpan = new ImageSpan(this, R.drawable.ic_camera_normal);// 要让图片替代指定的文字就要用ImageSpan
		SpannableString spannableString = new SpannableString("推荐使用''自动识别卡号");// 这里需要注意的是spannableString.setSpan的第二个参数start如果你是想让它替换指定的文字，
		// 就必须与要替换的文字的起始位置对应
		spannableString.setSpan(imgSpan, 4, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tvHint.setText(spannableString);
		tvHint.setVisibility(View.GONE);
		
		mEtCardId = (EditText) findViewById(R.id.et_cardid);
		mEtCardIdConfirm = (EditText) findViewById(R.id.et_cardid_confirm);
		mEtName = (EditText) findViewById(R.id.et_name);

		ivCamera = (ImageView) findViewById(R.id.ivCamera);
		ivSwiper = (ImageView) findViewById(R.id.ivSwiper);
		mBtnBind = (Button) findViewById(R.id.btn_ok);
		mBtnBind.setOnClickListener(listener_btn);
		ivCamera.setOnClickListener(listener_btn);
		ivSwiper.setOnClickListener(listener_btn);

		// Exactly one input icon is shown: the camera when isShowOCR is set, otherwise the swiper.
		if (Constants.isShowOCR) {
			ivCamera.setVisibility(View.VISIBLE);
			ivSwiper.setVisibility(View.GONE);
		} else {
			ivCamera.setVisibility(View.GONE);
			ivSwiper.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void handleResult(EpaymentXMLData resultObject) {
	}

	class ButtonOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			// The soft keyboard is hidden on every click. The decor view or its token can be null
			// before the window is attached, so the call is guarded.
			View decorView = getWindow().peekDecorView();
			if (decorView != null && decorView.getWindowToken() != null) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(decorView.getWindowToken(), 0);
			}
			if (v.getId() == R.id.btn_ok) {
				// Checks run in order and only the first failure shows a toast. For example, an
				// 11-character number fails the length check before the confirm field is looked
				// at. The length check counts characters only, so any 12 characters pass it.
				if ((mEtCardId.getText().toString()).length() == 0) {
					showToastInfo(
							CreditCardBindActivity.this,
							MessageFormat.format(
									getResources().getString(
											R.string.hint_sth_is_null),
									getResources()
											.getString(
													R.string.hint_credit_card_id)),
							Toast.LENGTH_SHORT);
				} else if (mEtCardId.getText().toString().length() < 12) {
					showToastInfo(CreditCardBindActivity.this, getResources()
							.getString(
									R.string.msg_error_card_number_not_match),
							Toast.LENGTH_SHORT);
				} else if ((mEtCardIdConfirm.getText().toString()).length() == 0) {
					showToastInfo(
							CreditCardBindActivity.this,
							MessageFormat.format(
									getResources().getString(
											R.string.hint_sth_is_null),
									getResources()
											.getString(
													R.string.hint_credit_card_id_confirm)),
							Toast.LENGTH_SHORT);
				} else if (!mEtCardId.getText().toString()
						.equals(mEtCardIdConfirm.getText().toString())) {
					showToastInfo(CreditCardBindActivity.this, getResources()
							.getString(R.string.hint_credit_card_id_not_match),
							Toast.LENGTH_SHORT);
				} else if ((mEtName.getText().toString()).length() == 0) {
					showToastInfo(CreditCardBindActivity.this, MessageFormat
							.format(getResources().getString(
									R.string.hint_sth_is_null), getResources()
									.getString(R.string.hint_name)),
							Toast.LENGTH_SHORT);
				} else if (!StringUtils.checkChineseName(mEtName.getText()
						.toString())) {
					showToastInfo(CreditCardBindActivity.this, getResources()
							.getString(R.string.check_chinese_not_match),
							Toast.LENGTH_SHORT);
				} else {
					LogUtil.printInfo(mEtName.getText().toString());
					CreditCardInfo ccInfo = new CreditCardInfo();
					ccInfo.setCardId(mEtCardId.getText().toString());
					ccInfo.setRealName(mEtName.getText().toString());
					Intent it = new Intent(CreditCardBindActivity.this,
							CreditCardRepayActivity.class);
					// Only the card id and real name are set on the CreditCardInfo. Because it is
					// started for a result, a 128 reply closes this screen through
					// onActivityResult.
					it.putExtra("creditcard", ccInfo);
					startActivityForResult(it, 0);
				}
			} else if (v.getId() == R.id.ivSwiper) {
				// payInfo and mSettings come from BaseActivity. The swiper gets action
				// "BankCardNum", a fixed order id, and the saved bind phone, or "" if none is
				// stored. Its card number comes back as RESULT_CARD_NUM.
				payInfo.setDoAction("BankCardNum");
				payInfo.setOrderId("0000000000000000");
				payInfo.setPhoneNum(mSettings.getString("BINDPHONENUM", ""));

				Intent it = new Intent();
				it.setClass(CreditCardBindActivity.this, BlueSwiperActivity.class);
				it.putExtra("payInfo", payInfo);
				startActivityForResult(it, 0);
			} else if (v.getId() == R.id.ivCamera) {
				Intent intent = new Intent(CreditCardBindActivity.this, CameraScanCardActivity.class);
				startActivityForResult(intent, 0);
			}
		}
	}
}
