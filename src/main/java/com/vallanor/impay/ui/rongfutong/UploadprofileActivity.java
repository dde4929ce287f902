package com.vallanor.impay.ui.rongfutong;

import com.vallanor.impay.base.PlainActivity;

/**
 * Upload of the user's papers after the real-name form.
 */
public class UploadprofileActivity extends PlainActivity {

	@Override
	protected String screenTitle() {
		return "资料上传";
	}
}
