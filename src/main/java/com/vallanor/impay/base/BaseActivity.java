/*
 * Runs one payment-server request at a time on a background thread for the app's screens and
 * routes each reply back to the UI thread. A subclass calls initNetwork, sets the action on
 * payInfo, adds parameters with AddHashMap, then calls startAction, startActionForJson or
 * startActionForQZ. doAction hands payInfo and params to ActionRunnable, which posts through
 * HttpsUtils and sends the reply to myMessageHandler. There, result codes choose between
 * handleResult, onError with a toast, and a re-login dialog. The isRunning flag and actionThread
 * are shared by these steps and let a cancelled or superseded request's reply be dropped, while
 * lifecycle hooks register each screen with AppManager and keep the transaction log number in
 * SharedPreferences.
 */
package com.vallanor.impay.base;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vallanor.impay.data.ConfigureInfo;
import com.vallanor.impay.data.NoticeInfo;
import com.vallanor.impay.data.PayInfo;
import com.vallanor.impay.encoder.MoneyEncoder;
import com.vallanor.impay.https.HttpsUtils;
import com.vallanor.impay.protocol.CommonResponse;
import com.vallanor.impay.protocol.CommonResponse2;
import com.vallanor.impay.protocol.IntroduceResponse;
import com.vallanor.impay.redpacket.RedPacketActivity;
import com.vallanor.impay.redpacket.RedPacketShareActivity;
import com.vallanor.impay.redpacket.RedPacketWebViewActivity;
import com.vallanor.impay.sdk.CommonPayResultCodeSDK;
import com.vallanor.impay.ui.rongfutong.HandSignActivity;
import com.vallanor.impay.ui.rongfutong.LoginActivity;
import com.vallanor.impay.ui.rongfutong.NoticeActivity;
import com.vallanor.impay.ui.rongfutong.ResetPasswordActivity;
import com.vallanor.impay.ui.yjqb.R;
import com.vallanor.impay.utils.CryptoUtils;
import com.vallanor.impay.utils.LogUtil;
import com.vallanor.impay.utils.Utils;
import com.vallanor.impay.view.MyToast;
import com.vallanor.impay.xml.EpaymentXMLData;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.commons.lang.StringUtils;
import org.json.simple.parser.ParseException;

public abstract class BaseActivity extends Activity {
	protected String TAG = "TAG";
	public EpaymentXMLData mEXMLData = null;
	public PayInfo payInfo = null;
	private ProgressDialog mProDialog = null;
	private HttpsUtils mHttpsUtil;
	public ArrayList<HashMap<String, Object>> params;
	/**
	 * Static, so every screen shares one instance; each onCreate reloads it from the
	 * "SETTINGINFOS" file, and worker threads read and write it too.
	 */
	public static SharedPreferences mSettings = null; // 存放配置文件信息
	protected String infoStr;
	private Button btn_info, btn_pre;
	private RadioButton rdbtn_device;
	private BroadcastReceiver headsetPlugReceiver;
	/**
	 * Static; reassigned in onCreate, onStart and onResume, so it refers to the screen most
	 * recently created, started or resumed.
	 */
	public static Context activityContext;
	private ConfigureInfo configureInfo;
	/**
	 * Error text of the last accepted request, copied over from the worker thread; an empty string
	 * means the HTTP call raised no exception, which both result branches test with equals("").
	 */
	public String strException = "";
	/**
	 * True from doAction until the handler takes the reply, the progress dialog is cancelled or
	 * clear() runs; while it is true doAction ignores new requests.
	 */
	public boolean isRunning = false;
	/**
	 * Thread of the newest request; ActionRunnable and the handler compare against it to tell a
	 * current reply from a stale one.
	 */
	public Thread actionThread = null;
	private boolean isXML = true; // false则返回JsonString
	private boolean isDirect = true; // false则走潜在客户
	private boolean isCancel = false; // false该Dialog为非全局性dialog，true则为全局性dialog
	/**
	 * Created lazily by the JSON branch of the handler and reused for later replies;
	 * CommonResponse2 serves only EnquiryOrder.
	 */
	private CommonResponse commonResponse = null;
	private CommonResponse2 commonResponse2 = null;

