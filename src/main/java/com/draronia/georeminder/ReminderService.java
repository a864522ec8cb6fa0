/*
 * A long-running service that watches the device position against the active reminders stored in a
 * content provider. mLocateTask requests a fix every 15 s. mLocationListener then stores the fix
 * as a tracker point if it moved far enough, and measures the distance to each reminder. Any
 * reminder within its notify distance is marked done and broadcast, and the list is reloaded. A
 * separate 75 s check marks every active reminder as failed once no point has been stored for 30
 * minutes. A partial wake lock is held from onCreate to onDestroy, and all scheduling goes through
 * mHandler.
 */
package com.draronia.georeminder;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import com.draronia.abbus.journeyreport.TestCoor;
import com.draronia.abbus.types.Address;
import com.draronia.common.location.AbLocationClient;
import com.draronia.common.location.Locator;
import com.draronia.common.location.LocatorListener;
import com.draronia.common.util.DateUtil;
import com.draronia.common.util.Utils;

import java.util.HashMap;
import java.util.Map;

public class ReminderService extends GeoService {
	
	private static final long SAVE_LOCATION_INTERVAL = 15000L;  // 15秒
	
	private static final long CHECK_LOCATION_INTERVAL = 75000; // 1分15秒
	
	/**
	 * mLastLocationTime only advances when saveLocation stores a point. So staying within the move
	 * threshold for this long also counts as a failure.
	 */
	private static final long LOCATE_FAILED_DURATION = 30 * 60 * 1000; // 30分钟
	
	/**
	 * insertLocation overwrites the oldest Trackers row only when the table already returns more
	 * rows than this.
	 */
	private static final int MAX_TRACKERS_COUNT = 20; // 20个点
	
	private Location mLocation;
	
	private AbLocationClient mLocationClient;
	
	/**
	 * Seeded with the service start time and advanced by saveLocation; checkShouldOver measures
	 * the elapsed time from it.
	 */
	private long mLastLocationTime;

	TestCoor coor = TestCoor.instance();
	
	/**
	 * Runs under the service monitor, the same lock as the synchronized updateReminders, so
	 * mReminders is not rebuilt while this loop iterates it.
	 */
	private LocatorListener mLocationListener = new LocatorListener() {
		@Override
		public void onReceiveLocation(Location location, Locator locator) {
			synchronized (ReminderService.this) {
				if (Utils.isValidLocation(location)) {
					Log.d("Reminder", "到站提醒接收到新的定位:" + location.getLatitude() + ","
							+ location.getLongitude() +"," + DateUtil.getCurrentDayTime());
					mLocation = location;
					// Replaces the provider's fix time with the current wall-clock time.
					mLocation.setTime(System.currentTimeMillis());

	                //保存位置
	                ReminderService.this.saveLocation(mLocation);
					boolean hasCompleted = false;
					for (ReminderInfo ri : mReminders.values()) {
						float []results = new float[1];
						// Reminder coordinates are stored as degrees times one million, e.g.
						// mLatE6 39915000 becomes 39.915.
						Location.distanceBetween(location.getLatitude(), location.getLongitude(), ri.mLatE6/1e6, ri.mLngE6/1e6, results);
						float d = Math.abs(results[0]);
						// Truncates the metres to an int, e.g. 199.6 is stored as 199.
						ri.mReminderDistance = (int) d;
						// The test is strict: with mNotifyDistance 200, a distance of 199.6
						// triggers and exactly 200 does not.
						if (d < ri.mNotifyDistance) {
							ri.mReminderTime = System.currentTimeMillis();
							complete(ri);
							// Pauses this thread 3 seconds after each completed reminder before
							// moving to the next one.
							delaySendNotice();
							hasCompleted = true;
						}
					}
					// A reload keeps only state-1 rows, so completed reminders drop out, and it
					// stops the service if none remain.
					if (hasCompleted) {
						updateReminders();
					}
				}
			}
		}

		private void delaySendNotice() {
			try {
				Thread.sleep(3000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onError() {
		}

		@Override
		public void onReceiveAddress(Location location, Address address) {
		}
	};
	
	private Runnable mLocateTask = new Runnable() {
		@Override
		public void run() {
			Log.d("Reminder", "开始周期定位");
			// Dropping earlier listeners first leaves only the newest request able to deliver a
			// fix.
			mLocationClient.removeAllListeners();
			mLocationClient.requestLocation(mLocationListener);
			// Reposts itself, so polling continues until stopLocate removes the callback.
			mHandler.postDelayed(mLocateTask, SAVE_LOCATION_INTERVAL);
		}
	};
	
	/**
	 * Reposts itself on every run whatever the check returns, so it keeps running until onDestroy
	 * or the next updateReminders reschedules it.
	 */
	private Runnable mCheckLocation = new Runnable() {
		@Override
		public void run() {
			if (checkShouldOver()) {
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						failToLocate();
					}
				});
			}
			mHandler.postDelayed(mCheckLocation, CHECK_LOCATION_INTERVAL);
		}
	};

