/*
 * Keeps offline city data records paired with their breakpoint downloaders in memory, writes every
 * status change to the database through OfflineDataDao, and reacts to messages posted to its
 * Handler. Records and downloaders sit in two lists and are paired by equal URL, not by position;
 * lookups by URL or city return the first match. A completed download is checked by MD5 before it
 * becomes the final file and is announced by broadcast. Failures and network exceptions move
 * records into fail or pause statuses, which the resume, count and first-match methods later read.
 * getInstance must run first, since it sets the shared context and DAO used for database access,
 * toasts and broadcasts.
 */
package com.draronia.abbus.offlinedata;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.draronia.abbus.app.AbbusSettings;
import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.config.ABLocalCityConfig;
import com.draronia.abbus.util.UIUtils;
import com.draronia.common.dowanload.BreakpointDownloader;
import com.draronia.common.util.Device;
import com.draronia.common.util.Md5Util;

import java.io.File;
import java.util.List;
import java.util.ArrayList;

public class OfflineDataAndDownloaderManager {

    /**
     * Single shared instance, created on the first getInstance call.
     */
    private static OfflineDataAndDownloaderManager mInst = null;
    /**
     * Both static fields are replaced on every getInstance call, so the most recent caller's
     * context and DAO are the ones in use.
     */
    private static OfflineDataDao mOfflineDataDao;
    private static Context mContext;

    /** 下载器列表及对应的离线数据列表 */
    private List<BreakpointDownloader> mDownloaders = new ArrayList<BreakpointDownloader>();
    /**
     * Holds records in insertion order; a record is matched to its downloader by equal URL, and
     * removal takes both out together.
     */
    private List<OfflineData> mOfflineDatas = new ArrayList<OfflineData>();

    
    /**
     * Private so that instances come only from getInstance.
     */
    private OfflineDataAndDownloaderManager() {
        
    }
    
