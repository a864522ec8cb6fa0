/*
 * Collects the analytics event IDs the app reports, plus three static pass-throughs to the Umeng
 * MobclickAgent, so callers name an event by constant and send it through one place. A caller
 * picks one of the String constants and hands it to onEvent, with an Android Context and
 * optionally a label; onError forwards only the Context. The class keeps no state of its own:
 * every field is a static final literal and every method is a single delegating call. What reaches
 * the agent is the string value, not the Java name.
 */
package com.draronia.abbus.app;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/**
 * Every member is static, so callers use the class without an instance. No constructor is
 * declared, so Java's default public one exists.
 */
public class UMengStatisticalUtil {
    /**
     * The three wrappers below take no key, so nothing in this class reads this field. Like every
     * field here it is a static final String literal, which Java inlines into calling classes at
     * compile time; a changed value only reaches a caller once that caller is recompiled.
     */
    public static final String YOUMENG_APPKEY = "YOUR_UMENG_APPKEY";
    /**
     * This value repeats its constant name, while the block below uses short lowercase values; the
     * agent receives both styles exactly as written. A new ID may follow either style but must not
     * reuse an existing value, or two different events would be counted as one.
     */
    public static final String EVNET_ID_SEARCH_PRICE = "EVNET_ID_SEARCH_PRICE";
    public static final String EVNET_ID_HOME_ADDRESS_SET_SUCCESS = "home_address_set_success";     
    public static final String EVNET_ID_TRANSFER_DETAIL_SEGMENT_CLICKED = "transfer_detail_segment_clicked";
    public static final String EVNET_ID_TRANSFER_DETAIL_NOTIFICATION_SUCCESS = "transfer_detail_notification_success";
    /**
     * Name and value differ here: EVNET_ID_SUBWAY_CLICKED sends "subway_btn_clicked". Renaming the
     * constant leaves reported data unchanged, while editing the literal changes the ID the agent
     * receives.
     */
    public static final String EVNET_ID_SUBWAY_CLICKED = "subway_btn_clicked";
    public static final String EVNET_ID_GO_HOME_CLICKED = "go_home_btn_clicked";
    /**
     * The start and end variants of each button below have separate literals, so the two ends are
     * counted as different events instead of one event told apart by a label.
     */
    public static final String EVENT_ID_END_NEARBY_BTN_CLICKED = "end_nearby_btn_clicked";
    public static final String EVENT_ID_START_NEARBY_BTN_CLICKED = "start_nearby_btn_clicked";
    public static final String EVENT_ID_TRANSFER_DETAIL_MAP_BTN_CLICKED = "transfer_detail_map_btn_clicked";
    public static final String EVENT_ID_END_MAP_BTN_CLICKED = "end_map_btn_clicked";
    public static final String EVENT_ID_START_MAP_BTN_CLICKED = "start_map_btn_clicked";
    public static final String EVENT_ID_TRANSFER_DETAIL_ABLIFE_BTN_CLICKED = "transfer_detail_ablife_btn_clicked";
    public static final String EVENT_ID_END_VOICE_BTN_CLICKED = "end_voice_btn_clicked";
    public static final String EVENT_ID_START_VOICE_BTN_CLICKED = "start_voice_btn_clicked";
    /**
     * The literal is lowercase like the rest of this group; only the value matters to the agent,
     * so the EVENT_ and EVNET_ prefixes in this block have no effect on reporting.
     */
    public static final String EVENT_ID_START_END_EXCHANGE = "start_end_exchange";
    /**
     * This is separate from EVNET_ID_AROUND_STATION further down. The two literals differ, so the
     * agent reports them as two different events.
     */
    public static final String EVENT_ID_NEARBY_STATION = "nearby_station";
    /**
     * The value is sent spelled exactly as written. It is also a different literal from
     * EVNET_ID_PERSONAL_CENTER_GREEN_TRIP_ENTRANCE below, so the two are counted apart.
     */
    public static final String EVENT_ID_PERCENAL_CENTER_ENTRANCE = "percenal_center_entrance";

    /**
     * Sends a bare event ID with no label. The wrapper adds no check of its own, so whatever
     * eventId holds, including null or a mistyped string, goes to the agent unchanged.
     */
    public static void onEvent(Context context, String eventId) {
        MobclickAgent.onEvent(context, eventId);
    }

