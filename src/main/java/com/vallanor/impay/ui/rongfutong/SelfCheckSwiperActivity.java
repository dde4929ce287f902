package com.vallanor.impay.ui.rongfutong;

import android.os.Bundle;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.xml.EpaymentXMLData;
import com.vallanor.impay.ui.yjqb.R;

/**
 * 刷卡器自检
 */
public class SelfCheckSwiperActivity extends BaseActivity {

	/**
	 * 蓝牙刷卡器类型，BlueConnectDeviceAdater 按它显示设备
	 */
	public enum BLUE_DEV_TYPES {
		ME30, ME15, MF60, TY633, TY711, A80, M60, ANF01, G30, DYNAMIC_P27, DYNAMIC_P84, M188, M198, M360, M361, ZF200
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.plain_screen);
		initTitle("刷卡器自检");
		clickPreButton();
	}

	@Override
	protected void handleResult(EpaymentXMLData result) {
	}
}
