/*
 * Holds the module version records returned by the metadata request and stores them in the app's
 * SharedPreferences. save() routes each record by module name: the activity notice version goes
 * under its own key, and the nextbus version becomes the stored server version. The nextbus update
 * check compares that server version with a client version that only upgradeNextBusOld2Last
 * advances. prepareQuerDetailConfigParams uses this check to decide whether nextbus joins the
 * detail request.
 */
package com.draronia.abbus.config;

import android.content.SharedPreferences;

import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.types.ModuleVersionData;
import com.draronia.common.types.AbType;

import java.util.ArrayList;
import java.util.List;

/**
 * 元数据配置信息类
 * 
 */
public class MetaServerConfig implements AbType {
    // 模块：nextbus
    public static final String MODULE_NEXTBUS = "ssgjConfig";
    // 模块nextbus的本地保存数据版本key
    public static final String CLIENT_VERSION_NEXTBUS = "old_version_nextbus";
    // 模块nextbus的服务器数据版本key
    public static final String SERVER_VERSION_NEXTBUS = "last_version_nextbus";
    // 模块：活动
    public static final String MODULE_ACTIVITY_NOTICE = "activityNotice";
    // 模块activity的本地保存数据版本key
    public static final String MODULE_ACTIVITY_NOTICE_ID = "activityNoticeId";

    /**
     * Records are kept in arrival order, and add skips null.
     */
    private List<ModuleVersionData> mVersionDatas = new ArrayList<ModuleVersionData>();
    private SharedPreferences mSp;

    public MetaServerConfig() {
        mSp = AbbusApplication.getInstance().getSharedPreferences();
    }

    public void add(ModuleVersionData versionData) {
        if (null != versionData) {
            mVersionDatas.add(versionData);
        }
    }

    public void save() {
        for (ModuleVersionData data : mVersionDatas) {
            // Modules other than these two still appear in toString but are not stored; if a
            // module repeats, the last record's version is the one kept.
            if (MODULE_ACTIVITY_NOTICE.equals(data.moduleName)) {
                SharedPreferences.Editor edit = mSp.edit();
                edit.putInt(MODULE_ACTIVITY_NOTICE_ID, data.version);
                edit.commit();
            } else if (MODULE_NEXTBUS.equals(data.moduleName)) {
                saveNextBusLastVersion(data.version);
            }
        }
    }

    /**
     * nextbus需要更新时，在详细配置请求中加入nextbus模块
     */
    public QuerDetailConfigFrosmServerTask.QuerDetailConfigParams prepareQuerDetailConfigParams() {
        QuerDetailConfigFrosmServerTask.QuerDetailConfigParams params = new QuerDetailConfigFrosmServerTask.QuerDetailConfigParams();
        if (isNeedUpdateNextBus()) {
            // The version argument is empty because putModule does not use it; only the module
            // name is appended.
            params.putModule(MODULE_NEXTBUS, "");
        }
        return params;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        for (ModuleVersionData data : mVersionDatas) {
            sb.append(data.moduleName).append(",").append(data.version)
                    .append("\n");
        }
        return sb.toString();
    }

    public int getActivityModuleVersion() {
        return mSp.getInt(MODULE_ACTIVITY_NOTICE_ID, 0);
    }

    /*
     * 模块：nextbus，保存服务器返回配置版本
     */
    public void saveNextBusLastVersion(int version) {
        SharedPreferences.Editor edit = mSp.edit();
        edit.putInt(SERVER_VERSION_NEXTBUS, version);
        edit.commit();
    }

    /*
     * 模块：nextbus，记录升级状况，将server版本转换为私有的老版本nextbus version，
     */
    public void upgradeNextBusOld2Last() {
        SharedPreferences.Editor edit = mSp.edit();
        edit.putInt(CLIENT_VERSION_NEXTBUS, getNextBusLastVersion());
        edit.commit();
    }

    private int getNextBusLastVersion() {
        return mSp.getInt(SERVER_VERSION_NEXTBUS, 0);
    }

    private int getNextBusOldVersion() {
        return mSp.getInt(CLIENT_VERSION_NEXTBUS, 0);
    }

    /**
     * Missing keys read as 0, so an empty store gives false, and server 4 with no client version
     * gives true.
     */
    public boolean isNeedUpdateNextBus() {
        return getNextBusLastVersion() > getNextBusOldVersion();
    }
}
