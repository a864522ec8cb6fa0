/*
 * Persists the app's settings, the logged-in user's profile, journey-report progress and tuning
 * values in one SharedPreferences store taken from AbbusApplication. Most setters open an Editor,
 * put one or more keys and commit synchronously. Getters read each key with a default, so a key
 * never written yields that default. Composite objects such as ABUser, JourneyReportData,
 * ContinueJourneyReportData and ReportConfig are flattened into many keys by one method and
 * rebuilt by its partner; the report records use a marker key whose empty value means no record.
 * The current city and the recent-city list are also mirrored in memory, and the constructor seeds
 * first-run values before anything else reads them.
 */
package com.draronia.abbus.manager;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.location.Location;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.draronia.abbus.app.AbbusSettings;
import com.draronia.abbus.app.UMengStatisticalUtil;
import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.bus.R;
import com.draronia.abbus.greentrip.GreenTripDataRecorder;
import com.draronia.abbus.journeyreport.ContinueJourneyReportData;
import com.draronia.abbus.journeyreport.JourneyReportData;
import com.draronia.abbus.journeyreport.UserCurrentPosition;
import com.draronia.abbus.line.LineList.BusLine;
import com.draronia.abbus.personalcenter.Medal;
import com.draronia.abbus.station.Station;
import com.draronia.abbus.trace.P;
import com.draronia.abbus.transfer.TransferList;
import com.draronia.abbus.types.ABUser;
import com.draronia.abbus.types.Address;
import com.draronia.abbus.types.CityItem;
import com.draronia.abbus.types.CrashInfo;
import com.draronia.abbus.types.LoginParams;
import com.draronia.abbus.types.ReportConfig;
import com.draronia.abbus.types.VersionData;

import java.util.ArrayList;
import java.util.List;

/**
 * 设置、配置管理器
 * 
 */
public class SettingsManager {

	private static final String APP_DATA = "com.draronia.abbusV2_0.app_data";

	// 当前城市信息
	private static final String LAST_CITY = "LAST_CITY";
	// 上次使用过的城市列表
	private static final String LAST_CITY_LIST = "LAST_CITY_LIST";
	// 上次使用过的联系电话
	private static final String LAST_USER_CONTACT = "LAST_USER_CONTACT";
	// 首次安装的版本
	private static final String FIRST_VERSION = "FIRST_VERSION";
	// 首次安装的渠道
	private static final String FIRST_SOURCE = "FIRST_SOURCE";
	// client id
	private static final String CLIENT_ID = "UID";
	// 上次换乘弹出框搜索排序方式
	private static final String TRANSFER_SEARCH_SORT = "TRANSFER_SEARCH_SORT";
	// 城市显示列表
	private ArrayList<CityItem> mLastCityList = new ArrayList<CityItem>();
	private ArrayList<Station> mStationlist;
	// 最多保存的历史城市数
	private static final int MAX_SAVE_LAST_CITIES_COUNT = 5;
	/**
	 * Every key used in this class, literal or constant, lives in this one store, so key strings
	 * must stay distinct across features. For example, the home-address key "city" and the
	 * current-city key LAST_CITY are separate entries only because their strings differ.
	 */
	private SharedPreferences mPrefs;
	/**
	 * Used only as the context for the statistics event in saveEghAddress; the broadcast there
	 * goes through the caller's context instead.
	 */
	private Context mContext;
	// 当前城市
	private String mCity;
	// 当前登录状态
	private boolean mIsLogin;

	/**
	 * 用户信息
	 */
	/** 用户ID */
	private static final String U_ID = "U_ID";
	/** 用户SESSION */
	private static final String U_SESSION = "U_SESSION";
	/** 用户SESSION生成时间 */
	private static final String U_SESSION_AUTH_TIME = "U_SESSION_AUTH_TIME";
	/** 用户用于登录的账号 */
	private static final String U_USER_EMAIL = "U_USER_EMAIL";
	/** 用户登录密码 */
	private static final String U_PWD = "U_PWD";
	/** 用户登录的社区网站ID */
	private static final String U_SNS_ID = "U_SNS_ID";
	/** 用户登录的账号类型 */
	private static final String U_LOGIN_TYPE = "U_LOGIN_TYPE";
	/** 用户金币余额 */
	private static final String U_BALANCE_COINE = "U_BALANCE_COINE";
	/** 用户金币总额 */
	private static final String U_TOTAL_COINE = "U_TOTAL_COINE";
	/** 用户等级代号 */
	private static final String U_LEVEL = "U_LEVEL";
	/** 用户等级描述 */
	private static final String U_LEVEL_DESC = "U_LEVEL_DESC";
	/** 用户头像 */
	private static final String U_ICON = "U_ICON";
	/** 用户性别 */
	private static final String U_SEX = "U_SEX";
	/** 用户名字 */
	private static final String U_USER_NAME = "U_USER_NAME";
	/** 用户当前积分 */
	private static final String U_TOTAL_SCORE = "U_TOTAL_SCORE";
	/** 用户电话 */
	private static final String U_PHONE = "U_PHONE";
	/** 用户绿币余额 */
	private static final String U_GREEN_COIN = "U_GREEN_COIN";
	/** 用户当月碳减量 */
	private static final String U_CURRENT_CARBON = "U_CURRENT_CARBON";
	/** 用户累计碳减量 */
	private static final String U_TOTAL_CARBON = "U_TOTAL_CARBON";
	/** 用户当月排名 */
	private static final String U_CURRENT_CARBON_RANKING = "U_CURRENT_CARBON_RANKING";
	/** 用户上月排名 */
	private static final String U_LAST_CARBON_RANKING = "U_LAST_CARBON_RANKING";
	/** 用户当月排名百分比 */
	private static final String U_CURRENT_CARBON_RANKING_PERCENT = "U_CURRENT_CARBON_RANKING_PERCENT";
	/** 用户是否可以修改昵称 */
	private static final String U_IS_CAN_EDIT_NAME = "U_IS_CAN_EDIT_NAME";
	/** 用户是否可以修改密码 */
	private static final String U_IS_CAN_EDIT_PASSWORD = "U_IS_CAN_EDIT_PASSWORD";
	/** 用户手机是否验证 */
	private static final String U_IS_PHONE_CHECKED = "U_IS_PHONE_CHECKED";
	/** 用户是否加入绿色出行 */
	private static final String U_IS_JOIN_GREEN_TRIP = "U_IS_JOIN_GREEN_TRIP";
	/** 用户获得的勋章列表大小 */
	private static final String U_MEDAL_LIST_SIZE = "U_MEDAL_LIST_SIZE";
	/** 用户获得的勋章名称 */
	private static final String U_MEDAL_NAME = "U_MEDAL_NAME";
	/** 用户获得的勋章等级 */
	private static final String U_MEDAL_SORT = "U_MEDAL_SORT";
	/** 用户获得的勋章获得时间 */
	private static final String U_MEDAL_TIME = "U_MEDAL_TIME";
	/** 用户获得的勋章图标 */
	private static final String U_MEDAL_ICON = "U_MEDAL_ICON";
	
	/** 兑换商品xml备份 */
	private static final String EXCHANGE_GOODS = "EXCHANGE_GOODS";
	private static final String SINA_WEIBO_UID = "SINA_WEIBO_UID";
	/** 是否是首次安装离线数据版本 */
	public static final String IS_FIRST_INSTALL_OFFLINE_DATA_VERSION = "is_first_install_offline_data_version";

	/** 是否需要提示升级 */
	public static final String IS_NEED_PROMPT_DOWNLOAD = "is_need_prompt_download";
	
	private static final String TENCENT_CONNECT_OPENID = "TENCENT_CONNECT_OPENID";

	public static final String TENCENT_WEIBO_OAUTH_DATA = "qq_blog_oauth_data";
	public static final String EASY_GO_HOME_PROMPT_ENSURED = "easy_go_home_prompt_ensured";
	public static final String SEE_MAP_PROMPT_ENSURED = "see_map_prompt_ensured";
	// 登录前获得的绿币和碳减量
	private static final String LOGOUT_COIN = "LOGOUT_COIN";
	private static final String LOGOUT_CARBON = "LOGOUT_CARBON";
	/**
	 * The key string itself carries a suffix, so changing that string orphans every stored value
	 * and isGuidePageShow falls back to its default of true. The same holds for the other suffixed
	 * prompt keys below.
	 */
	public static final String IS_SHOW_GUIDE_PAGE = "is_show_guide_page_5.4.7";
	public static final String IS_TRANSFER_OR_LINE_DETAIL_JOURNEY_REPORT_FIRST_CLICK = "IS_TRANSFER_OR_LINE_DETAIL_JOURNEY_REPORT_FIRST_CLICK";
	/**
	 * Held only in memory and never written to the store, so it starts false for every new
	 * SettingsManager.
	 */
	private boolean mIsDownloadOfflineDataDebugSwitchOpen;
	public static final String DOWNLOAD_OFFLINEDATA_DEBUG_SWITCH = "000";

	/** 用户是否登录 */
	public static final String IS_LOGIN = "is_login";

	/**
	 * Read by isShowCarIsWherePromptPage with a default of false.
	 */
	public static final String IS_SHOW_CAR_IS_WHERE_PROMPT_PAGE = "is_show_car_is_where_prompt_page_5.4.7";

	/** 车呢提示页面首次点击 */
	public static final String IS_SHOW_FIRST_ENTER_CAR_IS_WHERE_PROMPT_PAGE = "is_show_first_enter_car_is_where_prompt_page";
	//过街不迷糊首次点击
	public static final String IS_SHOW_FIRST_ENTER_LINE_DETAIL_PROMPT_PAGE = "is_show_first_enter_line_detail_prompt_page_5.4.7";

	/** 广播通知推送Appid所需key */
	private static final String PUSH_APP_ID = "pushAppId";
	
	/** 广播安居报告提示页面点击 */
	public static final String IS_SHOW_FIRST_ENTER_JOURNEY_REPORT_PROMPT_PAGE = "IS_SHOW_FIRST_ENTER_JOURNEY_REPORT_PROMPT_PAGE_5.4.8";
	
	/** 问卷入口是否隐藏 */
	public static final String IS_SURVEY_ENTRANCE_HIDE = "IS_SURVEY_ENTRANCE_HIDE";
	