    /**
     * Works like the one-argument form but also passes label, which lets one event ID carry a
     * sub-value. For example, EVENT_ID_SWITCH_SEARCH_MODE sent twice with two different labels
     * arrives as one event ID with two label values.
     */
    public static void onEvent(Context context, String eventId, String label) {
        MobclickAgent.onEvent(context, eventId, label);
    }

    /**
     * Unlike the two onEvent overloads, this takes no event ID or label and forwards only the
     * Context to MobclickAgent.onError.
     */
    public static void onError(Context context) {
        MobclickAgent.onError(context);
    }

    /**
     * This field is declared after the methods, but field order has no effect on static final
     * constants, so new IDs can go anywhere in the class body.
     */
    public static final String EVNET_ID_AROUND_STATION = "EVNET_ID_AROUND_STATION";
    // 日常的任务，搜索换乘不统计，查看搜索换乘详细统计
    public static final String EVNET_ID_TRANSFER_DETAIL_CLICK_DOWN_NARROW = "EVNET_ID_TRANSFER_DETAIL_CLICK_DOWN_NARROW";
    /**
     * This ID and EVNET_ID_TRANSFER_DETAIL_GET_ON_CAR_OUT differ only by suffix, and their
     * distinct literals give each its own count.
     */
    public static final String EVNET_ID_TRANSFER_DETAIL_GET_ON_CAR_INT = "EVNET_ID_TRANSFER_DETAIL_GET_ON_CAR_INT";
    public static final String EVNET_ID_TRANSFER_DETAIL_CLICK_BUSLINE = "EVNET_ID_TRANSFER_DETAIL_CLICK_BUSLINE";
    public static final String EVNET_ID_TRANSFER_DETAIL_CLICK_FOOT = "EVNET_ID_TRANSFER_DETAIL_CLICK_FOOT";
    public static final String EVNET_ID_TRANSFER_DETAIL_GET_ON_CAR_OUT = "EVNET_ID_TRANSFER_DETAIL_GET_ON_CAR_OUT";
    //换乘搜索
    public static final String EVENT_ID_TRANSFER_SEARCH = "EVENT_ID_TRANSFER_SEARCH";
    // 换乘历史被点击
    public static final String EVENT_ID_SEARCH_HISTORY = "EVENT_ID_SEARCH_HISTORY";
    // 切换搜索模式（点击的具体项 如：不坐地铁）
    public static final String EVENT_ID_SWITCH_SEARCH_MODE = "EVENT_ID_SWITCH_SEARCH_MODE";
    /**
     * This is distinct from EVENT_ID_SWITCH_SEARCH_MODE just above. The names are close but the
     * literals differ, so the agent tallies them as two events.
     */
    public static final String EVENT_ID_TRANSFER_SWITCH_SEARCH_MODE = "EVENT_ID_TRANSFER_SWITCH_SEARCH_MODE";
    // 地址选择Dialog 点击的item
    public static final String EVENT_ID_ADDRESS_CHOOSE_DIALOG = "EVENT_ID_ADDRESS_CHOOSE_DIALOG";
    // 点击“设为常用起点（终点）”(点击的文字 ex：设为常用起点)
    public static final String EVENT_ID_SET_HOME_ADDRESS = "EVENT_ID_SET_HOME_ADDRESS";
    // 点击换乘列表中的item跳转到详细
    public static final String EVENT_ID_TRANSFER_LIST_ITEM_OFFLINE = "EVENT_ID_TRANSFER_LIST_ITEM_OFFLINE";
    // 点击“试试实时查询”
    public static final String EVENT_ID_TRANSFER_OFFLINE_TRY_ONLINE = "EVENT_ID_TRANSFER_OFFLINE_TRY_ONLINE";
    /**
     * The logout and report IDs carry no note of their own; each value repeats its constant name
     * exactly.
     */
    public static final String EVENT_ID_LOGOUT = "EVENT_ID_LOGOUT";
    public static final String EVENT_ID_WANT_REPORT = "EVENT_ID_WANT_REPORT";
    // 换乘列表页点击自动折叠
    public static final String EVENT_ID_TRANSFER_LIST_FOLD = "EVENT_ID_TRANSFER_LIST_FOLD";
    // 点击换乘结果项，跳到详情
    public static final String EVENT_ID_TRANSFER_DETAIL_GOTO_LINE_DETAIL = "EVENT_ID_TRANSFER_DETAIL_GOTO_LINE_DETAIL";
    // 点击查看换乘详情中的上车
    public static final String EVNET_ID_TRANSFER_DETAIL_UP_BUS = "EVNET_ID_TRANSFER_DETAIL_UP_BUS";
    // 点击查看换乘详情中的查看其他线路
    public static final String EVNET_ID_TRANSFER_DETAIL_LOOK_OTHER_BUS = "EVNET_ID_TRANSFER_DETAIL_LOOK_OTHER_BUS";
    // 点击查看换乘详情中的换成
    public static final String EVNET_ID_TRANSFER_DETAIL_CHANGE_SCHEME = "EVNET_ID_TRANSFER_DETAIL_CHANGE_SCHEME";
    // 在换乘详情页点击获取实时数据
    public static final String EVENT_ID_TRANSFER_DETAIL_GET_REALTIME_DATA = "EVENT_ID_TRANSFER_DETAIL_GET_REALTIME_DATA";
    // 点击换乘详情的线路图
    public static final String EVNET_ID_TRANSFER_DETAIL_MAP = "EVNET_ID_TRANSFER_DETAIL_MAP";
    // 点击换乘详情的步行图
    public static final String EVENT_ID_TRANSFER_FOOT_MAP = "EVENT_ID_TRANSFER_FOOT_MAP";
    // 广播
    public static final String EVENT_ID_BROADCAST = "EVENT_ID_BROADCAST";
    //主界面-
    public static final String EVENT_ID_MAIN_RADIOBUTTON = "EVENT_ID_MAIN_RADIOBUTTON";
    //主界面-（我的当前位置）
    public static final String EVENT_ID_MYLOCATION =  "EVENT_ID_MYLOCATION";
    //主页面-上车报到上报地图选点
    public static final String EVENT_ID_MAIN_REOPORT_MAP = "EVENT_ID_MAIN_REOPORT_MAP";
    /**
     * The _SELF suffix gives this its own literal, separate from EVENT_ID_MAIN_RADIOBUTTON, and
     * therefore its own count.
     */
    public static final String EVENT_ID_MAIN_RADIOBUTTON_SELF = "EVENT_ID_MAIN_RADIOBUTTON_SELF";
    /**
     * This value also equals its name, so searching the code for the literal and for the constant
     * finds the same text.
     */
    public static final String EVENT_ID_MAIN_REOPORT_SET_ENDSTATION = "EVENT_ID_MAIN_REOPORT_SET_ENDSTATION";
    //主页面-面包驿站进度展示
    public static final String EVENT_ID_MAIN_SELFACTIVITY_ACTIVE = "EVENT_ID_MAIN_SELFACTIVITY_ACTIVE";
    //主页面-乘车提醒
    public static final String EVENT_ID_MAIN_SELFACTIVITY_REMINDER = "EVENT_ID_MAIN_SELFACTIVITY_REMINDER";
    //主页面-我的碳排放
    public static final String EVENT_ID_MAIN_SELFACTIVITY_CARBONCAP = "EVENT_ID_MAIN_SELFACTIVITY_CARBONCAP";
    //主页面-我的面包豆
    public static final String EVENT_ID_MAIN_SELFACTIVITY_COIN = "EVENT_ID_MAIN_SELFACTIVITY_COIN";
    //主页面-我的收藏
    public static final String EVENT_ID_MAIN_SELFACTIVITY_FAVORITE = "EVENT_ID_MAIN_SELFACTIVITY_FAVORITE";
    //主页面-积分超市
    public static final String EVENT_ID_MAIN_SELFACTIVITY_GOLDMARKET = "EVENT_ID_MAIN_SELFACTIVITY_GOLDMARKET";
    //主页面-离线站点
    public static final String EVENT_ID_MAIN_SELFACTIVITY_OFFLINEDATA = "EVENT_ID_MAIN_SELFACTIVITY_OFFLINEDATA";
    /**
     * This ID sits among the MAIN_SELFACTIVITY IDs but lacks that prefix. Where a field sits in
     * this file has no bearing on how it is reported.
     */
    public static final String EVENT_ID_DOWNLOAD_ALL_UPDATE = "EVENT_ID_DOWNLOAD_ALL_UPDATE";
    //主页面-检查更新
    public static final String EVENT_ID_MAIN_SELFACTIVITY_CHECKVERSION = "EVENT_ID_MAIN_SELFACTIVITY_CHECKVERSION";
    //主页面-清楚缓存
    public static final String EVENT_ID_MAIN_SELFACTIVITY_CLEARCACHE = "EVENT_ID_MAIN_SELFACTIVITY_CLEARCACHE";
    //主页面-用户建议
    public static final String EVENT_ID_MAIN_SELFACTIVITY_USERFEEDBACK = "EVENT_ID_MAIN_SELFACTIVITY_USERFEEDBACK";

