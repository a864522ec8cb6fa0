/*
 * Builds a map pop window with a title and a subtitle, and optionally passes an extra int id to
 * BalloonOverlayView. The id stays 0 unless the three-argument constructor supplies it.
 * createPopWindow uses that value to choose between the two BalloonOverlayView constructors. The
 * fields are parcelled so OverlayData can carry the creator.
 */
package com.draronia.abbus.maps;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import com.draronia.common.maps.BalloonOverlayView;
import com.draronia.common.util.ParcelUtils;

public class WindowTitleSubTitleNarrow implements PopWindowCreatorInterface {
    private String mTitle;
    private String mSubTitle;
    /**
     * 0 means no id. Only a value above 0 changes the balloon that createPopWindow builds.
     */
    private int mNarrowId = 0;

    public WindowTitleSubTitleNarrow(String title, String subTitle) {
        mTitle = title;
        mSubTitle = subTitle;
    }

    public WindowTitleSubTitleNarrow(String title, String subTitle, int narrowId) {
        mTitle = title;
        mSubTitle = subTitle;
        mNarrowId = narrowId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Fields go out as title, subtitle, then id. The Parcel constructor reads them back in this
     * same order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeStringToParcel(dest, mTitle);
        ParcelUtils.writeStringToParcel(dest, mSubTitle);
        dest.writeInt(mNarrowId);
    }

    private WindowTitleSubTitleNarrow(Parcel in) {
        mTitle = ParcelUtils.readStringFromParcel(in);
        mSubTitle = ParcelUtils.readStringFromParcel(in);
        mNarrowId = in.readInt();
    }

    public static final Parcelable.Creator<WindowTitleSubTitleNarrow> CREATOR = new Parcelable.Creator<WindowTitleSubTitleNarrow>() {
        public WindowTitleSubTitleNarrow createFromParcel(Parcel in) {
            return new WindowTitleSubTitleNarrow(in);
        }

        public WindowTitleSubTitleNarrow[] newArray(int size) {
            return new WindowTitleSubTitleNarrow[size];
        }
    };

    @Override
    public View createPopWindow(Context ctx) {
        BalloonOverlayView popView;
        // A positive id selects the three-argument form with true and that id. Zero or a negative
        // id falls back to the two-argument form with false. For example, the two-string
        // constructor leaves the id at 0 and gets the plain balloon.
        if (mNarrowId > 0) {
            popView = new BalloonOverlayView(ctx, true, mNarrowId);
        }
        else {
            popView = new BalloonOverlayView(ctx, false);
        }
        popView.setData(new BalloonOverlayView.BalloonData(mTitle, mSubTitle));
        return popView;
    }

}
