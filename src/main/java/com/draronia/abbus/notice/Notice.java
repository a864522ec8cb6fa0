/*
 * Describes one notice entry: its kind (text, image or unknown), title, description, picture and
 * link URLs, post-click title and picture, page type and click tip, all of which it parcels. The
 * picture and link getters rewrite one host prefix to another on the way out, but writeToParcel
 * stores the raw values, so a round trip keeps the unrewritten strings. getPageType turns the
 * stored string into an int and falls back to -1.
 */
package com.draronia.abbus.notice;

import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.draronia.common.types.AbType;
import com.draronia.common.util.ParcelUtils;

public class Notice implements AbType, Parcelable {

	/**
	 * Ordinals of these constants are written to and read from Parcels, so their order must stay
	 * fixed for writer and reader to agree.
	 */
	public enum Type {
		Text, Image, Unknown
	}

	/**
	 * 通知的类型
	 */
	private Type mType = Type.Unknown;
	/**
	 * 通知的主题
	 */
	private String mTitle;
	/**
	 * 通知内容
	 */
	private String mDescription;

	private String mPicUrl;

	private String mLink;

	private String mWebUrl;

	private String mAfterClickTitle;

	private String mAfterClickPicUrl;

	private String mPageType;

	private String mClickTip;

	public Notice() {
	}

	public Type getType() {
		return mType;
	}

	public void setType(Type type) {
		this.mType = type;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String title) {
		this.mTitle = title;
	}

	public String getDescription() {
		return mDescription;
	}

	public void setDescription(String description) {
		this.mDescription = description;
	}

	public String getPicUrl() {

		if (this.mPicUrl != null) {
			// Only that exact prefix string is replaced, wherever it occurs; any other host passes
			// through unchanged, and null is returned as null.
			return this.mPicUrl.replace("http://wap.host.example/",
					"http://mobile.host.example/");
		}

		return mPicUrl;
	}

	public void setPicUrl(String picUrl) {
		this.mPicUrl = picUrl;
	}

	public String getLink() {

		if (this.mLink != null) {
			return this.mLink.replace("http://wap.host.example/",
					"http://mobile.host.example/");
		}

		return mLink;
	}

	public void setLink(String link) {
		this.mLink = link;
	}

	public String getWebUrl() {
		return mWebUrl;
	}

	public void setWebUrl(String webUrl) {
		this.mWebUrl = webUrl;
	}

	public void setAfterClickTitle(String afterClickTitle) {
		this.mAfterClickTitle = afterClickTitle;
	}

	public String getAfterClickTitle() {
		return this.mAfterClickTitle;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	public void setAfterClickPicUrl(String picUrl) {
		this.mAfterClickPicUrl = picUrl;
	}

	public String getAfterClickPicUrl() {
		return this.mAfterClickPicUrl;
	}

	public void setPageType(String type) {
		this.mPageType = type;
	}

	public int getPageType() {

		// -1 is returned when mPageType is null or not a decimal integer: "2" gives 2, while "abc"
		// or null gives -1 after a debug log.
		int page_type = -1;

		try {
			page_type = Integer.parseInt(this.mPageType);
		} catch (Exception e) {
			Log.d("", "解析pange type error:" + e.getMessage());
		}

		return page_type;
	}

	public void setClickTip(String tip) {
		this.mClickTip = tip;
	}

	public String getClickTip() {
		return this.mClickTip;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writes the type ordinal, then nine strings in the order the Parcel constructor reads
		// them back.
		dest.writeInt(mType.ordinal());
		ParcelUtils.writeStringToParcel(dest, mTitle);
		ParcelUtils.writeStringToParcel(dest, mDescription);
		ParcelUtils.writeStringToParcel(dest, mPicUrl);
		ParcelUtils.writeStringToParcel(dest, mLink);
		ParcelUtils.writeStringToParcel(dest, mWebUrl);
		ParcelUtils.writeStringToParcel(dest, mAfterClickTitle);
		ParcelUtils.writeStringToParcel(dest, mAfterClickPicUrl);
		ParcelUtils.writeStringToParcel(dest, mPageType);
		ParcelUtils.writeStringToParcel(dest, mClickTip);
	}

	private Notice(Parcel p) {
		mType = Type.values()[p.readInt()];
		mTitle = ParcelUtils.readStringFromParcel(p);
		mDescription = ParcelUtils.readStringFromParcel(p);
		mPicUrl = ParcelUtils.readStringFromParcel(p);
		mLink = ParcelUtils.readStringFromParcel(p);
		mWebUrl = ParcelUtils.readStringFromParcel(p);
		mAfterClickTitle = ParcelUtils.readStringFromParcel(p);
		mAfterClickPicUrl = ParcelUtils.readStringFromParcel(p);
		mPageType = ParcelUtils.readStringFromParcel(p);
		mClickTip = ParcelUtils.readStringFromParcel(p);

	}

	public static final Parcelable.Creator<Notice> CREATOR = new Parcelable.Creator<Notice>() {
		public Notice createFromParcel(Parcel in) {
			return new Notice(in);
		}

		public Notice[] newArray(int size) {
			return new Notice[size];
		}
	};
}
