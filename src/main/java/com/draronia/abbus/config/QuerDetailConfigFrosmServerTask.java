/*
 * Background task that requests detailed configuration for a set of modules.
 * QuerDetailConfigParams supplies a ";"-joined module list and a fixed JSON body of versions, and
 * doExecute passes both to the shared HttpRequester and returns its ServerConfigNew.
 */
package com.draronia.abbus.config;

import android.text.TextUtils;

import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.common.http.HttpRequester;
import com.draronia.common.task.AbstractTask;
import com.draronia.common.task.TaskListener;

/**
 * 根据元数据，发起请求拿请诶各个模块的详细配置参数
 * 
 */
public class QuerDetailConfigFrosmServerTask extends
        AbstractTask<ServerConfigNew> {
    private QuerDetailConfigParams mQuerDetailConfigParams;

    public QuerDetailConfigFrosmServerTask(
            TaskListener<ServerConfigNew> listener,
            QuerDetailConfigParams querDetailConfigParams) {
        super(listener);
        this.mQuerDetailConfigParams = querDetailConfigParams;
    }

    @Override
    protected ServerConfigNew doExecute() throws Exception {
        String params = mQuerDetailConfigParams.getParams();
        HttpRequester httpRequester = AbbusApplication.getInstance()
                .getHttpRequester();
        ServerConfigNew queryDetailServerConifg = httpRequester
                .queryDetailServerConifg(mQuerDetailConfigParams.getModuleNames(), params);
        return queryDetailServerConifg;

    }

    public static class QuerDetailConfigParams {
        /**
         * Starts with four fixed modules; putModule can append more, each after a ";".
         */
        private StringBuffer mModuleNames = new StringBuffer(
                "shareConfig;subway;FAQConfig;baiduAdConfig");

        /**
         * Returns the same constant JSON every time, whatever modules were added.
         */
        public String getParams() {
            StringBuffer sb = new StringBuffer();
            sb.append("{");
            sb.append("\"subway\":{\"version\":1}");
            sb.append(",");
            sb.append("\"busOfflineDataInfo\":{\"city\":\"北京\",\"version\":1}");
            sb.append(",");
            sb.append("\"FAQConfig\":{\"version\":1}");
            sb.append("}");
            return sb.toString();
        }

        /**
         * A null or empty name is ignored, the version argument is not used, and a repeated name
         * is appended again; putModule("ssgjConfig", "") turns the list into
         * "shareConfig;subway;FAQConfig;baiduAdConfig;ssgjConfig".
         */
        public void putModule(String module, String moduleVersion) {
            if (!TextUtils.isEmpty(module)) {
                // shareConfig;subway;FAQConfig;baiduAdConfig;ssgjConfig
                mModuleNames.append(";").append(module);
            }
        }

        public String getModuleNames() {
            return mModuleNames.toString();
        }
    }
}
