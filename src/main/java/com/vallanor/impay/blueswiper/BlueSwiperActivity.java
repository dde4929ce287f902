/*
 * On start the screen reads payInfo and searches with the C821E reader; picking the MF60 button or
 * pressing search starts a fresh search. Tapping a found device stops the search, marks that row
 * and connects, and one second after connecting readCard asks for the card number or starts the
 * swipe. Card data is added as request params and startAction sends the request. handleResult or
 * onError then ends the screen through finishTransaction, which tells the reader the outcome
 * before closing.
 */
package com.vallanor.impay.blueswiper;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.blueswiper.BlueSwiper.BLUE_TYPES;
import com.vallanor.impay.data.PayInfo;
import com.vallanor.impay.encoder.MoneyEncoder;
import com.vallanor.impay.ui.yjqb.R;
import com.vallanor.impay.utils.CryptoUtils;
import com.vallanor.impay.xml.EpaymentXMLData;

import java.util.ArrayList;
import java.util.List;

/**
 * 蓝牙刷卡器：选择类型，搜索并连接设备，doAction 为 "BankCardNum" 时只读卡号，否则按订单刷卡。
 * 读到卡号返回 129，extra "result" 为卡号。按订单刷卡时卡号与磁道数据随 payInfo 自己的交易
 * （JFPalCardPay、BankCardBalance …）发给服务器：成功返回 RESULT_OK，extra "result" 为服务器的信息、
 * "balanceValue" 为余额；被拒返回 RESULT_CANCELED 与拒绝信息。刷卡器的回调都转到 UI 线程处理。
 */
public class BlueSwiperActivity extends BaseActivity implements ISwiper {

	/**
	 * Own result code for a card-number-only read, distinct from RESULT_OK (-1) and
	 * RESULT_CANCELED (0), so the caller can tell the cases apart.
	 */
	public static final int RESULT_CARD_NUM = 129;

