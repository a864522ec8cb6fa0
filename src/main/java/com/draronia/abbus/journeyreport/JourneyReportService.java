/*
 * Runs a journey report as a started foreground service that feeds GPS fixes into a
 * ReportStateManager. Callers use the static action methods, which send intents with distinct
 * actions, and onStartCommand dispatches on the action to begin a new report, replace the report
 * data, or stop. A self-repeating Runnable on the service's Handler pushes the newest fix from
 * LocateService into the state manager at the interval from JourneyReportConfigManager. Because
 * START_STICKY is returned, a system restart arrives with a null intent, and the manager is
 * rebuilt from SettingsManager and JourneyStateMachine's saved values before polling resumes.
 */
package com.draronia.abbus.journeyreport;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Handler;
import android.os.IBinder;

import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.bus.R;
import com.draronia.abbus.manager.SettingsManager;
import com.draronia.abbus.trace.P;
import com.draronia.abbus.util.AbbusLogUtil;
import com.draronia.abbus.util.UIUtils;
import com.draronia.common.location.LocateService;
import com.draronia.common.util.Utils;
import com.draronia.georeminder.GeoService;

import junit.framework.Assert;

public class JourneyReportService extends GeoService {
	private static final String TAG = "JourneyReportService";
	private Handler mHandler = new Handler();
	private ReportStateManager mReportStateManager;
	private static final String ACTION_UPDATE_REPORT = "ACTION_UPDATE_REPORT";
	private static final String ACTION_START_OF_REPROT = "ACTION_START_OF_REPROT";
	private static final String ACTION_STOP_OF_REPORT = "ACTION_STOP_OF_REPORT";
	private static final String ACTION_RECOVER_REPROT = "ACTION_RECOVER_REPROT";

	/**
	 * Static, so it outlives a single service instance; stopLocateTask sets it to null and
	 * startLocateTask creates a new one when needed.
	 */
	private static LocateService mLocateService = new LocateService();

	/**
	 * Each run pushes one fix and then posts itself again after the configured interval, so it
	 * keeps repeating until startLocateTask or stopLocateTask removes its callbacks.
	 */
	private Runnable mQueryLocatePosTask = new Runnable() {

		@Override
		public void run() {
			P.log2File("执行请求QueryLocatePosTask");
			updateLocation();
			mHandler.postDelayed(mQueryLocatePosTask, JourneyReportConfigManager.getQueryGpsInterval());
		}

	};

	public static class StartupServiceParam {
		/**
		 * actionStartReport asserts that this is true, so a start through that method always tells
		 * initNewReport to build a new state manager.
		 */
		public boolean isNeedCreateNewLine = false;// 第一次启动服务需要创建JourneyReportData
	}

	@Override
	public void onCreate() {
		AbbusLogUtil.d(TAG, "JourneyReportService.onCreate");
		super.onCreate();
	}
	
	/**
	 * The stop intent is sent only while the service is running, so calling this when it is not
	 * running does not create a service just to stop it.
	 */
	public static void actionStopOfReport(Context ctx) {
		P.log2File("调用停止播报服务的动作");
		P.log2File(Utils.getStackTrace(new Exception()));
		if (Utils.isServiceRunning(ctx, JourneyReportService.class.getName())) {
			P.log2File("action stop : service is alive");
			Intent i = new Intent(ctx, JourneyReportService.class);
			i.setAction(ACTION_STOP_OF_REPORT);
			ctx.startService(i);

		} else {
			P.log2File("action stop : service is dead");
		}
		
	}

	/**
	 * input must not be null, because its id is read first; a null param or a false flag fails a
	 * junit assertion, which throws.
	 */
	public static void actionStartReport(Context ctx, JourneyReportData input, StartupServiceParam param) {
		P.log2File("调用启动播报服务的动作:id = "+input.mId);
		Assert.assertNotNull(param);
		Assert.assertTrue(param.isNeedCreateNewLine);
		Intent i = new Intent(ctx, JourneyReportService.class);
		i.setAction(ACTION_START_OF_REPROT);
		i.putExtra("EXTRA_JOURNEY_REPORT_DATA", input);
		// The flag travels as an extra so that initNewReport decides whether to replace the state
		// manager.
		i.putExtra("EXTRA_IS_JOURNEY_REPORT_CREATE_SERVICE", param.isNeedCreateNewLine);
		ctx.startService(i);
	}

