/*
 * Orders line items for a search key. Each item's weight is recomputed from the key, then the list
 * is sorted in place by weight, highest first, and by name within equal weights.
 */
package com.draronia.abbus.wherebus;

import android.text.TextUtils;

import com.draronia.abbus.wherebus.RealDataLineAdapter.RealDataLineItem;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class WhereBusSort {

	public void sort(List<RealDataLineItem> lineItemList, String key) {

		updateItemWeight(lineItemList, key);
		Collections.sort(lineItemList, new LineComparator());
	}

	private void updateItemWeight(List<RealDataLineItem> lineItemList, String key) {
		final String keyNum = RealDataLineItem.parseNum(key);

		for (RealDataLineItem item : lineItemList) {
			// Reset so a weight from an earlier key does not carry over.
			item.mWeight = 0;
			// With key "12", an item numbered "12" gets 4 here and 2 below, plus 1 if its name
			// starts with "12", for 7; one numbered "123" gets 2 or 3.
			if (!TextUtils.isEmpty(item.getNum()) && item.getNum().equals(keyNum)) {
				item.mWeight |= RealDataLineItem.NUM_MATCH;
			}

			// When the key has no number, keyNum is empty and no item gets this
			// flag.
			if (!TextUtils.isEmpty(keyNum) && !TextUtils.isEmpty(item.getNum()) && item.getNum().startsWith(keyNum)) {
				item.mWeight |= RealDataLineItem.NUM_PRE_MATCH;
			}

			if (item.getSimpleName().startsWith(key)) {
				item.mWeight |= RealDataLineItem.NAME_PRE_MATCH;
			}
		}
	}

	private class LineComparator implements Comparator<RealDataLineItem> {

		@Override
		public int compare(RealDataLineItem l, RealDataLineItem r) {
			if (l.mWeight != r.mWeight) {
				// Weights run from 0 to 7, so the difference cannot overflow, and a positive
				// result puts r first.
				return r.mWeight - l.mWeight;
			}
			return l.line.getSimpelName().compareTo(r.line.getSimpelName());
		}

	}

}