    /**
     * 处理离线数据下载的完成、进度和异常消息
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Dispatches on msg.what: 0 is a completed download, 2 a progress update and 3 an
            // exception; other values are ignored. Each message carries the download URL under
            // "download_url", and nothing happens when no tracked record has that URL.
            switch (msg.what) {
                case 0:

                    String url = msg.getData().getString("download_url");

                    OfflineData downloadFinishOfflineData = null;
                    downloadFinishOfflineData = getOfflineDataByUrl(url);

                    // 如果data为空，说明出现了问题
                    if (downloadFinishOfflineData != null) {

                        BreakpointDownloader finishDownloader = null;
                        finishDownloader = getDownloaderByUrl(downloadFinishOfflineData.mUrl);

                        if (finishDownloader != null) {

                            String finishDownloadSavePath = finishDownloader
                                    .getDonwloadingFileSaveName();

                            // The hash of the downloading file, which has not yet been converted,
                            // must equal the record's expected mMd5; an empty hash counts as a
                            // failure.
                            String md5 = Md5Util
                                    .encodeFileByMD5(finishDownloadSavePath);

                            if (!TextUtils.isEmpty(md5)
                                    && md5.equals(downloadFinishOfflineData.mMd5)) {

                                // 如果下载的是当前城市且不是更新，则弹出toast
                                String currentCity = AbbusApplication
                                        .getInstance().getSettingsManager()
                                        .getCity();

                                // The completion toast is shown only for the city currently set in
                                // settings, and is skipped when the record's offline-data status
                                // is STATUS_UPDATE.
                                if (currentCity
                                        .equals(downloadFinishOfflineData.mCityChineseName) && downloadFinishOfflineData.mOfflineDataStatus != OfflineData.STATUS_UPDATE) {
                                    UIUtils.showShortToast(
                                            mContext,
                                            downloadFinishOfflineData.mCityChineseName
                                                    + " 离线数据包下载完成");
                                }

                                // 更新数据库该条数据的下载状态
                                downloadFinishOfflineData.mCompelteSize = 0;
                                // Both the download status and the offline-data status become
                                // FINISHED, and mCompelteSize is reset to 0 before the row is
                                // written.
                                downloadFinishOfflineData
                                        .setDownloadStatus(OfflineData.STATUS_FINISHED);
                                downloadFinishOfflineData.mOfflineDataStatus = OfflineData.STATUS_FINISHED;
                                // The row is written before the file conversion, so the stored
                                // state is already FINISHED when the final file appears.
                                updateOfflineDataInDb(downloadFinishOfflineData);
                                // 将下载完成的临时文件转化为有用的离线数据文件
                                finishDownloader
                                        .convertDonwloadingFileToFinalFile();
                                
                                // 发送广播
                                sendDownloadFinishBroadcast(downloadFinishOfflineData.mCityChineseName);
                                
                                // Runs after the broadcast; if the finished city equals the
                                // current city, OfflineUtils.oseDestory is called.
                                destoryOseManagerIfSameCity(downloadFinishOfflineData.mCityChineseName);

                            } else {

                                // On checksum mismatch, the record is marked DOWNLOAD_FAIL with
                                // progress 0 and both partial files are deleted, but the record
                                // and its downloader stay in the lists.
                                UIUtils.showShortToast(
                                        mContext,
                                        downloadFinishOfflineData.mCityChineseName
                                                + " 离线数据包下载失败");

                                // 更新数据库该条数据的下载状态
                                downloadFinishOfflineData
                                        .setDownloadStatus(OfflineData.STATUS_DOWNLOAD_FAIL);
                                downloadFinishOfflineData.mCompelteSize = 0;
                                updateOfflineDataInDb(downloadFinishOfflineData);
                                deleteOfflineDataDownloadingFile(
                                        finishDownloader
                                                .getDonwloadingFileSaveName(),
                                        finishDownloader
                                                .getTempFileSaveName());

                            }
                        }
                    }
                    break;

                case 2:
                    DownloadLog.log2File("更新下载进入百分比 ...");

                    // "download_total_finish" is the completed amount reported by the message, and
                    // it is stored as-is in mCompelteSize.
                    String updateProcessUrl = msg
                            .getData()
                            .getString("download_url");

                    long updateProcessTotalFinish = msg.getData().getLong(
                            "download_total_finish");

                    OfflineData updateOfflineData = getOfflineDataByUrl(updateProcessUrl);

                    if (updateOfflineData != null) {

                        DownloadLog.log2File("data的当前状态："
                                + updateOfflineData.getDownloadStatus()
                                + "");

                        // Progress is not stored while the download status is STATUS_UPDATE; in
                        // every other status, each progress message causes one database write.
                        if (updateOfflineData.getDownloadStatus() != OfflineData.STATUS_UPDATE) {

                            updateOfflineData.mCompelteSize = updateProcessTotalFinish;
                            updateOfflineDataInDb(updateOfflineData);
                        }
                    }

                    break;

                case 3:
                    dealWhileExceptionOccured(msg);
                    break;
            }
        }

        // First stores the reported pause status on the record, then checks whether the network
        // type the record depends on is gone, and if so pauses every record of that type.
        private void dealWhileExceptionOccured(Message msg) {
            String exceptionDownloadUrl = msg.getData().getString(
                    "download_url");

            OfflineData exceptionOfflineData = getOfflineDataByUrl(exceptionDownloadUrl);

            if (exceptionOfflineData != null) {

                // 转化pause状态
                int pause_status = msg.getData().getInt(
                        "download_pause_status");

                int outPut_pause_status = pause_status;

                // A timeout is reclassified by the record's network type. For example, a timeout
                // on a WIFI-type record is stored as STATUS_PAUSE_WIFI_EXCEPTION and on any other
                // type as STATUS_PAUSE_NET_EXCEPTION; other pause statuses pass through unchanged.
                if (OfflineData.STATUS_PAUSE_TIMEOUT_EXCEPTION == pause_status) {

                    if (OfflineData.DOWNLOAD_NET_TYPT_WIFI == exceptionOfflineData.mDownloadNetType) {

                        outPut_pause_status = OfflineData.STATUS_PAUSE_WIFI_EXCEPTION;

                    } else {
                        outPut_pause_status = OfflineData.STATUS_PAUSE_NET_EXCEPTION;
                    }
                }

                // 更新状态
                exceptionOfflineData.setDownloadStatus(outPut_pause_status);

                // 更新数据库
                updateOfflineDataInDb(exceptionOfflineData);
            }

            // Ends processing when the URL matched no tracked record.
            if (exceptionOfflineData == null) {
                return;
            }

            // The bulk pause happens only when the connection is actually lost; if the network is
            // still up, only this record's status and row change and no downloader is paused.
            if (exceptionOfflineData.mDownloadNetType == OfflineData.DOWNLOAD_NET_TYPT_WIFI) {

                // wifi断开时将所有wifi下载任务暂停,并标记为wifi_exception异常暂停
                if (!Device.isWifi()) {
                    pauseAllWifiDownloadersForException();
                }
            } else if (exceptionOfflineData.mDownloadNetType == OfflineData.DOWNLOAD_NET_TYPT_MOBILE) {

                if (!Device.isNetWorkValid()) {
                    pauseAll2GOr3GDownloadersForException();
                }
            }
        }
        
        // Compares with the city from settings; called only from the successful-finish path.
        private void destoryOseManagerIfSameCity(String downloadCity) {
        	
        	String currCity = AbbusApplication.getInstance().getSettingsManager().getCity();
        	if(downloadCity.equals(currCity)) {
        		OfflineUtils.oseDestory();
        	}
        }
    };

    
    /**
     * The no-argument Handler constructor binds to the looper of the thread that created the
     * instance in the first getInstance call, so posted messages are handled on that thread.
     */
    public Handler getHandler() {
        return mHandler;
    }
    