	/** 广播安居试用入口隐藏 */
	public static final String IS_SHOW_JOURNEY_REPORT_PROMPT_VIEW = "IS_SHOW_JOURNEY_REPORT_PROMPT_VIEW";
	
	/** Wifi条件下自动更新离线数据 */
	private static final String IS_WIFI_AUTO_UPDATE_OFFLINE_DATA = "IS_WIFI_AUTO_UPDATE_OFFLINE_DATA";
	/** 车还有多远 */
	private static final String REMINDER_DISTNACE_INDEX = "REMINDER_DISTNACE_INDEX";
	/**
	 * Stores an index, not the type itself; getReminderTypeIndex falls back to
	 * AbbusSettings.REMINDER_DEFAULT_TYPE_INDEX.
	 */
	private static final String REMINDER_TYPE_INDEX = "REMINDER_TYPE_INDEX";
	/**
	 * Holds a Uri in string form; setReminderSong writes an empty string for a null Uri.
	 */
	private static final String REMINDER_SONG = "REMINDER_SONG";
	/**
	 * Built in the constructor over the same store, so the green-trip data it writes shares the
	 * key space with everything here.
	 */
	private GreenTripDataRecorder mGreenTripDataRecorder;

	/**
	 * Loads the saved city into mCity and, on the first run only, seeds FIRST_VERSION and
	 * FIRST_SOURCE. Both checks test for an empty value, so later runs keep whatever the first run
	 * wrote. The green-trip recorder is created last and shares mPrefs.
	 */
	public SettingsManager(Context context) {
		mContext = context;
		// mPrefs must be assigned before anything else, since getFirstVersion, getFirstSource and
		// the recorder below all read it.
		mPrefs = AbbusApplication.getInstance().getSharedPreferences();
		mCity = mPrefs.getString(LAST_CITY, null);
		if (TextUtils.isEmpty(getFirstVersion())) {
			setFirstVersion("49");
		}
		if (TextUtils.isEmpty(getFirstSource())) {
			// The channel source is stored as its decimal string; once non-empty it is never
			// replaced here, so a later channel change does not affect it.
			setFirstSource(String.valueOf(AbbusApplication.getInstance().getChannelManager().getSource()));
		}
		mGreenTripDataRecorder = new GreenTripDataRecorder(mPrefs);
	}

	/**
	 * get client_id
	 * 
	 * @return
	 */
	public String getClientId() {
		// A missing key comes back as null and is turned into an empty string, so callers never
		// receive null from this getter.
		String clientID = mPrefs.getString(CLIENT_ID, null);
		if (clientID == null)
			clientID = "";
		return clientID;
	}

	/**
	 * set client_id
	 */
	public void setClientId(String clientId) {
		Editor edit = mPrefs.edit();
		edit.putString(CLIENT_ID, clientId);
		// commit() writes to disk synchronously before returning, and its boolean result is
		// ignored; the same put-then-commit pattern recurs in the setters below.
		edit.commit();
	}

	/**
	 * Updates the in-memory city first so getCity sees it at once, then persists it, then moves it
	 * to the front of the recent-city history. An empty or null city is still written to LAST_CITY
	 * (null removes the key) but insertLastCity's guard keeps it out of the history.
	 */
	public void setCity(String city) {
		mCity = city;
		Editor edit = mPrefs.edit();
		edit.putString(LAST_CITY, city);
		edit.commit();
		insertLastCity(city);
	}

	public String getCity() {
		// mCity is read from the store once in the constructor and afterwards changed only by
		// setCity, so a LAST_CITY value written by another SettingsManager instance is not seen
		// here.
		return (TextUtils.isEmpty(mCity) ? "北京" : mCity);
	}

	/** False until a city has been picked (getCity() then answers its default). */
	public boolean hasCity() {
		return !TextUtils.isEmpty(mCity);
	}

	/**
	 * Parses the stored comma-separated names only while the cached list is empty. After the first
	 * build, the same list object is returned to every caller, so a change one caller makes to it
	 * shows up everywhere. insertLastCity keeps this cache in step with the store. Example: a
	 * stored "A,B" yields two CityItems, each with 0 as its second argument.
	 */
	public List<CityItem> getLastCityList() {
		String last_city_list_str = mPrefs.getString(LAST_CITY_LIST, null);
		Log.e("123", "last_city_list_str = " + last_city_list_str);
		if (mLastCityList.size() == 0) {
			// 防止该list被多次构造
			last_city_list_str = mPrefs.getString(LAST_CITY_LIST, null);
			System.out.println("last_city_list_str = " + last_city_list_str);
			if (!TextUtils.isEmpty(last_city_list_str)) {
				// insertLastCity joins names with commas, so a city name that contains a comma
				// comes back from this split as two entries.
				String[] lists = last_city_list_str.split(",");
				for (int i = 0; i < lists.length; i++) {
					mLastCityList.add(new CityItem(lists[i], 0));
				}
			}
		}
		return mLastCityList;
	}

	/**
	 * 获取上次换乘结果搜索排序方式
	 * 
	 * @return
	 */
	public int getLastTransferSearchSortType() {
		// Returns 0 until a sort type has been saved.
		return mPrefs.getInt(TRANSFER_SEARCH_SORT, 0);
	}

	/**
	 * 设置上次换乘结果搜索排序方式
	 */
	public void setLastTransferSearchSortType(int search_sort) {
		Editor edit = mPrefs.edit();
		edit.putInt(TRANSFER_SEARCH_SORT, search_sort);
		edit.commit();
	}

	public String getUserTel() {
		// Shares the U_PHONE key with setUser, so a login overwrites a number set here; logout
		// does not write this key.
		return mPrefs.getString(U_PHONE, "");
	}

	public void setUserTel(String tel) {
		Editor edit = mPrefs.edit();
		edit.putString(U_PHONE, tel);
		edit.commit();
	}

	public String getUserLastContact() {
		// Kept under its own key, apart from the account phone in U_PHONE.
		return mPrefs.getString(LAST_USER_CONTACT, "");
	}

	public void setUserLastContact(String contact) {
		Editor edit = mPrefs.edit();
		edit.putString(LAST_USER_CONTACT, contact);
		edit.commit();
	}

	/**
	 * An empty result means the value was never seeded; the constructor relies on that to decide
	 * whether to write it.
	 */
	public String getFirstVersion() {
		return mPrefs.getString(FIRST_VERSION, "");
	}

	public void setFirstVersion(String version) {
		Editor edit = mPrefs.edit();
		edit.putString(FIRST_VERSION, version);
		edit.commit();
	}

	public String getFirstSource() {
		return mPrefs.getString(FIRST_SOURCE, "");
	}

	public void setFirstSource(String source) {
		Editor edit = mPrefs.edit();
		edit.putString(FIRST_SOURCE, source);
		edit.commit();
	}

	/**
	 * Rebuilds the recent-city history with the given city first and at most
	 * MAX_SAVE_LAST_CITIES_COUNT names, then writes it back as one comma-joined string. Example:
	 * with stored "A,B,C,D,E" and city "C", removal gives [A,B,D,E] and the result is "C,A,B,D,E".
	 * With city "F" instead, there are six names, trimmed to "F,A,B,C,D".
	 */
	private void insertLastCity(String city) {
		if (TextUtils.isEmpty(city)) {
			return;
		}

		// 防止触发多次getLastCityList而构建两个一模一样数据,需重新加载prefs原有数据
		String citys = mPrefs.getString(LAST_CITY_LIST, null);
		// The cache is refilled from the store so entries are not doubled when getLastCityList has
		// already built it. If the stored string is empty, whatever the cache holds is kept and
		// the new city is added to it.
		if (!TextUtils.isEmpty(citys)) {
			mLastCityList.clear();
			String[] cityArray = citys.split(",");
			for (String cityname : cityArray) {
				mLastCityList.add(new CityItem(cityname, 0));
			}
		}

		// 将最新查询的城市插入至历史记录第0位
		CityItem item = new CityItem(city, 0);
		// 若已存在,先删除,后添加至首位
		if (mLastCityList.contains(item)) {
			mLastCityList.remove(item);
		}
		// 添加至首位
		mLastCityList.add(0, item);

		// 保存前n个
		while (mLastCityList.size() > MAX_SAVE_LAST_CITIES_COUNT)
			mLastCityList.remove(mLastCityList.size() - 1);
		// Names are joined with single commas and no trailing separator, the format that
		// getLastCityList and the reload above split on.
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < mLastCityList.size(); i++) {
			if (i > 0)
				sb.append(',');
			sb.append(mLastCityList.get(i).mCity);
		}

