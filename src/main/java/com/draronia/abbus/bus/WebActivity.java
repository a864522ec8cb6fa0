/*
 * A plain BaseWebActivity with the shared web layout and an empty title. Links keep the default of
 * loading in the same page.
 */
package com.draronia.abbus.bus;

import android.view.LayoutInflater;
import android.view.View;

/**
 * 普通网页页面，加载 Intent 中 "url" 对应的地址。
 */
public class WebActivity extends BaseWebActivity {

	@Override
	protected View getContentView() {
		return LayoutInflater.from(this).inflate(R.layout.activity_base_web, null);
	}

	@Override
	protected String getTitleStr() {
		return "";
	}
}
