/*
 * Holds one page of coupons together with the page total and the item total, and passes them
 * between components as a Parcelable. Each coupon is parceled through Youhui's own parceling,
 * between the page total and the item total.
 */
package com.draronia.abbus.types;

import android.os.Parcel;
import android.os.Parcelable;

import com.draronia.common.types.AbType;

public class YouhuiList implements AbType, Parcelable {
    private static final long serialVersionUID = 2094051710881156092L;
    private int mTotalPage;
    private Group<Youhui> mDiscounts = new Group<Youhui>();

    private int mTotalNum;

    public YouhuiList() {
    }

    /**
     * Builds a fresh group, then reads page total, coupon count, coupons and item total in
     * writeToParcel's order.
     */
    private YouhuiList(Parcel in) {
        mTotalPage = in.readInt();
        mDiscounts = new Group<Youhui>();
        int num_discounts = in.readInt();
        for (int i = 0; i < num_discounts; i++) {
            Youhui discount = in.readParcelable(Youhui.class.getClassLoader());
            mDiscounts.add(discount);
        }
        mTotalNum = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mTotalPage);
        // A null group, possible after setDiscounts(null), is written as zero coupons.
        if (mDiscounts != null) {
            dest.writeInt(mDiscounts.size());
            for (int i = 0; i < mDiscounts.size(); i++) {
                dest.writeParcelable(mDiscounts.get(i), flags);
            }
        } else {
            dest.writeInt(0);
        }
        dest.writeInt(mTotalNum);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Parcelable.Creator<YouhuiList> CREATOR = new Parcelable.Creator<YouhuiList>() {
        public YouhuiList createFromParcel(Parcel source) {
            return new YouhuiList(source);
        }

        public YouhuiList[] newArray(int size) {
            return new YouhuiList[size];
        }
    };

    public Group<Youhui> getDiscounts() {
        return mDiscounts;
    }

    /**
     * Keeps the caller's group reference, so later add calls go into that same group.
     */
    public void setDiscounts(Group<Youhui> discounts) {
        mDiscounts = discounts;
    }

    public int getTotalPage() {
        return mTotalPage;
    }

    /**
     * Despite the parameter name, this sets the page total, not the item total.
     */
    public void setTotalPage(int totalNum) {
        mTotalPage = totalNum;
    }

    public void setTotalNum(int totalNum) {
        mTotalNum = totalNum;
    }

    public int getTotalNum() {
        return mTotalNum;
    }
    
    public void add(Youhui youhui)
    {
        mDiscounts.add(youhui);
    }
}
