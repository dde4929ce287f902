/*
 * Shows a collection QR code for the WeChat, Alipay or UnionPay channel chosen on the previous
 * screen, then waits for the payer. onCreate must read the type and money extras before the views
 * and the request use them; initData then raises screen brightness and sends a PASM01 request
 * through the base activity. handleResult tells replies apart by payInfo's current action. The
 * PASM01 reply draws the code and starts PASM02 polling. Each poll reply either schedules the next
 * poll or stops, with readTradeState opening the finish screen on a paid status. onDestroy
 * restores the saved brightness and interrupts a pending poll.
 */
package com.vallanor.impay.supercollection;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.encoder.MoneyEncoder;
import com.vallanor.impay.service.MyService;
import com.vallanor.impay.ui.yjqb.R;
import com.vallanor.impay.utils.UIUitls;
import com.vallanor.impay.utils.Utils;
import com.vallanor.impay.xml.EpaymentXMLData;

import org.json.JSONException;
import org.json.JSONObject;

public class SuperCollectionQRCodeActivity extends BaseActivity implements View.OnClickListener{

	private String type = "";
	private String money = "";
	private RelativeLayout rl_content;
	/**
	 * Chosen once when the class loads: a path under external storage when it is mounted,
	 * otherwise a path from the root.
	 */
	private static String imagePath = "";
	private ImageView iv_qrcode;
	private int original_screen_brightness;
	/**
	 * Shared across all polls of this screen, so each call of pollTradeState continues the
	 * schedule where the previous one left off.
	 */
	private int pollTime = 10000;
	private Thread pollThread;
	
	static{
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			imagePath = "/" + Environment.getExternalStorageDirectory().getPath()+"/demopay/demopay_pay_qr.jpg";
		}else{
			imagePath = "/demopay/demopay_pay_qr.jpg";
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_super_collection_qrcode);
		
