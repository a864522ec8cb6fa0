/*
 * Wraps the app's server calls as blocking methods that each build a request, send it and return
 * one typed result. Every call creates its own HttpWorker, adds name/value pairs whose "m" value
 * picks the server command, targets one path (bus, user, platform, search, coupon or traffic), and
 * casts what the matching parser produces. Transit queries go to mApiBaseUrl, which is built from
 * the constructor's domain. All other calls go through fullUrlAiguang, which uses a fixed base and
 * ignores that domain. Uploads instead build a multipart POST, and a few lookups fill blank result
 * fields from their own inputs before returning. Apart from the two URL fields the class keeps no
 * state, and parse, credential and IO failures propagate to the caller.
 */
package com.draronia.common.http;

import android.location.Location;
import android.text.TextUtils;
import android.util.Log;

import com.draronia.abbus.app.AbbusSettings;
import com.draronia.abbus.bean.CorrectInfo;
import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.communityreport.NearbyLineDataList;
import com.draronia.abbus.config.MetaServerConfig;
import com.draronia.abbus.config.ServerConfigNew;
import com.draronia.abbus.config.ServerDetailConfigParser;
import com.draronia.abbus.config.ServerMetaConfigParser;
import com.draronia.abbus.discount.ParserDownLoadSmsDiscount;
import com.draronia.abbus.greentrip.GroupResultList;
import com.draronia.abbus.greentrip.UserTravelResultList;
import com.draronia.abbus.journeyreport.GetJourneyReportAwardTask;
import com.draronia.abbus.journeyreport.GetJourneyReportDataTask;
import com.draronia.abbus.journeyreport.GetJourneyReportIdTask;
import com.draronia.abbus.journeyreport.GetJourneyReportResultTask;
import com.draronia.abbus.journeyreport.JourneyReportAward;
import com.draronia.abbus.journeyreport.JourneyReportId;
import com.draronia.abbus.journeyreport.JourneyReportResult;
import com.draronia.abbus.journeyreport.JourneyReportShareResult;
import com.draronia.abbus.journeyreport.SendReportAllLocationsTask;
import com.draronia.abbus.journeyreport.SendReportTask;
import com.draronia.abbus.line.LineList;
import com.draronia.abbus.line.LineSearchResult;
import com.draronia.abbus.more.FeedbackResult;
import com.draronia.abbus.more.SurveyResult;
import com.draronia.abbus.more.SurveyTask;
import com.draronia.abbus.notice.NoticeList;
import com.draronia.abbus.notice.NoticeListParser;
import com.draronia.abbus.offlinedata.GetOfflineDataTask;
import com.draronia.abbus.offlinedata.OfflineDataList;
import com.draronia.abbus.parsers.ActiveParser;
import com.draronia.abbus.parsers.AddGroupResultParser;
import com.draronia.abbus.parsers.BusstationParser;
import com.draronia.abbus.parsers.CorrectParser;
import com.draronia.abbus.parsers.ExchangeGoodListParser;
import com.draronia.abbus.parsers.FeedbackParser;
import com.draronia.abbus.parsers.GetGreenUserParser;
import com.draronia.abbus.parsers.GetScoreCoinParser;
import com.draronia.abbus.parsers.GoodsExchangeParser;
import com.draronia.abbus.parsers.GroupResultParser;
import com.draronia.abbus.parsers.JoinTaskParser;
import com.draronia.abbus.parsers.JourneyReportAwardParser;
import com.draronia.abbus.parsers.JourneyReportIdParser;
import com.draronia.abbus.parsers.JourneyReportListParser;
import com.draronia.abbus.parsers.JourneyReportResultParser;
import com.draronia.abbus.parsers.JourneyReportShareResultParser;
import com.draronia.abbus.parsers.LineParser;
import com.draronia.abbus.parsers.LinePromptKeyWordsParser;
import com.draronia.abbus.parsers.LoginResultParser;
import com.draronia.abbus.parsers.MyBusCoinDataListListParser;
import com.draronia.abbus.parsers.MyExchangeListParser;
import com.draronia.abbus.parsers.NearbyLineListParser;
import com.draronia.abbus.parsers.NextBusLinesParser;
import com.draronia.abbus.parsers.OfflineDataParser;
import com.draronia.abbus.parsers.OperationResultParser;
import com.draronia.abbus.parsers.PhoneVerificationParser;
import com.draronia.abbus.parsers.PrivateCollectConfigParser;
import com.draronia.abbus.parsers.PromptKeyWordsParser;
import com.draronia.abbus.parsers.ReportConfigParser;
import com.draronia.abbus.parsers.ResultParser;
import com.draronia.abbus.parsers.SearchGroupResultParser;
import com.draronia.abbus.parsers.StationParser;
import com.draronia.abbus.parsers.SubwayTextParser;
import com.draronia.abbus.parsers.SurveyParser;
import com.draronia.abbus.parsers.TransferListParser;
import com.draronia.abbus.parsers.UploadPicResultParser;
import com.draronia.abbus.parsers.UserRegParser;
import com.draronia.abbus.parsers.UserTravelListParser;
import com.draronia.abbus.parsers.VersionParser;
import com.draronia.abbus.parsers.YouhuiListParser;
import com.draronia.abbus.personalcenter.GetGreenUserResult;
import com.draronia.abbus.personalcenter.GetPhoneVerificationCodeTask;
import com.draronia.abbus.personalcenter.GoodsExchangeResult;
import com.draronia.abbus.personalcenter.GoodsExchangeTask;
import com.draronia.abbus.personalcenter.LoadExchangeGoodsTask;
import com.draronia.abbus.personalcenter.PersonBusCoinList;
import com.draronia.abbus.personalcenter.PhoneVerificationResult;
import com.draronia.abbus.personalcenter.PhoneVerificationTask;
import com.draronia.abbus.personalcenter.SetEmailTask;
import com.draronia.abbus.personalcenter.SetPasswordTask;
import com.draronia.abbus.personalcenter.SetUserNameTask;
import com.draronia.abbus.personalcenter.UpdatePasswordTask;
import com.draronia.abbus.realdatabus.DownloadNextbusTask;
import com.draronia.abbus.realdatabus.RealTimeData;
import com.draronia.abbus.self.GetScoreCoinResult;
import com.draronia.abbus.self.ScoreTaskList;
import com.draronia.abbus.station.StationSearchResult;
import com.draronia.abbus.transfer.TransferListResult;
import com.draronia.abbus.transfer.TransferSearchParams;
import com.draronia.abbus.types.ABUser;
import com.draronia.abbus.types.ActiveResult;
import com.draronia.abbus.types.AddGroupResult;
import com.draronia.abbus.types.CrashInfo;
import com.draronia.abbus.types.DownLoadYouhuiSmsResult;
import com.draronia.abbus.types.ExchangeGoodsResult;
import com.draronia.abbus.types.LineSuggestedWordList;
import com.draronia.abbus.types.LoginParams;
import com.draronia.abbus.types.NextBusItemList;
import com.draronia.abbus.types.OperationResult;
import com.draronia.abbus.types.ReportConfig;
import com.draronia.abbus.types.Result;
import com.draronia.abbus.types.ResultOfPrivateConfig;
import com.draronia.abbus.types.SubmitCorrectContentResult;
import com.draronia.abbus.types.SuggestedWordList;
import com.draronia.abbus.types.TransferStationSelectResult;
import com.draronia.abbus.types.UploadImageResult;
import com.draronia.abbus.types.VersionData;
import com.draronia.abbus.types.YouhuiList;
import com.draronia.abbus.util.UIUtils;
import com.draronia.common.error.AbCredentialsException;
import com.draronia.common.error.AbError;
import com.draronia.common.error.AbException;
import com.draronia.common.error.AbParseException;
import com.draronia.common.http.cache.CacheStrategy;
import com.draronia.common.util.CoorTrans;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.apache.http.ParseException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import org.apache.http.entity.mime.content.StringBody;

public class HttpRequester {

    /**
     * Values for the "m" parameter. Each names a server command, and the calling method decides
     * which path the command is sent to, so one table serves the bus, user and platform paths
     * alike.
     */
    private static final String COMMAND_GET_MY_EXCHANGE_LIST = "myExchangeList";

    private static final String COMMAND_GET_PRODUCT_LIST = "productList";

    private static final String COMMAND_EXCHANGE_PRODUCT = "exchangeProduct";

    private static final String COMMAND_SET_PASSWORD = "setPwd";

    private static final String COMMAND_UPDATE_PASSWORD = "chpasswd";

    private static final String COMMAND_SET_EMAIL = "setEmail";

    private static final String COMMAND_SET_USERNAME = "updateUname";

    private static final String COMMAND_GET_PHONE_VERIFICATION_CODE = "sendVercode";

    private static final String COMMAND_PHONE_VERIFICATION = "verifyPhone";

    private static final String COMMAND_GET_MY_COIN_LIST = "myCoinList";

    private static final String COMMAND_SUBMIT_HELP_DATA = "reportAsk";

    private static final String COMMAND_SURVEY_QUESTION = "surveyQuestion";

    private static final String COMMAND_FEEDBACK = "commitFAQ";

    private static final String COMMAND_REPORT_LIST = "reportList";

    private static final String COMMAND_LOG_SMS = "logSms";

    private static final String COMMAND_NOTICE_LIST = "getNotices";

    private static final String COMMAND_BUS_CORRECT = "busSug";

    private static final String COMMAND_GET_YOUHUI = "getNearYouhuiByBus";

    private static final String COMMAND_GET_GOODS = "getYouhuiListBus";

    private static final String COMMAND_GET_NEARBY_LINES = "getBusLines";

    private static final String COMMAND_GET_OFFLINE_DATA_INFO = "getBusOfflineDataInfo";

    private static final String COMMAND_GET_GREEN_USER = "getGreenUser";

    private static final String COMMAND_GET_GREEN_AVTIV_RANK = "getGreenActivRank";

