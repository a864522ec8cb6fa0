package com.draronia.abbus.push;

import static com.draronia.abbus.support.AppTestSupport.launch;
import static com.draronia.abbus.support.AppTestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.draronia.abbus.bus.AbActiveWebActivity;
import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.bus.MainActivity;
import com.draronia.abbus.bus.PushNotificationH5Activity;
import com.draronia.abbus.bus.boot.BootActivity;
import com.draronia.abbus.self.FeedbackTalkActivity;
import com.draronia.abbus.support.AppTestSupport;
import com.draronia.stubserver.ClientStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.time.Duration;

import cn.jpush.android.api.JPushInterface;

@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {

	private Application mApp;

	@Before
	public void setUp() {
		AppTestSupport.startServer();
		mApp = AbbusApplication.getInstance();
		AbbusApplication.getInstance().getSettingsManager().setCity("北京");
		// Not the first start: the guide has been seen.
		AbbusApplication.getInstance().getSettingsManager().setGuidePageSwitch(false);
	}

	/** A custom message as JPush broadcasts it; returns the notification it became. */
	private Notification push(String json, int id) throws Exception {
		Intent intent = new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED);
		intent.putExtra(JPushInterface.EXTRA_MESSAGE, "");
		intent.putExtra(JPushInterface.EXTRA_EXTRA, json);
		mApp.sendBroadcast(intent);
		settle(Duration.ZERO);
		NotificationManager nm = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = Shadows.shadowOf(nm).getNotification(id);
		assertNotNull(n);
		return n;
	}

	/** Opens the notification: its intent goes through PushPorcessReceiver; returns what that started. */
	private Intent open(Notification n) throws Exception {
		n.contentIntent.send();
		settle(Duration.ZERO);
		return Shadows.shadowOf(mApp).getNextStartedActivity();
	}

	/** Job 6: a message for the activity area becomes a notification; opening it starts the app, which shows the area. */
	@Test
	public void pushToActivityAreaGoesThroughBootToTheArea() throws Exception {
		Notification n = push("{\"title\":\"新活动上线\",\"subtitle\":\"乘公交赢积分\",\"action\":\"1\"}",
				PushProcesser.Notification_ID_FEEDBACK - 100);
		assertEquals("新活动上线", Shadows.shadowOf(n).getContentTitle().toString());
		Intent boot = open(n);
		assertEquals(BootActivity.class.getName(), boot.getComponent().getClassName());
		Activity bootActivity = launch(boot);
		settle(Duration.ofSeconds(3));
		Intent main = Shadows.shadowOf(bootActivity).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		Robolectric.buildActivity(MainActivity.class, main).setup();
		assertEquals(AbActiveWebActivity.class.getName(),
				Shadows.shadowOf(mApp).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * The other actions: feedback talk (own notification id; the newer of two replies opens) and H5 page, each
	 * through the app's start; a later start push then carries no earlier message.
	 */
	@Test
	public void feedbackAndH5PushesReachTheirScreens() throws Exception {
		push("{\"title\":\"您的反馈有回复\",\"subtitle\":\"您有1条新回复\",\"action\":\"2\",\"firstId\":\"6\"}",
				PushProcesser.Notification_ID_FEEDBACK);
		Object[][] cases = {
				{ "{\"title\":\"您的反馈有回复\",\"subtitle\":\"您有1条新回复\",\"action\":\"2\",\"firstId\":\"7\"}",
						PushProcesser.Notification_ID_FEEDBACK, FeedbackTalkActivity.class },
				// A reply whose subtitle gives no count opens its own page too.
				{ "{\"title\":\"您的反馈有回复\",\"subtitle\":\"客服回复了您\",\"action\":\"2\",\"firstId\":\"7\"}",
						PushProcesser.Notification_ID_FEEDBACK, FeedbackTalkActivity.class },
				{ "{\"title\":\"春运出行指南\",\"subtitle\":\"点击查看\",\"action\":\"3\",\"url\":\"http://transit.example/guide.html\"}",
						PushProcesser.Notification_ID_FEEDBACK - 100, PushNotificationH5Activity.class } };
		for (Object[] c : cases) {
			Intent boot = open(push((String) c[0], (Integer) c[1]));
			Intent main = new Intent(boot).setClass(mApp, MainActivity.class).putExtra("city", "北京");
			Robolectric.buildActivity(MainActivity.class, main).setup();
			Intent screen = Shadows.shadowOf(mApp).getNextStartedActivity();
			assertEquals(((Class<?>) c[2]).getName(), screen.getComponent().getClassName());
			if (c[2] == FeedbackTalkActivity.class) {
				// One reply: its own page.
				assertTrue(screen.getStringExtra("history_feedback").contains("feedBackDetail.d?"));
				assertTrue(screen.getStringExtra("history_feedback").endsWith("&id=7"));
			} else {
				assertEquals("http://transit.example/guide.html", screen.getStringExtra("EXTRA_WEB_URL"));
			}
			launch(screen);
		}
		Intent boot = open(push("{\"title\":\"畅行公交\",\"subtitle\":\"出行看这里\",\"action\":\"0\"}",
				PushProcesser.Notification_ID_FEEDBACK - 100));
		assertEquals(BootActivity.class.getName(), boot.getComponent().getClassName());
		assertFalse(boot.hasExtra(PushProcesser.EXTRA_PUSH_MESSAGE));
	}

	/** The push id JPush registers is kept and, once the main screen is up, uploaded against the client id. */
	@Test
	public void pushIdIsUploaded() throws Exception {
		Intent reg = new Intent(JPushInterface.ACTION_REGISTRATION_ID);
		reg.putExtra(JPushInterface.EXTRA_REGISTRATION_ID, "reg-4711");
		mApp.sendBroadcast(reg);
		settle(Duration.ZERO);
		assertEquals("reg-4711", PushClient.getInstance().getPushAppId());
		String cid = ClientStore.activate("").cid;
		AbbusApplication.getInstance().getSettingsManager().setClientId(cid);
		Robolectric.buildActivity(MainActivity.class,
				new Intent(mApp, MainActivity.class).putExtra("city", "北京")).setup();
		settle(Duration.ofSeconds(4));
		for (int i = 0; i < 40 && ClientStore.client(cid).token == null; i++) {
			Thread.sleep(50);
			settle(Duration.ZERO);
		}
		assertEquals("reg-4711", ClientStore.client(cid).token);
		assertEquals("北京", ClientStore.client(cid).city);
	}
}
