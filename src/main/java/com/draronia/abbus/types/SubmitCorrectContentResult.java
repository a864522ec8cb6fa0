/*
 * Holds the outcome of submitting a correction: a status, an info message, the score and coin
 * gained, and a grade with its name. It is Parcelable, so writeToParcel and the private Parcel
 * constructor mirror each other field by field.
 */
package com.draronia.abbus.types;

import android.os.Parcel;
import android.os.Parcelable;

import com.draronia.common.types.AbType;
import com.draronia.common.util.ParcelUtils;

public class SubmitCorrectContentResult implements AbType, Parcelable {
    public int mStatus;
    public String mInfo;
    public int mAddScore;
    public int mAddCoin;
    public String mGrade;
    public String mGradeName;

    public SubmitCorrectContentResult() {
    }

    public int describeContents() {
        return 0;
    }

    /**
     * The order is status, info, score, coin, grade, grade name. The reading constructor depends
     * on this exact sequence, so changing only one side shifts every field after the change.
     */
    public void writeToParcel(Parcel out, int which) {
        out.writeInt(mStatus);
        ParcelUtils.writeStringToParcel(out, mInfo);
        out.writeInt(mAddScore);
        out.writeInt(mAddCoin);
        ParcelUtils.writeStringToParcel(out, mGrade);
        ParcelUtils.writeStringToParcel(out, mGradeName);
    }

    private SubmitCorrectContentResult(Parcel in) {
        mStatus = in.readInt();
        mInfo = ParcelUtils.readStringFromParcel(in);
        mAddScore = in.readInt();
        mAddCoin = in.readInt();
        mGrade = ParcelUtils.readStringFromParcel(in);
        mGradeName = ParcelUtils.readStringFromParcel(in);
    }

    /**
     * Android calls this creator to rebuild instances and arrays from a Parcel.
     */
    public static final Parcelable.Creator<SubmitCorrectContentResult> CREATOR = new Parcelable.Creator<SubmitCorrectContentResult>() {
        public SubmitCorrectContentResult createFromParcel(Parcel source) {
            return new SubmitCorrectContentResult(source);
        }

        public SubmitCorrectContentResult[] newArray(int size) {
            return new SubmitCorrectContentResult[size];
        }
    };

}
