/*
 * Background task whose only work is to ask the shared HttpRequester for module metadata;
 * ABServerConfigManager's listener then saves the returned MetaServerConfig and starts the detail
 * request from it.
 */
package com.draronia.abbus.config;

import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.common.http.HttpRequester;
import com.draronia.common.task.AbstractTask;
import com.draronia.common.task.TaskListener;

public class QueryMetaConfigFrosmServerTask extends AbstractTask<MetaServerConfig> {

    public QueryMetaConfigFrosmServerTask(TaskListener<MetaServerConfig> listener) {
        super(listener);
    }
    
    @Override
    protected MetaServerConfig doExecute() throws Exception {
        HttpRequester httpRequester = AbbusApplication.getInstance().getHttpRequester();
        return httpRequester.queryMetaServerConifg();
    }
    
  

}
