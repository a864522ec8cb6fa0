/*
 * Shows a single web page in a WebView set up from Intent extras: a title, then either a URL or,
 * if that is empty, an HTML string. A nested WebViewClient shows the progress bar while a page
 * loads and hides it when loading ends. Each link tap goes through handleUrlLoading, which either
 * loads the link in the same WebView or passes it to SystemUtils.browse, as the boolean extra
 * decides.
 */
package com.draronia.abbus.bus;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.draronia.abbus.app.baseactivity.BaseActivity;
import com.draronia.common.util.SystemUtils;

public class BrowserWebActivity extends BaseActivity {
	private ProgressBar mProgress;
    /**
     * Set once in onCreate from EXTRA_WEB_OPEN_IN_NEW_ACTIVITY and read on every link tap.
     */
    private boolean mOpenLinksInNewActivity;

    private class MyWebViewClient extends WebViewClient {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

            System.out.println(url);
            mProgress.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {

            mProgress.setVisibility(View.INVISIBLE);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Returning the value from handleUrlLoading means a subclass override decides for each
            // link.
            return BrowserWebActivity.this.handleUrlLoading(view, url);
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires requestFeature before setContentView; calling it afterwards throws.
        getWindow().requestFeature(Window.FEATURE_PROGRESS);
        this.setContentView(R.layout.activity_web);
        this.mProgress = (ProgressBar) this.findViewById(R.id.progress_bar);
        final WebView webview = (WebView) this.findViewById(R.id.webview);
        webview.getSettings().setBuiltInZoomControls(true);
        webview.getSettings().setSupportZoom(true);
        webview.getSettings().setJavaScriptEnabled(true);
        
        String title = this.getIntent().getStringExtra(AbbusIntent.EXTRA_WEB_TITLE);
        String url = this.getIntent().getExtras().getString(AbbusIntent.EXTRA_WEB_URL);
        this.mOpenLinksInNewActivity = this.getIntent().getBooleanExtra(AbbusIntent.EXTRA_WEB_OPEN_IN_NEW_ACTIVITY, false);
        String content = this.getIntent().getExtras().getString(AbbusIntent.EXTRA_WEB_CONTENT);
        
        System.out.println("title = " + title);
        if (!TextUtils.isEmpty(title)) {
            this.setTitle(title);
        }

        // A non-empty URL wins; with both URL and content empty, the WebView stays blank.
        if (!TextUtils.isEmpty(url)) {
            webview.loadUrl(url);
        } else if (!TextUtils.isEmpty(content)) {
                StringBuilder sb = new StringBuilder(content);
                // With a null base URL, relative links and resources in the HTML have no origin to
                // resolve against.
                webview.loadDataWithBaseURL(null, sb.toString(), "text/html", "utf-8", null);
        }
        webview.setWebViewClient(new MyWebViewClient());
        // LOAD_NO_CACHE makes the WebView fetch every page from the network instead of reading a
        // cached copy.
        webview.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
    }

    private class DebugJavascriptInterface {

        public void onGetPageSource(String source) {
        }
    }

    /**
     * Always returns true, so the WebView never loads the link by itself; in the same-window case
     * it loads it explicitly through view.loadUrl.
     */
    protected boolean handleUrlLoading(WebView view, String url) {
        if (!this.mOpenLinksInNewActivity) {
            view.loadUrl(url);
        } else {
            SystemUtils.browse(this, url);
        }
        return true;

    }
}
