/*
 * A singleton front end to the native offline search engine OSE. A static block loads the native
 * library, and OSE is created in the private constructor. initOfflineDataInner checks that the
 * city's offline data file exists, then runs OfflineDataInitTask to call bussearcherInit.
 * mInitSemaphore blocks a second start while that task is running. The task listener records
 * success in mIsCurrentCityHasInit and broadcasts the start and finish of initialization. Each
 * query method first retries initialization and returns null while the flag is false. Otherwise it
 * takes the engine's XML and parses it with the matching parser. destroyOfflineData clears the
 * flag, drops the singleton and frees the native resources.
 */
package com.draronia.ose;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.bus.R;
import com.draronia.abbus.line.LineSearchResult;
import com.draronia.abbus.offlinedata.OfflineDataAndDownloaderManager;
import com.draronia.abbus.offlinedata.SearchModeManager;
import com.draronia.abbus.parsers.LineParser;
import com.draronia.abbus.parsers.LinePromptKeyWordsParser;
import com.draronia.abbus.parsers.PromptKeyWordsParser;
import com.draronia.abbus.parsers.StationParser;
import com.draronia.abbus.parsers.TransferListParser;
import com.draronia.abbus.station.StationSearchResult;
import com.draronia.abbus.transfer.TransferListResult;
import com.draronia.abbus.types.LineSuggestedWordList;
import com.draronia.abbus.types.SuggestedWordList;
import com.draronia.abbus.util.AbbusLogUtil;
import com.draronia.common.error.AbException;
import com.draronia.common.parsers.AbstractParser;
import com.draronia.common.task.AbstractTask;
import com.draronia.common.task.TaskListener;
import com.draronia.common.util.LogUtils;

import java.io.ByteArrayInputStream;
import java.io.File;

public class OSEManager {

    static {
        LogUtils.d("temp", "开始载入abose");
        // In this code OSE objects are only created by OSEManager, so the library is loaded before
        // any of their native methods run.
        System.loadLibrary("abose");
        LogUtils.d("temp", "结束载入abose");
    }
    
    /**
     * Values returned by OfflineDataInitTask and forwarded in the finish broadcast.
     */
    public static final int INIT_SUCCESS = 0;

    public static final int INIT_FAIL = -1;
    /**
     * Passed as the action argument to the transfer and station parsers.
     */
    private static final int NO_ACTION = 0;

    /** 成功发送初始化离线数据初始化的请求 */
    private static final int INITING = 2;

    /**
     * Created on the first getInstance call and set to null by destroyOfflineData, so the next
     * call builds a new manager with a new OSE.
     */
    private static OSEManager mInstance;
    private static boolean DEBUG = false;
    private static final String TAG = "ose";
    /** 标识当前城市是否已经初始化了离线数据 */
    private boolean mIsCurrentCityHasInit;

    private Context mContext;
    /** 标志离线数据是否开始初始化 */
    private int mInitSemaphore = 0;
    /**
     * Receives the init task's outcome; it is the only place that clears mInitSemaphore and sets
     * the init flag to true.
     */
    private TaskListener<Integer> mListenner = new TaskListener<Integer>() {

        @Override
        public void onTaskComplete(TaskListener<Integer> listener, Integer result, Exception e) {
            // Cleared whatever the outcome, so a failed or thrown init lets a later call start a
            // new task.
            mInitSemaphore = 0;
            if (e == null) {
                // The flag is set only when no exception occurred and the result is INIT_SUCCESS.
                if (result.intValue() == INIT_SUCCESS) {
                    setIsCurrentCityHasInit(true);
                }
            }
            Intent intent = new Intent("FINISH_INIT_OFFLINE_DATA");
            // A null result is reported as INIT_FAIL (-1).
            intent.putExtra("EXTRA_FINISH_INIT_OFFLINE_DATA_RESULT", result == null ? INIT_FAIL : result.intValue());
            intent.putExtra("EXTRA_FINISH_INIT_OFFLINE_DATA_EXCEPTION", e);
            mContext.sendBroadcast(intent);

        }

        @Override
        public void onTaskStart(TaskListener<Integer> listener) {
           Intent intent = new Intent("ACTION_START_INIT_OFFLINE_DATA");
           mContext.sendBroadcast(intent);
        }

    };
    private OSE mOse;

