/*
 * Shows a recommendations page in a WebView. The page address is built from fixed parameters plus
 * the channel source and the client id. Page loads drive the action bar progress indicator.
 * Downloads are handed to an ACTION_VIEW intent instead of the WebView. Both the hardware back key
 * and the action bar back step through the WebView history before leaving the screen.
 */
package com.draronia.abbus.more;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.draronia.abbus.app.baseactivity.BaseActivity;
import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.bus.R;
import com.draronia.common.util.LogUtils;

public class RecommendActivity extends BaseActivity {

    private final static String PLATFORM = "platform";
    private final static String SOURCE = "source";
    private final static String VERSIONID = "versionid";
    private final static String CUSTOM = "custom";
    private final static String PRODUCTID = "productid";
    private final static String CID = "cid";
    /**
     * Static, and reassigned at the start of each onCreate before the query is appended, so the
     * query is added only once per creation.
     */
    private static String Url = "";

    private WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android requires window features to be
        // requested before content is set.
        requestWindowFeature(Window.FEATURE_PROGRESS);
        setContentView(R.layout.activity_recommend);

        setTitle(R.string.recommend);
        Url = "http://3g.app.example/touch/clientcoop/appcoop.jsp";
        webView = (WebView) findViewById(R.id.recommend_webview);
        webView.getSettings().setJavaScriptEnabled(true);

        // Query string, in order: source from the channel manager, then fixed platform, version,
        // custom and product values, then the client id from settings.
        Url = Url
                + "?"
                + SOURCE
                + "="
                + AbbusApplication.getInstance().getChannelManager()
                        .getSource()
                + "&"
                + PLATFORM
                + "="
                + "android"
                + "&"
                + VERSIONID
                + "="
                + "49"
                + "&"
                + CUSTOM
                + "="
                + "examplecorp"
                + "&"
                + PRODUCTID
                + "="
                + "2"
                + "&"
                + CID
                + "="
                + AbbusApplication.getInstance().getSettingsManager()
                        .getClientId();
        LogUtils.v(getClass().getSimpleName(), "url:" + Url);
        webView.loadUrl(Url);

        webView.setWebViewClient(new MyWebViewClient());
        // The download URL goes to whichever app handles ACTION_VIEW for it.
        webView.setDownloadListener(new DownloadListener() {
            public void onDownloadStart(String url, String userAgent,
                    String contentDisposition, String mimetype,
                    long contentLength) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                startActivity(intent);
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the WebView history. Only when there is nothing to go back to does the
        // default key handling run.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            showActionBarProgress();
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            hideActionBarProgress();
        }
    }

    /**
     * Mirrors the hardware back key: step back in the page history, otherwise close the activity.
     */
    @Override
    protected void onActionBarBack() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }
}
