/*
 * Wraps one page of merchant results: a Group of Biz entries plus paging counters (total pages,
 * current page, page size, total count) and two radius values. Only the Biz group crosses a
 * Parcel. Writing puts down a count and then each Biz as a Parcelable, and reading rebuilds the
 * group in the same order. The paging and radius fields come back as zero on the receiving side.
 */
package com.draronia.abbus.types;

import android.os.Parcel;
import android.os.Parcelable;

import com.draronia.common.types.AbType;

/**
 * 封装一组商家的信息。
 */
public class BizList implements AbType, Parcelable {
    public static final Parcelable.Creator<BizList> CREATOR = new Parcelable.Creator<BizList>() {
        @Override
        public BizList createFromParcel(final Parcel source) {
            return new BizList(source);
        }

        @Override
        public BizList[] newArray(final int size) {
            return new BizList[size];
        }
    };

    public BizList() {

    }

    private int mTotalPage;

    private int mCurPage;

    private int mPerPage;

    private int mBizTotal;
    
    private int mRadius;
    private int mRealRadius;

    /**
     * Starts as an empty group, but setBizs accepts null, which is why writeToParcel checks for
     * it.
     */
    private Group<Biz> mBizs = new Group<Biz>();

    public Group<Biz> getBizs() {
        return mBizs;
    }

    public void setBizs(final Group<Biz> bizs) {
        mBizs = bizs;
    }

    public int getBizTotal() {
        return mBizTotal;
    }

    public void setBizTotal(final int bizTotal) {
        mBizTotal = bizTotal;
    }

    public int getTotalPage() {
        return mTotalPage;
    }

    public void setTotalPage(final int totalPage) {
        mTotalPage = totalPage;
    }

    public int getCurPage() {
        return mCurPage;
    }

    public void setCurPage(final int curPage) {
        mCurPage = curPage;
    }

    public int getPerPage() {
        return mPerPage;
    }

    public void setPerPage(final int perPage) {
        mPerPage = perPage;
    }

    
    
    public int getRadius() {
		return mRadius;
	}

	public void setRadius(int radius) {
		this.mRadius = radius;
	}
	
	
	/**
	 * 获取服务端的真实的半径
	 */
	public int getRealRadius() {
		return mRealRadius;
	}

	public void setRealRadius(final int realRadius) {
		this.mRealRadius = realRadius;
	}
	
	

    /**
     * Reads the count and then that many Biz entries, using Biz's class loader so the Parcel can
     * resolve the concrete type. A null group written as count 0 arrives as an empty group, not
     * null.
     */
    private BizList(final Parcel in) {
        mBizs = new Group<Biz>();
        int num_bizs = in.readInt();
        for (int i = 0; i < num_bizs; i++) {
            Biz biz = in.readParcelable(Biz.class.getClassLoader());
            mBizs.add(biz);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // A null group is written as count 0, so the reader still finds the int it expects.
        if (mBizs != null) {
            dest.writeInt(mBizs.size());
            for (int i = 0; i < mBizs.size(); i++) {
                dest.writeParcelable(mBizs.get(i), flags);
            }
        } else {
            dest.writeInt(0);
        }
    }
}