    /**
     * getInstance passes the application object, so the stored context outlives any screen.
     */
    private OSEManager(Context context) {
        mContext = context;
        mOse = new OSE();

    }

    public static OSEManager getInstance() {
        if (mInstance == null) {
            mInstance = new OSEManager(AbbusApplication.getInstance());
        }
        return mInstance;
    }

    /**
     * M 只有离线模式并且还没有发送离线数据初始化的任务，才去执行离线数据的初始化操作
     * 
     * @param currentCityId
     */
    public void initOfflineData(final String currentCityId) {
        SearchModeManager mgn = AbbusApplication.getInstance().getSearchModeManager();
        // Skipped in online mode or while a task is running; the query methods below call the
        // inner method directly, without the mode check.
        if (!mgn.isOnline() && mInitSemaphore != INITING) {
            // 离线模式
            initOfflineDataInner(currentCityId);
        }
    }

    /**
     * M 进行离线数据的初始化
     * 
     * @param currentCityId
     */
    private void initOfflineDataInner(final String currentCityId) {
        if (!isIsCurrentCityHasInit()) {

            // This toast goes out on every call until init succeeds, including while a task is
            // already running.
            Intent intent = new Intent("ACTION_SHOW_TOAST");
            String msg = mContext.getResources().getString(R.string.offline_data_initing);
            intent.putExtra("EXTRA_SHOW_TOAST", msg);
            mContext.sendBroadcast(intent);

            if (mInitSemaphore == INITING) {
                // 如果引擎正在初始化
                Log.d("ose", "引擎在初始化中");
                return;
            }

            OfflineDataAndDownloaderManager dowmMGR = OfflineDataAndDownloaderManager
                    .getInstance(mContext);
            // With no offline data for the city, a second toast reports it and the semaphore stays
            // idle.
            if (!dowmMGR.isCityHasOfflineData(currentCityId)) {
                // 如果没有离线数据
                Log.d("ose", "当前城市没有离线数据");
                Intent intent2 = new Intent("ACTION_SHOW_TOAST");
                String msg2 = mContext.getResources().getString(R.string.offline_data_no_data);
                intent2.putExtra("EXTRA_SHOW_TOAST", msg2);
                mContext.sendBroadcast(intent2);
                return;
            }

            String offlineFilePath = OfflineDataAndDownloaderManager.getInstance(mContext)
                    .getCityOfflineDataFilePath(currentCityId);
            File file = new File(offlineFilePath);

            // A recorded path whose file is missing returns without any toast or state change.
            if (!file.exists()) {
                return;
            }
            Log.d("ose", "启动初始化的task");
            // 标志位置成进行中，只在真正启动初始化时；没有数据时不留在初始化状态
            mInitSemaphore = INITING;
            // The semaphore is set to INITING just before this, so concurrent callers return at
            // the check above until the listener resets it.
            OfflineDataInitTask task = new OfflineDataInitTask(mListenner, offlineFilePath);
            task.execute();
        } else {
            Log.d("ose", "离线数据已初始化不用再初始化");
        }

    }

    /**
     * M 按照路线查询结果，查询方式查询；如果为离线模式的话，进行离线的解析数据
     * 
     * @param starAddr 起点名称
     * @param startXY 起点坐标
     * @param endAddr 终点名称
     * @param endXY 终点坐标
     * @param rankMethod 查询方式
     * @param busTimeType 查询方式的时间类型（早，晚速馈方式才有值）
     * @param busTime 查询方式的时间（早，晚速馈方式才有值）
     * @throws AbException
     */
    public TransferListResult searchCluster(String starAddr, String startXY, String endAddr,
            String endXY, int rankMethod, int busTimeType, int busTime) throws AbException {
        String currentCityId = AbbusApplication.getInstance().getSettingsManager().getCity();
        // 保持初始化离线数据的请求
        initOfflineDataInner(currentCityId);
        // Returns null while the engine is still initializing or failed; callers must handle null.
        if (!isIsCurrentCityHasInit()) {
            Log.d("temp", "离线引擎没有初始化完，返回空对象");
            return null;
        }

        String transferXML = mOse.searchCluster(starAddr, startXY, endAddr, endXY, rankMethod,
                busTimeType, busTime);

        printResponse(transferXML);
        TransferListResult transferResult;
        // The XML text is turned into bytes with the platform default charset before it is fed to
        // the pull parser.
        ByteArrayInputStream bais = new ByteArrayInputStream(transferXML.getBytes());
        TransferListParser parser = new TransferListParser(starAddr, endAddr,
                NO_ACTION);
        transferResult = parser.parse(AbstractParser.createXmlPullParser(bais));
        return transferResult;
    }

