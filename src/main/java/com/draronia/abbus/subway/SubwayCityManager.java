/*
 * Persists the list of subway cities in the application's shared preferences and answers lookups
 * against it. Storage is a count under SUBWAY_CITY_DATA_SIZE plus one comma-joined record per
 * index, keyed by SUBWAY_CITY_DATA_POSITION followed by the index. getSubwayCityData parses those
 * records back, and when no count is stored it falls back to the application's local list.
 * saveSubWays decides whether server data or the local list gets written.
 */
package com.draronia.abbus.subway;

import android.content.SharedPreferences;

import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.config.ABLocalCityConfig;
import com.draronia.abbus.config.ServerConfigNew;
import com.draronia.common.util.ParserUtils;

import java.util.ArrayList;
import java.util.List;

public class SubwayCityManager {
	
	public static final String SUBWAY_CITY_DATA_POSITION = "SUBWAY_CITY_DATA_POSITION";
	public static final String SUBWAY_CITY_DATA_SIZE = "SUBWAY_CITY_DATA_SIZE";
	
	/**
	 * Compares the trimmed query with the stored names exactly; the stored names themselves are
	 * not trimmed.
	 */
	public boolean isCurrrentCityHasSubway(String city) {
		List<SubwayCityData> mSubwayCity = getSubwayCityData();
		if(mSubwayCity != null && mSubwayCity.size() > 0) {
			for(int i = 0; i < mSubwayCity.size(); i++) {
				SubwayCityData subwayCity = mSubwayCity.get(i);
				if(subwayCity.getCity().equals(city.trim())) {
					return true;
				}
			}
		}
		return false;
	}
	public SubwayCityData getCurrrentCitySubwayData(String city) {
		List<SubwayCityData> mSubwayCity = getSubwayCityData();
		if(mSubwayCity != null && mSubwayCity.size() > 0) {
			for(int i = 0; i < mSubwayCity.size(); i++) {
				SubwayCityData subwayCity = mSubwayCity.get(i);
				if(subwayCity != null && subwayCity.getCity().equals(city.trim())) {
					return subwayCity;
				}
			}
		}
		return null;
	}
	public List<SubwayCityData> getSubwayCityList() {
		return getSubwayCityData();
	}
	
	public String getSubwayCityPinYin(String city){
		return ABLocalCityConfig.getCityPinyin(city);
	}
	/**
	 * A null or empty list returns early, so previously stored records are kept.
	 */
	public void saveSubwayCityData(List<SubwayCityData> subwayCityList) {
		if(subwayCityList == null || subwayCityList.size() == 0 ) {
			return ;
		}
		SharedPreferences sp = AbbusApplication.getInstance().getSharedPreferences();
		SharedPreferences.Editor editor = sp.edit();
		int size = subwayCityList.size();
		editor.putInt(SUBWAY_CITY_DATA_SIZE, size);
		for(int i = 0; i < size; i++){
			StringBuilder sb = new StringBuilder();
			SubwayCityData subwayCity = subwayCityList.get(i);
			// Record layout is city,url,size,pinyin,version. The pinyin is looked up again from
			// the city name rather than taken from the record. Fields must not contain commas,
			// because reading splits on them.
			sb.append(subwayCity.getCity()).append(",").append(subwayCity.getUrl()).append(",").append(subwayCity.getSize())
			.append(",").append(getSubwayCityPinYin(subwayCity.getCity())).append(",").append(subwayCity.getVersion());
			// Keys at indexes beyond a new, smaller count are not removed, but reading stops at
			// the stored count, so they are ignored.
			editor.putString(SUBWAY_CITY_DATA_POSITION + i, sb.toString());
		}
		editor.commit();
	}
	public void saveSubWays(ServerConfigNew data){
		List<SubwayCityData> subways = null;
		if(data != null){
			subways = data.getSubwayCityList();
		}
		SubwayCityManager subwayCityManager = new SubwayCityManager();
		// Server data is used when present. Otherwise the local list is written only when no count
		// has been saved yet, so an earlier server list is kept.
		if(subways != null && subways.size() > 0){
			subwayCityManager.saveSubwayCityData(subways);
		}else{
			int size = AbbusApplication.getInstance().getSharedPreferences().getInt(SubwayCityManager.SUBWAY_CITY_DATA_SIZE, 0);
			if(size == 0){
				List<SubwayCityData> subwayCityList = AbbusApplication.getInstance().getLocalSubwayCityList();
				subwayCityManager.saveSubwayCityData(subwayCityList);
			} 
		}
	}
	private List<SubwayCityData> getSubwayCityData() {
		List<SubwayCityData> subwayCityList = new ArrayList<SubwayCityData>();
		SharedPreferences sp = AbbusApplication.getInstance().getSharedPreferences();
		int size= sp.getInt(SUBWAY_CITY_DATA_SIZE, 0);
		if(size > 0 ) {
			for(int i = 0; i < size; i++) {
				String subwayCityData = sp.getString(SUBWAY_CITY_DATA_POSITION + i, null);
				if(subwayCityData != null) {
					String[] datas = subwayCityData.split(",");
					SubwayCityData subwayCity = new SubwayCityData();
					subwayCityList.add(subwayCity);
					subwayCity.setCity(datas[0]);
					subwayCity.setUrl(datas[1]);
					subwayCity.setSize(ParserUtils.parserInt(datas[2]));
					subwayCity.setPinYin(datas[3]);
					// Four-field records carry no version, so the version stays at its default 0.
					if(datas.length > 4){
						subwayCity.setVersion(ParserUtils.parserInt(datas[4]));
					}
				}
			}
		} else {
			subwayCityList = AbbusApplication.getInstance().getLocalSubwayCityList();
		}
		return subwayCityList;
	}
}