		initNetwork();
		initIntent();
		initTitle();
		initViews();
		initData();
	}

	@Override
	protected void onDestroy() {
		UIUitls.setScreenBrightness(this, original_screen_brightness);
		// 轮询线程不再等待，醒来即见页面已销毁而结束
		if (pollThread != null)
			pollThread.interrupt();
		super.onDestroy();
	}
	
	public void initIntent(){
		type = getIntent().getStringExtra("type");
		money = getIntent().getStringExtra("money");
	}
	
	public void initTitle(){
		initTitle(getIntent().getStringExtra("title"));
		findViewById(R.id.btn_pre).setOnClickListener(this);
		findViewById(R.id.btn_info).setVisibility(View.GONE);
	}

	public void initViews(){
		TextView tv_scan = (TextView)findViewById(R.id.tv_scan);
		TextView tv_money = (TextView)findViewById(R.id.tv_money);
		TextView iv_logo = (TextView)findViewById(R.id.iv_logo);
		TextView tv_hint = (TextView)findViewById(R.id.tv_hint);
		iv_qrcode = (ImageView)findViewById(R.id.iv_qrcode);
		rl_content = (RelativeLayout)findViewById(R.id.rl_content);

		if(type.equals(SuperCollectionActivity.Type.WX.toString())){
			iv_logo.setBackgroundResource(R.drawable.logo_super_collection_wx);
			iv_logo.setText("");
			tv_hint.setText("请客户使用微信扫一扫完成支付");
		}else if(type.equals(SuperCollectionActivity.Type.ALIPAY.toString())){
			iv_logo.setBackgroundResource(R.drawable.logo_super_collection_alipay);
			iv_logo.setText("");
			tv_hint.setText("请客户使用支付宝扫一扫完成支付");
		}else if(type.equals(SuperCollectionActivity.Type.UNIONPAY.toString())){
			iv_logo.setBackgroundResource(0);
			iv_logo.setText("亲爱的用户,银联扫码业务现调整为T+1到账,请用户在次工作日查收您的默认收款卡.");
			tv_hint.setText("支持使用以下APP扫码支付\n\n"
					+ "银联钱包、中行、交行、光大、平安、民生、工行、建行、招行、兴业、"
					+ "浦发、华夏、广发");
			tv_hint.setGravity(Gravity.CENTER);
			tv_hint.setTextColor(Color.parseColor("#206aa1"));
		}

		tv_money.setText(MoneyEncoder.decodeFormat(money));

		tv_scan.setOnClickListener(this);
	}
	
	public void initData(){
		// Saved before setting 255, the top of the brightness range, so that onDestroy can put it
		// back.
		original_screen_brightness = UIUitls.getScreenBrightness(this);
		UIUitls.setScreenBrightness(this, 255);
		payInfo.setDoAction("PASM01");
		AddHashMap("mobileNo", mSettings.getString("BINDPHONENUM", ""));
		AddHashMap("pay_type", getPayType());
		AddHashMap("trans_amt", money);
		AddHashMap("merchantId", "0000000099");
		AddHashMap("productId", "0000000000");
		startAction("正在生成二维码,请稍候...", false);
	}
	
	public String getPayType(){
		return getPayType(type);
	}

	/**
	 * Maps a channel name to the request's pay_type code; any other name gives an empty string.
	 */
	public static String getPayType(String type){
		String pay_type = "";
		if (type.equals(SuperCollectionActivity.Type.WX.toString())) {
			pay_type = "PA009";
		} else if (type.equals(SuperCollectionActivity.Type.ALIPAY.toString())) {
			pay_type = "PA003";
		} else if (type.equals(SuperCollectionActivity.Type.UNIONPAY.toString())) {
			pay_type = "YL001";
		}
		return pay_type;
	}
	
	public void startService(){
    	Intent intent = new Intent(this,MyService.class);
    	intent.putExtra("class", getClass().getSimpleName());
    	intent.putExtra("order_no", "");
    	startService(intent);
    }
	
	public void pollTradeState(final String orderNo) {
		pollThread = new Thread(new Runnable() {
			public void run() {
				// With pollTime starting at 10000, polls 1 to 11 each wait 10 s. Poll 12 waits 120
				// s and sets pollTime to 180000, and poll 13 waits 180 s and sets it to 270000.
				// The compound assignment truncates the product back to int.
				try {
					// fixed 10s steps up to 2 minutes, then back off by 1.5x
					if (pollTime < 60000 * 2) {
						Thread.sleep(10000);
						pollTime += 10000;
					} else {
						Thread.sleep(pollTime);
						pollTime*=1.5;
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				// The poll reuses payInfo and replaces its action with PASM02, which is how
				// handleResult recognises the reply.
				if (payInfo != null && !isDestroyed()) {
					payInfo.setDoAction("PASM02");
					AddHashMap("mobileNo",
							mSettings.getString("BINDPHONENUM", ""));
					AddHashMap("orderNo", orderNo);
					AddHashMap("pay_type", getPayType());
					startAction("a", false);
				}
			}
		});
		pollThread.start();
	}
	
	public void createQRCode(String qrResult){
		// Draws a square code as wide as the screen; a null bitmap leaves the image view empty,
		// which the save branch of onClick checks.
		int screen_w = Utils.getScreenMetrics(this).widthPixels;
		Bitmap bitmap = Utils.createImage(qrResult, screen_w, screen_w);
		if (bitmap != null) {
			iv_qrcode.setImageBitmap(bitmap);
		}
	}
	
	@Override
	protected void handleResult(EpaymentXMLData xmlData) {
		if ("PASM01".equals(payInfo.getDoAction())) {
			String oldData = xmlData.getOldData();
			// Fields are separated by '|'. Index 0 is used as the order number for polling and
			// index 5 as the code content, so a reply with fewer than six fields gives no code and
			// no polling.
			String[] result = oldData.split("\\|");
			if (result.length > 5) {
				createQRCode(result[5]);
				pollTradeState(result[0]);
			}
		} else if ("PASM02".equals(payInfo.getDoAction())) {
			String[] result = readTradeState(this, xmlData);
			// Status 0 or 1 schedules another poll. Status 2, 3, 4 or any other value stops
			// polling, and so does a short or unreadable reply.
			if (result.length > 4 && ("0".equals(result[4]) || "1".equals(result[4]))) {
				pollTradeState(result[0]);
			}
		}
	}

	/**
	 * Reads the trade of a PASM02 or PASM03 reply, resultBean "orderId|merchantName|date|money|status":
	 * paid (2) opens the trade finish and closes the screen, failed (3, 4) says so. Gives the fields.
	 */
	static String[] readTradeState(BaseActivity activity, EpaymentXMLData xmlData) {
		String jsonData = xmlData.getJSONData();
		// Stays empty if the JSON cannot be read or a null is hit, so the callers' length checks
		// fail and nothing is opened.
		String[] result = {};
		try {
			JSONObject jsonObject = new JSONObject(jsonData);
			String resultBean = jsonObject.getString("resultBean");
			result = resultBean.split("\\|");
			if (result.length > 4) {
				if ("2".equals(result[4])) {
					Intent intent = new Intent(activity,
							SuperCollectionTradeFinishActivity.class);
					intent.putExtra("orderId", result[0]);
					// The extra key is spelled merchartName, so the finish screen has to read the
					// same spelling.
					intent.putExtra("merchartName", result[1]);
					intent.putExtra("date", result[2]);
					intent.putExtra("money", result[3]);
					activity.startActivity(intent);
					activity.finish();
				} else if ("3".equals(result[4])) {
					activity.showToast("交易失败");
				} else if ("4".equals(result[4])) {
					activity.showToast("入账失败");
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public void onClick(View v) {
		Animation shake = AnimationUtils.loadAnimation(this,R.anim.scale1);// ui组件的动画效果
		v.startAnimation(shake);
		switch (v.getId()) {
		case R.id.tv_scan:
		{
			// Hands the same type and money to the scan screen and closes this one, which also
			// restores brightness and stops polling through onDestroy.
			Intent intent = new Intent(this,SuperCollectionScanActivity.class);
			intent.putExtra("type", type);
			intent.putExtra("money", money);
			startActivity(intent);
			finish();
		}
			break;
		case R.id.btn_info:
			if(iv_qrcode.getDrawable()==null){
				showToast("sorry，未能成功生成二维码！");
			}else{
				UIUitls.getImageFile(this, rl_content, imagePath);
				showToastSuccess("二维码已保存至相册！");
			}
			break;
		case R.id.btn_pre:
			finish();
			break;
		}
	}

}
