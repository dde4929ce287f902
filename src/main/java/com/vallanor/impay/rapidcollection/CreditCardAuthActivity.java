/*
 * Collects a credit card number, holder name, ID number, phone number and two photos, then submits
 * them as a SavePayCreditCard request. The card number can come from a camera scanner, a swiper
 * activity or typing. Name and ID number can come from an ID scanner. Each of these returns
 * through onActivityResult, keyed by resultCode. Tapping a photo slot records the clicked view id
 * before launching the camera, and onActivityResult uses that id to store the resized bytes in the
 * right field. submit validates the fields, encodes them into the shared request map and starts
 * the network call, whose reply arrives in handleResult.
 */
package com.vallanor.impay.rapidcollection;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.base.Constants;
import com.vallanor.impay.blueswiper.BlueSwiperActivity;
import com.vallanor.impay.ui.yjqb.R;
import com.vallanor.impay.utils.Base64Utils;
import com.vallanor.impay.utils.ImageUtils;
import com.vallanor.impay.utils.Utils;
import com.vallanor.impay.xml.EpaymentXMLData;
import com.etop.BankCard.CameraScanCardActivity;
import com.etop.SIDCard.CameraScanIdActivity;

import java.net.URLEncoder;
import java.util.regex.Pattern;

/**
 * 信用卡快捷收款认证
 */
