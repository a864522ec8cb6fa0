/*
 * Creates the app-wide objects at process start and hands them out through getters, with static
 * access through getInstance. onCreate first fills ABLocalCityConfig's static arrays from
 * serialized province data and builds the list of supported cities. It then sets up the map SDK
 * and the managers, and starts background work: the reminder service only when reminders are in
 * progress, the offline download service always. Last come the subway city list, push and the chat
 * SDK. The order matters, because createSubwayCityList reads mSubwayCityConfig and
 * createMapCityList reads the static arrays filled just before it. A per-activity VoiceEngine
 * cache is kept as well.
 */
package com.draronia.abbus.bus;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Vibrator;
import android.util.Log;

import com.draronia.abbus.bean.CatchCrash;
import com.draronia.abbus.bean.VoiceEngine;
import com.draronia.abbus.communityreport.CommunityReportManager;
import com.draronia.abbus.config.ABCity;
import com.draronia.abbus.config.ABLocalCityConfig;
import com.draronia.abbus.config.ABProvince;
import com.draronia.abbus.config.ConfigProvider;
import com.draronia.abbus.config.SerializerTool;
import com.draronia.abbus.db.AbbusDbHelper;
import com.draronia.abbus.georeminder.ReminderManager;
import com.draronia.abbus.huanxin.HuanXinLoginManager;
import com.draronia.abbus.manager.ApplicationScopeStateManager;
import com.draronia.abbus.manager.ApplicationScopeStateManager1;
import com.draronia.abbus.manager.CityManager;
import com.draronia.abbus.manager.DeviceManager;
import com.draronia.abbus.manager.GoablVarManager;
import com.draronia.abbus.manager.IntentExtraManager;
import com.draronia.abbus.manager.RealLocationCityManager;
import com.draronia.abbus.manager.SettingsManager;
import com.draronia.abbus.offlinedata.OfflineDataDownloadService;
import com.draronia.abbus.offlinedata.SearchModeManager;
import com.draronia.abbus.push.PushClient;
import com.draronia.abbus.realdatabus.RealTimeDataManager;
import com.draronia.abbus.subway.SubwayCityConfig;
import com.draronia.abbus.subway.SubwayCityData;
import com.draronia.abbus.util.AbbusLogUtil;
import com.draronia.abbus.util.ChannelManager;
import com.draronia.common.http.HttpRequester;
import com.draronia.common.location.AbAddressDecoder;
import com.draronia.common.location.AbLocationClient;
import com.draronia.common.util.ActiveMsgConfig;
import com.draronia.georeminder.ReminderService;
import com.draronia.ose.OSEManager;
import com.androidquery.util.AQUtility;
import com.baidu.mapapi.SDKInitializer;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

public class AbbusApplication extends Application{
	/**
	 * Static handle to the single Application object; null until onCreate runs.
	 */
	private static AbbusApplication sInstance;
	private SharedPreferences mSp;
	private AbLocationClient mLocationClient;
	private CityManager mCityManager;
	private DeviceManager mDeviceManager;
	private AbbusDbHelper mDbHelper;
	private IntentExtraManager mIntentExtraManager;
	private SettingsManager mSettingsManager;
	private ChannelManager mChannelManager;
	private ApplicationScopeStateManager mApplicationScopeStateManager;
	private RealLocationCityManager mRealLocationCityManager;
	private HttpRequester mHttpRequester;
	private AbAddressDecoder mAbAddressDecoder;
	/**
	 * Activities are held as weak keys, so an entry can go once its activity is no longer strongly
	 * referenced elsewhere.
	 */
	private WeakHashMap<Activity, VoiceEngine> mVoiceEnginePool;
	private ReminderManager mReminderManager;
	private GoablVarManager mGoablVarManager;
	private ConfigProvider mConfigProvider;
	private List<ABCity> mAllSupportCities;
	private SubwayCityConfig mSubwayCityConfig;
	private List<SubwayCityData> mSubwayCityList;
	private SearchModeManager mSearchModeManager;
	private ABLocalCityConfig mAbCityConfig;
	/**
	 * Not assigned at startup, so it stays false until setShowOfflineToast is called.
	 */
	private boolean isShowOfflineToast;
	private CommunityReportManager mCommunityReportManager;
	private RealTimeDataManager mRealTimeDataManager;
	private ApplicationScopeStateManager1 mApplicationScopeStateManager1;
	private ActiveMsgConfig mNewMsgConfig;
	
