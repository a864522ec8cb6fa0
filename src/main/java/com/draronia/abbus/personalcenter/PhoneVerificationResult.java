/*
 * Carries the outcome of a phone verification request (a status code, a message, and the phone,
 * session, user id and user name strings). It can be passed between Android components as a
 * Parcelable.
 */
package com.draronia.abbus.personalcenter;

import android.os.Parcel;
import android.os.Parcelable;

import com.draronia.common.types.AbType;
import com.draronia.common.util.ParcelUtils;

public class PhoneVerificationResult implements AbType, Parcelable {

    public int mStatus;

    public String mInfo = "";

    public String mPhone = "";

    public String mSession = "";

    public String mUserId = "";

    public String mUserName = "";

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Write order must match the read order in the Parcel constructor: the int status first,
        // then the five strings in this sequence. Reordering either side shifts every later field.
        out.writeInt(mStatus);
        ParcelUtils.writeStringToParcel(out, mInfo);
        ParcelUtils.writeStringToParcel(out, mPhone);
        ParcelUtils.writeStringToParcel(out, mSession);
        ParcelUtils.writeStringToParcel(out, mUserId);
        ParcelUtils.writeStringToParcel(out, mUserName);
    }

    private PhoneVerificationResult(Parcel in) {
        mStatus = in.readInt();
        mInfo = ParcelUtils.readStringFromParcel(in);
        mPhone = ParcelUtils.readStringFromParcel(in);
        mSession = ParcelUtils.readStringFromParcel(in);
        mUserId = ParcelUtils.readStringFromParcel(in);
        mUserName = ParcelUtils.readStringFromParcel(in);
    }

    public PhoneVerificationResult() {

    }

    /**
     * Android looks up this public static CREATOR field to rebuild instances from a Parcel. It
     * delegates to the private constructor.
     */
    public static final Parcelable.Creator<PhoneVerificationResult> CREATOR = new Parcelable.Creator<PhoneVerificationResult>() {

        @Override
        public PhoneVerificationResult createFromParcel(Parcel source) {
            return new PhoneVerificationResult(source);
        }

        @Override
        public PhoneVerificationResult[] newArray(int size) {
            return new PhoneVerificationResult[size];
        }
    };
}
