/*
 * Holds one merchant's listing data (identity, location, phone text, review counts, deal flags,
 * descriptive attributes and a rating) and carries it between Android components as a Parcelable.
 * The private Parcel constructor and writeToParcel handle every instance field in one fixed order,
 * so the two must always change together. Most accessors pass fields straight through. A few
 * derive their result instead: getRankTag and getTel reparse delimited strings, getNetRemarkCount
 * sums the three per-kind counts, hasTuan and hasDiscount also look at the counts, and setRating
 * clamps and rounds before storing. getLogoUri builds an image URI from the stored logo id and a
 * requested size.
 */
package com.draronia.abbus.types;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.Log;

import com.draronia.common.types.AbType;
import com.draronia.common.util.ParcelUtils;
import com.draronia.common.util.StringUtils;

import java.util.HashSet;
import java.util.Set;

/**
 * 包含商家点评等跟业务相关的信息。
 */
public class Biz implements AbType, Parcelable {
    /**
     * Android uses this to rebuild instances; createFromParcel defers to the private Parcel
     * constructor, so the field order lives there and in writeToParcel.
     */
    public static final Parcelable.Creator<Biz> CREATOR = new Parcelable.Creator<Biz>() {
        @Override
        public Biz createFromParcel(final Parcel source) {
            return new Biz(source);
        }

        @Override
        public Biz[] newArray(final int size) {
            return new Biz[size];
        }
    };

    /**
     * Stored and parceled only; nothing in this class computes it from mMapX or mMapY.
     */
    private double mDistance;

    private int mStatus;

    private boolean mIsFollowed;

    /**
     * Plain identifier, copied as-is through the parcel; no other method here derives anything
     * from it.
     */
    private String mId;

    private String mName;

    /** 经度 */
    private String mMapX;
    
    /** 纬度*/
    private String mMapY;

    private String mAddress;

    /**
     * Raw phone text, which may hold several '@'-separated segments; getTel reformats it on every
     * read rather than returning it unchanged.
     */
    private String mTel;

    private String mElongTel;

    /** 商家描述 */
    private String mDescription;


    /** 商家电子点评总数 */
    private String mNetRemarkCount;

    /** 好评占到的百分比 */
    private String mGoodRemarkRate;

    /** 差评数 */
    private int mBadRemarkCount;

    /** 好评数 */
    private int mGoodRemarkCount;

    /** 中评数 */
    private int mNeturalRemarkCount;

    /** 包含排名等信息 */
    private String mRankTag;

    /** 是否是付费商家 */
    private boolean mIsPaidBiz;

    /**
     * Carried through the parcel but independent of mIsPaidBiz; no code here relates the two.
     */
    private int mPaidLevel;

    /** 是否包含团购 */
    private boolean mHasTuan;

    /**是否包含优惠 */
    private boolean mHasDiscount;

    /** 团购数量 */
    private int mTuanCount;

    /** 优惠数量，如果是返利的，就是用户返利的金额 */
    private int mDiscountCount;

    /** 优惠的标题 */
    private String mDiscountTitle;

    /** 优惠id, 返利不需要 */
    private String mDiscountId;

    /** 图片*/
    private String mLogo;

    /** 营业时间*/
    private String mWorktime;

    /** 档次*/
    private String mDegree;

    /** 星级*/
    private String mStar;

    /** 推荐菜*/
    private String mRecommendDish;

    /** 环境*/
    private String mAtmosphere;

    /** 周边*/
    private String mSurroundings;

    /** 网络状态*/
    private String mNetworkstate;

    /** 停车场*/
    private String mParking;

    /** 声音*/
    private String mVolumn;

    /** 部分对应的价格*/
    private String mPrice;

    /** 城市*/
    private String mCity;

    /**
     * Kept as text and never parsed in this class.
     */
    private String mFollowedTime;

    private int mFollowedCount;

    /** 额外需要显示的东西，例如版权信息等 */
    private String mSpecial = "";

    //--------以下字段是菜名字段，但是也可以用来表示其它信息----------//

    /** 分店数量 */
    private String mChainCount;

    private String mChainName;

    /** 是否24小时营业 1为24小时营业，0为非24小时营业*/
    private int mHour24;