    // 点击地铁时刻表
    public static final String EVENT_ID_CLICK_SUBWAY_TIME_TABLE = "EVENT_ID_CLICK_SUBWAY_TIME_TABLE";

    // 自定义事件
    public static final String EVENT_ID_CUSTOM = "EVENT_ID_CUSTOM";
    
    /**
     * 线路搜索统计
     */
    // item stat
    public static final String EVENT_ID_LINE_TAB_FAV = "EVENT_ID_LINE_TAB_FAV";
    /**
     * This and EVENT_ID_LINE_TAB_FAV above are separate literals, so the two tab items are counted
     * independently.
     */
    public static final String EVENT_ID_LINE_TAB_NEARBY_LINE = "EVENT_ID_LINE_TAB_NEARBY_LINE";
    /**
     * Unlike its neighbours, this name omits ID_ and its value is lowercase. Callers must refer to
     * it by this exact identifier.
     */
    public static final String EVENT_WHERE_BUS = "where_bus_tab";
    // 附近线路刷新
    public static final String EVENT_ID_NEARBY_LINE_REFRESH = "EVENT_ID_NEARBY_LINE_REFRESH";
    // 附近线路快速搜索
    public static final String EVENT_ID_NEARBY_LINE_QUICK_SEARCH = "EVENT_ID_NEARBY_LINE_QUICK_SEARCH";
    /**
     * 站点搜索
     */
    public static final String EVENT_ID_STATION_TAB_FAV = "EVENT_ID_STATION_TAB_FAV";
    /**
     * These station-tab IDs use literals different from the line-tab IDs above, so line and
     * station searches never share a count.
     */
    public static final String EVENT_ID_STATION_TAB_NEARBY_STATION = "EVENT_ID_STATION_TAB_NEARBY_STATION";
    /**
     * This is distinct from EVENT_ID_NEARBY_LINE_QUICK_SEARCH; the two literals differ only in
     * LINE versus STATION.
     */
    public static final String EVENT_ID_NEARBY_STATION_QUICK_SEARCH = "EVENT_ID_NEARBY_STATION_QUICK_SEARCH";
    
