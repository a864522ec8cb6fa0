/*
 * Shared string keys and action names for Intents and broadcasts, plus integer request codes and
 * account-type tags. A sender and a receiver match only when both use the same string value, so
 * each value here is what must stay fixed. The field name does not have to match the value.
 * BrowserWebActivity reads the web extras near the end of the class. The other constants are only
 * declared here.
 */
package com.draronia.abbus.bus;

public class AbbusIntent {
	/**
	 * Key for a push message carried in an Intent's extras; Bundle lookups compare the key string
	 * exactly.
	 */
	public final static String EXTRA_PUSH_MESSAGE = "EXTRA_PUSH_MESSAGE";
	
	/**
	 * Receivers and intent filters match on this string value, not on the field name, so code
	 * should refer to it through this constant.
	 */
	public final static String ACTION_SWITCH_CITY = "com.draronia.abbus.repace.history.cursor";
	
	/**
	 * Start and end keys are separate extras, so one Intent can carry either one or both.
	 */
	public final static String EXTRA_SET_START = "extra_set_start";
	public final static String EXTRA_SET_END = "extra_set_end";

	public final static String EXTRA_HOME_ADDRESS = "com.draronia.abbus.extra.home.address";
	
	/**
	 * Request from 
	 */
	public final static String EXTRA_FROM = "EXTRA_FROM";
	
	/**
	 * EXTRA for LineDetailActivity content string.
	 */
	public final static String EXTRA_LINE = "EXTRA_LINE";
	/**
	 * Plain key without a package prefix, so it could clash with another extra of the same text in
	 * the same Bundle.
	 */
	public final static String EXTRA_STATION = "EXTRA_STATION";
	
	
	/***
	 * EXTRA for StationDetailActivity content String.
	 */
	public final static String EXTRA_TRANSFER_STATION = "EXTRA_TRANSFER_STATION";
	
	/**
	 * Used alongside EXTRA_TRANSFER_STATION, so a transfer screen can receive both a station and
	 * an end station in one Intent.
	 */
	public static final String EXTRA_TRANSFER_END_STATION = "EXTRA_TRANSFER_END_STATION";
	
	public final static String EXTRA_TRANSFER_BUS_LIST = "EXTRA_TRANSFER_BUS_LIST";
	
	/**
	 * The only lowercase key in this group; Bundle keys are case-sensitive, so "LOGSRC" would not
	 * find it.
	 */
	public final static String EXTRA_LOGSRC = "logsrc";
	
	//个人数据汇报专用
	public final static String QQ = "qq";
	public final static String SINA = "sina";
	
	/**
	 * The value differs from the field name, so any receiver registered with the literal text must
	 * use exactly this value.
	 */
	public static final String ACTION_USER_LOGIN_OR_OUT = "ACTION_USER_LOGIN_OUT";

	public static final String ACTION_REFRESH_NEW_VERSION_ICON = "com.draronia.abbus.action.refresh.new_version_icon";

	public static final String ACTION_REFRESH_REMINDER_ICON = "com.draronia.abbus.action.refresh.reminder.icon";

	public static final String ACTION_REFRESH_MORE_RECEIVER = "com.draronia.abbus.action.refresh.more..receiver";

	public static final String ACTION_SHOW_EASY_GO_HOME_RECEIVER = "com.draronia.abbus.action.easy.go.home.receiver";

	public static final String ACTION_REFRESH_SEARCH_MODE = "ACTION_REFRESH_SEARCH_MODE";
	
	/**
	 * 组队广播接收
	 */
	public static final String EXTRA_GROUP_JOIN_RECEIVER = "EXTRA_GROUP_JOIN_RECEIVER";

	/**
	 * 换乘查询接收
	 */
	public static final String EXTRA_TRANSFER_SEARCH_PARAMS = "transferSearchParams";

	//线路数量标识
	public static final String EXTRA_CURRENT_POS = "current_pos";

	//下载管理数量接收参数
	public static final String EXTRA_DOWNLOAD_MANAGER_ACTIVITY_DATA = "EXTRA_DOWNLOAD_MANAGER_ACTIVITY_DATA";
	
	//换乘查询 经过路线 详细数据
	public static final String EXTRA_TRANSFER_CLUSTER_DATA = "EXTRA_TRANSFER_CLUSTER_DATA";
	public static final String EXTRA_CARISWHERE_REQUEST_DATA = "EXTRA_CARISWHERE_REQUEST_DATA";
	