    /**
     * 懒汉模式单例
     */
    public synchronized static OfflineDataAndDownloaderManager getInstance(
            Context context) {

        // Context and DAO are replaced even when the instance already exists; synchronized keeps
        // two concurrent first calls from creating two instances.
        mContext = context;
        mOfflineDataDao = new OfflineDataDao(mContext);

        if (mInst == null) {
            mInst = new OfflineDataAndDownloaderManager();
        }

        return mInst;
    }
    
    /**
     * Receivers must register for this literal action string and read the city from the literal
     * extra key.
     */
    private void sendDownloadFinishBroadcast(String city) {
        Intent intent = new Intent();
        intent.setAction("ACTION_FINISH_DOWNLOADER_OFFLINE_DATA");
        intent.putExtra("EXTRA_FINISH_DOWNLOADER_OFFLINE_DATA_CITY", city);
        mContext.sendBroadcast(intent);
    }

    /**
     * 增加离线数据实体及其下载器
     * 
     * @param addDownloader
     * @param addData
     */
    public void addOfflineDataAndDownloader(BreakpointDownloader addDownloader,
            OfflineData addData) {

        // Null arguments are ignored. If the city already has a record with a downloader, that
        // pair is paused and removed, the new pair is appended, and the existing row is rewritten
        // from the new record with status READY. Otherwise the new pair is appended and a new row
        // is inserted.
        if (addDownloader != null && addData != null) {

            OfflineData oldOfflineData = getOfflineDataByCity(addData.mCityChineseName);
            BreakpointDownloader oldDownloader = null;

            if (oldOfflineData != null) {
                oldDownloader = getDownloaderByUrl(oldOfflineData.mUrl);
            }

            if (oldOfflineData != null && oldDownloader != null) {

                // 如果两次下载的更新日期不一样则删除之前的下载缓冲文件
                if (oldOfflineData.mUpdateDate != addData.mUpdateDate) {
                
                    deleteOfflineDataDownloadingFile(
                            oldDownloader.getDonwloadingFileSaveName(),
                            oldDownloader.getTempFileSaveName());
                }
                
                // 删除同名关联的下载器
                removeOfflineDataAndDownloader(oldOfflineData, oldDownloader);
                
                mDownloaders.add(addDownloader);
                mOfflineDatas.add(addData);
                
                // The fields are copied onto the old object only to write its row; that object has
                // already left mOfflineDatas, so the in-memory record is addData, and its own
                // status is not changed here.
                oldOfflineData.mUrl = addData.mUrl;
                oldOfflineData.mMd5 = addData.mMd5;
                oldOfflineData.mUpdateDate = addData.mUpdateDate;
                oldOfflineData.mFileSize = addData.mFileSize;
                oldOfflineData.mCompelteSize = addData.mCompelteSize;
                oldOfflineData.mOfflineDataStatus = addData.mOfflineDataStatus;
                oldOfflineData.setDownloadStatus(OfflineData.STATUS_READY);
                updateOfflineDataInDb(oldOfflineData);
                
            } else {

                // Also taken when a record for the city exists but no downloader has its URL; the
                // new pair is then appended beside it, and city lookups still return the earlier
                // record.
                mDownloaders.add(addDownloader);
                mOfflineDatas.add(addData);

                mOfflineDataDao.insertOfflineData(addData);
            }
        }
    }