	private long mReinderStartTime;

    /**
     * Keyed by reminder id; cleared and refilled by updateReminders.
     */
    private Map<Long, ReminderInfo> mReminders = new HashMap<Long, ReminderInfo>();
 
    /**
     * Replaced in onCreate; a no-argument Handler is bound to the Looper of the thread that
     * creates it.
     */
    private Handler mHandler = new Handler();

    private PowerManager.WakeLock mWakeLock = null;
    
    @Override
	public void onCreate() {
	    super.onCreate();
	    
		//GETS A WAKE LOCK TO KEEP THE APP ALIVE
	    mWakeLock = ((PowerManager) getSystemService(POWER_SERVICE))
	            .newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Reminder");
	    // Acquired without a timeout, so it stays held until onDestroy releases it.
	    mWakeLock.acquire();
	    
	    mLocationClient = new AbLocationClient(this);
	    
		mHandler = new Handler();
	    
		// Each new service instance starts with an empty trail, so its first valid fix is always
		// stored.
		clearAllTrackers();
		
		mReinderStartTime = System.currentTimeMillis();
		// The 30-minute failure limit counts from service creation until the first point is
		// stored.
		mLastLocationTime = mReinderStartTime;
		
		coor.reSet();
	}

	@Override
    public void onStart(Intent intent, final int flagId) {
    	// Both start callbacks reload the reminders, so every start request restarts polling from
    	// the current database state.
    	updateReminders();
    }
    
    @Override
    public int onStartCommand(Intent intent, final int flags, final int startId) {
    	updateReminders();
        //We want this service to continue running until it is explicitly
        //stopped, so return sticky.
        return START_STICKY;
    }
    
    @Override
    public void onDestroy() {
    	// The watchdog is removed first so it cannot mark reminders failed while the service is
    	// shutting down.
    	mHandler.removeCallbacks(mCheckLocation);
    	stopLocate();
    	notifyEndMonitoring();

    	//RELEASES THE WAKE LOCK
	    if(mWakeLock != null) {
	    	mWakeLock.release();
	        mWakeLock = null;
	    }
	    
		super.onDestroy();
    }
    
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/**
	 * Rebuilds mReminders from the rows with state 1 and restarts both timers. With no rows it
	 * calls stopSelf and returns with polling already stopped. Titles A, B, C, D, E give the
	 * summary "A, B, C...": the first three titles, then one ellipsis at position 3.
	 */
	private synchronized void updateReminders() {
		stopLocate();
		mReminders.clear();
		Cursor c = getContentResolver().query(ReminderContracts.Reminders.CONTENT_URI,
				null,
				"state=?",
				new String[]{String.valueOf(1)},
				null);
		if (c == null || c.getCount() == 0) {
			stopSelf();
			if (c != null) {
				c.close();
			}
			return;
		}
		StringBuilder sb = new StringBuilder();
		c.moveToFirst();
		while (!c.isAfterLast()) {
			ReminderInfo ri = ReminderInfo.createFromCursor(c);
			mReminders.put(ri.mId, ri);
			if (c.getPosition() == 0) {
				sb.append(ri.mTitle);
			} else if (c.getPosition() == 1 || c.getPosition() == 2) {
				sb.append(", " + ri.mTitle);
			} else if (c.getPosition() == 3) {
				sb.append("...");
			}
			c.moveToNext();
		}
		c.close();
		notifyStartMonitoring(sb.toString());
		
		// 设置定位30分钟的定时器
		mHandler.removeCallbacks(mCheckLocation);
		// Each reload restarts the 75 s countdown for the failure check.
		mHandler.postDelayed(mCheckLocation, CHECK_LOCATION_INTERVAL);
		
		Log.d("Reminder","发送定位请求");
		startLocate();
	}

	/**
	 * Persists state 2 with the hit time and distance, then broadcasts the ReminderInfo.
	 */
	private void complete(ReminderInfo ri) {
		ContentValues cv = new ContentValues();
		cv.put("state", 2);
		cv.put("data_reminder", ri.mReminderTime);
		cv.put("distance_reminder", ri.mReminderDistance);
		getContentResolver().update(
				ReminderContracts.Reminders.CONTENT_URI, cv, "_id=?", new String[]{String.valueOf(ri.mId)});
		Intent intent = new Intent("com.draronia.georeminder.COMPLETE");
		intent.putExtra("com.draronia.georeminder.REMINDER", ri);
		sendBroadcast(intent);
	}
	
	/**
	 * Moves every state-1 row to state 3 in one update; mReminders and polling are left as they
	 * are.
	 */
	private void failToLocate() {
		ContentValues cv = new ContentValues();
		cv.put("state", 3);
		getContentResolver().update(
				ReminderContracts.Reminders.CONTENT_URI, cv, "state=?", new String[]{String.valueOf(1)});
		Intent intent = new Intent("com.draronia.georeminder.FAIL");
		sendBroadcast(intent);
	}
	
