package com.vallanor.impay.ui.rongfutong;

import android.os.Bundle;
import android.widget.TextView;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.ui.yjqb.R;
import com.vallanor.impay.xml.EpaymentXMLData;

/**
 * A protocol: its title is the string resource id of the int extra "title", its text the extra
 * "notice", or, when none is given, the text of the protocol that the title names.
 */
public class RegisterProtocolActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notice);
		initTitle(getIntent().getIntExtra("title", 0));
		clickPreButton();
		String notice = getIntent().getStringExtra("notice");
		if (notice == null && getIntent().getIntExtra("title", 0) == R.string.title_protocol_traffic_fine) {
			notice = getString(R.string.text_protocol_traffic_fine);
		} else if (notice == null && getIntent().getIntExtra("title", 0) == R.string.title_introduce) {
			notice = getString(R.string.text_protocol_introduce);
		}
		((TextView) findViewById(R.id.tv_notice)).setText(notice);
	}

	@Override
	protected void handleResult(EpaymentXMLData result) {
	}
}
