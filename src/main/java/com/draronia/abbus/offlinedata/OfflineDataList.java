/*
 * Holds the server's offline data, keyed by city name, and passes through a Parcel by writing the
 * whole map and reading it back into a fresh map.
 */
package com.draronia.abbus.offlinedata;

import android.os.Parcel;
import android.os.Parcelable;

import com.draronia.common.types.AbType;

import java.util.HashMap;
import java.util.Map;

/**
 * 服务端返回的离线数据类型
 */
public class OfflineDataList implements AbType, Parcelable {
	
	public static final Parcelable.Creator<OfflineDataList> CREATOR = new Parcelable.Creator<OfflineDataList>() {
		public OfflineDataList createFromParcel(Parcel source) {
			return new OfflineDataList(source);
		}

		public OfflineDataList[] newArray(int size) {
			return new OfflineDataList[size];
		}
	};
	
	/**
	 * 离线数据Map,key:cityName ,value:OfflineData 
	 */
	public Map<String, OfflineData> mOfflineDataMap = new HashMap<String, OfflineData>();
	
	public OfflineDataList() {
		
	}
	
	/**
	 * readMap fills the already created field map, and OfflineData's class loader lets its values
	 * be rebuilt.
	 */
	private OfflineDataList(Parcel in) {
		in.readMap(mOfflineDataMap, OfflineData.class.getClassLoader());
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeMap(mOfflineDataMap);
	}

	@Override
	public int describeContents() {
		return 0;
	}

}
