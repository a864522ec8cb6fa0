/*
 * Turns push messages into notifications and navigation. sendNotification picks a notification by
 * the action string and puts the message, as a Parcelable extra, into a broadcast PendingIntent.
 * When the notification is tapped, PushPorcessReceiver calls callOnPushProcessReceiver, which
 * dispatches on the same action. If the app is not in the foreground, it opens the boot activity
 * with the message in a Bundle; otherwise it opens the target screen directly.
 * calledOnMainActivity does the direct navigation for actions "1" to "3" with no foreground check.
 */
package com.draronia.abbus.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.bus.R;
import com.draronia.abbus.util.Nav;
import com.draronia.common.util.Utils;

/**
 * 处理Push的消息
 */
@SuppressWarnings("deprecation")
public class PushProcesser {

	private static final String TAG = "pushProcesser";

	private static PushProcesser mInstance = new PushProcesser();

	/**
	 * These ids also serve as PendingIntent request codes. BASE (100) is shared by the start-app
	 * and common notifications, so a new one of either replaces the one shown; FEEDBACK is 100 +
	 * 100 = 200, so a reply notification sits beside them.
	 */
	private static final int Notification_ID_BASE = 100;
	
	public static final int Notification_ID_FEEDBACK = Notification_ID_BASE + 100;

	private PushProcesser() {
	}

	public static PushProcesser instance() {
		return mInstance;
	}

    /**
     * Action "0" opens boot, "1" the area screen, "2" the feedback talk and "3" the H5 page; any
     * other value does nothing.
     */
    public void callOnPushProcessReceiver(PushMessage message) {
    	
		if (message == null) {
			Log.d("temp8", "MainActivity接收到的消息是空");

		} else if ("0".equals(message.getAction())) {
			startBootActivity();

		} else if ("1".equals(message.getAction())) {
			gotoActivityArea(message);

		}else if ("2".equals(message.getAction())) {
			gotoActivityFeedbackTalkActivity(message);
			
		}else if ("3".equals(message.getAction())) {
			gotoNotificationH5Activity(message);
			
		}
	}
    
    //主页
    public void calledOnMainActivity(PushMessage message) {
    	Context context = AbbusApplication.getInstance().getApplicationContext();
    	if(null != message){
	    	if ("1".equals(message.getAction())) {
    			Nav.entryActivityArea(context);
			}else if ("2".equals(message.getAction())) {
				Nav.entryActivityFeedbackTalk(context, message);
			}else if ("3".equals(message.getAction())) {
				Nav.entryNotificationH5Activity(context, message);
			}
    	}
    }

	// 发送Notification跳转信息
	@SuppressWarnings("deprecation")
	public void sendNotification(PushMessage message) {

		// A null message would fail at getAction, so callers must pass non-null, as onReceivedPush
		// does; action "3" reuses the common notification, and an unknown action posts nothing.
		if ("0".equals(message.getAction())) {
			sendOnlyStartAppNotification(message);

		} else if ("1".equals(message.getAction())) {
			sendCommonNotification(message);

		}else if ("2".equals(message.getAction())) {
			sendFeedBackNotification(message);
			
		}else if ("3".equals(message.getAction())) {
			log("发送H5通知");
			sendCommonNotification(message);
		}
		
	}

	private void log(String string) {
		Log.d(TAG, string);
	}

	// 启动应用
	@SuppressWarnings({ "deprecation" })
	private void sendOnlyStartAppNotification(PushMessage message) {
		// Posts only when the app is not showing; in the foreground the message is logged and
		// dropped.
		Context context = AbbusApplication.getInstance()
				.getApplicationContext();

		// 判断程序是否在前台
		if (!Utils.isAbbusAppShowing(context)) {
			// Uses the pre-Builder notification API with all default sound, vibration and lights,
			// and is cleared when tapped.
			Notification notification = new Notification();
			notification.icon = R.drawable.ic_notification;
			notification.defaults |= Notification.DEFAULT_ALL;
			notification.flags |= Notification.FLAG_AUTO_CANCEL;

			// An explicit intent delivers the tap straight to PushPorcessReceiver.
			Intent intent = new Intent(context,
					PushPorcessReceiver.class);

			// 把我们获得服务器信息，包装到 Notification Data 里面
			intent.putExtra(EXTRA_PUSH_MESSAGE, message);// 待发送的Intent

			// Its own request code keeps it apart from the reply notification's; FLAG_UPDATE_CURRENT
			// puts this message into an earlier one of its kind.
			PendingIntent contentIntent = PendingIntent.getBroadcast(context,
					Notification_ID_BASE, intent, PendingIntent.FLAG_UPDATE_CURRENT);

			notification.setLatestEventInfo(context, message.getTitle(),
					message.getSubTitle(), contentIntent);

			NotificationManager mNotificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			// Posted under BASE, so it replaces any shown start-app or common notification.
			mNotificationManager.notify(Notification_ID_BASE, notification);
		} else {
			Log.d("temp8", "应用在前台");
		}
	}