    /**
     * M 按线路编号查询线路，如果为离线模式的话，进行离线的解析数据
     * 
     * @param index 线路编号
     * @param busTimeType 查询方式的时间类型（早，晚速馈方式才有值）
     * @param busTime 查询方式的时间（早，晚速馈方式才有值）
     * @throws AbException
     */
    public LineSearchResult searchline(String index, int busTimeType, int busTime)
            throws AbException {
        String currentCityId = AbbusApplication.getInstance().getSettingsManager().getCity();
        // 保持初始化离线数据的请求
        initOfflineDataInner(currentCityId);
        if (!isIsCurrentCityHasInit()) {
            // 离线模式下，自主数据还没有初始化成功
            AbbusLogUtil.d("temp", "离线引擎还没有初始化成功，返回空对象");
            return null;
        }
        // 得到离线数据
        AbbusLogUtil.e("OSEManager", "离线查询线路");
        AbbusLogUtil.e("OSEManager", "searchline   queryWord = " + index + "status = " + busTimeType
                + "type = " + busTime);
        // The native call is made only after the init flag confirms bussearcherInit succeeded.
        String offlindata = mOse.searchline(index, busTimeType, busTime);

        printResponse(offlindata);
        ByteArrayInputStream bais = new ByteArrayInputStream(offlindata.getBytes());
        LineParser parser = new LineParser();
        LineSearchResult lineResult = parser.parse(AbstractParser.createXmlPullParser(bais));
        return lineResult;
    }

    /**
     * M 按线路路名查询线路联想词，如果为离线模式的话，进行离线的解析数据
     * 
     * @param query 线路路名
     * @throws AbException
     */
    public LineSuggestedWordList lineAssociate(String query) throws AbException {
        String currentCityId = AbbusApplication.getInstance().getSettingsManager().getCity();
        initOfflineDataInner(currentCityId);
        if (!isIsCurrentCityHasInit()) {
            // 离线模式下，自主数据还没有初始化成功
            AbbusLogUtil.d("temp", "离线引擎还没有初始化成功，返回空对象");
            return null;
        }
        // 得到离线数据
        AbbusLogUtil.e("OSEManager", "离线查询线路联想词");
        AbbusLogUtil.e("OSEManager", "lineAssociate   queryWord = " + query);
        String offlindata = mOse.lineAssociate(query);

        printResponse(offlindata);
        ByteArrayInputStream bais = new ByteArrayInputStream(offlindata.getBytes());
        LinePromptKeyWordsParser parser = new LinePromptKeyWordsParser();
        LineSuggestedWordList lineResult = parser
                .parse(AbstractParser.createXmlPullParser(bais));
        return lineResult;
    }

    /**
     * M 按站牌路名查询站牌搜索结果，如果为离线模式的话，进行离线的解析数据
     * 
     * @param name 站牌名称
     * @param status 查询查询的时间类型
     * @throws AbException
     */
    public StationSearchResult stationDetail(String name, int status) throws AbException {
        String currentCityId = AbbusApplication.getInstance().getSettingsManager().getCity();
        initOfflineDataInner(currentCityId);
        if (!isIsCurrentCityHasInit()) {
            // 离线模式下，自主数据还没有初始化成功
            AbbusLogUtil.d("temp", "离线引擎还没有初始化成功，返回空对象");
            return null;
        }
        // 得到离线数据
        AbbusLogUtil.e("OSEManager", "离线查询站点");
        AbbusLogUtil.e("OSEManager", "lineAssociate   queryWord = " + name + " status = " + status);
        // The status value is passed as the native method's startTime argument.
        String offlindata = mOse.stationDetail(name, status);
        printResponse(offlindata);
        ByteArrayInputStream bais = new ByteArrayInputStream(offlindata.getBytes());
        StationParser parser = new StationParser(NO_ACTION);
        StationSearchResult lineResult = parser
                .parse(AbstractParser.createXmlPullParser(bais));
        return lineResult;

    }

