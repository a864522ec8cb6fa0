/*
 * Loads two GBK-encoded raw resources in the constructor into maps: one from city name to encoded
 * center coordinates, one from city name to its list of area names. getCityCenter decodes a city's
 * coordinates on first request with CoorTrans and caches the integers in the map entry, so later
 * calls skip decoding. The area map answers whether the user's chosen city is an area of the
 * located city. Read errors are printed, and the maps keep whatever lines were read before the
 * failure.
 */
package com.draronia.abbus.manager;

import android.content.Context;
import android.text.TextUtils;

import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.bus.R;
import com.draronia.abbus.types.GeoPoint;
import com.draronia.common.util.CoorTrans;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CityManager {

	private HashMap<String, CityLoc> mCityMap;
	
	private HashMap<String, List<String>> mCityAreaMap;
	
	public CityManager(Context context) {
		mCityMap = new HashMap<String, CityLoc>();
		
		mCityAreaMap = new HashMap<String, List<String>>();
		
		InputStream cityCenterIn = context.getResources().openRawResource(
				R.raw.city_center);
		BufferedReader br;
		try {
			br = new BufferedReader(new InputStreamReader(cityCenterIn, "GBK"));
			try {
				for (String line = br.readLine(); line != null; line = br
						.readLine()) {
					// Keeps only lines with exactly three fields separated by single spaces: a
					// name, then two encoded coordinates. A repeated name replaces the earlier
					// entry.
					String[] str = line.split(" ");
					if (str.length == 3) {
						CityLoc loc = new CityLoc();
						loc.mapx = str[1];
						loc.mapy = str[2];
						mCityMap.put(str[0], loc);
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}

		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		} finally {
			try {
				cityCenterIn.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		InputStream cityAreaIn = context.getResources().openRawResource(R.raw.city_area);
		BufferedReader br1;
		try {
			br1 = new BufferedReader(new InputStreamReader(cityAreaIn, "GBK"));
			try {
				while(true) {
					String line = br1.readLine();
					// An empty line ends reading, so entries after a blank line are never loaded.
					if(TextUtils.isEmpty(line)) {
						break;
					}
					// Expects "city:area1,area2", so "A:B,C" gives the list [B, C]. A line that
					// does not split into exactly two parts on colons is skipped.
					String[] array1 = line.split(":");
					List<String> areaList = new ArrayList<String>();
					if(array1.length == 2) {
						if(array1[1].contains(",")) {
							String[] array2 = array1[1].split(",");
							for(int i=0;i<array2.length;i++) {
								areaList.add(array2[i]);
							}
						} else {
							areaList.add(array1[1]);
						}
						mCityAreaMap.put(array1[0], areaList);
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		} finally {
			try {
				cityAreaIn.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
	}

	public GeoPoint getCityCenter(String city) {
		GeoPoint center = null;
		if (!TextUtils.isEmpty(city) && mCityMap.containsKey(city)) {
			CityLoc loc = mCityMap.get(city);
			if (loc != null) {
				try {
					// -1 marks an entry that has not been decoded yet. Decoded values are
					// multiplied by 1E6 and truncated to int, so 116.404 becomes 116404000.
					if (loc.x == -1 || loc.y == -1) {
						CoorTrans coor = new CoorTrans();
						double[] s = coor.decode(new String[] { loc.mapx,
								loc.mapy });
						loc.x = (int) (s[0] * 1E6);
						loc.y = (int) (s[1] * 1E6);
					}
					// Passes y before x to GeoPoint. Any exception during decoding is swallowed
					// and leaves the result null.
					center = new GeoPoint(loc.y, loc.x);
				} catch (Exception e) {

				}
			}
		}
		return center;
	}

	public boolean isUserSetCityHasCoor() {
		String city = AbbusApplication.getInstance().getSettingsManager()
				.getCity();
		return getCityCenter(city) != null;
	}

	/**
	 * 用户设置的城市，可能是定位到的城市的区域，也属于定位到的城市的概念。
	 */
	public boolean isUserSetCityIsTheAreaOfLocateCity() {
		boolean isUserSetCityIsTheAreaOfLocateCity = false;
		String userSetCity = AbbusApplication.getInstance()
				.getSettingsManager().getCity();
		String locateCity = AbbusApplication.getInstance()
				.getRealLocationCityManager().getRealCity();
		if (!TextUtils.isEmpty(userSetCity) && !TextUtils.isEmpty(locateCity)
				&& mCityAreaMap.containsKey(locateCity)) {
			List<String> areaList = mCityAreaMap.get(locateCity);
			for(int i=0;i<areaList.size();i++){
				if(userSetCity.equals(areaList.get(i))){
					return true;
				}
			}
		}
		return isUserSetCityIsTheAreaOfLocateCity;
	}
	
	private class CityLoc {
		public String mapx;
		public String mapy;
		public int x = -1;
		public int y = -1;
	}
}