public class CreditCardAuthActivity extends BaseActivity implements View.OnClickListener{
	private EditText cardNumEt, nameEt, idCardNumEt, phoneEt;
	private ImageView creditCardImg, handCreditCardImg;
	private Button submitBtn;
	/**
	 * Resized photo bytes for the card photo and for the photo holding the card; null until a
	 * photo is taken, and submit then sends empty strings for that image and its signature.
	 */
	private byte[] creditCardBytes, handCreditCardBytes;
	private static final int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 100;
	private static final int IMAGE_PHOTO = 200;
	private ImageView ivCameraCardNo,ivCameraIdNo,ivSwipeCardNo;
	/**
	 * Id of the last clicked view; onActivityResult reads it to tell which of the two photo slots
	 * a camera result belongs to, since both slots launch the same capture request.
	 */
	private int currentClickViewId = 0;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_creidtcard_auth);
		initNetwork();
		initTitle();
		initViews();
	}

	/**
	 * 界面回调
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE
					|| requestCode == IMAGE_PHOTO) {
				try {
					Uri uri = null;
					if (data != null) {
						uri = data.getData();
					}
					// The camera result may carry no data URI when EXTRA_OUTPUT was set, so the
					// capture falls back to Constants.imageUri, the same location selectImage
					// asked the camera to write to.
					if (uri == null && requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE) {
						uri = Uri.parse(Constants.imageUri);
					}
					Bitmap bitmap = MediaStore.Images.Media.getBitmap(
							this.getContentResolver(), uri);
					if (currentClickViewId == R.id.creditCardImg) {
						// Both slots scale the photo with ImageUtils.resizeBitmap and 400 and keep
						// the bytes of that scaled bitmap, so the uploaded image and its MD5 sign
						// match what is shown.
						Bitmap resizedBitmap = ImageUtils.resizeBitmap(bitmap, 400);
						creditCardBytes = ImageUtils.bitmap2Bytes(resizedBitmap);
						creditCardImg.setImageBitmap(resizedBitmap);
					} else if(currentClickViewId == R.id.handCreditCardImg){
						Bitmap resizedBitmap = ImageUtils.resizeBitmap(bitmap, 400);
						handCreditCardBytes = ImageUtils.bitmap2Bytes(resizedBitmap);
						handCreditCardImg.setImageBitmap(resizedBitmap);
					}
				} catch(OutOfMemoryError e) {
					System.out.println(e);
				} catch (Exception e) {
					System.out.println(e);
				}
			}
		} else if(BlueSwiperActivity.RESULT_CARD_NUM == resultCode) {
			//刷卡返回
			if(data != null) {
				// RESULT_CARD_NUM comes from the card swiper and carries the card number.
				String cardnum = data.getStringExtra("result");
				if(cardnum != null) {
					cardNumEt.setText(cardnum);
				}
			}
		}else if(resultCode == 201){
			if(data != null) {
				String cardNum = data.getStringExtra("get_back_camera_card");
				if(cardNum != null) {
					cardNumEt.setText(cardNum);
				}
			}
		}else if(resultCode == 202){
			Intent intent = new Intent(this,CameraScanCardActivity.class);
			startActivityForResult(intent,0);
		}else if (resultCode == 200){
			String idInfo = data.getStringExtra("get_back_camera_id");
			if(!TextUtils.isEmpty(idInfo)){
				// The ID scanner returns fields joined by #, name first and ID number second; the
				// -1 limit keeps trailing empty fields in the array.
				String [] ids = idInfo.split("#", -1);
				nameEt.setText(ids[0]);
				idCardNumEt.setText(ids[1]);
			}
		}
	}

	/**
	 * 标题
	 */
	public void initTitle() {
		super.initTitle("信用卡认证");
		findViewById(R.id.btn_pre).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		Button btnInfo = (Button) findViewById(R.id.btn_info);
		btnInfo.setVisibility(View.GONE);

	}

	/**
	 * 初始化界面
	 */
	public void initViews() {
		cardNumEt = (EditText) findViewById(R.id.cardNumEt);
		nameEt = (EditText) findViewById(R.id.nameTv);
		idCardNumEt = (EditText) findViewById(R.id.idCardNumEt);
		phoneEt = (EditText) findViewById(R.id.phoneEt);
		creditCardImg = (ImageView) findViewById(R.id.creditCardImg);
		handCreditCardImg = (ImageView) findViewById(R.id.handCreditCardImg);
		submitBtn = (Button) findViewById(R.id.submitBtn);
		ivCameraCardNo = (ImageView) findViewById(R.id.ivCameraCardNo);
		ivCameraCardNo.setOnClickListener(this);
		ivCameraIdNo = (ImageView) findViewById(R.id.ivCameraIdNo);
		ivCameraIdNo.setOnClickListener(this);
		ivSwipeCardNo = (ImageView) findViewById(R.id.ivSwipeCardNo);
		ivSwipeCardNo.setOnClickListener(this);

		creditCardImg.setOnClickListener(this);
		handCreditCardImg.setOnClickListener(this);
		submitBtn.setOnClickListener(this);

		// Exactly one input aid is visible: the two camera-scan icons when isShowOCR is set,
		// otherwise the swipe icon.
		if(Constants.isShowOCR){
			ivCameraCardNo.setVisibility(View.VISIBLE);
			ivCameraIdNo.setVisibility(View.VISIBLE);
			ivSwipeCardNo.setVisibility(View.GONE);
		}else{
			ivCameraCardNo.setVisibility(View.GONE);
			ivCameraIdNo.setVisibility(View.GONE);
			ivSwipeCardNo.setVisibility(View.VISIBLE);
		}


	}

	/**
	 * 提交
	 */
	public void submit() {
		// Checks run in order and stop at the first failure with a toast; a request is built only
		// when all pass. The ID pattern accepts 15 or 18 characters, all digits except a last
		// digit or letter, and the phone must be exactly 11 digits.
		if("".equals(cardNumEt.getText().toString().trim())) {
			showToast("卡号格式不对！");
		} else if("".equals(nameEt.getText().toString().trim())) {
			showToast("姓名不能为空！");
		} else if("".equals(idCardNumEt.getText().toString().trim()) 
				|| !Pattern.matches("(\\d{14}[0-9a-zA-Z])|(\\d{17}[0-9a-zA-Z])", idCardNumEt.getText().toString().trim())) {
			showToast("身份证号格式不对!");
		} else if("".equals(phoneEt.getText().toString().trim()) 
				|| !Pattern.matches("^[0-9]{11}$", phoneEt.getText().toString().trim())) {
			showToast("手机号格式不对！");
		} else {
				// The request goes through BaseActivity: setDoAction names it, AddHashMap adds
				// each field and startAction sends it; handleResult later matches on the same
				// action name.
				payInfo.setDoAction("SavePayCreditCard");
				try {
					AddHashMap("mobileNo", mSettings.getString("BINDPHONENUM", ""));
					AddHashMap("customerId", mSettings.getString("customerId", ""));
					AddHashMap("cardNo", cardNumEt.getText().toString().trim());
					AddHashMap("cardName", URLEncoder.encode(nameEt.getText().toString().trim(), "UTF-8"));
					AddHashMap("idNumber", idCardNumEt.getText().toString().trim());
					AddHashMap("resMobileNo", phoneEt.getText().toString().trim());
					// Images go as Base64 and then URL-encoded text, while their signs are the
					// uppercase MD5 of the raw bytes, not of the encoded string.
					AddHashMap("imgUpload1", creditCardBytes == null ? "" : URLEncoder.encode(Base64Utils.encode(creditCardBytes), "UTF-8"));
					AddHashMap("imgUpload2", handCreditCardBytes == null ? "" : URLEncoder.encode(Base64Utils.encode(handCreditCardBytes), "UTF-8"));
					AddHashMap("imgUploadSign1", creditCardBytes == null ? "" : Utils.md5(creditCardBytes).toUpperCase());
					AddHashMap("imgUploadSign2", handCreditCardBytes == null ? "" : Utils.md5(handCreditCardBytes).toUpperCase());
				} catch (Exception e) {
					System.out.println(e);
				}
				startAction(getResources().getString(R.string.msg_wait_to_load), false);
		}
	}

	/**
	 * 上传照片
	 */
	public void selectImage() {
		Intent getImageByCamera = new Intent(
				"android.media.action.IMAGE_CAPTURE");
		getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT,
				Uri.parse(Constants.imageUri));
		startActivityForResult(getImageByCamera, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
	}

	@Override
	public void onClick(View v) {
		currentClickViewId = v.getId();
		switch (v.getId()){
			case R.id.ivCameraCardNo:
				// The scanners and the swiper all use request code 0; onActivityResult tells their
				// results apart only by resultCode.
				Intent i = new Intent(this,CameraScanCardActivity.class);
				startActivityForResult(i,0);
				break;
			case R.id.ivSwipeCardNo:
				// The swiper receives payInfo set up as a BankCardNum action with the bound phone
				// number, and returns the number through RESULT_CARD_NUM.
				payInfo.setDoAction("BankCardNum");
				payInfo.setOrderId("0000000000000000");
				payInfo.setPhoneNum(mSettings.getString("BINDPHONENUM", ""));
				Intent it = new Intent();
				it.setClass(this, BlueSwiperActivity.class);
				it.putExtra("payInfo", payInfo);
				startActivityForResult(it,0);
				break;
			case R.id.ivCameraIdNo:
				Intent intent = new Intent(this,CameraScanIdActivity.class);
				startActivityForResult(intent,0);
				break;
			case R.id.creditCardImg:
			case R.id.handCreditCardImg:
				selectImage();
				break;
			case R.id.submitBtn:
				submit();
				break;
		}
	}

	@Override
	protected void handleResult(EpaymentXMLData xmlData){
		// payInfo holds the action of the last request, so only a SavePayCreditCard reply is
		// handled. On result 0000 a dialog confirms the submission and closes this screen when
		// acknowledged; other results do nothing here.
		if("SavePayCreditCard".equals(payInfo.getDoAction())) {
			if(mEXMLData.getResultValue().equals("0000")) {
				new AlertDialog.Builder(this).setTitle(R.string.hint_info)
				.setIcon(R.drawable.icon_success)
				.setMessage("信息提交成功,请等待审核!")
				.setPositiveButton(R.string.button_ok,new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int which) {
						finish();
					}
				}).show();
			}
		}
	}

}
