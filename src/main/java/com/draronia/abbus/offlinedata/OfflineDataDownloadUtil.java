/*
 * Adds, pauses, cancels and deletes offline city data downloads through the shared
 * OfflineDataAndDownloaderManager. Adding checks the network and tags each item with its net type.
 * On wifi it runs GetOfflineDataTask at once; on mobile it waits for the user to confirm. The
 * task's listener copies the returned url, size, date and md5 into the caller's items by city
 * name, then builds one BreakpointDownloader per item and registers it with the manager. Each
 * public method returns silently on a null argument or an empty list.
 */
package com.draronia.abbus.offlinedata;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.draronia.abbus.app.AbbusSettings;
import com.draronia.abbus.bus.R;
import com.draronia.abbus.util.UIUtils;
import com.draronia.common.dowanload.BreakpointDownloader;
import com.draronia.common.task.TaskListener;
import com.draronia.common.util.Device;

import java.util.List;

/**
 * 离线数据下载工具栏,添加下载任务后,开始下载,如果状态是ready,初始化下载数据
 * 添加任务的专用的
 */
public class OfflineDataDownloadUtil {
	/**
	 * All state here is static and each public call overwrites it through init, so dialogs, the
	 * task and the shared listener act on the context from the latest call and the list from the
	 * latest add call.
	 */
	private static OfflineDataAndDownloaderManager mOfflineDataDownloaderManager;
	private static List<OfflineData> mOfflineDataList;
	private static Context mContext;
	private static boolean mIsNeedShowDialog = true;
	
	private static Callback mCallback;
	
	public interface Callback {
		void onCallBack(boolean result);
	}
	
	/**
	 * Overload without a callback; because the callback field is overwritten, this also clears any
	 * callback left by an earlier call.
	 */
	public static void addOfflineDataDownload(Context context, List<OfflineData> offlineDataList, boolean isNeedShowDialog) {
		addOfflineDataDownload(null, context, offlineDataList, isNeedShowDialog);
	}
	
	public static void addOfflineDataDownload(Callback callback, Context context, List<OfflineData> offlineDataList, boolean isNeedShowDialog) {
		// This check runs before any static field is touched, so a rejected call leaves the
		// previous call's state in place.
		if (context == null || offlineDataList == null || offlineDataList.size() <= 0) return;
		mCallback = callback;
		
		mIsNeedShowDialog = isNeedShowDialog;
		
		init(context, offlineDataList);
		// The list must be stored before initDownloadNetType and getParams run, since both read
		// mOfflineDataList rather than the parameter.
		mOfflineDataList = offlineDataList;

		// With no network only a toast is shown: no net type is set and no task runs.
		if (Device.isNetWorkValid()) {
			if (Device.isWifi()) {
				initDownloadNetType(OfflineData.DOWNLOAD_NET_TYPT_WIFI);
				getOfflineDataTask();
			} else {
				initDownloadNetType(OfflineData.DOWNLOAD_NET_TYPT_MOBILE);
				popupDownloadConfirmDialog();
			}
		} else {
			UIUtils.showShortToast(context, R.string.check_net_work);
		}
	}
	
	/**
	 * Pauses each item in order through the manager; nothing else changes.
	 */
	public static void pauseOfflineDataDownload(Activity activity, List<OfflineData> offlineDataList) {
		if (activity == null || offlineDataList == null || offlineDataList.size() <= 0) return;
		init(activity, offlineDataList);
		for (int i = 0; i < offlineDataList.size(); i ++) {
			OfflineData data = offlineDataList.get(i);
			mOfflineDataDownloaderManager.pauseDownloader(data);
		}
	}
	
	public static void deleteOfflineDataDownload(Activity activity, List<OfflineData> offlineDataList) {
		if (activity == null || offlineDataList == null || offlineDataList.size() <= 0) return;
		init(activity, offlineDataList);
		// Only a one-item list opens the confirmation dialog; a longer list passes the check and
		// init but deletes nothing.
		if (offlineDataList.size() == 1) {
			popupDeleteConfirmDialog(offlineDataList.get(0));
		}
	}
	
	public static void cancelDownload(Activity activity, List<OfflineData> offlineDataList) {
		if (activity == null || offlineDataList == null || offlineDataList.size() <= 0) return;
		init(activity, offlineDataList);
		for (int i = 0; i < offlineDataList.size(); i ++) {
			OfflineData data = offlineDataList.get(i);
			mOfflineDataDownloaderManager.cancelDownload(data);
		}
	}
	
	private static void init(Context context, List<OfflineData> offlineDataList) {
		mContext = context;
		mOfflineDataDownloaderManager = OfflineDataAndDownloaderManager.getInstance(context);
	}
	