    /** 服务方式，多个值使用逗号分隔*/
    private String mTaste;

    /** 是否支持外卖 0——不支持，1为支持*/
    private int mTakeaway;

    /** 是否提供上门服务 0为不提供，1为提供*/
    private String mPacket;

    /** 是否使用小巴方便打车信息 0为否，1为是*/
    private String mCharges;

    /** 评分，范围为0到5 */
    private double mRating;

    public Biz() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them; a Parcel carries no field
     * names, so a single step out of place shifts every later value into the wrong field or type.
     */
    private Biz(final Parcel in) {
        mId = ParcelUtils.readStringFromParcel(in);
        mName = ParcelUtils.readStringFromParcel(in);
        mLogo = ParcelUtils.readStringFromParcel(in);
        mAddress = ParcelUtils.readStringFromParcel(in);

        mTel = ParcelUtils.readStringFromParcel(in);
        mDescription = ParcelUtils.readStringFromParcel(in);
        mMapX = ParcelUtils.readStringFromParcel(in);
        mMapY = ParcelUtils.readStringFromParcel(in);

        mDistance = in.readDouble();

        mCity = ParcelUtils.readStringFromParcel(in);
        mNetRemarkCount = ParcelUtils.readStringFromParcel(in);
        mGoodRemarkRate = ParcelUtils.readStringFromParcel(in);
        mBadRemarkCount = in.readInt();
        mGoodRemarkCount = in.readInt();
        mNeturalRemarkCount = in.readInt();
        mRankTag = ParcelUtils.readStringFromParcel(in);
        // Booleans travel as ints. The writer uses 1 or 0, and the reader treats any positive
        // value as true.
        mIsPaidBiz = (in.readInt() > 0);
        mPaidLevel = in.readInt();
        mHasTuan = (in.readInt() > 0);
        mHasDiscount = (in.readInt() > 0);
        mTuanCount = in.readInt();
        mDiscountCount = in.readInt();
        mDiscountTitle = ParcelUtils.readStringFromParcel(in);
        mDiscountId = ParcelUtils.readStringFromParcel(in);
        mStatus = in.readInt();
        mIsFollowed = (in.readInt() > 0);
        mPrice = ParcelUtils.readStringFromParcel(in);
        mVolumn = ParcelUtils.readStringFromParcel(in);
        mParking = ParcelUtils.readStringFromParcel(in);
        mWorktime = ParcelUtils.readStringFromParcel(in);
        mDegree = ParcelUtils.readStringFromParcel(in);
        mStar = ParcelUtils.readStringFromParcel(in);
        mRecommendDish = ParcelUtils.readStringFromParcel(in);
        mAtmosphere = ParcelUtils.readStringFromParcel(in);
        mSurroundings = ParcelUtils.readStringFromParcel(in);
        mNetworkstate = ParcelUtils.readStringFromParcel(in);
        mChainCount = ParcelUtils.readStringFromParcel(in);

        mChainName = ParcelUtils.readStringFromParcel(in);
        mHour24 = in.readInt();
        mPacket = ParcelUtils.readStringFromParcel(in);
        mTaste = ParcelUtils.readStringFromParcel(in);
        mTakeaway = in.readInt();
        mCharges = ParcelUtils.readStringFromParcel(in);
        mRating = in.readDouble();

        mFollowedTime = ParcelUtils.readStringFromParcel(in);
        mFollowedCount = in.readInt();
        mElongTel = ParcelUtils.readStringFromParcel(in);
        // Last value in the stream; any new field must be appended in the same position here and
        // in writeToParcel.
        mSpecial = ParcelUtils.readStringFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Mirror of the Parcel constructor: same fields, same order, with booleans written as 1/0 and
     * doubles and ints written with their native Parcel calls.
     */
    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        ParcelUtils.writeStringToParcel(dest, mId);
        ParcelUtils.writeStringToParcel(dest, mName);
        ParcelUtils.writeStringToParcel(dest, mLogo);
        ParcelUtils.writeStringToParcel(dest, mAddress);
        ParcelUtils.writeStringToParcel(dest, mTel);
        ParcelUtils.writeStringToParcel(dest, mDescription);
        ParcelUtils.writeStringToParcel(dest, mMapX);
        ParcelUtils.writeStringToParcel(dest, mMapY);
        dest.writeDouble(mDistance);
        ParcelUtils.writeStringToParcel(dest, mCity);
        ParcelUtils.writeStringToParcel(dest, mNetRemarkCount);
        ParcelUtils.writeStringToParcel(dest, mGoodRemarkRate);
        dest.writeInt(mBadRemarkCount);
        dest.writeInt(mGoodRemarkCount);
        dest.writeInt(mNeturalRemarkCount);
        ParcelUtils.writeStringToParcel(dest, mRankTag);
        dest.writeInt(mIsPaidBiz ? 1 : 0);
        dest.writeInt(mPaidLevel);
        dest.writeInt(mHasTuan ? 1 : 0);
        dest.writeInt(mHasDiscount ? 1 : 0);
        dest.writeInt(mTuanCount);
        dest.writeInt(mDiscountCount);
        ParcelUtils.writeStringToParcel(dest, mDiscountTitle);
        ParcelUtils.writeStringToParcel(dest, mDiscountId);
        dest.writeInt(mStatus);
        dest.writeInt(mIsFollowed ? 1 : 0);
        ParcelUtils.writeStringToParcel(dest, mPrice);
        ParcelUtils.writeStringToParcel(dest, mVolumn);
        ParcelUtils.writeStringToParcel(dest, mParking);
        ParcelUtils.writeStringToParcel(dest, mWorktime);
        ParcelUtils.writeStringToParcel(dest, mDegree);
        ParcelUtils.writeStringToParcel(dest, mStar);
        ParcelUtils.writeStringToParcel(dest, mRecommendDish);
        ParcelUtils.writeStringToParcel(dest, mAtmosphere);
        ParcelUtils.writeStringToParcel(dest, mSurroundings);
        ParcelUtils.writeStringToParcel(dest, mNetworkstate);
        ParcelUtils.writeStringToParcel(dest, mChainCount);

        ParcelUtils.writeStringToParcel(dest, mChainName);
        dest.writeInt(mHour24);
        ParcelUtils.writeStringToParcel(dest, mPacket);
        ParcelUtils.writeStringToParcel(dest, mTaste);
        dest.writeInt(mTakeaway);
        ParcelUtils.writeStringToParcel(dest, mCharges);
        dest.writeDouble(mRating);

        ParcelUtils.writeStringToParcel(dest, mFollowedTime);
        dest.writeInt(mFollowedCount);
        ParcelUtils.writeStringToParcel(dest, mElongTel);
        ParcelUtils.writeStringToParcel(dest, mSpecial);
    }

