/*
 * Gets fixes from the platform LocationManager and, when an address was asked for, resolves each
 * fix into an address on a background task. requestLocation registers this object for updates from
 * every enabled provider. onLocationChanged records the fix, hands a copy to the current listener
 * and, in address mode, starts a GeoCoderTask that replaces any task still running. The task
 * normalises the city and saves the result to the real-location city manager when the city config
 * knows that city. It then appends the result to a log file and delivers it to the same listener.
 */
package com.draronia.common.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;

import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.config.ABLocalCityConfig;
import com.draronia.abbus.types.Address;
import com.draronia.abbus.util.AbbusLogUtil;
import com.draronia.abbus.util.io.FileWriter;
import com.draronia.common.util.CoorTrans;

import java.io.File;
import java.util.Date;
import java.util.List;

/**
 * 基于android自带的定位服务。
 *
 */
class AndroidLocator implements Locator, LocationListener {
    private Location mLastLocation;
    private LocatorListener mListener;

    private Context mContext;
    private GeoCoderTask mGeocoder;
    /**
     * Set only by requestAddress; each requestLocation call clears it, so a later plain request
     * turns address lookups off.
     */
    private boolean mRequestingAddress;
    private String TAG="AndroidLocator";

    public AndroidLocator(Context context) {
        mContext = context.getApplicationContext();
    }

    @Override
    public String getName() {
        return "AndroidLocator";
    }

    @Override
    public void requestLocation(LocatorListener listener) {
        mRequestingAddress = false;
        mListener = listener;

        try {
            LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
            if (lm == null)
                return;

            // Only enabled providers are registered; if none is enabled, no updates arrive and the
            // listener is never called.
            List<String> providers = lm.getProviders(true);
            int len = providers.size();
            for (int i = 0; i < len; i++) {
                String provider = providers.get(i);
                long minTime = 15000L;
                float minDistance = 50.0F;
                // GPS is registered with no time or distance threshold; other providers use a
                // 15000 ms and 50 m threshold.
                if (provider.equals(LocationManager.GPS_PROVIDER)) {
                    minTime = 0;
                    minDistance = 0;
                }
                lm.requestLocationUpdates(provider, minTime, minDistance, this);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void requestAddress(LocatorListener listener) {
        // requestLocation resets the flag to false, so it must be set after that call returns.
        requestLocation(listener);
        mRequestingAddress = true;
    }

    @Override
    public void removeAllListeners() {
        LocationManager lm = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        lm.removeUpdates(this);
    }

    @Override
    public Location getLastLocation() {
        return mLastLocation;
    }

    @Override
    public void onLocationChanged(Location location) {
        AbbusLogUtil.d(TAG, "onLocationChanged");
        // The stored fix is the same object passed to CoorTrans.raw2mapabc, so whatever that call
        // does to it also shows in getLastLocation.
        mLastLocation = location;

        CoorTrans.raw2mapabc(location);

        if (mListener != null) {
            mListener.onReceiveLocation(new Location(location), this);
        }

        if (mRequestingAddress) {
            // Cancelling a task that is still in flight stops its onPostExecute from running, so
            // only the newest fix yields an address.
            if (mGeocoder != null) {
                mGeocoder.cancel(true);
            }
            mGeocoder = new GeoCoderTask(location);
            mGeocoder.execute();
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    private class GeoCoderTask extends AsyncTask<Void, Void, Void> {
        private Address mAddress;
        private Location mLocation;

        public GeoCoderTask(Location location) {
            mLocation = location;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Any failure leaves mAddress null, which onPostExecute reports as onError.
                mAddress = AbbusApplication.getInstance().getAbAddressDecoder().getAddress(mLocation, 10);
            } catch (Exception e) {
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // Runs on the main thread and reads the listener as it is now, which may have changed
            // since the task started.
            if (mListener != null) {
                if (mAddress != null) {
                    mAddress.setCity(AbLocationClient.adjustLocateCity(mAddress.getCity()));


                    // 保存定位到的城市和地址详情。
                    if (ABLocalCityConfig.isLocateCityExist(mAddress.getCity()) && mLocation != null) {
                        AbbusLogUtil.d(TAG, "定位到的城市：" + mAddress.getCity());
                        AbbusApplication.getInstance().getRealLocationCityManager().setRealCity(mAddress.getCity());
                        AbbusApplication.getInstance().getRealLocationCityManager().setAddress(mAddress);

                        File file = new File(mContext.getFilesDir(), "draronia_log_temp.txt");
                        // Appended. BaiduLocator writes to the same file.
                        FileWriter.writeDataToFile(file.getPath(), ("\n" +
                                new Date().toLocaleString()+" "+
                                TAG +
                                " 定位到的城市：" + mAddress.getCity() +
                                " 详细地址："+mAddress.getDetail()).getBytes());

                    }

                    mListener.onReceiveAddress(new Location(mLocation), mAddress);
                } else {
                    mListener.onError();
                }
            }
        }
    }
}
