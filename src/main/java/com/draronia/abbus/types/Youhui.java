/*
 * Models a single coupon as the server describes it and carries it between Android components as a
 * Parcelable. Most fields keep the server's raw strings and ints; the getters for distance,
 * counts, times, use type and pictures turn them into display values and fall back to defaults
 * when parsing fails. The private Parcel constructor must read fields in exactly the order
 * writeToParcel writes them, and CREATOR routes unparceling through that constructor. Each Biz is
 * parceled inside a coupon, and coupons are in turn parceled inside YouhuiList.
 */
package com.draronia.abbus.types;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.SystemClock;
import android.text.TextUtils;

import com.draronia.common.types.AbType;
import com.draronia.common.util.ParcelUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用优惠券所有可能的字段.
 */
@SuppressWarnings("serial")
public class Youhui implements AbType, Parcelable {

    /**
     * Youhui server side will not retrieve youhui.
     */
    public static final int STATE_EXPIRE = 0;
    /**
     * Youhui server side will have youhui to retrieve in future.
     */
    public static final int STATE_COMING = 2;
    /**
     * Youhui server side has youhui can be retrieve now.
     */
    public static final int STATE_NOW = 4;

    /**
     * Youhui id when server side returns it.
     */
    private String mId = "-1";

    /**
     * State of youhui.. 0.下架,2.预告，4.在售
     */
    private int mState;

    /**
     * Title of youhui.
     */
    private String mTitle;
    private String mSubtitle;

    /**
     * Youhui start time in YMD date format.
     */
    private String mStartTimeYMD;

    /**
     * Youhui end time in YMD date format.
     */
    private String mEndTimeYMD;

    private String mDescription;
    private String mCategory;

    /**
     * time left for youhui start. Server return seconds left. If seconds left
     * is negative，the youhui startds already.
     */
    private long mStartSecondsLeft;

    /**
     * time left for youhui to end. If negative, the youhui has ended already.
     */
    private long mEndSecondsLeft;

    /**
     * Holds SystemClock.elapsedRealtime() as captured by the public constructor; it is written to
     * and read back from the Parcel, so an unparceled copy keeps the original instant instead of
     * taking a new one.
     */
    private long mRealTimeElapsedAfterBoot;

    /**
     * Limit of youhui number for each person to get.
     */
    private int mLimit;

    /**
     * 是否需要用券获取优惠券
     */
    private boolean mIsNeedCoupon;

    /**
     * Biz list for youhui, one youhui can be applied in different branchs for a
     * brand, which use same brand logo.
     */
    private Group<Biz> mBizs = new Group<Biz>();

    /**
     * Distance to biz or anchor.
     */
    private String mDistance;

    /**
     * Feeds getPicUri; a null or empty value makes that method return null.
     */
    private String mPicId;

    /**
     * Kept as the server's string; getDownloadedNum parses it and yields 0 when it is null or not
     * an integer.
     */
    private String mDownLoadNum;

    /**
     * Picture id that both getGoodsListPicUri and getSPicid build their URIs from.
     */
    private String mSPicid;
    
    private String mGoodsListPicId;

    /**
     * 发行总量
     */
    private String mPublishNum;

    /**
     * 领取截止时间 时分秒 起
     * 
     */
    private String mStartHMS;

    /**
     * 领取截止时间 时分秒 止
     * 
     */
    private String mEndHMS;

    /**
     * 使用类型 0:未知 1:需打印 2:直接展示 4:短信下载
     * 
     */
    private int mUseType;

    /**
     * 优惠券详情链接
     * 
     */
    private String mUrl;

    /**
     * 领取时间
     */
    private long mCollectTime;

    /**
     * 使用类型描述
     */
    private String mUseTypeInfo;

    /**
     * Bid strings in insertion order; duplicates are kept, and getBidsDesc joins them with commas.
     */
    private ArrayList<String> mBids = new ArrayList<String>();

    /**
     * Stamps the creation instant; instances rebuilt from a Parcel skip this and restore the
     * instant they were written with.
     */
    public Youhui() {
        mRealTimeElapsedAfterBoot = SystemClock.elapsedRealtime();
    }

