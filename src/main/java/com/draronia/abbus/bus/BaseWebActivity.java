/*
 * Sets up the WebView screen shared by its subclasses. onCreate takes the layout and title from
 * the subclass, turns on JavaScript, sends every link the page follows through the overridable
 * shouldOverrideUrlLoading, and then loads the "url" extra.
 */
package com.draronia.abbus.bus;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.draronia.abbus.app.baseactivity.BaseActivity;

/**
 * WebView页面基类：子类给出页面布局（须含 id 为 webview 的 WebView）和标题，
 * 加载 Intent 中 "url" 对应的地址，并可拦截页面内的链接。
 */
public abstract class BaseWebActivity extends BaseActivity {
	protected WebView mWebView;
	protected String mUrl;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getContentView());
		setTitle(getTitleStr());
		// The layout from getContentView must contain R.id.webview, or findViewById returns null
		// and the next line throws.
		mWebView = (WebView) findViewById(R.id.webview);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return BaseWebActivity.this.shouldOverrideUrlLoading(view, url);
			}
		});
		// A missing or empty "url" extra leaves the WebView blank and does not fail.
		mUrl = getIntent().getStringExtra("url");
		if (!TextUtils.isEmpty(mUrl)) {
			mWebView.loadUrl(mUrl);
		}
	}

	protected abstract View getContentView();

	protected abstract String getTitleStr();

	/**
	 * 返回 true 表示该链接已处理，WebView 不再加载；默认都在本页加载。
	 */
	protected boolean shouldOverrideUrlLoading(WebView view, String url) {
		return false;
	}
}
