/*
 * Fans each Locator call out to every registered locator in the order they were added, so one
 * listener may receive callbacks from several implementations.
 */
package com.draronia.common.location;

import android.location.Location;

import java.util.ArrayList;
import java.util.List;

/**
 * 聚合定位，把请求转发给多种定位实现。
 *
 */
class AggregateLocator implements Locator {
    private List<Locator> mLocators = new ArrayList<Locator>();

    /**
     * Duplicates are kept, so adding the same locator twice makes it receive each request twice.
     */
    public void addLocator(Locator locator) {
        this.mLocators.add(locator);
    }

    public void removeLocator(Locator locator) {
        this.mLocators.remove(locator);
    }

    public void clearLocators() {
        this.mLocators.clear();
    }

    @Override
    public String getName() {
        return "AggregateLocator";
    }

    @Override
    public void requestLocation(LocatorListener listener) {
        for (Locator locator : this.mLocators) {
            locator.requestLocation(listener);
        }
    }

    @Override
    public void requestAddress(LocatorListener listener) {
        for (Locator locator : this.mLocators) {
            locator.requestAddress(listener);
        }
    }

    @Override
    public void removeAllListeners() {
        for (Locator locator : this.mLocators) {
            locator.removeAllListeners();
        }
    }

    @Override
    public Location getLastLocation() {
        // Returns the first non-null fix in insertion order, not the most recent one across all
        // locators. It returns null when the list is empty or no locator has a fix.
        for (Locator locator : this.mLocators) {
            if (locator.getLastLocation() != null) {
                return locator.getLastLocation();
            }
        }
        return null;
    }

}
