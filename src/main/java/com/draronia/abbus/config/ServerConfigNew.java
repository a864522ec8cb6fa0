/*
 * Holds one parsed server configuration (subway city entries, share templates, FAQ counters,
 * real-time bus items and an ad flag) and stores it through the nested Saver. The parser fills the
 * fields in memory by adding to the live lists and calling the setters. save() then hands the
 * whole object to Saver, which writes each part to its store in a fixed order. The share-text and
 * ad-tag getters never read the fields: they read SharedPreferences through a new Saver, so they
 * return what the last save() committed or a built-in default. Saver has no instance state, since
 * its preferences handle and key map are static.
 */
package com.draronia.abbus.config;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.realdatabus.NextBusConfigProvider;
import com.draronia.abbus.subway.SubwayCityData;
import com.draronia.abbus.subway.SubwayCityManager;
import com.draronia.abbus.types.FAQModule;
import com.draronia.abbus.types.NextBusItem;
import com.draronia.abbus.types.SnsShareModule;
import com.draronia.common.types.AbType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ServerConfigNew implements AbType {

	/**
	 * Written only by setBaiduAdTag and read only by saveBaiduAd; getBaiduAdTag ignores it and
	 * returns the committed preference instead.
	 */
	private int mBaiAdTag;// 百度广告配置信息
	private FAQModule mFAQModule = new FAQModule();// 反馈信息
	/**
	 * Returned as the live list, so anything a caller adds through getSubwayCityList() is part of
	 * what saveSubWays later passes on.
	 */
	private List<SubwayCityData> mSubwayCityList = new ArrayList<SubwayCityData>();// 地铁配置信息
	private List<SnsShareModule> mSnsShareModules = new ArrayList<SnsShareModule>();// 分享信息
	/**
	 * The parser appends to this list directly through getNextbusLinesServerConfig(); there is no
	 * setter.
	 */
	private List<NextBusItem> mNextBusItemListServer = new ArrayList<NextBusItem>();// 实时公交配置信息

	public ServerConfigNew() {
	}

	public List<SubwayCityData> getSubwayCityList() {
		return mSubwayCityList;
	}

	public void putSubwayCityData(SubwayCityData subwayCityData) {
		mSubwayCityList.add(subwayCityData);
	}

	public void putSnsShareModule(SnsShareModule shareModule) {
		mSnsShareModules.add(shareModule);
	}

	public List<SnsShareModule> getSnsShareModule() {
		return mSnsShareModules;
	}

	/**
	 * Reads the stored line template, or the default, and puts lineName in place of every $1; the
	 * fields of this object are not consulted.
	 */
	public String getShareLineDataModule(String lineName) {
		Saver saver = new Saver();
		return saver.getShareLineDataModule(lineName);
	}

	public String getShareStationDataModule(String stationName) {
		Saver saver = new Saver();
		return saver.getShareStationDataModule(stationName);
	}

	public String getSharetoFriendInfo() {
		Saver saver = new Saver();
		return saver.getSharetoFriendInfo();
	}
	
	public String getGreenTripShareInfo(String carbon){
		Saver saver = new Saver();
		return saver.getGreenTripShareInfo(carbon);
	}

	public FAQModule getmFAQModule() {
		return mFAQModule;
	}

	public void setmFAQModule(FAQModule mFAQModule) {
		this.mFAQModule = mFAQModule;
	}

	public List<NextBusItem> getNextbusLinesServerConfig() {
		return mNextBusItemListServer;
	}

	/**
	 * Changes storage only once save() runs; until then getBaiduAdTag still returns the previously
	 * committed value.
	 */
	public void setBaiduAdTag(int tag) {
		mBaiAdTag = tag;
	}

	/**
	 * Returns the committed preference under the baiduad key, or 0 when nothing has been saved
	 * yet.
	 */
	public int getBaiduAdTag() {
		Saver saver = new Saver();
		return saver.getBaiduAdTag();
	}

	public void save() {
		new Saver().save(this);
	}

	private static class Saver {
        // 分享内容
        private static final String SHAREINFO_JOURNEY_REPORT = "travelShare";
        public static final String SHAREINFO_JOURNEY_REPORT_SERVER = "travelShare"; // 服务端字段
        // 分享站点详情
        private static final String SHAREINFO_STATION_DETAIL = "stationDetail";
        public static final String SHAREINFO_STATION_DETAIL_SERVER = "stationDetail";
        // 分享路线详情
        private static final String SHAREINFO_LINE_DETAIL = "lineDetail";
        public static final String SHAREINFO_LINE_DETAIL_SERVER = "lineDetail";
        // 推荐给好友
        private static final String SHAREINFO_SENDFRIEND = "sendToFriend";
        public static final String SHAREINFO_SENDFRIEND_SERVER = "sendToFriend";
        // basemap本地
        private static HashMap<String, String> mHashMap = new HashMap<String, String>();
        static {
            // 本地字段，服务端字段
            mHashMap.put(SHAREINFO_SENDFRIEND, SHAREINFO_SENDFRIEND_SERVER);
            mHashMap.put(SHAREINFO_JOURNEY_REPORT, SHAREINFO_JOURNEY_REPORT_SERVER);
            mHashMap.put(SHAREINFO_LINE_DETAIL, SHAREINFO_LINE_DETAIL_SERVER);
            mHashMap.put(SHAREINFO_STATION_DETAIL, SHAREINFO_STATION_DETAIL_SERVER);
        }

        /**
         * Fetched once, when Saver is first loaded, so AbbusApplication.getInstance() must already
         * return the running application by then.
         */
        private static SharedPreferences mPrefs = AbbusApplication.getInstance()
                .getSharedPreferences();

        public Saver() {
        }

        /**
         * Order is subways, share texts, FAQ, real-time bus, then ad tag; each step commits on its
         * own, so an exception midway leaves the earlier parts saved and the later ones unchanged.
         */
        public void save(ServerConfigNew saverConfigNew) {
            // 地铁
            saveSubWays(saverConfigNew);
            // 分享
            saveShareInfo(saverConfigNew);
            // 反馈
            saveFAQInfo(saverConfigNew);
            // 实时公交
            saveNextBusServerVersion(saverConfigNew);
            // 百度广告
            saveBaiduAd(saverConfigNew);
        }

        private void saveNextBusServerVersion(ServerConfigNew result) {
            if (result != null) {
                NextBusConfigProvider module = new NextBusConfigProvider();
                module.saveNextBusServerConfig(result.getNextbusLinesServerConfig());
            }
        }

        /**
         * 保持反馈信息
         * 
         * @param result
         */
        private void saveFAQInfo(ServerConfigNew result) {
            if (result != null) {
                FAQModule module = result.getmFAQModule();
                Editor editor = mPrefs.edit();
                // Count and first id are committed before the broadcast below, so a receiver that
                // reads the preferences sees the new values.
                editor.putInt("FAQ_COUNT", module.getCount());
                editor.putString("FAQ_ID", module.getFirstId());
                editor.commit();
                // 发送广播,刷新feedback界面信息
                Intent intent = new Intent();
                // The broadcast carries no extras; listeners have to read FAQ_COUNT and FAQ_ID
                // from preferences themselves.
                intent.setAction("ACTION_REFRESH_FEEDBACK_MESSGE");
                AbbusApplication.getInstance().getApplicationContext().sendBroadcast(intent);
            }
        }

        /**
         * 保存百度广告
         * 
         * @param saverConfigNew
         */
        private void saveBaiduAd(ServerConfigNew saverConfigNew) {
            Editor editor = mPrefs.edit();
            // Reads the field directly, because the public getter returns the stored value rather
            // than mBaiAdTag.
            editor.putInt("baiduad", saverConfigNew.mBaiAdTag);
            editor.commit();
        }

        private int getBaiduAdTag() {
            return mPrefs.getInt("baiduad", 0);
        }

        private void saveSubWays(ServerConfigNew serverConfig) {
            SubwayCityManager subwayCityManager = new SubwayCityManager();
            subwayCityManager.saveSubWays(serverConfig);
        }

        /**
         * 保持serverConfig中分享的数据
         * 
         * @param result
         */
        private void saveShareInfo(ServerConfigNew result) {
            if (result != null) {
                List<SnsShareModule> snsShareModules = result.getSnsShareModule();
                // Each module is committed separately; a later module with the same share type
                // overwrites an earlier one, so the last one wins.
                for (SnsShareModule snsModule : snsShareModules) {
                    Editor editor = mPrefs.edit();
                    // The server's shareType is looked up in mHashMap to get the preference key,
                    // which is the same key the getters below read.
                    editor.putString(getShareTypeMap(snsModule.getShareType()),
                            snsModule.getContent());
                    editor.commit();
                }
            }
        }

        /**
         * 获取本地SHARE_TYPE值
         * 
         * @return
         */
        public String getShareTypeMap(String serverFiled) {
            // Returns null for any name that is not one of the four keys put in the static block.
            return mHashMap.get(serverFiled);
        }

        public String getShareLineDataModule(String lineName) {
            // 分享新的路线
            String lineShareModuleDefault = "推荐乘坐线路：$1.详情点击http://gj.bus.example/【畅行公交，乐享其乘】";
            // Example: with a stored template "Take $1" and lineName "12" the result is "Take 12";
            // String.replace swaps every occurrence of $1.
            return mPrefs.getString(getShareTypeMap(SHAREINFO_LINE_DETAIL),
                    lineShareModuleDefault).replace("$1", lineName);
        }

        public String getShareStationDataModule(String stationName) {
            // 分享站点
            String stationShareModuleDefault = "推荐公交站点：$1，详情点击http://gj.bus.example/【畅行公交，乐享其乘】";
            return mPrefs.getString(getShareTypeMap(SHAREINFO_STATION_DETAIL),
                    stationShareModuleDefault).replace("$1", stationName);
        }

        public String getSharetoFriendInfo() {
            // 分享 给朋友
            String shareToFriendInfoDefault = "我正在用畅行公交查公交线路，还有车辆实时报站，出门方便极了！界面简洁，查询准确省流量，还能赚积分，你也来体验一下吧！http://d.bus.example";
            // No placeholder is substituted here; the stored text or the default is returned as it
            // is.
            String shareToFriendInfo = mPrefs.getString(
                    getShareTypeMap(SHAREINFO_SENDFRIEND), shareToFriendInfoDefault);
            return shareToFriendInfo;
        }
        
        //绿色旅行分享 
        public String getGreenTripShareInfo(String carbon){
            String greenTripShareInfoDefault = "畅行公交-绿色在行动!我刚刚乘坐公交出行减碳$1克！大家一起来PK吧！http://d.bus.example";
            // carbon is inserted exactly as given, so any unit or number formatting has to be done
            // by the caller.
            return mPrefs.getString(
                    getShareTypeMap(SHAREINFO_JOURNEY_REPORT), greenTripShareInfoDefault).replace("$1", carbon);
        }
    }
}
