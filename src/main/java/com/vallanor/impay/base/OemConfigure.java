package com.vallanor.impay.base;

import android.content.Context;

import com.vallanor.impay.ui.yjqb.R;

/**
 * Contact data of the brand, read from its string resources.
 */
public class OemConfigure {
	private static OemConfigure instance;
	/** 招商热线 */
	public String business_hotline;
	/** 网址 */
	public String webAddr;
	/** 客服电话 */
	public String hotLine;

	public static OemConfigure getOemConfigure(Context context) {
		if (instance == null) {
			instance = new OemConfigure();
			instance.business_hotline = context.getString(R.string.oem_business_hotline);
			instance.webAddr = context.getString(R.string.oem_web_addr);
			instance.hotLine = context.getString(R.string.oem_hot_line);
		}
		return instance;
	}
}