	public static void actionUpdateData(Context ctx, JourneyReportData input) {
		P.log2File("刷新服务数据");
		if (input != null) {
			Intent i = new Intent(ctx, JourneyReportService.class);
			i.setAction(ACTION_UPDATE_REPORT);
			i.putExtra("EXTRA_JOURNEY_REPORT_DATA", input);
			ctx.startService(i);
		}
	}

	@Override
	public void onStart(Intent intent, int startId) {
		P.log2File("JourneyReportService.onStart");
	}

	@Override
	public int onStartCommand(Intent intentParm, int flag, int startId) {
		P.log2File("JourneyReportService.onStartCommand");
		// Runs before dispatch, so every non-null intent, including update and stop, puts the
		// service in the foreground.
		setForegoundService(intentParm);
		Intent intent = intentParm;

		// A null intent is how a START_STICKY restart arrives, so the state must come from storage
		// rather than from extras.
		if (intent == null) {// 当服务挂掉时
			P.log2File("//////////////服务挂掉重新启动///////////////////");
			recoverMemberAfterServiceDied();
			resumeLocateService();
		} else if (intent != null && intent.getAction().equals(ACTION_UPDATE_REPORT)) {
			update(intent);
		} else if (intent != null && intent.getAction().equals(ACTION_START_OF_REPROT)) {
			doNewReport(intent);
		} else if(intent != null && intent.getAction().equals(ACTION_STOP_OF_REPORT)) {
			stopJourneyReportService();
		}
		
		return super.START_STICKY;
	}
	
	/**
	 * Order matters: the positions upload and the result request both read the state manager
	 * before polling stops, and stopSelf comes last.
	 */
	private void stopJourneyReportService() {
		sendAllPos2Server(getReportStateManager());
		commitUserTransfer(getReportStateManager());
		stopLocateTask();
		stopSelf();
	}

	private void resumeLocateService() {
		startLocateTask();
	}

	/**
	 * 服务被系统重启后，从保存的数据恢复播报状态
	 */
	private void recoverMemberAfterServiceDied() {
		JourneyStateMachine stateManchine = JourneyStateMachine.instace();
		// If the process survived and the field still holds a manager, that manager is kept;
		// either way, the saved fields are then copied into it.
		if(mReportStateManager == null) {
			JourneyReportData journeyReportData = AbbusApplication.getInstance().getSettingsManager().getJourneyReportData();
			mReportStateManager = ReportStateManager.createReportStateManager(this, journeyReportData);
		}
		stateManchine.recoverStateMachine(mReportStateManager);
	}

	private void doNewReport(Intent intent) {
		initNewReport(intent);
		startLocateTask();
	}

	private void initNewReport(Intent intent) {
		JourneyReportData journeyReportData = intent.getParcelableExtra("EXTRA_JOURNEY_REPORT_DATA");
		boolean isNeedCreateService = intent.getBooleanExtra("EXTRA_IS_JOURNEY_REPORT_CREATE_SERVICE", false);
		if(journeyReportData == null) {
			P.log2File("创建新的播报服务，journeyReportData　is null, 强制crash");
			Assert.assertNotNull(journeyReportData);
		} else {
			// When the flag is false, any existing manager stays in place and only the log runs.
			if (isNeedCreateService) {
				mReportStateManager = ReportStateManager.createReportStateManager(this, journeyReportData);
				// 用用户当前位置初始化等待状态
				mReportStateManager.initState(WaitingState.instance(), journeyReportData.mUserCurrentPosition.mLocation);
				// The user's starting position both seeds the waiting state and is fed in as the
				// first fix.
				mReportStateManager.updateLocation(journeyReportData.mUserCurrentPosition.mLocation);
			}
			printNewReportLog(journeyReportData);
		}
	}

