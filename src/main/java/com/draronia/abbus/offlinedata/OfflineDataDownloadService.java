/*
 * Loads every offline data row, pairs each one with a breakpoint downloader in a shared manager,
 * and drives the download queue from the service's handler. A one-second task refreshes an ongoing
 * notification that lists the downloading cities. On each tick, while fewer than two downloads
 * run, it starts at most one ready download. A one-minute task, and every wifi reconnection,
 * queues rows in the update state when the wifi auto-update setting is on. onDestroy removes the
 * tasks, the receiver, the notification and the cursor.
 */
package com.draronia.abbus.offlinedata;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import com.draronia.abbus.app.AbbusSettings;
import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.bus.R;
import com.draronia.common.dowanload.BreakpointDownloader;
import com.draronia.common.util.Device;

import java.util.ArrayList;
import java.util.List;

/**
 * 下载队列支持最大同时2个下载任务
 */
public class OfflineDataDownloadService extends Service {
	
	private Context mContext = this;
	
	private List<OfflineData> mOfflineDataList;
	
	private NetStateReceiver mWifiReceiver;
	
	private OfflineDataDao mOfflineDataDao;
	
	private OfflineDataAndDownloaderManager mOfflineDataDownloaderManager;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	private Cursor mCursor;	

	@Override
	public void onCreate() {
		super.onCreate();
		mNM = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		mOfflineDataDownloaderManager = OfflineDataAndDownloaderManager.getInstance(mContext);
		mOfflineDataDao = new OfflineDataDao(mContext);
		// Stays open for the service's lifetime: initDownloader, which must run after this query,
		// builds its list from it, onStart requeries it, and onDestroy closes it.
		mCursor = mOfflineDataDao.queryAllOfflineData();
		initDownloader();
		if (null != mUpdateDownloadersTask) {
			mHandler.postDelayed(mUpdateDownloadersTask,
					REFRESH_DELAY);
		}
		if (null != mWifiAutoDownloaderTimer) {
			mHandler.postDelayed(mWifiAutoDownloaderTimer,
					REFRESH_DELAY);
		}
		registerNetStateReceiver();
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		// Refreshes the held cursor on each start; the downloader list built in onCreate is not
		// rebuilt from it.
		if(mCursor != null && !mCursor.isClosed()){
			mCursor.requery();
		}
	}
	
	private void initDownloader(){
		mOfflineDataList = OfflineDataDao.corverCusorToOfflineDataList(mCursor);
		// Every row gets a downloader registered with the manager, but only rows already at
		// STATUS_DOWNLOADING start at once; the rest wait for scanUpdateDownloadOfflineDatas.
		for (OfflineData offlineData : mOfflineDataList) {
			BreakpointDownloader downloader = new BreakpointDownloader(offlineData.mUrl, 
					offlineData.mFileSize, 
					AbbusSettings.OFFLINE_DATA_DIR_PATH,
					mOfflineDataDownloaderManager.getHandler());
			if(OfflineData.STATUS_DOWNLOADING == offlineData.getDownloadStatus()){
				downloader.download();
			}
			mOfflineDataDownloaderManager.addOfflineDataAndDownloader(downloader, offlineData);
		} 
	}
	

	/**
	 * Built along with the service object, so it posts to that thread's looper; handleMessage acts
	 * on no message, and the handler only schedules runnables.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			}
		}
	};
	
	/**
	 * 更新定时器
	 */
	private static int REFRESH_DELAY = 1000;
	/**
	 * 60,000 ms, so one minute between wifi auto-download checks, against one second for
	 * REFRESH_DELAY.
	 */
	private static int WIFI_AUTO_DOWNLOAD_DELAY = 1000 * 60;
	