    /**
     * 根据OfflineData来暂停对应的下载器
     * 
     * @param refreshOfflineData
     *            offlineData实体
     */
    public void pauseDownloader(OfflineData refreshOfflineData) {

        // Copies the passed status onto the tracked record for the same city, writes the row from
        // the passed record, and pauses the downloader last; nothing happens if the city has no
        // record with a downloader.
        if (refreshOfflineData != null) {

            OfflineData oldRefreshOfflineData = getOfflineDataByCity(refreshOfflineData.mCityChineseName);

            if (oldRefreshOfflineData != null) {

                BreakpointDownloader oldRefreshDownloader = getDownloaderByUrl(oldRefreshOfflineData.mUrl);

                if (oldRefreshDownloader != null) {

                    oldRefreshOfflineData.setDownloadStatus(refreshOfflineData
                            .getDownloadStatus());
                    updateOfflineDataInDb(refreshOfflineData);

                    oldRefreshDownloader.pause();
                }
            }
        }
    }

    /**
     * 取消离线数据下载
     * 
     * @param cancelOfflineData
     */
    public void cancelDownload(OfflineData cancelOfflineData) {

        if (cancelOfflineData != null) {

            // A fresh download is removed entirely, including any final file. For an update
            // (mOfflineDataStatus is STATUS_UPDATE), only the partial files are deleted: the
            // record stays tracked, its download status goes back to its offline-data status with
            // progress 0, and the existing final file is left in place.
            if (cancelOfflineData.mOfflineDataStatus != OfflineData.STATUS_UPDATE) {

                deleteOfflineDataByCity(cancelOfflineData.mCityChineseName);

            } else {

                // Both the tracked record found by URL and the passed record are reset, since they
                // may be different objects; only the passed record is written to the database.
                OfflineData oldOfflineData = getOfflineDataByUrl(cancelOfflineData.mUrl);

                if (oldOfflineData != null) {

                    oldOfflineData.setDownloadStatus(cancelOfflineData.mOfflineDataStatus);
                    oldOfflineData.mCompelteSize = 0;
                }

                BreakpointDownloader oldDownloader = getDownloaderByUrl(cancelOfflineData.mUrl);

                if (oldDownloader != null) {

                    // The downloader is paused before its files are deleted.
                    oldDownloader.pause();

                    deleteOfflineDataDownloadingFile(
                            oldDownloader.getDonwloadingFileSaveName(),
                            oldDownloader.getTempFileSaveName());
                }
                
                cancelOfflineData.setDownloadStatus(cancelOfflineData.mOfflineDataStatus);
                cancelOfflineData.mCompelteSize = 0;
                updateOfflineDataInDb(cancelOfflineData);
            }

        }
    }

    /**
     * 更新数据库
     * 
     * @param data
     */
    public void updateOfflineDataInDb(OfflineData data) {

        if (data != null) {
            mOfflineDataDao.updateOfflineData(data);
        }
    }

