/*
 * Hosts a WebView with a back button and sends no server request, so handleResult has nothing to
 * do.
 */
package com.vallanor.impay.ui.rongfutong;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.ui.yjqb.R;
import com.vallanor.impay.xml.EpaymentXMLData;

/**
 * The user's coffers and bill pages: shows the web page of extra "url".
 */
public class LicaitongActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_webview);
		clickPreButton();
		WebView webView = (WebView) findViewById(R.id.webView);
		// Setting a WebViewClient keeps link navigation inside this WebView instead of passing it
		// to an external browser.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	protected void handleResult(EpaymentXMLData xmlData) {
	}
}