	private boolean isCheckStatus = true;

	/**
	 * 设置是否检查状态的标志
	 * 
	 * @param isNeedCheckStatus
	 */
	public void setIsCheckStatus(boolean isNeedCheckStatus) {
		isCheckStatus = isNeedCheckStatus;
	}

	/**
	 * Settings are loaded before the log-number check because the restore reads "TRANS_LOG_NO"
	 * from them; getTransLogNo must return a decimal string or Long.parseLong throws.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TAG = this.getClass().getName();
		activityContext = this;
		Constants.IS_APP_OUT = true;
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		mSettings = getSharedPreferences("SETTINGINFOS", Context.MODE_PRIVATE);
		// Written with commit, so the flag is false on disk before the screen goes on.
		mSettings.edit().putBoolean("quit_funtion", false).commit();
		// 交易日志存在内存里，所以内存清掉后制存用户重启app后的交易日志号不会是0
		if (Long.parseLong(CryptoUtils.getInstance().getTransLogNo()) == 0) {
			CryptoUtils.getInstance().setTransLogNo(
					mSettings.getLong("TRANS_LOG_NO", 0));
		}
		// Each screen owns its own parameter list, so requests from different screens never share
		// parameters.
		params = new ArrayList<HashMap<String, Object>>();
		AppManager.getAppManager().addActivity(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		activityContext = this;
		// Runs on every onStart, after the subclass has set its layout, because initTemplate looks
		// views up by id.
		initTemplate();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		activityContext = this;
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// Clearing isRunning first means a reply still in flight is neither posted by
		// ActionRunnable nor handled by myMessageHandler once the screen is gone, and the dialog
		// is dismissed before the window goes away.
		clear();
		if (headsetPlugReceiver != null) {
			this.unregisterReceiver(headsetPlugReceiver);
		}
		// 调用此方法垃圾回收
		System.gc();
		AppManager.getAppManager().finishActivity(this);
		super.onDestroy();
	}

	/**
	 * Only for templates t10, t11, t6 and t12, and never on the red packet screens, the title text
	 * and title bar get the template_10 colour and include1 is stretched to the parent's width;
	 * each view is skipped when the layout lacks it.
	 */
	public void initTemplate() {
		if (!(this instanceof RedPacketActivity || this instanceof RedPacketShareActivity)
				&& ("t10".equals(Utils.getResourcesString(this, "template"))
						|| "t11".equals(Utils.getResourcesString(this,
								"template"))
						|| "t6".equals(Utils.getResourcesString(this,
								"template")) || "t12"
							.equals(Utils.getResourcesString(this,
									"template")))) {
			TextView tvTitle = (TextView) findViewById(R.id.tv_title);
			if (null != tvTitle) {
				tvTitle.setBackgroundColor(getResources().getColor(
						R.color.template_10));
			}

			RelativeLayout rltitle = (RelativeLayout) findViewById(R.id.rltitle);
			if (null != rltitle) {
				rltitle.setBackgroundColor(getResources().getColor(
						R.color.template_10));
			}

			LinearLayout include1 = (LinearLayout) findViewById(R.id.include1);
			if (null != include1) {
				ViewGroup.LayoutParams params = include1.getLayoutParams();
				params.width = ViewGroup.LayoutParams.MATCH_PARENT;
				include1.setLayoutParams(params);
			}

		}
	}

