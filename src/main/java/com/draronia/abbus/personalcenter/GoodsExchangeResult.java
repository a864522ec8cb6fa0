/*
 * Holds the server's reply to an exchange and carries it across Parcels. The reply covers score
 * and coin changes, carbon, the grade and a list of medals. writeToParcel and the private Parcel
 * constructor must use the same order: five ints (score, added coin, common coin, green coin,
 * carbon), then two strings, then a medal count followed by that many medals. CREATOR is what
 * Android calls to rebuild an instance from a Parcel.
 */
package com.draronia.abbus.personalcenter;

import android.os.Parcel;
import android.os.Parcelable;

import com.draronia.common.types.AbType;
import com.draronia.common.util.ParcelUtils;

import java.util.ArrayList;
import java.util.List;

public class GoodsExchangeResult implements AbType, Parcelable {

    public int mAddScore;

    public int mAddCoin;

    public int mGreenCoin;

    public int mCommonCoin;

    public int mCarbon;

    public String mGrade = "";

    public String mGradeName = "";

    public List<Medal> mMedalList = new ArrayList<Medal>();

    public GoodsExchangeResult() {

    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeInt(mAddScore);
        out.writeInt(mAddCoin);
        // Common coin is written before green coin, unlike the field order; the reading
        // constructor mirrors this, so a change must be made in both places.
        out.writeInt(mCommonCoin);
        out.writeInt(mGreenCoin);
        out.writeInt(mCarbon);

        ParcelUtils.writeStringToParcel(out, mGrade);
        ParcelUtils.writeStringToParcel(out, mGradeName);

        // The count goes first so the reader knows how many medals to read back.
        int size = mMedalList.size();
        out.writeInt(size);
        for (Medal medal : mMedalList) {
            out.writeParcelable(medal, flags);
        }
    }

    private GoodsExchangeResult(Parcel in) {
        mAddScore = in.readInt();
        mAddCoin = in.readInt();
        mCommonCoin = in.readInt();
        mGreenCoin = in.readInt();
        mCarbon = in.readInt();

        mGrade = ParcelUtils.readStringFromParcel(in);
        mGradeName = ParcelUtils.readStringFromParcel(in);

        int size = in.readInt();
        mMedalList.clear();
        for (int i = 0; i < size; i++) {
            // Medal's class loader lets readParcelable find the class of each stored medal.
            Medal medal = in.readParcelable(Medal.class.getClassLoader());
            mMedalList.add(medal);
        }
    }

    public static final Creator<GoodsExchangeResult> CREATOR = new Creator<GoodsExchangeResult>() {
        @Override
        public GoodsExchangeResult createFromParcel(Parcel source) {
            return new GoodsExchangeResult(source);
        }

        @Override
        public GoodsExchangeResult[] newArray(int size) {
            return new GoodsExchangeResult[size];
        }
    };

}
