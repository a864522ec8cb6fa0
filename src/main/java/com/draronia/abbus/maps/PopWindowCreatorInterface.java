/*
 * Builds the view that a clickable OverlayData shows. It extends Parcelable so that OverlayData
 * can write the creator into its own parcel.
 */
package com.draronia.abbus.maps;

import android.content.Context;
import android.os.Parcelable;
import android.view.View;

public interface PopWindowCreatorInterface extends Parcelable {
    public View createPopWindow(Context ctx);
}
