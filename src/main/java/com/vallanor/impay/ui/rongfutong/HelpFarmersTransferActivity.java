/*
 * Runs a three-step transfer. First, a card number is typed or read from a swiped card and checked
 * by a "HelpAccountCert" request that returns the holder's name. Second, that name is shown.
 * Third, an amount is entered and confirmed in a dialog that fills payInfo for "SubmitOrder" and
 * opens the pay-method screen. The current step is kept only by which of the three step layouts is
 * visible, and onViewClicked, pressBack, handleResult and onError move between steps by switching
 * those layouts. accountName and cardNo are set by a successful check, are emptied before each new
 * check or on failure, and are read by the confirmation message.
 */
package com.vallanor.impay.ui.rongfutong;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.base.Constants;
import com.vallanor.impay.blueswiper.BlueSwiperActivity;
import com.vallanor.impay.data.BankInfo;
import com.vallanor.impay.encoder.MoneyEncoder;
import com.vallanor.impay.ui.yjqb.R;
import com.vallanor.impay.xml.EpaymentXMLData;

import java.text.MessageFormat;

/**
 * @description 惠农转帐
 */
public class HelpFarmersTransferActivity extends BaseActivity {

	@Bind(R.id.etRecvCardNo)
	EditText etRecvCardNo;
	@Bind(R.id.btnSwipe)
	Button btnSwipe;
	@Bind(R.id.etConfirmCardNo)
	EditText etConfirmCardNo;
	@Bind(R.id.layoutRecvCardNo)
	LinearLayout layoutRecvCardNo;
	@Bind(R.id.tvAccount)
	TextView tvAccount;
	@Bind(R.id.layoutShowAccount)
	LinearLayout layoutShowAccount;
	@Bind(R.id.etAmount)
	EditText etAmount;
	@Bind(R.id.layoutInputAmount)
	LinearLayout layoutInputAmount;
	@Bind(R.id.btnNext)
	Button btnNext;

	/**
	 * Holds the holder name from the last successful card check; it is empty after clearData or a
	 * failed check.
	 */
	private String accountName;
	private String cardNo;

	// dialog
	private AlertDialog dialog;
	private String title = "";

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// A 0x80 result from a child screen is passed up and this screen also finishes, so the
		// whole chain closes together.
		if (resultCode == 0x80) {
			setResult(0x80);
			finish();
		} else if (resultCode == RESULT_OK) {

			if (data != null && requestCode == R.id.tv_bank_name) {
				BankInfo info = (BankInfo) data.getSerializableExtra("result");
			}

		} else if (resultCode == BlueSwiperActivity.RESULT_CARD_NUM) {

			// The swiped number fills both fields, so the match check on the next press passes
			// without typing.
			if (data != null) {

				String cardnum = data.getStringExtra("result");
				if (cardnum != null) {
					etRecvCardNo.setText(cardnum);
					etConfirmCardNo.setText(cardnum);
				}
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help_farmers_transfer);
		ButterKnife.bind(this);
		initNetwork();

		initNotice(Constants.INTRO_CODE_ATM_TRANSFER);

		title = getIntent().getStringExtra("title");
		initTitle(title);

	}

	@Override
	protected void onDestroy() {
		clear();
		// A dialog still showing when the activity is destroyed would leak its window, so it is
		// dismissed first.
		closeDialog();
		dialog = null;
		super.onDestroy();
	}

	@Override
	public void onError(String errorCode, String errorMsg) {

		// 第一步，卡号验证失败，停留在卡号输入
		if (payInfo.getDoAction().equals("HelpAccountCert")) {
			// Only a failed card check is handled here. It returns the user to step one and drops
			// any stale name and number.
			layoutRecvCardNo.setVisibility(View.VISIBLE);
			layoutShowAccount.setVisibility(View.GONE);
			accountName = "";
			cardNo = "";
		}
	}