		Editor edit = mPrefs.edit();
		edit.putString(LAST_CITY_LIST, sb.toString());
		edit.commit();
	}

	/**
	 * 判断该坐标是否被记录过，如果有，返回编号，如果没有，返回0
	 * 
	 * @param xy
	 * @return
	 */
	public int isExistLoc(String xy) {
		// Looks up xy among the '@'-separated entries stored under "xys" by exact string match.
		// The position is 1-based so that 0 can mean absent; for example, a stored "p@q@r" gives 2
		// for "q" and 0 for "s".
		String xys = mPrefs.getString("xys", "");
		String[] xyss = xys.split("@");
		for (int i = 0; i < xyss.length; i++) {
			if (xyss[i].equals(xy)) {
				return i + 1;
			}
		}
		return 0;
	}

	/**
	 * save ralative address
	 * 
	 * @param address
	 */
	private void setEGHAddress(Address address) {
		// Puts the four text parts first and the coordinates inside the try. If reading the
		// coordinates or the provider throws, the text fields are still committed, along with any
		// coordinate keys already put.
		Editor edit = mPrefs.edit();
		edit.putString("city", address.getCity());
		edit.putString("district", address.getDistrict());
		edit.putString("street", address.getStreet());
		edit.putString("detail", address.getDetail());
		// Coordinates are stored as the decimal strings of the E6 integers; getHomeAddress parses
		// them and divides by 1,000,000. Example: a latitude E6 value of 39904200 is stored as
		// "39904200" and read back as 39.9042.
		try {
			long lat = address.getLatitudeE6();
			long lon = address.getLongitudeE6();
			edit.putString("weidu", String.valueOf(lat));
			edit.putString("jingdu", String.valueOf(lon));
			edit.putString("provider", address.getLocation().getProvider());
		} catch (Exception e) {
			System.err.println("11地址解析错误" + e.toString());
		}
		edit.commit();
	}

	/**
	 * 在登记完成后通知
	 * 
	 * @param context
	 */
	public boolean saveEghAddress(Address newAddress, Context context) {
		// 判断新地址是否与已保存的地址相同
		boolean success = false;
		// Returns false without writing anything when newAddress.isSame reports it equal to the
		// stored address. Otherwise it records a statistics event, stores the address and then
		// broadcasts, in that order, so a receiver that reads the home address after the broadcast
		// finds the new one.
		Address addr = getEasyGoHomeAddress();
		if (newAddress.isSame(addr)) {
			success = false;
		} else {
			success = true;
			UMengStatisticalUtil.onEvent(mContext, "home_address_set_success");
			Intent intent = new Intent(
					"com.draronia.abbus.action.easy.go.home.receiver");
			// The write goes through the SettingsManager held by the application rather than
			// through this instance; setEGHAddress commits before the broadcast line runs.
			AbbusApplication.getInstance().getSettingsManager()
					.setEGHAddress(newAddress);
			context.sendBroadcast(intent);
		}
		return success;
	}

	/**
	 * The stored value is the isHide argument; getEasyGoHOmeState reads it back with a default of
	 * true.
	 */
	public void setEGHState(boolean isHide) {
		Editor edit = mPrefs.edit();
		edit.putBoolean("easy_go_home_state", isHide);
		edit.commit();
	}

	/**
	 * 界面删除后清除名称和地址,
	 */
	public void clearEGHState() {
		// Sets the state flag to true in its own commit, before the address keys are cleared in a
		// second one.
		setEGHState(true);
		Editor edit = mPrefs.edit();
		// Putting null removes the key under the SharedPreferences Editor contract. After this
		// commit, getHomeAddress returns an Address with empty text fields and a location of 0,0.
		edit.putString("city", null);
		edit.putString("district", null);
		edit.putString("street", null);
		edit.putString("detail", null);
		try {
			edit.putString("weidu", null);
			edit.putString("jingdu", null);
			edit.putString("provider", null);
		} catch (Exception e) {
			System.err.println("11地址解析错误" + e.toString());
		}
		edit.commit();
	}

	/**
	 * get home address
	 * 
	 * @return
	 */
	public Address getEasyGoHomeAddress() {
		return getHomeAddress();
	}

	/**
	 * Builds a fresh Address from the stored keys each time; absent keys give empty text and
	 * coordinates of 0. It returns null only when building the location throws, for example when a
	 * stored coordinate string is not a whole number and Long.parseLong fails.
	 */
	public Address getHomeAddress() {
		Address address = new Address();
		Location location;
		address.setCity(mPrefs.getString("city", ""));
		address.setDistrict(mPrefs.getString("district", ""));
		address.setStreet(mPrefs.getString("street", ""));
		address.setDetail(mPrefs.getString("detail", ""));
		try {
			// The stored provider name, or an empty one, becomes the Location's provider.
			location = new Location(mPrefs.getString("provider", ""));
			long lan = Long.parseLong(mPrefs.getString("weidu", "0"));
			long lng = Long.parseLong(mPrefs.getString("jingdu", "0"));
			// Converts the E6 integer back to degrees; the cast to double comes first, so the
			// division is not integer division.
			location.setLatitude((double) lan / 1000000);
			location.setLongitude((double) lng / 1000000);
			address.setLocation(location);
		} catch (Exception e) {
			System.err.println("2地址解析错误" + e.toString());
			return null;
		}
		return address;
	}

	/**
	 * 判断是否可以隐藏“我知道了”
	 * 
	 * @return
	 */
	public boolean getEasyGoHOmeState() {
		// Defaults to true when nothing has been stored, which is also the value clearEGHState
		// writes.
		return mPrefs.getBoolean("easy_go_home_state", true);
	}

	/**
	 * 判当前页面否出现手势指示图
	 * 
	 * @return
	 */
	public boolean isShowedPageHand() {
		// Defaults to false until setShowedPageHand stores a value under the literal key
		// "isshowedPage".
		return mPrefs.getBoolean("isshowedPage", false);
	}

	/**
	 * 设置当前页面否出现手势指示图
	 */
	public void setShowedPageHand(boolean isShowed) {
		Editor edit = mPrefs.edit();
		edit.putBoolean("isshowedPage", isShowed);
		edit.commit();
	}

	/**
	 * 判断当前页面否出现过浏览提示
	 * 
	 * @return
	 */
	public boolean isShowPromptIv() {
		// Same pattern as the hand flag, under the literal key "isShowPrompt" with a default of
		// false.
		return mPrefs.getBoolean("isShowPrompt", false);
	}

	/**
	 * 设置当前页面否出现过浏览提示
	 */
	public void setShowPromptIv(boolean isShow) {
		Editor edit = mPrefs.edit();
		edit.putBoolean("isShowPrompt", isShow);
		edit.commit();
	}

	/**
	 * 获取设置坐标是否明确提示浏览
	 * 
	 * @return
	 */
	public boolean isReminderPromptComired() {
		// The literal key must be kept exactly as spelled; changing it would make earlier
		// confirmations read as false.
		return mPrefs.getBoolean("reminder_pormpt_dialog_comfirmed", false);
	}

	public void setReminderPromptComired(boolean confirmed) {
		Editor edit = mPrefs.edit();
		edit.putBoolean("reminder_pormpt_dialog_comfirmed", confirmed);
		edit.commit();
	}

	/**
	 * 获取设置常用联系电话是否明确提示浏览
	 * 
	 * @return
	 */
	public boolean isSetPhonePromptComired() {
		// Independent of the reminder confirmation above, under its own literal key; defaults to
		// false.
		return mPrefs.getBoolean("set_phone_pormpt_dialog_comfirmed", false);
	}

	public void setPhonePromptComired(boolean confirmed) {
		Editor edit = mPrefs.edit();
		edit.putBoolean("set_phone_pormpt_dialog_comfirmed", confirmed);
		edit.commit();
	}

	/**
	 * put ignored version data
	 * 
	 * @hide now.
	 */
	public void putIgnoredVersionData(VersionData version) {
		Editor edit = mPrefs.edit();
		// Only these three fields of VersionData are kept, and getIgnoredVersionData rebuilds an
		// object from them.
		edit.putInt("mVersionId", version.mNewVersionId);
		edit.putString("mUrl", version.mUrl);
		edit.putString("mDesc", version.mDesc);
		edit.commit();
	}

	/**
	 * get ignored version data
	 * 
	 * @hide now.
	 */
	public VersionData getIgnoredVersionData() {
		int versoinId = 0;
		VersionData data = null;
		versoinId = mPrefs.getInt("mVersionId", 0);
		// An id of 0 or less, including a missing key, counts as no ignored version and yields
		// null. A VersionData saved with id 0 therefore reads back as null.
		if (versoinId > 0) {
			data = new VersionData();
			data.mNewVersionId = versoinId;
			data.mUrl = mPrefs.getString("mUrl", "");
			data.mDesc = mPrefs.getString("mDesc", "");
		}
		return data;
	}

	/**
	 * clear ignored version data
	 * 
	 * @hide now.
	 */
	public void clearIgnoredVersionData() {
		Editor edit = mPrefs.edit();
		// Removes the keys rather than writing empty values, so the id falls back to its default 0
		// and the getter returns null.
		edit.remove("mVersionId");
		edit.remove("mUrl");
		edit.remove("mDesc");
		edit.commit();
	}

	public String getSinaSnsId() {
		return mPrefs.getString(SINA_WEIBO_UID, "");
	}

	public void setSinaSnsId(String snsId) {
		Editor edit = mPrefs.edit();
		edit.putString(SINA_WEIBO_UID, snsId);
		edit.commit();
	}

	public String getTencentConnectSnsId() {
		return mPrefs.getString(TENCENT_CONNECT_OPENID, "");
	}

	public void setTencentConnectSnsId(String snsId) {
		Editor edit = mPrefs.edit();
		edit.putString(TENCENT_CONNECT_OPENID, snsId);
		edit.commit();
	}

	public void setEasyGoHomePromptEnsured(boolean confirmed) {
		Editor edit = mPrefs.edit();
		edit.putBoolean(EASY_GO_HOME_PROMPT_ENSURED, confirmed);
		edit.commit();
	}

	public boolean getEasyGoHomePromptEnsured() {
		// Defaults to false until the prompt is confirmed.
		return mPrefs.getBoolean(EASY_GO_HOME_PROMPT_ENSURED, false);
	}

	public void setSeeMapPromptEnsured(boolean confirmed) {
		Editor edit = mPrefs.edit();
		edit.putBoolean(SEE_MAP_PROMPT_ENSURED, confirmed);
		edit.commit();
	}

	public boolean getSeeMapPromptEnsured() {
		return mPrefs.getBoolean(SEE_MAP_PROMPT_ENSURED, false);
	}

	/**
	 * 设置是否是第一安装离线数据版本
	 * 
	 * @param flag
	 */
	public void setIsFirstInstallOfflineDataVersion(boolean flag) {
		Editor edit = mPrefs.edit();
		edit.putBoolean(IS_FIRST_INSTALL_OFFLINE_DATA_VERSION, flag);
		edit.commit();
	}

	/**
	 * 判断是否是第一安装离线数据版本
	 */
	public boolean isFirstInstallOfflineDataVersion() {
		// Defaults to true, so an install counts as the first offline-data install until this flag
		// is set false.
		return mPrefs.getBoolean(IS_FIRST_INSTALL_OFFLINE_DATA_VERSION, true);
	}

	/**
	 * 设置是否需要提示升级
	 * 
	 * @param flag
	 */
	public void setIsNeedPromptDownload(boolean flag) {
		Editor edit = mPrefs.edit();
		edit.putBoolean(IS_NEED_PROMPT_DOWNLOAD, flag);
		edit.commit();
	}

	/**
	 * 获取是否需要提示升级
	 * 
	 * @return
	 */
	public boolean getIsNeedPromptDownload() {
		// Defaults to false until setIsNeedPromptDownload stores a value.
		return mPrefs.getBoolean(IS_NEED_PROMPT_DOWNLOAD, false);
	}

	/**
	 * 断当前页面否出现过浏览提示
	 * 
	 * @return
	 */
	public boolean isShowCarIsWherePromptPage() {
		// Defaults to false until setShowCarIsWherePromptPage stores a value.
		return mPrefs.getBoolean(IS_SHOW_CAR_IS_WHERE_PROMPT_PAGE, false);
	}

	/**
	 * 设置当前车呢页面否出现过浏览提示
	 */
	public void setShowCarIsWherePromptPage(boolean isShowed) {
		Editor edit = mPrefs.edit();
		edit.putBoolean(IS_SHOW_CAR_IS_WHERE_PROMPT_PAGE, isShowed);
		edit.commit();
	}

	/**
	 * 断车呢页面首次点击是否出现过浏览提示
	 * 
	 * @return
	 */
	public boolean isShowFirstEnterCarIsWherePromptPage() {
		return mPrefs.getBoolean(IS_SHOW_FIRST_ENTER_CAR_IS_WHERE_PROMPT_PAGE,
				false);
	}

	/**
	 * 设置车呢页面首次点击出否出现过浏览提示
	 */
	public void setShowFirstEnterCarIsWherePromptPage(boolean isShowed) {
		Editor edit = mPrefs.edit();
		edit.putBoolean(IS_SHOW_FIRST_ENTER_CAR_IS_WHERE_PROMPT_PAGE,
				isShowed);
		edit.commit();
	}

	/**
	 * 断过街不迷糊首次点击是否出现过浏览提示
	 * 
	 * @return
	 */
	public boolean isShowFirstEnterWhereBusPromptPage() {
		// Reads the same key as isShowFirstEnterLineDetailPromptPage, so this pair of methods and
		// the line-detail pair below read and write one shared value.
		return mPrefs.getBoolean(IS_SHOW_FIRST_ENTER_LINE_DETAIL_PROMPT_PAGE,
				false);
	}

	/**
	 * 设置过街不迷糊首次点击出否出现过浏览提示
	 */
	public void setShowFirstEnterWhereBusPromptPage(boolean isShowed) {
		Editor edit = mPrefs.edit();
		edit.putBoolean(IS_SHOW_FIRST_ENTER_LINE_DETAIL_PROMPT_PAGE,
				isShowed);
		edit.commit();
	}

	/**
	 * 断过街不迷糊首次点击是否出现过浏览提示
	 * 
	 * @return
	 */
	public boolean isShowFirstEnterLineDetailPromptPage() {
		// Shares its key with isShowFirstEnterWhereBusPromptPage above.
		return mPrefs.getBoolean(IS_SHOW_FIRST_ENTER_LINE_DETAIL_PROMPT_PAGE,
				false);
	}

	/**
	 * 设置过街不迷糊首次点击出否出现过浏览提示
	 */
	public void setShowFirstEnterLineDetailPromptPage(boolean isShowed) {
		Editor edit = mPrefs.edit();
		edit.putBoolean(IS_SHOW_FIRST_ENTER_LINE_DETAIL_PROMPT_PAGE,
				isShowed);
		edit.commit();
	}

	/**
	 * 设置广播安居报告首次点击是否出现过浏览提示
	 */
	public void setShowFirstEnterJourneyReportPromptPage(boolean isShowed) {
		Editor edit = mPrefs.edit();
		edit.putBoolean(IS_SHOW_FIRST_ENTER_JOURNEY_REPORT_PROMPT_PAGE, isShowed);
		edit.commit();
	}
	
	/**
	 * 断广播安居报告首次点击是否出现过浏览提示
	 * 
	 * @return
	 */
	public boolean isShowFirstEnterJourneyReportPromptPage() {
		// Defaults to true when never set, unlike the other first-enter flags, which default to
		// false.
		return mPrefs.getBoolean(IS_SHOW_FIRST_ENTER_JOURNEY_REPORT_PROMPT_PAGE, true);
	}
	
	/**
	 * Returns an empty string when no session is stored, which is the state logout leaves behind.
	 */
	public String getSession() {
		return mPrefs.getString(U_SESSION, "");
	}

	public String getUId() {
		return mPrefs.getString(U_ID, "");
	}

	/**
	 * 是否已登录
	 * 
	 * @return
	 */
	public boolean isLogin() {
		// Login state is derived from the stored session alone. setUser stores a session and
		// logout writes an empty one, so this returns true only for a non-empty value.
		return !TextUtils.isEmpty(getSession());
	}

	public void setLoggingStatus(boolean status) {
		mIsLogin = status;
	}

	/**
	 * Despite the parameter and method names, the value goes to U_USER_EMAIL, the key getUser
	 * reads into setEmail; the display name in U_USER_NAME is written only by setUser.
	 */
	public void setUserName(String email) {
		Editor edit = mPrefs.edit();
		edit.putString(U_USER_EMAIL, email);
		edit.commit();
	}

	public void setUsrPwd(String pwd) {
		Editor edit = mPrefs.edit();
		edit.putString(U_PWD, pwd);
		edit.commit();
	}

	/**
	 * Clears the coins and carbon counted while logged out and copies password, social id and
	 * login type from the login parameters onto user. Only then does it call setUser, which reads
	 * those fields; calling setUser first would store the user's previous values for them.
	 */
	public void login(ABUser user, LoginParams mLoginParams){
		setLogoutCoin(0);
		setLogoutCarbon(0);
		
		user.setPassword(mLoginParams.mPwd);
		user.setSnsId(mLoginParams.getSnsId());
		user.setLoginType(mLoginParams.getLoginType());
		setUser(user);
		setLoggingStatus(true);
	}
	
	/**
	 * Flattens the user into one commit, with U_SESSION_AUTH_TIME set to the current time in
	 * milliseconds. getMedalList must not return null. Medals are stored under keys made of the
	 * field prefix plus the index, with the count under U_MEDAL_LIST_SIZE; for example, two medals
	 * produce U_MEDAL_NAME0, U_MEDAL_NAME1 and a size of 2.
	 */
	public void setUser(ABUser user) {
		Editor edit = mPrefs.edit();
		System.out.println("setUser uid = " + user.getUid());
		edit.putString(U_SESSION, user.getSession());
		edit.putLong(U_SESSION_AUTH_TIME, System.currentTimeMillis());
		edit.putString(U_ID, user.getUid());
		edit.putString(U_USER_EMAIL, user.getEmail());
		edit.putString(U_PWD, user.getPassword());
		edit.putString(U_SNS_ID, user.getSnsId());
		edit.putString(U_LOGIN_TYPE, user.getLogType());
		edit.putString(U_BALANCE_COINE, user.getBalanceCoin());
		edit.putString(U_TOTAL_COINE, user.getTotalCoin());
		edit.putString(U_LEVEL, user.getLevel());
		edit.putString(U_LEVEL_DESC, user.getLevelDesc());
		edit.putString(U_ICON, user.getIcon());
		edit.putString(U_SEX, user.getSex());
		edit.putString(U_USER_NAME, user.getUserName());
		edit.putString(U_TOTAL_SCORE, user.getTotalScore());
		edit.putString(U_PHONE, user.getPhone());
		edit.putString(U_GREEN_COIN, user.getGreenCoin());
		edit.putString(U_CURRENT_CARBON, user.getCurrentCarbon());
		edit.putString(U_TOTAL_CARBON, user.getTotalCarbon());
		edit.putString(U_CURRENT_CARBON_RANKING, user.getCurrentCarbonRanking());
		edit.putString(U_LAST_CARBON_RANKING, user.getLastCarbonRanking());
		edit.putString(U_CURRENT_CARBON_RANKING_PERCENT,
				user.getCurrentCarbonRankingPercent());
		edit.putBoolean(U_IS_CAN_EDIT_NAME, user.isCanEditName());
		edit.putBoolean(U_IS_CAN_EDIT_PASSWORD, user.isCanEditPassWord());
		edit.putBoolean(U_IS_PHONE_CHECKED, user.isPhoneChecked());
		edit.putBoolean(U_IS_JOIN_GREEN_TRIP, user.isJoinGreenTrip());
		// Keys for indexes at or past a smaller new count stay in the store from earlier saves.
		// getUser never reads them, because it loops only up to this stored count.
		edit.putInt(U_MEDAL_LIST_SIZE, user.getMedalList().size());
		for (int i = 0; i < user.getMedalList().size(); i++) {
			Medal medal = user.getMedalList().get(i);
			edit.putString(U_MEDAL_NAME + i, medal.getName());
			edit.putInt(U_MEDAL_SORT + i, medal.getSort());
			edit.putString(U_MEDAL_TIME + i, medal.getAddtime());
			edit.putString(U_MEDAL_ICON + i, medal.getPicUrl());
		}
		edit.commit();
	}

	/**
	 * Rebuilds a new ABUser from the keys setUser wrote. Missing strings become empty, except sex,
	 * which becomes "0"; missing booleans become false. Medals are appended to the list returned
	 * by the fresh user's getMedalList.
	 */
	public ABUser getUser() {
		ABUser user = new ABUser();
		user.setUid(getUId());
		user.setSession(getSession());
		user.setEmail(mPrefs.getString(U_USER_EMAIL, ""));
		user.setPassword(mPrefs.getString(U_PWD, ""));
		user.setSnsId(mPrefs.getString(U_SNS_ID, ""));
		user.setLoginType(mPrefs.getString(U_LOGIN_TYPE, ""));
		user.setBalanceCoin(mPrefs.getString(U_BALANCE_COINE, ""));
		user.setTotalCoin(mPrefs.getString(U_TOTAL_COINE, ""));
		user.setLevel(mPrefs.getString(U_LEVEL, ""));
		user.setLevelDesc(mPrefs.getString(U_LEVEL_DESC, ""));
		user.setIcon(mPrefs.getString(U_ICON, ""));
		user.setSex(mPrefs.getString(U_SEX, "0"));
		user.setUserName(mPrefs.getString(U_USER_NAME, ""));
		user.setTotalScore(mPrefs.getString(U_TOTAL_SCORE, ""));
		user.setPhone(mPrefs.getString(U_PHONE, ""));
		user.setGreenCoin(mPrefs.getString(U_GREEN_COIN, ""));
		user.setCurrentCarbon(mPrefs.getString(U_CURRENT_CARBON, ""));
		user.setTotalCarbon(mPrefs.getString(U_TOTAL_CARBON, ""));
		user.setCurrentCarbonRanking(mPrefs.getString(
				U_CURRENT_CARBON_RANKING, ""));
		user.setLastCarbonRanking(mPrefs
				.getString(U_LAST_CARBON_RANKING, ""));
		user.setCurrentCarbonRankingPercent(mPrefs.getString(
				U_CURRENT_CARBON_RANKING_PERCENT, ""));
		user.setCanEditName(mPrefs.getBoolean(
				U_IS_CAN_EDIT_NAME, false));
		user.setCanEditPassWord(mPrefs.getBoolean(
				U_IS_CAN_EDIT_PASSWORD, false));
		user.setPhoneChecked(mPrefs.getBoolean(
				U_IS_PHONE_CHECKED, false));
		user.setJoinGreenTrip(mPrefs.getBoolean(
				U_IS_JOIN_GREEN_TRIP, false));
		// With no size stored, or after logout writes 0, no medals are read.
		int listsize = mPrefs.getInt(U_MEDAL_LIST_SIZE, 0);
		for (int i = 0; i < listsize; i++) {
			Medal medal = new Medal();
			medal.setName(mPrefs.getString(U_MEDAL_NAME + i, ""));
			medal.setSort(mPrefs.getInt(U_MEDAL_SORT + i, 0));
			medal.setAddtime(mPrefs.getString(U_MEDAL_TIME + i, ""));
			medal.setPicUrl(mPrefs.getString(U_MEDAL_ICON + i, ""));
			user.getMedalList().add(medal);
		}

		return user;

	}

	/**
	 * Blanks the session, ids, credentials, coin and carbon values and ranking strings, sets the
	 * four flags false and the medal count to 0, all in one commit. Level, level description, sex,
	 * user name, total score and phone are not written here, so getUser after logout still returns
	 * them.
	 */
	public void logout() {
		Editor edit = mPrefs.edit();
		edit.putString(U_SESSION, "");
		edit.putString(U_SESSION_AUTH_TIME, "");
		edit.putString(U_ID, "");
		edit.putString(U_USER_EMAIL, "");
		edit.putString(U_PWD, "");
		edit.putString(U_SNS_ID, "");
		edit.putString(U_LOGIN_TYPE, "");
		edit.putString(U_ICON, "");
		edit.putString(U_BALANCE_COINE, "");
		edit.putString(U_TOTAL_COINE, "");
		edit.putString(U_GREEN_COIN, "");
		edit.putString(U_CURRENT_CARBON, "");
		edit.putString(U_TOTAL_CARBON, "");
		edit.putString(U_CURRENT_CARBON_RANKING, "");
		edit.putString(U_LAST_CARBON_RANKING, "");
		edit.putString(U_CURRENT_CARBON_RANKING_PERCENT, "");
		edit.putBoolean(U_IS_CAN_EDIT_NAME, false);
		edit.putBoolean(U_IS_CAN_EDIT_PASSWORD, false);
		edit.putBoolean(U_IS_PHONE_CHECKED, false);
		edit.putBoolean(U_IS_JOIN_GREEN_TRIP, false);
		edit.putInt(U_MEDAL_LIST_SIZE, 0);
		setLoggingStatus(false);
		// Editor changes are not visible to reads until commit, so getUId here still returns the
		// id being logged out.
		System.out.println("logout uid = " + getUId());
		edit.commit();
	}

	/**
	 * Only flips the in-memory field; nothing is committed.
	 */
	public void setDownloadOfflineDataDebugSwitch(boolean flag) {
		mIsDownloadOfflineDataDebugSwitchOpen = flag;
	}

	public boolean isDownloadOfflineDataDebugSwitch() {
		return mIsDownloadOfflineDataDebugSwitchOpen;
	}

	public void setGuidePageSwitch(boolean flag) {
		Editor edit = mPrefs.edit();
		edit.putBoolean(IS_SHOW_GUIDE_PAGE, flag);
		edit.commit();
	}

	public boolean isGuidePageShow() {
		// Defaults to true, so the guide shows until setGuidePageSwitch(false) is stored.
		return mPrefs.getBoolean(IS_SHOW_GUIDE_PAGE, true);
	}

	/**
	 * 备份兑换商品xml
	 * 
	 * @param xml
	 */
	public void setExchangeGoodsBackup(String xml) {
		// Stores the XML string as given; getExchangeGoodsXml returns it, or an empty string when
		// none is stored.
		Editor edit = mPrefs.edit();
		edit.putString(EXCHANGE_GOODS, xml);
		edit.commit();
	}
	
	/**
	 * 获取兑换商品xml备份
	 * 
	 * @return
	 */
	public String getExchangeGoodsXml(){
		return mPrefs.getString(EXCHANGE_GOODS, "");
	}
	
	public void setIsSurveyEntranceHide(boolean isHide){
		Editor edit = mPrefs.edit();
		edit.putBoolean(IS_SURVEY_ENTRANCE_HIDE, isHide);
		edit.commit();		
	}
	
	public boolean isSurveyEntranceHide(){
		// Defaults to false, so the entrance is shown until hidden.
		return mPrefs.getBoolean(IS_SURVEY_ENTRANCE_HIDE, false);
	}
	
	/**
	 * 安居报试用入口是否显示
	 * @return
	 */
	public boolean isShowJourneyReportPromptView() {
		// Defaults to true, so the entrance shows until it is set false.
		return mPrefs.getBoolean(IS_SHOW_JOURNEY_REPORT_PROMPT_VIEW, true);
	}

	/**
	 * 设置安居报试用入口是否显示
	 * @param isShow
	 */
	public void setIsShowJourneyReportPromptView(boolean isShow) {
		Editor edit = mPrefs.edit();
		edit.putBoolean(IS_SHOW_JOURNEY_REPORT_PROMPT_VIEW,isShow);
		edit.commit();
	}

	/**
	 * 清除安居报数据
	 */
	public void revoveJourneyReportData() {
		// Delegates to saveJourneyReportData with null, which blanks only the marker key. The
		// other report keys stay, but getJourneyReportData ignores them while the marker is empty.
		saveJourneyReportData(null);
	}

	/**
	 * 保存安居报数据
	 * 
	 * @param data
	 * 
	 */
	public synchronized void saveJourneyReportData(JourneyReportData data) {
		Editor edit = mPrefs.edit();
		if (data == null) {
			edit.putString("JourneyReportData", "");
			edit.commit();
		} else {
			// The marker is set to its own key name only so that it is non-empty;
			// getJourneyReportData tests nothing but its emptiness.
			edit.putString("JourneyReportData", "JourneyReportData");
			// The helpers add their keys to this same editor without committing, so the whole
			// record lands in the commit at the end.
			saveJourneyReportDataBusLine(edit, data.mBusLine);
			// 保存用户位置信息
			saveJourneyReportDataUserCurrentPosition(edit,data.mUserCurrentPosition);
			// 保存是否安居报有提醒
			edit.putBoolean("mIsSeeJourneyReportRecord",
					data.mIsSeeJourneyReportRecord);
			// 保存安居报是否结束
			edit.putBoolean("mIsFinish", data.mIsFinish);
			// 保存安居报是否获得奖励
			edit.putBoolean("mIsGetAward", data.mIsGetAward);
			// 保存安居报是不是换乘安居报
			edit.putBoolean("mIsTransferJourneyReport",
					data.mIsTransferJourneyReport);
			// 保存安居报起始站
			edit.putString("mJourneyReportStartStation",
					data.mJourneyReportStartStation);
			// 保存结束站
			edit.putString("mJourneyReportEndStation",
					data.getJourneyReportEndStation());
			// 保存速度百分比
			edit.putString("mSpeedPercent", data.mSpeedPercent);
			// 保存id
			edit.putString("mId", data.mId);
			// 保存剩余站点数
			edit.putInt("mUndoneStationCount", data.mUndoneStationCount);
			// 保存获得绿币
			edit.putInt("mAddCoin", data.mAddCoin);
			// 保存获得碳
			edit.putInt("mAddScore", data.mAddScore);
			// 保存安居报是否结束状态
			edit.putInt("mFinishFlag", data.mFinishFlag);
			// 保存经过站点数
			edit.putInt("mPassStationCount", data.mPassStationCount);
			// 保存帮助绿色出行人数
			edit.putInt("mHelpPeopleCount", data.mHelpPeopleCount);
			// 保存帮助交通状态流畅
			edit.putInt("mFlow", data.mFlow);
			// 保存帮助碳减量
			edit.putInt("mCarbon", data.mCarbon);
			// 保存速度
			edit.putFloat("mSpeed", data.getAverageSpeed());
			// 保存剩余距离
			edit.putFloat("mUndoneDistance", data.mUndoneDistance);
			// 保存总距离
			edit.putFloat("mTotalDistance", data.getGoneDistance());
			// 预计到达时间
			edit.putLong("mExpectedArriveTime", data.mExpectedArriveTime);
			// 保存时间
			edit.putLong("mElapsedTime", data.getGoneTime());
			// A single commit writes the marker and all fields together.
			edit.commit();
		}
	}

	/**
	 * 获取安居报数据
	 * 
	 * @return
	 * 
	 */
	public JourneyReportData getJourneyReportData() {
		// Returns null while the marker is empty; otherwise reads back the fields from the keys
		// saveJourneyReportData writes. A missing expected arrival time comes back as -1 and other
		// missing numbers as 0.
		String journeyReportData = mPrefs.getString("JourneyReportData", "");
		JourneyReportData data = null;
		if (TextUtils.isEmpty(journeyReportData)) {
			data = null;
		} else {
			data = new JourneyReportData();
			// 读取线路信息
			data.mBusLine = getJourneyReportDataBusLine(mPrefs);
			// 读取用户当前位置和站点信息
			data.mUserCurrentPosition = getJourneyReportDataUserCurrentPosition(mPrefs);
			// 读取位置是否有提醒
			data.mIsSeeJourneyReportRecord = mPrefs.getBoolean(
					"mIsSeeJourneyReportRecord", false);
			// 读取安居报是否结束
			data.mIsFinish = mPrefs.getBoolean("mIsFinish", false);
			// 读取安居报是否获得奖励
			data.mIsGetAward = mPrefs.getBoolean("mIsGetAward",
					false);
			// 读取安居报是不是换乘安居报
			data.mIsTransferJourneyReport = mPrefs.getBoolean(
					"mIsTransferJourneyReport", false);
			// 起始站
			data.mJourneyReportStartStation = mPrefs.getString(
					"mJourneyReportStartStation", "");
			// 结束站
			data.setJourneyReportEndStation(mPrefs.getString(
					"mJourneyReportEndStation", ""));
			// 速度百分比
			data.mSpeedPercent = mPrefs.getString("mSpeedPercent", "");
			// Id
			data.mId = mPrefs.getString("mId", "");
			// 剩余站数
			data.mUndoneStationCount = mPrefs.getInt("mUndoneStationCount",
					0);
			// 读取完成状态
			data.mFinishFlag = mPrefs.getInt("mFinishFlag", 0);
			// 读取获得绿币
			data.mAddCoin = mPrefs.getInt("mAddCoin", 0);
			// 读取获得碳
			data.mAddScore = mPrefs.getInt("mAddScore", 0);
			// 读取经过站点数
			data.mPassStationCount = mPrefs.getInt("mPassStationCount", 0);
			// 读取帮助绿色出行人数
			data.mHelpPeopleCount = mPrefs.getInt("mHelpPeopleCount", 0);
			// 读取帮助交通状态流畅
			data.mFlow = mPrefs.getInt("mFlow", 0);
			// 读取帮助碳减量
			data.mCarbon = mPrefs.getInt("mCarbon", 0);
			// 速度
			data.setAverageSpeed(mPrefs.getFloat("mSpeed", 0.f));
			// 剩余距离
			data.mUndoneDistance = mPrefs.getFloat("mUndoneDistance", 0.f);
			// 总距离
			data.setGoneDistance(mPrefs.getFloat("mTotalDistance", 0.f));
			// 预计到达时间
			data.mExpectedArriveTime = mPrefs.getLong("mExpectedArriveTime",
					-1);
			// 用时时间
			data.setGoneTime(mPrefs.getLong("mElapsedTime", 0));
			// 读取完成状态
			data.mFinishFlag = mPrefs.getInt("mFinishFlag", 0);
		}
		return data;
	}
