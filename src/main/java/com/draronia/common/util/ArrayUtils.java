package com.draronia.common.util;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * 集合工具
 */
public class ArrayUtils {

	/**
	 * Null or no elements.
	 */
	public static boolean isEmpty(Collection<?> collection) {
		return collection == null || collection.isEmpty();
	}

	/**
	 * A modifiable list holding the array's elements in order; null gives an empty list.
	 */
	public static <T> List<T> arr2list(T[] array) {
		List<T> list = new ArrayList<T>();
		if (array != null) {
			list.addAll(Arrays.asList(array));
		}
		return list;
	}

	/**
	 * Copies every element through a Parcel, using its CREATOR, so later changes to the source
	 * elements do not reach the copy. Null gives null.
	 */
	public static <T extends Parcelable> List<T> deepCopyList(List<T> src) {
		if (src == null) {
			return null;
		}
		ArrayList<T> copy = new ArrayList<T>(src.size());
		Parcel parcel = Parcel.obtain();
		try {
			parcel.writeList(src);
			parcel.setDataPosition(0);
			parcel.readList(copy, ArrayUtils.class.getClassLoader());
		} finally {
			parcel.recycle();
		}
		return copy;
	}
}