	@Override
	public void onCreate() {
		// Assigned before anything else, so objects built below can already reach the application
		// through getInstance.
		sInstance = this;
		
		// Runs before any manager is built, so the static city arrays are filled before anything
		// can read them.
		initCityData();
		initBaiduMap(this);
		
		AQUtility.setContext(this);
		mSp = getSharedPreferences("config", MODE_PRIVATE);
		mChannelManager = new ChannelManager(this, 0);
        mLocationClient = new AbLocationClient(this);
        mCityManager = new CityManager(this);
        mDeviceManager = new DeviceManager(this);
        mDbHelper = new AbbusDbHelper(this);
        mIntentExtraManager = new IntentExtraManager();
        mSettingsManager = new SettingsManager(this);
        mApplicationScopeStateManager = new ApplicationScopeStateManager();
        mApplicationScopeStateManager1 = new ApplicationScopeStateManager1();
        mHttpRequester = new HttpRequester("http://mc.example/api");
        mRealLocationCityManager = new RealLocationCityManager();
        mAbAddressDecoder = new AbAddressDecoder();
        mVoiceEnginePool = new WeakHashMap<Activity, VoiceEngine>();
	
		CatchCrash.getInstance().init(this);

		mReminderManager = new ReminderManager(this);
		// Needs mReminderManager from the line above, so these two lines must stay in this order.
		startReminderServiceIfExists();
		mGoablVarManager = new GoablVarManager();
		mConfigProvider = new ConfigProvider(this);
		mAbCityConfig = new ABLocalCityConfig(this);

		startOfflineDataDownloadService();
		mSubwayCityConfig = new SubwayCityConfig(this);
		// Must follow the construction of mSubwayCityConfig, which createSubwayCityList reads.
		mSubwayCityList = createSubwayCityList();
		mSearchModeManager = new SearchModeManager();
	
		mCommunityReportManager = new CommunityReportManager();
		mRealTimeDataManager = new RealTimeDataManager();
		mNewMsgConfig = new ActiveMsgConfig();
		//推送
		initPush();
		
		//初始化环信SDK
		HuanXinLoginManager.getInstance().initHuanxinSDK();
		Log.d("MainTag", "onCreate---"+this);
	}
	
	private void initCityData(){
		SerializerTool serializer = new SerializerTool();
		List<ABProvince> provinces = serializer.deSerializerAllCities(this);
		
		// Four static arrays indexed by province; row i lists that province's cities in one order,
		// so citys[i][j], cityPinyinName[i][j] and citySimpleName[i][j] all describe the same
		// city. Example: two provinces with 3 and 1 cities give rows of length 3 and 1 in each 2-D
		// array.
		ABLocalCityConfig.provinces = new String[provinces.size()];
		ABLocalCityConfig.citys = new String[provinces.size()][];
		ABLocalCityConfig.cityPinyinName = new String[provinces.size()][];
		ABLocalCityConfig.citySimpleName = new String[provinces.size()][];
		
		for(int i = 0;i < provinces.size();i ++){
			ABProvince province = provinces.get(i);
			ABLocalCityConfig.provinces[i] = new String(province.name);
			int size = province.cities.size();
			ABLocalCityConfig.citys[i] = new String[size];
			ABLocalCityConfig.cityPinyinName[i] = new String[size];
			ABLocalCityConfig.citySimpleName[i] = new String[size];

			for(int j = 0; j < size;++ j){
				ABCity city = province.cities.get(j);
				ABLocalCityConfig.citys[i][j] = new String(city.getName());
				ABLocalCityConfig.cityPinyinName[i][j] = new String(city.getPinyin());
				ABLocalCityConfig.citySimpleName[i][j] = new String(city.getSimplePinyin());
			}
		}
		// Called after the arrays are filled, so the list reflects the data just loaded.
		setAllSupportCities(createMapCityList());
	}
	/**
	 * @description 得到所有支持公交线路的城市列表
	 */
	private List<ABCity> createMapCityList() {
		ABLocalCityConfig abbusCityConfig = new ABLocalCityConfig(this);
		List<ABCity> allSupportCities = new ArrayList<ABCity>();
		// The three arrays are read in parallel and index i of each forms one ABCity. The loop
		// length comes from cityChineseNames alone, so the other two must be at least that long.
		Object[] cityChineseNames = abbusCityConfig.getCityChineseName();
		Object[] cityNames = abbusCityConfig.getCityPinyinName();
		Object[] cityEnNames = abbusCityConfig.getCitySimpleName();
		for(int i = 0; i<cityChineseNames.length; i++) {
			ABCity cityResource = new ABCity((String) cityChineseNames[i],
					(String) cityNames[i], (String) cityEnNames[i]);
			allSupportCities.add(cityResource);
		}
		return allSupportCities;
	}

	private void initPush(){
		PushClient.getInstance().start();
	}
	
	/**
	 * @description 初始化百度地图sdk
	 */
	public void initBaiduMap(Context context) {
		// The map SDK is initialised with the application context, not the one passed in.
		SDKInitializer.initialize(getApplicationContext());
	}
	public SharedPreferences getSharedPreferences() {
		return mSp;
	}
   
