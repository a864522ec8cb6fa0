/*
 * Holds a user's profile: session and identity strings, coins, scores, grade, carbon figures, edit
 * permissions and a list of medals. Every field can be flattened into a Parcel and rebuilt, with
 * writeToParcel and the Parcel constructor sharing one fixed field order that CREATOR relies on.
 * Numeric amounts are kept as strings, and the updateABUser overloads parse them, add deltas and
 * store the sums back as text. Medals can be read as stored, or sorted in place by add time
 * through ComparatorMedal.
 */
package com.draronia.abbus.types;

import android.os.Parcel;
import android.os.Parcelable;

import com.draronia.abbus.personalcenter.Medal;
import com.draronia.common.types.AbType;
import com.draronia.common.util.DateUtil;
import com.draronia.common.util.ParcelUtils;
import com.draronia.common.util.ParserUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 用户信息
 */
public class ABUser implements AbType {
    private String mSession;
    private String mUid;
    private String mUserName;
    private String mPassword;
    private String mIcon;
    private String mSex;
    private String mPhone;

    /**
     * Coin, score and grade values are strings rather than numbers; in this class, arithmetic on
     * them happens only in updateABUser, which parses them and rewrites them.
     */
    private String mBalanceCoin;
    private String mTotalCoin;
    private String mTodayCoin;
    private String mTodayScore;
    private String mGrade;

    private String mGradeName;

    private String mLoginType;
    private String mSnsId;
    private String mEmail;

    private String mTotalScore;
    private boolean mIsCanEditName;
    private boolean mIsCanEditPassWord;
    private boolean mIsPhoneChecked;
    private boolean mIsJoinGreenTrip;
    private String mGreenCoin; // 多少绿币
    /**
     * Starts as an empty list so the Parcel constructor can fill it and getMedalListOrderByTime
     * can sort it without a null check; setMedalList may swap in a different list, which is then
     * shared with the caller.
     */
    private List<Medal> mMedalList = new ArrayList<Medal>();
    private String mCurrentCarbon;
    private String mTotalCarbon;
    /**
     * 当前的碳排名
     */
    private String mCurrentCarbonRanking;
    /**
     * 上次的碳排名
     */
    private String mLastCarbonRanking;
    /**
     * 上次和当前的百分比
     */
    private String mCurrentCarbonRankingPercent;

    /**
     * Orders medals by add time, earliest first, after DateUtil parses each getAddtime string with
     * the pattern yyyy-MM-dd HH:mm:ss. It is an inner class, so each instance holds a reference to
     * the enclosing ABUser.
     */
    public class ComparatorMedal implements Comparator<Medal> {

        @Override
        public int compare( Medal object1, Medal object2 ) {
            long t1 = DateUtil.getTimeMillis( object1.getAddtime(),
                    "yyyy-MM-dd HH:mm:ss" );
            long t2 = DateUtil.getTimeMillis( object2.getAddtime(),
                    "yyyy-MM-dd HH:mm:ss" );
            // Returns -1, 0 or 1 by comparison instead of casting t1 - t2 to int, which could
            // overflow for millisecond values far apart and flip the sign.
            return t1 > t2 ? 1 : t1 < t2 ? -1 : 0;
        }
    }

    /**
     * medalList is the same object as mMedalList, not a copy, so the sort reorders the stored list
     * and later getMedalList calls see the time order too.
     */
    public List<Medal> getMedalListOrderByTime() {
        List<Medal> medalList = mMedalList;
        Collections.sort( medalList, new ComparatorMedal() );
        return medalList;
    }

