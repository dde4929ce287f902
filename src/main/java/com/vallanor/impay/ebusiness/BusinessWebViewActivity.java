package com.vallanor.impay.ebusiness;

import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.vallanor.impay.base.BaseActivity;
import com.vallanor.impay.ui.yjqb.R;
import com.vallanor.impay.xml.EpaymentXMLData;

/**
 * Shows the web page of extra "url". The title comes from extra "title", or from the page itself when
 * extra "receiveTitle" is true.
 */
public class BusinessWebViewActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_webview);
		clickPreButton();
		WebView webView = (WebView) findViewById(R.id.webView);
		webView.setWebViewClient(new WebViewClient());
		if (getIntent().getBooleanExtra("receiveTitle", false)) {
			webView.setWebChromeClient(new WebChromeClient() {
				@Override
				public void onReceivedTitle(WebView view, String title) {
					initTitle(title);
				}
			});
		} else {
			initTitle(getIntent().getStringExtra("title"));
		}
		webView.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	protected void handleResult(EpaymentXMLData xmlData) {
	}
}
