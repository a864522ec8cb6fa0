/*
 * Keeps a short history of recent locations and uses it to estimate current speed. Repeated
 * locations are ignored. Reads that fail inside the queue return null instead of throwing.
 * getInstantVelocity compares the first sample in index order that falls inside a time window with
 * the newest sample, then clamps the result to the range 2 to 15.
 */
package com.draronia.abbus.journeyreport;

import android.location.Location;

import com.draronia.abbus.trace.P;

public class LocationCache {

    /**
     * The queue is created with 5 and is shared by every method here, so the history is never
     * longer than the queue allows.
     */
    CircularQueue<Location> mCache = new CircularQueue<Location>(5);

    public void clear () {
        mCache.clear();
    }

    public int size () {
        return mCache.size();
    }

    public Location getLastLocation () {
        Location location = null;
        try {
            // Any exception from the queue, such as reading an empty one, is swallowed and the
            // method returns null.
            location = mCache.getLast();
        } catch (Exception e) {

        }
        return location;
    }

    public void addLocation (Location location) {
        // A location the queue already reports as contained is not added a second time.
        if (mCache.contains(location)) {
            return;
        }
        mCache.add(location);
    }

    public Location getLocation (int index) {
        Location location = null;
        try {
            location = mCache.get(index);
        } catch (Exception e) {

        }

        return location;
    }

    /**
     * 计算瞬时速度
     * @param duration 时间间隔（秒）
     * @return 返回瞬时速度
     */
    public int getInstantVelocity(int duration) {
        // This default of 2 is returned when there are no usable samples or when the time span is
        // zero.
        int velocity = 2;
        // 计算瞬时速度
        long currentTime = System.currentTimeMillis();
        Location beforeLocation = null;
        for (int i = 0; i < mCache.size(); i++) {
            Location loc = mCache.get(i);
            // A sample is inside the window when its time plus duration seconds is later than now;
            // the first such index becomes the starting point.
            if (loc.getTime() + duration * 1000 > currentTime) {
                beforeLocation = loc;
                break;
            }
        }

        Location afterLocation = getLastLocation();
        if (afterLocation != null && beforeLocation != null) {
            // 两次采样的距离
            int distance = (int) ReportUtils.getDistance(beforeLocation.getLongitude(), beforeLocation
                    .getLatitude(), afterLocation.getLongitude(), afterLocation.getLatitude());
            // 两次采样的时间差
            long timeSpan = (afterLocation.getTime() - beforeLocation.getTime()) / 1000;
            // When the window holds only the newest sample, the start and end are the same
            // location, so the span is 0 and the default is kept. Otherwise the division is
            // integer: 61 over 10 s gives 6.
            if (timeSpan != 0) {
                velocity = (int) (distance / timeSpan);
                P.log2File("计算的瞬时速度: velocity = " + velocity + " " +
                                  distance + "/" + timeSpan);
            }

            // The clamp maps 0 or less to 2 and anything above 15 to 15; a computed 20 becomes 15.
            if (velocity <= 0) {
                velocity = 2;
            } else if (velocity > 15) {
                velocity = 15;
            }

        }
        return velocity;
    }
}