    /**
     * Path suffixes that start with "/". They are appended either to the constructor's domain
     * (only the traffic path, in the constructor) or to the fixed base in fullUrlAiguang.
     */
    private static final String URL_BUS = "/bus.c";

    private static final String URL_TRAFFIC = "/traffic.c";

    private static final String URL_API_PLATFORM = "/platform.c";

    private static final String URL_SUGGEST_WORDLIST = "/search.c";

    private static final String COMMAND_BUS_LINE = "detalOfBusLine";

    private static final String COMMAND_BUS_POLY = "polyBus";

    private static final String COMMAND_BUS_TRANSFER = "busTransfer";

    private static final String COMMAND_BUS_STATIONS_AND_LINES = "getBusStatsAndBusLines";

    private static final String URL_USER = "/user.c";

    private static final String COMMAND_BUS_STATION_LOCATION = "busStatLoc";

    private static final String URL_YINGXIAO = "/yingxiao.c";

    private static final String URL_YOUHUI = "/youhui.c";

    private static final String COMMAND_GET_GREEN_GROUP = "searchGreenGroup";

    private static final String COMMAND_COMMIT_USER_TASK = "commitUserTask";

    private static final String COMMAND_GET_TASK_AWARD = "getTaskAward";

    private static final String COMMAND_GET_TASKS = "getTasks";

    private static final String COMMAND_ALREADY_GET_TASKS = "getUserTask";

    private static final String COMMAND_GET_CONFIG = "getConfig";

    private static final String COMMAND_GET_JOURNEY_REPORT_RESULT = "commitUserTravel";

    private static final String COMMAND_GET_JOURNEY_REPORT_ID = "getTravelId";

    private static final String COMMAND_GET_JOURNEY_REPORT_AWARD = "getTravelAward";

    private static final String COMMAND_SUBMIT_REPORT_DATA = "reportAnswer";

    private static final String COMMAND_GET_JOURNEY_REPORT_LIST = "getReportList";

    /**
     * Computed once in the constructor from the domain plus "/traffic.c". Station, line, transfer
     * and correction requests use it, so it decides where all transit queries go.
     */
    private final String mApiBaseUrl;

    /**
     * Read only by the constructor. Changing it afterwards would not move mApiBaseUrl, and the
     * fullUrlAiguang calls never use it.
     */
    private String mDomain;

    /**
     * The domain is joined to "/traffic.c" with no separator added, so it should carry its scheme
     * and host and no trailing slash. For example, a domain "D" gives a base of "D/traffic.c".
     */
    public HttpRequester(String domain) {
        this.mDomain = domain;
        this.mApiBaseUrl = mDomain + URL_TRAFFIC;
    }


    /**
     * Static pass-through to HttpWorker's own static clearCache. It therefore acts for every
     * HttpRequester instance at once, not just this one.
     */
    public static void clearCache() {
        HttpWorker.clearCache();
    }

    /**
     * Simplest form of the shared pattern: a fresh HttpWorker, GET on the platform path with
     * m=active, then a cast of the parser's output. If ActiveParser returned a different type, the
     * cast would throw ClassCastException.
     */
    public ActiveResult active() throws AbException, AbCredentialsException, AbError, IOException {
        ActiveResult result = (ActiveResult) new HttpWorker().request(
                HttpWorker.RequestType.REQUEST_TYPE_GET, fullUrlAiguang(URL_API_PLATFORM), new ActiveParser(),
                new AbNameValuePair("m", "active"));
        return result;
    }

    /**
     * Same command as getLineSuggestedWords, but the caller chooses type and the response is
     * requested as xml through hCONTENTTYPE. Passing CacheStrategy.CURRENT_DAY lets HttpWorker
     * apply its day-scoped cache to these lookups.
     */
    public SuggestedWordList getSuggestedWords(String city, String keyWord, String type)
            throws AbException, AbCredentialsException, AbError, IOException {
        SuggestedWordList suggestWordList = (SuggestedWordList) new HttpWorker().request(
                HttpWorker.RequestType.REQUEST_TYPE_GET, fullUrlAiguang(URL_SUGGEST_WORDLIST),
                new PromptKeyWordsParser(), CacheStrategy.CURRENT_DAY,
                new AbNameValuePair("m", "getCueWords"),
                new AbNameValuePair("city", city), new AbNameValuePair(
                        "keyword", keyWord), new AbNameValuePair("type", type),
                new AbNameValuePair("rt", "" + 1), new AbNameValuePair("hCONTENTTYPE",
                        "xml"));
        return suggestWordList;
    }

    /**
     * Sends getCueWords with type fixed to "4" and without the hCONTENTTYPE pair, and reads the
     * reply with LinePromptKeyWordsParser. Like the general form, it is sent with the CURRENT_DAY
     * strategy.
     */
    public LineSuggestedWordList getLineSuggestedWords(String city, String keyWord)
            throws AbException, AbCredentialsException, AbError, IOException {
        LineSuggestedWordList lineSuggestWordList = (LineSuggestedWordList) new HttpWorker()
                .request(HttpWorker.RequestType.REQUEST_TYPE_GET, fullUrlAiguang(URL_SUGGEST_WORDLIST),
                        new LinePromptKeyWordsParser(), CacheStrategy.CURRENT_DAY,
                        new AbNameValuePair("m", "getCueWords"),
                        new AbNameValuePair("city", city),
                        new AbNameValuePair("keyword", keyWord),
                        new AbNameValuePair("type", "4"), new AbNameValuePair("rt", "" + 1));
        return lineSuggestWordList;
    }

    /**
     * A GET with only m=version and no cache strategy. Each call goes through HttpWorker's plain
     * request overload.
     */
    public VersionData getVersionData() throws AbException, AbCredentialsException, AbError,
            IOException {
        VersionData versionData = (VersionData) new HttpWorker().request(HttpWorker.RequestType.REQUEST_TYPE_GET,
                fullUrlAiguang(URL_API_PLATFORM), new VersionParser(), new AbNameValuePair(
                "m", "version"));
        return versionData;
    }

    /**
     * Sent as a POST, so the whole log text travels as a single "content" pair and the query
     * string stays short.
     */
    public OperationResult uploadStaticsLog(String content) throws AbException,
            AbCredentialsException, AbError, IOException {
        OperationResult result = (OperationResult) new HttpWorker().request(
                HttpWorker.RequestType.REQUEST_TYPE_POST, fullUrlAiguang(URL_API_PLATFORM),
                new OperationResultParser(),
                new AbNameValuePair("m", "log"),
                new AbNameValuePair("content", content));
        return result;
    }

    /**
     * Reads three fields straight from crashInfo, so a null argument throws before any request is
     * made. The long crash time is sent as its decimal string.
     */
    public OperationResult uploadCrashInfo(CrashInfo crashInfo) throws AbException,
            AbCredentialsException, AbError, IOException {
        OperationResult result = (OperationResult) new HttpWorker().request(
                HttpWorker.RequestType.REQUEST_TYPE_POST,
                fullUrlAiguang(URL_API_PLATFORM),
                new OperationResultParser(),
                new AbNameValuePair("m", "commitCrashInfo"), new AbNameValuePair(
                        "crashInfo", crashInfo.mInfo),
                new AbNameValuePair("crashTime",
                        String.valueOf(crashInfo.mTime)), new AbNameValuePair(
                        "city", crashInfo.mCity));
        return result;
    }

    /**
     * Convenience form that passes an empty index, so the server gets "index" with no value.
     */
    public TransferListResult getTransferList(String city, String startAddr, String endAddr,
            String startXy, String endXy, int rc, String city_noxy, String logsrc, String time,
            boolean isNeedXY) throws AbException, AbCredentialsException, AbError, IOException {
        return getTransferListFinal(city, startAddr, endAddr, startXy, endXy, rc, city_noxy,
                logsrc, time, isNeedXY, "");
    }

    /**
     * Shared implementation behind both transfer entry points. The parser is built with startAddr,
     * endAddr and rc so it can use them while parsing. Pairs built with a third boolean true carry
     * log values. The coordinate pairs also carry the getGeoCacheValue form of each coordinate.
     * Fixed values are method=2 and v=1, and s is "" when isNeedXY is true, otherwise
     * "android_noxy". For example, rc 3 with isNeedXY false sends rc=3 and s=android_noxy.
     */
    public TransferListResult getTransferListFinal(String city, String startAddr, String endAddr,
            String startXy, String endXy, int rc, String city_noxy, String logsrc, String time,
            boolean isNeedXY, String index) throws AbException, AbCredentialsException, AbError,
            IOException {
        TransferListResult r = (TransferListResult) new HttpWorker().request(HttpWorker.RequestType.REQUEST_TYPE_GET,
                mApiBaseUrl, new TransferListParser(startAddr, endAddr, rc),
                CacheStrategy.CURRENT_DAY,
                new AbNameValuePair("m", COMMAND_BUS_POLY),
                new AbNameValuePair("city", city), new AbNameValuePair(
                        "start_addr", startAddr), new AbNameValuePair(
                        "end_addr", endAddr), new AbNameValuePair(
                        "city_noxy", city_noxy), new AbNameValuePair(
                        "rc", Integer.toString(rc)), new AbNameValuePair(
                        "start_xy", startXy, getGeoCacheValue(startXy)),
                new AbNameValuePair("end_xy", endXy, getGeoCacheValue(endXy)),
                new AbNameValuePair("method", Integer.toString(2)),
                new AbNameValuePair("s", isNeedXY ? "" : "android_noxy"), new AbNameValuePair(
                        "logsrc", logsrc, true), new AbNameValuePair(
                        "log_translist_from", AbbusSettings.WEBIO_LOG_VALUSE.TRANSLIST_FROM, true),
                new AbNameValuePair("log_start_type",
                        AbbusSettings.WEBIO_LOG_VALUSE.TRANSTAB_STAR, true), new AbNameValuePair(
                        "log_end_type", AbbusSettings.WEBIO_LOG_VALUSE.TRANSTAB_END, true),
                new AbNameValuePair("bus_time", time + ""), new AbNameValuePair(
                        "v", "1"), new AbNameValuePair("index", index));

        // city and rc are always overwritten with the request values. start, end, startXy and
        // endXy are filled only where the server left them empty. For example, a reply whose start
        // is "" gets startAddr, while a non-empty server start is kept.
        if (r != null && r.mData != null) {
            r.mData.city = city;
            r.mData.rc = rc;
            if (TextUtils.isEmpty(r.mData.start))
                r.mData.start = startAddr;
            if (TextUtils.isEmpty(r.mData.end))
                r.mData.end = endAddr;

            if (TextUtils.isEmpty(r.mData.startXy))
                r.mData.startXy = startXy;
            if (TextUtils.isEmpty(r.mData.endXy))
                r.mData.endXy = endXy;
        }
        return r;
    }

