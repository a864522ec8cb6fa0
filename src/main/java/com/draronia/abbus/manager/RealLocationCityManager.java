/*
 * Holds the located province, city and address. The province and city setters strip an
 * administrative-unit character, and currentCityIsRealLocationCity compares the located city with
 * the user's chosen city.
 */
package com.draronia.abbus.manager;

import android.text.TextUtils;

import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.types.Address;

public class RealLocationCityManager {
	private String mProvince;
	private String mRealCity;
	private Address mAddress;
	
	public void setRealProvince(String province){
		if (!TextUtils.isEmpty(province)) {
			// Strips only one of the two characters: "北京市" becomes "北京" and "广东省" becomes "广东". A
			// null or empty argument keeps the previous value.
			if(province.contains("市")){
				province=province.replace("市", "");
			} else if(province.contains("省")) {
				province=province.replace("省", "");
			}
			mProvince = province;
		}
	}
	
	public String getmProvince(){
		return mProvince;
	}
	
	public void setRealCity(String city) {
		if (!TextUtils.isEmpty(city)) {
			mRealCity = city.replace("市", "");
		}
	}

	public boolean hasRealCity() {
		return !TextUtils.isEmpty(mRealCity);
	}

	public String getRealCity() {
		return mRealCity;
	}
	
	public boolean currentCityIsRealLocationCity() {
		String currentCity = AbbusApplication.getInstance()
				.getSettingsManager().getCity();
		// Also true when the chosen city is listed as an area of the located city in CityManager's
		// area data.
		return (!TextUtils.isEmpty(currentCity) && hasRealCity() && currentCity
				.equals(mRealCity))
				|| AbbusApplication.getInstance().getCityManager()
						.isUserSetCityIsTheAreaOfLocateCity();
	}
	
	public void setAddress(Address address) {
		mAddress = address;
	}

	public Address getAddress() {
		return mAddress;
	}
}