	/**
	 * The delete action sits on the negative button and the positive button only dismisses; the
	 * city name alone is passed to the manager.
	 */
	private static void popupDeleteConfirmDialog(final OfflineData data) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage("确定删除\"" + data.mCityChineseName +  "\"离线数据？")
				.setPositiveButton("取消", null)
				.setNegativeButton("确定", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						mOfflineDataDownloaderManager.deleteOfflineDataByCity(data.mCityChineseName);
					}
				});
		
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Only the negative button starts the task; the positive button dismisses, leaving the items
	 * tagged as mobile with no task started.
	 */
	private static void popupDownloadConfirmDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage(R.string.first_download_confirm)
				.setPositiveButton("暂不下载", null)
				.setNegativeButton("确定下载", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						getOfflineDataTask();
					}
				});
		
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Writes the same net type into every item of the stored list and logs each one.
	 */
	private static void initDownloadNetType(int netType) {
		for (int i = 0; i < mOfflineDataList.size(); i ++) {
			OfflineData data = mOfflineDataList.get(i);
			data.mDownloadNetType = netType;
			DownloadLog.log2File("设置" + data.mCityChineseName + "下载类型为 " + data.mDownloadNetType);
		}
	}

	private static void getOfflineDataTask() {
		GetOfflineDataTask addOfflineDataDownloadTask = new GetOfflineDataTask(mAddDownloaderTaskListenr, getParams());
		addOfflineDataDownloadTask.execute();				
	}
	
	/**
	 * Joins city names with ";" and no trailing separator, e.g. [A, B, C] gives "A;B;C" and [A]
	 * gives "A".
	 */
	private static GetOfflineDataTask.GetOfflineDataTaskParams getParams() {
		GetOfflineDataTask.GetOfflineDataTaskParams params = new GetOfflineDataTask.GetOfflineDataTaskParams();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < mOfflineDataList.size(); i ++) {
			OfflineData data = mOfflineDataList.get(i);
			sb.append(data.mCityChineseName);
			if (i < (mOfflineDataList.size() - 1)) {
				sb.append(";");
			}
		}
		
		params.mCityStr = sb.toString();
		return params;
	}
	
	/**
	 * A single listener instance serves every task, so progressDialog holds the dialog from the
	 * most recent start and mContext is whatever the latest call set.
	 */
	private static TaskListener<OfflineDataList> mAddDownloaderTaskListenr = new TaskListener<OfflineDataList>() {
		ProgressDialog progressDialog;
		
		@Override
		public void onTaskStart(TaskListener<OfflineDataList> task) {
			if (mIsNeedShowDialog)
				progressDialog = UIUtils.showProgressDialog(mContext, "", "正在添加离线数据下载");
		}
		
		@Override
		public void onTaskComplete(TaskListener<OfflineDataList> task, OfflineDataList result, Exception e) {
			if (progressDialog != null) progressDialog.dismiss();
			
			// Success needs no exception and a non-empty map; otherwise a failure toast shows and
			// the callback is never invoked, so it only ever receives true.
			if (e == null && result != null && result.mOfflineDataMap.size() > 0) {
				if (result != null && result.mOfflineDataMap.size() > 0) {
					// Refresh must come before addDownloader, because each downloader is built
					// from the mUrl and mFileSize copied in here.
					refreshOfflineData(result);
					addDownloader();
					if (mCallback != null) {
						System.out.println("onTaskComplete onCallBack");
						mCallback.onCallBack(true);
					}
				}
			} else {
				UIUtils.showLongToast(mContext, "添加离线数据下载失败");
			}
		}
	};

	/**
	 * Matches by city name key. An item absent from the result keeps its old fields and status,
	 * yet addDownloader still passes it on.
	 */
	private static void refreshOfflineData(OfflineDataList result) {
		for (int i = 0; i < mOfflineDataList.size(); i ++) {
			OfflineData oldOfflineData = mOfflineDataList.get(i);
			OfflineData newOfflineData = null;
			if (result.mOfflineDataMap.containsKey(oldOfflineData.mCityChineseName)) {
				newOfflineData = result.mOfflineDataMap.get(oldOfflineData.mCityChineseName);
			}
			
			if (newOfflineData != null && oldOfflineData.mCityChineseName.equals(newOfflineData.mCityChineseName)) {
				oldOfflineData.setDownloadStatus(OfflineData.STATUS_READY);
				oldOfflineData.mUrl = newOfflineData.mUrl;
				oldOfflineData.mFileSize = newOfflineData.mFileSize;
				oldOfflineData.mUpdateDate = newOfflineData.mUpdateDate;
				oldOfflineData.mMd5 = newOfflineData.mMd5;
				System.out.println("refreshOfflineData oldOfflineData.mOfflineDataStatus = " + oldOfflineData.mOfflineDataStatus);
			}
		}
	}
	
	private static void addDownloader() {
		for (int i = 0; i < mOfflineDataList.size(); i ++) {
			OfflineData offlineData = mOfflineDataList.get(i);
			addTargetCityOfflineDataDownloader(offlineData);
		}
	}
	
	/**
	 * Only init status 0 records the save name, marks the item ready and registers the pair with
	 * the manager; statuses 1 to 3 show a toast, and any other value does nothing.
	 */
	private static void addTargetCityOfflineDataDownloader(OfflineData data) {
		if (data == null) return;
		BreakpointDownloader downloader = new BreakpointDownloader(data.mUrl, data.mFileSize, 
				AbbusSettings.OFFLINE_DATA_DIR_PATH, mOfflineDataDownloaderManager.getHandler());
		// 0: 成功, 1: 获取文件长度失败, 2: 没有SD卡, 3: 空间不足
		int initStatus = downloader.init();
		if (initStatus == 0) {
			data.mSavedFileName = downloader.getFileSaveName();
			data.setDownloadStatus(OfflineData.STATUS_READY);
			
			mOfflineDataDownloaderManager.addOfflineDataAndDownloader(downloader, data);
		} else if (2 == initStatus) {
			UIUtils.showShortToastInCenter(mContext, R.string.noSDCard);
		} else if (3 == initStatus) {
			UIUtils.showShortToastInCenter(mContext, R.string.noEnoughSize);
		} else if (1 == initStatus) {
			UIUtils.showShortToastInCenter(mContext, R.string.getFileLengthFail);
		}
	}
}
