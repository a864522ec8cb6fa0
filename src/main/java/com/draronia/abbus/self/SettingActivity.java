/*
 * Shows the settings screen as one RoundPanel per label from the self_setting_text_array resource
 * and routes each tap by comparing the tapped text with the labels at fixed positions: 0
 * recommendations, 1 share, 2 about page, 3 user agreement, 4 store listing, 5 survey. onCreate
 * loads the labels, sets the layout and initializes the Qihoo ad agent; onResume rebuilds the
 * panels through ensureView. When the survey entry is hidden, ensureView drops the last label,
 * which removes the survey only while it is the final label.
 */
package com.draronia.abbus.self;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.LinearLayout;

import com.draronia.abbus.app.baseactivity.BaseActivity;
import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.bus.BrowserWebActivity;
import com.draronia.abbus.bus.R;
import com.draronia.abbus.config.ServerConfigNew;
import com.draronia.abbus.more.RecommendActivity;
import com.draronia.abbus.more.SurveyActivity;
import com.draronia.abbus.util.ChannelManager;
import com.draronia.abbus.util.ShareUtil;
import com.draronia.abbus.util.UIUtils;
import com.draronia.common.widget.OnActionClickListener;
import com.draronia.common.widget.RoundPanel;
import com.qihoo.gamead.QihooAdAgent;

public class SettingActivity extends BaseActivity {

	LinearLayout llSettingContainer;

	String[] mInfos;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The field starts null for each new activity instance, so this load runs on every
		// onCreate.
		if (mInfos == null) {
			mInfos = getResources().getStringArray(R.array.self_setting_text_array);
		}
		setContentView(R.layout.activity_self_setting);
		llSettingContainer = (LinearLayout) findViewById(R.id.ll_self_setting_container);
		setTitle(R.string.setupStr);
		init360Ad();
	}

	protected void init360Ad() {
		QihooAdAgent.init(this);
		QihooAdAgent.setADWallMode(1);
		QihooAdAgent.disablePush(this);
		QihooAdAgent.disableFloat(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		ensureView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}


	private OnActionClickListener mListener = new OnActionClickListener() {
		public void onClickAction(String text, int index) {
			// Matching is by label text, so if two labels were equal the earlier branch would win;
			// the array needs at least six labels, or a tap matching none of the earlier ones
			// indexes past its end.
			if (mInfos[0].equals(text)) {
				gotoAppRecomment();
			} else if (mInfos[1].equals(text)) {
				ShareUtil.share(SettingActivity.this, getShareData());
			} else if (mInfos[2].equals(text)) {
				Intent intent = new Intent(SettingActivity.this, BrowserWebActivity.class);
				intent.putExtra("EXTRA_WEB_URL", getAboutUrl());
				intent.putExtra("EXTRA_WEB_TITLE", "关于我们");
				intent.putExtra("EXTRA_WEB_OPEN_IN_NEW_ACTIVITY", true);
				startActivity(intent);
			} else if (mInfos[3].equals(text)) {
				gotoUserAgreementActivity();
			} else if (mInfos[4].equals(text)) {
				// Any exception from starting the store intent, such as no app handling market
				// links, is swallowed, so the tap then does nothing.
				try {
					startActivity(new Intent("android.intent.action.VIEW", Uri.parse("market://details?id=" + getPackageName())));
					Log.d("url:",Uri.parse("market://details?id=" + getPackageName()).toString());
				} catch (Exception e) {
				}
			} else if (mInfos[5].equals(text)) {
				gotoSurveyActivity();
			}

		}

		protected void gotoAppRecomment() {
			ChannelManager cm = AbbusApplication.getInstance().getChannelManager();
			// 渠道来源为8时使用360广告墙
			if (cm.getSource()==8) {
				QihooAdAgent.loadAd(SettingActivity.this);
			} else {
				Intent recommendIntent = new Intent(SettingActivity.this, RecommendActivity.class);
				startActivity(recommendIntent);
			}
		}
		
	};

	protected void ensureView() {
		// Needed because this runs on every resume; without clearing, each return to the screen
		// would append another full set of panels.
		llSettingContainer.removeAllViews();
		int size;
		//如果不显示调查则减少一个item的显示
		if (AbbusApplication.getInstance().getSettingsManager().isSurveyEntranceHide()) {
			// For example, six labels with the survey hidden give five panels, leaving out the
			// label at index 5.
			size = mInfos.length - 1;
		} else {
			size = mInfos.length;
		}
		for (int i = 0; i < size; i++) {
			RoundPanel mSettingPanel = new RoundPanel(this);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.bottomMargin = UIUtils.dpi2px(this, 10);
			mSettingPanel.setLayoutParams(params);
			mSettingPanel.addItems(new RoundPanel.TextItem(mInfos[i], mInfos[i], true));
			// All panels share one listener, which tells them apart only by the label text it
			// receives.
			mSettingPanel.setOnItemClickListener(mListener);
			llSettingContainer.addView(mSettingPanel);
		}
	}

	/**
	 * The title comes from the app name, the title and site links point to the same download page,
	 * and the text comes from ServerConfigNew.
	 */
	private ShareUtil.ShareData getShareData() {
		ShareUtil.ShareData mShareData = new ShareUtil.ShareData();
		mShareData.mTitle = getString(R.string.app_name);
		mShareData.mTitleUrl = "http://transit-portal.example/platform/download.d?product=abbus";
		mShareData.mSiteUrl = "http://transit-portal.example/platform/download.d?product=abbus";
		ServerConfigNew mServConf = new ServerConfigNew();
		mShareData.mText = mServConf.getSharetoFriendInfo();
		return mShareData;
	}

	protected String getAboutUrl() {
		// Builds the about page link by appending product, platform and version query parameters
		// to the base address.
		StringBuffer sb = new StringBuffer();
		sb.append(" http://transit-portal.example/platform/about.d");
		sb.append("?");
		sb.append("product=");
		sb.append("abbus");
		sb.append("&platform=");
		sb.append("android");
		sb.append("&version=");
		sb.append("5.6.2");
		return sb.toString();

	}

	protected void gotoSurveyActivity() {
		Intent intent = new Intent(this, SurveyActivity.class);
		startActivity(intent);
	}


	private void gotoUserAgreementActivity() {
		Intent inent = new Intent(SettingActivity.this, BrowserWebActivity.class);
		inent.putExtra("EXTRA_WEB_URL", "http://transit-portal.example/files/greenAgree.html");
		inent.putExtra("EXTRA_WEB_TITLE", "乐行用户协议");
		SettingActivity.this.startActivity(inent);
	}

}