	/**
	 * Request codes passed with startActivityForResult come back unchanged in onActivityResult,
	 * where handlers compare them as plain int values.
	 */
	public final static int REQUEST_CODE_LOGIN = 1;
	public final static int REQUEST_CODE_SHARE = 2;
	public static final int REQUEST_CODE_REPEATE_NICK_NAME = 3;
	public final static int REQUEST_CODE_LOGIN_FOR_REPORT = 4;
	public final static int REQUEST_CODE_LOGIN_FOR_HELP = 5;
	public final static int REQUEST_CODE_EXCHANGE_GOODS = 6;
	public final static int REQUEST_CODE_DONATE_GOODS = 7;
	public final static int REQUEST_CODE_LOGIN_FOR_CARBON = 8;
	public final static int REQUEST_CODE_LOGIN_FOR_COIN = 9;
	public final static int REQUEST_CODE_LOGIN_FOR_CORRECT = 10;
	public final static int REQUEST_CODE_LOGIN_FOR_FEEDBACK = 11;
	public final static int REQUEST_CODE_LOGIN_FOR_TASK = 12;
	public final static int REQUEST_CODE_FOR_EVERYONEREPORTFRAGMENT = 100;
	public final static int REQUEST_CODE_OPEN_ACTION_GPS_SETTINGS = 100;

	public static final String TAG_SHARE = "SHARE";
	public static final String TAG_HUANXIN = "HUANXIN";
	public static final String PUSH_TAG = "push";
	

	/**
	 * Account-type tags that code compares as whole strings.
	 */
	public final static String ACCOUNT_TYPE_DRARONIA = "ACCOUNT_TYPE_DRARONIA";
	public final static String ACCOUNT_TYPE_SINA_WEIBO = "ACCOUNT_TYPE_SINA_WEIBO";
	public final static String ACCOUNT_TYPE_TENCENT_CONNECT = "ACCOUNT_TYPE_TENCENT_CONNECT";
	public final static String ACCOUNT_TYPE_SESSION = "ACCOUNT_TYPE_SESSION";
	
	/**
	 * EXTRA keys
	 */
	//切换离线城市activity请求的Extra
	public final static String EXTRA_IS_SEARCH_HOME = "EXTRA_IS_SEARCH_HOME";
	public final static String EXTRA_IS_FIRST = "EXTRA_IS_FIRST";
	
	/**
	 * The start action begins local offline-data setup; the two finish actions below report
	 * completion, with the result extras declared further down.
	 */
	public final static String ACTION_START_INIT_OFFLINE_DATA = "ACTION_START_INIT_OFFLINE_DATA";
	public final static String ACTION_FINISH_INIT_OFFLINE_DATA = "FINISH_INIT_OFFLINE_DATA";
	public final static String ACTION_FINISH_DOWNLOADER_OFFLINE_DATA = "ACTION_FINISH_DOWNLOADER_OFFLINE_DATA";
	
	//当离线数据初始化完成后,发出广播,并将其结果放入extras，参数说在在完成广播时传入的参数(本地数据初始化广播为上部ACTION_START_INIT_OFFLINE_DATA->ACTION_FINISH_INIT_OFFLINE_DATA,下载数据广播为索引同步服务->ACTION_FINISH_DOWNLOADER_OFFLINE_DATA)
	public final static String EXTRA_FINISH_INIT_OFFLINE_DATA_RESULT = "EXTRA_FINISH_INIT_OFFLINE_DATA_RESULT";
	/**
	 * Holds the exception from a failed initialisation, beside the result extra.
	 */
	public final static String EXTRA_FINISH_INIT_OFFLINE_DATA_EXCEPTION = "EXTRA_FINISH_INIT_OFFLINE_DATA_EXCEPTION";
	/**
	 * Names the city whose download finished, so a receiver can tell which city's data changed.
	 */
	public final static String EXTRA_FINISH_DOWNLOADER_OFFLINE_DATA_CITY = "EXTRA_FINISH_DOWNLOADER_OFFLINE_DATA_CITY";
	
	//发布求助消息数据
	public static final String EXTRA_HOPE_HELP_DATA = "EXTRA_HOPE_HELP_DATA";
	public static final String EXTRA_JOURNEY_REPORT_DATA = "EXTRA_JOURNEY_REPORT_DATA";
	public static final String EXTRA_WANT_REPORT_DATA = "EXTRA_WANT_REPORT_DATA";
	public static final String EXTRA_FAVORITE_STATEGY = "EXTRA_FAVORITE_STATEGY";
	
	//更多界面刷新设置项
	public static final String ACTION_REFRESH_ICON_IN_MORE_ACTIVITY = "ACTION_REFRESH_ICON_IN_MORE_ACTIVITY";
	
	//更多界面刷新调查项目消息
	public static final String ACTION_REFRESH_FEEDBACK_MESSGE = "ACTION_REFRESH_FEEDBACK_MESSGE";
	
	//支持离线(包括自动)和在线的强制更换switch action
	public static final String ACTION_SWITCH_OFFLINE_MODE = "ACTION_SWITCH_OFFLINE_MODE";
	/**
	 * Extra read together with ACTION_SWITCH_OFFLINE_MODE to choose between online and offline.
	 */
	public static final String EXTRA_FORCE_ONLINE = "EXTRA_FORCE_ONLINE";
	
	//显示提示
	public static final String ACTION_SHOW_TOAST = "ACTION_SHOW_TOAST";
	/**
	 * The text to show travels in this extra, under the action above it.
	 */
	public static final String EXTRA_SHOW_TOAST = "EXTRA_SHOW_TOAST";
	