	private BLUE_TYPES type = BLUE_TYPES.C821E;
	private BlueSwiper swiper;
	private BlueSwiperConnectDeviceAdater adapter;
	private ListView lv_devices;
	/**
	 * Created with the activity on the main thread, so readCard posted here runs on the UI thread.
	 */
	private final Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_blue_swiper);
		initTitle("蓝牙刷卡器");
		clickPreButton();
		// payInfo is the inherited request field; readCard and the card callbacks read it without
		// a null check, so whoever starts this screen must pass it.
		payInfo = (PayInfo) getIntent().getSerializableExtra("payInfo");
		initNetwork();

		lv_devices = (ListView) findViewById(R.id.lv_devices);
		lv_devices.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				swiper.stopSearch();
				adapter.clickPos = position;
				adapter.notifyDataSetChanged();
				onReturnShowProDialog("正在连接设备…");
				swiper.connectDevice(adapter.getItem(position));
			}
		});
		((RadioGroup) findViewById(R.id.rg_swiper_type)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Any button other than rb_mf60 selects C821E; these are the only two types this
				// screen uses, and getSwiper returns a reader for both.
				type = checkedId == R.id.rb_mf60 ? BLUE_TYPES.MF60 : BLUE_TYPES.C821E;
				search();
			}
		});
		findViewById(R.id.btn_search).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				search();
			}
		});
		search();
	}

	/**
	 * 按当前类型取刷卡器并重新搜索
	 */
	private void search() {
		// 换类型时先停掉上一种刷卡器的搜索，免得它的结果落进新列表
		if (swiper != null) {
			swiper.stopSearch();
		}
		// A new adapter for each search empties the list, so devices found for the previous type
		// do not stay listed.
		adapter = new BlueSwiperConnectDeviceAdater(this, type, new ArrayList<Object>());
		lv_devices.setAdapter(adapter);
		swiper = BlueSwiper.getSwiper(type);
		swiper.setISwiper(this);
		swiper.initializeSwiper(this, type);
		swiper.searchDevice();
	}

	/**
	 * 连接后刷卡器先读取自身信息，稍等再读卡，免得两条指令相撞
	 */
	private final Runnable readCard = new Runnable() {
		@Override
		public void run() {
			// For any action other than BankCardNum, the swipe carries the order id, a transaction
			// log number from CryptoUtils and the amount run through MoneyEncoder.decodeFormat and
			// then CleanFormat.
			if ("BankCardNum".equals(payInfo.getDoAction())) {
				swiper.getCardNo();
			} else {
				swiper.startSwipe(payInfo.getOrderId(), CryptoUtils.getInstance().getTransLogNo(),
						MoneyEncoder.CleanFormat(MoneyEncoder.decodeFormat(payInfo.getTransactAmount())));
			}
		}
	};

	@Override
	public void onReturnScanDevices(final List devices, List deviceAddrs) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				for (Object device : devices) {
					adapter.addDev(device);
				}
				adapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void onReturnConnected(String devname, String address) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				onReturnCloseProDialog();
				showToastSuccess("设备已连接");
				handler.postDelayed(readCard, 1000);
			}
		});
	}

	@Override
	public void onReturnDisConnected() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// A disconnect within that second cancels the pending read, so no command goes to
				// a reader that has gone.
				handler.removeCallbacks(readCard);
				adapter.resetClickPos();
			}
		});
	}

	@Override
	public void onReturnCardInfo(final String trackData, final String cardNo) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AddHashMap("cardNo", cardNo);
				AddHashMap("trackData", trackData);
				// Only JFPalCardPay shows the paying message; every other action, such as a
				// balance query, shows the query message.
				startAction(getResources().getString("JFPalCardPay".equals(payInfo.getDoAction())
						? R.string.msg_wait_to_pay : R.string.msg_wait_to_query), false);
			}
		});
	}

	@Override
	public void onReturnCardNum(final String cardNum) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				setResult(RESULT_CARD_NUM, new Intent().putExtra("result", cardNum));
				finish();
			}
		});
	}

	@Override
	public void onReturnErrorMessage(final String msg) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				onReturnCloseProDialog();
				showToast(msg);
			}
		});
	}

	@Override
	public void onReturnToastMessage(String msg) {
		// Toast messages take the error path, so they also close any open progress dialog.
		onReturnErrorMessage(msg);
	}

	@Override
	public void onReturnCloseProDialog() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				cancelProgressDialog();
			}
		});
	}

	@Override
	public void onReturnShowProDialog(final String strMessage) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showProgressDialog(strMessage, false);
			}
		});
	}

	@Override
	protected void onDestroy() {
		handler.removeCallbacks(readCard);
		if (swiper != null) {
			swiper.stopSearch();
			swiper.cancelSwipe();
		}
		super.onDestroy();
	}

	@Override
	protected void handleResult(EpaymentXMLData result) {
		// 收款商户 0002000002 的 JFPalCardPay 结果不经 BaseActivity 检查返回码，这里自己判断
		boolean done = "0000".equals(result.getResultValue());
		// Any code other than 0000 counts as refused: the toast shows msg_error followed by the
		// server's message, and the caller gets RESULT_CANCELED.
		if (!done) {
			showToast(getResources().getString(R.string.msg_error) + result.getResultMessage());
		}
		finishTransaction(done, result.getResultMessage(), result.getBalanceValue());
	}

	@Override
	public void onError(String code, String msg) {
		// A failed request is reported to the reader and to the caller like a refusal, with no
		// balance.
		finishTransaction(false, msg, null);
	}

	/**
	 * 告诉刷卡器交易结果，并把结果交给调用方
	 */
	private void finishTransaction(boolean done, String msg, String balance) {
		// The reader hears the outcome first; swiper is already set here because search() ran in
		// onCreate.
		swiper.sendPayResult(done);
		setResult(done ? RESULT_OK : RESULT_CANCELED,
				new Intent().putExtra("result", msg).putExtra("balanceValue", balance));
		finish();
	}
}
