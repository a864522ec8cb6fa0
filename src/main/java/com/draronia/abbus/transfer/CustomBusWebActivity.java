package com.draronia.abbus.transfer;

import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;

import com.draronia.abbus.bus.BaseWebActivity;
import com.draronia.abbus.bus.R;

/**
 * 定制公交的webView。
 *
 */

public class CustomBusWebActivity extends BaseWebActivity {
    @Override
    protected View getContentView() {
        View view = LayoutInflater.from(this).inflate(R.layout.activity_base_web,null);
        return view;
    }
    @Override
    protected boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Returning true for that URL stops the WebView from loading it, while every other URL
        // returns false and loads normally.
        if("abbus://goto_home_page_transfer".equals(url)){
            finish();
        }else{
            return false;
        }
        return true;
    }
   @Override
   protected String getTitleStr() {
       return "";
   }
}
