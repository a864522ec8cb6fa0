/*
 * Runs a web page for ticket price lookup and intercepts three fixed URLs from the page: one
 * closes the activity, one shares the page and one opens SubwayActivity. When the base class asks
 * for the content view, the activity also resolves the current city's subway data and computes
 * mState. That state decides whether the subway link does anything and which refresh flag it
 * passes on.
 */
package com.draronia.abbus.transfer;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;

import cn.sharesdk.system.text.ShortMessage;

import com.draronia.abbus.app.AbbusSettings;
import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.bus.BaseWebActivity;
import com.draronia.abbus.bus.R;
import com.draronia.abbus.subway.SubwayActivity;
import com.draronia.abbus.subway.SubwayCityData;
import com.draronia.abbus.subway.SubwayCityManager;
import com.draronia.abbus.trace.P;
import com.draronia.abbus.util.ShareUtil;

import java.io.File;

/**
 * 票价查询WebView页面
 * 
 */

public class TicketSearchWebActivity extends BaseWebActivity {
	private String mCity;
	private String mCityPinYin;
	private SubwayCityData mCurrrentSubwayCity;
	private boolean mIsNeedRefresh;

	private SharedPreferences mSp;
	private int mSaveVersion;
	/**
	 * 1 means the city has no subway, 2 means it has one, and 3 means the downloaded image is
	 * newer than the saved version; this class only compares it with 1.
	 */
	private int mState;

	@Override
	protected View getContentView() {
		View view = LayoutInflater.from(this).inflate(
				R.layout.activity_ticket_search, null);
		initSubwayParam();
		return view;
	}

	private void initSubwayParam() {
		mCity = AbbusApplication.getInstance().getSettingsManager().getCity();
		mCityPinYin = new SubwayCityManager().getSubwayCityPinYin(mCity);
		mSp = AbbusApplication.getInstance().getSharedPreferences();
		initSubwayViewStatus(mCity);
	}

	private void initSubwayViewStatus(String city) {
		int state = 1;
		boolean isCurrrentCityHasSubway = new SubwayCityManager()
				.isCurrrentCityHasSubway(city);
		if (isCurrrentCityHasSubway) {
			state = 2;
			mCurrrentSubwayCity = new SubwayCityManager()
					.getCurrrentCitySubwayData(city);
			mCityPinYin = new SubwayCityManager().getSubwayCityPinYin(city);
			// The version is stored under the city's pinyin key and defaults to 1. For example,
			// with no saved entry, a subway version of 2 and the image file present, the state is
			// 3 and a refresh is flagged.
			mSaveVersion = mSp
					.getInt(mCityPinYin, 1);
			P.p("TransferTab 获取存储的mCityPinYin和版本号：" + mCityPinYin
					+ " : " + mSaveVersion);
			mIsNeedRefresh = false;
			if (mCurrrentSubwayCity != null) {
				File subwayFile = mCurrrentSubwayCity.getDownloadImgFile();
				P.p("mCurrrentSubwayCity.getVersion()"
						+ mCurrrentSubwayCity.getVersion());
				// Both conditions are needed: a newer version without a downloaded image file
				// leaves the state at 2 with no refresh.
				if (subwayFile.exists()
						&& mCurrrentSubwayCity.getVersion() > mSaveVersion) {
					state = 3;
					mIsNeedRefresh = true;
				}
			}
		}
		mState = state;
	}

	@Override
	protected String getTitleStr() {
		return "";
	}

	@Override
	protected boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Uses exact string matches against the first three entries of TICKET_SEARCH_URLS; true
		// marks the URL as handled, and any other URL gives false.
		boolean ret = false;
		if (AbbusSettings.TICKET_SEARCH_URLS[0].equals(url)) {
			ret = true;
			finish();
		} else if (AbbusSettings.TICKET_SEARCH_URLS[1].equals(url)) {
			ret = true;
			sharePriceSearchView();
		} else if (AbbusSettings.TICKET_SEARCH_URLS[2].equals(url)) {
			ret = true;
			gotoSubwayActivity();
		}
		return ret;
	}

	private void gotoSubwayActivity() {
		// With state 1 the tap is ignored. Otherwise the city, refresh flag, subway data, pinyin
		// and saved version go to SubwayActivity as extras.
		if (mState != 1) {
			Intent intent = new Intent();
			intent.putExtra("current_city", mCity);
			intent.putExtra("is_need_refresh", mIsNeedRefresh);
			intent.putExtra("subway_city", mCurrrentSubwayCity);
			intent.putExtra("city_pin_yin", mCityPinYin);
			intent.putExtra("save_version", mSaveVersion);
			intent.setClass(this, SubwayActivity.class);
			startActivity(intent);
		}
	}

	//分享票价查询页面
	private void sharePriceSearchView() {
		ShareUtil.ShareData shareData = new ShareUtil.ShareData();
		String rUrl = getShareUrl(mUrl);
		shareData.mText = "想算算北京公交、地铁当前票价滴赶快点这里哦~~" + rUrl + "【掌上出行】";
		shareData.mView = mWebView;
		shareData.mTitle = "票价查询";
		shareData.mUrl = rUrl;
		// Text-message sharing is hidden, so it is not offered for this page.
		shareData.hiddenPlatForms.add(ShortMessage.NAME);
		ShareUtil.share(this, shareData);
	}

	private String getShareUrl(String mUrl2) {
		return "http://transit.example/ticket/index.d";
	}

}