    /**
     * 暂停所有的wifi下载器
     */
    public void pauseAllWifiDownloadersForException() {

        // Every record that reports isWifiDownloading and has a downloader is marked
        // STATUS_PAUSE_WIFI_EXCEPTION and passed to pauseDownloader, which writes the row and
        // pauses it.
        for (OfflineData offlineDataCopy : mOfflineDatas) {

            if (offlineDataCopy.isWifiDownloading()) {

                BreakpointDownloader wifiDownloader;
                wifiDownloader = getDownloaderByUrl(offlineDataCopy.mUrl);

                if (wifiDownloader != null) {
                    offlineDataCopy
                            .setDownloadStatus(OfflineData.STATUS_PAUSE_WIFI_EXCEPTION);
                    pauseDownloader(offlineDataCopy);
                }
            }
        }

    }

    /**
     * 暂停所有的2g3g下载器
     */
    public void pauseAll2GOr3GDownloadersForException() {

        // Mirrors the WIFI version for records that report is2g3gDownloading, using
        // STATUS_PAUSE_NET_EXCEPTION.
        for (OfflineData offlineDataCopy : mOfflineDatas) {

            if (offlineDataCopy.is2g3gDownloading()) {

                BreakpointDownloader downloader = getDownloaderByUrl(offlineDataCopy.mUrl);

                if (downloader != null) {
                    offlineDataCopy
                            .setDownloadStatus(OfflineData.STATUS_PAUSE_NET_EXCEPTION);
                    pauseDownloader(offlineDataCopy);
                }
            }
        }
    }

    /**
     * 恢复所有的下载任务
     * 
     * @param isOnlyResume2GOr3G
     *            兼容该方法的两种调用情况
     */
    public void resumeAllDownloaders(boolean isOnlyResume2GOr3G) {

        // When true, only STATUS_PAUSE_NET_EXCEPTION records return to READY; when false, net,
        // timeout and WIFI exception pauses all do. Only the status and row change here, no
        // downloader method is called, and other statuses are left alone.
        if (isOnlyResume2GOr3G) {

            for (OfflineData _2Gor3GUpdateOfflineData : mOfflineDatas) {

                if (OfflineData.STATUS_PAUSE_NET_EXCEPTION == _2Gor3GUpdateOfflineData
                        .getDownloadStatus()) {

                    BreakpointDownloader _2Gor3GUpdateDownloader;
                    _2Gor3GUpdateDownloader = getDownloaderByUrl(_2Gor3GUpdateOfflineData.mUrl);

                    if (_2Gor3GUpdateDownloader != null) {
                        _2Gor3GUpdateOfflineData
                                .setDownloadStatus(OfflineData.STATUS_READY);
                        updateOfflineDataInDb(_2Gor3GUpdateOfflineData);
                    }
                }
            }

            return;
        }

        DownloadLog.log2File("恢复所有暂停中的城市下载...");

        for (OfflineData offlineData : mOfflineDatas) {

            DownloadLog.log2File(offlineData.mCityChineseName + ":"
                    + offlineData.getDownloadStatus());

            if (OfflineData.STATUS_PAUSE_NET_EXCEPTION == offlineData
                    .getDownloadStatus()
                    || OfflineData.STATUS_PAUSE_TIMEOUT_EXCEPTION == offlineData
                            .getDownloadStatus()
                    || OfflineData.STATUS_PAUSE_WIFI_EXCEPTION == offlineData
                            .getDownloadStatus()) {

                BreakpointDownloader downloader = getDownloaderByUrl(offlineData.mUrl);

                if (downloader != null) {
                    offlineData.setDownloadStatus(OfflineData.STATUS_READY);
                    updateOfflineDataInDb(offlineData);
                }
            }
        }
    }

