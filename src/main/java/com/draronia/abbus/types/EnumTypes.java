/*
 * Sort constants for transfer searches and their display labels.
 */
package com.draronia.abbus.types;

public class EnumTypes {

	public interface TransferSearchSortType {
		int COMPOSITE = 0;
		int TRANSFER = 1;
		int FOOT = 2;
		int TIME = 3;
		int DISTANCE = 4;
		int SUBWAY = 5;
	}

	public static String getSortName(int enumType) {
		String[] sortName = { "综合排序", "换成最少", "步行最少", "时间最短", "距离最短", "地铁优先" };
		String name = "";
		try {
			// Out-of-range values such as -1 or 6 throw here, and the caught exception leaves the
			// name empty.
			name = sortName[enumType];
		} catch (Exception e) {

		}
		return name;
	}

}