    public void setCity(final String city) {
        mCity = city;
    }

    /**
     * Computes the total from the three int counts and does not read mNetRemarkCount, so a value
     * passed to setNetRemarkCount has no effect here; for example, 3 neutral, 1 bad and 10 good
     * give 14. The boxing through Integer.valueOf does not change the sum.
     */
    public int getNetRemarkCount() {
    	return Integer.valueOf(mNeturalRemarkCount).intValue() 
    			+ Integer.valueOf(mBadRemarkCount).intValue() 
    			+ Integer.valueOf(mGoodRemarkCount).intValue();
    }

    /**
     * Stores the string field only; getNetRemarkCount keeps returning the sum of the three counts.
     */
    public void setNetRemarkCount(final String count) {
        mNetRemarkCount = count;
    }


    public String getGoodRemarkRate() {
		return mGoodRemarkRate;
	}

	public void setGoodRemarkRate(String mGoodRemarkCount) {
		this.mGoodRemarkRate = mGoodRemarkCount;
	}

	/**
	 * Splits on ':' or any single whitespace character and keeps only the even-indexed tokens,
	 * skipping repeats. It joins them with two spaces and leaves a trailing pair. For example,
	 * "A:1 B:2 A:3" gives tokens A,1,B,2,A,3 and returns "A  B  ". The even/odd pairing assumes
	 * single separators, because two spaces in a row produce an empty token that shifts which
	 * tokens land on even indexes. A null tag returns null, not an empty string.
	 */
	public String getRankTag() {
        if (mRankTag != null) {
            String[] tags = mRankTag.split(":|\\s");
            StringBuilder sb = new StringBuilder();
            // The set gives first-occurrence-wins de-duplication while the builder keeps the
            // original order.
            Set<String> tag_set = new HashSet<String>();
            for (int i = 0; i < tags.length; i++) {
                if (i % 2 == 0 && !tag_set.contains(tags[i])) {
                    tag_set.add(tags[i]);
                    sb.append(tags[i]);
                    sb.append("  ");
                }
            }
            return sb.toString();
        }
        return null;
    }