    /**
     * 删除掉指定的OfflineData和关联的下载器对象
     * 
     * @param cancelCity
     */
    public void deleteOfflineDataByCity(String cancelCity) {

        // 先从链表中删除，再从数据库中删除
        if (!TextUtils.isEmpty(cancelCity)) {

            // Nothing happens unless the city has a record with a matching downloader. The pair
            // then leaves the lists (pausing the downloader), the row is deleted by city, and
            // finally the final, downloading and temp files are deleted.
            OfflineData oldOfflineData = getOfflineDataByCity(cancelCity);
            // 找到要下载的具体的下载器
            if (oldOfflineData != null) {

                BreakpointDownloader oldDownloader = getDownloaderByUrl(oldOfflineData.mUrl);

                if (oldDownloader != null) {

                    // 删除下载对象
                    removeOfflineDataAndDownloader(oldOfflineData, oldDownloader);

                    // 删除数据库对象
                    mOfflineDataDao
                            .deleteOfflineDataByCity(oldOfflineData.mCityChineseName);

                    // 删除已下载的文件
                    deleteAllOfflineDataFile(oldDownloader.getFileSaveName(),
                            oldDownloader.getDonwloadingFileSaveName(),
                            oldDownloader.getTempFileSaveName());
                }
            }

        }
    }

    /**
     * Pauses the downloader, then removes both objects; List.remove takes out only the first equal
     * element.
     */
    private void removeOfflineDataAndDownloader(OfflineData oldOfflineData,
            BreakpointDownloader oldDownloader) {

        oldDownloader.pause();

        mOfflineDatas.remove(oldOfflineData);
        mDownloaders.remove(oldDownloader);
    }

    /**
     * 清空所有列表
     */
    public void removeAllOfflineDataAndDownloader() {

        // Clears both lists without pausing any downloader or touching the database or files.
        mDownloaders.clear();
        mOfflineDatas.clear();
    }

    /**
     * 根据下载的url获得对应的数据下载器
     * 
     * @param downloadUrl
     *            下载的资源地址
     * @return 找到的数据下载器
     */
    public BreakpointDownloader getDownloaderByUrl(String downloadUrl) {

        // Linear scan; a null or empty URL gives null, and the first downloader whose getUrl
        // equals the URL is returned.
        if (!TextUtils.isEmpty(downloadUrl)) {

            for (BreakpointDownloader downloaderCopy : mDownloaders) {

                if (downloadUrl.equals(downloaderCopy.getUrl())) {
                    return downloaderCopy;
                }
            }
        }

        return null;
    }

    /**
     * 根据city找到对应city的离线数据对象
     * 
     * @param cityChineseName
     */
    public OfflineData getOfflineDataByCity(String cityChineseName) {

        // Linear scan by city name; a null or empty name gives null, and the earliest matching
        // record is returned.
        if (!TextUtils.isEmpty(cityChineseName)) {

            for (OfflineData offlineDataCopy : mOfflineDatas) {

                if (cityChineseName.equals(offlineDataCopy.mCityChineseName)) {

                    return offlineDataCopy;
                }
            }
        }

        return null;
    }

    /**
     * 根据url找到对应city的离线数据对象
     * 
     * @param url
     */
    public OfflineData getOfflineDataByUrl(String url) {

        if (!TextUtils.isEmpty(url)) {

            for (OfflineData offlineDataCopy : mOfflineDatas) {

                if (url.equals(offlineDataCopy.mUrl)) {
                    return offlineDataCopy;
                }
            }
        }

        return null;
    }

    /**
     * 获取所有下载器的数量
     */
    public int getDownloaderCount() {
        // Counts downloaders in every state, including paused and failed ones.
        return mDownloaders.size();
    }

    /**
     * 获取正在下载的任务数量
     */
    public int getDownloadingCount() {

        // Counts only records in STATUS_DOWNLOADING that still have a downloader with the same
        // URL.
        int result = 0;

        for (OfflineData offlineDataCopy : mOfflineDatas) {

            BreakpointDownloader downloaderCopy = getDownloaderByUrl(offlineDataCopy.mUrl);

            if (downloaderCopy != null) {
                if (OfflineData.STATUS_DOWNLOADING == offlineDataCopy
                        .getDownloadStatus()) {
                    result++;
                }
            }
        }

        return result;
    }