	//start and end xy of station
	public static final String EXTRA_START_XY = "xy_of start_station";
	/**
	 * Start and end coordinates and names are four separate keys, so a sender must fill each one
	 * it needs.
	 */
	public static final String EXTRA_END_XY = "xy_of_end_startion";
	public static final String EXTRA_START = "name_of_start_station";
	public static final String EXTRA_END = "name_of_end_station";
	
	//援助成功给分享界面发消息
	public static final String ACTION_HELP_SUCCESS = "ACTION_HELP_SUCCESS";
	/**
	 * Sent with ACTION_HELP_SUCCESS so the receiver knows whether to reload its help list.
	 */
	public static final String EXTRA_IS_NEED_REFRESH_HELP_LIST = "EXTRA_IS_NEED_REFRESH_HELP_LIST";
	
	//上报成功给分享界面和瞎跑界面发消息
	public static final String ACTION_REPORT_SUCCESS = "ACTION_REPORT_SUCCESS";

	public static final String ACTION_REFRESH_USER = "ACTION_REFRESH_USER";
	
	/**
	 * Short generic keys and values ("type", "id", "bus"); they share one namespace with every
	 * other extra in the same Intent.
	 */
	public static final String STATION_TYPE = "station";
	
	public static final String TYPE = "type";
	
	public static final String STATION_BUS = "bus";
	
	public static final String EXTRA_RES_ID = "id";
	
	/**
	 * Origin tags for the screens named in each constant; any string compared against them must
	 * match exactly, case included.
	 */
	public static final String WHERE_HISTORY_F = "from_history_fragment";
	public static final String WHERE_NEARBY_F = "from_nearyby_fragment";
	public static final String WHERE_SELF_MAP_F = "from_self_map_fragment";
	public static final String WHERE_LINE_DETAIL = "FROM_LINE_DETAIL";
	public static final String WHERE_STATION_DETAIL = "FROM_STATION_DETAIL";
	public static final String WHERE_TRANSFER_DETAIL = "FROM_TRANSFER_DETAIL";
	
	/**
	 * Generic "index" key, likewise without a prefix.
	 */
	public static final String EXTRA_INDEX = "index";
	
	//上报成功后传给同乘界面线路详情
	public static final String EXTRA_LINE_DETAIL_BUSLINE = "EXTRA_LINE_DETAIL_BUSLINE";
	
	public static final String ACTION_REFRESH_JOUREY_REPORT_DATA = "ACTION_REFRESH_JOUREY_REPORT_DATA";
	/**
	 * The value does not spell the field name, so match on the constant, not on a text search for
	 * the value.
	 */
	public static final String EXTRA_IS_CREATE_JOURNEY_REPORT = "EXTRA_IS_JOURNEY_REPORT_CREATE_SERVICE";
	/**
	 * Package-style action strings keep these broadcasts apart from those of other apps that use
	 * short names.
	 */
	public static final String ACTION_RECEIVER_DATA_FROM_JOURNEY_REPORT_SERVICE = "com.draronia.abbus.journeyhubreport.ACTION";
	public static final String ACTION_RECEIVER_GET_JOURNEY_REPORT_AWARD = "com.draronia.abbus.getjourneyreportaward.ACTION";
	
	/**
	 * Package-prefixed action, spelled in the field name exactly as written here.
	 */
	public static final String ACTOIN_REFRESH_ADD_DOWNLOADER = "com.draronia.abbus.add.downloader";
	
	//如果我的界面可见，就刷新下金币数
	public static final String ACTION_FORCE_REFRESH_COIN_LIST = "ACTION_FORCE_REFRESH_COIN_LIST";
	
	//如果我的界面可见，就刷新显示添加金币动画
	public static final String ACTION_SHOW_ADD_COIN = "ACTION_SHOW_ADD_COIN";
	//用于标志获取到的金币数量
	public static final String EXTRA_ADD_COIN = "EXTRA_ADD_COIN";
	//用于标志获取到的积分数量
	public static final String EXTRA_ADD_SCORE = "EXTRA_ADD_SCORE";
	
	//切换站点
	public static final String ACTION_CHANGE_TARGET_STATION = "ACTION_CHANGE_TARGET_STATION";
	
	//更多中增加的webPager使用的自定义extra
	public static final String EXTRA_WEB_TITLE = "EXTRA_WEB_TITLE";
	/**
	 * BrowserWebActivity loads this URL when it is non-empty, and only otherwise falls back to
	 * EXTRA_WEB_CONTENT as HTML.
	 */
	public static final String EXTRA_WEB_URL = "EXTRA_WEB_URL";
	/**
	 * Read as a boolean that defaults to false, which means links stay in the same WebView.
	 */
	public static final String EXTRA_WEB_OPEN_IN_NEW_ACTIVITY = "EXTRA_WEB_OPEN_IN_NEW_ACTIVITY";
	/**
	 * HTML markup, not a URL; it is shown only when EXTRA_WEB_URL is empty.
	 */
	public static final String EXTRA_WEB_CONTENT = "EXTRA_WEB_CONTENT";
	
	
}