	@Override
	protected void handleResult(EpaymentXMLData result) {
		// 第一步，卡号验证
		if (payInfo.getDoAction().equals("HelpAccountCert")) {
			accountName = result.getUserName();
			cardNo = etRecvCardNo.getText().toString().trim();
			// An empty holder name counts as a failure, so the screen stays on step one with a
			// toast.
			if (!TextUtils.isEmpty(accountName)) {
				layoutRecvCardNo.setVisibility(View.GONE);
				layoutShowAccount.setVisibility(View.VISIBLE);
				tvAccount.setText(accountName);
			} else {
				showToast("卡号验证失败，请重新验证");
			}
		}
	}

	@Override
	public void onBackPressed() {
		pressBack();
	}

	/**
	 * Goes back one step. On the amount step, an open dialog is closed first, and a second back
	 * press returns to the name step. On the first step the screen finishes.
	 */
	private void pressBack() {
		if (layoutInputAmount.getVisibility() == View.VISIBLE) {
			if (dialog != null && dialog.isShowing()) {
				closeDialog();
			} else {
				layoutInputAmount.setVisibility(View.GONE);
				layoutShowAccount.setVisibility(View.VISIBLE);
			}

		} else if (layoutShowAccount.getVisibility() == View.VISIBLE) {
			layoutShowAccount.setVisibility(View.GONE);
			layoutRecvCardNo.setVisibility(View.VISIBLE);

		} else if (layoutRecvCardNo.getVisibility() == View.VISIBLE) {
			finish();
		}
	}