    // 换乘搜索
    public static final String EVNET_ID_TRANSFER_LIST_ITEM = "EVNET_ID_TRANSFER_LIST_ITEM";
    /**
     * The only difference from EVNET_ID_TRANSFER_LIST_ITEM is the _SHADE suffix, which is enough
     * for the agent to keep separate counts.
     */
    public static final String EVNET_ID_TRANSFER_LIST_ITEM_SHADE = "EVNET_ID_TRANSFER_LIST_ITEM_SHADE";
    //换乘列表状态
    public static final String EVNET_ID_TRANSFER_LIST_BUS_STATE = "EVNET_ID_TRANSFER_LIST_BUS_STATE";
    //换乘列表时间
    public static final String EVNET_ID_TRANSFER_LIST_CHANGE_TIME = "EVNET_ID_TRANSFER_LIST_CHANGE_TIME";
    //换乘列表时间调整提示
    public static final String EVNET_ID_TRANSFER_LIST_CHANGE_TIME_PROMPT = "EVNET_ID_TRANSFER_LIST_CHANGE_TIME_PROMPT";
    //换乘列表时间调整完成
    public static final String EVNET_ID_TRANSFER_LIST_CHANGE_TIME_OK = "EVNET_ID_TRANSFER_LIST_CHANGE_TIME_OK";
    //换乘列表时间切换到当前
    public static final String EVNET_ID_TRANSFER_LIST_CHANGE_TIME_CURRENT = "EVNET_ID_TRANSFER_LIST_CHANGE_TIME_CURRENT ";
    //换乘实时数据
    public static final String EVNET_ID_TRANSFER_LIST_REAL_DATA = "EVNET_ID_TRANSFER_LIST_REAL_DATA";
    //换乘详情 线路tab
    public static final String EVNET_ID_TRANSFER_DETAIL_TAB_SHARE = "EVNET_ID_TRANSFER_DETAIL_TAB_SHARE";
    //换乘详情实时数据
    public static final String EVNET_ID_TRANSFER_DETAIL_REAL_DATA = "EVNET_ID_TRANSFER_DETAIL_REAL_DATA";
    //换乘详情 线路tab
    public static final String EVNET_ID_TRANSFER_DETAIL_TAB_COLLECT = "EVNET_ID_TRANSFER_DETAIL_TAB_COLLECT";
    //换乘详情 线路tab
    public static final String EVNET_ID_TRANSFER_DETAIL_TAB_REMINDER = "EVNET_ID_TRANSFER_DETAIL_TAB_REMINDER";

