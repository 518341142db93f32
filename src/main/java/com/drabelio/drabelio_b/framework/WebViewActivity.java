/*
 * Shows a web page under a title bar. It reads the url extra, passes it through
 * NetworkManager.serverUrl, and loads the result with JavaScript enabled.
 */
package com.drabelio.drabelio_b.framework;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.drabelio.drabelio_b.R;
import com.drabelio.drabelio_b.base.BaseActivity;
import com.drabelio.drabelio_b.base.TopBar;
import com.drabelio.drabelio_b.util.NetworkManager;

/**
 * 显示优惠券/促销详情网页，地址为 extra "url"
 */
public class WebViewActivity extends BaseActivity {

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		TopBar.initTitle(this, "详情", true);
		webView = (WebView) findViewById(R.id.webView);
		webView.getSettings().setJavaScriptEnabled(true);
		// 链接在本页面内打开
		webView.setWebViewClient(new WebViewClient());
		String url = getIntent().getStringExtra("url");
		// With no url extra the page stays blank: nothing is loaded and no error is shown.
		if (url != null) {
			webView.loadUrl(NetworkManager.serverUrl(url));
		}
	}
}
