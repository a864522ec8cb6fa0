/*
 * Builds the data for drawing a bus line on a map: one clickable marker per station plus a path
 * made of point lists. Every coordinate is passed through Utils.convertToBaiduGeoPoint1 before it
 * is stored. The constructor loads two marker bitmaps and shares them with an inner style helper
 * that picks each station's icon, offsets and popup. The real-time flag is read while overlays are
 * built, so setIsRealTimeLine must come before prepareStationOverlayDatas. destroy() recycles the
 * shared bitmaps and ends the generator's use.
 */
package com.draronia.abbus.line.linemap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.draronia.abbus.bus.R;
import com.draronia.abbus.maps.OverlayData;
import com.draronia.abbus.maps.PathOverlayData;
import com.draronia.abbus.maps.PopWindowCreatorInterface;
import com.draronia.abbus.maps.WindowTitle;
import com.draronia.abbus.maps.WindowTitleSubTitleNarrow;
import com.draronia.abbus.types.BusData;
import com.draronia.abbus.types.GeoPoint;
import com.draronia.abbus.util.UIUtils;
import com.draronia.common.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class LineMapOverlayGenerator {

    private Bitmap mFavStationBmp;
    private Bitmap mNormalStationBmp;
    private Context mContext;
    private StationStyleConfig mStationStyleConfig;
    private boolean mIsRealTimeLine;

    public LineMapOverlayGenerator(Context context, int favStationRes,
            int normalStationRes, int favStationIndex) {
        mContext = context;
        mFavStationBmp = UIUtils.getBitmapFromRes(favStationRes);
        mNormalStationBmp = UIUtils.getBitmapFromRes(normalStationRes);
        mStationStyleConfig = new StationStyleConfig(mContext, mFavStationBmp,
                mNormalStationBmp, favStationIndex);
    }

    private boolean isRealTimeLine() {
        return mIsRealTimeLine;
    }

    /**
     * Affects only overlays built afterwards. It decides whether markers carry a Bundle and which
     * popup they get.
     */
    public void setIsRealTimeLine(boolean isRealTimeLine) {
        mIsRealTimeLine = isRealTimeLine;
    }

    public List<OverlayData> prepareStationOverlayDatas(List<BusData> stations) {
        List<OverlayData> overlayDatas = new ArrayList<OverlayData>();
        // A null list yields an empty list rather than null.
        if (stations != null) {
            // The running index tells the style helper which markers are the first, the last and
            // the favourite.
            int currentStationIndex = 0;
            final int length = stations.size();
            for (BusData station : stations) {
                OverlayData overlayData = makeStationOverlayData(
                        currentStationIndex, length, station);

                overlayDatas.add(overlayData);

                ++currentStationIndex;
            }
            return overlayDatas;
        }
        return overlayDatas;
    }

    /** 创建站点覆盖物数据entity */
    private OverlayData makeStationOverlayData(final int index,
            final int length, BusData stationEntity) {
        OverlayData overlayData = new OverlayData();
        overlayData.mIcon = mStationStyleConfig.getStationIcon(stationEntity,
                index, length);
        overlayData.mIconOffsetX = mStationStyleConfig
                .getIconOffsetX(stationEntity);
        overlayData.mIconOffsetY = mStationStyleConfig
                .getIconOffsetY(stationEntity);
        overlayData.mPosConverted = Utils
                .convertToBaiduGeoPoint1(new GeoPoint(stationEntity.getLat(),
                        stationEntity.getLng()));
        // Markers are made clickable and given the popup chosen for the current real-time mode.
        overlayData.setClickable(true,
                mStationStyleConfig.getPopupWindow(stationEntity));
        overlayData.mPopWindowOffset = 10;
        if (isRealTimeLine()) {
            overlayData.mBundle = new Bundle();
            overlayData.mBundle.putString("type", "station");
            // In real-time mode the Bundle stores the zero-based station index under "wait".
            overlayData.mBundle.putInt("wait", index);
        }
        return overlayData;
    }

    public void destroy() {
        destoryStationBmp();
    }

    private void destoryStationBmp() {
        // Recycling frees the native pixel memory. Nulling the fields lets a second destroy() skip
        // the recycle calls.
        if (mNormalStationBmp != null) {
            mNormalStationBmp.recycle();
        }
        mNormalStationBmp = null;
        if (mFavStationBmp != null) {
            mFavStationBmp.recycle();
        }
        mFavStationBmp = null;
    }

    public PathOverlayData getPathOverlayData(
            ArrayList<ArrayList<GeoPoint>> geolist) {
        ArrayList<ArrayList<GeoPoint>> ps = converPathGeoPointToBaidu(geolist);
        PathOverlayData po = new PathOverlayData(ps);
        return po;
    }

    /**
     * Keeps the nested structure, converting point by point into new lists. Both geolist and each
     * inner list must be non-null because for-each dereferences them.
     */
    private ArrayList<ArrayList<GeoPoint>> converPathGeoPointToBaidu(
            ArrayList<ArrayList<GeoPoint>> geolist) {
        ArrayList<ArrayList<GeoPoint>> baiduPoints = new ArrayList<ArrayList<GeoPoint>>();
        for (ArrayList<GeoPoint> points : geolist) {
            ArrayList<GeoPoint> ps = new ArrayList<GeoPoint>();
            for (GeoPoint point : points) {
                GeoPoint p = Utils.convertToBaiduGeoPoint1(point);
                ps.add(p);
            }
            baiduPoints.add(ps);
        }
        return baiduPoints;
    }

    /**
     * Non-static inner class, so getPopupWindow reads the outer generator's current real-time
     * flag.
     */
    private class StationStyleConfig {

        private Context mContext;
        private Bitmap mFavStationBmp;
        private Bitmap mNormalStationBmp;
        private int favStationIndex;

        public StationStyleConfig(Context context, Bitmap favStationBmp,
                Bitmap normalStationBmp, int favStationIndex) {
            super();
            mContext = context;
            this.favStationIndex = favStationIndex;
            this.mFavStationBmp = favStationBmp;
            this.mNormalStationBmp = normalStationBmp;
        }

        public Bitmap getStationIcon(BusData stationEntity, int index,
                int length) {
            Bitmap resultBmp;
            // The tests run in order. Index 0 uses the station's own resource even if it is the
            // favourite, and a favourite at the last index gets the favourite bitmap.
            if (index == 0) {
                resultBmp = BitmapFactory.decodeResource(
                        mContext.getResources(), stationEntity.getResId());
            } else if (index == favStationIndex) {
                // Marker labels are one-based: index 4 of 10 is drawn with the number 5 on the
                // base bitmap.
                resultBmp = UIUtils.getStationBitmapWithNum(mContext,
                        mFavStationBmp, index + 1);
            } else if (index == length - 1) {
                // A new bitmap is decoded from the station's resource on each call, so every
                // terminal marker owns its own copy.
                resultBmp = BitmapFactory.decodeResource(
                        mContext.getResources(), stationEntity.getResId());
            } else {
                resultBmp = UIUtils.getStationBitmapWithNum(mContext,
                        mNormalStationBmp, index + 1);
            }
            return resultBmp;
        }

        public float getIconOffsetX(BusData stationEntity) {
            // Type 5 centres the icon with 0.5. Any other type, or a null station, gives -1.
            return stationEntity != null
                    && stationEntity.mType == 5 ? 0.5f
                    : -1;
        }

        public float getIconOffsetY(BusData stationEntity) {
            return stationEntity != null
                    && stationEntity.mType == 5 ? 0.5f
                    : -1;
        }

        public PopWindowCreatorInterface getPopupWindow(BusData stationEntity) {
            PopWindowCreatorInterface pop;
            if (isRealTimeLine()) {
                // Real-time lines use a narrow popup with the station name, an empty subtitle and
                // a waiting-station icon. Other lines show the name alone.
                pop = new WindowTitleSubTitleNarrow(stationEntity.getName(),
                        "", R.drawable.ic_waiting_station);
            } else {
                pop = new WindowTitle(stationEntity.getName());
            }
            return pop;
        }
    }
}
