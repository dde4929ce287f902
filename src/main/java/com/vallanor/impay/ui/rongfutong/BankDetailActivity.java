/*
 * Collects a bank card's account number, holder name, head bank, province, city and branch, then
 * acts on the "bindType" extra: it either sends a "BankCardBind" request or passes a filled
 * BankInfo on to a repayment or transfer screen. onCreate parses a raw city list into cityResponse
 * and wires one shared ButtonOnClickListener to every control. The province, city and branch
 * pickers are meant to be used in that order, since each pick clears the fields after it and the
 * branch picker reads the chosen city from totalList at curIndex. Picks made in other activities
 * come back through onActivityResult, and server replies arrive in handleResult, which completes
 * bankInfo and may close the screen.
 */
package com.vallanor.impay.ui.rongfutong;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.base.Constants;
import com.vallanor.impay.blueswiper.BlueSwiperActivity;
import com.vallanor.impay.data.BankInfo;
import com.vallanor.impay.data.CityInfo;
import com.vallanor.impay.protocol.CityResponse;
import com.vallanor.impay.ui.yjqb.R;
import com.vallanor.impay.utils.LogUtil;
import com.vallanor.impay.utils.StringUtils;
import com.vallanor.impay.xml.EpaymentXMLData;
import com.etop.BankCard.CameraScanCardActivity;

import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.ArrayList;

import org.apache.http.util.ByteArrayBuffer;
import org.apache.http.util.EncodingUtils;
import org.json.simple.parser.ParseException;

public class BankDetailActivity extends BaseActivity
{

	private EditText et_bankAccount;
	private EditText et_realName;
	private Button btn_bank_name;
	private Button btn_bank_province;
	private Button btn_bank_city;
	private Button btn_bank_distribute;
	private Button btn_save;
	private TextView tv_bank;
	private TextView tv_bankName;
	private TextView tv_bankProvince;
	private TextView tv_bankCity;
	/**
	 * Read from the launching Intent; it selects the title, what the save button does and what
	 * handleResult does after a bind.
	 */
	private String bindType;
	/**
	 * Raw text of the city list, read in onCreate and then parsed into cityResponse.
	 */
	private String cityStr = "";
	/**
	 * Id of the picked branch, set in onActivityResult; it is sent as "bankId" in the bind request
	 * and used as the branch id for types 03, 02 and 05.
	 */
	private String bankId;
	private TextView tvHint;

    private ImageView ivCamera;
    private ImageView ivSwiper;
	private ButtonOnClickListener listener_btn = null;