    // Decodes an encoded "x,y" coordinate for use as cache key; falls back to the input on failure.
    private String getGeoCacheValue(String encoded) {
        // Any exception is swallowed, so the input is returned unchanged. That covers a null input
        // (split throws), a decode that fails, and a decoded array shorter than two (index error).
        try {
            CoorTrans ct = new CoorTrans();
            double[] v = ct.decode(encoded.split(","));
            // The two decoded doubles are joined with Java's default double-to-string form. For
            // example, a decode giving {1.5, 2.0} produces "1.5,2.0", which is the form the
            // coordinate pairs carry alongside the raw value.
            encoded = "" + v[0] + "," + v[1];
        } catch (Exception ex) {
        }
        return encoded;
    }

    /**
     * Always asks for coordinates: isNeedXY is true, so s is "", and city_noxy is "0". The int
     * index is turned into a string and logsrc and time come from transferSearchParams, which must
     * therefore be non-null.
     */
    public TransferListResult getTransferCoord(String city, String startAddr, String endAddr,
            String startXy, String endXy, int rc, TransferSearchParams transferSearchParams,
            int index) throws AbException, AbCredentialsException, AbError, IOException {
        return getTransferListFinal(city, startAddr, endAddr, startXy, endXy, rc, "0",
                transferSearchParams.mLogSrc, transferSearchParams.mTime, true,
                String.valueOf(index));
    }

    /**
     * Sends the endpoints as from/to and fromxy/toxy, each coordinate pair also carrying its
     * getGeoCacheValue form, under the CURRENT_DAY strategy.
     */
    public TransferStationSelectResult getBusStationForSelect(String city, String from, String to,
            String fromxy, String toxy, String logsrc) throws AbException,
            AbCredentialsException, AbError, IOException {
        TransferStationSelectResult r = (TransferStationSelectResult) new HttpWorker().request(
                HttpWorker.RequestType.REQUEST_TYPE_GET, mApiBaseUrl, new BusstationParser(),
                CacheStrategy.CURRENT_DAY,
                new AbNameValuePair("m", COMMAND_BUS_STATION_LOCATION),
                new AbNameValuePair("city", city), new AbNameValuePair(
                        "from", from), new AbNameValuePair(
                        "to", to), new AbNameValuePair("fromxy",
                        fromxy, getGeoCacheValue(fromxy)), new AbNameValuePair(
                        "toxy", toxy, getGeoCacheValue(toxy)));
        // A null result is returned as is. Otherwise blank fields are filled from the request, and
        // the start and end names fall back twice if needed.
        if (r != null) {
            if (TextUtils.isEmpty(r.city))
                r.city = city;
            // Fallback order for the start name: the server value, then the from argument, then
            // the mAddr of the first mFrom entry. For example, an empty server start, an empty
            // from, and mFrom[0].mAddr "A" give start "A".
            if (TextUtils.isEmpty(r.start)) {
                r.start = from;
                if (TextUtils.isEmpty(r.start) && r.mFrom.size() > 0) {
                    r.start = r.mFrom.get(0).mAddr;
                }
            }

            // Same three-step fallback for the end name, using the to argument and then the first
            // mTo entry.
            if (TextUtils.isEmpty(r.end)) {
                r.end = to;
                if (TextUtils.isEmpty(r.end) && r.mTo.size() > 0) {
                    r.end = r.mTo.get(0).mAddr;
                }
            }

            // Coordinates are checked with UIUtils.isXYEmpty rather than a plain emptiness test,
            // and only when it reports empty is the request's fromxy or toxy copied in.
            if (UIUtils.isXYEmpty(r.startxy)) {
                r.startxy = fromxy;
            }
            if (UIUtils.isXYEmpty(r.endxy)) {
                r.endxy = toxy;
            }
        }
        return r;
    }

    /**
     * Uncached line lookup with s fixed to "android_noxy". It adds a log pair and the caller's
     * filter, then stamps the request city onto mData when data came back.
     */
    public LineSearchResult getLine(String city, String line, String type, String filter)
            throws AbException, AbCredentialsException, AbError, IOException {
        LineSearchResult r = (LineSearchResult) new HttpWorker().request(HttpWorker.RequestType.REQUEST_TYPE_GET,
                mApiBaseUrl, new LineParser(), new AbNameValuePair("m",
                        COMMAND_BUS_LINE), new AbNameValuePair("s", "android_noxy"),
                new AbNameValuePair("city", city), new AbNameValuePair(
                        "keyword", line), new AbNameValuePair(
                        "type", type), new AbNameValuePair(
                        "log_line_from", AbbusSettings.WEBIO_LOG_VALUSE.LINE_FROM, true),
                new AbNameValuePair("filter", filter));

        if (r != null && r.mData != null) {
            r.mData.city = city;
        }
        return r;
    }

    /**
     * Cached variant of getLine that sends s as "" and no log or filter pair. It returns the
     * parsed result without setting the city.
     */
    public LineSearchResult getLineCoord(String city, String line, String type)
            throws AbException, AbCredentialsException, AbError, IOException {
        return (LineSearchResult) new HttpWorker().request(HttpWorker.RequestType.REQUEST_TYPE_GET,
                mApiBaseUrl, new LineParser(), CacheStrategy.CURRENT_DAY, new AbNameValuePair(
                        "m", COMMAND_BUS_LINE), new AbNameValuePair(
                        "city", city), new AbNameValuePair(
                        "keyword", line), new AbNameValuePair(
                        "type", type),
                new AbNameValuePair("s", ""));
    }

    /**
     * Keyword station search under the CURRENT_DAY strategy. The three int flags are sent as
     * decimal strings, and xy is sent as statxy along with its getGeoCacheValue form.
     */
    public StationSearchResult getStation(String city, String key, int combineflag, int lineflag,
            int statflag, String xy) throws AbException, AbCredentialsException, AbError,
            IOException {
        StationSearchResult r = (StationSearchResult) new HttpWorker().request(HttpWorker.RequestType.REQUEST_TYPE_GET,
                mApiBaseUrl, new StationParser(), CacheStrategy.CURRENT_DAY, new AbNameValuePair(
                        "m", COMMAND_BUS_STATIONS_AND_LINES),
                new AbNameValuePair("city", city), new AbNameValuePair(
                        "keyword", key), new AbNameValuePair(
                        "combineflag", combineflag + ""), new AbNameValuePair(
                        "log_stat_from", AbbusSettings.WEBIO_LOG_VALUSE.STAT_FROM, true),
                new AbNameValuePair("lineflag", lineflag + ""),
                new AbNameValuePair("statflag", statflag + ""),
                new AbNameValuePair("statxy", xy, getGeoCacheValue(xy)));
        return r;
    }

    /**
     * Location-based station search with no keyword and no cache strategy. distflag and
     * combineflag are sent as decimal strings.
     */
    public StationSearchResult getNearbyStation(String city, String xy, int combineflag, int distflag)
            throws AbException, AbCredentialsException, AbError, IOException {
        StationSearchResult r = (StationSearchResult) new HttpWorker().request(HttpWorker.RequestType.REQUEST_TYPE_GET,
                mApiBaseUrl, new StationParser(), new AbNameValuePair("m",
                        COMMAND_BUS_STATIONS_AND_LINES), new AbNameValuePair(
                        "combineflag", combineflag + ""), new AbNameValuePair(
                        "statxy", xy, getGeoCacheValue(xy)), new AbNameValuePair(
                        "distflag", distflag + ""), new AbNameValuePair(
                        "city", city));
        return r;
    }