	private void notifyStartMonitoring(String locations) {
		Intent intent = new Intent("com.draronia.georeminder.START_MONITORING");
		intent.putExtra("com.draronia.georeminder.REMINDER_LOCATIONS", locations);
		sendBroadcast(intent);
	}

	private void notifyEndMonitoring() {
		Intent intent = new Intent("com.draronia.georeminder.END_MONITORING");
		sendBroadcast(intent);
	}

	private void logDebug(String string) {
		Log.d("temp11", string);
	}
	
	/**
	 * Removing before posting ensures only one self-reposting mLocateTask chain exists.
	 */
	private void startLocate() {
    	mHandler.removeCallbacks(mLocateTask);
		mHandler.post(mLocateTask);
    }
	
	private void stopLocate() {
		mLocationClient.removeAllListeners();
		mHandler.removeCallbacks(mLocateTask);
	}
	
    /**
     * 距上一次保存位置的时间超过定位失败阈值时返回true
     * @return
     */
	private boolean checkShouldOver() {

		long now = System.currentTimeMillis();
		long passTime = now - mLastLocationTime;
		
	    ConnectivityManager manager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
	    
	    // Example: last stored at 0 and now at 1,850,000 ms gives 1,850,000 > 1,800,000, so the
	    // check returns true.
	    return passTime > LOCATE_FAILED_DURATION;
	}

    /**
     * 新的位置离上一次保存的位置不足100米时返回false；
     * 否则保存该位置，更新定位时间并返回true
     * 
     * @param location
     */
	private boolean saveLocation(Location location) {
    	// A null location is never stored and returns false.
    	if (location != null) {
	    	Location lastSavedLocation = getLatestLocation();
	    	
	    	if (lastSavedLocation != null) {
	    		// Computed only for logging; the condition below computes the distance again.
	    		double moveDis = Utils.getDistance(
	    		        location.getLongitude(),
	    		        location.getLatitude(),
	    		        lastSavedLocation.getLongitude(),
	    		        lastSavedLocation.getLatitude());
	    		
	    		Log.d("Reminder", "距离上一次的距离：" + moveDis);
	    		Log.d("Reminder", location.getLongitude() + "," + location.getLatitude() +
	    		        "," + lastSavedLocation.getLongitude() + "," + lastSavedLocation.getLatitude());
	        }
	    	
	        //当没有上一次定位成功的位置
	        //或者移动的距离大于阈值
	        if (lastSavedLocation == null || Utils.getDistance(
	                        location.getLongitude(),
	                        location.getLatitude(),
	                        lastSavedLocation.getLongitude(),
	                        lastSavedLocation.getLatitude()) >= 100) {
	            // 3.定位成功了，location time
	            mLastLocationTime = System.currentTimeMillis();
	            
	            insertLocation(location);
	            return true;
	        }
	    }
        return false;
    }
	
    /**
     * 返回最近一次保存的位置
     * @return
     */
    private Location getLatestLocation() {
        Location location = null;

        // Any row count other than one yields null, which saveLocation treats as having no
        // previous point.
        Cursor c = getContentResolver().query(ReminderContracts.Trackers.LATEST, null, null, null, null);
        
        if (c != null) {
            if (c.getCount() == 1) {
                c.moveToFirst();
                // Parses the "latE6,lngE6" text written by insertLocation.
                String[] loc = c.getString(c.getColumnIndexOrThrow("loc")).split(",");
                location = new Location("Reminder");
                location.setLatitude(Integer.parseInt(loc[0]) / 1e6);
                location.setLongitude(Integer.parseInt(loc[1]) / 1e6);
            }
        }
        
        if (c != null) {
            c.close();
        }

        return location;
    }
    
    private void clearAllTrackers() {
    	getContentResolver().delete(ReminderContracts.Trackers.CONTENT_URI, null, null);
    }
    
    private void insertLocation(Location location) {
    	// Sorted ascending, so the first row is the oldest point.
    	Cursor c = getContentResolver().query(ReminderContracts.Trackers.CONTENT_URI, null, null, null, "date_created ASC");
    	ContentValues cv = new ContentValues();
    	cv.put("date_created", System.currentTimeMillis());
    	cv.put("loc",
    			new StringBuilder()
    			.append((int)(location.getLatitude() * 1E6))
    			.append(",")
    			.append((int)(location.getLongitude() * 1E6))
    			.toString());
    	// 超过上限时覆盖最早的一条记录
    	if (c != null && c.getCount() > MAX_TRACKERS_COUNT) {
    		// The oldest row is overwritten with the new date_created and loc, so it becomes the
    		// newest.
    		c.moveToFirst();
    		long id = c.getLong(c.getColumnIndexOrThrow("_id"));
    		getContentResolver().update(
    				ContentUris.withAppendedId(ReminderContracts.Trackers.CONTENT_URI, id),
    				cv, null, null);
    	} else {
    		getContentResolver().insert(ReminderContracts.Trackers.CONTENT_URI, cv);
    	}
    	if (c != null) {
    		c.close();
    	}
    } 
}