	private BankInfo bankInfo = null;
	/**
	 * Shared scratch list: the province picker fills it with one entry per province, and the city
	 * picker with the cities of the chosen province. The branch picker reads it at curIndex, so it
	 * only holds cities after a city pick.
	 */
	ArrayList<CityInfo> totalList = new ArrayList<CityInfo>();
	String[] cityArr = null;
	String[] bankArr = null;
	String[] provinceArr = null;
	/**
	 * Position of the last picked city within totalList.
	 */
	private int curIndex = 0;
	CityResponse cityResponse = new CityResponse();
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// The result code is checked before the request code; 128 is passed on to this screen's
		// caller and closes this screen as well.
		if (resultCode == 128)
		{
			this.setResult(128);
			finish();
		} else if (resultCode == RESULT_OK)
		{
			if (data != null)
			{
				// The head bank picker is launched with R.id.tv_bank_name as its request code.
				// Every other launch here uses 0, so any other request code with RESULT_OK is read
				// as a branch pick.
				if (requestCode == R.id.tv_bank_name)
				{
					BankInfo bank = (BankInfo) data.getSerializableExtra("result");
					// Only the name and id are copied, because province, city and branch were
					// already cleared when the picker opened.
					tv_bankName.setText(bank.getBankName());
					bankInfo.setBankName(bank.getBankName());
					bankInfo.setBankId(bank.getBankId());

				} else
				{
					// branch is only set here. It stays null until a branch has been picked,
					// and handleResult reads it for BankCardBind.
					branch = (BankInfo) data.getSerializableExtra("result");
					tv_bank.setText(branch.getBankName());
					bankId = branch.getBankId();
				}
			}

		} else if (resultCode == BlueSwiperActivity.RESULT_CARD_NUM)
		{
			if (data != null)
			{
				String cardnum = data.getStringExtra("result");
				if (cardnum != null)
				{
					et_bankAccount.setText(cardnum);
				}
			}
		}
		else if(resultCode==201){
			// Result code 201 carries a card number read by the camera scan screen, under
			// "get_back_camera_card".
			if(data != null){
			    String cardNum = data.getStringExtra("get_back_camera_card");
			    if (cardNum!= null) {
                    et_bankAccount.setText(cardNum);
                }
			}
		}
		else if(resultCode==202){
			// Result code 202 opens the camera scan screen again.
			Intent intent=new Intent(BankDetailActivity.this, CameraScanCardActivity.class);
			startActivityForResult(intent, 0);
		}
		
		
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle icicle)
	{
		super.onCreate(icicle);

		setContentView(R.layout.bank_detail_info);

		// Reads the raw resource one byte at a time into a buffer that starts at 8192 bytes and
		// grows as needed. An IOException is only printed, so parsing then runs on whatever bytes
		// were read.
		ByteArrayBuffer buffer = new ByteArrayBuffer(8192);
		int current;
		try (InputStream is = getResources().openRawResource(R.raw.city_list))
		{
			while ((current = is.read()) != -1)
			{
				buffer.append(current);
			}
		} catch (IOException e)
		{
			e.printStackTrace();
		}
		cityStr = EncodingUtils.getString(buffer.toByteArray(), "UTF8");
		try
		{
			// A ParseException is only printed; if getList() then returns null or an empty list,
			// the province picker shows no dialog.
			cityResponse.parseResponse(cityStr);
		} catch (ParseException e)
		{
			e.printStackTrace();
		}

		bindType = getIntent().getStringExtra("bindType");
		// Type "02" takes one of two titles depending on Constants.APPUSER, and every other type
		// gets the fixed add-card title.
		if (bindType.equals("02"))
		{
			if(!Constants.APPUSER.equals("dmzf")){
				initTitle(R.string.title_transfer_account);
			}else{
				initTitle(R.string.title_transfer_dmzf_account);
			}
		} else
		{
			initTitle("增加银行卡");
		}
		clickPreButton();

		initNetwork();
		bankInfo = new BankInfo();

		listener_btn = new ButtonOnClickListener();
		// The card type sent with later requests is the bindType this screen was opened with.
		payInfo.setCardType(bindType);
		
		tvHint = (TextView)findViewById(R.id.tvHint);
		ImageSpan imgSpan = new ImageSpan(this, R.drawable.ic_camera_normal);
		// The span covers characters 4 to 6, the two quote marks, so the camera icon is drawn in
		// their place; the hint is then hidden anyway.
		SpannableString spannableString = new SpannableString("推荐使用''自动识别卡号");
		spannableString.setSpan(imgSpan, 4,6,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tvHint.setText(spannableString);
		tvHint.setVisibility(View.GONE);
		ivCamera = (ImageView)findViewById(R.id.ivCamera);
        ivSwiper = (ImageView)findViewById(R.id.ivSwiper);
        ivCamera.setOnClickListener(listener_btn);
        ivSwiper.setOnClickListener(listener_btn);
		// Constants.isShowOCR decides whether the camera icon or the swiper icon is shown; both
		// share the same listener.
		if(Constants.isShowOCR){
		    ivCamera.setVisibility(View.VISIBLE);
		    ivSwiper.setVisibility(View.GONE);
		}else{
		    ivCamera.setVisibility(View.GONE);
            ivSwiper.setVisibility(View.VISIBLE);
		}

		// The account number field uses the layout id et_passenger_name.
		et_bankAccount = (EditText) findViewById(R.id.et_passenger_name);
		et_realName = (EditText) findViewById(R.id.et_real_name);

		tv_bankName = (TextView) findViewById(R.id.tv_bank_name);
		tv_bankProvince = (TextView) findViewById(R.id.tv_bank_province);
		tv_bankCity = (TextView) findViewById(R.id.tv_bank_city);
		tv_bank = (TextView) findViewById(R.id.tv_bank);
		btn_bank_province = (Button) findViewById(R.id.btn_bank_province);
		btn_bank_city = (Button) findViewById(R.id.btn_bank_city);
		btn_bank_distribute = (Button) findViewById(R.id.btn_bank);
		btn_save = (Button) findViewById(R.id.btn_save);
		// Every clickable view shares listener_btn, which dispatches on the view id.
		btn_save.setOnClickListener(listener_btn);

		btn_bank_name = (Button) findViewById(R.id.btn_bank_name);
		btn_bank_name.setOnClickListener(listener_btn);
		tv_bankName.setOnClickListener(listener_btn);
		tv_bankProvince.setOnClickListener(listener_btn);
		btn_bank_province.setOnClickListener(listener_btn);
		tv_bankCity.setOnClickListener(listener_btn);
		btn_bank_city.setOnClickListener(listener_btn);
		tv_bank.setOnClickListener(listener_btn);
		btn_bank_distribute.setOnClickListener(listener_btn);
	}

	@Override
	protected void onStart()
	{
		super.onStart();
	}

	@Override
	protected void onDestroy()
	{
		clear();
		super.onDestroy();
	}

	@Override
	protected void handleResult(EpaymentXMLData xmlData)
	{
		// Dispatch depends on the doAction last set on payInfo. "GetBankCardList" hands the
		// reply's card list back to the caller on the launching Intent and closes the screen.
		if ("GetBankCardList".equals(payInfo.getDoAction()))
		{
			Intent it = getIntent();
			it.putExtra("bankInfo", xmlData.getCardInfoList());
			this.setResult(RESULT_OK, it);
			finish();
			isRunning = false;
		} else if ("BankCardBind".equals(payInfo.getDoAction()))
		{

			// For a bind reply, the reply's card index and the screen's current field text are
			// copied into bankInfo.
			bankInfo.setCardIdx(xmlData.getCardIdx());
			bankInfo.setAccountNo(et_bankAccount.getText().toString());
			bankInfo.setBankName(tv_bankName.getText().toString());
			bankInfo.setBankProvince(tv_bankProvince.getText().toString());
			bankInfo.setBankCity(tv_bankCity.getText().toString());
			bankInfo.setBankDistributionName(tv_bank.getText().toString());
			// This reads branch, so it relies on a branch pick having come back first. The
			// save check on tv_bank only passes after that.
			bankInfo.setBankBranchId(branch.getBankId());
			bankInfo.setRealName(et_realName.getText().toString());

			// Type 01 closes at once, and type 07 closes only when OK is pressed in the dialog.
			// Any other type keeps the screen open.
			if (bindType.equals("01"))
			{
				finish();
			} else if (bindType.equals("07"))
			{
				new AlertDialog.Builder(this).setIcon(R.drawable.icon_success).setMessage("请3分钟后重新访问此页面查看审核结果").setNegativeButton(R.string.button_cancel, null).setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						finish();
					}
				}).show();
			}
		}
	}

	/**
	 * One listener for all the buttons and fields. It picks its action by view id, and most
	 * branches either validate the fields or open a picker for a result.
	 */
	class ButtonOnClickListener implements View.OnClickListener
	{

		public void onClick(View v)
		{

			// The save checks run in order and stop at the first failure: name, account present,
			// account of at least 12 characters, bank name, province, city, branch. For example,
			// an 11-character account shows the card-number message even when no bank has been
			// picked.
			if (v.getId() == R.id.btn_save)
			{
				if (et_realName.getText().toString().length() == 0)
				{
					showToastInfo(BankDetailActivity.this, MessageFormat.format(getResources().getString(R.string.hint_sth_is_null), getResources().getString(R.string.hint_real_name)), Toast.LENGTH_SHORT);
				} else if (et_bankAccount.getText().toString().length() == 0)
				{
					showToastInfo(BankDetailActivity.this, MessageFormat.format(getResources().getString(R.string.hint_sth_is_null), getResources().getString(R.string.hint_recv_bank_account)), Toast.LENGTH_SHORT);

				} else if (et_bankAccount.getText().toString().length() < 12)
				{
					showToastInfo(BankDetailActivity.this, getResources().getString(R.string.msg_error_card_number_not_match), Toast.LENGTH_SHORT);

				} else if (tv_bankName.getText().toString().length() == 0)
				{
					showToastInfo(BankDetailActivity.this, MessageFormat.format(getResources().getString(R.string.hint_sth_is_null), getResources().getString(R.string.hint_bank_name)), Toast.LENGTH_SHORT);
				} else if (tv_bankProvince.getText().toString().length() == 0)
				{
					showToastInfo(BankDetailActivity.this, MessageFormat.format(getResources().getString(R.string.hint_sth_is_null), getResources().getString(R.string.text_bank_province)), Toast.LENGTH_SHORT);
				} else if (tv_bankCity.getText().toString().length() == 0)
				{
					showToastInfo(BankDetailActivity.this, MessageFormat.format(getResources().getString(R.string.hint_sth_is_null), getResources().getString(R.string.text_bank_city)), Toast.LENGTH_SHORT);

				} else if (tv_bank.getText().toString().length() == 0)
				{
					showToastInfo(BankDetailActivity.this, MessageFormat.format(getResources().getString(R.string.hint_sth_is_null), getResources().getString(R.string.hint_bank_distribute)), Toast.LENGTH_SHORT);
				} else if (!StringUtils.isBlank(bindType))
				{
					// For 01 and 07, the confirmation shows the real name stored in mSettings
					// rather than the typed one. The request then sends bindType "01" for both
					// types.
					if (bindType.equals("01") || bindType.equals("07"))
					{
						new AlertDialog.Builder(BankDetailActivity.this).setTitle("提示")
								.setMessage("你确定你输入的银行卡号持卡人姓名为<<" + BaseActivity.mSettings.getString("realName", "") + ">>吗？")
								.setNegativeButton(R.string.button_cancel, null)
								.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener()
								{
									public void onClick(DialogInterface dialog, int whichButton)
									{
										// doAction is set before startAction, so that the reply
										// takes the BankCardBind branch of handleResult.
										payInfo.setDoAction("BankCardBind");
										AddHashMap("mobileNo", payInfo.getPhoneNum());
										// The try only wraps the three AddHashMap calls; an
										// exception there is printed and the request still starts.
										try
										{
											AddHashMap("bankId", bankId);
											AddHashMap("bindType", "01");
											AddHashMap("accountNo", et_bankAccount.getText().toString());
										} catch (Exception e)
										{
											e.printStackTrace();
										}


										startAction(getResources().getString(R.string.msg_wait_to_load), false);
									}
								}).show();

					} else if (bindType.equals("03"))
					{
						// Type 03 copies the fields into bankInfo and opens the repayment screen
						// without asking for confirmation.
						bankInfo.setBankBranchId(bankId);
						bankInfo.setAccountNo(et_bankAccount.getText().toString());
						bankInfo.setBankName(tv_bankName.getText().toString());
						bankInfo.setBankProvince(tv_bankProvince.getText().toString());
						bankInfo.setBankCity(tv_bankCity.getText().toString());
						bankInfo.setBankDistributionName(tv_bank.getText().toString());
						bankInfo.setRealName(et_realName.getText().toString());

						Intent it = new Intent(BankDetailActivity.this, LoanRepaymentActivity.class);
						it.putExtra("bank", bankInfo);
						startActivityForResult(it, 0);
						
						
					} else if (bindType.equals("02") || bindType.equals("05"))
					{
						// For 02 and 05, bankInfo is filled before the dialog opens, so the
						// transfer screen receives the values as they were when save was pressed.
						// The dialog shows the typed name.
						bankInfo.setBankBranchId(bankId);
						bankInfo.setAccountNo(et_bankAccount.getText().toString());
						bankInfo.setBankName(tv_bankName.getText().toString());
						bankInfo.setBankProvince(tv_bankProvince.getText().toString());
						bankInfo.setBankCity(tv_bankCity.getText().toString());
						bankInfo.setBankDistributionName(tv_bank.getText().toString());
						bankInfo.setRealName(et_realName.getText().toString());

						new AlertDialog.Builder(BankDetailActivity.this).setTitle("提示")
								.setMessage("你确定你输入的银行卡号持卡人姓名为 <<" + et_realName.getText().toString() + ">>吗？")
								.setNegativeButton(R.string.button_cancel, null)
								.setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener()
								{
									public void onClick(DialogInterface dialog, int whichButton)
									{
										Intent it = new Intent(BankDetailActivity.this, TransferAmountActivity.class);
										it.putExtra("bank", bankInfo);
										it.putExtra("bindType", bindType);
										startActivityForResult(it, 0);
									}
								}).show();
					}

				}
			} else if (v.getId() == R.id.btn_bank_name || v.getId() == R.id.tv_bank_name)
			{
				// Province, city and branch are cleared as soon as the picker opens, even if the
				// pick is later cancelled.
				Intent it = new Intent(BankDetailActivity.this, BankHeadListActivity.class);
				startActivityForResult(it, R.id.tv_bank_name);
				tv_bankProvince.setText("");
				tv_bankCity.setText("");
				tv_bank.setText("");
			} else if (v.getId() == R.id.tv_bank_province || v.getId() == R.id.btn_bank_province)
			{
				// Builds the distinct provinces in list order, keeping the first entry of each.
				// For example, entries A/x, A/y, B/z give [A/x, B/z]. Each entry is checked
				// against every kept one, so the work grows with the square of the list size.
				ArrayList<CityInfo> cityList = cityResponse.getList();
				totalList.clear();
				if (cityList != null)
				{
					for (int index = 0; index < cityList.size(); index++)
					{
						if (totalList.size() == 0)
						{
							totalList.add(cityList.get(index));
						} else
						{
							int offset = 0;
							for (offset = 0; offset < totalList.size(); offset++)
							{
								if (cityList.get(index).getProvinceName().equals(totalList.get(offset).getProvinceName()))
									break;
							}

							if (offset == totalList.size())
							{
								LogUtil.printInfo("add");
								totalList.add(cityList.get(index));
							}
						}

					}
				}
				if (totalList.size() > 0)
				{

					provinceArr = new String[totalList.size()];
					for (int i = 0; i < totalList.size(); i++)
					{
						provinceArr[i] = totalList.get(i).getProvinceName();
					}

					new AlertDialog.Builder(BankDetailActivity.this).setTitle(R.string.msg_please_choose).setIcon(android.R.drawable.ic_dialog_info).setItems(provinceArr, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface dialog, int which)
						{
							tv_bankProvince.setText(provinceArr[which]);

							dialog.dismiss();
						}
					}).show();
				}
				// City and branch are cleared whenever the province control is tapped, even when
				// no dialog can be shown.
				tv_bankCity.setText("");
				tv_bank.setText("");
			} else if (v.getId() == R.id.tv_bank_city || v.getId() == R.id.btn_bank_city)
			{
				// A city can only be picked once a province has been chosen.
				if (tv_bankProvince.getText().toString().length() == 0)
				{
					showToastInfo(BankDetailActivity.this, MessageFormat.format(getResources().getString(R.string.hint_sth_is_null), getResources().getString(R.string.text_bank_province)), Toast.LENGTH_SHORT);
				} else
				{
					ArrayList<CityInfo> cityList = cityResponse.getList();
					totalList.clear();
					if (cityList != null)
					{
						for (int index = 0; index < cityList.size(); index++)
						{
							LogUtil.printInfo(cityList.get(index).getCityName());
							// Cities are matched on the exact province name text shown in
							// tv_bankProvince.
							if (cityList.get(index).getProvinceName().equals(tv_bankProvince.getText().toString()))
							{
								LogUtil.printInfo("add");
								totalList.add(cityList.get(index));
							}
						}
					}
					if (totalList.size() > 0)
					{

						cityArr = new String[totalList.size()];
						for (int i = 0; i < totalList.size(); i++)
						{
							cityArr[i] = totalList.get(i).getCityName();
						}

						new AlertDialog.Builder(BankDetailActivity.this).setTitle(R.string.msg_please_choose).setIcon(android.R.drawable.ic_dialog_info).setItems(cityArr, new DialogInterface.OnClickListener()
						{
							public void onClick(DialogInterface dialog, int which)
							{
								tv_bankCity.setText(cityArr[which]);
								// The index is kept so that the branch picker can read the same
								// city's codes from totalList later.
								curIndex = which;
								bankInfo.setBankProvinceId(totalList.get(which).getProvinceCode());
								bankInfo.setBankCityId(totalList.get(which).getCityCode());

								dialog.dismiss();
							}
						}).show();
					}

					// Any branch picked earlier is cleared, since it belonged to the previous
					// city.
					tv_bank.setText("");
				}
			} else if (v.getId() == R.id.tv_bank || v.getId() == R.id.btn_bank)
			{
				if (tv_bankName.getText().toString().length() == 0)
				{
					showToastInfo(BankDetailActivity.this, MessageFormat.format(getResources().getString(R.string.hint_sth_is_null), getResources().getString(R.string.hint_bank_name)), Toast.LENGTH_SHORT);
				} else if (tv_bankProvince.getText().toString().length() == 0)
				{
					showToastInfo(BankDetailActivity.this, MessageFormat.format(getResources().getString(R.string.hint_sth_is_null), getResources().getString(R.string.text_bank_province)), Toast.LENGTH_SHORT);
				} else if (tv_bankCity.getText().toString().length() == 0)
				{
					showToastInfo(BankDetailActivity.this, MessageFormat.format(getResources().getString(R.string.hint_sth_is_null), getResources().getString(R.string.text_bank_city)), Toast.LENGTH_SHORT);
				} else
				{

					// The province and city ids are set again from totalList at curIndex, which
					// relies on totalList still holding the list from the last city pick.
					bankInfo.setBankProvinceId(totalList.get(curIndex).getProvinceCode());
					bankInfo.setBankCityId(totalList.get(curIndex).getCityCode());

					Intent it = new Intent(BankDetailActivity.this, BankBranchListActivity.class);
					it.putExtra("bank", bankInfo);
					startActivityForResult(it, 0);
				}
			}else if (v.getId() == R.id.ivSwiper)
            {
                // The swiper is launched with doAction "BankCardNum", an order id of sixteen zeros
                // and the phone number stored under "BINDPHONENUM". Its card number comes back
                // through onActivityResult.
                payInfo.setDoAction("BankCardNum");
                payInfo.setOrderId("0000000000000000");
                payInfo.setPhoneNum(BaseActivity.mSettings.getString("BINDPHONENUM", ""));
                Intent it = new Intent();
                it.setClass(BankDetailActivity.this, BlueSwiperActivity.class);
                it.putExtra("payInfo", payInfo);
                startActivityForResult(it, 0);
            }
			else if (v.getId() == R.id.ivCamera)// 跳转到扫描查询卡界面
			{
				// The scan result comes back through onActivityResult as result code 201 or 202.
				Intent intent=new Intent(BankDetailActivity.this, CameraScanCardActivity.class);
				startActivityForResult(intent, 0);
			}
            
		}
	}
	/**
	 * Last branch returned by the branch picker; onActivityResult sets it and handleResult reads
	 * its id.
	 */
	BankInfo branch = null;

}
