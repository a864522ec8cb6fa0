/*
 * Describes one marker on a map: its position, its icon (a bitmap or a resource id), the icon
 * offsets, extra data in a Bundle and whether it can be clicked. A clickable overlay carries a
 * PopWindowCreatorInterface, and createPopWindow delegates to it to build the view shown on click.
 * The whole object crosses Parcel boundaries. The creator is written as a Parcelable, so its
 * concrete type is restored along with the other fields.
 */
package com.draronia.abbus.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import com.draronia.abbus.types.GeoPoint;
import com.draronia.common.types.AbType;
import com.draronia.common.util.ParcelUtils;

public class OverlayData implements AbType, Parcelable {
    public static final String OVERLAY_DATA = "OverLayData";
    public static final float DEFAULT_ICON_OFFSET_X = -1f;
    public static final float DEFAULT_ICON_OFFSET_Y = -1f;

    public GeoPoint mPosConverted;
    public Bitmap mIcon;
    public int mIconResId = 0;
    public float mIconOffsetX = DEFAULT_ICON_OFFSET_X;
    public float mIconOffsetY = DEFAULT_ICON_OFFSET_Y;
    public Bundle mBundle;
    public int mPopWindowOffset = 35;
    private boolean isClickable = false;
    private PopWindowCreatorInterface mPopWindowCreator;

    public OverlayData() {
    }

    /**
     * Frees the bitmap's pixels and then drops the reference, so mIcon is null afterwards whether
     * or not it held an icon. mIconResId is left untouched.
     */
    public void recycle() {
        if (mIcon != null) {
            mIcon.recycle();
        }
        mIcon = null;
    }

    public boolean isClickable() {
        return isClickable;
    }

    /**
     * The clickable flag and the pop-window creator are always set together. Any later call to
     * createPopWindow uses the creator given here.
     */
    public void setClickable(boolean isClickable,
            PopWindowCreatorInterface popWindowCreator) {
        this.isClickable = isClickable;
        this.mPopWindowCreator = popWindowCreator;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order must match the Parcel constructor exactly: position, icon, resource id, x
     * offset, y offset, bundle, clickable flag, creator. mPopWindowOffset is not written, so a
     * copy read back holds the default 35.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(mPosConverted, flags);
        dest.writeParcelable(mIcon, flags);
        dest.writeInt(mIconResId);
        dest.writeFloat(mIconOffsetX);
        dest.writeFloat(mIconOffsetY);
        dest.writeParcelable(mBundle, flags);
        ParcelUtils.writeBooleanToParcel(dest, isClickable);
        dest.writeParcelable(mPopWindowCreator, flags);

    }

    /**
     * Reads in writeToParcel's order. The creator comes back as whichever concrete Parcelable was
     * written, for example a WindowTitle.
     */
    private OverlayData(Parcel in) {
        mPosConverted = in.readParcelable(GeoPoint.class.getClassLoader());
        mIcon = in.readParcelable(Bitmap.class.getClassLoader());
        mIconResId = in.readInt();
        mIconOffsetX = in.readFloat();
        mIconOffsetY = in.readFloat();
        mBundle = in.readParcelable(Bundle.class.getClassLoader());
        isClickable = ParcelUtils.readBooleanFromParcel(in);
        mPopWindowCreator = in.readParcelable(PopWindowCreatorInterface.class
                .getClassLoader());
    }

    public static final Parcelable.Creator<OverlayData> CREATOR = new Parcelable.Creator<OverlayData>() {
        public OverlayData createFromParcel(Parcel in) {
            return new OverlayData(in);
        }

        public OverlayData[] newArray(int size) {
            return new OverlayData[size];
        }
    };

    /**
     * Calls the creator without a null check, so setClickable must have supplied one first.
     */
    public View createPopWindow(Context ctx) {
        return mPopWindowCreator.createPopWindow(ctx);
    }

}
