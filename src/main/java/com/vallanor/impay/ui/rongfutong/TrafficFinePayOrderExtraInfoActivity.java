/*
 * Collects the extra details a traffic fine order needs, then creates the order and opens the
 * payment screen. Each input row is shown or hidden from per-field length values in the intent's
 * extra data, and photos from the camera are kept as bitmaps in the tags of the matching text
 * views. Submitting uploads the photos first when any photo row is visible; handleResult stores
 * the returned URLs and then calls makeOrder, which otherwise runs directly. The SMS code request
 * starts a 99-second countdown on a Timer that onDestroy cancels. initIntent must run before
 * initViews, because visibileViewByLen reads the extra data and the car info.
 */
package com.vallanor.impay.ui.rongfutong;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.base.Constants;
import com.vallanor.impay.data.TrafficFineCarInfo;
import com.vallanor.impay.data.TrafficFineExtraData;
import com.vallanor.impay.data.TrafficFineExtraImage;
import com.vallanor.impay.data.TrafficFineRecord;
import com.vallanor.impay.ui.yjqb.R;
import com.vallanor.impay.utils.Base64Utils;
import com.vallanor.impay.utils.ImageUtils;
import com.vallanor.impay.xml.EpaymentXMLData;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 补充资料
 */
public class TrafficFinePayOrderExtraInfoActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Both request codes are decoded into a bitmap the same way in onActivityResult; only for the
	 * camera code does a missing result URI fall back to Constants.imageUri.
	 */
	private final static int CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE = 100; // 拍照返回Code
	private final static int IMAGE_PHOTO = 200; // 相册返回Code

	// 添加的车辆信息
	private TrafficFineCarInfo trafficFineCarInfo;

	/**
	 * Per-field length values from the previous screen: "0" hides a row, "99" shows it with its
	 * hint unchanged, and any other value shows it and appends that value to the hint.
	 */
	private TrafficFineExtraData trafficFineExtraData;
	/**
	 * Passed through unchanged to the payment screen once an order succeeds.
	 */
	private ArrayList<TrafficFineRecord> trafficFineRecords_checked;
	/**
	 * Sent as-is with the order request.
	 */
	private String secondaryUniqueCode;
	// 验证码倒计时
	private Timer timer;

	/**
	 * Photo URLs from the upload reply; makeOrder sends each one only when the matching text view
	 * still holds a bitmap tag, and an empty string otherwise.
	 */
	private String url_tiaoXingMa;
	private String url_drivingLicense;
	private String url_drivingSecondLicense;
	private String url_majorViolation;
	private String url_majorSecondViolation;

	/**
	 * Set on every click, so when the camera returns it still holds the id of the image view that
	 * opened it, and reciveImage uses it to route the photo.
	 */
	private int currentClickViewId = 0;

	private RelativeLayout rl_carOwnerName;
	private RelativeLayout rl_carOwnerPhone;
	private RelativeLayout rl_jashiZhengHao;
	private RelativeLayout rl_ownerCard;
	private RelativeLayout rl_carCode;
	private RelativeLayout rl_carDrive;
	private RelativeLayout rl_danganBianHao;
	private RelativeLayout rl_filePhone;
	private RelativeLayout rl_cheliangZhengShu;
	private RelativeLayout rl_tiaoXingMa;
	private RelativeLayout rl_xingShiZhengHao;
	private RelativeLayout rl_drivingLicense;
	private RelativeLayout rl_drivingSecondLicense;
	private RelativeLayout rl_majorViolation;
	private RelativeLayout rl_majorSecondViolation;
	private RelativeLayout rl_verifyCode;

	private EditText et_carOwnerName;
	private EditText et_carOwnerPhone;
	private EditText et_jashiZhengHao;
	private EditText et_ownerCard;
	private EditText et_carCode;
	private EditText et_carDrive;
	private EditText et_danganBianHao;
	private EditText et_filePhone;
	private EditText et_cheliangZhengShu;
	private EditText et_xingShiZhengHao;
	private EditText et_verifyCode;

	private ImageView iv_tiaoXingMa;
	private ImageView iv_drivingLicense;
	private ImageView iv_drivingSecondLicense;
	private ImageView iv_majorViolation;
	private ImageView iv_majorSecondViolation;

	/**
	 * For the photo rows these views also store the photo: a non-null tag is the captured Bitmap,
	 * and a null tag means no photo has been taken.
	 */
	private TextView tv_tiaoXingMa;
	private TextView tv_drivingLicense;
	private TextView tv_drivingSecondLicense;
	private TextView tv_majorViolation;
	private TextView tv_majorSecondViolation;
	private TextView tv_verifyCode;

	private Button btn_submit;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_traffic_fine_pay_order_extra_info);
		// Must come before initViews, which dereferences trafficFineExtraData and
		// trafficFineCarInfo.
		initIntent();
		initNetwork();
		initTitle("补充资料");
		initNotice("");
		initViews();
	}

	/**
	 * init intent param
	 *
	 */
	public void initIntent() {
		trafficFineExtraData = (TrafficFineExtraData) getIntent().getSerializableExtra("trafficFineExtraData");
		trafficFineCarInfo = (TrafficFineCarInfo) getIntent().getSerializableExtra("trafficFineCarInfo");
		secondaryUniqueCode = getIntent().getStringExtra("secondaryUniqueCode");
		trafficFineRecords_checked = (ArrayList<TrafficFineRecord>) getIntent().getSerializableExtra("trafficFineRecords_checked");
	}

	/**
	 * init title
	 *
	 * @param titleName
	 */
	@Override
	public void initTitle(String titleName) {
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		Button btn_pre = (Button) findViewById(R.id.btn_pre);
		tv_title.setText(titleName);
		btn_pre.setOnClickListener(this);
	}

	public void initViews() {
		rl_carOwnerName = (RelativeLayout) findViewById(R.id.rl_carOwnerName);
		rl_carOwnerPhone = (RelativeLayout) findViewById(R.id.rl_carOwnerPhone);
		rl_jashiZhengHao = (RelativeLayout) findViewById(R.id.rl_jashiZhengHao);
		rl_ownerCard = (RelativeLayout) findViewById(R.id.rl_ownerCard);
		rl_carCode = (RelativeLayout) findViewById(R.id.rl_carCode);
		rl_carDrive = (RelativeLayout) findViewById(R.id.rl_carDrive);
		rl_danganBianHao = (RelativeLayout) findViewById(R.id.rl_danganBianHao);
		rl_filePhone = (RelativeLayout) findViewById(R.id.rl_filePhone);
		rl_cheliangZhengShu = (RelativeLayout) findViewById(R.id.rl_cheliangZhengShu);
		rl_tiaoXingMa = (RelativeLayout) findViewById(R.id.rl_tiaoXingMa);
		rl_xingShiZhengHao = (RelativeLayout) findViewById(R.id.rl_xingShiZhengHao);
		rl_drivingLicense = (RelativeLayout) findViewById(R.id.rl_drivingLicense);
		rl_drivingSecondLicense = (RelativeLayout) findViewById(R.id.rl_drivingSecondLicense);
		rl_majorViolation = (RelativeLayout) findViewById(R.id.rl_majorViolation);
		rl_majorSecondViolation = (RelativeLayout) findViewById(R.id.rl_majorSecondViolation);
		rl_verifyCode = (RelativeLayout) findViewById(R.id.rl_verifyCode);
		
		et_carOwnerName = (EditText) findViewById(R.id.et_carOwnerName);
		et_carOwnerPhone = (EditText) findViewById(R.id.et_carOwnerPhone);
		et_jashiZhengHao = (EditText) findViewById(R.id.et_jashiZhengHao);
		et_ownerCard = (EditText) findViewById(R.id.et_ownerCard);
		et_carCode = (EditText) findViewById(R.id.et_carCode);
		et_carDrive = (EditText) findViewById(R.id.et_carDrive);
		et_danganBianHao = (EditText) findViewById(R.id.et_danganBianHao);
		et_filePhone = (EditText) findViewById(R.id.et_filePhone);
		et_cheliangZhengShu = (EditText) findViewById(R.id.et_cheliangZhengShu);
		tv_tiaoXingMa = (TextView) findViewById(R.id.tv_tiaoXingMa);
		et_xingShiZhengHao = (EditText) findViewById(R.id.et_xingShiZhengHao);
		tv_drivingLicense = (TextView) findViewById(R.id.tv_drivingLicense);
		tv_drivingSecondLicense = (TextView) findViewById(R.id.tv_drivingSecondLicense);
		tv_majorViolation = (TextView) findViewById(R.id.tv_majorViolation);
		tv_majorSecondViolation = (TextView) findViewById(R.id.tv_majorSecondViolation);
		et_verifyCode = (EditText) findViewById(R.id.et_verifyCode);
		
		iv_tiaoXingMa = (ImageView) findViewById(R.id.iv_tiaoXingMa);
		iv_drivingLicense = (ImageView) findViewById(R.id.iv_drivingLicense);
		iv_drivingSecondLicense = (ImageView) findViewById(R.id.iv_drivingSecondLicense);
		iv_majorViolation = (ImageView) findViewById(R.id.iv_majorViolation);
		iv_majorSecondViolation = (ImageView) findViewById(R.id.iv_majorSecondViolation);
		
		tv_verifyCode = (TextView) findViewById(R.id.tv_verifyCode);
		
		btn_submit = (Button) findViewById(R.id.btn_submit);
		
		iv_tiaoXingMa.setOnClickListener(this);
		iv_drivingLicense.setOnClickListener(this);
		iv_drivingSecondLicense.setOnClickListener(this);
		iv_majorViolation.setOnClickListener(this);
		iv_majorSecondViolation.setOnClickListener(this);
		
		btn_submit.setOnClickListener(this);
		tv_verifyCode.setOnClickListener(this);
		tv_verifyCode.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		tv_verifyCode.setTextColor(getResources().getColor(R.color.template_10));
		
		// Photo rows pass their text view rather than an edit text, so the length hint lands on
		// the label that later holds the photo.
		visibileViewByLen(trafficFineExtraData.getCarOwnerLen(), rl_carOwnerName, et_carOwnerName);
		visibileViewByLen(trafficFineExtraData.getCarOwnerPhoneLen(), rl_carOwnerPhone, et_carOwnerPhone);
		visibileViewByLen(trafficFineExtraData.getJashiZhengHaoLen(), rl_jashiZhengHao, et_jashiZhengHao);
		visibileViewByLen(trafficFineExtraData.getOwnerCardLen(), rl_ownerCard, et_ownerCard);
		visibileViewByLen(trafficFineExtraData.getCarCodeLen(), rl_carCode, et_carCode);
		visibileViewByLen(trafficFineExtraData.getCarDriveLen(), rl_carDrive, et_carDrive);
		visibileViewByLen(trafficFineExtraData.getFilePhoneLen(), rl_filePhone, et_filePhone);
		visibileViewByLen(trafficFineExtraData.getDanganBianHaoLen(), rl_danganBianHao, et_danganBianHao);
		visibileViewByLen(trafficFineExtraData.getCheliangZhengShuLen(), rl_cheliangZhengShu, et_cheliangZhengShu);
		visibileViewByLen(trafficFineExtraData.getTiaoXingMaLen(), rl_tiaoXingMa, tv_tiaoXingMa);
		visibileViewByLen(trafficFineExtraData.getXingShiZhengHaoLen(), rl_xingShiZhengHao, et_xingShiZhengHao);
		visibileViewByLen(trafficFineExtraData.getDrivingLicense(), rl_drivingLicense, tv_drivingLicense);
		visibileViewByLen(trafficFineExtraData.getDrivingSecondLicense(), rl_drivingSecondLicense, tv_drivingSecondLicense);
		visibileViewByLen(trafficFineExtraData.getMajorViolation(), rl_majorViolation, tv_majorViolation);
		visibileViewByLen(trafficFineExtraData.getMajorSecondViolation(), rl_majorSecondViolation, tv_majorSecondViolation);
		visibileViewByLen(trafficFineExtraData.getVerifyCodeLen(), rl_verifyCode, et_verifyCode);
	}
	/**
	 * 根据规定长度设置显示，隐藏
	 * @param len 规定的长度
	 * @param relativeLayout 隐藏、显示的rl
	 * @param textView 要显示提示长度的view 
	 */
	public void visibileViewByLen(String len, RelativeLayout relativeLayout, TextView textView) {
		// For example, len "6" shows the row and turns a hint "车架号" into "车架号(后6位)", while "0"
		// removes the row from the layout.
		if ("0".equals(len)) {
			relativeLayout.setVisibility(View.GONE);
		} else if ("99".equals(len)) {
			relativeLayout.setVisibility(View.VISIBLE);
		} else {
			relativeLayout.setVisibility(View.VISIBLE);
			textView.setHint(textView.getHint().toString() + "(后" +len+"位)");
		}
		
		// Only the car code and driver number fields are prefilled, and only when the stored value
		// has exactly len characters, e.g. a six-character car code with len "6".
		if (textView.getId() == R.id.et_carCode) {
			if (trafficFineCarInfo.getCarCode().length() == Integer.parseInt(len)) {
				textView.setText(trafficFineCarInfo.getCarCode());
			}
		} else if (textView.getId() == R.id.et_carDrive) {
			if (trafficFineCarInfo.getCarDriverNumber().length() == Integer.parseInt(len)) {
				textView.setText(trafficFineCarInfo.getCarDriverNumber());
			}
		}
	}

	/**
	 * 拍照
	 */
	public void selectImage() {
		// The camera writes the full photo to the fixed Constants.imageUri, which onActivityResult
		// reads back when the result carries no URI.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// 指定存放拍摄照片的位置
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.parse(Constants.imageUri));
		startActivityForResult(intent, CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE);
	}
	/**
	 * 拍照成功后返回的数据
	 * @param bitmap
	 */
	public void reciveImage(Bitmap bitmap) {
		// Each case stores the bitmap on the label paired with the clicked image view, underlines
		// it in the link color and makes it clickable to preview; an unmatched id drops the image.
		switch (currentClickViewId) {
		case R.id.iv_tiaoXingMa:
			tv_tiaoXingMa.setTag(bitmap);
			tv_tiaoXingMa.setTextColor(getResources().getColor(R.color.template_10));
			tv_tiaoXingMa.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			tv_tiaoXingMa.setOnClickListener(this);
			break;
		case R.id.iv_drivingLicense:
			tv_drivingLicense.setTag(bitmap);
			tv_drivingLicense.setTextColor(getResources().getColor(R.color.template_10));
			tv_drivingLicense.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			tv_drivingLicense.setOnClickListener(this);
			break;
		case R.id.iv_drivingSecondLicense:
			tv_drivingSecondLicense.setTag(bitmap);
			tv_drivingSecondLicense.setTextColor(getResources().getColor(R.color.template_10));
			tv_drivingSecondLicense.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			tv_drivingSecondLicense.setOnClickListener(this);
			break;
		case R.id.iv_majorViolation:
			tv_majorViolation.setTag(bitmap);
			tv_majorViolation.setTextColor(getResources().getColor(R.color.template_10));
			tv_majorViolation.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			tv_majorViolation.setOnClickListener(this);
			break;
		case R.id.iv_majorSecondViolation:
			tv_majorSecondViolation.setTag(bitmap);
			tv_majorSecondViolation.setTextColor(getResources().getColor(R.color.template_10));
			tv_majorSecondViolation.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			tv_majorSecondViolation.setOnClickListener(this);
			break;
		default:
			break;
		}
	}
	/**
	 * 显示拍照结果
	 * @param view
	 */
	public void showImage(View view) {
		// Only reached from labels that got a click listener in reciveImage, so the tag already
		// holds a Bitmap.
		ImageView imageView = new ImageView(this);
		imageView.setImageBitmap((Bitmap) view.getTag());
		new AlertDialog.Builder(this).setTitle(" ").setView(imageView)
				.setPositiveButton("返回", null).show();
	}
	/**
	 * 发送验证码
	 */
	public void sendSMS() {
		// handleResult branches on this same action name to read the reply.
		payInfo.setDoAction("TrafficSMS");
		AddHashMap("merchantId", "0000000096");
		AddHashMap("productId", "0000000000");
		// The single-argument URLEncoder.encode uses the platform default charset for the car
		// number.
		AddHashMap("carNumber", URLEncoder.encode(trafficFineCarInfo.getCarNumber()));
		// The countdown below starts right after the request, whatever the reply turns out to be.
		startAction(getString(R.string.msg_wait_to_load), false);
		
		// A one-element array lets the anonymous Runnable decrement a value captured from this
		// method.
		final int[] remainTime = {99};
		tv_verifyCode.setText("请等待"+ remainTime[0] + "秒");
		tv_verifyCode.setTextColor(getResources().getColor(R.color.FONT_DARK_PINK1));
		// Disabled so the code cannot be requested again until the countdown ends.
		tv_verifyCode.setEnabled(false);
		timer = new Timer();
		TimerTask timerTask = new TimerTask() {
			@Override
			public void run() {
				// TimerTask runs on the timer's own thread, so the view updates are posted to the
				// UI thread.
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// The first tick shows 98; on the 99th tick, about 99 seconds in, the
						// count reaches 0, the link text and color come back, and the timer is
						// cancelled.
						remainTime[0]--;
						tv_verifyCode.setText("请等待"+ remainTime[0] + "秒");
						if(remainTime[0] < 1){
							tv_verifyCode.setText("获取验证码");
							tv_verifyCode.setTextColor(TrafficFinePayOrderExtraInfoActivity.this.getResources().getColor(R.color.template_10));
							tv_verifyCode.setEnabled(true);
							timer.cancel();
							timer.purge();
						}
					}
				});
			}
		};
		// The first tick comes one second after scheduling, then one every second.
		timer.schedule(timerTask, 1000, 1000);
	}
	/**
	 * 上传图片
	 */
	public void uploadImage(){
		// Each photo is turned into bytes by ImageUtils, Base64-encoded and URL-encoded; a row
		// without a photo sends an empty string.
		payInfo.setDoAction("TrafficPictureUpload");
		AddHashMap("carNumber", URLEncoder.encode(trafficFineCarInfo.getCarNumber()));
		// The key tiaoXingMaLen carries the image itself here, and the reply returns its URL under
		// the same name.
		AddHashMap("tiaoXingMaLen", tv_tiaoXingMa.getTag() == null ? "" : URLEncoder.encode(Base64Utils.encode(ImageUtils.bitmap2Bytes((Bitmap) tv_tiaoXingMa.getTag()))));
		AddHashMap("drivingLicense", tv_drivingLicense.getTag() == null ? "" : URLEncoder.encode(Base64Utils.encode(ImageUtils.bitmap2Bytes((Bitmap) tv_drivingLicense.getTag()))));
		AddHashMap("drivingSecondLicense", tv_drivingSecondLicense.getTag() == null ? "" : URLEncoder.encode(Base64Utils.encode(ImageUtils.bitmap2Bytes((Bitmap) tv_drivingSecondLicense.getTag()))));
		AddHashMap("majorViolation", tv_majorViolation.getTag() == null ? "" : URLEncoder.encode(Base64Utils.encode(ImageUtils.bitmap2Bytes((Bitmap) tv_majorViolation.getTag()))));
		AddHashMap("majorSecondViolation", tv_majorSecondViolation.getTag() == null ? "" : URLEncoder.encode(Base64Utils.encode(ImageUtils.bitmap2Bytes((Bitmap) tv_majorSecondViolation.getTag()))));
		startAction(getString(R.string.msg_wait_to_load), false);
	}
	/**
	 * 提交之前检查
	 */
	public void makeOrderCheckData(){
		// Any visible photo row sends the upload first, even if no photo was taken; makeOrder then
		// follows from the upload reply in handleResult.
		if (rl_tiaoXingMa.getVisibility() == View.VISIBLE
				|| rl_drivingLicense.getVisibility() == View.VISIBLE
				|| rl_drivingSecondLicense.getVisibility() == View.VISIBLE
				|| rl_majorViolation.getVisibility() == View.VISIBLE
				|| rl_majorSecondViolation.getVisibility() == View.VISIBLE ) {
			uploadImage();
		} else {
			makeOrder();
		}
	}
	/**
	 * 创建订单
	 */
	public void makeOrder() {
		// Reached directly from makeOrderCheckData or from the upload reply, after the photo URLs
		// are stored.
		payInfo.setDoAction("ViolationOrder");
		AddHashMap("merchantId", "0000000096");
		AddHashMap("productId", "0000000000");
		// Falls back to an empty string when no phone number is stored in settings.
		AddHashMap("mobileNo", mSettings.getString("BINDPHONENUM", ""));
		AddHashMap("carNumber", URLEncoder.encode(trafficFineCarInfo.getCarNumber()));
		AddHashMap("secondaryUniqueCode", secondaryUniqueCode);
		AddHashMap("carCode", this.et_carCode.getText().toString());
		AddHashMap("carDriveNumber", this.et_carDrive.getText().toString());
		AddHashMap("cardNo", this.et_jashiZhengHao.getText().toString().trim());
		// Among the text fields, only the owner name is URL-encoded.
		AddHashMap("name", URLEncoder.encode(this.et_carOwnerName.getText().toString().trim()));
		AddHashMap("phone", this.et_carOwnerPhone.getText().toString().trim());
		AddHashMap("fileNumber", this.et_danganBianHao.getText().toString());
		AddHashMap("filePhone", this.et_filePhone.getText().toString().trim());
		AddHashMap("cheliangZhengShu", this.et_cheliangZhengShu.getText().toString().trim());
		AddHashMap("xingShiZhengHao", this.et_xingShiZhengHao.getText().toString().trim());
		
		// These URLs are set only by the upload reply, so they are sent only for rows where a
		// photo is held in the tag.
		AddHashMap("qRCode", tv_tiaoXingMa.getTag() == null ? "" : url_tiaoXingMa);
		AddHashMap("drivingUrl", tv_drivingLicense.getTag() == null ? "" : url_drivingLicense);
		AddHashMap("drivingSecondUrl", tv_drivingSecondLicense.getTag() == null ? "" :url_drivingSecondLicense);
		AddHashMap("driverUrl", tv_majorViolation.getTag() == null ? "" : url_majorViolation);
		AddHashMap("driverSecondUrl", tv_majorSecondViolation.getTag() == null ? "" : url_majorSecondViolation);
		AddHashMap("verifyCode", this.et_verifyCode.getText().toString().trim());
		startAction(getString(R.string.msg_wait_to_load), false);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result code of 128 instead comes back from the payment screen started in handleResult.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE || requestCode == IMAGE_PHOTO) {
				Bitmap bitmap;
				Uri uri = null;
				try {
					// A result that carries a URI is used directly; for the camera, a result
					// without one means the photo is in the fixed output file.
					if (data != null && data.getData() != null)
						uri = data.getData();
					if ((uri == null)
							&& requestCode == CAPTURE_IMAGE_ACTIVITY_REQUEST_CODE) {

						uri = Uri.parse(Constants.imageUri);
					}
					bitmap = MediaStore.Images.Media.getBitmap(
							getContentResolver(), uri);
					// The image is resized before reciveImage stores it, and any failure,
					// OutOfMemoryError included, is only logged, leaving the row without a photo.
					bitmap = ImageUtils.resizeBitmap(bitmap, 400);

					reciveImage(bitmap);
				} catch (OutOfMemoryError e) {
					Log.e("e", e.toString());
				} catch (Exception e) {
					Log.e("e", e.toString());
				}

			}
		} else if(resultCode == 128) {
			// Passes 128 back to this screen's caller and closes it, so the flow unwinds past this
			// screen.
			setResult(128);
			finish();
		}
	}

	@Override
	public void onClick(View v) {
		// Recorded before the switch so reciveImage can route a camera result back to the clicked
		// image view.
		currentClickViewId = v.getId();

		switch (v.getId()) {
			case R.id.tv_verifyCode:
				sendSMS();
				break;
			case R.id.tv_tiaoXingMa:
			case R.id.tv_drivingLicense:
			case R.id.tv_drivingSecondLicense:
			case R.id.tv_majorViolation:
			case R.id.tv_majorSecondViolation:
				showImage(v);
				break;
			case R.id.iv_tiaoXingMa:
			case R.id.iv_drivingLicense:
			case R.id.iv_drivingSecondLicense:
			case R.id.iv_majorViolation:
			case R.id.iv_majorSecondViolation:
				// Every photo row opens the camera; the gallery request code is never used to
				// start an activity here.
				selectImage();
				break;
			case R.id.btn_submit:
				// Either uploads the photos or places the order, depending on which photo rows are
				// visible.
				makeOrderCheckData();
				break;
			case R.id.btn_pre:
				finish();
				break;

			default:
				break;
		}
	}

	@Override
	protected void onDestroy() {
		// The countdown stops with the screen, so no tick reaches a closed screen.
		if (timer != null) {
			timer.cancel();
		}
		super.onDestroy();
	}

	/**
	 * Json解析
	 */
	@Override
	protected void handleResult(EpaymentXMLData xmlData) {
		// The branch follows the last action set on payInfo, so a reply is always read as
		// belonging to the most recent request.
		if ("TrafficSMS".equals(payInfo.getDoAction())) {
			String jsonStr = xmlData.getJSONData();
			try {
				JSONObject resultBean = new JSONObject(jsonStr).getJSONObject("resultBean");
				String result = resultBean.getString("RESULT");
				// Only success shows the server message; any other result code is silent, and a
				// malformed reply is just printed.
				if ("0000".equals(result)) {
					showToastSuccess(resultBean.getString("RESULT_MSG"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if ("TrafficPictureUpload".equals(payInfo.getDoAction())) {
			String jsonStr = xmlData.getJSONData();
			Gson gson = new Gson();
			// Gson maps the whole JSON reply onto TrafficFineExtraImage, and returns null for an
			// empty reply.
			TrafficFineExtraImage trafficFineExtraImage = gson.fromJson(jsonStr,
					new TypeToken<TrafficFineExtraImage>() {}.getType());
			// An empty reply gives no photo URLs, so no order is placed.
			if (trafficFineExtraImage == null) {
				showToast("图片上传失败");
				return;
			}
			// The URLs are stored before makeOrder runs, since makeOrder reads them; makeOrder
			// also switches the action to ViolationOrder, so its reply takes the last branch.
			url_tiaoXingMa = trafficFineExtraImage.getTiaoXingMaLen();
			url_drivingLicense = trafficFineExtraImage.getDrivingLicense();
			url_drivingSecondLicense = trafficFineExtraImage.getDrivingSecondLicense();
			url_majorViolation = trafficFineExtraImage.getMajorViolation();
			url_majorSecondViolation = trafficFineExtraImage.getMajorSecondViolation();

			makeOrder();
		} else if ("ViolationOrder".equals(payInfo.getDoAction())) {
			String jsonStr = xmlData.getJSONData();
			try {
				JSONObject resultBean = new JSONObject(jsonStr).getJSONObject("resultBean");
				String result = resultBean.getString("RESULT");
				if ("0000".equals(result)) {
					// On success the order id, amount, checked records and car info go to the
					// payment screen, whose result returns to onActivityResult.
					String orderId = resultBean.getString("orderId");
					String orderAmt = resultBean.getString("orderAmt");
					Intent intent_payorder = new Intent(TrafficFinePayOrderExtraInfoActivity.this, TrafficFinePayOrderActivity.class);
					intent_payorder.putExtra("orderId", orderId);
					intent_payorder.putExtra("orderAmt", orderAmt);
					intent_payorder.putExtra("trafficFineRecords_checked", trafficFineRecords_checked);
					intent_payorder.putExtra("trafficFineCarInfo", trafficFineCarInfo);
					startActivityForResult(intent_payorder, 0);
				} else {
					// Any result other than "0000" shows the server's message and keeps the user
					// on this screen.
					showToast(resultBean.getString("RESULT_MSG"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
}