    /**
     * 获取正在下载或准备下载的任务中网络类型为wifi的数量
     */
    public int getWifiDownloadingAndReadyCount() {

        // Counts WIFI-type records that have a downloader and are DOWNLOADING or READY, logging
        // each checked record's network type.
        int result = 0;

        for (OfflineData offlineDataCopy : mOfflineDatas) {

            BreakpointDownloader downloaderCopy = getDownloaderByUrl(offlineDataCopy.mUrl);

            if (downloaderCopy != null) {

                DownloadLog.log2File(offlineDataCopy.mCityChineseName
                        + ": 下载类型 = " + offlineDataCopy.mDownloadNetType);

                if (OfflineData.DOWNLOAD_NET_TYPT_WIFI == offlineDataCopy.mDownloadNetType) {

                    if (OfflineData.STATUS_DOWNLOADING == offlineDataCopy
                            .getDownloadStatus()
                            || OfflineData.STATUS_READY == offlineDataCopy
                                    .getDownloadStatus()) {
                        result++;
                    }
                }
            }
        }

        return result;
    }

    /**
     * 获取正在下载或准备下载的任务中网络类型为2g3g的数量
     */
    public int getMobileDownloadingAndReadyCount() {

        // Same count as the WIFI version, restricted to MOBILE-type records.
        int result = 0;

        for (OfflineData offlineDataCopy : mOfflineDatas) {

            BreakpointDownloader downloaderCopy = getDownloaderByUrl(offlineDataCopy.mUrl);

            if (downloaderCopy != null) {

                DownloadLog.log2File(offlineDataCopy.mCityChineseName
                        + ": 下载网络类型 = " + offlineDataCopy.mDownloadNetType);

                if (OfflineData.DOWNLOAD_NET_TYPT_MOBILE == offlineDataCopy.mDownloadNetType) {

                    if (OfflineData.STATUS_DOWNLOADING == offlineDataCopy
                            .getDownloadStatus()
                            || OfflineData.STATUS_READY == offlineDataCopy
                                    .getDownloadStatus()) {
                        result++;
                    }
                }
            }
        }

        return result;
    }

    /**
     * 获取正在下载的城市名称列表
     */
    public String getDownloadingCitys() {

        // Builds a label of at most three city names. For example, downloading cities A, B, C, D
        // and E give "A, B, C..."; the fourth appends "..." and later ones append nothing.
        StringBuffer resultStb = new StringBuffer("");

        int count = 0;

        for (OfflineData offlineDataCopy : mOfflineDatas) {

            BreakpointDownloader downloaderCopy = getDownloaderByUrl(offlineDataCopy.mUrl);

            if (downloaderCopy != null) {

                if (OfflineData.STATUS_DOWNLOADING == offlineDataCopy
                        .getDownloadStatus()) {

                    switch (count) {
                        case 0:
                            resultStb.append(offlineDataCopy.mCityChineseName);
                            break;

                        case 1:
                        case 2:
                            resultStb.append(", "
                                    + offlineDataCopy.mCityChineseName);
                            break;

                        case 3:
                            resultStb.append("...");
                            break;
                    }

                    count++;
                }
            }
        }

        return resultStb.toString();
    }

    /**
     * 删除下载的临时文件 (包括下载缓冲文件)
     */
    private void deleteOfflineDataDownloadingFile(
            String tempFileSavePath, String tempFileSaveTempPath) {
        
        // Each path is deleted only if it is non-null and exists; the result of delete is not
        // checked.
        if (tempFileSavePath != null) {
            File deleteTempFile = new File(tempFileSavePath);

            if (deleteTempFile.exists()) {
                deleteTempFile.delete();
            }
        }
        
        // 删除下载缓冲文件
        if (tempFileSaveTempPath != null) {
            File deleteTempTempFile = new File(tempFileSaveTempPath);

            if (deleteTempTempFile.exists()) {
                deleteTempTempFile.delete();
            }
        }
    }

