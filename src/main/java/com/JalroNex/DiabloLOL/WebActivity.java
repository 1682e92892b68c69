/*
 * Shows the page named by the "url" intent extra in a WebView with JavaScript enabled. The plain
 * WebViewClient keeps link navigation inside this view instead of handing it to another app.
 */
package com.JalroNex.DiabloLOL;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.JalroNex.DiabloLOL.egame.R;

/**
 * 显示 "url" 指定的网页
 */
public class WebActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myweb);
		WebView webView = findViewById(R.id.webview);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("url"));
	}
}