    /**
     * Builds one multipart POST to the traffic path, with its fields chosen by
     * correctInfo.getType(). Type 0 sends route endpoints and their coordinates, types 1 and 2
     * send a keyword, and type 3 sends a stop photo and position. Any other type adds nothing,
     * sends nothing and returns null.
     */
    public SubmitCorrectContentResult correct(CorrectInfo correctInfo)
            throws AbException, AbCredentialsException, AbError, IOException {
        HttpWorker httpWorker = new HttpWorker();
        // The POST is created before the type is checked, but it is sent only inside one of the
        // three branches.
        HttpPost httpPost = httpWorker.createHttpPostRequest(mApiBaseUrl);
        MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
        SubmitCorrectContentResult result = null;
        // Type 0 carries start, end, startxy and endxy with the contact, city and description.
        // Every text part is encoded as UTF-8.
        if (correctInfo.getType() == 0) {
            reqEntity.addPart("m", new StringBody(COMMAND_BUS_CORRECT,
                    Charset.forName("UTF-8")));
            reqEntity.addPart("contact", new StringBody(correctInfo.getContat(), Charset
                    .forName("UTF-8")));
            reqEntity.addPart("city", new StringBody(correctInfo.getCity(), Charset
                    .forName("UTF-8")));
            reqEntity.addPart("desp", new StringBody(correctInfo.getDescription(),
                    Charset.forName("UTF-8")));
            reqEntity.addPart("start", new StringBody(correctInfo.getStart(),
                    Charset.forName("UTF-8")));
            reqEntity.addPart("end", new StringBody(correctInfo.getEnd(), Charset
                    .forName("UTF-8")));
            reqEntity.addPart("startxy", new StringBody(correctInfo.getStartXY(), Charset
                    .forName("UTF-8")));
            reqEntity.addPart("endxy", new StringBody(correctInfo.getEndXY(), Charset
                    .forName("UTF-8")));
            reqEntity.addPart("type", new StringBody(Integer.toString(correctInfo.getType()),
                    Charset.forName("UTF-8")));
            httpPost.setEntity(reqEntity);
            result = (SubmitCorrectContentResult) httpWorker
                    .request(httpPost, new CorrectParser());
        } else if (correctInfo.getType() == 1
                || correctInfo.getType() == 2) {
            reqEntity.addPart("m", new StringBody(COMMAND_BUS_CORRECT,
                    Charset.forName("UTF-8")));
            reqEntity.addPart("contact", new StringBody(correctInfo.getContat(), Charset
                    .forName("UTF-8")));
            reqEntity.addPart("city", new StringBody(correctInfo.getCity(), Charset
                    .forName("UTF-8")));
            reqEntity.addPart("desp", new StringBody(correctInfo.getDescription(),
                    Charset.forName("UTF-8")));
            reqEntity.addPart("keyword", new StringBody(correctInfo.getKeyword(),
                    Charset.forName("UTF-8")));
            reqEntity.addPart("type", new StringBody(Integer.toString(correctInfo.getType()),
                    Charset.forName("UTF-8")));
            httpPost.setEntity(reqEntity);
            result = (SubmitCorrectContentResult) httpWorker
                    .request(httpPost, new CorrectParser());
        } else if (correctInfo.getType() == 3) {
            reqEntity.addPart("m", new StringBody(COMMAND_BUS_CORRECT,
                    Charset.forName("UTF-8")));
            reqEntity.addPart("city", new StringBody(correctInfo.getCity(),
                    Charset.forName("UTF-8")));
            reqEntity.addPart("contact", new StringBody(correctInfo.getContat(),
                    Charset.forName("UTF-8")));
            reqEntity.addPart("atstop", new StringBody(Integer
                    .toString(correctInfo.getAtStop()), Charset.forName("UTF-8")));
            reqEntity.addPart("pic", new ByteArrayBody(correctInfo.getStopPic(), "correct"));
            reqEntity.addPart("keyword", new StringBody(correctInfo.getKeyword(),
                    Charset.forName("UTF-8")));
            // The position is the location client's last known fix at the moment of sending. When
            // there is no fix, mapx and mapy are simply left out and the rest of the form is still
            // posted.
            Location location = AbbusApplication.getInstance().getLocationClient().getLastLocation();
            if (location != null) {
                // mapx carries the longitude and mapy the latitude, each as the default string
                // form of the double.
                reqEntity.addPart("mapx", new StringBody(String.valueOf(location
                        .getLongitude()), Charset.forName("UTF-8")));
                reqEntity
                        .addPart("mapy", new StringBody(String.valueOf(location
                                .getLatitude()), Charset.forName("UTF-8")));
            }
            reqEntity.addPart("desp", new StringBody(correctInfo.getDescription(), Charset
                    .forName("UTF-8")));
            reqEntity.addPart("type",
                    new StringBody(Integer.toString(correctInfo.getType()), Charset
                            .forName("UTF-8")));
            httpPost.setEntity(reqEntity);
            result = (SubmitCorrectContentResult) httpWorker
                    .request(httpPost, new CorrectParser());
        }
        return result;
    }

    /**
     * Platform-path GET with the city and no cache strategy, parsed by NoticeListParser.
     */
    public NoticeList getNoticeList(String city) throws AbException, IOException {
        NoticeList noticeList = (NoticeList) new HttpWorker().request(HttpWorker.RequestType.REQUEST_TYPE_GET,
                fullUrlAiguang(URL_API_PLATFORM), new NoticeListParser(), new AbNameValuePair(
                        "m", COMMAND_NOTICE_LIST), new AbNameValuePair(
                        "city", city));
        return noticeList;
    }

    /**
     * The phone number is not a parameter. It is read from the settings manager at call time, so
     * it reflects whatever the user's stored number is then.
     */
    public OperationResult logSms(String sms) throws AbException, IOException {
        OperationResult result = (OperationResult) new HttpWorker().request(
                HttpWorker.RequestType.REQUEST_TYPE_GET,
                fullUrlAiguang(URL_API_PLATFORM),
                new OperationResultParser(),
                new AbNameValuePair("m", COMMAND_LOG_SMS),
                new AbNameValuePair("tel", AbbusApplication.getInstance().getSettingsManager().getUserTel()),
                new AbNameValuePair("sms",sms));
        return result;
    }

    /**
     * Splits its fields between two places. m, the URL-encoded city and qtype=1 go in the URL
     * query string, while contact, content, the optional picture and type go in the multipart
     * body.
     */
    public FeedbackResult feedback(String city, String contact, String content, byte[] picBytes)
            throws AbException, AbCredentialsException, AbError, IOException {
        HttpWorker httpWorker = new HttpWorker();
        // The city is URL-encoded as UTF-8 so names with non-ASCII characters survive in the query
        // string. For example, a space becomes "+".
        String url = fullUrlAiguang(URL_API_PLATFORM) + "?m=" + COMMAND_FEEDBACK
                + "&city=" + URLEncoder.encode(city, "UTF-8") + "&qtype=1";
        HttpPost httpPost = httpWorker.createHttpPostRequest(url);
        MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
        reqEntity.addPart("contact", new StringBody(contact, Charset.forName("UTF-8")));
        reqEntity.addPart("content", new StringBody(content, Charset.forName("UTF-8")));
        // Both a null array and an empty one count as no picture. type is "1" only when picture
        // bytes are attached, otherwise "0".
        if (picBytes != null && picBytes.length > 0) {
            reqEntity.addPart("pic", new ByteArrayBody(picBytes, "feedback_image"));
            reqEntity.addPart("type", new StringBody("1", Charset
                    .forName("UTF-8")));
        } else {
            reqEntity.addPart("type", new StringBody("0", Charset
                    .forName("UTF-8")));
        }
        httpPost.setEntity(reqEntity);
        FeedbackResult result = (FeedbackResult) httpWorker
                .request(httpPost, new FeedbackParser());
        return result;
    }
    
    /**
     * Coupon-path GET by map position and radius. p and pn are passed as decimal strings for
     * paging.
     */
    public YouhuiList getNearByBizList(String city, String mapx, String mapy,
            String radius, int p, int pn) throws AbCredentialsException,
            AbParseException, AbException, IOException {

        YouhuiList youhuiList = (YouhuiList) new HttpWorker().request(
                HttpWorker.RequestType.REQUEST_TYPE_GET,
                fullUrlAiguang(URL_YOUHUI),
                new YouhuiListParser(),
                new AbNameValuePair("m", COMMAND_GET_YOUHUI),
                new AbNameValuePair("city", city),
                new AbNameValuePair("mapx", mapx),
                new AbNameValuePair("mapy", mapy),
                new AbNameValuePair("radius", radius),
                new AbNameValuePair("p", String.valueOf(p)),
                new AbNameValuePair("pn", String.valueOf(pn)));
        return youhuiList;
    }
    
    /**
     * Same path and parser as getNearByBizList, but the filter is bidstr with the map position
     * instead of a city and radius.
     */
    public YouhuiList getNearbyDiscountList(String bidstr, String mapx,
            String mapy, int p, int pn) throws AbCredentialsException,
            AbParseException, AbException, IOException {
        YouhuiList discountList = (YouhuiList) new HttpWorker().request(
                HttpWorker.RequestType.REQUEST_TYPE_GET,
                fullUrlAiguang(URL_YOUHUI),
                new YouhuiListParser(),
                new AbNameValuePair("m",
                        COMMAND_GET_GOODS),
                new AbNameValuePair("bidstr", bidstr),
                new AbNameValuePair("mapx", mapx),
                new AbNameValuePair("mapy", mapy),
                new AbNameValuePair("p", String.valueOf(p)),
                new AbNameValuePair("pn", String.valueOf(pn)));
        return discountList;
    }
    
    /**
     * Sends getCouponBySms with only the discount id and the phone number, and parses the reply
     * with ParserDownLoadSmsDiscount.
     */
    public DownLoadYouhuiSmsResult buyDiscountNew(String mUid,String mDiscountId, String mTel) 
            throws AbCredentialsException,AbParseException, AbException, IOException {
        DownLoadYouhuiSmsResult result = (DownLoadYouhuiSmsResult) new HttpWorker()
                .request(HttpWorker.RequestType.REQUEST_TYPE_GET,
                        fullUrlAiguang(URL_YOUHUI),
                        new ParserDownLoadSmsDiscount(), 
                        new AbNameValuePair(
                                "m",
                                "getCouponBySms"),
                        new AbNameValuePair("id", mDiscountId),
                        new AbNameValuePair("phone", mTel));
        return result;
    }

    /**
     * Builds every non-traffic URL by appending the path to a fixed base. The result does not
     * depend on mDomain, so these calls keep their target whatever domain the instance was built
     * with.
     */
    private String fullUrlAiguang(String url) {
        return "http://mc.transit.example/aiguang" + url;
    }

    /**
     * Returns false here. It is protected, so a subclass may override it.
     */
    protected boolean isInDebugMode() {
        return false;
    }

    /**
     * Logs under the tag "DEBUG" with the runtime class name and a time of day in HH:mm:ss.S. A
     * new formatter is created on each call.
     */
    protected void d(String s) {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss.S");
        Log.d("DEBUG", getClass().getCanonicalName() + " - " + sdf.format(new Date()) + " - "
                + s);
    }

    /**
     * The only call that sets its own timeouts: 3000 ms each for connecting and for socket reads.
     * It uses the request overload that takes a null cache strategy, these params and a true flag.
     */
    public MetaServerConfig queryMetaServerConifg() throws AbCredentialsException,
            AbParseException, AbException, IOException {
        AbHttpParams abHttpParams = new AbHttpParams();
        abHttpParams.mConnectionTimeout = 3000;
        abHttpParams.mSocketTimeout = 3000;
        MetaServerConfig serverConfig = (MetaServerConfig) new HttpWorker().request(HttpWorker.RequestType.REQUEST_TYPE_GET, fullUrlAiguang(URL_API_PLATFORM), new ServerMetaConfigParser(),
                null,
                abHttpParams,
                true,
                new AbNameValuePair("m", 
                        "getConfigVersion"));
        return serverConfig;
    }

