/*
 * Ordered list of NextBusItem entries, kept in the order they were added.
 */
package com.draronia.abbus.types;

import com.draronia.common.types.AbType;

import java.util.ArrayList;
import java.util.List;

public class NextBusItemList implements AbType {

    List<NextBusItem> mItems = new ArrayList<NextBusItem>();

    /**
     * Returns null instead of throwing for any index below zero or at or past the size, so
     * position 3 of three items gives null.
     */
    public NextBusItem getItem(int position) {
        if (position < 0 || position >= mItems.size()) {
            return null;
        }

        return mItems.get(position);
    }

    public void add(NextBusItem nextBusItem) {
        mItems.add(nextBusItem);
    }

    public int getItemSize() {
        return mItems.size();
    }

}
