package com.vallanor.impay.ui.rongfutong;

import com.vallanor.impay.base.PlainActivity;

/**
 * 刷卡器自检
 */
public class SelfCheckSwiperActivity extends PlainActivity {

	/**
	 * 蓝牙刷卡器类型，BlueConnectDeviceAdater 按它显示设备
	 */
	public enum BLUE_DEV_TYPES {
		ME30, ME15, MF60, TY633, TY711, A80, M60, ANF01, G30, DYNAMIC_P27, DYNAMIC_P84, M188, M198, M360, M361, ZF200
	}

	@Override
	protected String screenTitle() {
		return "刷卡器自检";
	}
}