/*------------------------------------------------
 * 保存读取 安居报　用户位置信息
 * -----------------------------------------------*/
	private UserCurrentPosition getJourneyReportDataUserCurrentPosition(
			SharedPreferences perf) {
		// Rebuilds the position from the keys saveJourneyReportDataUserCurrentPosition writes;
		// both station distances come back as -1 when never saved.
		UserCurrentPosition userCurrentPosition = new UserCurrentPosition();
		// 当前用户位置
		userCurrentPosition.mLocation = getUserCurrentPositionLocation(perf);
		// 到达下一站
		userCurrentPosition.mIsArriveNextStation = perf.getBoolean(
				"mIsArrive", false);
		// 下一站
		userCurrentPosition.mNextStation = getUserCurrentPositionNextStation(perf);
		// 距离下一站
		userCurrentPosition.mNextStationDistance = perf.getInt(
				"mNextStationDistance", -1);
		// 最近站点
		userCurrentPosition.mNearestStation = getUserCurrentNearestStation(perf);
		// 距离最近站点距离
		userCurrentPosition.mNearestStationDis = perf.getInt(
				"mNearestStationDis", -1);
		return userCurrentPosition;
	}

	/**
	 * Puts into the caller's editor without committing; the commit happens in
	 * saveJourneyReportData.
	 */
	private void saveJourneyReportDataUserCurrentPosition(Editor edit,
			UserCurrentPosition userCurrentPosition) {
		// 保存当前用户位置
		saveUserCurrentPositionLocation(edit, userCurrentPosition.mLocation);
		// 保存下一站
		saveUserCurrentPositionNextStation(edit,
				userCurrentPosition.mNextStation);
		// 保存是否到达下一个站
		edit.putBoolean("mIsArrive", userCurrentPosition.mIsArriveNextStation);
		// 保存距离选中站点
		edit.putInt("mNextStationDistance",
				userCurrentPosition.mNextStationDistance);
		// 保存距离最近站点
		saveUserCurrentNearestStation(edit, userCurrentPosition.mNearestStation);
		// 保存距离最近站点距离
		edit.putInt("mNearestStationDis",
				userCurrentPosition.mNearestStationDis);
	}
	/*------------------------------------------------
	 * 保存读取 安居报　用户当前位置
	 * -----------------------------------------------*/
		/**
		 * SharedPreferences 当前用户位置
		 * 
		 * @param editor
		 * @param mLocation
		 */
		private void saveUserCurrentPositionLocation(Editor editor,
				Location mLocation) {
			// Coordinates are narrowed from double to float, which keeps about seven significant
			// digits. Near 116 degrees the float step is 2^-17, about 0.0000076 degrees, so the
			// value read back can differ from the original by up to half that step.
			editor.putFloat("lon", (float) mLocation.getLongitude());
			editor.putFloat("lat", (float) mLocation.getLatitude());
			// The location's time is saved so getUserCurrentPositionLocation can restore it.
			editor.putLong("userCurrentPositionLocation_time", mLocation.getTime());
			P.log2File("保存当前位置坐标："+mLocation.getLongitude()+","+mLocation.getLatitude());
		}

		/**
		 * 读取 当前用户位置
		 */
		private Location getUserCurrentPositionLocation(SharedPreferences perf) {
			// Builds a Location with an empty provider name; absent coordinates become 0,0.
			Location location = new Location("");
			location.setLongitude(perf.getFloat("lon", 0f));
			location.setLatitude(perf.getFloat("lat", 0f));
			// When no time has been saved, the current time is used instead.
			location.setTime(perf.getLong("userCurrentPositionLocation_time", System.currentTimeMillis()));
			P.log2File("SettingManager获取当前位置坐标："+location.getLongitude()+","+location.getLatitude());
			return location;
		}
