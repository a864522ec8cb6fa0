/*
 * Runs the two-stage server configuration refresh as a chain of background tasks.
 * startConfigMetadataTask fetches module versions; the metadata listener saves them and builds the
 * detail request from that result. The detail listener saves the returned configuration, then
 * compares the current city's client and server nextbus versions to decide whether to download
 * that city's real-time lines. The single instance is created when the class loads, and every run
 * reuses its two listeners.
 */
package com.draronia.abbus.config;

import android.util.Log;

import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.realdatabus.NextBusConfigProvider;
import com.draronia.abbus.realdatabus.NextBusLinesManager;
import com.draronia.abbus.trace.P;
import com.draronia.common.task.TaskListener;

public class ABServerConfigManager {
    /**
     * Created when the class loads; the private constructor keeps this the only instance.
     */
    private static ABServerConfigManager mInstance = new ABServerConfigManager();

    public static ABServerConfigManager getInstance() {
        return mInstance;
    }

    private ABServerConfigManager() {

    }

    /**
     * 获取元数据任务的回调，主要逻辑：1.保存元数据; 2.开启查询详细配置信息
     */
    private TaskListener<MetaServerConfig> mQueryMeataConfigTaskListener = new TaskListener<MetaServerConfig>() {
        @Override
        public void onTaskStart(TaskListener<MetaServerConfig> task) {

        }

        @Override
        public void onTaskComplete(TaskListener<MetaServerConfig> task,
                MetaServerConfig result, Exception e) {
            // An exception is only logged to file, and the result is saved only when no exception
            // came with it, but the detail stage is still attempted with whatever result arrived.
            if (e != null) {
                P.log2File("mQueryMeataConfigTask exception : "
                        + e.toString());
            }
            if (result != null && e == null) {
                P.p(result.toString());
                result.save();
            }
            startQueryConfigDetailTask(result);
        }
    };

    private void startQueryConfigDetailTask(MetaServerConfig metaServerConfig) {
        // Null metadata ends the chain here, so neither the detail request nor the nextbus check
        // runs; the params include the nextbus module only when the saved versions say an update
        // is needed.
        if (metaServerConfig != null) {
            QuerDetailConfigFrosmServerTask.QuerDetailConfigParams parmasm = metaServerConfig
                    .prepareQuerDetailConfigParams();
            QuerDetailConfigFrosmServerTask task = new QuerDetailConfigFrosmServerTask(
                    mQueryDetailConfigTaskListener, parmasm);
            task.execute();
        }

    }

    /**
     * 获取详情配置任务回调
     */
    private TaskListener<ServerConfigNew> mQueryDetailConfigTaskListener = new TaskListener<ServerConfigNew>() {
        @Override
        public void onTaskStart(TaskListener<ServerConfigNew> task) {

        }

        @Override
        public void onTaskComplete(TaskListener<ServerConfigNew> task,
                ServerConfigNew result, Exception e) {
            // Saving and the following nextbus check run whether or not the detail request failed.
            saveServerConfig(result, e);
        }

        private void saveServerConfig(ServerConfigNew result, Exception e) {
            if (result != null) {
                result.save();
            }

            queryNextBusLines();
        }

        /**
         * 客户端version小于服务器数据version时进行更新，否则只打日志
         */
        private void queryNextBusLines() {
            String city = AbbusApplication.getInstance().getSettingsManager()
                    .getCity();
            NextBusLinesManager manager = NextBusLinesManager.instance();
            NextBusConfigProvider nextbusConfigProvider = new NextBusConfigProvider();
            int clientVersion = nextbusConfigProvider.getClientVersion(city);
            int serverVersion = nextbusConfigProvider.getServerVersion(city);
            // Only a strictly lower client version starts a download; for example, client 3 and
            // server 5 calls download(city, null), while equal versions only log.
            if (clientVersion < serverVersion) {
                Log.d("d_nextbus", "开始更新 " + city + "的实时线路, client version = "
                        + clientVersion + "server version = " + serverVersion);
                manager.download(city, null);
            } else {
                Log.d("d_nextbus", city + " 实时数据路线不需要更新," + "client version = "
                        + clientVersion + "server version = " + serverVersion);
            }
        }
    };

    /**
     * Each call creates and runs a fresh metadata task, which starts the whole chain.
     */
    public void startConfigMetadataTask() {
        QueryMetaConfigFrosmServerTask mQueryMeataConfigTask = new QueryMetaConfigFrosmServerTask(
                mQueryMeataConfigTaskListener);
        mQueryMeataConfigTask.execute();
    }
}
