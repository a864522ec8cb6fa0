/*
 * Shows a screen for a triggered reminder, built from the ReminderInfo parcel in the launching
 * intent, and cancels the system notifications collected for it. Each intent, whether from
 * onCreate or onNewIntent, adds its notification id to the static IDS set, and ensureUi then
 * redraws the texts. The notifications in IDS are cancelled and the set is emptied in three cases:
 * a tap on the close view (which then opens RemindersActivity and finishes), a one-minute delayed
 * task, or onDestroy. The instance and isOnStart fields let other code see the currently started
 * activity.
 */
package com.draronia.abbus.georeminder;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.draronia.abbus.bus.R;
import com.draronia.abbus.util.StringUtils;
import com.draronia.common.util.DateUtil;
import com.draronia.georeminder.ReminderInfo;

import java.util.HashSet;
import java.util.Set;

public class ReminderCompleteNotifyActivity extends Activity implements
		View.OnClickListener {

	private static final String TAG = "ReminderCompleteNotifyActivity";

	private TextView mTimeTv;
	private TextView mStationTv;
	private TextView mDistanceTv;
	private TextView mCloseIv;

	private ReminderInfo mReminderInfo;
	private Handler mHandler = new Handler();

	/**
	 * These fields are static, so they are shared by every instance; ids collected by any instance
	 * are cancelled by whichever instance clears the set first.
	 */
	public static ReminderCompleteNotifyActivity instance = null;
	public static Set<Integer> IDS = new HashSet<Integer>();
	public static boolean isOnStart = false;

	/**
	 * One minute in milliseconds, 1 * 60 * 1000 = 60000, is the delay before mCancelReminder
	 * clears the notifications.
	 */
	private static final long MAX_REMINDER_DURATION = 1 * 60 * 1000;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		logMessage(TAG + ".onCreate");
		// Intent data is read before the layout is set, but ensureUi, which uses it, runs only
		// after findView has bound the views.
		getIntentData();

		setContentView(R.layout.activity_reminder_complete_notify);

		findView();

		ensureUi();

		mHandler.postDelayed(mCancelReminder, MAX_REMINDER_DURATION);
	}

	@Override
	protected void onStart() {
		super.onStart();
		isOnStart = true;
		instance = this; // 建立一个静态引用
	}

	@Override
	protected void onStop() {
		super.onStop();
		isOnStart = false;
	}

	@Override
	protected void onDestroy() {
		// Cancels the collected notifications directly, then removes the pending delayed copy so
		// it does not run after the activity is gone.
		mCancelReminder.run();
		mHandler.removeCallbacks(mCancelReminder);
		// The static reference is cleared only if it still points here, since a newer instance may
		// already have replaced it in onStart.
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		logMessage(TAG + ".onNewIntent");
		// setIntent is needed so that getIntentData and mCancelReminder, which both read
		// getIntent(), see the new intent rather than the first one.
		setIntent(intent);
		getIntentData();
		ensureUi();
	}

	private void getIntentData() {
		Intent intent = getIntent();
		if (intent != null) {
			ReminderInfo info = intent
					.getParcelableExtra("reminder_notify_extra_info");
			mReminderInfo = info;
			saveId(getIntent());
		}
	}

	/**
	 * The id stays -1 when the intent has no data URI or its last path segment is not an integer;
	 * a URI ending in /42 gives 42. A -1 still goes into IDS but is skipped when cancelling.
	 */
	private void saveId(Intent intent) {
		int id = -1;
		try {
			Uri uri = intent.getData();
			if (uri != null)
				id = Integer.parseInt(uri.getLastPathSegment());// 如果携带的是全路径，那么截取id
		} catch (Exception e) {
		}
		ReminderInfo info = intent
				.getParcelableExtra("reminder_notify_extra_info");
		mReminderInfo = info;
		logMessage(info.mTitle + ":" + id);
		IDS.add(id);
	}

	/**
	 * 将 {@link #IDS} 中非负的id对应的消息通知都隐藏掉，然后清空 {@link #IDS}
	 */
	private void hideAndClearAllNotification(Context context, Intent intent) {
		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		for (Integer id : IDS) {
			logMessage("use id : " + id);
			// Negative ids, such as the -1 default from saveId, are never passed to cancel.
			if (id >= 0) {
				nm.cancel(id);
			}
		}
		IDS.clear();
	}

	private void findView() {
		mTimeTv = (TextView) findViewById(R.id.tiemTv);
		mStationTv = (TextView) findViewById(R.id.stationTv);
		mDistanceTv = (TextView) findViewById(R.id.distanceTv);
		mCloseIv = (TextView) findViewById(R.id.closeIv);
	}

	private void ensureUi() {
		if (mReminderInfo != null) {
			String time = DateUtil.getSomeDay(mReminderInfo.mReminderTime,
					"HH:mm");
			CharSequence sp = StringUtils
					.setSpanBetweenTokens(
							"示例巴士## " + time + " ##提醒您:",
							"##",
							new ForegroundColorSpan(
									getResources()
											.getColor(
													R.color.remanber_result_text_distance)));
			mTimeTv.setText(sp);
			mStationTv.setText(mReminderInfo.mTitle);
			mDistanceTv.setText("还有" + mReminderInfo.mReminderDistance + "米");
		}

		// The close listener is set even when no ReminderInfo arrived, so the screen can still be
		// dismissed.
		mCloseIv.setOnClickListener(this);
	}

	private Runnable mCancelReminder = new Runnable() {
		public void run() {
			hideAndClearAllNotification(
					ReminderCompleteNotifyActivity.this, getIntent());
		};
	};

	@Override
	public void onClick(View v) {
		hideAndClearAllNotification(ReminderCompleteNotifyActivity.this,
				getIntent());
		Intent intent = new Intent(this, RemindersActivity.class);
		startActivity(intent);
		finish();
	}

	private void logMessage(String msg) {
		Log.d(TAG, msg);
	}
}