    // 面包出行：我要上传按钮：第一次点我要上传按钮，非第一次点我要上传按钮
    public static final String EVNET_ID_REPORT_FIRST_CLICK = "EVNET_ID_REPORT_FIRST_CLICK";
    /**
     * First and later clicks are split into two event IDs instead of being sent as a label on one,
     * so each case arrives under its own ID. The navigation and journey pairs below use the same
     * split.
     */
    public static final String EVNET_ID_REPORT_NO_FIRST_CLICK = "EVNET_ID_REPORT_NO_FIRST_CLICK";
    // 面包出行：我要导航按钮：第一次点我要导航按钮，非第一次点我要导航按钮
    public static final String EVNET_ID_NAVIGATION_FIRST_CLICK = "EVNET_ID_NAVIGATION_FIRST_CLICK";
    /**
     * This is the later-click counterpart of EVNET_ID_NAVIGATION_FIRST_CLICK, with a literal of
     * its own.
     */
    public static final String EVNET_ID_NAVIGATION_NO_FIRST_CLICK = "EVNET_ID_NAVIGATION_NO_FIRST_CLICK";
    // 面包出行：行程按钮：第一次点击，非第一次点击
    public static final String EVNET_ID_JOURNEY_FIRST_CLICK = "EVNET_ID_JOURNEY_FIRST_CLICK";
    /**
     * This is the later-click counterpart of EVNET_ID_JOURNEY_FIRST_CLICK, with a literal of its
     * own.
     */
    public static final String EVNET_ID_JOURNEY_NO_FIRST_CLICK = "EVNET_ID_JOURNEY_NO_FIRST_CLICK";
    // 面包出行：上传成功人数、行程数、上传距离（米）、上传耗时（秒）
    public static final String EVNET_ID_JOURNEY_REPORT_SUCCESS_PEOPLE_COUNT = "EVNET_ID_JOURNEY_REPORT_SUCCESS_PEOPLE_COUNT";
    // 面包出行：第一次上报开始住后台累计计数一次，5分钟内上传有任意一次上传成功则累计计数一次
    public static final String EVNET_ID_JOURNEY_REPORT_FIRST_SEND_SUCCESS_COUNT = "EVNET_ID_JOURNEY_REPORT_FIRST_SEND_SUCCESS_COUNT";
    // 面包出行：上传成功次数（一个上传周期内只要有一次上传成功，即累加一次）
    public static final String EVNET_ID_JOURNEY_REPORT_SEND_SUCCESS_COUNT = "EVNET_ID_JOURNEY_REPORT_SEND_SUCCESS_COUNT";
    // 面包出行：退回主页被动退出app次数
    public static final String EVNET_ID_JOURNEY_REPORTTING_EXIT_APP_COUNT = "EVNET_ID_JOURNEY_REPORTTING_EXIT_APP_COUNT";
    /**
     * This differs from EVNET_ID_JOURNEY_REPORTTING_EXIT_APP_COUNT only by _AND_FINISH, so the two
     * exit cases each have their own count.
     */
    public static final String EVNET_ID_JOURNEY_REPORTTING_EXIT_APP_AND_FINISH_COUNT = "EVNET_ID_JOURNEY_REPORTTING_EXIT_APP_AND_FINISH_COUNT";
    // 面包出行：强行终止行程不结束app(点暂时结束和直接点终止行程)
    public static final String EVNET_ID_JOURNEY_REPORT_FORCE_EXCHANGE_COUNT = "EVNET_ID_JOURNEY_REPORT_FORCE_EXCHANGE_COUNT";
    // 面包出行：强行终止行程并结束app（退出)
    public static final String EVNET_ID_JOURNEY_REPORT_FORCE_FINISH_COUNT = "EVNET_ID_JOURNEY_REPORT_FORCE_FINISH_COUNT";
    // 面包出行：行程中10分钟后提示次数
    public static final String EVNET_ID_JOURNEY_REPORT_FINISH_TIMEOUT_TEN_MINUTE_COUNT = "EVNET_ID_JOURNEY_REPORT_FINISH_TIMEOUT_TEN_MINUTE_COUNT";
    // 面包出行：行程中30分钟后提示次数
    public static final String EVNET_ID_JOURNEY_REPORT_FINISH_TIMEOUT_THIRTY_MINUTE_COUNT = "EVNET_ID_JOURNEY_REPORT_FINISH_TIMEOUT_THIRTY_MINUTE_COUNT";
    // 面包出行：断网保存离线包计数
    public static final String EVNET_ID_JOURNEY_REPORT_FINISH_OFF_LINE_COUNT = "EVNET_ID_JOURNEY_REPORT_FINISH_OFF_LINE_COUNT";
    // 面包出行：终点站后行程结束计数
    public static final String EVNET_ID_JOURNEY_REPORT_ARRIVE_END_STATION_COUNT = "EVNET_ID_JOURNEY_REPORT_ARRIVE_END_STATION_COUNT";
    // 面包出行：找车位入口——车在哪
    public static final String EVNET_ID_JOURNEY_REPORT_ENTRANCE_CAR_IS_WHERE = "EVNET_ID_JOURNEY_REPORT_ENTRANCE_CAR_IS_WHERE";
    // 面包出行：找车位入口——附近车位
    public static final String EVNET_ID_JOURNEY_REPORT_ENTRANCE_NEARBY_LINE = "EVNET_ID_JOURNEY_REPORT_ENTRANCE_NEARBY_LINE";
    // 线路详情浏览计数
    public static final String EVNET_ID_LINE_DETAIL_SEE_BUS_ON_LINE_COUNT = "EVNET_ID_LINE_DETAIL_SEE_BUS_ON_LINE_COUNT";
    // 线路详情的上车数据计数
    public static final String EVNET_ID_LINE_DETAIL_HAS_BUS_ON_LINE_COUNT = "EVNET_ID_LINE_DETAIL_HAS_BUS_ON_LINE_COUNT";
    // 线路详情点刷新的次数
    public static final String EVNET_ID_LINE_DETAIL_REFRESH_COUNT = "EVNET_ID_LINE_DETAIL_REFRESH_COUNT";
    // 我要上车计数
    public static final String EVNET_ID_GET_ON_CAR = "EVNET_ID_GET_ON_CAR";