	// 弹出提示框
	private void showDialog() {
		// The dialog is built once and reused. Later calls only rewrite its message, so the card,
		// name and amount shown are always current.
		if (dialog == null) {
			dialog = new AlertDialog.Builder(HelpFarmersTransferActivity.this)
					.setTitle("提示")
					.setMessage(
							"您确定向银行卡卡号为 " + cardNo + " " + accountName + " 转账 "
									+ etAmount.getText().toString() + " 吗？")
					.setNegativeButton(R.string.button_cancel,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
													int which) {
									dialog.dismiss();
								}
							})
					.setPositiveButton(R.string.button_ok,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
													int whichButton) {

									// The amount checks run in order: it must not be empty, must
									// not start with ".", and must not exceed 200000. After "￥"
									// and "," are removed, "1,500.00" becomes 1500.0 and passes.
									// 200000 passes because 200000 - 200000 is 0, but 200000.01 is
									// refused.
									if (etAmount.getText().toString().length() == 0) {
										showToastInfo(
												HelpFarmersTransferActivity.this,
												MessageFormat
														.format(getResources()
																		.getString(
																				R.string.hint_sth_is_null),
																getResources()
																		.getString(
																				R.string.hint_transfer_amount)),
												Toast.LENGTH_SHORT);
										return;
									}

									if (etAmount.getText().toString()
											.startsWith(".")) {
										showToastInfo(
												HelpFarmersTransferActivity.this,
												getResources()
														.getString(
																R.string.hint_btc_ok_amount),
												Toast.LENGTH_SHORT);
										return;
									}

									double amount = Double
											.parseDouble(etAmount.getText()
													.toString()
													.replace("￥", "")
													.replace(",", ""));
									if (amount - 200000 > 0) {
										showToastInfo(
												HelpFarmersTransferActivity.this,
												getResources()
														.getString(R.string.pay_amount_limit_over),
												Toast.LENGTH_SHORT);
										return;
									}

									dialog.dismiss();

									// Sets the order fields from the amount text and the recipient
									// card number; the recipient number is sent as the order
									// description.
									payInfo.setDoAction("SubmitOrder");
									payInfo.setProductType("转账");
									payInfo.setTransactAmount(MoneyEncoder
											.EncodeFormat(etAmount.getText()
													.toString()));
									payInfo.setMerchantId("0007000004");
									payInfo.setProductId("0000000000");
									payInfo.setOrderDesc(etRecvCardNo.getText()
											.toString().trim());

									// 选择支付方式
									Intent it = new Intent();
									it.setClass(HelpFarmersTransferActivity.this,
											CommonPayMethodActivity.class);
									it.putExtra("payInfo", payInfo);
									// A 0x80 result from the pay-method screen comes back to
									// onActivityResult and closes this screen.
									startActivityForResult(it, 0);
								}
							}).create();

		} else {
			dialog.setMessage("您确定向银行卡卡号为 " + cardNo + " " + accountName + " 转账 "
					+ etAmount.getText().toString() + " 吗？");
		}
		dialog.show();
	}

	/**
	 * Safe to call when no dialog was ever created.
	 */
	private void closeDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	/**
	 * Called before each new card check so that a name from an earlier check cannot appear in the
	 * next confirmation.
	 */
	private void clearData() {
		accountName = "";
		cardNo = "";
	}

	@OnClick({R.id.btnNext, R.id.btnSwipe, R.id.btn_pre})
	public void onViewClicked(View view) {
		switch (view.getId()) {
			case R.id.btnNext:

				// The next button's action depends on which step layout is visible.
				if (layoutRecvCardNo.getVisibility() == View.VISIBLE) {

					// Both fields must be filled, the card number must be at least 12 characters
					// long, and the two entries must be equal; an 11-digit number is rejected.
					if (etRecvCardNo.getText().toString().length() == 0
							|| etConfirmCardNo.getText().toString().length() == 0) {
						showToastInfo(HelpFarmersTransferActivity.this,
								"卡号不能为空!", Toast.LENGTH_SHORT);
						return;
					}

					// 卡号长度小于12位
					if (etRecvCardNo.getText().toString().length() < 12) {
						showToastInfo(HelpFarmersTransferActivity.this, getResources().getString(R.string.msg_error_card_number_not_match), Toast.LENGTH_SHORT);
						return;
					}

					// 输入卡号和确认卡号不一致
					if (!etRecvCardNo.getText().toString().equals(etConfirmCardNo.getText().toString())) {
						showToastInfo(HelpFarmersTransferActivity.this, getResources().getString(R.string.msg_error_recv_bank_account_not_match), Toast.LENGTH_SHORT);
						return;
					}

					clearData();

					// Sends the phone number and the typed card number. The reply arrives in
					// handleResult, or in onError on failure, and both check that doAction is
					// still "HelpAccountCert".
					payInfo.setDoAction("HelpAccountCert");
					payInfo.setMerchantId("0007000003");
					payInfo.setProductId("0000000000");

					// 上送手机号
					AddHashMap("mobileNo", payInfo.getPhoneNum());

					AddHashMap("accountNo", etRecvCardNo.getText().toString());
					startAction(
							getResources().getString(R.string.msg_please_wait),
							false);

				} else if (layoutShowAccount.getVisibility() == View.VISIBLE) {
					// Moving from the name step to the amount step sends no request.
					layoutShowAccount.setVisibility(View.GONE);
					layoutInputAmount.setVisibility(View.VISIBLE);

				} else if (layoutInputAmount.getVisibility() == View.VISIBLE) {
					showDialog();
				}
				break;

			// 滑卡
			case R.id.btnSwipe:

				// The card reader is started with a fixed order id and the phone number saved in
				// settings. The card number it reads comes back as RESULT_CARD_NUM in
				// onActivityResult.
				payInfo.setDoAction("BankCardNum");
				payInfo.setOrderId("0000000000000000");
				payInfo.setPhoneNum(mSettings.getString("BINDPHONENUM", ""));
				Intent it = new Intent();
				it.setClass(HelpFarmersTransferActivity.this,
						BlueSwiperActivity.class);
				it.putExtra("payInfo", payInfo);
				startActivityForResult(it, 0);
				break;

			case R.id.btn_pre:
				// Uses the same step-back logic as the system back key.
				pressBack();
				break;
		}
	}
}
