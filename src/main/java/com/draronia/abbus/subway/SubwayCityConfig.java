/*
 * Holds the built-in list of subway cities as four parallel static arrays: display name, pinyin, a
 * per-city size value and image URL. Entry i of each array describes the same city. The instance
 * getters return these shared arrays.
 */
package com.draronia.abbus.subway;

import android.content.Context;

import com.draronia.common.types.AbType;

public class SubwayCityConfig implements AbType{
	
	public static final String TEST_DEFAULT_URL = "http://203.0.113.10:8555/images/subway/";
	public static final String ONLINE_DEFAULT_URL = "http://maps.transit.example/images/subway/";
	/**
	 * Image URLs are built from this base, which is set to the online host; the test host is only
	 * defined as a constant.
	 */
	public static final String SUBWAY_IMAGE_URL = ONLINE_DEFAULT_URL;
	private Context mContext;
	public SubwayCityConfig(Context context) {
		mContext = context;
	}
	
	/**
	 * 18 entries; the pinyin, size and URL arrays below are matched to this one by index, so their
	 * order must stay in step.
	 */
	public static final String[] mSubwayCity = new String[]{"北京", "上海", "广州",
		"深圳", "南京", "成都", "香港", "重庆","天津", "沈阳", "杭州", "长春", "大连", "昆明", "苏州", "武汉",
		"西安", "佛山"};
	public static final String[] mSubwayCityPinYin = new String[]{"beijing", "shanghai",
		"guangzhou", "shenzhen", "nanjing","chengdu", "xianggang", "chongqing","tianjin",
		"shenyang","hangzhou","changchun", "dalian","kunming","suzhou", "wuhan", "xian", "foshan"};
	public static final int[] mSize = new int[]{68, 84, 40, 32, 41, 34, 32, 68, 40,
		15, 64, 17, 12, 6, 14, 35, 22, 50};
	
	public static final String[] mSubwayCityUrl = new String[]{
		SUBWAY_IMAGE_URL + "beijing.png",
		SUBWAY_IMAGE_URL + "shanghai.png", 
		SUBWAY_IMAGE_URL + "guangzhou.png",
		SUBWAY_IMAGE_URL + "shenzhen.png",
		SUBWAY_IMAGE_URL + "nanjing.png", 
		SUBWAY_IMAGE_URL + "chengdu.png", 
		SUBWAY_IMAGE_URL + "xianggang.png", 
		SUBWAY_IMAGE_URL + "chongqing.png", 
		SUBWAY_IMAGE_URL + "tianjin.png",
		SUBWAY_IMAGE_URL + "shenyang.png",
		SUBWAY_IMAGE_URL + "hangzhou.png",
		SUBWAY_IMAGE_URL + "changchun.png",
		SUBWAY_IMAGE_URL + "dalian.png",
		SUBWAY_IMAGE_URL + "kunming.png",
		SUBWAY_IMAGE_URL + "suzhou.png",
		SUBWAY_IMAGE_URL + "wuhan.png", 
		SUBWAY_IMAGE_URL + "xian.png",
		SUBWAY_IMAGE_URL + "foshan.png"};
	public String[] getSubwayCity() {
		return mSubwayCity;
	}
	public String[] getSubwayCityPinYin() {
		return mSubwayCityPinYin;
	}
	public int[] getSize() {
		return mSize;
	}
	/**
	 * Returns the static array itself, so a caller that writes into it changes it for every
	 * instance.
	 */
	public String[] getSubwayCityUrl() {
		return mSubwayCityUrl;
	}

}
