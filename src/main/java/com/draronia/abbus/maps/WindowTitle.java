/*
 * Builds a map pop window that shows only a title. createPopWindow makes a BalloonOverlayView and
 * fills it with the stored title and an empty subtitle. The class is Parcelable so OverlayData can
 * carry it. The title goes through ParcelUtils in both directions, so writer and reader stay
 * symmetric.
 */
package com.draronia.abbus.maps;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import com.draronia.common.maps.BalloonOverlayView;
import com.draronia.common.util.ParcelUtils;

public class WindowTitle implements PopWindowCreatorInterface {
    private String mTitle;

    public WindowTitle(String title) {
        mTitle = title;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelUtils.writeStringToParcel(dest, mTitle);
    }

    private WindowTitle(Parcel in) {
        mTitle = ParcelUtils.readStringFromParcel(in);
    }

    public static final Parcelable.Creator<WindowTitle> CREATOR = new Parcelable.Creator<WindowTitle>() {
        public WindowTitle createFromParcel(Parcel in) {
            return new WindowTitle(in);
        }

        public WindowTitle[] newArray(int size) {
            return new WindowTitle[size];
        }
    };

    @Override
    public View createPopWindow(Context ctx) {
        // Passes false as the second flag. The other creator in this package passes true only when
        // it has a positive id.
        BalloonOverlayView popView = new BalloonOverlayView(ctx, false);
        popView.setData(new BalloonOverlayView.BalloonData(mTitle, ""));
        return popView;
    }

}