    /**
     * Leaves every string null and every flag false, with an empty medal list.
     */
    public ABUser() {
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them: twenty-three strings, then
     * four booleans, then a medal count and that many medals. Adding, removing or reordering a
     * field on one side without the other shifts every later read.
     */
    public ABUser( Parcel in ) {
        mSession = ParcelUtils.readStringFromParcel( in );
        mUid = ParcelUtils.readStringFromParcel( in );
        mUserName = ParcelUtils.readStringFromParcel( in );
        mPassword = ParcelUtils.readStringFromParcel( in );
        mIcon = ParcelUtils.readStringFromParcel( in );

        mSex = ParcelUtils.readStringFromParcel( in );
        mPhone = ParcelUtils.readStringFromParcel( in );
        mBalanceCoin = ParcelUtils.readStringFromParcel( in );
        mTotalCoin = ParcelUtils.readStringFromParcel( in );
        mTodayCoin = ParcelUtils.readStringFromParcel( in );
        mTodayScore = ParcelUtils.readStringFromParcel( in );
        mGrade = ParcelUtils.readStringFromParcel( in );
        mGradeName = ParcelUtils.readStringFromParcel( in );

        mLoginType = ParcelUtils.readStringFromParcel( in );
        mSnsId = ParcelUtils.readStringFromParcel( in );
        mEmail = ParcelUtils.readStringFromParcel( in );
        mTotalScore = ParcelUtils.readStringFromParcel( in );
        mGreenCoin = ParcelUtils.readStringFromParcel( in );
        mCurrentCarbon = ParcelUtils.readStringFromParcel( in );
        mTotalCarbon = ParcelUtils.readStringFromParcel( in );
        mCurrentCarbonRanking = ParcelUtils.readStringFromParcel( in );
        mLastCarbonRanking = ParcelUtils.readStringFromParcel( in );
        mCurrentCarbonRankingPercent = ParcelUtils.readStringFromParcel( in );
        mIsCanEditName = ParcelUtils.readBooleanFromParcel( in );
        mIsCanEditPassWord = ParcelUtils.readBooleanFromParcel( in );
        mIsPhoneChecked = ParcelUtils.readBooleanFromParcel( in );
        mIsJoinGreenTrip = ParcelUtils.readBooleanFromParcel( in );
        // The count written by writeToParcel tells how many Parcelable medals follow; each is read
        // with Medal's class loader so the Medal type can be resolved.
        final int size = in.readInt();
        mMedalList.clear();
        for ( int i = 0; i < size; i++ ) {
            Medal metal = in.readParcelable( Medal.class.getClassLoader() );
            mMedalList.add( metal );
        }
    }

    /**
     * 更新用户积分，买币，总积分情况信息
     * 
     * @param updateBalance
     *            更新的可用买币值
     * @param updateTotalCoin
     *            更新总买币数
     * @param updateTotalScore
     *            更新总积分数
     */
    public void updateABUser( int updateBalance, int updateTotalCoin,
            int updateTotalScore ) {
        // Each stored string goes through ParserUtils.parserInt with 0 as its second argument, the
        // delta is added, and the sum is written back as text; for example a balance of "120" with
        // updateBalance -20 becomes "100".
        this.setBalanceCoin( ( ParserUtils.parserInt( getBalanceCoin(), 0 ) + updateBalance )
                + "" );
        this.setTotalCoin( ParserUtils.parserInt( getTotalCoin(), 0 )
                + updateTotalCoin + "" );
        this.setTotalScore( ParserUtils.parserInt( getTotalScore(), 0 )
                + updateTotalScore + "" );
    }

    public void updateABUser( int updateBalance, int updateTotalCoin,
            int updateTotalScore, String grade, String gradeName ) {
        // Same arithmetic as the three-argument form; afterwards the grade and grade name are
        // replaced outright through setLevel and setLevelDesc, which write mGrade and mGradeName.
        this.setBalanceCoin( ( ParserUtils.parserInt( getBalanceCoin(), 0 ) + updateBalance )
                + "" );
        this.setTotalCoin( ParserUtils.parserInt( getTotalCoin(), 0 )
                + updateTotalCoin + "" );
        this.setTotalScore( ParserUtils.parserInt( getTotalScore(), 0 )
                + updateTotalScore + "" );
        this.setLevel( grade );
        this.setLevelDesc( gradeName );
    }

    /**
     * No file descriptors are written, so the content flags are 0.
     */
    public int describeContents() {
        return 0;
    }

    public void writeToParcel( Parcel dest, int flags ) {
        // The order here must mirror the Parcel constructor field for field: strings first,
        // booleans after, medals last.
        ParcelUtils.writeStringToParcel( dest, mSession );
        ParcelUtils.writeStringToParcel( dest, mUid );
        ParcelUtils.writeStringToParcel( dest, mUserName );
        ParcelUtils.writeStringToParcel( dest, mPassword );
        ParcelUtils.writeStringToParcel( dest, mIcon );
        ParcelUtils.writeStringToParcel( dest, mSex );
        ParcelUtils.writeStringToParcel( dest, mPhone );
        ParcelUtils.writeStringToParcel( dest, mBalanceCoin );
        ParcelUtils.writeStringToParcel( dest, mTotalCoin );
        ParcelUtils.writeStringToParcel( dest, mTodayCoin );
        ParcelUtils.writeStringToParcel( dest, mTodayScore );
        ParcelUtils.writeStringToParcel( dest, mGrade );
        ParcelUtils.writeStringToParcel( dest, mGradeName );

        ParcelUtils.writeStringToParcel( dest, mLoginType );
        ParcelUtils.writeStringToParcel( dest, mSnsId );
        ParcelUtils.writeStringToParcel( dest, mEmail );

        ParcelUtils.writeStringToParcel( dest, mTotalScore );
        ParcelUtils.writeStringToParcel( dest, mGreenCoin );
        ParcelUtils.writeStringToParcel( dest, mCurrentCarbon );
        ParcelUtils.writeStringToParcel( dest, mTotalCarbon );
        ParcelUtils.writeStringToParcel( dest, mCurrentCarbonRanking );
        ParcelUtils.writeStringToParcel( dest, mLastCarbonRanking );
        ParcelUtils.writeStringToParcel( dest, mCurrentCarbonRankingPercent );

        ParcelUtils.writeBooleanToParcel( dest, mIsCanEditName );
        ParcelUtils.writeBooleanToParcel( dest, mIsCanEditPassWord );
        ParcelUtils.writeBooleanToParcel( dest, mIsPhoneChecked );
        ParcelUtils.writeBooleanToParcel( dest, mIsJoinGreenTrip );
        // The size is written before the medals so the reading side knows how many readParcelable
        // calls to make; an empty list writes just 0.
        final int size = mMedalList.size();
        dest.writeInt( size );

        for ( Medal medal : mMedalList ) {
            dest.writeParcelable( medal, flags );
        }
    }

    /**
     * Android's Parcelable contract requires this static CREATOR; createFromParcel delegates to
     * the Parcel constructor, and newArray only allocates an array of nulls.
     */
    public static final Parcelable.Creator<ABUser> CREATOR = new Parcelable.Creator<ABUser>() {
        public ABUser createFromParcel( Parcel in ) {
            return new ABUser( in );
        }

        public ABUser[] newArray( int size ) {
            return new ABUser[size];
        }
    };

    public String getSession() {
        return mSession;
    }

    public void setSession( String session ) {
        this.mSession = session;
    }

    public String getUid() {
        return mUid;
    }

    public void setUid( String uid ) {
        this.mUid = uid;
    }

    public String getUserName() {
        return mUserName;
    }

    public void setUserName( String mUserName ) {
        this.mUserName = mUserName;
    }

    public String getPassword() {
        return mPassword;
    }

    public void setPassword( String mPassword ) {
        this.mPassword = mPassword;
    }

    public String getIcon() {
        return mIcon;
    }

    public void setIcon( String mIcon ) {
        this.mIcon = mIcon;
    }

    /**
     * 用户的性别
     * 
     * @param sex
     */
    public void setSex( String sex ) {
        mSex = sex;
    }

    public String getSex() {
        return mSex;
    }

    public void setPhone( String phone ) {
        mPhone = phone;
    }

    public String getPhone() {
        return mPhone;
    }

    /**
     * Maps "1" to 帅哥, "2" to 美女 and any other value to 保密; equals is called on mSex, so it must be
     * non-null here.
     */
    public String getSexDesc() {
        return mSex.equals( "1" ) ? "帅哥" : mSex.equals( "2" ) ? "美女" : "保密";
    }

    public void setBalanceCoin( String balance ) {
        mBalanceCoin = balance;
    }

    public String getBalanceCoin() {
        return mBalanceCoin;
    }

    public void setTotalCoin( String totalScore ) {
        mTotalCoin = totalScore;
    }

    public String getTotalCoin() {
        return mTotalCoin;
    }

    public void setTodayCoin( String todayCoin ) {
        mTodayCoin = todayCoin;
    }

    public String getTodayCoin() {
        return mTodayCoin;
    }

    public void setTodayScore( String todayScore ) {
        mTodayScore = todayScore;
    }

    public String getTodayScore() {
        return mTodayScore;
    }

    /**
     * The level accessors store and return mGrade, and the description accessors below use
     * mGradeName.
     */
    public void setLevel( String grade ) {
        mGrade = grade;
    }

    public String getLevel() {
        return mGrade;
    }

    public void setLevelDesc( String gradeName ) {
        mGradeName = gradeName;
    }

    public String getLevelDesc() {
        return mGradeName;
    }

    public void setLoginType( String loginType ) {
        mLoginType = loginType;
    }

    /**
     * Returns the value stored by setLoginType.
     */
    public String getLogType() {
        return mLoginType;
    }

    public void setSnsId( String snsId ) {
        mSnsId = snsId;
    }

    public String getSnsId() {
        return mSnsId;
    }

    public void setEmail( String userName ) {
        this.mEmail = userName;
    }

    public String getEmail() {
        return mEmail;
    }

    public void setTotalScore( String totalScore ) {
        this.mTotalScore = totalScore;
    }

    public String getTotalScore() {
        return this.mTotalScore;
    }

    public boolean isCanEditName() {
        return mIsCanEditName;
    }

    public void setCanEditName( boolean isCanEditName ) {
        this.mIsCanEditName = isCanEditName;
    }

    public boolean isCanEditPassWord() {
        return mIsCanEditPassWord;
    }

    public void setCanEditPassWord( boolean isCanEditPassWord ) {
        this.mIsCanEditPassWord = isCanEditPassWord;
    }

    public boolean isPhoneChecked() {
        return mIsPhoneChecked;
    }

    public void setPhoneChecked( boolean isPhoneChecked ) {
        this.mIsPhoneChecked = isPhoneChecked;
    }

    /**
     * 是否加入绿色公交
     * 
     * @return
     */
    public boolean isJoinGreenTrip() {
        return isPhoneChecked();
    }

    public void setJoinGreenTrip( boolean isJoinGreenTrip ) {
        this.mIsJoinGreenTrip = isJoinGreenTrip;
    }

    public String getGreenCoin() {
        return mGreenCoin;
    }

    public void setGreenCoin( String greenCoin ) {
        this.mGreenCoin = greenCoin;
    }

    public void setCurrentCarbonRanking( String carbonRanking ) {
        this.mCurrentCarbonRanking = carbonRanking;
    }

    public String getCurrentCarbonRanking() {
        return this.mCurrentCarbonRanking;
    }

    public void setLastCarbonRanking( String carbonRanking ) {
        this.mLastCarbonRanking = carbonRanking;

    }

    public String getLastCarbonRanking() {
        return this.mLastCarbonRanking;
    }

    public void setCurrentCarbonRankingPercent(
            String currentCarbonRankingPercent ) {
        this.mCurrentCarbonRankingPercent = currentCarbonRankingPercent;

    }

    public String getCurrentCarbonRankingPercent() {
        return this.mCurrentCarbonRankingPercent;
    }

    /**
     * Stores the given list itself, so later in-place sorting by getMedalListOrderByTime also
     * reorders the caller's list.
     */
    public void setMedalList( List<Medal> medaList ) {
        this.mMedalList = medaList;
    }

    /**
     * Returns the live list; changes made by the caller show up in this object and in the next
     * writeToParcel.
     */
    public List<Medal> getMedalList() {
        return this.mMedalList;
    }

    public String getCurrentCarbon() {
        return mCurrentCarbon;
    }

    public void setCurrentCarbon( String currCarbon ) {
        this.mCurrentCarbon = currCarbon;
    }

    public String getTotalCarbon() {
        return mTotalCarbon;
    }

    public void setTotalCarbon( String totalCarbon ) {
        this.mTotalCarbon = totalCarbon;
    }

}