	// 带链接跳转的通知-可以是启动应用或特定的缺省的一个单独的实现
	@SuppressWarnings({ "deprecation" })
	private void sendCommonNotification(PushMessage message) {
		// Posted whether or not the app is in the foreground.
		Context context = AbbusApplication.getInstance()
				.getApplicationContext();

		Notification notification = new Notification();
		notification.icon = R.drawable.ic_notification;
		notification.defaults |= Notification.DEFAULT_ALL;
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		// Broadcasts a custom action instead of naming a receiver class, so it reaches whichever
		// receiver is registered for that action.
		Intent intent = new Intent(
				"com.draronia.abbus.bus.PROCESS_PUSH");
		intent.putExtra(EXTRA_PUSH_MESSAGE, message);
		// Request code 0 differs from the start-app notification's 100, so the two PendingIntents
		// stay distinct even though both notifications use id 100.
		PendingIntent contentIntent = PendingIntent.getBroadcast(context, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);

		notification.setLatestEventInfo(context, message.getTitle(),
				message.getSubTitle(), contentIntent);

		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		mNotificationManager.notify(Notification_ID_BASE, notification);
	}
	
	
	@SuppressWarnings("deprecation")
	private void sendFeedBackNotification(PushMessage message) {
		// Like the start-app notification, but with no foreground check and with its own id and
		// request code of 200.
		Context context = AbbusApplication.getInstance()
				.getApplicationContext();

			Notification notification = new Notification();
			notification.icon = R.drawable.ic_notification;
			notification.defaults |= Notification.DEFAULT_ALL;
			notification.flags |= Notification.FLAG_AUTO_CANCEL;

			Intent intent = new Intent(context,
					PushPorcessReceiver.class);
			
			// 把我们获得服务器信息，包装到 Notification Data 里面
			intent.putExtra(EXTRA_PUSH_MESSAGE, message);// 待发送的Intent

			PendingIntent contentIntent = PendingIntent.getBroadcast(context,
					Notification_ID_FEEDBACK, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			
			notification.setLatestEventInfo(context, message.getTitle(),
					message.getSubTitle(), contentIntent);

			NotificationManager mNotificationManager = (NotificationManager) context
					.getSystemService(Context.NOTIFICATION_SERVICE);
			mNotificationManager.notify(Notification_ID_FEEDBACK, notification);
	}

	/**
	 * Key shared by the notification intents, the boot Bundle and PushPorcessReceiver; a change
	 * here affects all of them together.
	 */
	public static final String EXTRA_PUSH_MESSAGE = "EXTRA_PUSH_MESSAGE";

	@SuppressWarnings("deprecation")
	private void gotoActivityArea(PushMessage message) {
		// In the background the message goes to the boot activity in a Bundle; in the foreground
		// the area screen opens directly, without the message.
		Context context = AbbusApplication.getInstance()
				.getApplicationContext();
		// 判断程序是否在前台
		if (!Utils.isAbbusAppShowing(context)) {
			Bundle bundle = new Bundle();
			bundle.putParcelable(EXTRA_PUSH_MESSAGE, message);
			Nav.entryBootActivity(context, bundle);
		} else {
			Nav.entryActivityArea(context);
			Log.d("temp8", "应用在前台");
		}
	}
	
	
	
	@SuppressWarnings("deprecation")
	private void gotoNotificationH5Activity(PushMessage message){
		// Same pattern as gotoActivityArea, but the foreground path hands the message to the H5
		// screen.
		Context context = AbbusApplication.getInstance()
				.getApplicationContext();
		// 判断程序是否在前台
		if (!Utils.isAbbusAppShowing(context)) {
			Bundle bundle = new Bundle();
			bundle.putParcelable(EXTRA_PUSH_MESSAGE, message);
			Nav.entryBootActivity(context, bundle);
		} else {
			Nav.entryNotificationH5Activity(context,message);
		}
	}
	

	@SuppressWarnings("deprecation")
	private void startBootActivity() {
		// Passes no Bundle to the boot activity; in the foreground the tap does nothing but log.
		Context context = AbbusApplication.getInstance()
				.getApplicationContext();
		// 判断程序是否在前台
		if (!Utils.isAbbusAppShowing(context)) {
			Nav.entryBootActivity(context, null);
		} else {
			Log.d("temp8", "应用在前台");
		}
	}
	
	@SuppressWarnings("deprecation")
	private void gotoActivityFeedbackTalkActivity(PushMessage message) {
		// In the foreground the message goes straight to the feedback talk screen; otherwise it is
		// carried through the boot activity.
		Context context = AbbusApplication.getInstance()
				.getApplicationContext();
		// 判断程序是否在前台
		if (!Utils.isAbbusAppShowing(context)) {
			Bundle bundle = new Bundle();
			bundle.putParcelable(EXTRA_PUSH_MESSAGE, message);
			Nav.entryBootActivity(context, bundle);
		} else {
			Nav.entryActivityFeedbackTalk(context,message);
			Log.d("temp8", "应用在前台");
		}
	}

}
