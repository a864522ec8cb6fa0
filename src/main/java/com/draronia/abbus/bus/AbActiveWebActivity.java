/*
 * Shows a web page whose URL comes from the launching Intent, in a WebView with JavaScript on and
 * caching off. InterruptClient handles every link click: one configured URL opens a native screen,
 * URLs containing a configured prefix are dropped, and all others load in place. The same client
 * shows the progress bar while a page loads and, on a load error, swaps the web panel for an error
 * panel whose click reloads the page. Back, from the action bar or the key, walks the WebView
 * history before leaving, and JavaScript alerts become non-cancellable native dialogs.
 */
package com.draronia.abbus.bus;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.draronia.abbus.app.AbbusSettings;
import com.draronia.abbus.app.baseactivity.BaseActivity;
import com.draronia.abbus.util.Nav;

public class AbActiveWebActivity extends BaseActivity implements View.OnClickListener{
	
	/**
	 * Intent extra key under which callers pass the URL to open; it is read once, in
	 * setWebViewAttri.
	 */
	public static final String ACTIVE_URL = "avtive_url";
	private WebView webView;
	private View errorView;
	private View activeView;
	private View progress;
	/**
	 * Only element 0 is consulted, in shouldOverrideUrlLoading, so the array must be non-empty
	 * when a link is clicked.
	 */
	private String[] avtiveUrls;
	private static final String TAG = "AbActiveWebActivity";
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // A window feature has to be requested before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_PROGRESS);
        setContentView(R.layout.activity_ab_active);
        
        avtiveUrls = AbbusSettings.AB_AVTIVE_URLS;
        
        // initView must run before setWebViewAttri, which uses webView straight away.
        initView();
        setWebViewAttri();
        setTitle(R.string.active);
	}
	
	private void initView() {
		// The error panel is its own click target, so tapping it calls onClick, which restores the
		// web panel and reloads.
		findViewById(R.id.load_active_error).setOnClickListener(this);
		webView = (WebView) findViewById(R.id.wv_load_active);
		errorView = findViewById(R.id.load_active_error);
		activeView = findViewById(R.id.load_active_panel);
		progress = findViewById(R.id.progress_bar);
	}
	
	private void setWebViewAttri() {
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		String mUrl = getIntent().getStringExtra(ACTIVE_URL);
		webView.setWebViewClient(new InterruptClient());
		webView.getSettings().setJavaScriptEnabled(true);//设置支持JS
		webView.setWebChromeClient(new MyWebChromeClient());
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);//设置不使用缓存
		// Downloads are not handled in the WebView; the URL goes to whichever app resolves
		// ACTION_VIEW for it.
		webView.setDownloadListener(new DownloadListener() {
			
			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				startActivity(intent);
			}
		});
		// Loading happens last, after both clients are attached, so the first page already reports
		// progress and errors.
		webView.loadUrl(mUrl);
	}
	
	@Override
	protected void onActionBarBack() {
		// Mirrors onKeyDown, so the action bar back and the hardware back behave the same.
		if (webView.canGoBack()) {
			webView.goBack();
		}else {
			finish();
		}
	}

	/**
	 * isOK true shows the web panel and hides the error panel, and false does the reverse, so at
	 * most one of the two is visible.
	 */
	private void setWebViewAndLoadErrorPanelVisible(boolean isOK) {
		if (isOK) {
			activeView.setVisibility(View.VISIBLE);
			errorView.setVisibility(View.GONE);
		}else {
			activeView.setVisibility(View.GONE);
			errorView.setVisibility(View.VISIBLE);
		}
	}
	
	private class InterruptClient extends WebViewClient {
		
		public InterruptClient() {
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Every intercepted click first restores the web panel, clearing any earlier error
			// state.
			setWebViewAndLoadErrorPanelVisible(true);
			// Example: a url equal to avtiveUrls[0] opens the native screen and the WebView stays
			// on its page. A url containing the prefix matches neither branch and is dropped. Any
			// other url is loaded here. Returning true means the WebView never navigates by
			// itself.
			if (avtiveUrls[0].equals(url)) {
				Nav.entryGreentripHomeActivity(AbActiveWebActivity.this);
			}else if (url != null && !url.contains(AbbusSettings.AB_AVTIVE_URL_PREFIX)) {
				view.loadUrl(url);	
			}
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			showBarProgress();
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			hideBarProgress();
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
				Log.e(TAG, "errorCode = "+errorCode+","+description+","+failingUrl);
			  // Hides the web content and shows the tappable error panel until onClick or the next
			  // intercepted link restores it.
			  setWebViewAndLoadErrorPanelVisible(false);
		}
	}
	
	private class MyWebChromeClient extends WebChromeClient {
		@Override
		public boolean onJsAlert(WebView view, String url, String message,
				JsResult result) {

			AlertDialog.Builder b2 = new AlertDialog.Builder(view.getContext());

			// The only button is OK, with no listener, so it just dismisses the dialog.
			b2.setMessage(message).setPositiveButton("确定", null);

			// 禁止响应按back键的事件
			b2.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					Log.v("onJsAlert", "keyCode==" + keyCode + "event=" + event);
					// Returning true consumes every key, back included, so the dialog closes only
					// through its button.
					return true;
				}

			});

			b2.setCancelable(false);
			AlertDialog dialog = b2.create();
			dialog.show();
			// The result is confirmed at once, so the page's alert call returns without waiting
			// for the dialog to close.
			result.confirm();
			return true;
		}
	}

	public void hideBarProgress() {
		progress.setVisibility(View.GONE);
	}

	public void showBarProgress() {
		progress.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		setWebViewAndLoadErrorPanelVisible(true);
		webView.reload();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean mRet = false;
		// History is used first; only when there is none does the key fall through to the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			mRet = true;
		} else {
			mRet = super.onKeyDown(keyCode, event);
		}
		return mRet;
	}
}