    /**
     * Deletes the final package file, then the downloading and temp files.
     */
    private void deleteAllOfflineDataFile(String saveFilePath,
            String tempSaveName, String tempTempSaveName) {

        if (saveFilePath != null) {

            File finalSaveFile = new File(saveFilePath);

            if (finalSaveFile.exists()) {
                finalSaveFile.delete();
            }
        }

        deleteOfflineDataDownloadingFile(tempSaveName, tempTempSaveName);
    }

    /**
     * 获取第一个处于准备下载状态的离线数据
     */
    protected OfflineData getFirstReadyOfflineData() {

        // Returns the earliest READY record in list order, or null; it does not check for a
        // downloader.
        for (OfflineData offlineDataCopy : mOfflineDatas) {

            if (OfflineData.STATUS_READY == offlineDataCopy
                    .getDownloadStatus()) {
                return offlineDataCopy;
            }
        }
        return null;
    }

    /**
     * 获取第一个因wifi异常暂停的离线数据
     */
    protected OfflineData getFirstWifyExceptionOfflineData() {

        // Returns the earliest record paused by a WIFI exception, or null; no downloader check.
        for (OfflineData offlineDataCopy : mOfflineDatas) {

            if (OfflineData.STATUS_PAUSE_WIFI_EXCEPTION == offlineDataCopy
                    .getDownloadStatus()) {
                
                return offlineDataCopy;
            }
        }

        return null;
    }

    /**
     * 判断该城市是否已经有离线数据
     */
    public boolean isCityHasOfflineData(String cityChineseName) {

        // True only when the city's final .dat file exists on disk; neither the lists nor the
        // database are consulted.
        boolean result = false;

        if (!TextUtils.isEmpty(cityChineseName)) {

            File offlineDataFile = new File(
                    getCityOfflineDataFilePath(cityChineseName));
            result = offlineDataFile.exists();
        }

        return result;
    }

    /**
     * 获取离线数据文件存放的路径
     * 
     * @param cityChineseName
     *            城市名称
     * @return 离线数据文件存放的路径
     */
    public String getCityOfflineDataFilePath(String cityChineseName) {

        // The name is the city's pinyin in lower case plus ".dat" under OFFLINE_DATA_DIR_PATH. For
        // example, a pinyin of "Suzhou" gives OFFLINE_DATA_DIR_PATH + "suzhou.dat"; without a
        // pinyin the result is an empty string.
        String offlineDataFilePinyinName = ABLocalCityConfig
                .getCityPinyin(cityChineseName);

        return !TextUtils.isEmpty(offlineDataFilePinyinName) ? AbbusSettings.OFFLINE_DATA_DIR_PATH
                + offlineDataFilePinyinName.toLowerCase() + ".dat"
                : "";
    }

    /**
     * 判断该城市是否有新的离线数据可供更新
     */
    public boolean isCityHasNewOfflienData(String cityChineseName) {

        boolean result = false;

        // Reads the database through its own DAO rather than the in-memory lists. With no city it
        // queries finished records, otherwise that city's records, and returns true as soon as one
        // has download status STATUS_UPDATE.
        OfflineDataDao dao = new OfflineDataDao(mContext);

        Cursor cursor = null;

        if (TextUtils.isEmpty(cityChineseName)) {
            cursor = dao.queryFinishedOfflineData();
        } else {
            cursor = dao.queryOfflineDataByCity(cityChineseName);
        }

        List<OfflineData> offlineDataList = OfflineDataDao
                .corverCusorToOfflineDataList(cursor);

        // The cursor is closed once its rows have been turned into the list.
        if (cursor != null) {
            cursor.close();
        }

        if (offlineDataList != null) {

            for (OfflineData offlineData : offlineDataList) {

                if (offlineData != null
                        && OfflineData.STATUS_UPDATE == offlineData
                                .getDownloadStatus()) {

                    result = true;
                    break;
                }
            }
        }

        return result;
    }
}