    /**
     * Reads fields in the exact order writeToParcel writes them; changing one side without the
     * other shifts every later field onto the wrong data.
     */
    private Youhui(Parcel in) {
        mId = ParcelUtils.readStringFromParcel(in);
        mState = in.readInt();
        mTitle = ParcelUtils.readStringFromParcel(in);
        mSubtitle = ParcelUtils.readStringFromParcel(in);
        mStartTimeYMD = ParcelUtils.readStringFromParcel(in);
        mEndTimeYMD = ParcelUtils.readStringFromParcel(in);
        mDescription = ParcelUtils.readStringFromParcel(in);
        mCategory = ParcelUtils.readStringFromParcel(in);
        mStartSecondsLeft = in.readLong();
        mEndSecondsLeft = in.readLong();
        mRealTimeElapsedAfterBoot = in.readLong();
        mLimit = in.readInt();
        mIsNeedCoupon = ParcelUtils.readBooleanFromParcel(in);
        // The Biz count comes before the entries; a zero count, which the writer also emits for a
        // null group, leaves mBizs empty.
        int size = in.readInt();
        for (int i = 0; i < size; i++) {
            Biz biz = in.readParcelable(Biz.class.getClassLoader());
            mBizs.add(biz);
        }
        mDistance = ParcelUtils.readStringFromParcel(in);
        mPicId = ParcelUtils.readStringFromParcel(in);
        mSPicid = ParcelUtils.readStringFromParcel(in);
        mDownLoadNum = ParcelUtils.readStringFromParcel(in);
        mPublishNum = ParcelUtils.readStringFromParcel(in);

        // End time is read before start time, matching the write order rather than the order the
        // fields are declared in.
        mEndHMS = ParcelUtils.readStringFromParcel(in);
        mStartHMS = ParcelUtils.readStringFromParcel(in);
        mUseType = in.readInt();
        mUrl = ParcelUtils.readStringFromParcel(in);
        mCollectTime = in.readLong();
        mUseTypeInfo = ParcelUtils.readStringFromParcel(in);

        // Bid count first, then each string, appended through addBid to the list created at
        // declaration.
        int num_bids = in.readInt();
        for (int i = 0; i < num_bids; i++) {
            addBid(in.readString());
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeStringToParcel(dest, mId);
        dest.writeInt(mState);
        ParcelUtils.writeStringToParcel(dest, mTitle);
        ParcelUtils.writeStringToParcel(dest, mSubtitle);
        ParcelUtils.writeStringToParcel(dest, mStartTimeYMD);
        ParcelUtils.writeStringToParcel(dest, mEndTimeYMD);
        ParcelUtils.writeStringToParcel(dest, mDescription);
        ParcelUtils.writeStringToParcel(dest, mCategory);
        dest.writeLong(mStartSecondsLeft);
        dest.writeLong(mEndSecondsLeft);
        dest.writeLong(mRealTimeElapsedAfterBoot);
        dest.writeInt(mLimit);
        ParcelUtils.writeBooleanToParcel(dest, mIsNeedCoupon);
        // A null group is written as a count of zero so the reader's loop still gets a valid size.
        if (mBizs != null) {
            dest.writeInt(mBizs.size());
            for (int i = 0; i < mBizs.size(); i++) {
                dest.writeParcelable(mBizs.get(i), flags);
            }
        } else {
            dest.writeInt(0);
        }
        ParcelUtils.writeStringToParcel(dest, mDistance);
        ParcelUtils.writeStringToParcel(dest, mPicId);
        ParcelUtils.writeStringToParcel(dest, mSPicid);
        ParcelUtils.writeStringToParcel(dest, mDownLoadNum);
        ParcelUtils.writeStringToParcel(dest, mPublishNum);
        ParcelUtils.writeStringToParcel(dest, mEndHMS);
        ParcelUtils.writeStringToParcel(dest, mStartHMS);
        dest.writeInt(mUseType);
        ParcelUtils.writeStringToParcel(dest, mUrl);
        dest.writeLong(mCollectTime);
        ParcelUtils.writeStringToParcel(dest, mUseTypeInfo);
        dest.writeInt(mBids.size());
        for (int i = 0; i < mBids.size(); i++) {
            dest.writeString(mBids.get(i));
        }
    }

    /**
     * Android finds this static field by name when unparceling; it delegates to the private Parcel
     * constructor.
     */
    public static final Parcelable.Creator<Youhui> CREATOR = new Parcelable.Creator<Youhui>() {
        public Youhui createFromParcel(Parcel source) {
            return new Youhui(source);
        }

        public Youhui[] newArray(int size) {
            return new Youhui[size];
        }
    };

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public int getState() {
        return mState;
    }

    public void setState(int state) {
        mState = state;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getSubtitle() {
        return mSubtitle;
    }

    public void setSubitle(String subtitle) {
        mSubtitle = subtitle;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        mDescription = description;
    }

    public String getCategory() {
        return mCategory;
    }

    public void setCategory(String category) {
        mCategory = category;
    }

    public String getStartYMD() {
        return mStartTimeYMD;
    }

    public void setStartYMD(String startTimeYMD) {
        mStartTimeYMD = startTimeYMD;
    }

    public String getEndYMD() {
        return mEndTimeYMD;
    }

    public void setEndYMD(String endTimeYMD) {
        mEndTimeYMD = endTimeYMD;
    }

    public long getStartSecondsLeft() {
        return mStartSecondsLeft;
    }

    public void setStartSecondsLeft(long seconds) {
        mStartSecondsLeft = seconds;
    }

    public long getEndSecondsLeft() {
        return mEndSecondsLeft;
    }

    public void setEndSecondsLeft(long seconds) {
        mEndSecondsLeft = seconds;
    }

    public int getLimit() {
        return mLimit;
    }

    public void setLimit(int limit) {
        mLimit = limit;
    }

    public boolean isNeedCoupon() {
        return mIsNeedCoupon;
    }

    public void setIsNeedCoupon(boolean isNeedCoupon) {
        mIsNeedCoupon = isNeedCoupon;
    }

    /**
     * Returns null instead of throwing when the index is out of range, because every exception
     * from the lookup is swallowed.
     */
    public Biz getBiz(int i) {
        Biz biz = null;
        try {
            biz = mBizs.get(i);
        } catch (Exception e) {
        }

        return biz;
    }

    public void addBiz(Biz biz) {
        mBizs.add(biz);
    }

    /**
     * Returns the field itself, not a copy, so edits through the returned list change this coupon.
     */
    public List<Biz> getBizs() {
        return mBizs;
    }

    public void setDistance(String distance) {
        mDistance = distance;
    }

    /**
     * Parses mDistance as metres: negative or unparseable input, null included, gives an empty
     * string; under 100 gives "<100m"; up to 1000 rounds down to tens, so 358 gives "350m"; above
     * 1000 gives kilometres with one decimal, so 2400 gives "2.4km".
     */
    public String getDistance() {
        String distance = null;
        try {
            // Set before parsing so that the negative branch and the catch path both return an
            // empty string rather than null.
            distance = "";
            Double dis = Double.parseDouble(mDistance);
            if (dis < 0) {
                return distance;
            } else if (dis < 100) {
                distance = "<100m";
            } else if (dis <= 1000) {
                distance = new StringBuilder(String.valueOf(String.valueOf(dis.intValue() / 10 * 10)))
                        .append("m").toString();
            } else {
                distance = String.format("%.1fkm", dis / 1000);
            }
        } catch (Exception e) {
        }

        return distance;
    }

    public void setPicId(String picId) {
        mPicId = picId;
    }

    public String getPicId() {
        return mPicId;
    }

    public void setDownLoadedNum(String downloadNum) {
        mDownLoadNum = downloadNum;
    }

    public int getDownloadedNum() {
        int i = 0;
        try {
            i = Integer.parseInt(mDownLoadNum);
        } catch (Exception e) {
        }
        return i;
    }

    public void setPublishNum(String publishNum) {
        mPublishNum = publishNum;
    }

    /**
     * True only when a non-zero publish total is reached or passed by downloads, e.g. 500
     * published and 500 downloaded; a total of 0, which an unparseable value also yields, never
     * counts as finished.
     */
    public boolean isPublishFinished() {
        return getPublishNum() != 0 && getPublishNum() <= getDownloadedNum();
    }

    public int getPublishNum() {
        int i = 0;
        try {
            i = Integer.parseInt(mPublishNum);
        } catch (Exception e) {
        }
        return i;
    }

    /**
     * Builds an image URL from mPicId and the given size type, or returns null when the id is null
     * or empty; size is inserted exactly as given.
     */
    public Uri getPicUri(String size) {
        if (TextUtils.isEmpty(mPicId)) {
            return null;
        }
        String imageServer = "http://img.picserver.example";
        return Uri.parse(String.format(new StringBuilder(String.valueOf(imageServer)).append("/pic?picid=%s&type=%s")
                .toString(), mPicId, size));
    }

    /**
     * Builds the same URI as getSPicid for the same size, since both read mSPicid.
     */
    public Uri getGoodsListPicUri(String size) {
        if (TextUtils.isEmpty(mSPicid)) {
            return null;
        }
        String imageServer = "http://img.picserver.example";

        return Uri.parse(String.format(new StringBuilder(String.valueOf(imageServer)).append("/pic?picid=%s&type=%s")
                .toString(), mSPicid, size));
    }

    public void setEndHMS(String hms) {
        mEndHMS = hms;
    }

    /**
     * Trims "08:30:00" to "08:30"; input without a colon makes hms[1] throw, and then the raw
     * value, possibly null, is returned unchanged.
     */
    public String getEndHMS() {
        String s;
        try {
            String[] hms = mEndHMS.split(":");
            s = new StringBuilder(String.valueOf(hms[0])).append(":").append(hms[1]).toString();
        } catch (Exception e) {
            s = mEndHMS;
        }
        return s;
    }

    public void setStartHMS(String hms) {
        mStartHMS = hms;

    }

    /**
     * Same trimming and fallback as getEndHMS, applied to the start time.
     */
    public String getStartHMS() {
        String s;
        try {
            String[] hms = mStartHMS.split(":");
            s = new StringBuilder(String.valueOf(hms[0])).append(":").append(hms[1]).toString();
        } catch (Exception e) {
            s = mStartHMS;
        }
        return s;
    }

    public void setUseType(int useType) {
        mUseType = useType;
    }

    public int getUseType() {
        return mUseType;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public String getUrl() {
        return mUrl;
    }

    /**
     * Non-empty server text wins; otherwise the use type bits are tested in the order 1, 2, 4 and
     * the first set bit picks the label, so a use type of 6 yields "直接展示" and 0 yields null.
     */
    public String getUseTypeInfo() {
        return TextUtils.isEmpty(mUseTypeInfo) ? (mUseType & 1) != 0 ? "需打印"
                : (mUseType & 2) != 0 ? "直接展示"
                        : (mUseType & 4) != 0 ? "短信下载" : null : mUseTypeInfo;
    }

    public void setUseTypeInfo(String useTypeInfo) {
        this.mUseTypeInfo = useTypeInfo;
    }
    

    public void setGoodsListPicId(String goodsListPicId) {
        this.mGoodsListPicId = goodsListPicId;
    }
    
    public String getGoodsListPicId()
    {
        return mGoodsListPicId;
    }

    public void setCollectTime(long collectTime) {
        mCollectTime = collectTime;
    }

    public long getCollectTime() {
        return mCollectTime;
    }

    /**
     * 是否可以用短信下载.
     */
    public boolean isCanSendSMS() {
        // Masks the use type with STATE_NOW, whose value 4 is the same bit getUseTypeInfo labels
        // as SMS download.
        return (getUseType() & Youhui.STATE_NOW) != 0;
    }


    public void addBid(String bid) {
        mBids.add(bid);
    }


    /**
     * Joins bids with commas and no spaces, e.g. ["a","b"] gives "a,b"; an empty list gives an
     * empty string.
     */
    public String getBidsDesc() {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < mBids.size(); i++) {
            if (i != 0) {
                sb.append(",");
            }
            sb.append(mBids.get(i));
        }
        return sb.toString();
    }

    public void setSPicid(String spicid) {
        mSPicid = spicid;
    }

    public Uri getSPicid(String size) {
        if (TextUtils.isEmpty(mSPicid)) {
            return null;
        }
        String imageServer = "http://img.picserver.example";
        return Uri.parse(String.format(new StringBuilder(String.valueOf(imageServer)).append("/pic?picid=%s&type=%s")
                .toString(), mSPicid, size));
    }

    /**
     * Reads the first biz directly, without the exception handling getBiz has.
     */
    public Uri getBizPicId(int size) {
        return mBizs.get(0).getLogoUri(size);
    }
}
