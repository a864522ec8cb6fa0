/*
 * Holds one score task for passing between Android components as a Parcelable: text fields, type
 * and city, two status codes, review result, submitted content, picture link, a long id and a
 * further task status int. writeToParcel writes every field, and the private Parcel constructor,
 * reached through CREATOR, reads them back in exactly the same order, so the two sequences must be
 * changed together. Strings go through ParcelUtils helpers, while the ints and the long use the
 * Parcel directly.
 */
package com.draronia.abbus.self;

import android.os.Parcel;
import android.os.Parcelable;

import com.draronia.common.types.AbType;
import com.draronia.common.util.ParcelUtils;

public class ScoreTaskModle implements AbType, Parcelable {

	private String mTaskName;//任务名称
	private String mTaskScore;//任务积分
	private String mTaskDetail;//任务详情
	private String mAddTime;//任务发布时间
	private String mTitle;
	private int mTaskType;//任务类型
	private String mCity;//任务所关联的城市
	
	/**
	 * Stored as a primitive int; its 0 and 1 meanings match STATUS_NOT_PASS_CANNOT_SUBMIT and
	 * STATUS_NOT_PASS_CAN_SUBMIT declared further down.
	 */
	private int mStatus;//任务状态 0--没有通过不可提交任务 1--没有通过可提交任务
	/**
	 * Its values match TASK_AWARD_GET_SCORE (0) and TASK_AWARD_ALREADY_GET (1).
	 */
	private int mAwardStatus;//任务奖励状态 0--未获得积分，1--已获得积分
	private String mResult;//任务审核结果
	public static final int TASK_AWARD_GET_SCORE = 0;
	public static final int TASK_AWARD_ALREADY_GET = 1;
	
	public static final int TASK_STATUS_AUDITING = 0;
	public static final int TASK_STATUS_PASSING = 1;
	public static final int TASK_STATUS_NOT_PASS = 2;
	private String mContent;//任务提交的内容
	private String picUrl;//图片链接
	private long mTid ;
	private int taskStatus;
	
	public String getTaskName() {
		return mTaskName;
	}

	public void setTaskName(String mTaskName) {
		this.mTaskName = mTaskName;
	}

	public String getTaskScore() {
		return mTaskScore;
	}

	public void setTaskScore(String mTaskScore) {
		this.mTaskScore = mTaskScore;
	}

	public String getTaskDetail() {
		return mTaskDetail;
	}

	public void setTaskDetail(String mTaskDetail) {
		this.mTaskDetail = mTaskDetail;
	}

	public String getAddTime() {
		return mAddTime;
	}

	public void setAddTime(String mAddTime) {
		this.mAddTime = mAddTime;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String mTitle) {
		this.mTitle = mTitle;
	}

	public int getTaskType() {
		return mTaskType;
	}

	public void setTaskType(int mTaskType) {
		this.mTaskType = mTaskType;
	}

	public String getCity() {
		return mCity;
	}

	public void setCity(String mCity) {
		this.mCity = mCity;
	}

	/**
	 * Boxes the primitive field, so this never returns null.
	 */
	public Integer getStatus() {
		return mStatus;
	}

	/**
	 * The Integer is unboxed into an int field, so passing null throws NullPointerException.
	 */
	public void setStatus(Integer mStatus) {
		this.mStatus = mStatus;
	}

	/**
	 * Boxes the primitive field, so this never returns null.
	 */
	public Integer getAwardStatus() {
		return mAwardStatus;
	}

	/**
	 * Unboxed into an int field, so null throws NullPointerException.
	 */
	public void setAwardStatus(Integer mAwardStatus) {
		this.mAwardStatus = mAwardStatus;
	}

	public String getResult() {
		return mResult;
	}

	public void setResult(String mResult) {
		this.mResult = mResult;
	}

	public String getContent() {
		return mContent;
	}

	public void setContent(String mContent) {
		this.mContent = mContent;
	}

	public long getTid() {
		return mTid;
	}

	public void setTid(long mTid) {
		this.mTid = mTid;
	}
	
	public ScoreTaskModle() {

	}

	/**
	 * Reads in the order writeToParcel wrote: five strings, task type, city, status, award status,
	 * three strings, the long id, then taskStatus; one mismatched read shifts every read after it.
	 */
	private ScoreTaskModle(Parcel in) {
		mTaskName = ParcelUtils.readStringFromParcel(in);
		mTaskScore = ParcelUtils.readStringFromParcel(in);
		mTaskDetail = ParcelUtils.readStringFromParcel(in);
		mAddTime = ParcelUtils.readStringFromParcel(in);
		mTitle = ParcelUtils.readStringFromParcel(in);
		mTaskType = in.readInt();
		mCity = ParcelUtils.readStringFromParcel(in);
		mStatus = in.readInt();
		mAwardStatus = in.readInt();
		mResult = ParcelUtils.readStringFromParcel(in);		
		mContent = ParcelUtils.readStringFromParcel(in);
		picUrl = ParcelUtils.readStringFromParcel(in);
		mTid = in.readLong();
		taskStatus = in.readInt();
	}

	@Override
	public int describeContents() {
		// Zero means the parcel carries no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) {
		ParcelUtils.writeStringToParcel(out, mTaskName);
		ParcelUtils.writeStringToParcel(out, mTaskScore);
		ParcelUtils.writeStringToParcel(out, mTaskDetail);
		ParcelUtils.writeStringToParcel(out, mAddTime);
		ParcelUtils.writeStringToParcel(out, mTitle);
		out.writeInt(mTaskType);
		ParcelUtils.writeStringToParcel(out, mCity);
		out.writeInt(mStatus);
		out.writeInt(mAwardStatus);
		ParcelUtils.writeStringToParcel(out, mResult);
		ParcelUtils.writeStringToParcel(out, mContent);
		ParcelUtils.writeStringToParcel(out, picUrl);
		out.writeLong(mTid);
		out.writeInt(taskStatus);
	}

	/**
	 * Required by Parcelable: createFromParcel rebuilds an instance through the private
	 * constructor, and newArray allocates an all-null array of the given size.
	 */
	public static final Creator<ScoreTaskModle> CREATOR = new Creator<ScoreTaskModle>() {
		public ScoreTaskModle createFromParcel(Parcel in) {
			return new ScoreTaskModle(in);
		}

		public ScoreTaskModle[] newArray(int size) {
			return new ScoreTaskModle[size];
		}
	};

	public static final int STATUS_NOT_PASS_CANNOT_SUBMIT = 0;
	public static final int STATUS_NOT_PASS_CAN_SUBMIT = 1;

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
	}

	public int getTaskStatus() {
		return taskStatus;
	}

	public void setTaskStatus(int taskStatus) {
		this.taskStatus = taskStatus;
	}
}
