/*
 * Shows a web-hosted custom bus service in a WebView, with a toolbar for exit, account, back,
 * forward, refresh, home and help. onCreate binds the views, makes this activity the click
 * listener for all seven controls, then sets up the WebView and loads the start page. This order
 * matters because initListener and initData use the fields that initView fills. Every page address
 * is a relative path that fullUrlAiguang joins to one fixed server root. Only the start page
 * carries the user id and, when logged in, the phone, email and name.
 */
package com.draronia.abbus.self;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import android.app.Activity;
import android.os.Bundle;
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
import com.draronia.abbus.types.ABUser;

public class CustomBusActivity extends Activity implements View.OnClickListener {
    private WebView mWebView;
    private TextView tvExit;
    private TextView tvTitle;
    private ImageView ivHeadview, ivBack, ivForward, ivRefresh, ivHome, ivHelp;
    /**
     * Relative paths with no leading slash, because fullUrlAiguang adds a root that already ends
     * with one.
     */
    private static final String CUSTOM_BUS_HOME_URL = "custom/list.d";
    private static final String CUSTOM_BUS_USER_URL = "custom/login.d ";
    private static final String CUSTOM_BUS_HELP_URL = "custom/buyNotice.d";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_bus);
        initView();
        initListener();
        initData();
    }

    private void initView() {
        mWebView = (WebView) this.findViewById(R.id.webview);
        tvExit = (TextView) this.findViewById(R.id.exit);
        tvTitle = (TextView) this.findViewById(R.id.title);
        ivHeadview = (ImageView) this.findViewById(R.id.headview);

        ivBack = (ImageView) this.findViewById(R.id.back);
        ivForward = (ImageView) this.findViewById(R.id.forward);
        ivRefresh = (ImageView) this.findViewById(R.id.refresh);
        ivHome = (ImageView) this.findViewById(R.id.home);
        ivHelp = (ImageView) this.findViewById(R.id.help);
    }

    private void initListener() {
        tvExit.setOnClickListener(this);
        ivHeadview.setOnClickListener(this);
        ivBack.setOnClickListener(this);
        ivForward.setOnClickListener(this);
        ivRefresh.setOnClickListener(this);
        ivHome.setOnClickListener(this);
        ivHelp.setOnClickListener(this);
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
        // Online, the cache is bypassed so pages are always fetched fresh; offline, LOAD_DEFAULT
        // lets cached copies serve. This is decided once at creation, so a later mode switch does
        // not change it.
        if (isOnLine()) {
            w.setCacheMode(WebSettings.LOAD_NO_CACHE);
        } else {
            w.setCacheMode(WebSettings.LOAD_DEFAULT);
        }
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view,
                    String url) {
                // Loading the link in this same WebView and returning true keeps navigation inside
                // the activity rather than handing it to another app, and each page joins this
                // WebView's history for the back button.
                mWebView.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Refreshing here keeps both buttons in step with history changes made by link
                // clicks, not only by the toolbar.
                ivBack.setEnabled(view.canGoBack());
                ivForward.setEnabled(view.canGoForward());
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message,
                    JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }
        });

        mWebView.loadUrl(getDefaultUrl());
    }

    private void initTitle() {
        tvTitle.setText(R.string.custom_bus_title);
    }

    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.exit:
            finish();
            break;
        case R.id.headview:
            mWebView.loadUrl(getUserUrl());
            break;
        case R.id.back:
            // With no history the tap does nothing. The enabled state is recomputed at once, and
            // onPageFinished sets it again when the earlier page finishes loading.
            if (mWebView.canGoBack()) {
                mWebView.goBack();
            }
            ivBack.setEnabled(mWebView.canGoBack());
            break;
        case R.id.forward:
            if (mWebView.canGoForward()) {
                mWebView.goForward();
            }
            ivForward.setEnabled(mWebView.canGoForward());
            break;
        case R.id.refresh:
            mWebView.reload();
            break;
        case R.id.home:
            mWebView.loadUrl(getHomeUrl());
            break;
        case R.id.help:
            mWebView.loadUrl(getHelpUrl());
            break;
        default:
            break;
        }
    }

    private boolean isLogin() {
        return AbbusApplication.getInstance().getSettingsManager().isLogin();
    }

    /**
     * When not logged in the three fields stay empty, so a uid of 42 gives the root plus
     * "custom/list.d?uid=42&phone=&email=&name=". The uid is appended as is, while the other three
     * pass through encodeParam, so a name "A B" becomes "A+B".
     */
    private String getDefaultUrl() {
        String phoneNum = "";
        String email = "";
        String name = "";
        if (isLogin()) {
            ABUser user = AbbusApplication.getInstance().getSettingsManager()
                    .getUser();
            phoneNum = user.getPhone();
            email = user.getEmail();
            name = user.getUserName();
        }
        String url = CUSTOM_BUS_HOME_URL
                + "?uid="
                + AbbusApplication.getInstance().getSettingsManager().getUId()
                + "&phone=" + encodeParam(phoneNum) + "&email=" + encodeParam(email)
                + "&name=" + encodeParam(name);
        return fullUrlAiguang(url);
    }

    /**
     * Form-encodes one query value as UTF-8. String.valueOf turns a null argument into the text
     * "null" before encoding. Java requires UTF-8 support on every platform, so the catch branch
     * returning the raw text is not reached in practice.
     */
    private static String encodeParam(String value) {
        String text = String.valueOf(value);
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return text;
        }
    }
    
    private String getUserUrl() {
        return fullUrlAiguang(CUSTOM_BUS_USER_URL);
    }
    
    /**
     * The plain home page, without the user parameters that getDefaultUrl adds.
     */
    private String getHomeUrl() {
        return fullUrlAiguang(CUSTOM_BUS_HOME_URL);
    }
    
    private String getHelpUrl() {
        return fullUrlAiguang(CUSTOM_BUS_HELP_URL);
    }
    
    private String fullUrlAiguang(String url) {
        return "http://portal.example/" + url;
    }

}