    public void setRankTag(final String rankTag) {
        mRankTag = rankTag;
    }

    public boolean isPaidBiz() {
        return mIsPaidBiz;
    }

    public void setPaidBiz(final boolean paidBiz) {
        mIsPaidBiz = paidBiz;
    }

    /**
     * Returns the numeric level despite the boolean-style name.
     */
    public int isPaidLevel() {
        return mPaidLevel;
    }

    public void setPaidLevel(final int paidLevel) {
        mPaidLevel = paidLevel;
    }

    /**
     * True if the flag is set or the count is positive, so setHasTuan(false) alone does not make
     * this false while mTuanCount is above zero.
     */
    public boolean hasTuan() {
        return mHasTuan || mTuanCount > 0;
    }

    public void setHasTuan(final boolean hasTuan) {
        mHasTuan = hasTuan;
    }

    /**
     * Same rule as hasTuan: a positive mDiscountCount makes this true whatever the flag holds.
     */
    public boolean hasDiscount() {
        return mHasDiscount || mDiscountCount > 0;
    }

    public void setHasDiscount(final boolean hasDiscount) {
        mHasDiscount = hasDiscount;
    }

    public int getTuanCount() {
        return mTuanCount;
    }

    public void setTuanCount(final int tuanCount) {
        mTuanCount = tuanCount;
    }

    public int getDiscountCount() {
        return mDiscountCount;
    }

    public String getDiscountTitle() {
        return mDiscountTitle;
    }

    public String getDiscountId() {
        return mDiscountId;
    }

    public void setDiscountCount(final int count) {
        mDiscountCount = count;
    }

    public void setDiscountTitle(final String title) {
        mDiscountTitle = title;
    }

    public void setDiscountId(final String discountId) {
        mDiscountId = discountId;
    }

    public static Parcelable.Creator<Biz> getCreator() {
        return CREATOR;
    }

    public String getId() {
        return mId;
    }

    public void setId(final String id) {
        mId = id;
    }

    public String getName() {
        return mName;
    }

    public void setName(final String name) {
        mName = name;
    }

    public String getLogo() {
        return mLogo;
    }

    /**
     * Returns null when no logo id is stored, so callers must check before loading. Otherwise it
     * formats the id as the picid query value and picSize as the type value on a fixed image host.
     */
    public Uri getLogoUri(final int picSize) {
        Uri uri;
        if (TextUtils.isEmpty(mLogo)) {
            uri = null;
        } else {
            String imageServer = "http://img.localbiz.example";
            uri = Uri.parse(String.format(imageServer + "/pic?picid=%s&type=%d", mLogo, picSize));
        }
        return uri;
    }

    public void setLogo(final String logo) {
        mLogo = logo;
    }

    public String getAddress() {
        return mAddress;
    }

    public void setAddress(final String address) {
        mAddress = address;
    }

    /**
     * Without '@' the raw text comes back unchanged. With '@', each segment contributes its first
     * digit-led token followed by a space. For example, "Front:123@Shop 456" returns "123 456 ",
     * and a segment with no digit-led token adds nothing. A null mTel gives an empty string.
     */
    public String getTel() {
        StringBuffer sb = new StringBuffer();
        try {
            if (mTel != null) {
                int indexOfAt = mTel.indexOf('@');
                if (indexOfAt == -1) {
                    return mTel;
                }

                // A leading or doubled '@' yields empty segments, which getFirstTel skips because
                // their tokens are empty.
                String strs[] = mTel.split("@");
                for (String name_tel: strs) {
                    String phone = getFirstTel(name_tel);
                    if (phone != null) {
                        sb.append(phone + " ");
                    }
                }

            } 
        } catch (Exception e) {
            // Any exception during parsing discards partial output and falls back to an empty
            // string rather than propagating.
            Log.d("", e.toString());
            sb = new StringBuffer("");
        }
        return sb.toString();

    }

