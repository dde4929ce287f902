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
 * 读到卡号返回 129，extra "result" 为卡号。刷卡器的回调都转到 UI 线程处理。
 */
public class BlueSwiperActivity extends BaseActivity implements ISwiper {

	public static final int RESULT_CARD_NUM = 129;

	private BLUE_TYPES type = BLUE_TYPES.C821E;
	private BlueSwiper swiper;
	private BlueSwiperConnectDeviceAdater adapter;
	private ListView lv_devices;
	private final Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_blue_swiper);
		initTitle("蓝牙刷卡器");
		clickPreButton();
		payInfo = (PayInfo) getIntent().getSerializableExtra("payInfo");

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
				onRetuenCloseProDialog();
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
				handler.removeCallbacks(readCard);
				adapter.resetClickPos();
			}
		});
	}

	@Override
	public void onReturnCardInfo(String istrackdata, String cardNo) {
		onReturnCardNum(cardNo);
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
				onRetuenCloseProDialog();
				showToast(msg);
			}
		});
	}

	@Override
	public void onReturnToastMessage(String msg) {
		onReturnErrorMessage(msg);
	}

	@Override
	public void onRetuenCloseProDialog() {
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
	}
}
