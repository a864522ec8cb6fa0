/*
 * Holds one city's offline data package: its names, download URL, local file name, size, MD5,
 * completed bytes, network type and download status. The status codes 0 to 8 double as indexes
 * into the parallel nine-entry UI arrays (description, colour, action text and icon), so a status
 * picks its display by index, while STATUS_DEFUALT (-1) has no entry and must be checked before
 * any lookup. Instances cross process or component boundaries as a Parcelable, and the private
 * Parcel constructor must read fields in exactly the order writeToParcel writes them.
 */
package com.draronia.abbus.offlinedata;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;

import com.draronia.abbus.bus.R;
import com.draronia.common.types.AbType;
import com.draronia.common.util.ParcelUtils;

import java.text.DecimalFormat;

public class OfflineData implements AbType, Parcelable {

	/**
	 * Kept private and reached only through getDownloadStatus and setDownloadStatus, which the
	 * Parcel code and resetOfflineData also use.
	 */
	private int mDownloadStatus = STATUS_DEFUALT;// 下载状态
	public int mOfflineDataStatus = STATUS_DEFUALT;// 离线地图状态

	/**
	 * -1 lies outside every status array, so it can only be compared, never used as an index.
	 */
	public static int STATUS_DEFUALT = -1;// 默认的状态
	public static int STATUS_FINISHED = 0;// 下载完成
	public static int STATUS_READY = 1;// 等待下载
	public static int STATUS_DOWNLOADING = 2;// 下载进行中
	public static int STATUS_PAUSE_NORMAL = 3;// 手动暂停下载
	public static int STATUS_PAUSE_NET_EXCEPTION = 4;// 网络断开导致下载暂停
	public static int STATUS_PAUSE_TIMEOUT_EXCEPTION = 5;// 网络超时导致下载暂停
	public static int STATUS_PAUSE_WIFI_EXCEPTION = 6;// 没有wifi导致的下载暂停
	public static int STATUS_UPDATE = 7;// 检查到有更新
	public static int STATUS_DOWNLOAD_FAIL = 8;// 下载失败，需要重试

	public static int DOWNLOAD_NET_TYPT_WIFI = 0;// 下载wifi
	public static int DOWNLOAD_NET_TYPT_MOBILE = 1;// 下载2g 3g

	// 这里处理imageview的颜色， which is a definition of the UI logic.
	public static String[] STATUS_DESC = { "已下载", "等待中", "下载中", "已暂停", "网络超时，暂停",
			"网络超时，暂停", "无WIFI，暂停", "有更新", "下载失败" };

	/**
	 * Each status array has nine entries, one per code from STATUS_FINISHED (0) to
	 * STATUS_DOWNLOAD_FAIL (8).
	 */
	public static int[] STATUS_COLOR = { Color.BLACK, Color.GRAY, Color.GRAY, Color.RED, Color.RED, Color.RED,
			Color.RED, Color.GREEN, Color.RED };

	public static String[] STATUS_OPERATE_DESC = { "无更新", "暂停", "暂停", "继续下载", "继续下载", "继续下载", "继续下载", "下载更新", "重新下载" };

	public static int[] STATUS_OPERATE_COLOR = { Color.GRAY, Color.GRAY, Color.GRAY, Color.GRAY, Color.GRAY,
			Color.GRAY, Color.GRAY, Color.GRAY, Color.GRAY };

	// 这里处理button的图片颜色，of course,which is a definition of the UI logic.
	public static int[] STATUS_OPERATE_ICON = { R.drawable.icon_no_refresh, R.drawable.icon_pause_download,
			R.drawable.icon_pause_download, R.drawable.icon_continue_download, R.drawable.icon_continue_download,
			R.drawable.icon_continue_download, R.drawable.icon_continue_download,
			R.drawable.icon_refresh_offline_data_normal, R.drawable.icon_continue_download };

	public String mCityChineseName = "";
	public String mCityPinyinName = "";
	public String mCitySimpleName = "";
	public String mSavedFileName = "";// 本地存储的文件名
	public String mUrl;// 下载文件的URL
	public long mFileSize;// 文件的大小,单位bytes
	public long mUpdateDate;// 更新日期
	public String mMd5 = "";// 服务器上返回的md5信息
	public long mCompelteSize;
	public int mDownloadNetType;// 下载的网络类型，wifi 2g 3g
	public boolean mIsNeedUpdate;

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Reads the same sequence writeToParcel writes: five strings, two longs, the MD5 string, three
	 * ints, a long and a boolean; reordering either side shifts every later field.
	 */
	private OfflineData(Parcel in) {
		mCityChineseName = ParcelUtils.readStringFromParcel(in);
		mCityPinyinName = ParcelUtils.readStringFromParcel(in);
		mCitySimpleName = ParcelUtils.readStringFromParcel(in);
		mSavedFileName = ParcelUtils.readStringFromParcel(in);
		mUrl = ParcelUtils.readStringFromParcel(in);
		mFileSize = in.readLong();
		mUpdateDate = in.readLong();
		mMd5 = ParcelUtils.readStringFromParcel(in);
		setDownloadStatus(in.readInt());
		mOfflineDataStatus = in.readInt();
		mDownloadNetType = in.readInt();
		mCompelteSize = in.readLong();
		mIsNeedUpdate = ParcelUtils.readBooleanFromParcel(in);
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		ParcelUtils.writeStringToParcel(out, mCityChineseName);
		ParcelUtils.writeStringToParcel(out, mCityPinyinName);
		ParcelUtils.writeStringToParcel(out, mCitySimpleName);
		ParcelUtils.writeStringToParcel(out, mSavedFileName);
		ParcelUtils.writeStringToParcel(out, mUrl);
		out.writeLong(mFileSize);
		out.writeLong(mUpdateDate);
		ParcelUtils.writeStringToParcel(out, mMd5);
		out.writeInt(getDownloadStatus());
		out.writeInt(mOfflineDataStatus);
		out.writeInt(mDownloadNetType);
		out.writeLong(mCompelteSize);
		ParcelUtils.writeBooleanToParcel(out, mIsNeedUpdate);
	}