    /**
     * Returns the first non-empty token, split on ':' or whitespace, that starts with a digit,
     * such as "456" from "Shop 456". It returns null when no token qualifies or the input is null.
     * Only the first character is checked, so "5th" would qualify.
     */
    private String getFirstTel(String phone) {
        if (phone != null) {
            Log.d("", "phone:" + phone);
            String[] tel = phone.split("[:\\s]");
            for (String str: tel) {
                Log.d("", str);
                if (!TextUtils.isEmpty(str)) {
                    char c = str.charAt(0);
                    boolean b = Character.isDigit(c);
                    if (b) {
                        Log.d("", "first tel:" + str);
                        return str;
                    }
                }

            }

            return null;
        }
        return null;
    }

    public void setTel(final String tel) {
        mTel = tel;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(final String description) {
        // The stored value is the result of StringUtils.delChars with a space character, not the
        // raw argument, so getDescription returns that processed text.
        String des = StringUtils.delChars(description, ' ');
        mDescription = des;
    }

    public String getMapX() {
        return mMapX;
    }

    public void setMapX(final String lat) {
        mMapX = lat;
    }

    public String getMapY() {
        return mMapY;
    }

    public void setMapY(final String lng) {
        mMapY = lng;
    }

    public double getDistance() {
        return mDistance;
    }

    public void setDistance(final double distance) {
        mDistance = distance;
    }

    public String getNetworkstate() {
        return mNetworkstate;
    }

    public void setNetworkstate(final String networkstate) {
        mNetworkstate = networkstate;
    }

    public String getSurroundings() {
        return mSurroundings;
    }

    public void setSurroundings(final String surroundings) {
        mSurroundings = surroundings;
    }

    public String getAtmosphere() {
        return mAtmosphere;
    }

    public void setAtmosphere(final String atmosphere) {
        mAtmosphere = atmosphere;
    }

    public String getRecommendDish() {
        return mRecommendDish;
    }

    public void setRecommendDish(final String recommendDish) {
        mRecommendDish = recommendDish;
    }

    public String getStar() {
        return mStar;
    }

    public void setStar(final String star) {
        mStar = star;
    }

    public String getDegree() {
        return mDegree;
    }

    public void setDegree(final String degree) {
        mDegree = degree;
    }

    public String getWorktime() {
        return mWorktime;
    }

    public void setWorktime(final String worktime) {
        mWorktime = worktime;
    }

    public String getParking() {
        return mParking;
    }

    public void setParking(final String parking) {
        mParking = parking;
    }

    public String getVolumn() {
        return mVolumn;
    }

    public void setVolumn(final String volumn) {
        mVolumn = volumn;
    }

    public String getPrice() {
        return mPrice;
    }

    public void setPrice(final String price) {
        mPrice = price;
    }

    public boolean isFollowed() {
        return mIsFollowed;
    }

    public void setFollowed(final boolean followed) {
        mIsFollowed = followed;
    }


    public int getStatus() {
        return mStatus;
    }

    public void setStatus(final int status) {
        mStatus = status;
    }

    public int getBadRemarkCount() {
        return mBadRemarkCount;
    }

    public void setBadRemarkCount(int mBadRemarkCount) {
        this.mBadRemarkCount = mBadRemarkCount;
    }

    public int getGoodRemarkCount() {
        return mGoodRemarkCount;
    }

    public void setGoodRemarkCount(int mGoodRemarkCount) {
        this.mGoodRemarkCount = mGoodRemarkCount;
    }

    public int getNeturalRemarkCount() {
        return mNeturalRemarkCount;
    }

    public void setNeturalRemarkCount(int mNeturalRemarkCount) {
        this.mNeturalRemarkCount = mNeturalRemarkCount;
    }

    public String getChainCount() {
        return mChainCount;
    }

    public void setChainCount(String mChainCount) {
        this.mChainCount = mChainCount;
    }

    public String getChainName() {
        return mChainName;
    }

    public void setChainName(String mChainName) {
        this.mChainName = mChainName;
    }

    public int getHour24() {
        return mHour24;
    }

    public void setHour24(int mHour24) {
        this.mHour24 = mHour24;
    }

    public String getTaste() {
        return mTaste;
    }

    public void setTaste(String mTaste) {
        this.mTaste = mTaste;
    }

    public int getTakeaway() {
        return mTakeaway;
    }

    public void setTakeaway(int mTakeaway) {
        this.mTakeaway = mTakeaway;
    }

    public String getPacket() {
        return mPacket;
    }

    public void setPacket(String mPacket) {
        this.mPacket = mPacket;
    }

    public String getCharges() {
        return mCharges;
    }

    public void setCharges(String mCharges) {
        this.mCharges = mCharges;
    }

    public String getFollowedTime() {
        return mFollowedTime;
    }

    public void setFollowedTime(String followedTime) {
        this.mFollowedTime = followedTime;
    }

    public int getFollowedCount() {
        return mFollowedCount;
    }

    public void setFollowedCount(final int followed) {
        mFollowedCount = followed;
    }

    /**
     * True when any of seven attribute fields is non-empty. Degree, star, recommended dish, price
     * and network state are not part of the check, so values in only those fields still return
     * false.
     */
    public boolean hasMoreInfo() {
        return !TextUtils.isEmpty(mWorktime)
                || !TextUtils.isEmpty(mSurroundings)
                || !TextUtils.isEmpty(mAtmosphere)
                || !TextUtils.isEmpty(mTaste)
                || !TextUtils.isEmpty(mVolumn)
                || !TextUtils.isEmpty(mParking)
                || !TextUtils.isEmpty(mCharges);
    }

    /**
     * 将评分限制在[0,5]之间，再按照如下规则取整：
         * 小数部分位于[0,4]，舍弃
         * 小数部分是5，保留，
         * 小数部分位于[6,9]，让整数部分加1
     */
    public void setRating(double rating) {
        if (rating < 0) {
            rating = 0;
        } else if (rating > 5) {
            rating = 5;
        }
        // Clamping runs before rounding, so the argument to round is always in [0,5]. For example,
        // 7 becomes 5 and then 5.0; -1 becomes 0.0; 3.4 becomes 3.0; 3.6 becomes 4.0; 3.5 stays
        // 3.5.
        rating = round(rating);
        this.mRating = rating;
    }

    public double getRating() {
        return mRating;
    }

    public void setElongTel(String tel) {
        mElongTel = tel;
    }

    public String getElongTel() {
        return mElongTel;
    }

    public void setSpecial(String special) {
        mSpecial = special;
    }

    public String getSpecial() {
        return mSpecial;
    }

    /**
     * round uses this to shift the first decimal digit into the ones place.
     */
    private static final int DECIMAL_BASE = 10;
    private static final int FIVE_FRACTIONAL_PART = 5;

    /**
     * Added to the truncated integer part when the first decimal digit is above five.
     */
    private static final double GET_FROM_FRACTIONAL_PART = 1;

    /**
     * Looks only at the first decimal digit, which is 0 to 9 for inputs already clamped to [0,5].
     * Digits 0 to 4 truncate, digit 5 returns the value untouched, and 6 to 9 truncate and add
     * one.
     */
    private double round(double value) {
        double ret;
        // For example, 4.27 times 10 is 42.7, the int cast truncates to 42, and 42 % 10 leaves 2.
        int decimalNum = ((int)(value * DECIMAL_BASE) % DECIMAL_BASE); // 取小数部分的数
        if ((decimalNum >= 0) && ( decimalNum <= FIVE_FRACTIONAL_PART - 1)) {
            ret = (int) value;

        } else if (decimalNum == FIVE_FRACTIONAL_PART) {
            // Returns the input itself, not value truncated to .5, so further digits survive; 2.58
            // comes back as 2.58.
            ret = value;

        } else {
            // For example, 2.7 truncates to 2 and becomes 3.0, and 4.9 becomes 5.0, which stays
            // within the clamped range.
            ret = (int)value + GET_FROM_FRACTIONAL_PART;

        }
        return ret;
    }
}