/*------------------------------------------------
 * 保存读取 安居报　用户下一站
 * -----------------------------------------------*/
	/**
	 * SharedPreferences 用户下一站
	 * 
	 * @param edit
	 * @param nextStation
	 */
	private void saveUserCurrentPositionNextStation(Editor edit,
			Station nextStation) {
		// 保存下一站名称
		if (!TextUtils.isEmpty(nextStation.mStationName)) {
			// The name is put only when non-empty. An empty name leaves whatever name an earlier
			// save stored, and the read back returns that name.
			edit.putString("nextStationName", nextStation.mStationName);
		}
		// 保存下一站位置坐标
		edit.putString("nextStationXY", nextStation.xy);
		// 保存下一站编码
		edit.putInt("nextStationNum", nextStation.mNum);
	}

	/**
	 * 读取 用户下一站
	 */
	private Station getUserCurrentPositionNextStation(SharedPreferences perf) {
		// Missing keys give an empty name, an empty coordinate string and the number 0.
		Station station = new Station();
		station.mStationName = perf.getString("nextStationName", "");
		station.xy = perf.getString("nextStationXY", "");
		station.mNum = perf.getInt("nextStationNum", 0);
		return station;
	}
	
/*------------------------------------------------
 *  保存读取 安居报　用户最近站点
 * -----------------------------------------------*/
	/**
	 * SharedPreferences 用户最近站点
	 * 
	 * @param edit
	 * @param nearestStation
	 */
	private void saveUserCurrentNearestStation(Editor edit,
			Station nearestStation) {
		// 保存最近站点名称
		if (!TextUtils.isEmpty(nearestStation.mStationName)) {
			// As with the next station, an empty name leaves the previously stored name under this
			// key.
			edit.putString("nearestStationName", nearestStation.mStationName);
		}
		edit.putString("nearestStationXY", nearestStation.xy);
		// 保存最近站点编码
		edit.putInt("nearestStationNum", nearestStation.mNum);
	}

	/**
	 * 读取 用户最近站点
	 */
	private Station getUserCurrentNearestStation(SharedPreferences perf) {
		// Missing keys give empty strings and 0.
		Station station = new Station();
		station.mStationName = perf.getString("nearestStationName", "");
		station.xy = perf.getString("nearestStationXY", "");
		station.mNum = perf.getInt("nearestStationNum", 0);
		return station;
	}
	/*-----------------------------------------------
	 * 安居报线路信息保存读取
	 * ----------------------------------------------*/
	/**
	 * SharedPreferences 线路信息
	 * 
	 * @param edit
	 * @param busLine
	 */
	private void saveJourneyReportDataBusLine(Editor edit, BusLine busLine) {

		// 保存路线编号
		edit.putString("lineId", busLine.lineId);
		// 线路名称
		edit.putString("busName", busLine.busName);
		// 路线信息
		edit.putString("busInfo", busLine.busInfo);
		// 所有站点名称
		edit.putString("passDepotName", busLine.passDepotName);
		// 站点数目
		edit.putInt("passDepotCount", busLine.passDepotCount);
		// 所有站点坐标
		edit.putString("passDepotCoordinate", busLine.getPassDepotCoordinate());
		//所有线路坐标
		edit.putString("coordinateList", busLine.coordinateList);
		//经过的站点编号
		edit.putString("statPos", busLine.statPos);
	}

	/** 读取 线路信息 */
	private BusLine getJourneyReportDataBusLine(SharedPreferences prefer) {
		// Reads the keys saveJourneyReportDataBusLine writes. Station names and coordinates go
		// through setters and the rest go straight into fields; missing values come back as empty
		// strings or a count of 0.
		BusLine busLine = new BusLine();
		// 路线编号
		busLine.lineId = prefer.getString("lineId", "");
		// 线路名称
		busLine.busName = prefer.getString("busName", "");
		// 线路信息
		busLine.busInfo = prefer.getString("busInfo", "");
		// 所有站点名称
		busLine.setPassDepotName(prefer.getString("passDepotName", ""));
		// 站点数目
		busLine.passDepotCount = prefer.getInt("passDepotCount", 0);
		// 所有站点坐标
		busLine.setPassDepotCoordinate(prefer.getString("passDepotCoordinate",
				""));
		//所有线路坐标
		busLine.coordinateList = prefer.getString("coordinateList", "");
		//经过的站点编号
		busLine.statPos = prefer.getString("statPos", "");
		return busLine;
	}
	
	/*------------------------------------------------
	 * 保存读取 安居报　配置(局部保存，不需要做全部保存)
	 * -----------------------------------------------*/
	/** 获取 地图上画公交线路的时候，公交模式行车的时候的最大距离 */
	public int getLineMaxDistance(int defaultLineMaxDistance) {
		// Each getter in this group returns the stored override when one exists and otherwise the
		// caller's default, so the caller owns the fallback value. All keys in the group share the
		// "JourneyReportConfig_" prefix.
		return mPrefs.getInt("JourneyReportConfig_getLineMaxDistance", defaultLineMaxDistance);
	}
	
	/**
	 * Written under the same key getLineMaxDistance reads.
	 */
	public void setLineMaxDistance(int lineMaxDistance) {
		Editor edit = mPrefs.edit();
		edit.putInt("JourneyReportConfig_getLineMaxDistance", lineMaxDistance);
		edit.commit();		
	}

	/** 线路下车最大距离
	 * @param defaultVal 未保存时使用的默认值
	 * @return */
	public int getOffLineMaxDistance(int defaultVal) {
		// Returns defaultVal until a value has been stored under this key.
		return mPrefs.getInt("JourneyReportConfig_getOffLineMaxDistance", defaultVal);
	}

	/**
	 * 切换到下一站半径 
	 * @param defaultVal 未保存时使用的默认值
	 * @return
	 */
	public int getArrivedStationRadius(int defaultVal) {
		return mPrefs.getInt("JourneyReportConfig_getArrivedStationRadius", defaultVal);
	}

	/**
	 * 换乘线路最大下车距离
	 * @param defalutOffStationRadius
	 * @return
	 */
	public int getOffStationRadius(int defalutOffStationRadius) {
		return mPrefs.getInt("JourneyReportConfig_getOffStationRadius", defalutOffStationRadius);
	}

	/**
	 * 查询GPS的时间
	 * @param defaultQueryGpsInterval
	 * @return
	 */
	public int getQueryGpsInterval(int defaultQueryGpsInterval) {
		// Follows the same override-or-default rule as the other configuration getters.
		return mPrefs.getInt("JourneyReportConfig_getQueryGpsInterval", defaultQueryGpsInterval);
	}

	/**
	 * 从等待到开始折中时间
	 * @param defaultValue
	 * @return
	 */
	public int getThresholdWaiting2Normal(int defaultValue) {
		return mPrefs.getInt("JourneyReportConfig_getThresholdWaiting2Normal", defaultValue);
	}
	
	/**
	 * Overrides the value getThresholdWaiting2Normal returns.
	 */
	public void setThresholdWaiting2Normal(int thresholdWaiting2Normal) {
		Editor edit = mPrefs.edit();
		edit.putInt("JourneyReportConfig_getThresholdWaiting2Normal", thresholdWaiting2Normal);
		edit.commit();		
	}

	/**
	 * 等待状态距离判断
	 * @param defaultValue
	 * @return
	 */
	public int getWaitingMaxDistance(int defaultValue) {
		return mPrefs.getInt("JourneyReportConfig_getWaitingMaxDistance", defaultValue);
	}

	/**
	 * 两次上报之间的最小距离
	 * @param defaultValue
	 * @return
	 */
	public int getMinDistanceBetweenTwoReports(int defaultValue) {
		// Uses a prefixed key, separate from the "MinDistanceBetweenTwoReports" key that
		// setReportConfig writes, so the two values are stored independently.
		return mPrefs.getInt("JourneyReportConfig_getMinDistanceBetweenTwoReports", defaultValue);
	}

	public int getCanReportMaxDistance(int defaultValue) {
		// Pairs with setCanReportMaxDistance below, which writes the same key.
		return mPrefs.getInt("JourneyReportConfig_getCanReportMaxDistance", defaultValue);
	}
	
	public void setCanReportMaxDistance(int canReportMaxDistance) {
		Editor edit = mPrefs.edit();
		edit.putInt("JourneyReportConfig_getCanReportMaxDistance", canReportMaxDistance);
		edit.commit();		
	}

	public int getCannotreportMaxTime(int defValue) {
		// Pairs with setCannotreportMaxTime below, which writes the same key.
		return mPrefs.getInt("JourneyReportConfig_getCannotreportMaxTime", defValue);
	}
	public void setCannotreportMaxTime(int cannotreportMaxTime) {
		Editor edit = mPrefs.edit();
		edit.putInt("JourneyReportConfig_getCannotreportMaxTime", cannotreportMaxTime);
		edit.commit();		
	}
	
	
	
	/*------------------------------------------------
	 * 保存读取 安居报　连续安居报
	 * -----------------------------------------------*/
	/**
	 * 保存连续安居报数据
	 * @param data
	 * 
	 */
	public void saveContinueJourneyReportData(ContinueJourneyReportData data) {
		// Uses the same marker scheme as saveJourneyReportData: null blanks the marker; otherwise
		// the marker is set to its own key name and the five fields are committed together. Only
		// the XML string of the transfer data is stored, and the getter rebuilds the parsed form
		// from it.
		Editor edit = mPrefs.edit();
		if (data == null) {
			edit.putString("ContinueJourneyReportData", "");
			edit.commit();
		} else {
			edit.putString("ContinueJourneyReportData", "ContinueJourneyReportData");
			edit.putBoolean("mIsInitSuccess", data.isInitSuccess());
			edit.putInt("mTransferIndex", data.getTransferIndex());
			edit.putInt("mTransferSegmentIndex", data.getTransferSegmentIndex());
			edit.putString("mFrom", data.getFrom());
			edit.putString("mBusClusterDataXML", data.getBusClusterDataXML());
			edit.commit();
		}
	}

	/**
	 * 获取连续安居报数据
	 * @return
	 * 
	 */
	public ContinueJourneyReportData getContinueJourneyReportData() {
		// Returns null while the marker is empty. Otherwise it restores the stored fields and
		// parses the saved XML with TransferList.CreateFromSQLData.
		String journeyReportData = mPrefs.getString("ContinueJourneyReportData", "");
		ContinueJourneyReportData data = null;
		if (TextUtils.isEmpty(journeyReportData)) {
			data = null;
		} else {
			data = new ContinueJourneyReportData();
			data.setIsInitSuccess(mPrefs.getBoolean("mIsInitSuccess", false));
			data.setTransferIndex(mPrefs.getInt("mTransferIndex", 0));
			data.setTransferSegmentIndex(mPrefs.getInt("mTransferSegmentIndex",0));
			data.setFrom(mPrefs.getString("mFrom", ""));
			data.setBusClusterDataXML(mPrefs.getString("mBusClusterDataXML",""));
			TransferList mTransferList = TransferList.CreateFromSQLData(data.getBusClusterDataXML());
			// Only the first transfer in the parsed list is attached. If parsing yields null or an
			// empty list, the bus cluster data is left as the new object has it.
			if(mTransferList != null && mTransferList.transferList.size() > 0){
				data.setBusClusterData(mTransferList.transferList.get(0));
			}
		}
		return data;
	}
	
	/**
	 * Stores the localized display text, not a resource id; the two getters below map it back.
	 */
	public void setJourneyReportRandomName(String name){
		Editor edit = mPrefs.edit();
		edit.putString("JourneyReportRandomName", name);
		edit.commit();		
	}
	
	public String getJourneyReportRandomName(){
		return mPrefs.getString("JourneyReportRandomName", "");
	}

	/**
	 * Resolves which of three names to show. When none is stored, it picks one from the device
	 * IMEI and stores it, so the choice stays the same for the device. The stored text is then
	 * compared with the current localized strings; text that matches neither report nor journey,
	 * such as text saved under another language, maps to navigation.
	 */
	public int getJourneyReportRandomNameResId(Activity activity) {
		String name = getJourneyReportRandomName();
		int nameId = 0;
		if(TextUtils.isEmpty(name)){
			int imeiSum = 0;
			String imei = AbbusApplication.getInstance().getDeviceManager().getIMEI();
			if(!TextUtils.isEmpty(imei)){
				for(int i = 0;i < imei.length();i++){
					// Sums the char codes of the IMEI. Example: IMEI "123" gives 49+50+51 = 150,
					// and 150 % 3 = 0 selects report; a sum of 151 selects journey and 152 selects
					// navigation.
					imeiSum += imei.charAt(i);
				}
				int index = imeiSum % 3;
				switch(index){
				case 0:
					name = activity.getString(R.string.report);
					break;
				case 1:
					name = activity.getString(R.string.journey);
					break;
				default:
					name = activity.getString(R.string.navigation);
					break;
				}
			}else{
				// Without an IMEI, report is chosen.
				name = activity.getString(R.string.report);
			}
			// Saved so that later calls, including getJourneyReportRandomDrawableResId, skip the
			// selection and reuse this name.
			setJourneyReportRandomName(name);
		}
		if(name.equals(activity.getString(R.string.report))){
			nameId = R.string.report;
		}else if(name.equals(activity.getString(R.string.journey))){
			nameId = R.string.journey;
		}else{
			nameId = R.string.navigation;
		}
		return nameId;
	}
	/**
	 * Shares the stored name and the same IMEI-based selection with
	 * getJourneyReportRandomNameResId, so whichever runs first settles the choice for both. It
	 * then maps that name to an icon resource.
	 */
	public int getJourneyReportRandomDrawableResId(Activity activity) {
		String name = getJourneyReportRandomName();
		int iconId = 0;
		if(TextUtils.isEmpty(name)){
			int imeiSum = 0;
			String imei = AbbusApplication.getInstance().getDeviceManager().getIMEI();
			if(!TextUtils.isEmpty(imei)){
				for(int i = 0;i < imei.length();i++){
					imeiSum += imei.charAt(i);
				}
				int index = imeiSum % 3;
				switch(index){
				case 0:
					name = activity.getString(R.string.report);
					break;
				case 1:
					name = activity.getString(R.string.journey);
					break;
				default:
					name = activity.getString(R.string.navigation);
					break;
				}
			}else{
				name = activity.getString(R.string.report);
			}
			setJourneyReportRandomName(name);
		}
		if(name.equals(activity.getString(R.string.report))){
			iconId = R.drawable.ic_split_btn_report;
		}else if(name.equals(activity.getString(R.string.journey))){
			iconId = R.drawable.ic_split_btn_journey;
		}else{
			iconId = R.drawable.ic_split_btn_report;
		}
		return iconId;
	}
	/** 判断此时是否换乘安居报或过街不迷糊首次统计 */
	public boolean isTransferOrLineDetailJourneyReportFirstStatistics() {
		// 默认true
		return mPrefs.getBoolean(IS_TRANSFER_OR_LINE_DETAIL_JOURNEY_REPORT_FIRST_CLICK, true);
	}

	/** 设置是否统计 */
	public void setTransferOrLineDetailJourneyReportFirstStatistics(boolean value) {
		// Stored under the key that isTransferOrLineDetailJourneyReportFirstStatistics reads with
		// a default of true.
		Editor edit = mPrefs.edit();
		edit.putBoolean(IS_TRANSFER_OR_LINE_DETAIL_JOURNEY_REPORT_FIRST_CLICK, value);
		edit.commit();
	}

	/**
	 * 保存上报规则设置
	 * @param result
	 */
	public void setReportConfig(ReportConfig result) {
		// Keys here have no prefix, so they are separate from the "JourneyReportConfig_" values
		// above even where the names overlap.
		Editor edit = mPrefs.edit();
		edit.putBoolean("Avaliable", result.isAvaliable());
		edit.putBoolean("PrivateCollectAvaliable", result.isPrivateCollectAvaliable());
		edit.putInt("AmountOfCycleToCalculateSpeed", result.getAmountOfCycleToCalculateSpeed());
		edit.putString("DistanceToStationWhileArrivalInAndroid", result.getDistanceToStationWhileArrivalInAndroid());
		edit.putInt("AutoRefreshTime", result.getAutoRefreshTime());
		edit.putInt("MaxDistanceToLineToEnterReport", result.getMaxDistanceToLineToEnterReport());
		edit.putInt("MaxValidDistanceToLine", result.getMaxValidDistanceToLine());
		edit.putInt("MinDistanceBetweenTwoReports", result.getMinDistanceBetweenTwoReports());
		edit.putInt("StopReportDistanceToLine", result.getStopReportDistanceToLine());
		edit.putInt("UnreportStatusMaxDuration", result.getUnreportStatusMaxDuration());
		edit.putInt("WaitingMaxDuration", result.getWaitingMaxDuration());
		edit.putInt("WaitingStatusMaxSpeed", result.getWaitingStatusMaxSpeed());
		edit.commit();
	}

	/**
	 * 获取上报规则设置（默认值）
	 * @return
	 */
	public ReportConfig getReportConfig() {
		// Always returns a filled object. Fields never saved take the literal defaults, for
		// example AutoRefreshTime 15000 and AmountOfCycleToCalculateSpeed 4, and both availability
		// flags are false until setReportConfig stores them.
		ReportConfig result = new ReportConfig();
		result.setAvaliable(mPrefs.getBoolean("Avaliable",false));
		result.setPrivateCollectAvaliable(mPrefs.getBoolean("PrivateCollectAvaliable",false));
		result.setAmountOfCycleToCalculateSpeed(mPrefs.getInt("AmountOfCycleToCalculateSpeed",4));
		result.setDistanceToStationWhileArrivalInAndroid(mPrefs.getString("DistanceToStationWhileArrivalInAndroid",""));
		result.setAutoRefreshTime(mPrefs.getInt("AutoRefreshTime",15000));
		result.setMaxDistanceToLineToEnterReport(mPrefs.getInt("MaxDistanceToLineToEnterReport",400));
		result.setMaxValidDistanceToLine(mPrefs.getInt("MaxValidDistanceToLine",250));// m
		result.setMinDistanceBetweenTwoReports(mPrefs.getInt("MinDistanceBetweenTwoReports",200));// m
		result.setStopReportDistanceToLine(mPrefs.getInt("StopReportDistanceToLine",600));// m
		result.setUnreportStatusMaxDuration(mPrefs.getInt("UnreportStatusMaxDuration",600));// s
		result.setWaitingMaxDuration(mPrefs.getInt("WaitingMaxDuration",1800));// s
		result.setWaitingStatusMaxSpeed(mPrefs.getInt("WaitingStatusMaxSpeed",3));// m/s
		return result;
	}

	/**
	 * 设置登出后(登录前)获取的绿币
	 * @param coin
	 */
	public void setLogoutCoin(int coin) {
		// login() writes 0 here, so the count kept while logged out is cleared when a user logs
		// in.
		Editor edit = mPrefs.edit();
		edit.putInt(LOGOUT_COIN, coin);
		edit.commit();
	}
	
	/**
	 * 获取登入前的绿币数
	 * @return
	 */
	public int getLogoutCoin() {
		// Returns 0 until something is stored, and again after a login.
		return mPrefs.getInt(LOGOUT_COIN, 0);
	}
	
	/**
	 * 设置登出后(登录前)获取的碳减量
	 * @param carbon
	 */
	public void setLogoutCarbon(int carbon) {
		Editor edit = mPrefs.edit();
		edit.putInt(LOGOUT_CARBON, carbon);
		edit.commit();
	}
	
	/**
	 * 获取登入前的碳减量
	 * @return
	 */
	public int getLogoutCarbon() {
		// Returns 0 until something is stored, and again after a login.
		return mPrefs.getInt(LOGOUT_CARBON, 0);
	}

	/**
	 * 设置推送所需Appid
	 * @param appId
	 */
	public void setPushAppId(String appId) {
		// Read back by getPushAppId, which returns an empty string when unset.
		Editor edit = mPrefs.edit();
		edit.putString(PUSH_APP_ID, appId);
		edit.commit();
	}

	/**
	 * 获取推送所需PushID
	 * @return
	 */
	public String getPushAppId() {
		return mPrefs.getString(PUSH_APP_ID, "");
	}

	/**
	 * Returns the one recorder created in the constructor; it is not rebuilt per call.
	 */
	public GreenTripDataRecorder getGreenTripDataRecorder(){
		return mGreenTripDataRecorder;
	}

	/**
	 * @param isOpen
	 */
	public void setIsWifiAutoUpdateOfflineData(boolean isOpen) {
		Editor editor = mPrefs.edit();
		editor.putBoolean(IS_WIFI_AUTO_UPDATE_OFFLINE_DATA, isOpen);
		editor.commit();
	}
	/**
	 * Wifi条件下自动更新离线数据开关是否打开
	 * @return
	 */
	public boolean isWifiAutoUpdateOfflineDataSwitchOpen() {
		// Defaults to false, so automatic updates stay off until enabled.
		return mPrefs.getBoolean(IS_WIFI_AUTO_UPDATE_OFFLINE_DATA, false);
	}
	public int getReminderDistanceIndex(){
		// Falls back to AbbusSettings.REMINDER_DEFAULT_DISTANCE_INDEX until an index is stored.
		return mPrefs.getInt(REMINDER_DISTNACE_INDEX, AbbusSettings.REMINDER_DEFAULT_DISTANCE_INDEX);
	}
	
	public void setReminderDistanceIndex(int index){
		Editor edit = mPrefs.edit();
		edit.putInt(REMINDER_DISTNACE_INDEX, index);
		edit.commit();
	}
	
	public void setReminderTypeIndex(int index) {
		Editor edit = mPrefs.edit();
		edit.putInt(REMINDER_TYPE_INDEX, index);
		edit.commit();
	}

	/**
	 * get reminder type index.
	 * @return
	 */
	public int getReminderTypeIndex() {
		return mPrefs.getInt(REMINDER_TYPE_INDEX, AbbusSettings.REMINDER_DEFAULT_TYPE_INDEX);
	}

	/**
	 * set reminder ringtone uri.
	 * @param uri
	 */
	public void setReminderSong(Uri uri) {
		Editor edit = mPrefs.edit();
		// A null Uri is stored as an empty string, which counts as a present value, so
		// getReminderSong then parses "" instead of using its default.
		edit.putString(REMINDER_SONG, uri == null ? "" : uri.toString());
		edit.commit();
	}

	/**
	 * get reminder ringtone uri.
	 * @return
	 */
	public Uri getReminderSong() {
		// The default string is used only when the key has never been written.
		return Uri.parse(mPrefs.getString(REMINDER_SONG, "content://media/internal/audio/media/40"));
	}
	/**
	 * The crash text is stored under this key, and its time and city under this key plus "_time"
	 * and "_city".
	 */
	private static final String CRASH_INFO = "crashInfo";
	private static final String IS_SHOW_TRANSFER_LIST_TIME_PROMPT = "transfer_list_activity_prompt_time_selector";
	/**
	 * @param infoStr
	 */
	public void setCrashInfo(String infoStr) {
		Editor edit = mPrefs.edit();
		edit.putString(CRASH_INFO, infoStr);
		// The time is in whole seconds, not milliseconds. The city comes from getCity, so the
		// fallback name is recorded when no city has been chosen.
		edit.putLong(CRASH_INFO + "_time", System.currentTimeMillis() / 1000);
		edit.putString(CRASH_INFO + "_city", getCity());
		edit.commit();
	}
	/**
	 * clean crash info.
	 */
	public void clearCrashInfo() {
		// Writes an empty string, which also refreshes the time and city keys; getCrashInfo then
		// returns null.
		setCrashInfo("");
	}
	
	/**
	 * get crash info.
	 * @return
	 */
	public CrashInfo getCrashInfo() {
		// Returns null while the stored text is empty; otherwise the time comes back in seconds,
		// as written by setCrashInfo.
		String info = mPrefs.getString(CRASH_INFO, "");
		CrashInfo crashInfo = null;
		if (TextUtils.isEmpty(info)) {
			crashInfo = null;
		} else {
			crashInfo = new CrashInfo();
			crashInfo.mInfo = info;
			crashInfo.mTime = mPrefs.getLong(CRASH_INFO + "_time", 0);
			crashInfo.mCity = mPrefs.getString(CRASH_INFO + "_city", "");
		}
		return crashInfo;		
	}

	/**
	 * set transfer list time prompt.
	 * @param b
	 */
	public void setTransferListTimePromptVisibility(boolean b) {
		Editor edit = mPrefs.edit();
		edit.putBoolean(IS_SHOW_TRANSFER_LIST_TIME_PROMPT, b);
		edit.commit();
	}
	
	/**
	 * is want to shown transfer list time prompt;
	 * @return
	 */
	public boolean isShowTransferListTimePrompt() {
		// Defaults to true, so the prompt shows until it is set false.
		return mPrefs.getBoolean(IS_SHOW_TRANSFER_LIST_TIME_PROMPT, true);
	}
}
