/*
 * A city entry whose equality depends only on its name; hashCode returns a constant 0, which stays
 * consistent with that equality because equal items always share a hash.
 */
package com.draronia.abbus.types;

import com.draronia.common.types.AbType;

public class CityItem implements AbType {
	public static int NONE = -1;	

    public String mCity;
    public int mState = NONE;
    public int mCitySize = 0;
    public CityItem(String s, int citySize){
    	mCity = s;
    	mCitySize = citySize;
    }
    
    public boolean equals(Object o){
    	if (o instanceof CityItem){
    		CityItem item = (CityItem)o;
    		if (item.mCity.equals(mCity)){
    			return true;
    		}
    	}
    	return false;
    }
    
    @Override
    public int hashCode() {
    	return 0;
    }
}
