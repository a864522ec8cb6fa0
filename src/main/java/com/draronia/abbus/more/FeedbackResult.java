/*
 * Carries the server's reply to a feedback submission: a status, an info text, the score and coin
 * added, and a grade with its name. FeedbackActivity reads the added amounts and the grade to
 * update the stored user and to fill its result extras. Ints are written directly and strings go
 * through ParcelUtils.
 */
package com.draronia.abbus.more;

import android.os.Parcel;
import android.os.Parcelable;

import com.draronia.common.types.AbType;
import com.draronia.common.util.ParcelUtils;

public class FeedbackResult implements AbType, Parcelable {
    public int mStatus;
    public String mInfo;
    public int mAddScore;
    public int mAddCoin;
    public String mGrade;
    public String mGradeName;

    public FeedbackResult() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Write order is status, info, score, coin, grade, grade name. The Parcel constructor must
     * read in exactly this order, or adjacent ints such as score and coin would swap.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(mStatus);
        ParcelUtils.writeStringToParcel(out, mInfo);
        out.writeInt(mAddScore);
        out.writeInt(mAddCoin);
        ParcelUtils.writeStringToParcel(out, mGrade);
        ParcelUtils.writeStringToParcel(out, mGradeName);
    }

    private FeedbackResult(Parcel in) {
        mStatus = in.readInt();
        mInfo = ParcelUtils.readStringFromParcel(in);
        mAddScore = in.readInt();
        mAddCoin = in.readInt();
        mGrade = ParcelUtils.readStringFromParcel(in);
        mGradeName = ParcelUtils.readStringFromParcel(in);

    }

    public static final Parcelable.Creator<FeedbackResult> CREATOR = new Parcelable.Creator<FeedbackResult>() {
        public FeedbackResult createFromParcel(Parcel in) {
            return new FeedbackResult(in);
        }

        public FeedbackResult[] newArray(int size) {
            return new FeedbackResult[size];
        }
    };

}