	/**
	 * @description 得到需要离线地下铁的城市列表
	 */
	private List<SubwayCityData> createSubwayCityList() {
		List<SubwayCityData> subwayCityList = new ArrayList<SubwayCityData>();
		
		// Four parallel arrays from the subway config; index i of each forms one SubwayCityData,
		// and the third argument is always 1. The loop length comes from the name array, so the
		// others must be at least that long.
		String[] subwayChineseNames = mSubwayCityConfig.getSubwayCity();
		String[] subwayCityPinYin = mSubwayCityConfig.getSubwayCityPinYin();
		String[] subwayCityUrl = mSubwayCityConfig.getSubwayCityUrl();
		int[] subwayCitySize = mSubwayCityConfig.getSize();

		for(int i = 0;i < subwayChineseNames.length;i ++){
			SubwayCityData subwayCityData = new SubwayCityData(subwayChineseNames[i],
					subwayCityPinYin[i], 1, subwayCityUrl[i], subwayCitySize[i]); 	
			subwayCityList.add(subwayCityData);
		}
		
		return subwayCityList;
	}
	
    private void startOfflineDataDownloadService() {
    	 AbbusLogUtil.d(getClass().getSimpleName(), "startOfflineDataDownloadService");
    	 // Started on every process start, whatever the app state.
    	 Intent intent = new Intent(AbbusApplication.this, OfflineDataDownloadService.class);
         startService(intent);
    }

	public static AbbusApplication getInstance() {
		return sInstance;
	}
	
	public AbLocationClient getLocationClient() {
		return mLocationClient;
	}

	public CityManager getCityManager() {
		return mCityManager;
	}

	public HttpRequester getHttpRequester() {
		return mHttpRequester;
	}
	
	public DeviceManager getDeviceManager() {
		return mDeviceManager;
	}

	public AbbusDbHelper getDbHelper() {
		return mDbHelper;
	}
	
	public IntentExtraManager getIntentExtraManager() {
		return mIntentExtraManager;
	}
	
	public SettingsManager getSettingsManager() {
		return mSettingsManager;
	}
	
	public ApplicationScopeStateManager getApplicationScopeStateManager() {
		return mApplicationScopeStateManager;
	}
	
	public ChannelManager getChannelManager() {
		return mChannelManager;
	}
	
	public RealLocationCityManager getRealLocationCityManager() {
		return mRealLocationCityManager;
	}
	
	public AbAddressDecoder getAbAddressDecoder() {
		return mAbAddressDecoder;
	}
	
	public VoiceEngine getVoiceEngine(Activity activity) {
		// Built lazily on first request per activity. If the constructor throws, the exception is
		// swallowed, nothing is cached and null is returned, so the next call tries again.
		if (mVoiceEnginePool.get(activity) == null) {
			try {
				VoiceEngine ve = new VoiceEngine(activity);
				mVoiceEnginePool.put(activity, ve);
			} catch (Exception e) {
			}
		}
		return mVoiceEnginePool.get(activity);
	}
	
	public ReminderManager getReminderManager() {
		return mReminderManager;
	}
	
	private void startReminderServiceIfExists() {
		try {
			// The cursor is closed after the count check; any exception, including one from the
			// query, is ignored so startup carries on.
			Cursor c = mReminderManager.queryInProgressReminders();
			
			if (c != null && c.getCount() > 0) {
				Intent intent = new Intent(this, ReminderService.class);
				this.startService(intent);		
			}
			
			if (c != null) {
				c.close();
			}
		} catch (Exception e) {
			
		}
	}
	
	public Vibrator getVibrator() {
		// Looked up from the system on each call rather than cached.
		Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		return vibrator;
	}
	
	public GoablVarManager getGoablVarManager() {
		return mGoablVarManager;
	}
	
	public ConfigProvider getConfigProvider() {
		return mConfigProvider;
	}
	
	public List<ABCity> getAllSupportCities() {
		return mAllSupportCities;
	}
	
	public void setAllSupportCities(List<ABCity> allSupportCities) {
		mAllSupportCities = allSupportCities;
	}
	
	public SubwayCityConfig getSubwayCityConfig() {
		return mSubwayCityConfig;
	}
	
	public List<SubwayCityData> getLocalSubwayCityList() {
		return mSubwayCityList;
	}
	
	public SearchModeManager getSearchModeManager() {
		return mSearchModeManager;
	}
	
	public ABLocalCityConfig getAbCityConfig() {
		return mAbCityConfig;
	}
	
	public OSEManager getOSEManager() {
		// Delegates to the OSEManager singleton instead of holding a field like the other getters.
		return OSEManager.getInstance();
	}
	
	public CommunityReportManager getCommunityReportManager() {
		return mCommunityReportManager;
	}
	
	public RealTimeDataManager getRealTimeDataManager() {
		return mRealTimeDataManager;
	}
	
	public ApplicationScopeStateManager1 getApplicationScopeStateManager1() {
		return mApplicationScopeStateManager1;
	}
	
	public ActiveMsgConfig getNewMsgConfig() {
		return mNewMsgConfig;
	}

	public boolean isShowOfflineToast() {
		return isShowOfflineToast;
	}

	public void setShowOfflineToast(boolean isShowOfflineToast) {
		this.isShowOfflineToast = isShowOfflineToast;
	}

	
}