    /**
     * M 按站牌路名查询站牌联想词，如果为离线模式的话，进行离线的解析数据
     * 
     * @param query
     * @throws AbException
     */
    public SuggestedWordList stationAssociate(String query) throws AbException {
        // Stays null when the engine is not initialized.
        SuggestedWordList swl = null;
        String currentCityId = AbbusApplication.getInstance().getSettingsManager().getCity();
        initOfflineDataInner(currentCityId);
        if (!isIsCurrentCityHasInit()) {
            // 离线模式下，自主数据还没有初始化成功
            Log.d("ose", "离线引擎还没有初始化成功，返回空对象");
            return swl;
        }
        // 得到离线数据
        AbbusLogUtil.e("ose", "引擎已经初始化，从离线引擎获取离线数据");
        AbbusLogUtil.e("OSEManager", "lineAssociate   queryWord = " + query);
        String offlindata = mOse.stationAssociate(query);
        AbbusLogUtil.e("ose", "从引擎中成功获取了离线数据");
        printResponse(offlindata);
        ByteArrayInputStream bais = new ByteArrayInputStream(offlindata.getBytes());
        PromptKeyWordsParser parser = new PromptKeyWordsParser();
        swl = parser.parse(AbstractParser.createXmlPullParser(bais));
        return swl;

    }

    /**
     * M 打印离线引擎返回的数据
     * 
     * @param result 引擎返回的数据
     */
    private void printResponse(String result) {
        // 只在调试状态下才打印返回结果
        if (DEBUG) {
            int count = 0;
            int start = 0;
            int end = 0;
            // Logs the text in 50-character chunks. For a length of 120 it logs 0-50, 50-100 and
            // 100-120, and count reaching 150 ends the loop.
            do {
                end = start + 50;
                if (end > result.length()) {
                    end = result.length();
                }

                // 去打印每50个字符一段的返回数据
                Log.e("", " *          " + result.substring(start, end));
                start += 50;
                count = count + 50;
            } while (count <= result.length());
        }
    }

    /**
     * M 释放离线资源
     */
    public void destroyOfflineData() {
        LogUtils.d("ose", "开始释放离线资源");
        // Clearing the flag first makes this instance's queries return null.
        setIsCurrentCityHasInit(false);
        // Dropping the singleton makes the next getInstance build a new OSE.
        mInstance = null;
        // Frees the engine's native resources last, after the flag is cleared and the singleton is
        // dropped.
        mOse.destroy();
        LogUtils.d("ose", "完成释放离线资源");
    }

    /**
     * M 标识当前城市是否已经初始化了离线数据
     */
    private boolean isIsCurrentCityHasInit() {
        return mIsCurrentCityHasInit;
    }

    /**
     * M 输入标识当前城市是否已经初始化了离线数据，并赋值给mIsCurrentCityHasInit
     * 
     * @param mIsCurrentCityHasInit
     */
    private void setIsCurrentCityHasInit(boolean mIsCurrentCityHasInit) {
        this.mIsCurrentCityHasInit = mIsCurrentCityHasInit;
    }
    
    /**
     * 离线模块初始化线程
     */
    public class OfflineDataInitTask extends AbstractTask<Integer> {
        private static final String TAG = "OfflineDataInitTask";
        private String mOfflineDataPFilePath;

        public OfflineDataInitTask(TaskListener<Integer> listener, String offlineDataPFIlePath) {
            super(listener);
            this.mOfflineDataPFilePath = offlineDataPFIlePath;
        }

        @Override
        protected Integer doExecute() throws Exception {
            Log.d(TAG, "mOfflineDataPFilePath = " + mOfflineDataPFilePath);
            // Maps the engine's boolean result to INIT_SUCCESS or INIT_FAIL for the listener.
            boolean isInitSucccess = mOse.bussearcherInit(mOfflineDataPFilePath);
            return isInitSucccess ? INIT_SUCCESS : INIT_FAIL;
        }
    }

}