	private void printNewReportLog(JourneyReportData journeyReportData) {
		if (journeyReportData != null) {
			P.logWithToast("==============播报新线路：" + journeyReportData.mBusLine.busName + "============");
			P.logWithToast("start_station:" + journeyReportData.mJourneyReportStartStation + ",end_station:" + journeyReportData.getJourneyReportEndStation()+"id = "+journeyReportData.mId);
		}
	}

	private void sendAllPos2Server(ReportStateManager context) {
		P.log2File("sendAllPos2Server");
		SettingsManager settingManager = AbbusApplication.getInstance().getSettingsManager();
		JourneyReportData data = settingManager.getJourneyReportData();
		if (data != null) {
			SendReportAllLocationsTask.SendReportAllLocationsTaskParam param = new SendReportAllLocationsTask.SendReportAllLocationsTaskParam();
			param.mId = data.mId;
			// A user force-exit already stored in settings takes priority; any other stored flag
			// is replaced by the in-memory report's flag before the end reason is derived from it.
			if (data.mFinishFlag != JourneyReportData.FINISH_FLAG_USER_FORCE_EXIT) {
				data.mFinishFlag = context.getJourneyReportData().mFinishFlag;
			}
			param.endReason = UIUtils.getEndReason(data.mFinishFlag);
			param.setLocations(context.getAllLocations());
			new SendReportAllLocationsTask(null, param).execute();
		}
	}

	private void commitUserTransfer(ReportStateManager context) {
		JourneyReportData journeyReportData = context.getJourneyReportData();
		GetJourneyReportResultTask.GetJourneyReportResultTaskParams params = GetJourneyReportResultTask.GetJourneyReportResultTaskParams.create(journeyReportData);
		GetJourneyReportResultTask getJourneyReportResultTask = new GetJourneyReportResultTask(null, params);
		getJourneyReportResultTask.execute();
	}

	private void setForegoundService(Intent intent) {
		if (intent != null) {
			Notification notification = new Notification(R.drawable.ic_notification, "公交播报", System.currentTimeMillis());
			// Wraps the incoming intent, so tapping the notification sends that same intent back
			// to this service; reusing id 1 replaces the one notification instead of adding
			// another.
			PendingIntent pintent = PendingIntent.getService(this, 0, intent, 0);
			notification.setLatestEventInfo(this, "公交播报", "分享播报，绿色出行，人人为我，我为人人", pintent);
			startForeground(1, notification);
		}
	}

	private void update(Intent intent) {
		JourneyReportData journeyReportData = intent.getParcelableExtra("EXTRA_JOURNEY_REPORT_DATA");
		// Ignored when no manager exists yet, for example when an update arrives before any start.
		if (getReportStateManager() != null) {
			getReportStateManager().updateJourneyReportData(journeyReportData);
		}
	}

	@Override
	public void onDestroy() {
		P.log2File("JourneyReportService.onDestroy");
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private void startLocateTask() {
		if (mLocateService == null) {
			mLocateService = new LocateService();
		}
		// Removing pending callbacks first keeps a single polling chain; the task then runs at
		// once, and that run schedules the next one.
		mHandler.removeCallbacks(mQueryLocatePosTask);
		// The location service is stopped and restarted around that first poll, so the first poll
		// reads whatever fix the static provider array already holds.
		mLocateService.stop();
		mQueryLocatePosTask.run();
		mLocateService.start();
	}

	private void stopLocateTask() {
		if (mLocateService != null) {
			mLocateService.stop();
			mLocateService = null;
		}
		mHandler.removeCallbacks(mQueryLocatePosTask);
	}

	private void updateLocation() {
		// Reads the first slot of LocateService's static provider array; a null fix is skipped and
		// the manager is untouched until the next tick.
		Location location = LocateService.locatesProvider[0];
		if(getReportStateManager() == null) {
			P.logWithToast("逻辑错误， mReportStateManager 竟然是空");
		} else {
			if (location != null && getReportStateManager() != null) {
				getReportStateManager().updateLocation(location);
			}
		}
	}

	private ReportStateManager getReportStateManager() {
		return mReportStateManager;
	}
}
