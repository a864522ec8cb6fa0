/*
 * Models a social user profile. Gson fills the name, gender and icon from the JSON keys named in
 * @SerializedName, and the object can be passed through an Android Parcel. writeToParcel and the
 * private Parcel constructor must walk the fields in the same order, with strings going through
 * ParcelUtils and counts written as ints. getDistanceDesc turns the stored distance in metres into
 * display text.
 */
package com.draronia.abbus.types;

import android.os.Parcel;
import android.os.Parcelable;

import com.draronia.common.types.AbType;
import com.draronia.common.util.ParcelUtils;
import com.google.gson.annotations.SerializedName;

import java.text.DecimalFormat;

public class SnsUser implements AbType, Parcelable {
    @SerializedName("nickname")
    private String mScreenName;
    @SerializedName("gender")
    private String mSex;
    private int mFollowersCount;
    private int mFriendCount;
    private int mStatusCount;
    private int mFavouritesCount;
    private int mIncreatedFans; // 增加粉丝数
    @SerializedName("figureurl_qq_2")
    private String icon;
    /**
     * -1 means the distance is unknown; getDistanceDesc turns any value of 0 or below into an
     * empty string.
     */
    private int mDistance = -1;

    public SnsUser() {

    }

    /**
     * Shows exactly two decimals and at least one integer digit, so 0.5 becomes "0.50".
     */
    DecimalFormat df = new DecimalFormat("#0.00");// 0.00前面至少有一个0

    public int describeContents() {
        return 0;
    }

    /**
     * The order here is name, four counts, icon, fan increase, gender, distance. The Parcel
     * constructor reads back in exactly this order. A new field must go at the same position in
     * both places, or every value after it is read into the wrong field.
     */
    public void writeToParcel(Parcel out, int which) {
        ParcelUtils.writeStringToParcel(out, mScreenName);
        out.writeInt(mFollowersCount);
        out.writeInt(mFriendCount);
        out.writeInt(mStatusCount);
        out.writeInt(mFavouritesCount);
        ParcelUtils.writeStringToParcel(out, icon);
        out.writeInt(mIncreatedFans);
        ParcelUtils.writeStringToParcel(out, mSex);
        out.writeInt(mDistance);
    }

    /**
     * Reads in the same order writeToParcel wrote.
     */
    private SnsUser(Parcel in) {
        mScreenName = ParcelUtils.readStringFromParcel(in);
        mFollowersCount = in.readInt();
        mFriendCount = in.readInt();
        mStatusCount = in.readInt();
        mFavouritesCount = in.readInt();
        icon = ParcelUtils.readStringFromParcel(in);
        mIncreatedFans = in.readInt();
        mSex = ParcelUtils.readStringFromParcel(in);
        mDistance = in.readInt();
    }

    public void setScreenName(String userName) {
        mScreenName = userName;
    }

    public String getScreenName() {
        return mScreenName;
    }

    public void setIncreatedFans(int value) {
        mIncreatedFans = value;
    }

    public int getIncreatedFans() {
        return mIncreatedFans;
    }

    public void setFollowersCount(int value) {
        mFollowersCount = value;
    }

    public int getFollowersCount() {
        return mFollowersCount;
    }

    public void setFriendsCount(int value) {
        mFriendCount = value;
    }

    public int getFriendsCount() {
        return mFriendCount;
    }

    public void setStatusesCount(int value) {
        mStatusCount = value;
    }

    public int getStatusesCount() {
        return mStatusCount;
    }

    public void setFavouritesCount(int value) {
        mFavouritesCount = value;
    }

    public void setIcon(String value) {
        icon = value;
    }

    public String getIcon() {
        return icon;
    }

    public int getFavouritesCount() {
        return mFavouritesCount;
    }

    public String getSex() {
        return mSex;
    }

    public void setSex(String sex) {
        this.mSex = sex;
    }

    /**
     * Android's Parcel machinery uses this creator to rebuild single instances and arrays.
     */
    public static final Parcelable.Creator<SnsUser> CREATOR = new Parcelable.Creator<SnsUser>() {
        public SnsUser createFromParcel(Parcel in) {
            return new SnsUser(in);
        }

        public SnsUser[] newArray(int size) {
            return new SnsUser[size];
        }
    };

    public void setDistance(int distance) {
        mDistance = distance;
    }

    /**
     * Worked cases: 0 or -1 gives "", exactly 100 still gives the within-100m text, 650 gives
     * "650m", and 2500 gives "2.50km".
     */
    public String getDistanceDesc() {
        String desc = "";
        if (mDistance <= 0) {
            desc = "";
        } else if (mDistance <= 100) {
            desc = "100m以内";
        } else if (mDistance < 1000) {
            desc = mDistance + "m";
        } else {
            // The value is converted to float before dividing so the kilometres keep their
            // fraction; integer division would turn 1500 into 1.
            float dis = mDistance;
            dis = dis / 1000;
            desc = df.format(dis) + "km";
        }
        return desc;
    }
}
