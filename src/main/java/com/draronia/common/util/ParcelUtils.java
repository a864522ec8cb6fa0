package com.draronia.common.util;

import android.os.Parcel;

/**
 * Parcel helpers. A string is written as a presence flag (1 or 0) followed by the value when it is
 * not null, so null survives the round trip. A boolean is written as an int, 1 or 0.
 */
public class ParcelUtils {

	public static void writeStringToParcel(Parcel out, String value) {
		if (value != null) {
			out.writeInt(1);
			out.writeString(value);
		} else {
			out.writeInt(0);
		}
	}

	public static String readStringFromParcel(Parcel in) {
		if (in.readInt() == 1) {
			return in.readString();
		}
		return null;
	}

	public static void writeBooleanToParcel(Parcel out, boolean value) {
		out.writeInt(value ? 1 : 0);
	}

	public static boolean readBooleanFromParcel(Parcel in) {
		return in.readInt() == 1;
	}
}