	/**
	 * Reposts itself after each run, so after a first run one second after onCreate it repeats
	 * every minute until onDestroy removes it.
	 */
	private Runnable mWifiAutoDownloaderTimer = new Runnable() {
		@Override
		public void run() {
			dealWifiAutoDownload();
			mHandler.postDelayed(this, WIFI_AUTO_DOWNLOAD_DELAY);
		}
	};
	private Runnable mUpdateDownloadersTask = new Runnable() {

		// Reposts itself even when the manager is null, so the loop keeps running either way.
		public void run() {
			if(mOfflineDataDownloaderManager != null){
				String msg= mOfflineDataDownloaderManager.getDownloadingCitys();
				updateNotificationMsg(msg);
				scanUpdateDownloadOfflineDatas();
			}
			mHandler.postDelayed(this, REFRESH_DELAY);
		}
	};
	
	/**
	 * wifi下且自动更新开关打开时，下载有更新的城市数据
	 */
	private void dealWifiAutoDownload() {
		// Both conditions must hold: Device.isWifi must report true and the user's auto-update
		// switch must be on.
		if(Device.isWifi() && 
				AbbusApplication.getInstance().getSettingsManager().isWifiAutoUpdateOfflineDataSwitchOpen()){
			OfflineDataDownloadUtil.addOfflineDataDownload(mContext,getWifiAutoDownloadCityList(),false);
		}
	}
	
	private List<OfflineData> getWifiAutoDownloadCityList(){
		List<OfflineData> wifiAutoDownloadCityList = new ArrayList<OfflineData>();
		// Uses its own query, separate from mCursor, and closes it after the loop; only rows at
		// STATUS_UPDATE are returned.
		Cursor cursor = mOfflineDataDao.queryAllOfflineData();
		List<OfflineData> dbOfflineDataList = OfflineDataDao.corverCusorToOfflineDataList(cursor);
		for (int i = 0; i < dbOfflineDataList.size(); i++) {
			OfflineData offlineData = dbOfflineDataList.get(i);
			if(offlineData.getDownloadStatus() == OfflineData.STATUS_UPDATE){
				wifiAutoDownloadCityList.add(offlineData);
			}
		}
		cursor.close();
		return wifiAutoDownloadCityList;
	}
	
	private void updateNotificationMsg(String msg) {
		// An empty or null name list cancels the notification under the same id that
		// showNotification uses.
		if(TextUtils.isEmpty(msg)){
			mNM.cancel(mNotificationId);
		}else{
			showNotification("下载城市:"+msg);
		}
	}
	
	
	 private void scanUpdateDownloadOfflineDatas(){
		 BreakpointDownloader  breakpointDownloader = null;
		 // Caps running downloads at two, and each call starts at most one, so with none running
		 // the cap is reached after two ticks of about a second each.
		 if(mOfflineDataDownloaderManager.getDownloadingCount() < 2){
			 OfflineData offlineData = mOfflineDataDownloaderManager.getFirstReadyOfflineData();
			 if(offlineData != null){
				 offlineData.setDownloadStatus(OfflineData.STATUS_DOWNLOADING);
				 breakpointDownloader = mOfflineDataDownloaderManager.getDownloaderByUrl(offlineData.mUrl);
				 if(breakpointDownloader != null){
					 mOfflineDataDownloaderManager.updateOfflineDataInDb(offlineData);
					 breakpointDownloader.download();
				 }
			 }
		 } 
	 }
	 