	/**
	 * On a HEADSET_PLUG broadcast, a state extra of 0 unchecks rdbtn_device and 1 checks it; any
	 * other value or a missing extra leaves it as it is. onDestroy unregisters the receiver.
	 */
	private void registerHeadsetPlugReceiver() {
		headsetPlugReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.hasExtra("state")) {
					if (intent.getIntExtra("state", 0) == 0) {
						rdbtn_device.setChecked(false);
					} else if (intent.getIntExtra("state", 0) == 1) {
						rdbtn_device.setChecked(true);
					}
				}
			}
		};
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("android.intent.action.HEADSET_PLUG");
		this.registerReceiver(headsetPlugReceiver, intentFilter);
	}

	/**
	 * Makes btn_pre close the screen; a layout without btn_pre is left alone.
	 */
	public void clickPreButton() {
		btn_pre = (Button) findViewById(R.id.btn_pre);
		if (btn_pre != null) {
			btn_pre.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					BaseActivity.this.finish();
				}
			});
		}
	}

	public void clickPreButton(View.OnClickListener clickListener) {
		btn_pre = (Button) findViewById(R.id.btn_pre);
		if (btn_pre != null) {
			btn_pre.setOnClickListener(clickListener);
		}
	}

	/**
	 * Shows btn_info only when the "intro" setting parses and holds a notice whose code equals
	 * noticeCode; that notice's content is kept in infoStr and opened in NoticeActivity on click.
	 * A blank setting, no match or a ParseException hides the button, though the click listener is
	 * attached in every case.
	 */
	public void initNotice(String noticeCode) {
		btn_info = (Button) findViewById(R.id.btn_info);
		if (btn_info != null) {
			btn_info.setVisibility(View.VISIBLE);
			mSettings = getSharedPreferences("SETTINGINFOS",
					Context.MODE_PRIVATE);
			if (StringUtils.isBlank(mSettings.getString("intro", "")))
				btn_info.setVisibility(View.GONE);
			else {
				IntroduceResponse introResponse = new IntroduceResponse();
				try {
					introResponse
							.parseResponse(mSettings.getString("intro", ""));
					ArrayList<NoticeInfo> introList = introResponse.getList();
					int i;
					// The first matching code wins; without a match the loop ends with i equal to
					// the list size, which the next check uses to hide the button.
					for (i = 0; i < introList.size(); i++)
						if (introList.get(i).getCode().equals(noticeCode)) {
							LogUtil.printInfo(introList.get(i).getContent());
							infoStr = introList.get(i).getContent();
							break;
						}
					if (i == introList.size())
						btn_info.setVisibility(View.GONE);
				} catch (ParseException e) {
					e.printStackTrace();
					btn_info.setVisibility(View.GONE);
				}
			}
			btn_info.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(BaseActivity.this,
							NoticeActivity.class).putExtra("notice", infoStr));
				}
			});
		}
	}

	/**
	 * A title id of 0 leaves the title unchanged; otherwise the layout must contain tv_title.
	 * Template "9" turns the text grey.
	 */
	public void initTitle(int title) {
		if (title != 0) {
			TextView tv_title = (TextView) findViewById(R.id.tv_title);
			tv_title.setText(title);
			if ("9".equals(Utils.getResourcesString(this, "template"))) {
				tv_title.setTextColor(Color.parseColor("#666666"));
			}
		}
	}

	/**
	 * Unlike the int version there is no skip case, so tv_title is always set and must exist.
	 */
	public void initTitle(String szTitle) {
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(szTitle);
		if ("9".equals(Utils.getResourcesString(this, "template"))) {
			tv_title.setTextColor(Color.parseColor("#666666"));
		}
	}

	/**
	 * Must run before any start call: it is the only place mHttpsUtil is set, and doAction reads
	 * payInfo. An existing payInfo is kept, so fields a subclass set earlier survive; only IMEI,
	 * IP address and phone number are overwritten, the IP falling back to Utils.getPsdnIp() when
	 * "ip_address" is not stored.
	 */
	public void initNetwork() {
		mHttpsUtil = HttpsUtils.getInstance();
		if (null == payInfo) {
			payInfo = new PayInfo();
		}
		payInfo.setIMEI(mSettings.getString("imei", ""));
		payInfo.setIPAddress(mSettings.getString("ip_address",
				Utils.getPsdnIp()));
		payInfo.setPhoneNum(mSettings.getString("BINDPHONENUM", ""));
	}

	/**
	 * Each parameter is a two-entry map under the keys "key" and "value"; adding the same key
	 * twice keeps both entries, in order.
	 */
	public void AddHashMap(String key, String value) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("key", key);
		map.put("value", value);
		params.add(map);
	}

	public void cleanHashMap() {
		if (params != null) {
			params.clear();
		}
	}

	/**
	 * Does nothing while a request is running, so parameters added for the ignored call simply
	 * stay in params. The bound phone number from settings fills payInfo only when payInfo has
	 * none.
	 */
	private void doAction(String hintString, boolean cancelable) {
		if (!isRunning) {
			if (!TextUtils.isEmpty(mSettings.getString("BINDPHONENUM", ""))
					&& TextUtils.isEmpty(payInfo.getPhoneNum()))
				payInfo.setPhoneNum(mSettings.getString("BINDPHONENUM", ""));
			payInfo.setParam(params);
			isCancel = cancelable;
			// Set before the thread starts so the worker and the handler both see the request as
			// live.
			isRunning = true;
			// StringUtils.isAllLowerCase is true only for text made entirely of lowercase letters:
			// a hint such as "loading" shows no dialog, while "Loading..." or a Chinese hint shows
			// one.
			if (!StringUtils.isAllLowerCase(hintString)) {
				showProgressDialog(hintString, cancelable);
			}
			// Replacing actionThread marks this request as the newest; an older worker that
			// finishes later sees it is no longer current.
			actionThread = new Thread(new ActionRunnable());

			actionThread.start();
		}
	}

	/**
	 * XML reply over the direct path, handled as message 263.
	 */
	public void startAction(String hintString, boolean cancelable) {
		isXML = true;
		isDirect = true;
		doAction(hintString, cancelable);
	}

	/**
	 * Same direct path with a JSON reply, handled as message 264.
	 */
	public void startActionForJson(String hintString, boolean cancelable) {
		isXML = false;
		isDirect = true;
		doAction(hintString, cancelable);
	}

	/**
	 * XML reply with isDirect false passed to HttpsPost; any dialog shown cannot be cancelled.
	 */
	public void startActionForQZ(String hintString) {
		isXML = true;
		isDirect = false;
		doAction(hintString, false);
	}

	/**
	 * Worker body: one blocking HttpsPost for the action in payInfo, then bookkeeping and, if
	 * still current, a message to the UI thread.
	 */
	class ActionRunnable implements Runnable {
		public void run() {
			// 回复先放在本线程里：被取消后又有新请求时，本线程不能改写新请求的回复和参数
			EpaymentXMLData reply = null;
			String exception = "";
			try {
				// Resets a cancel flag that a previously cancelled dialog may have left set,
				// before this post starts.
				mHttpsUtil.setCanceled(false);
				reply = mHttpsUtil.HttpsPost(isDirect,
						payInfo.getDoAction(), payInfo);
			} catch (Exception e) {
				// On any failure the reply stays null and the HttpsUtils error text is carried
				// instead, which the handler reports as a network error.
				exception = mHttpsUtil.getExceptionMsg();
				e.printStackTrace();
			}
			// Checked after the post returns: if the dialog was cancelled and a new request
			// started meanwhile, actionThread points at the newer thread, so this one neither
			// clears the newer request's parameters nor delivers its reply.
			boolean latest = actionThread == Thread.currentThread();
			// 参数已发出，下一个请求只带它自己的参数
			if (latest)
				cleanHashMap();
			// 只有当最新的交易日志时才在配置里重现存交易日志号，否则不需要
			long curLog = mSettings.getLong("TRANS_LOG_NO", 0);
			// The stored number only moves forward: with 41 stored and 42 in memory it writes 42,
			// with 42 in both nothing is written. Every worker runs this whether or not its reply
			// is kept.
			if (Long.parseLong(CryptoUtils.getInstance().getTransLogNo()) > curLog)
				mSettings.edit()
						.putLong(
								"TRANS_LOG_NO",
								Long.parseLong(CryptoUtils.getInstance()
										.getTransLogNo())).commit();
			// Skipped when the request was cancelled or clear() ran, so no result reaches a
			// dismissed or destroyed screen, and when a newer request has started.
			if (isRunning && latest) {
				// Reply and error reach the shared fields only now, for the handler to read.
				mEXMLData = reply;
				strException = exception;
				Message m = new Message();
				// The sending thread travels with the message so the handler can check again,
				// after queueing, that it is still actionThread.
				m.obj = Thread.currentThread();
				if (isXML)
					m.what = 263;
				else
					m.what = 264;
				myMessageHandler.sendMessage(m);
			}
		}
	}

	/**
	 * Built with the no-argument Handler constructor while the activity is constructed on the main
	 * thread, so handleMessage runs on the UI thread.
	 */
	Handler myMessageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (isRunning == false)
				LogUtil.printInfo("isRunning == false");
			else
				LogUtil.printInfo("isRunning == true");
			switch (msg.what) {
			// The dialog is dismissed before the staleness check below.
			case 263: { // XML结果
				actionThread.interrupt();
				if (mProDialog != null && mProDialog.isShowing()) {
					mProDialog.dismiss();
					mProDialog = null;
				}
				// isRunning may have been cleared, or a newer request started, after the message
				// was posted. In that case the stale reply is dropped.
				if (!isRunning || msg.obj != actionThread)
					return;
				// Cleared before handleResult so a subclass can start a follow-up request from
				// inside it.
				isRunning = false;
				// These actions skip the result-code checks and go straight to handleResult when
				// a reply came; a failed request falls through to the network error below.
				// Because && binds tighter than ||, JFPalCardPay qualifies here only with
				// merchant id 0002000002.
				if (payInfo.getDoAction().equals("QueryCreditInfo")
						|| payInfo.getDoAction().equals(
								"MallqueryProductByBarCode")
						|| payInfo.getDoAction().equals("getPublicNotice")
						|| payInfo.getDoAction().equals("JFPalCardPay")
						&& payInfo.getMerchantId().equals("0002000002")
						|| payInfo.getDoAction().equals("PointsExchange")
						|| payInfo.getDoAction().equals("YeePay008")
						|| payInfo.getDoAction().equals("PASM02")
						|| payInfo.getDoAction().equals("PASM03")) {
					if (mEXMLData != null) {
						handleResult(mEXMLData);
						break;
					}
				} else if (("QuickBindAndPay".equals(payInfo.getDoAction())
						|| "HuiYiQuickPay".equals(payInfo.getDoAction()))) {
					// For these two actions any reply with a result value, whatever its code, goes
					// to handleResult; only a missing reply or result value counts as failure,
					// ending the screen with RESULT_CANCELED. The break skips the general code
					// checks.
					if (mEXMLData == null
							|| mEXMLData.getResultValue() == null) {
						onError(CommonPayResultCodeSDK.RESULTCODE_NET_NO_RESPONSE,
								getResources().getString(
										R.string.msg_error_net_no_response));
						showToast(getResources().getString(
								R.string.msg_error_net_no_response));
						setResult(RESULT_CANCELED);
						finish();
					} else {
						handleResult(mEXMLData);
					}
					break;
				}
				// General codes: "0000" and "00K9" go to handleResult; "00" does too except for
				// JFPalCardPay, which only toasts the message; "0001" and "0002" show the
				// expired-authorization dialog; "00A0" counts as success only for QueryUserCash;
				// any other code calls onError and then passes the reply on or toasts it.
				if (mEXMLData != null && strException.equals("")) {
					if (mEXMLData.getResultValue() == null) {
						onError(CommonPayResultCodeSDK.RESULTCODE_NET_NO_RESPONSE,
								getResources().getString(
										R.string.msg_error_net_no_response));
						showToast(getResources().getString(
								R.string.msg_error_net_no_response));
					} else if (mEXMLData.getResultValue().equals("0000")
							|| mEXMLData.getResultValue().equals("00K9")) { // 商户自行处理
						handleResult(mEXMLData);
					} else if (mEXMLData.getResultValue().equals("00")) {
						if (payInfo.getDoAction().equals("JFPalCardPay")) {
							showToast(getResources().getString(
									R.string.msg_error)
									+ mEXMLData.getResultMessage());
						} else {
							handleResult(mEXMLData);
						}
					} else if (mEXMLData.getResultValue().equals("0002")
							|| mEXMLData.getResultValue().equals("0001")) {
						// The token is reset before the dialog appears, so it is reset even if the
						// user dismisses the dialog without pressing OK.
						mSettings.edit().putString("token", "0000").commit();
						new AlertDialog.Builder(BaseActivity.this)
								.setTitle(R.string.hint_info)
								.setIcon(R.drawable.icon_failed)
								.setMessage(R.string.hint_auth_is_expire)
								.setPositiveButton(R.string.button_ok,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												// Confirming opens LoginActivity with reLogin set,
												// except when this screen already is the login
												// screen.
												if (!(BaseActivity.this instanceof LoginActivity)) {
													Intent it = new Intent(
															BaseActivity.this,
															LoginActivity.class);
													it.putExtra("reLogin", true);
													startActivity(it);
												}
											}
										}).show();
					} else if (mEXMLData.getResultValue().toUpperCase()
							.equals("00A0")
							&& payInfo.getDoAction().equals("QueryUserCash")) {
						// toUpperCase lets "00a0" match as well.
						onTraceSuccessTrans(mEXMLData);
						handleResult(mEXMLData);
					} else {
						onError(mEXMLData.getResultValue(),
								mEXMLData.getResultMessage());
						// These three screens receive failed replies through handleResult after
						// onError, so they show the failure themselves; every other screen gets a
						// toast with the server message.
						if (BaseActivity.this instanceof HandSignActivity) {
							handleResult(mEXMLData);
						} else if (BaseActivity.this instanceof RedPacketWebViewActivity
								|| BaseActivity.this instanceof ResetPasswordActivity) {
							handleResult(mEXMLData);
						} else {
							showToast(getResources().getString(
									R.string.msg_error)
									+ mEXMLData.getResultMessage());
						}
					}
					mEXMLData.cleanValue();
				} else {
					// Reached when the reply is null or the HTTP call raised an exception; the
					// exception text is both the onError message and the toast.
					onError(CommonPayResultCodeSDK.RESULTCODE_NET_ERROR,
							strException);
					showToast(strException); // 网络异常
				}
				break;
			}

			// Same dismiss and staleness steps as the XML case. Here only "0000", "0001", "0002"
			// and, for QueryUserCash, "00A0" avoid the error toast, and a "0000" reply also needs
			// a JSON body whose own result code is checked, except for GetPublicNotice and
			// UserInfoQuery.
			case 264: { // JSON结果
				actionThread.interrupt();
				if (mProDialog != null && mProDialog.isShowing()) {
					mProDialog.dismiss();
					mProDialog = null;
				}
				if (!isRunning || msg.obj != actionThread)
					return;
				isRunning = false;
				if (mEXMLData != null && strException.equals("")) {
					if (mEXMLData.getResultValue() == null) {
						onError(CommonPayResultCodeSDK.RESULTCODE_NET_NO_RESPONSE,
								getResources().getString(
										R.string.msg_error_net_no_response));
						showToast(getResources().getString(
								R.string.msg_error_net_no_response));
						// The early returns in this branch skip mEXMLData.cleanValue() and
						// super.handleMessage.
						return;
					}
					if (mEXMLData.getResultValue().equals("0000")) {
						if (mEXMLData.getJSONData() == null) {
							onError(CommonPayResultCodeSDK.RESULTCODE_NET_NO_RESPONSE,
									getResources().getString(
											R.string.msg_error_net_no_response));
							showToast(getResources().getString(
									R.string.msg_error_net_no_response));
							return;
						}
						if ("GetPublicNotice".equals(payInfo.getDoAction())
								|| "UserInfoQuery"
										.equals(payInfo.getDoAction())) {
							if (mEXMLData != null) {
								onTraceSuccessTrans(mEXMLData);
								handleResult(mEXMLData);
							}
						} else {
							if ("EnquiryOrder".equals(payInfo.getDoAction())) {
								// A body that fails to parse is reported as no response; success
								// also needs the body's own result code to be "0000", otherwise
								// onError and a toast carry the body's message.
								if (commonResponse2 == null) {
									commonResponse2 = new CommonResponse2();
								}
								try {
									commonResponse2.parseResponse(mEXMLData
											.getJSONData());
								} catch (ParseException e) {
									e.printStackTrace();
									onError(
											CommonPayResultCodeSDK.RESULTCODE_NET_NO_RESPONSE,
											getResources()
													.getString(
															R.string.msg_error_net_no_response));
									showToast(getResources().getString(
											R.string.msg_error_net_no_response));
									return;
								}
								if (commonResponse2.getResultCode().equals(
										"0000")) {
									onTraceSuccessTrans(mEXMLData);
									handleResult(mEXMLData);
								} else {
									onError(commonResponse2.getResultCode(),
											commonResponse2.getMessage());
									showToast(getResources().getString(
											R.string.msg_error)
											+ commonResponse2.getMessage());
								}
							} else {
								if (commonResponse == null) {
									commonResponse = new CommonResponse();
								}
								try {
									commonResponse.parseResponse(mEXMLData
											.getJSONData());
								} catch (ParseException e) {
									e.printStackTrace();
									onError(
											CommonPayResultCodeSDK.RESULTCODE_NET_NO_RESPONSE,
											getResources()
													.getString(
															R.string.msg_error_net_no_response));
									showToast(getResources().getString(
											R.string.msg_error_net_no_response));
									return;
								}
								if (commonResponse.getResultCode().equals(
										"0000")) {
									onTraceSuccessTrans(mEXMLData);
									handleResult(mEXMLData);
								} else {
									onError(commonResponse.getResultCode(),
											commonResponse.getMessage());
									showToast(getResources().getString(
											R.string.msg_error)
											+ commonResponse.getMessage());
								}
							}
						}
					} else if (mEXMLData.getResultValue().equals("0002")
							|| mEXMLData.getResultValue().equals("0001")) {
						mSettings.edit().putString("token", "0000").commit();
						new AlertDialog.Builder(BaseActivity.this)
								.setTitle(R.string.hint_info)
								.setIcon(R.drawable.icon_failed)
								.setMessage(R.string.hint_auth_is_expire)
								.setPositiveButton(R.string.button_ok,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													DialogInterface dialog,
													int which) {
												if (!(BaseActivity.this instanceof LoginActivity)) {
													Intent it = new Intent(
															BaseActivity.this,
															LoginActivity.class);
													it.putExtra("reLogin", true);
													startActivity(it);
												}
											}
										}).show();
					} else if (mEXMLData.getResultValue().toUpperCase()
							.equals("00A0")
							&& payInfo.getDoAction().equals("QueryUserCash")) {
						onTraceSuccessTrans(mEXMLData);
						handleResult(mEXMLData);
					} else {
						onError(mEXMLData.getResultValue(),
								mEXMLData.getResultMessage());
						showToast(getResources().getString(R.string.msg_error)
								+ mEXMLData.getResultMessage());
					}
					mEXMLData.cleanValue();
				} else {
					// Here a plain Toast is shown, where the XML branch uses showToast with the
					// failure icon.
					onError(CommonPayResultCodeSDK.RESULTCODE_NET_ERROR,
							strException);
					Toast.makeText(BaseActivity.this, strException,
							Toast.LENGTH_SHORT).show(); // 网络异常
					return;
				}
				break;
			}

			}
			// Handler's default handleMessage does nothing, so other message codes are ignored.
			super.handleMessage(msg);
		}
	};

	/**
	 * Called on the UI thread with isRunning already false; which replies arrive depends on the
	 * action, the result code and the screen type, as sorted in myMessageHandler.
	 */
	protected abstract void handleResult(EpaymentXMLData result);

	/**
	 * For the four pay actions the amount is the cleaned transaction amount truncated to a whole
	 * number, replaced by the reply's real amount when that is not blank; a cleaned value of
	 * 1234.9 gives 1234. A value that is not a number makes Double.parseDouble throw.
	 */
	protected void onTraceSuccessTrans(EpaymentXMLData result) {
		if (payInfo.getDoAction().equals("JFPalCardPay")
				|| payInfo.getDoAction().equals("JFPalAcctPay")
				|| payInfo.getDoAction().equals("PrepaidPay")
				|| payInfo.getDoAction().equals("JFPalCardPaySDK")) {
			long amount = Double.valueOf(Double.parseDouble(MoneyEncoder
					.CleanFormat(payInfo.getTransactAmount())))
					.longValue();
			if (!StringUtils.isBlank(result.getRealAmt())) {
				amount = Double.valueOf(Double.parseDouble(MoneyEncoder
						.CleanFormat(result.getRealAmt()))).longValue();
			}
		}
	}

	/**
	 * Empty hook for subclasses; the handler calls it before its toast, with the server's code and
	 * message or a CommonPayResultCodeSDK code.
	 */
	public void onError(String code, String msg) {

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * Dismisses the dialog and clears isRunning so any pending reply is dropped; the HTTP call and
	 * params are left as they are.
	 */
	public void clear() {
		isRunning = false;
		if (mProDialog != null && mProDialog.isShowing()) {
			mProDialog.dismiss();
			mProDialog = null;
		}
	}

	protected void showProgressDialog(String hintString, boolean cancelable) {
		// Cancelling marks the HTTP call as cancelled and clears isRunning and the params. Any
		// late reply is then dropped.
		if (cancelable) { // 当进度框出现后，按后退键，可以取消进度框
			mProDialog = ProgressDialog.show(this, null, hintString, true,
					cancelable, new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							LogUtil.printInfo("thread canceled!!");
							mHttpsUtil.setCanceled(true);
							isRunning = false;
							cleanHashMap();
							actionThread.interrupt();
						}
					});
		} else { // 当进度框出现后，按后退键，无效
			mProDialog = ProgressDialog.show(this, null, hintString);
		}
	}

	/**
	 * Unlike clear(), keeps mProDialog and isRunning, so the reply is still delivered and the
	 * handler's isShowing check avoids a second dismiss.
	 */
	protected void cancelProgressDialog() {
		if (mProDialog != null && mProDialog.isShowing()) {
			mProDialog.dismiss();
		}
	}

	/**
	 * Always uses the failure icon; showToastSuccess below uses the success icon.
	 */
	public void showToast(String text) {
		MyToast.makeText(this, text, R.drawable.icon_failed,
				Toast.LENGTH_SHORT).show();
	}

	public void showToastInfo(Context context, String text, int time) {
		MyToast.makeText(BaseActivity.this, text, R.drawable.icon_success,
				Toast.LENGTH_SHORT).show();
	}

	public void showToastSuccess(String text) {
		MyToast.makeText(BaseActivity.this, text, R.drawable.icon_success,
				Toast.LENGTH_SHORT).show();
	}

	/**
	 * Printed to standard output, and only when Constants.DEBUG is true.
	 */
	public void printLogWithArrows(String key, String value) {
		if (Constants.DEBUG) {
			System.out.println("---> " + key + ": " + value);
		}
	}

	/**
	 * Returns true only when the stored "authFlag" is "3". Otherwise it shows a dialog and returns
	 * false at once without waiting for the user; confirming starts a UserInfoQuery whose reply
	 * arrives later through handleResult, so initNetwork must already have run on this screen.
	 */
	public boolean judgeRealNameAuth() {
		boolean flag = false;
		String authFlag = mSettings.getString("authFlag", "0");
		if ("3".equals(authFlag)) {
			flag = true;
		} else {
			new AlertDialog.Builder(BaseActivity.this)
					.setIcon(R.drawable.icon)
					.setTitle("消息提示")
					.setMessage("您还未实名认证，请先实名认证！")
					.setPositiveButton("确定",
							new android.content.DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Confirming sends UserInfoQuery with the bound phone number.
									payInfo.setDoAction("UserInfoQuery");
									AddHashMap("mobileNo",
											mSettings.getString("BINDPHONENUM",
													""));
									startAction(
											getResources().getString(
													R.string.msg_wait_to_load),
											false);
								}
							})
					.setNegativeButton("取消",
							new android.content.DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).show();
		}
		return flag;
	}

}