    /**
     * The IDs from here through EVNET_ID_DONATE carry no note of their own. Their EVNET_ and
     * EVENT_ prefixes are only part of the Java names, and each value repeats its name exactly.
     */
    public static final String EVNET_ID_MYCARBON_LOOK_RANK = "EVNET_ID_MYCARBON_LOOK_RANK";
    public static final String EVNET_ID_TRIP_RECORD_CHARITABLE_DONATIONS = "EVNET_ID_TRIP_RECORD_CHARITABLE_DONATIONS";
    public static final String EVNET_ID_TRIP_RECORD_EXCHANGE_GOLD = "EVNET_ID_TRIP_RECORD_EXCHANGE_GOLD";
    /**
     * The EVENT_ spelling here does not affect the sent value, which is the literal as written.
     */
    public static final String EVENT_ID_SEARCH_ORDER = "EVENT_ID_SEARCH_ORDER";
    public static final String EVNET_ID_PHONE_VERIFICATION_BIND_USER = "EVNET_ID_PHONE_VERIFICATION_BIND_USER";
    public static final String EVNET_ID_PERSONAL_CENTER_GREEN_TRIP_ENTRANCE = "EVNET_ID_PERSONAL_CENTER_GREEN_TRIP_ENTRANCE";
    public static final String EVNET_ID_PERSONAL_CENTER_GREEN_TRIP_LOGIN_TO_GET_COIN = "EVNET_ID_PERSONAL_CENTER_GREEN_TRIP_LOGIN_TO_GET_COIN";
    public static final String EVENT_ID_COMMIT_HELP = "EVENT_ID_COMMIT_HELP";
    /**
     * The last unannotated ID in this group; it is sent through onEvent like every other constant.
     */
    public static final String EVNET_ID_DONATE = "EVNET_ID_DONATE";