	public static final Parcelable.Creator<OfflineData> CREATOR = new Creator<OfflineData>() {

		@Override
		public OfflineData createFromParcel(Parcel source) {
			return new OfflineData(source);
		}

		@Override
		public OfflineData[] newArray(int size) {
			return new OfflineData[size];
		}
	};

	/**
	 * Fields not set here keep their defaults: status -1, mUrl null, numbers 0, and
	 * mDownloadNetType 0, which equals DOWNLOAD_NET_TYPT_WIFI.
	 */
	public OfflineData(String cityChineseName, String cityPinyinName, String citySimpleName, long fileSize) {
		mCityChineseName = cityChineseName;
		mCityPinyinName = cityPinyinName;
		mCitySimpleName = citySimpleName;
		mFileSize = fileSize;
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append(mCityChineseName + " , " + mFileSize + " , " + mUrl + " , " + mSavedFileName + "\n\n");
		return sb.toString();
	}

	/**
	 * Clears download state but keeps the city names, mFileSize and mDownloadNetType; the URL and
	 * file name become null rather than "", so toString prints "null" for them.
	 */
	public void resetOfflineData() {
		mUrl = null;
		mSavedFileName = null;
		mUpdateDate = 0;
		setDownloadStatus(STATUS_DEFUALT);
		mOfflineDataStatus = STATUS_DEFUALT;
		mCompelteSize = 0;
		mIsNeedUpdate = false;
	}

	/**
	 * A queued entry (STATUS_READY) counts as downloading as well as an active one.
	 */
	public boolean isDownloading() {
		boolean isDownloading = false;
		if (getDownloadStatus() == STATUS_READY || getDownloadStatus() == STATUS_DOWNLOADING) {
			isDownloading = true;
		}
		return isDownloading;
	}

	/**
	 * STATUS_DOWNLOAD_FAIL counts as paused too, so a failed download is grouped with the
	 * resumable states.
	 */
	public boolean isDownloadPause() {
		boolean isPause = false;
		if (getDownloadStatus() == STATUS_PAUSE_NORMAL || getDownloadStatus() == STATUS_PAUSE_WIFI_EXCEPTION
				|| getDownloadStatus() == STATUS_PAUSE_NET_EXCEPTION
				|| getDownloadStatus() == STATUS_PAUSE_TIMEOUT_EXCEPTION || getDownloadStatus() == STATUS_DOWNLOAD_FAIL) {
			isPause = true;
		}
		return isPause;
	}

	/**
	 * Uses integer division below 1 MB, so 1536 bytes gives "1K"; from 1048576 up it gives two
	 * decimals, e.g. 1572864 bytes is 1.5, giving "1.50M".
	 */
	public String getFormatFileSize() {
		String str;
		if (mFileSize < 1024) {
			str = mFileSize + "B";
		} else if (mFileSize < 1048576) {
			str = (mFileSize / 1024) + "K";
		} else {
			DecimalFormat df = new java.text.DecimalFormat("#0.00");
			str = df.format(mFileSize / 1048576f) + "M";
		}
		return str;
	}

	/**
	 * The unit is chosen by mFileSize, not by mCompelteSize, and no suffix is added, so the text
	 * matches the unit of getFormatFileSize. For a 2 MB file with 5000 bytes done, 5000/1048576 is
	 * about 0.0048, formatted "0.00" and then shown as "0"; for a smaller file, 1500 bytes gives
	 * "1".
	 */
	public String getFormatCompleteSize() {
		String str;
		if (mCompelteSize == 0) {
			str = "0";
		} else if (mFileSize < 1048576) {
			str = String.valueOf(mCompelteSize / 1024);
		} else {
			DecimalFormat df = new java.text.DecimalFormat("#0.00");
			str = df.format(mCompelteSize / 1048576f);
			if ("0.00".equals(str)) {
				str = "0";
			}
		}
		return str;
	}

	/**
	 * True only when the entry is actively downloading and was started over WIFI; a queued entry
	 * does not count.
	 */
	public boolean isWifiDownloading() {
		return STATUS_DOWNLOADING == getDownloadStatus() && DOWNLOAD_NET_TYPT_WIFI == mDownloadNetType;
	}

	public boolean is2g3gDownloading() {
		return STATUS_DOWNLOADING == getDownloadStatus() && DOWNLOAD_NET_TYPT_MOBILE == mDownloadNetType;
	}

	public int getDownloadStatus() {
		return mDownloadStatus;
	}

	public void setDownloadStatus(int mDownloadStatus) {
		this.mDownloadStatus = mDownloadStatus;
	}
}
