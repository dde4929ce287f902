/*
 * A self-test screen for card swipers. onCreate fills the spinner with the device types that map
 * to a swiper. The search button calls search, which swaps in an empty list adapter and starts a
 * new scan, and tapping a found device stops the scan and connects to it. Swiper callbacks post
 * their results to the UI thread, mostly as lines appended to tv_state. After a connect, readCard
 * runs one second later to ask for a card number. swiper and adapter stay null until the first
 * search, and the list and scan callbacks use them.
 */
package com.vallanor.impay.ui.rongfutong;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.blueswiper.BlueSwiper;
import com.vallanor.impay.blueswiper.BlueSwiper.BLUE_TYPES;
import com.vallanor.impay.blueswiper.ISwiper;
import com.vallanor.impay.ui.yjqb.R;
import com.vallanor.impay.xml.EpaymentXMLData;

import java.util.ArrayList;
import java.util.List;

/**
 * 刷卡器自检：选择 BlueSwiper 支持的类型，搜索并连接设备后读取卡号，每一步的结果显示在屏幕上
 */
public class SelfCheckSwiperActivity extends BaseActivity implements ISwiper {

	/**
	 * 蓝牙刷卡器类型，BlueConnectDeviceAdater 按它显示设备
	 */
	public enum BLUE_DEV_TYPES {
		ME30, ME15, MF60, TY633, TY711, A80, M60, ANF01, G30, DYNAMIC_P27, DYNAMIC_P84, M188, M198, M360, M361, ZF200
	}

	private BlueSwiper swiper;
	private BlueConnectDeviceAdater adapter;
	private Spinner sp_type;
	private TextView tv_state;
	private ListView lv_devices;
	private final Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_self_check_swiper);
		initTitle("刷卡器自检");
		clickPreButton();
		// A type is left out when swiperType returns null for it, so every type the spinner offers
		// to search has a swiper.
		ArrayList<BLUE_DEV_TYPES> types = new ArrayList<BLUE_DEV_TYPES>();
		for (BLUE_DEV_TYPES type : BLUE_DEV_TYPES.values()) {
			if (swiperType(type) != null) {
				types.add(type);
			}
		}
		sp_type = (Spinner) findViewById(R.id.sp_type);
		sp_type.setAdapter(new ArrayAdapter<BLUE_DEV_TYPES>(this, android.R.layout.simple_spinner_item, types));
		tv_state = (TextView) findViewById(R.id.tv_state);
		lv_devices = (ListView) findViewById(R.id.lv_devices);
		lv_devices.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Stops the scan, then records the tapped row in the adapter and redraws the list
				// before connecting to that row's device.
				swiper.stopSearch();
				adapter.clickPos = position;
				adapter.notifyDataSetChanged();
				tv_state.append("\n正在连接设备…");
				swiper.connectDevice(adapter.getItem(position));
			}
		});
		findViewById(R.id.btn_search).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				search((BLUE_DEV_TYPES) sp_type.getSelectedItem());
			}
		});
	}

	/**
	 * BlueSwiper 中同名且有刷卡器的类型，没有时为 null
	 */
	private static BLUE_TYPES swiperType(BLUE_DEV_TYPES type) {
		// Matches by constant name. For example, BLUE_DEV_TYPES.ME30 gives BLUE_TYPES.ME30 only if
		// that constant exists and getSwiper returns a swiper for it.
		for (BLUE_TYPES t : BLUE_TYPES.values()) {
			if (t.name().equals(type.name()) && BlueSwiper.getSwiper(t) != null) {
				return t;
			}
		}
		return null;
	}

	private void search(BLUE_DEV_TYPES type) {
		if (swiper != null) {
			// Stops the scan of the previous search before swiper is replaced.
			swiper.stopSearch();
		}
		// Each search gets a new empty list, so devices from an earlier scan are dropped, and
		// onReturnScanDevices adds to this one.
		adapter = new BlueConnectDeviceAdater(this, type, new ArrayList<Object>());
		lv_devices.setAdapter(adapter);
		// setText rather than append, so each search starts a fresh log and the later steps append
		// to it.
		tv_state.setText("正在搜索设备…");
		swiper = BlueSwiper.getSwiper(swiperType(type));
		// The callback is set before initializeSwiper and searchDevice, so scan results already
		// reach this activity.
		swiper.setISwiper(this);
		swiper.initializeSwiper(this, swiperType(type));
		swiper.searchDevice();
	}

	/**
	 * 连接后刷卡器先读取自身信息，稍等再读卡，免得两条指令相撞
	 */
	private final Runnable readCard = new Runnable() {
		@Override
		public void run() {
			tv_state.append("\n请刷卡…");
			swiper.getCardNo();
		}
	};

	/**
	 * 刷卡器的回调来自其它线程，每一步的结果转到 UI 线程，接在本次搜索之后显示
	 */
	private void showState(final String state) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				tv_state.append("\n" + state);
			}
		});
	}

	@Override
	public void onReturnScanDevices(final List devices, List deviceAddrs) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				for (Object device : devices) {
					adapter.addDev(device);
				}
				adapter.notifyDataSetChanged();
				tv_state.append("\n找到 " + adapter.getCount() + " 台设备");
			}
		});
	}

	@Override
	public void onReturnConnected(String devname, String address) {
		showState("已连接 " + devname + " " + address);
		// handler was made with the activity on the UI thread, so readCard runs there after 1000
		// ms.
		handler.postDelayed(readCard, 1000);
	}

	@Override
	public void onReturnDisConnected() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Drops a card read that is still waiting, so it never runs on a disconnected
				// swiper.
				handler.removeCallbacks(readCard);
				adapter.resetClickPos();
			}
		});
	}

	@Override
	public void onReturnCardInfo(String trackData, String cardNo) {
		// Only the card number is shown; the track data is ignored.
		onReturnCardNum(cardNo);
	}

	@Override
	public void onReturnCardNum(String cardNum) {
		showState("卡号 " + cardNum);
	}

	@Override
	public void onReturnErrorMessage(String msg) {
		showState(msg);
	}

	@Override
	public void onReturnToastMessage(String msg) {
		showState(msg);
	}

	@Override
	public void onReturnCloseProDialog() {
	}

	@Override
	public void onReturnShowProDialog(String strMessage) {
		// Progress text is written as a log line, since this screen shows no dialog.
		showState(strMessage);
	}

	@Override
	protected void onDestroy() {
		// Removes a pending readCard first. The swiper is stopped and cancelled only if a search
		// ever created one.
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
