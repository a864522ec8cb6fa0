/*
 * Carries a user's login details and profile fields between Android components by writing them to
 * a Parcel and rebuilding them in the private constructor. The login type drives most of the
 * behaviour. It picks the short network name, fetches the matching ID from the application's
 * settings manager, and decides how the stored sex string becomes a numeric code. getAccount
 * supplies the identifier, falling back from account to email to user name.
 */
package com.draronia.abbus.types;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.common.types.AbType;
import com.draronia.common.util.ParcelUtils;
import com.draronia.common.util.SystemUtils;

public class LoginParams implements AbType, Parcelable {

    public static final Parcelable.Creator<LoginParams> CREATOR = new Parcelable.Creator<LoginParams>() {
        public LoginParams createFromParcel(Parcel in) {
            return new LoginParams(in);
        }

        public LoginParams[] newArray(int size) {
            return new LoginParams[size];
        }
    };

    private String mAccount = "";
    
    public String mPwd = "";
    
    public String mUserName = "";

    public String mEmail = "";
    
    public String mFaceUrl = "";

    public String mSex = ""; //m or f
    
    public String mUid = "";

    public String mSession = "";
    
    private String mLoginType = "";
    
    public LoginParams() {

    }

    /**
     * Reads ten strings in exactly the order writeToParcel writes them. The login type comes third
     * and again last, and the last read is the value left in the field.
     */
    private LoginParams(Parcel in) {
        mAccount = ParcelUtils.readStringFromParcel(in);
        mPwd = ParcelUtils.readStringFromParcel(in);
        setLoginType(ParcelUtils.readStringFromParcel(in));
        mUserName = ParcelUtils.readStringFromParcel(in);
        mFaceUrl = ParcelUtils.readStringFromParcel(in);
        mSex = ParcelUtils.readStringFromParcel(in);
        mEmail = ParcelUtils.readStringFromParcel(in);
        mUid = ParcelUtils.readStringFromParcel(in);
        mSession = ParcelUtils.readStringFromParcel(in);
        mLoginType = ParcelUtils.readStringFromParcel(in);
    }

    public String getSns() {
        return getSnsName(getLoginType());
    }

    /**
     * Maps only the two exact type strings for Sina Weibo and Tencent Connect to "sina" and "qq".
     * Any other value gives an empty string.
     */
    public static String getSnsName(String loginType) {
        if (loginType
                .equals("ACCOUNT_TYPE_SINA_WEIBO")) {
            return "sina";
        }
        
        if (loginType
                .equals("ACCOUNT_TYPE_TENCENT_CONNECT")) {
            return "qq";
        }
        
        return "";
    }
    
    /**
     * Fetches the ID for the current login type from the settings manager, reached through the
     * application singleton. Any other type gets an empty string.
     */
    public String getSnsId() {
        if(getLoginType().equals("ACCOUNT_TYPE_SINA_WEIBO")){
            return AbbusApplication.getInstance().getSettingsManager().getSinaSnsId();
        }
        
        if(getLoginType().equals("ACCOUNT_TYPE_TENCENT_CONNECT")){
            return AbbusApplication.getInstance().getSettingsManager().getTencentConnectSnsId();
        }
        
        return "";
    }
    
    public void setSex(String sex){
        this.mSex = sex;
    }
    
    /**
     * The raw value is matched per network: "m" and "f" for Sina Weibo, and the Chinese characters
     * for male and female for Tencent Connect. Anything else falls through to "0", including a
     * value that belongs to the other network, so "m" under Tencent Connect gives "0".
     */
    public String getSext() {
        // 性别0(未知)，1(男性)， 2(女性)
        if(getLoginType().equals("ACCOUNT_TYPE_SINA_WEIBO")){
            if ("m".equals(mSex)) {
                return "1";
            } else if("f".equals(mSex)){
                return "2";
            }
        }else if(getLoginType().equals("ACCOUNT_TYPE_TENCENT_CONNECT")){
            if ("男".equals(mSex)) {
                return "1";
            } else if("女".equals(mSex)){
                return "2";
            }
        }
        
        return "0";
    }

    @Override
    public void writeToParcel(Parcel out, int arg1) {
        ParcelUtils.writeStringToParcel(out, mAccount);
        ParcelUtils.writeStringToParcel(out, mPwd);
        ParcelUtils.writeStringToParcel(out, getLoginType());
        ParcelUtils.writeStringToParcel(out, mUserName);
        ParcelUtils.writeStringToParcel(out, mFaceUrl);
        ParcelUtils.writeStringToParcel(out, mSex);
        ParcelUtils.writeStringToParcel(out, mEmail);
        ParcelUtils.writeStringToParcel(out, mUid);
        ParcelUtils.writeStringToParcel(out, mSession);
        ParcelUtils.writeStringToParcel(out, mLoginType);
    }

    @Override
    public int describeContents() {
        return 0;
    }
    
    /**
     * Returns "1" when the identifier from getAccount does not look like an email to
     * SystemUtils.isEmail, and an empty string otherwise.
     */
    public String getAccountType(){
        String sAccountType = "";
        
        final boolean bEmail = SystemUtils.isEmail(getAccount());
        if(!bEmail) {
            sAccountType = "1"; //用户名登陆
        }
        
        return sAccountType;
    }

    /**
     * TextUtils.isEmpty treats null and "" alike. With an empty account and a set email this
     * returns the email, and with both empty it returns the user name even if that is empty too.
     */
    public String getAccount() {
        if(!TextUtils.isEmpty(mAccount)) return mAccount;
        if(!TextUtils.isEmpty(mEmail)) return mEmail;
        return mUserName;
    }

    /**
     * @param mAccount
     *            the mAccount to set
     */
    public void setAccount(String mAccount) {
        this.mAccount = mAccount;
    }

    public String getLoginType() {
        return mLoginType;
    }

    public void setLoginType(String loginType) {
        mLoginType = loginType;
    }
    
    
}
