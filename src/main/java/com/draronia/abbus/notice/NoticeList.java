/*
 * Bundles a list of notices with the rotation interval between them and five activity status and
 * time strings, and parcels all of it. The interval is kept in seconds, defaults to 3 and is
 * handed out in milliseconds. writeToParcel and the Parcel constructor share one layout: interval,
 * notice count, each notice as a Parcelable, then the five strings.
 */
package com.draronia.abbus.notice;

import android.os.Parcel;
import android.os.Parcelable;

import com.draronia.abbus.types.Group;
import com.draronia.common.types.AbType;
import com.draronia.common.util.ParcelUtils;

public class NoticeList implements AbType, Parcelable {

	/** 公告列表 */
	private Group<Notice> mNoticeList;
	/** 公告切换的时间，单位为秒 */
	private int mShowDuration = 3;

	public String mActivityStatus;

	/**
	 * 活动预热开始时间*
	 */
	public String mWarmupStartTime;

	/**
	 * 活动开始时间*
	 */

	public String mActivityStartTime;

	/**
	 * 活动预结束时间*
	 */
	public String mPreEndTime;
	/**
	 * 活动结束时间*
	 */

	public String mActivityEndTime;

	public NoticeList() {
		mNoticeList = new Group<Notice>();
	}

	public int getShowDuration() {
		// Converts seconds to milliseconds: the default 3 yields 3000.
		return mShowDuration * 1000;
	}

	public void setShowDuration(int showDuration) {
		this.mShowDuration = showDuration;
	}

	public Group<Notice> getNoticeList() {
		return mNoticeList;
	}

	/**
	 * Replaces the group by reference; null is accepted and later parcels as an empty list.
	 */
	public void setNoticeList(Group<Notice> noticeList) {
		this.mNoticeList = noticeList;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Rebuilds the object from the layout writeToParcel produces; a count of 0 leaves an empty
	 * group rather than null.
	 */
	private NoticeList(Parcel p) {
		mShowDuration = p.readInt();
		mNoticeList = new Group<Notice>();
		final int num_bizs = p.readInt();
		for (int i = 0; i < num_bizs; i++) {
			// Each notice was written with writeParcelable, so it is read back with the Notice
			// class loader to resolve its CREATOR.
			Notice ni = p.readParcelable(Notice.class.getClassLoader());
			mNoticeList.add(ni);
		}

		mActivityStatus = ParcelUtils.readStringFromParcel(p);
		mWarmupStartTime = ParcelUtils.readStringFromParcel(p);
		mActivityStartTime = ParcelUtils.readStringFromParcel(p);
		mPreEndTime = ParcelUtils.readStringFromParcel(p);
		mActivityEndTime = ParcelUtils.readStringFromParcel(p);

	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(mShowDuration);

		// A null list is written as count 0, so after a round trip the reader gets an empty group
		// instead of null.
		if (mNoticeList != null) {

			dest.writeInt(mNoticeList.size());

			for (Notice ni : mNoticeList) {
				dest.writeParcelable(ni, flags);
			}

		} else {
			dest.writeInt(0);
		}

		ParcelUtils.writeStringToParcel(dest, mActivityStatus);
		ParcelUtils.writeStringToParcel(dest, mWarmupStartTime);
		ParcelUtils.writeStringToParcel(dest, mActivityStartTime);
		ParcelUtils.writeStringToParcel(dest, mPreEndTime);
		ParcelUtils.writeStringToParcel(dest, mActivityEndTime);

	}

	public static final Parcelable.Creator<NoticeList> CREATOR = new Parcelable.Creator<NoticeList>() {
		public NoticeList createFromParcel(Parcel in) {
			return new NoticeList(in);
		}

		public NoticeList[] newArray(int size) {
			return new NoticeList[size];
		}
	};

	public void setActivityStatus(String activityStatus) {
		this.mActivityStatus = activityStatus;

	}

	public void setWarmupStartTime(String warmupStartTime) {
		this.mWarmupStartTime = warmupStartTime;

	}

	public void setActivityStartTime(String activityStartTime) {
		this.mActivityStartTime = activityStartTime;

	}

	public void setPreEndTime(String preEndTime) {
		this.mPreEndTime = preEndTime;

	}

	public void setActivityEndTime(String endTime) {
		this.mActivityEndTime = endTime;

	}

}