    /* 第一睁到绿行的次数 */
    public static final String EVNET_ID_GREENTRIP_HOME_JOIN_IN = "EVNET_ID_GREENTRIP_HOME_JOIN_IN";
    /* 没有参与到绿行活动的次数 */
    public static final String EVNET_ID_GREENTRIP_HOME_NOT_JOIN_IN = "EVNET_ID_GREENTRIP_HOME_NOT_JOIN_IN";

    /* 绿行排行－个人点击次数 */
    public static final String EVNET_ID_GREEN_TRIP_HOME_PERSONAL = "EVNET_ID_GREEN_TRIP_HOME_PERSONAL";

    /* 绿行排行－学校点击次数 */
    public static final String EVNET_ID_GREEN_TRIP_HOME_UNIVERSITIES = "EVNET_ID_GREEN_TRIP_HOME_UNIVERSITIES";

    /* 绿行排行－单位点击次数 */
    public static final String EVNET_ID_GREEN_TRIP_HOME_PROVINCE = "EVNET_ID_GREEN_TRIP_HOME_PROVINCE";

    /* 绿行排行.碳排放之星*/
    public static final String EVNET_ID_GREEN_TRIP_HOME_STAR = "EVNET_ID_GREEN_TRIP_HOME_STAR";

    /* 绿行排行.捐献点击次数 */
    public static final String EVNET_ID_GREEN_TRIP_HOME_CHARITABLE_DONATIONS = "EVNET_ID_GREEN_TRIP_HOME_CHARITABLE_DONATIONS";

    /* 绿行排行.你我约 */
    public static final String EVNET_ID_GREEN_TRIP_HOME_GET_ON_CAR = "EVNET_ID_GREEN_TRIP_HOME_GET_ON_CAR";

    /* 绿行排行.我的低碳足迹 */
    public static final String EVNET_ID_GREEN_TRIP_HOME_LOW_CARBON_TRIP = "EVNET_ID_GREEN_TRIP_HOME_LOW_CARBON_TRIP";
    /* 绿行排行.碳排放记录 */
    public static final String EVNET_ID_GREEN_TRIP_HOME_LOW_CARBON_RECORD = "EVNET_ID_GREEN_TRIP_HOME_LOW_CARBON_RECORD";

    /* 绿行排行。完成上报 */
    public static final String EVNET_ID_GREEN_TRIP_RECORD_SHARE_HAS_PHONE = "EVNET_ID_GREEN_TRIP_RECORD_SHARE_HAS_PHONE";
    /* 绿行排行。未提交 手机号 */
    public static final String EVNET_ID_GREEN_TRIP_RECORD_SHARE_NO_PHONE = "EVNET_ID_GREEN_TRIP_RECORD_SHARE_NO_PHONE";

    /* 绿行排行。参与绿行活动 */
    public static final String EVNET_ID_GREEN_TRIP_RECORD_JOIN_IN_GREEN_TRIP = "EVNET_ID_GREEN_TRIP_RECORD_JOIN_IN_GREEN_TRIP";

    /* 绿行排行。未参与绿行活动的－补上传 */
    public static final String EVNET_ID_GREEN_TRIP_RECORD_JOIN_AFTER_GREEN_TRIP = "EVNET_ID_GREEN_TRIP_RECORD_JOIN_AFTER_GREEN_TRIP";

    /* 绿行排行。继续上传 */
    public static final String EVNET_ID_GREEN_TRIP_RECORD_CONTINUE_JOURNEY_REPORT = "EVNET_ID_GREEN_TRIP_RECORD_CONTINUE_JOURNEY_REPORT";

    /* 等乘界面 - 你我约 */
    /* 绿行 - 你我约 -- 正式功能 */
    public static final String EVNET_ID_GREEN_TRIP_ADD_GROUP = "EVNET_ID_GREEN_TRIP_ADD_GROUP";

    /* 等乘界面 - 你我约 */
    /* 绿行 - 你我约 - 正式功能:提交组队 */
    public static final String EVNET_ID_GREEN_TRIP_ADD_GROUP_ENSURE = "EVNET_ID_GREEN_TRIP_ADD_GROUP_ENSURE";
}