	 /** 状态栏显示 */
	private int mNotificationId = 2;
		private static NotificationManager mNM = null;
		/**
		 * 状态栏提醒
		 */
		private void showNotification(String msg) {
			CharSequence text = msg;

			// Set the icon, scrolling text and timestamp
			Notification notification = new Notification(R.drawable.ic_notification,
					"示例应用离线数据包下载", System.currentTimeMillis());

			// The PendingIntent to launch our activity if the user selects this
			// notification
			// 点击通知跳转
			Intent intent = new Intent(OfflineDataDownloadService.this, OfflineDataManagerActivity.class);
			// These extras tell the opened activity which radio buttons to check:
			// downloadMnangerRadioBtn in the activity and hasDownloadRadioBtn in the fragment.
			OfflineDataManagerActivity.OfflineDataManagerActivityIntentData intentData = new OfflineDataManagerActivity.OfflineDataManagerActivityIntentData();
			intentData.setCheckedId(R.id.downloadMnangerRadioBtn);
			OfflineDataDownloadManagerFragment.BundleData bundleData = new OfflineDataDownloadManagerFragment.BundleData();
			bundleData.mCheckedId = R.id.hasDownloadRadioBtn;
			intentData.setDownloadFragmentBundleData(bundleData);
			intent.putExtra("EXTRA_DOWNLOAD_MANAGER_ACTIVITY_DATA", intentData);
			
			PendingIntent contentIntent = PendingIntent.getActivity(
					OfflineDataDownloadService.this, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

			// Set the info for the views that show in the notification panel.
			notification.setLatestEventInfo(OfflineDataDownloadService.this, "正在下载...", text,
					contentIntent);
			// An ongoing notification cannot be swiped away, and FLAG_CANCEL_CURRENT above
			// replaces any earlier pending intent so that the latest extras are delivered.
			notification.flags |= Notification.FLAG_ONGOING_EVENT;

			// Send the notification.
			mNM.notify(mNotificationId, notification);
		}

		private void cancelNotification() {
			mNM.cancel(mNotificationId);
		}
		
		public class NetStateReceiver extends BroadcastReceiver {
			
			@Override
			public void onReceive(Context context, Intent intent) {
				
				//获得ConnectivityManager对象
				ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				
				//获取ConnectivityManager对象对应的NetworkInfo对象
				//获取wifi连接网络的信息
				NetworkInfo.State state = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
				// Only a wifi connection acts: it resumes downloaders after a delay and runs the
				// auto-download check, while wifi disconnecting and mobile changes are only
				// logged.
				if(NetworkInfo.State.CONNECTED ==state){
			    	DownloadLog.log2File("wifi信号恢复...");
			    	resumeDownloader(false);
			    	dealWifiAutoDownload();
			    }else if(NetworkInfo.State.DISCONNECTING == state) {
			    	DownloadLog.log2File("wifi信号断开");
			    } else{
			    	//获取2G/3G信号连接网络信息
			    	state = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
			    	if(NetworkInfo.State.CONNECTED ==state){
			    		DownloadLog.log2File("2g/3g信号恢复");
			    	}else if(NetworkInfo.State.DISCONNECTING == state){
			    		DownloadLog.log2File("2g/3g信号断开");
			    	}
			    }
			}
			
			 public void resumeDownloader(final boolean onlyResume2G){
				    // Waits 3000 ms, then resumes all downloaders through the manager, passing the
				    // flag on unchanged.
				    mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							mOfflineDataDownloaderManager.resumeAllDownloaders(onlyResume2G);
						}
					}, 3000);
			    }
			}
		
		private void registerNetStateReceiver(){
			mWifiReceiver = new NetStateReceiver();
			IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
			registerReceiver(mWifiReceiver, filter);
		}
		
		
		
		@Override
		public int onStartCommand(Intent intent, int flags, int startId) {
			return super.onStartCommand(intent, flags, startId);
		}
		
		@Override
		public void onDestroy() {
			cancelNotification();
			// Both repeating tasks repost themselves, so they have to be removed here or they
			// would keep running after the service is gone.
			mHandler.removeCallbacks(mUpdateDownloadersTask);
			mHandler.removeCallbacks(mWifiAutoDownloaderTimer);
			if (mWifiReceiver != null) {
				unregisterReceiver(mWifiReceiver);
				mWifiReceiver = null;
	          }
			if (mCursor != null && !mCursor.isClosed()) {
				mCursor.close();
			}
			super.onDestroy();
		}

	
}
