/*
 * Shows the user's feedback list or one feedback thread in a WebView, loading the address from the
 * launching intent's "history_feedback" extra. initTitle must run before loadUrl, because it reads
 * that address into mUrl. The title and close button switch between list and detail modes: at
 * start from the address alone, and after each load also from the WebView history. Opening the
 * screen marks new feedback messages as seen and removes the related notification.
 */
package com.draronia.abbus.self;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.bus.R;

public class FeedbackTalkActivity extends Activity implements View.OnClickListener{
    private WebView mWebView;
    private TextView btn_back, btn_close, actionbar_title;
    private ImageView refreshIv;
    /**
     * Start address from the intent; it stays null if the extra is absent.
     */
    private String mUrl;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback_talk);
        initView();
        initListener();
        initData();
    }
    
    private void initView() {
        mWebView = (WebView) this.findViewById(R.id.webview);
        btn_back = (TextView) this.findViewById(R.id.btn_back);
        btn_close = (TextView) this.findViewById(R.id.btn_close);
        actionbar_title = (TextView) this.findViewById(R.id.actionbar_title);
        refreshIv = (ImageView) this.findViewById(R.id.refreshIv);
    }

    private void initListener() {
        btn_back.setOnClickListener(this);
        btn_close.setOnClickListener(this);
        refreshIv.setOnClickListener(this);
    }

    private boolean isOnLine() {
        return AbbusApplication.getInstance().getSearchModeManager().isOnline();
    }
    
    private void initData() {   
        initTitle();
        WebSettings w = mWebView.getSettings();
        w.setSaveFormData(false);
        w.setJavaScriptEnabled(true);
        w.setJavaScriptCanOpenWindowsAutomatically(true);
        if (isOnLine()) {
            w.setCacheMode(WebSettings.LOAD_NO_CACHE);
        } else {
            w.setCacheMode(WebSettings.LOAD_DEFAULT);
        }
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view,
                    String url) {
                // Handling the link here keeps it in this WebView, which builds the history that
                // the back button and onPageFinished rely on.
                mWebView.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Any history means the user has moved past the first page, so this counts as
                // detail mode. With no history, the mode falls back to whatever the start address
                // indicates.
                if (mWebView.canGoBack()){
                    btn_close.setVisibility(View.VISIBLE);
                    actionbar_title.setText(R.string.feedback_detail);
                } else{
                    if (isFeedbackDetail(mUrl)) {
                        btn_close.setVisibility(View.VISIBLE);
                        actionbar_title.setText(R.string.feedback_detail);
                    } else {
                        btn_close.setVisibility(View.GONE);
                        actionbar_title.setText(R.string.feedback_lsit);
                    }
                }
                super.onPageFinished(view, url);
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message,
                    JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }
        });

        mWebView.loadUrl(mUrl);
        setMessageStateAlreadyRead();
    }
    
    /**
     * Records in the new-message config that the user entered this screen, then cancels this app's
     * notification with id 200.
     */
    private void setMessageStateAlreadyRead() {
        AbbusApplication.getInstance().getNewMsgConfig().setUserEntryFeedBackTalkActivity();
        NotificationManager mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancel(200);
    }

    private void initTitle() {
        Intent intent = this.getIntent();
        if (intent != null) {
            this.mUrl = intent.getStringExtra("history_feedback");
        }
        if (isFeedbackDetail(mUrl)) {
            actionbar_title.setText(R.string.feedback_detail);
        } else {
            actionbar_title.setText(R.string.feedback_lsit);
        }
    }
    
    /**
     * True only for a non-empty address containing "&id=". For example, "...?uid=5&id=9" is a
     * detail, while "...?id=9" (no ampersand), an empty string or null count as the list.
     */
    private boolean isFeedbackDetail(String url) {
        return !TextUtils.isEmpty(url) && url.contains("&id=");
    }

    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_back:
            // Back walks the WebView history first and closes the activity only when there is
            // none, while btn_close always closes.
            if (mWebView.canGoBack()) {
                mWebView.goBack();
            } else {
                this.finish();
            }
            break;
        case R.id.refreshIv:
            mWebView.reload();
            break;
        case R.id.btn_close:
            this.finish();
            break;  
        default:
            break;
        }
    }
    
}
