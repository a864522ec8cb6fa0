/*
 * Maps each ReminderService action to a notification change. Start posts or replaces the ongoing
 * monitoring notification and end removes it. Fail replaces it with a failure notice the user can
 * dismiss. Complete posts an alarm and also starts the completion screen. The two fixed negative
 * ids keep the monitoring and failure notifications apart from the per-reminder ids. Ring and
 * vibrate settings are read from ReminderManager when the reminder completes, not when it was set.
 */
package com.draronia.abbus.georeminder;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.text.TextUtils;

import com.draronia.abbus.app.AbbusSettings;
import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.bus.R;
import com.draronia.georeminder.ReminderContracts;
import com.draronia.georeminder.ReminderInfo;

/**
 * Receives the broadcasts of ReminderService. While reminders are monitored an ongoing
 * notification is shown. A completed reminder posts a notification under the reminder's id that
 * rings and/or vibrates as the user chose (insistently, until ReminderCompleteNotifyActivity
 * cancels it), and opens ReminderCompleteNotifyActivity.
 */
public class ReminderReceiver extends BroadcastReceiver {

	/**
	 * Negative, so it never meets a reminder id and ReminderCompleteNotifyActivity never cancels it.
	 */
	private static final int MONITORING_NOTIFICATION_ID = -1;
	/**
	 * A fixed id, so repeated failures replace one notice instead of stacking up.
	 */
	private static final int FAIL_NOTIFICATION_ID = -2;

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		NotificationManager nm = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// An action that matches none of the four branches is ignored.
		if (ReminderContracts.Intent.ACTION_START_MONITORING.equals(action)) {
			String locations = intent
					.getStringExtra(ReminderContracts.Intent.EXTRA_REMINDER_LOCATIONS);
			showMonitoring(context, nm, locations);
		} else if (ReminderContracts.Intent.ACTION_END_MONITORING.equals(action)) {
			nm.cancel(MONITORING_NOTIFICATION_ID);
		} else if (ReminderContracts.Intent.ACTION_FAIL.equals(action)) {
			// Monitoring has stopped, so its ongoing notification is removed before the failure
			// notice is posted.
			nm.cancel(MONITORING_NOTIFICATION_ID);
			showFail(context, nm);
		} else if (ReminderContracts.Intent.ACTION_COMPLETE.equals(action)) {
			ReminderInfo info = intent
					.getParcelableExtra(ReminderContracts.Intent.EXTRA_REMINDER);
			// A complete broadcast without the reminder extra does nothing.
			if (info != null) {
				complete(context, nm, info);
			}
		}
	}

	private void showMonitoring(Context context, NotificationManager nm, String locations) {
		// When the locations extra is null, the text is the prefix alone.
		String text = "正在为您提醒：" + (locations == null ? "" : locations);
		Notification notification = new Notification(R.drawable.ic_notification,
				"到站提醒已开启", System.currentTimeMillis());
		// Ongoing and no-clear stop the user from swiping it away. In this receiver only
		// ACTION_END_MONITORING or ACTION_FAIL removes it.
		notification.flags |= Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR;
		notification.setLatestEventInfo(context, "到站提醒", text,
				getRemindersIntent(context));
		nm.notify(MONITORING_NOTIFICATION_ID, notification);
	}

	private void showFail(Context context, NotificationManager nm) {
		String text = "长时间无法定位，到站提醒已停止";
		Notification notification = new Notification(R.drawable.ic_notification, text,
				System.currentTimeMillis());
		// Auto-cancel removes the notice once it is tapped.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.setLatestEventInfo(context, "到站提醒", text,
				getRemindersIntent(context));
		nm.notify(FAIL_NOTIFICATION_ID, notification);
	}

	private PendingIntent getRemindersIntent(Context context) {
		Intent intent = new Intent(context, RemindersActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// With request code 0 and no flags, the monitoring and failure notifications share one
		// PendingIntent for RemindersActivity.
		return PendingIntent.getActivity(context, 0, intent, 0);
	}

	/**
	 * The notification id is the reminder id, the same id ReminderCompleteNotifyActivity takes
	 * from the data URI and cancels.
	 */
	private void complete(Context context, NotificationManager nm, ReminderInfo info) {
		// Intents that differ only in extras count as the same PendingIntent. The per-id data URI,
		// together with the request code below, gives each reminder its own PendingIntent.
		Uri data = ContentUris.withAppendedId(ReminderContracts.Reminders.CONTENT_URI, info.mId);
		Intent notifyIntent = new Intent(context, ReminderCompleteNotifyActivity.class);
		notifyIntent.setData(data);
		notifyIntent.putExtra("reminder_notify_extra_info", info);
		// SINGLE_TOP delivers a second completion to an instance already on top through
		// onNewIntent, instead of starting another one.
		notifyIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);

		String text = "即将到达" + info.mTitle + "，还有" + info.mReminderDistance + "米";
		Notification notification = new Notification(R.drawable.ic_notification, text,
				System.currentTimeMillis());
		// FLAG_INSISTENT repeats the sound until the notification is cancelled or tapped.
		notification.flags |= Notification.FLAG_AUTO_CANCEL | Notification.FLAG_INSISTENT;
		ReminderManager rm = AbbusApplication.getInstance().getReminderManager();
		// The stored index selects the type. For example, index 1 gives REMINDER_TYPES[1] = 2,
		// which means ring only with no vibration.
		int type = AbbusSettings.REMINDER_TYPES[rm.getReminderTypeIndex()];
		// 1 vibrate, 2 ring, 3 ring and vibrate
		if (type == 1 || type == 3) {
			notification.defaults |= Notification.DEFAULT_VIBRATE;
		}
		if (type == 2 || type == 3) {
			Uri song = rm.getReminderSong();
			// A null or empty chosen sound falls back to the system default notification sound.
			if (song == null || TextUtils.isEmpty(song.toString())) {
				song = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			}
			notification.sound = song;
		}
		notification.setLatestEventInfo(context, "到站提醒", text,
				PendingIntent.getActivity(context, (int) info.mId, notifyIntent,
						PendingIntent.FLAG_UPDATE_CURRENT));
		nm.notify((int) info.mId, notification);

		// The screen opens right away, not only when the notification is tapped. NEW_TASK is
		// required to start an activity from a receiver context.
		context.startActivity(notifyIntent);
	}
}
