/*
 * Holds one bus stop marker: coordinate strings, a stop name and a type code from BusStatType.
 * Parcel reading and writing follow one field order. getLat and getLng turn the coordinate strings
 * into doubles on first use and cache the result in mY and mX. The cache travels through the
 * parcel, so a decoded coordinate is not decoded again after unparceling. getResId maps the type
 * to a map drawable and throws for any type other than START, END or Normal.
 */
package com.draronia.abbus.types;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.draronia.abbus.bus.R;
import com.draronia.common.types.AbType;
import com.draronia.common.util.CoorTrans;
import com.draronia.common.util.ParcelUtils;

@SuppressWarnings("serial")
public class BusData implements AbType, Parcelable {
	public String mGeolat = "";
	public String mGeolong = "";
    
    /**
     * Public and unchecked; any value other than START, END or Normal makes getResId throw.
     */
    public int mType = BusStatType.Normal;
    
    private String mStopName = "";
    
    /**
     * -1 marks "not yet computed" for the cached coordinates; any negative value causes getLat or
     * getLng to recompute.
     */
    private double mX = -1;
    private double mY = -1;

    public static final Parcelable.Creator<BusData> CREATOR = new Parcelable.Creator<BusData>() {
        public BusData createFromParcel(Parcel in) {
            return new BusData(in);
        }

        public BusData[] newArray(int size) {
            return new BusData[size];
        }
    };

    public BusData() {
    }

    public BusData(Parcel in) {
    	mGeolat = ParcelUtils.readStringFromParcel(in);
    	mGeolong = ParcelUtils.readStringFromParcel(in);
    	mStopName = ParcelUtils.readStringFromParcel(in);
    	mType = in.readInt();
    	mX = in.readDouble();
    	mY = in.readDouble();
    }
   
    /**
     * UP, DOWN and TRANSFER have no case here and reach the RuntimeException just like unknown
     * codes.
     */
    public int getResId() {
        switch (mType) {
        case BusStatType.START:
        	return R.drawable.ic_map_start;
        case BusStatType.END:
        	return R.drawable.ic_map_end;
        case BusStatType.Normal:
        	return R.drawable.map_station_big;
        default:
            throw new RuntimeException("未知的公交类型:" + mType);
        }
    }

    /**
     * True when either string is null or empty, checked on the raw strings and not on the cached
     * doubles.
     */
    public boolean noXY() {
        return TextUtils.isEmpty(mGeolat) || TextUtils.isEmpty(mGeolong);
    }

    public String getName() {
        return mStopName;
    }
    
    public void setName(String name) {
    	mStopName = name;
    }

    /**
     * Decodes mGeolat through CoorTrans and takes the first element. If that is 0, it retries by
     * parsing the string as a plain double. A failed parse leaves 0, which is not negative, so
     * later calls return 0 without retrying. A null mGeolat returns 0 and leaves the cache at -1.
     */
    public double getLat() {
    	if (mY < 0) {
    		if(mGeolat == null) {
    	        return 0;
    	    }
    		CoorTrans coorTrans = new CoorTrans();
    		double[] coords = coorTrans.decode(new String[]{mGeolat});
    		mY = coords[0];
    	
    		// Zero from the decoder is taken as "not decodable", so a string that is already a
    		// plain number still yields a value.
    		if (mY == 0) {
    			try {
    				mY = Double.valueOf(mGeolat);
    			} catch (Exception e) {
    			
    			}
    		}
    		
    	}
        return mY;
    }

    /**
     * Same lazy decode-then-parse fallback as getLat, applied to mGeolong with the result cached
     * in mX.
     */
    public double getLng() {
    	if (mX < 0) {
    		
    		 if(mGeolong == null) {
    		        return 0;
    		    }
    		 
    		CoorTrans coorTrans = new CoorTrans();
    		double[] coords = coorTrans.decode(new String[]{mGeolong});
    		
    		mX = coords[0];
    		
    		if (mX == 0) {
    			try {
    				mX = Double.valueOf(mGeolong);
    			} catch (Exception e) {
    			
    			}
    		}
    	}
        return mX;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Type codes stored in mType. Only START, END and Normal have drawables in getResId.
     */
    public interface BusStatType {
        int START = 0;
        int END = 1;
        int UP = 2;
        int DOWN = 3;
        int TRANSFER = 4;
        int Normal = 5;
    }

    /**
     * Same order as the Parcel constructor. Writing mX and mY passes along either the -1 marker or
     * an already decoded coordinate.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        ParcelUtils.writeStringToParcel(out, mGeolat);
        ParcelUtils.writeStringToParcel(out, mGeolong);
        ParcelUtils.writeStringToParcel(out, mStopName);
        out.writeInt(mType);
        out.writeDouble(mX);
        out.writeDouble(mY);
    }
}