    /**
     * Only the city string is read from the task params, and it is sent as the city with the
     * offline-data command.
     */
    public OfflineDataList getOfflineData(GetOfflineDataTask.GetOfflineDataTaskParams params) throws AbCredentialsException,
            AbParseException, AbException, IOException {
        OfflineDataList offlineDataList = (OfflineDataList) new HttpWorker().request(
                HttpWorker.RequestType.REQUEST_TYPE_GET,
                fullUrlAiguang(URL_API_PLATFORM),
                new OfflineDataParser(),
                new AbNameValuePair("m", COMMAND_GET_OFFLINE_DATA_INFO),
                new AbNameValuePair("city", params.mCityStr));
        return offlineDataList;
    }

    /**
     * Paged GET on the bus path. The int page values are turned into strings by concatenation.
     */
    public PersonBusCoinList  getMyBusCoinDataList(int p , int pn) throws AbCredentialsException,
            AbParseException, AbException, IOException {
        PersonBusCoinList listGreenCoinDataListListResult = (PersonBusCoinList) new HttpWorker().request(HttpWorker.RequestType.REQUEST_TYPE_GET,
                fullUrlAiguang(URL_BUS),
                new MyBusCoinDataListListParser(),
                new AbNameValuePair("m", COMMAND_GET_MY_COIN_LIST),
                new AbNameValuePair("p", p+""),
                new AbNameValuePair("pn", pn+""));
        return listGreenCoinDataListListResult;
    }

    /**
     * Registration goes to the user path as a GET, with name, password and email as query pairs.
     * UserRegParser turns the reply into an ABUser.
     */
    public ABUser userRegister(String userName, String password, String email)
            throws IOException, AbCredentialsException, AbParseException, AbException {
        ABUser result = (ABUser) new HttpWorker().request(HttpWorker.RequestType.REQUEST_TYPE_GET, fullUrlAiguang(URL_USER), new UserRegParser(),
                new AbNameValuePair("m", "register"),
                new AbNameValuePair("username", userName),
                new AbNameValuePair("password", password),
                new AbNameValuePair("email", email));
        return result;
    }

    /**
     * Account login on the bus path. The caller passes login_type through unchanged, and
     * LoginResultParser builds the ABUser.
     */
    public ABUser userLoginFromDraronia(String account_name, String pwd, String login_type)
            throws AbCredentialsException, AbParseException, AbException, IOException {
        ABUser loginData = (ABUser) new HttpWorker().request(
                HttpWorker.RequestType.REQUEST_TYPE_GET,
                fullUrlAiguang(URL_BUS),
                new LoginResultParser(),
                new AbNameValuePair("m", "login"),
                new AbNameValuePair("username", account_name),
                new AbNameValuePair("password", pwd),
                new AbNameValuePair("login_type", login_type));
        return loginData;
    }

    /**
     * Same login command as the account form, but it also sends the stored uid and sessionid from
     * the params. login_type comes from params.getAccountType().
     */
    public ABUser userLoginBySession(LoginParams params)
            throws AbCredentialsException, AbParseException, AbException, IOException {
        ABUser loginData = (ABUser) new HttpWorker().request(
                HttpWorker.RequestType.REQUEST_TYPE_GET,
                fullUrlAiguang(URL_BUS),
                new LoginResultParser(),
                new AbNameValuePair("m", "login"),
                new AbNameValuePair("username", params.mUserName),
                new AbNameValuePair("password", params.mPwd),
                new AbNameValuePair("uid", params.mUid),
                new AbNameValuePair("sessionid", params.mSession),
                new AbNameValuePair("login_type", params.getAccountType()));
        return loginData;
    }

    /**
     * Uses the separate snslogin command with the external id, network name, display name, face
     * URL and sex. It also writes a marker line to standard output before sending.
     */
    public ABUser userLoginFromSns(String snsId, String sns, String userName, String faceUrl,
            String sex) throws AbCredentialsException,
            AbParseException, AbException, IOException {
        System.out.println("userLoginFromSns");
        ABUser loginData = (ABUser) new HttpWorker().request(
                HttpWorker.RequestType.REQUEST_TYPE_GET,
                fullUrlAiguang(URL_BUS),
                new LoginResultParser(),
                new AbNameValuePair("m", "snslogin"),
                new AbNameValuePair("snsid", snsId),
                new AbNameValuePair("sex", sex),
                new AbNameValuePair("sns", sns),
                new AbNameValuePair("username", userName),
                new AbNameValuePair("faceurl", faceUrl));
        return loginData;
    }


    /**
     * Binds an email and password to an existing social-login identity, which it names by snsId
     * and sns.
     */
    public Result setLoginEmail(String snsId, String sns, String email,
            String pwd) throws AbCredentialsException, AbParseException,
            AbException, IOException {
        Result result = (Result) new HttpWorker().request(
                HttpWorker.RequestType.REQUEST_TYPE_GET,
                fullUrlAiguang(URL_BUS),
                new ResultParser(),
                new AbNameValuePair("m", "snsbindemail"),
                new AbNameValuePair("snsid", snsId),
                new AbNameValuePair("email", email),
                new AbNameValuePair("password", pwd),
                new AbNameValuePair("sns", sns));
        return result;
    }

    /**
     * Sent to the user path rather than the bus path. The int sex is turned into a string.
     */
    public Result setUserSex(int sex) throws AbCredentialsException,
            AbParseException, AbException, IOException {
        Result result = (Result) new HttpWorker().request(
                HttpWorker.RequestType.REQUEST_TYPE_GET,
                fullUrlAiguang(URL_USER),
                new ResultParser(),
                new AbNameValuePair("m",
                        "changeSex"),
                new AbNameValuePair("sex", String.valueOf(sex)));
        return result;
    }

    /**
     * Multipart upload to the coupon-related yingxiao path. "m" appears twice: once in the pairs
     * given to createHttpPostRequest and again as a body part.
     */
    public UploadImageResult uploadUserPic(String uid, byte[] pic)
            throws ParseException, AbCredentialsException, AbException, IOException {
        HttpWorker httpWorker = new HttpWorker();
        HttpPost httpPost = httpWorker.createHttpPostRequest(
                fullUrlAiguang(URL_YINGXIAO),
                new AbNameValuePair("m", "uploadPic"));
        MultipartEntity reqMultiEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);

