/*
 * Carries one city's subway-map record (name, pinyin, image URL, size, version and an update-time
 * string) and can be passed through a Parcel. Values come in through the five-argument constructor
 * or the setters. The record also names the local file its downloaded image is stored in.
 */
package com.draronia.abbus.subway;

import android.os.Parcel;
import android.os.Parcelable;

import com.draronia.abbus.app.AbbusSettings;
import com.draronia.common.types.AbType;
import com.draronia.common.util.ParcelUtils;

import java.io.File;

public class SubwayCityData implements AbType, Parcelable{
	
	private String mCity;
	private String mUrl;
	private int mSize;
	private String mCityPinYin;
	private String mUpdateTime;
	private int mVersion;
	
	public static final Creator<SubwayCityData> CREATOR = new Creator<SubwayCityData>()
		{

		@Override
		public SubwayCityData createFromParcel(Parcel in) {
			return new SubwayCityData(in);
		}
		@Override
		public SubwayCityData[] newArray(int size) {
			return new SubwayCityData[size];
		}
	};
	public SubwayCityData() {
	}
	/**
	 * Leaves the update time null; the argument order here differs from the order fields are
	 * written to the parcel.
	 */
	public SubwayCityData(String city, String cityPinYin, int version, String url, int size) {
		mCity = city;
		mCityPinYin = cityPinYin;
		mVersion = version;
		mUrl = url;
		mSize = size;
	}
	public String getCity() {
		return mCity;
	}
	public void setCity(String city) {
		mCity = city;
	}
	public String getCityPinYin() {
		return mCityPinYin;
	}
	public void setPinYin(String cityPinYin) {
		mCityPinYin = cityPinYin;
	}
	public int getVersion() {
		return mVersion;
	}
	public void setVersion(int version) {
		mVersion = version;
	}
	public String getUrl() {
		return mUrl;
	}
	public void setUrl(String url) {
		mUrl = url;
	}
	public int getSize() {
		return mSize;
	}
	public void setSize(int size) {
		mSize = size;
	}
	public String getUpdateTime() {
		return mUpdateTime;
	}
	public void setUpdateTime(String updateTime) {
		mUpdateTime = updateTime;
	}
	/**
	 * Reads fields in exactly the order writeToParcel writes them: city, pinyin, version, URL,
	 * size, update time. Changing one side without the other misreads every later field.
	 */
	private SubwayCityData(Parcel in) {
		mCity = ParcelUtils.readStringFromParcel(in);
		mCityPinYin = ParcelUtils.readStringFromParcel(in);
		mVersion = in.readInt();
		mUrl = ParcelUtils.readStringFromParcel(in);
		mSize = in.readInt();
		mUpdateTime = ParcelUtils.readStringFromParcel(in);
	}
	@Override
	public void writeToParcel(Parcel out, int flags) {
		ParcelUtils.writeStringToParcel(out, mCity);
		ParcelUtils.writeStringToParcel(out, mCityPinYin);
		out.writeInt(mVersion);
		ParcelUtils.writeStringToParcel(out, mUrl);
		out.writeInt(mSize);
		ParcelUtils.writeStringToParcel(out, mUpdateTime);
	}
	@Override
	public int describeContents() {
		return 0;
	}
	/**
	 * The file is named by the bare pinyin with no extension, for example beijing inside the image
	 * directory; a null pinyin makes the File constructor throw.
	 */
	public File getDownloadImgFile() {
		return new File(AbbusSettings.IMAGE_DIR_PATH, getCityPinYin());
	}
}
