/*
 * Static slots that hold a bitmap and a line list for sharing across screens.
 */
package com.draronia.abbus.transfer;

import android.graphics.Bitmap;

import com.draronia.abbus.line.LineList;

public class BigBundleData {
    public static Bitmap bitmap = null;
    public static LineList lineList = null;
}