        // A null picture leaves out the "pic" part, so only m and uid are posted.
        if (pic != null) {
            ByteArrayBody bab = new ByteArrayBody(pic, "upload.jpg");
            reqMultiEntity.addPart("pic", bab);
        }
        reqMultiEntity.addPart("m", new StringBody("uploadPic"));
        reqMultiEntity.addPart("uid", new StringBody(uid,Charset.forName("UTF-8")));
        httpPost.setEntity(reqMultiEntity);
        return (UploadImageResult) httpWorker.request(httpPost, new UploadPicResultParser());
    }

    /**
     * Sends the same command and parameter as getPhoneVerificationCode. This form takes the phone
     * string directly instead of a task params object.
     */
    public Result getScode(String phone) throws AbCredentialsException,AbParseException, AbException, IOException {
        Result result = (Result) new HttpWorker().request(
                HttpWorker.RequestType.REQUEST_TYPE_GET,
                fullUrlAiguang(URL_BUS),
                new ResultParser(), 
                new AbNameValuePair("m", "sendVercode"),
                new AbNameValuePair("phone", phone));
        return result;
    }

    /**
     * Only faceUrl is sent with the updateFace command. The uid argument is not added to the
     * request.
     */
    public Result updateFace(String uid, String faceUrl) throws AbCredentialsException,
            AbParseException, AbException, IOException {
        Result result = (Result) new HttpWorker().request(
                HttpWorker.RequestType.REQUEST_TYPE_GET,
                fullUrlAiguang(URL_BUS),
                new ResultParser(),
                new AbNameValuePair("m", "updateFace"),
                new AbNameValuePair("faceUrl", faceUrl));
        return result;
    }

    /**
     * Sends the number as "phone" with updatePhone and returns the generic Result.
     */
    public Result setUserTel(String tel)  throws AbCredentialsException,AbParseException, AbException, IOException {
        Result result = (Result) new HttpWorker().request(
                HttpWorker.RequestType.REQUEST_TYPE_GET,
                fullUrlAiguang(URL_BUS),
                new ResultParser(),
                new AbNameValuePair("m", "updatePhone"),
                new AbNameValuePair("phone", tel));
        return result;
    }
    
    /**
     * The coordinate goes as statxy with no getGeoCacheValue form, unlike the traffic-path station
     * calls.
     */
    public NearbyLineDataList getNearbyLines(String city, String stationXY)
            throws AbCredentialsException, AbParseException, AbException, IOException {
        NearbyLineDataList mNearbyLineDataList = (NearbyLineDataList) new HttpWorker().request(HttpWorker.RequestType.REQUEST_TYPE_GET,
                        fullUrlAiguang(URL_BUS),
                        new NearbyLineListParser(),
                        new AbNameValuePair("m", COMMAND_GET_NEARBY_LINES),
                        new AbNameValuePair("city", city),
                        new AbNameValuePair("statxy", stationXY));
        return mNearbyLineDataList;
    }

    /**
     * Paged GET for the user's travel list on the bus path. page and num are sent as p and pn.
     */
    public UserTravelResultList getLowCarbon(int page, int num)
            throws AbCredentialsException, AbParseException, AbException, IOException {
        UserTravelResultList userTravelResultList = (UserTravelResultList) new HttpWorker().request(
                HttpWorker.RequestType.REQUEST_TYPE_GET,
                fullUrlAiguang(URL_BUS),
                new UserTravelListParser(),
                new AbNameValuePair("m", "getGreenUserTravelList"),
                new AbNameValuePair("p", page + ""),
                new AbNameValuePair("pn", num + ""));
        return userTravelResultList;
    }

    /**
     * Ranking request. type and sort are sent as given and parsed by GroupResultParser.
     */
    public GroupResultList getGroupResultList(String type, String sort) throws AbCredentialsException,
            AbParseException, AbException, IOException {
        GroupResultList listGroupResultListResult = (GroupResultList) new HttpWorker().request(HttpWorker.RequestType.REQUEST_TYPE_GET,
                fullUrlAiguang(URL_BUS),
                new GroupResultParser(),
                new AbNameValuePair("m", COMMAND_GET_GREEN_AVTIV_RANK),
                new AbNameValuePair("type", type),
                new AbNameValuePair("sort", sort));
        return listGroupResultListResult;
    }

    /**
     * Same result type as the ranking list, but it uses the search command, a different parser and
     * a "key" pair for the keywords.
     */
    public GroupResultList getSearchGroupResultList(String sort, String type, String keywords) throws AbCredentialsException,
    AbParseException, AbException, IOException {
        GroupResultList mGroupResultList = (GroupResultList) new HttpWorker().request(HttpWorker.RequestType.REQUEST_TYPE_GET,
                fullUrlAiguang(URL_BUS),
                new SearchGroupResultParser(),
                new AbNameValuePair("m", COMMAND_GET_GREEN_GROUP),
                new AbNameValuePair("type", type),
                new AbNameValuePair("key", keywords),
                new AbNameValuePair("sort", sort));
        return mGroupResultList;
    }

    /**
     * mType, mP and mPn are turned into strings by concatenation. The city comes from the params'
     * getCurrentCity() at call time.
     */
    public ExchangeGoodsResult loadExchangeGoods(LoadExchangeGoodsTask.LoadExchangeGoodsTaskParams loadExchangeGoodsTaskParams) throws AbCredentialsException,
            AbParseException, AbException, IOException {
        ExchangeGoodsResult exchangeGoodsResult = (ExchangeGoodsResult) new HttpWorker().request(
                HttpWorker.RequestType.REQUEST_TYPE_GET,
                fullUrlAiguang(URL_BUS),
                new ExchangeGoodListParser(),
                new AbNameValuePair("m", COMMAND_GET_PRODUCT_LIST),
                new AbNameValuePair("mainType", loadExchangeGoodsTaskParams.mType + ""),
                new AbNameValuePair("city", loadExchangeGoodsTaskParams.getCurrentCity()),
                new AbNameValuePair("p", loadExchangeGoodsTaskParams.mP + ""),
                new AbNameValuePair("pn", loadExchangeGoodsTaskParams.mPn + ""));
        return exchangeGoodsResult;
    }

    /**
     * Sends every field of the exchange as one GET. The numeric id, type, donate type, count and
     * total coins are turned into strings, and consignee, phone and address are sent as given.
     */
    public GoodsExchangeResult exchangeGoods(
            GoodsExchangeTask.GoodsExchangeTaskParams goodsExchangeTaskParams) throws AbCredentialsException,
            AbParseException, AbException, IOException  {
        GoodsExchangeResult goodsExchangeResult = (GoodsExchangeResult) new HttpWorker().request(
                HttpWorker.RequestType.REQUEST_TYPE_GET,
                fullUrlAiguang(URL_BUS),
                new GoodsExchangeParser(),
                new AbNameValuePair("m", COMMAND_EXCHANGE_PRODUCT),
                new AbNameValuePair("productid", goodsExchangeTaskParams.mId + ""),
                new AbNameValuePair("type", goodsExchangeTaskParams.mType + ""),
                new AbNameValuePair("mainType", goodsExchangeTaskParams.mDonateType + ""),
                new AbNameValuePair("num", goodsExchangeTaskParams.mExchangeNum + ""),
                new AbNameValuePair("totalCoin", goodsExchangeTaskParams.mTotalCoin + ""),
                new AbNameValuePair("consignee", goodsExchangeTaskParams.mConsignee),
                new AbNameValuePair("phone", goodsExchangeTaskParams.mPhone),
                new AbNameValuePair("address", goodsExchangeTaskParams.mAddress));
        return goodsExchangeResult;
    }

    /**
     * Needs no arguments. The command alone selects the current user's exchange history.
     */
    public ExchangeGoodsResult getMyExchangeList()  throws AbCredentialsException,
            AbParseException, AbException, IOException {
        ExchangeGoodsResult myExchangeList = (ExchangeGoodsResult) new HttpWorker().request(
                HttpWorker.RequestType.REQUEST_TYPE_GET,
                fullUrlAiguang(URL_BUS),
                new MyExchangeListParser(),
                new AbNameValuePair("m", COMMAND_GET_MY_EXCHANGE_LIST));
        return myExchangeList;
    }

    /**
     * Sends the city and the survey text as "content" on the platform path.
     */
    public SurveyResult suevey(SurveyTask.SurveyTaskParam surveyTaskParam) throws AbCredentialsException,
            AbParseException, AbException, IOException {
        SurveyResult surveyResult = (SurveyResult) new HttpWorker().request(
                HttpWorker.RequestType.REQUEST_TYPE_GET,
                fullUrlAiguang(URL_API_PLATFORM),
                new SurveyParser(),
                new AbNameValuePair("m", COMMAND_SURVEY_QUESTION),
                new AbNameValuePair("city", surveyTaskParam.mCity),
                new AbNameValuePair("content", surveyTaskParam.mSuveryDes));
        return surveyResult;
    }

    /**
     * Sent as a POST because statAtLine can be a long joined string. The numeric limits and the
     * needUserInfo flag are sent as their string forms.
     */
    public RealTimeData getJourneyReportList(GetJourneyReportDataTask.GetJourneyReportDataTaskParams params) throws AbCredentialsException,
            AbParseException, AbException, IOException {
        RealTimeData  journeyReportList = (RealTimeData) new HttpWorker().request(
                HttpWorker.RequestType.REQUEST_TYPE_POST,
                fullUrlAiguang(URL_BUS),
                new JourneyReportListParser(),
                new AbNameValuePair("m", COMMAND_GET_JOURNEY_REPORT_LIST),
                new AbNameValuePair("city", params.mCity),
                new AbNameValuePair("statAtLine", params.mStationAndLineNameStr),
                new AbNameValuePair("limit", params.mLimit+""),
                new AbNameValuePair("intervalLv", params.mIntervalLevel+""),
                new AbNameValuePair("needUserInfo", params.mNeedUserInfo+""),
                new AbNameValuePair("totalLimit", params.mTotalLimit +""));
        return journeyReportList;
    }

    /**
     * Sends the end-of-trip figures exactly as held in the params: end coordinates, end station,
     * distance, time and speed. The trip is named by "tid".
     */
    public JourneyReportResult getJourneyReportResult(GetJourneyReportResultTask.GetJourneyReportResultTaskParams params) throws AbCredentialsException,
            AbParseException, AbException, IOException {
        JourneyReportResult journeyReportResult = (JourneyReportResult) new HttpWorker().request(
                HttpWorker.RequestType.REQUEST_TYPE_GET,
                fullUrlAiguang(URL_BUS),
                new JourneyReportResultParser(),
                new AbNameValuePair("m", COMMAND_GET_JOURNEY_REPORT_RESULT),
                new AbNameValuePair("tid", params.mId),
                new AbNameValuePair("userEndCoor", params.mUserEndCoor),
                new AbNameValuePair("userEndStat", params.mUserEndStaton),
                new AbNameValuePair("userEndStatCoor", params.mUserEndStationCoor),
                new AbNameValuePair("totalDist", params.mTotalDistance),
                new AbNameValuePair("totalTime", params.mTotoalTime),
                new AbNameValuePair("avgSpeed", params.mAverageSpeed));
        return journeyReportResult;
    }

    /**
     * Only the trip id is sent, under "tid", the same key the result and location-upload calls
     * use.
     */
    public JourneyReportAward getJourneyReportAward(GetJourneyReportAwardTask.GetJourneyReportAwardTaskParams params) throws AbCredentialsException,
            AbParseException, AbException, IOException {
        JourneyReportAward journeyReportAward = (JourneyReportAward) new HttpWorker().request(
                HttpWorker.RequestType.REQUEST_TYPE_GET,
                fullUrlAiguang(URL_BUS),
                new JourneyReportAwardParser(),
                new AbNameValuePair("m", COMMAND_GET_JOURNEY_REPORT_AWARD),
                new AbNameValuePair("tid", params.mId));
        return journeyReportAward;

    }

    /**
     * Takes no parameters. The commitUserShare command alone makes up the request.
     */
    public JourneyReportShareResult getJourneyReportShareCoin() throws AbCredentialsException,
            AbParseException, AbException, IOException {
        JourneyReportShareResult journeyReportShareResult = (JourneyReportShareResult) new HttpWorker().request(
                HttpWorker.RequestType.REQUEST_TYPE_GET,
                fullUrlAiguang(URL_BUS),
                new JourneyReportShareResultParser(),
                new AbNameValuePair("m", "commitUserShare"));
        return journeyReportShareResult;
    }

    /**
     * Sends the line name, the user's start coordinate, and the names and coordinates of the start
     * and end stations, with the city.
     */
    public JourneyReportId getJourneyReportId(
            GetJourneyReportIdTask.GetJourneyReportIdTaskParams params)throws AbCredentialsException,
            AbParseException, AbException, IOException  {
        JourneyReportId journeyReportId  = (JourneyReportId) new HttpWorker().request(
                HttpWorker.RequestType.REQUEST_TYPE_GET,
                fullUrlAiguang(URL_BUS),
                new JourneyReportIdParser(),
                new AbNameValuePair("m", COMMAND_GET_JOURNEY_REPORT_ID),
                new AbNameValuePair("city",params.mCity),
                new AbNameValuePair("linename", params.mLineName),
                new AbNameValuePair("userStartCoor",params.mUserStartCoor),
                new AbNameValuePair("startStat", params.mJourneyReportStartStion),
                new AbNameValuePair("startStatCoor", params.mJourneyReportStartStionCoor),
                new AbNameValuePair("endStat", params.mJourneyReportEndStion),
                new AbNameValuePair("endStatCoor", params.mJourneyReportEndStionCoor));
        return journeyReportId;
    }

    /**
     * Everything the report needs is packed by param.getParams() into the single "params" pair.
     */
    public Result sendReort2Server(SendReportTask.SendReportTaskParam param) throws AbCredentialsException,
            AbParseException, AbException, IOException {
        Result reuslt = (Result) new HttpWorker().request(
                HttpWorker.RequestType.REQUEST_TYPE_GET,
                fullUrlAiguang(URL_BUS),
                new ResultParser(),
                new AbNameValuePair("m", "sendReport"),
                new AbNameValuePair("params", param.getParams()));
        return reuslt;
    }

    /**
     * Plain GET with only the command. ReportConfigParser builds the ReportConfig.
     */
    public ReportConfig queryReportConfig() throws AbCredentialsException, AbParseException,
            AbException, IOException {
        ReportConfig reportConfig = (ReportConfig) new HttpWorker().request(
                HttpWorker.RequestType.REQUEST_TYPE_GET,
                fullUrlAiguang(URL_BUS),
                new ReportConfigParser(),
                new AbNameValuePair("m", "getReportConfig"));
        return reportConfig;
    }

    /**
     * Same shape as queryReportConfig, but with the getUserPosConfig command and
     * PrivateCollectConfigParser.
     */
    public ResultOfPrivateConfig queryPrivateCollectConfig() throws AbCredentialsException,
    AbParseException, AbException, IOException {
        ResultOfPrivateConfig resultOfPrivateConfig = (ResultOfPrivateConfig) new HttpWorker().request(
                HttpWorker.RequestType.REQUEST_TYPE_GET,
                fullUrlAiguang(URL_BUS),
                new PrivateCollectConfigParser(),
                new AbNameValuePair("m", "getUserPosConfig"));
        return resultOfPrivateConfig;
    }

    public Result sendUserLocations2Server(String locationInfo) throws AbCredentialsException,
            AbParseException, AbException, IOException {
        // The city is read from the settings manager when the call is made, not passed in, so it
        // follows the user's current city setting.
        String city = AbbusApplication.getInstance().getSettingsManager().getCity();
        Result reuslt = (Result) new HttpWorker().request(
                HttpWorker.RequestType.REQUEST_TYPE_GET,
                fullUrlAiguang(URL_BUS),
                new ResultParser(),
                new AbNameValuePair("m", "userPosInfo"),
                new AbNameValuePair("data", locationInfo),
                new AbNameValuePair("city", city));
        return reuslt;
    }

    public AddGroupResult sendJoinGroupName2Server(String id,String type)
            throws AbCredentialsException, AbParseException, AbException,
            IOException {
        // The pair key depends on type: "1" sends the value as "name", anything else as "id". For
        // example, ("Walkers", "1") sends name=Walkers, while ("42", "2") sends id=42. type must
        // be non-null because equals is called on it.
        String mParamKey;
        if (type.equals("1")) {
            mParamKey = "name";
        } else {
            mParamKey = "id";
        }
        AddGroupResult reuslt = (AddGroupResult) new HttpWorker().request(
                HttpWorker.RequestType.REQUEST_TYPE_GET,
                fullUrlAiguang(URL_BUS),
                new AddGroupResultParser(),
                new AbNameValuePair("m", "addToGreenActiv"),
                new AbNameValuePair("type", type),
                new AbNameValuePair(mParamKey, id));
        return reuslt;
    }

    /**
     * Sends sendVercode with the phone number from the task params.
     */
    public Result getPhoneVerificationCode(GetPhoneVerificationCodeTask.GetPhoneVerificationCodeTaskParams params) throws AbCredentialsException,
            AbParseException, AbException, IOException {
        Result getPhoneVerificationCodeResult = (Result) new HttpWorker().request(
                HttpWorker.RequestType.REQUEST_TYPE_GET,
                fullUrlAiguang(URL_BUS),
                new ResultParser(),
                new AbNameValuePair("m", COMMAND_GET_PHONE_VERIFICATION_CODE),
                new AbNameValuePair("phone", params.mPhone));
        return getPhoneVerificationCodeResult;
    }

    /**
     * Sends the phone number and the code the user entered as "vercode". PhoneVerificationParser
     * interprets the reply.
     */
    public PhoneVerificationResult phoneVerification(PhoneVerificationTask.PhoneVerificationTaskParams params)
            throws AbCredentialsException, AbParseException, AbException, IOException  {
        PhoneVerificationResult phoneVerificationResult = (PhoneVerificationResult) new HttpWorker()
        .request(
                HttpWorker.RequestType.REQUEST_TYPE_GET,
                fullUrlAiguang(URL_BUS),
                new PhoneVerificationParser(),
                new AbNameValuePair("m", COMMAND_PHONE_VERIFICATION),
                new AbNameValuePair("phone", params.mPhone),
                new AbNameValuePair("vercode", params.mPhoneVerificationCode));
        return phoneVerificationResult;
    }

    /**
     * Command-only GET on the bus path, parsed into GetGreenUserResult.
     */
    public GetGreenUserResult getGreenUser() throws AbCredentialsException,
            AbParseException, AbException, IOException {
        GetGreenUserResult getGreenUserResult = (GetGreenUserResult) new HttpWorker().request(
                HttpWorker.RequestType.REQUEST_TYPE_GET,
                fullUrlAiguang(URL_BUS),
                new GetGreenUserParser(),
                new AbNameValuePair("m", COMMAND_GET_GREEN_USER));
        return getGreenUserResult;
    }

    /**
     * The app id is sent under the key "token" together with the city, to the platform path.
     */
    public Result sendAppId2Server(String appId,String city) throws AbCredentialsException,
            AbParseException, AbException, IOException {
        Result reuslt = (Result) new HttpWorker().request(
                HttpWorker.RequestType.REQUEST_TYPE_GET,
                fullUrlAiguang(URL_API_PLATFORM),
                new ResultParser(),
                new AbNameValuePair("m", "updateToken"),
                new AbNameValuePair("token", appId),
                new AbNameValuePair("city", city));
        return reuslt;
    }

    /**
     * A nickname change goes to the bus path with the single "uname" pair.
     */
    public Result setNick(SetUserNameTask.SetNickTaskParams params) throws AbCredentialsException,
            AbParseException, AbException, IOException {
        Result reuslt = (Result) new HttpWorker().request(
                HttpWorker.RequestType.REQUEST_TYPE_GET,
                fullUrlAiguang(URL_BUS),
                new ResultParser(),
                new AbNameValuePair("m", COMMAND_SET_USERNAME),
                new AbNameValuePair("uname", params.mUserName));
        return reuslt;
    }

    /**
     * Unlike setNick, this goes to the user path, with the email as its only data pair.
     */
    public Result setEmail(SetEmailTask.SetEmailTaskParams params) throws AbCredentialsException,
            AbParseException, AbException, IOException {
        Result reuslt = (Result) new HttpWorker().request(
                HttpWorker.RequestType.REQUEST_TYPE_GET,
                fullUrlAiguang(URL_USER),
                new ResultParser(),
                new AbNameValuePair("m", COMMAND_SET_EMAIL),
                new AbNameValuePair("email", params.mEmail));
        return reuslt;
    }

    /**
     * Sends only the new password as "passwd" to the bus path. Compare updatePassWord, which sends
     * uid and the old password to the user path.
     */
    public Result setPassWord(SetPasswordTask.SetPasswordTaskParams params) throws AbCredentialsException,
            AbParseException, AbException, IOException {
        Result reuslt = (Result) new HttpWorker().request(
                HttpWorker.RequestType.REQUEST_TYPE_GET,
                fullUrlAiguang(URL_BUS),
                new ResultParser(),
                new AbNameValuePair("m", COMMAND_SET_PASSWORD),
                new AbNameValuePair("passwd", params.mNewPassWord));
        return reuslt;
    }

    /**
     * Sends uid, the current password and the new one, so the server can check the old password
     * before the change.
     */
    public Result updatePassWord(UpdatePasswordTask.UpdatePasswordTaskParams params)
            throws AbCredentialsException, AbParseException, AbException, IOException {
        Result reuslt = (Result) new HttpWorker().request(
                HttpWorker.RequestType.REQUEST_TYPE_GET,
                fullUrlAiguang(URL_USER),
                new ResultParser(),
                new AbNameValuePair("m", COMMAND_UPDATE_PASSWORD),
                new AbNameValuePair("uid", params.mUid),
                new AbNameValuePair("password", params.mOldPassWord),
                new AbNameValuePair("newpassword", params.mNewPassWord));
        return reuslt;
    }

    /**
     * Sent as a POST because getAllLocations() can produce a long string. The end reason and the
     * trip id go with it.
     */
    public Result sendReportAllLocations(SendReportAllLocationsTask.SendReportAllLocationsTaskParam param)
            throws AbCredentialsException, AbParseException, AbException, IOException {
        Result reuslt = (Result) new HttpWorker().request(
                HttpWorker.RequestType.REQUEST_TYPE_POST,
                fullUrlAiguang(URL_BUS),
                new ResultParser(),
                new AbNameValuePair("m", "userTravelPos"),
                new AbNameValuePair("tid", param.mId),
                new AbNameValuePair("endReason",param.endReason),
                new AbNameValuePair("userPos",param.getAllLocations()));
        return reuslt;
    }

    /**
     * POST on the platform path. moduleNames and params are sent as given, and
     * ServerDetailConfigParser builds ServerConfigNew.
     */
    public ServerConfigNew queryDetailServerConifg(String moduleNames, String params)
            throws AbCredentialsException, AbParseException, AbException, IOException {
        ServerConfigNew detailServerConfig = (ServerConfigNew) new HttpWorker().request(
                HttpWorker.RequestType.REQUEST_TYPE_POST,
                fullUrlAiguang(URL_API_PLATFORM),
                new ServerDetailConfigParser(),
                new AbNameValuePair("m", "getConfigInfo"),
                new AbNameValuePair("moduleNames", moduleNames),
                new AbNameValuePair("params", params));
        return detailServerConfig;
    }

    public LineList getSubwayTextInfo(String city) throws AbCredentialsException,
            AbParseException, AbException, IOException {
        // Logs a marker with an empty tag before the cached request is made.
        Log.d("", "--------------------getSubwayTextInfo-----------------------");
        LineList lineList = (LineList) new HttpWorker().request(
                HttpWorker.RequestType.REQUEST_TYPE_GET,
                fullUrlAiguang(URL_API_PLATFORM),
                new SubwayTextParser(),
                CacheStrategy.CURRENT_DAY,
                new AbNameValuePair("m", "getSubwayInfo"),
                new AbNameValuePair("city", city));
        return lineList;
    }

    public NextBusItemList getNextbusLines(DownloadNextbusTask.DownloadNextbusParams downloadNextbusParams) throws AbCredentialsException,
            AbParseException, AbException, IOException {
        Log.d("", "--------------------getNextbusLines-----------------------");
        // Asks for line names in full form through the fixed pair tpl=fullname. The city comes
        // from the download params.
        NextBusItemList nextBusItemList = (NextBusItemList) new HttpWorker().request(
                HttpWorker.RequestType.REQUEST_TYPE_GET,
                fullUrlAiguang(URL_API_PLATFORM),
                new NextBusLinesParser(),
                new AbNameValuePair("m", "getSsgjLines"),
                new AbNameValuePair("city", downloadNextbusParams.getCity()),
                new AbNameValuePair("tpl", "fullname"));
        return nextBusItemList;
    }

    /**
     * p and pn are already strings and are sent unchanged. Together with type and city they select
     * a page of tasks the user can join.
     */
    public ScoreTaskList getCanJonTask(String city, String type, String p,
            String pn) throws AbCredentialsException, AbParseException,
            AbException, IOException {
        ScoreTaskList canJonTask = (ScoreTaskList) new HttpWorker().request(
                HttpWorker.RequestType.REQUEST_TYPE_GET,
                fullUrlAiguang(URL_BUS),
                new JoinTaskParser(),
                new AbNameValuePair("m", COMMAND_GET_TASKS),
                new AbNameValuePair("type", type),
                new AbNameValuePair("city", city),
                new AbNameValuePair("p", p),
                new AbNameValuePair("pn", pn));
        return canJonTask;
    }

    /**
     * Same parser as getCanJonTask, but with the user-task command and no type pair.
     */
    public ScoreTaskList getAlreadyJonTask(String city, String p, String pn)
            throws AbCredentialsException, AbParseException, AbException,
            IOException {
        ScoreTaskList scoreTaskList = (ScoreTaskList) new HttpWorker().request(
                HttpWorker.RequestType.REQUEST_TYPE_GET,
                fullUrlAiguang(URL_BUS),
                new JoinTaskParser(),
                new AbNameValuePair("m", COMMAND_ALREADY_GET_TASKS),
                new AbNameValuePair("city", city),
                new AbNameValuePair("p", p),
                new AbNameValuePair("pn", pn));
        return scoreTaskList;
    }

    /**
     * The long task id is sent as its decimal string under "tid".
     */
    public GetScoreCoinResult getScoreCoinTask(long tId)
            throws AbCredentialsException, AbParseException, AbException, IOException {
        GetScoreCoinResult mTaskOpResult = (GetScoreCoinResult) new HttpWorker().request(
                HttpWorker.RequestType.REQUEST_TYPE_GET,
                fullUrlAiguang(URL_BUS),
                new GetScoreCoinParser(),
                new AbNameValuePair("m", COMMAND_GET_TASK_AWARD),
                new AbNameValuePair("tid", String.valueOf(tId)));
        return mTaskOpResult;
    }

    /**
     * Multipart POST to the bus path. Command, task id, content and coordinate go as UTF-8 text
     * parts, and a picture is added when one is given.
     */
    public GetScoreCoinResult submitUserTaskTask(long tId, String content,
            String userCoor, byte[] picBytes) throws AbCredentialsException,
            AbParseException, AbException, IOException {
        HttpWorker httpWorker = new HttpWorker();
        HttpPost httpPost = httpWorker.createHttpPostRequest(fullUrlAiguang(URL_BUS));
        
        MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
        reqEntity.addPart("m",
                new StringBody(COMMAND_COMMIT_USER_TASK, Charset.forName("UTF-8")));
        reqEntity.addPart("tid", new StringBody(String.valueOf(tId),
                Charset.forName("UTF-8")));
        reqEntity.addPart("content", new StringBody(content, Charset
                .forName("UTF-8")));
        reqEntity.addPart("userCoor", new StringBody(userCoor, Charset
                .forName("UTF-8")));
        // Null and empty picture arrays are both treated as no picture. type is then "0"; with
        // picture bytes it is "1".
        if (picBytes != null && picBytes.length > 0) {
            reqEntity.addPart("pic", new ByteArrayBody(picBytes,
                    "user_task_image"));
            reqEntity.addPart("type", new StringBody("1", Charset
                    .forName("UTF-8")));
        } else {
            reqEntity.addPart("type", new StringBody("0", Charset
                    .forName("UTF-8")));
        }
        httpPost.setEntity(reqEntity);

        GetScoreCoinResult mTaskOpResult = (GetScoreCoinResult) httpWorker
                .request(httpPost, new GetScoreCoinParser());
        return mTaskOpResult;
    }

    public Result sendCorrectChatPrompt(String userId, String prompt,
            String startXY, String endXY, String city, String start,
            String end, String type) throws AbCredentialsException, AbParseException, AbException, IOException {
        // type must be non-null because equals is called on it. For any value other than "2", "3"
        // or "4", only username, city and type are sent.
        Result result = null;
        // Type "2" sends prompt as "linename".
        if (type.equals("2")) {
            result = (Result) new HttpWorker().request(
                    HttpWorker.RequestType.REQUEST_TYPE_GET,
                    fullUrlAiguang(URL_BUS),
                    new ResultParser(),
                    new AbNameValuePair("m", "sendCorrectLine"),
                    new AbNameValuePair("username", userId),
                    new AbNameValuePair("city", city),
                    new AbNameValuePair("type", type),
                    new AbNameValuePair("linename", prompt));
        } else if (type.equals("4")) {
            result = (Result) new HttpWorker().request(
                    HttpWorker.RequestType.REQUEST_TYPE_GET,
                    fullUrlAiguang(URL_BUS),
                    new ResultParser(),
                    new AbNameValuePair("m", "sendCorrectLine"),
                    new AbNameValuePair("username", userId),
                    new AbNameValuePair("startCoor", startXY),
                    new AbNameValuePair("endCoor", endXY),
                    new AbNameValuePair("startStat", start),
                    new AbNameValuePair("endStat", end),
                    new AbNameValuePair("city", city),
                    new AbNameValuePair("type", type),
                    new AbNameValuePair("linename", prompt));
        } else if (type.equals("3")) {
            result = (Result) new HttpWorker().request(
                    HttpWorker.RequestType.REQUEST_TYPE_GET,
                    fullUrlAiguang(URL_BUS),
                    new ResultParser(),
                    new AbNameValuePair("m", "sendCorrectLine"),
                    new AbNameValuePair("username", userId),
                    new AbNameValuePair("city", city),
                    new AbNameValuePair("type", type),
                    new AbNameValuePair("statname", prompt));
        } else {
            result = (Result) new HttpWorker().request(
                    HttpWorker.RequestType.REQUEST_TYPE_GET,
                    fullUrlAiguang(URL_BUS),
                    new ResultParser(),
                    new AbNameValuePair("m", "sendCorrectLine"),
                    new AbNameValuePair("username", userId),
                    new AbNameValuePair("city", city),
                    new AbNameValuePair("type", type));
        }
        return result;
    }

    /**
     * Pairs a list of name/value pairs with an HttpPost and fills its body with a picture part
     * plus one text part per pair. The filling happens in the constructor, so getPostHttp returns
     * a POST that is already complete.
     */
    static class TestUpLoadImage {
        List<AbNameValuePair> mListVaulePair;
        HttpPost mHP;

        public TestUpLoadImage(List<AbNameValuePair> stripNulls, HttpPost httpPost) {
            mListVaulePair = stripNulls;
            mHP = httpPost;
            // Called last so that both fields are set before the entity is built from them.
            setPostHttp();
        }

        public HttpPost getPostHttp() {
            return mHP;
        }

        // Builds a multipart entity with a bundled test image plus all name/value pairs.
        private void setPostHttp() {
            // The "pic" part comes from getImageByte under the file name "correct.png" and is
            // added before the pairs. After that, each pair is logged and added as a text part.
            MultipartEntity reqEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
            byte[] imageBytes = getImageByte();
            ByteArrayBody bab = new ByteArrayBody(imageBytes, "correct.png");
            reqEntity.addPart("pic", bab);
            for (AbNameValuePair keyvalue : mListVaulePair) {
                try {
                    Log.d("", keyvalue.getName() + ":" + keyvalue.getValue());
                    // This StringBody has no charset argument, unlike the UTF-8 parts elsewhere.
                    // If a pair throws UnsupportedEncodingException, it is printed and that pair
                    // is left out while the loop carries on.
                    reqEntity.addPart(keyvalue.getName(), new StringBody(keyvalue.getValue()));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            mHP.setEntity(reqEntity);
        }

        /**
         * Reads the asset "ic_fav_guide" into an array whose size comes from available(), using
         * one read call. An IOException is printed and null is returned.
         */
        public static byte[] getImageByte() {
            byte[] bs;
            try {
                InputStream is = AbbusApplication.getInstance().getAssets().open("ic_fav_guide");
                int size = is.available();
                bs = new byte[size];
                is.read(bs);
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
                bs = null;
            }
            return bs;
        }
    }

}
