/*
 * Robolectric tests drive the account screens end to end against the stub server, which is started
 * before each test. They cover the path from the me tab through the personal center to login and
 * registration, then the automatic login on a fresh main screen, logout, a wrong and then a right
 * password, and a Sina Weibo login whose nick is already taken. The helpers chain screens
 * together: next launches whatever the current activity last started and settles, type fills a
 * panel's value field, clickActionBar taps the first action bar button, and returnTo hands a
 * finished screen's result back to its caller. State is shared through the application's
 * SettingsManager and the stub server's UserStore, so the assertions read login status, user
 * fields and server records from those two places.
 */
package com.draronia.abbus.personalcenter;

import static com.draronia.abbus.support.AppTestSupport.launch;
import static com.draronia.abbus.support.AppTestSupport.settle;
import static com.draronia.abbus.support.AppTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.bus.MainActivity;
import com.draronia.abbus.bus.R;
import com.draronia.abbus.manager.SettingsManager;
import com.draronia.abbus.self.SelfActivity;
import com.draronia.abbus.support.AppTestSupport;
import com.draronia.abbus.types.ABUser;
import com.draronia.stubserver.UserStore;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.sina.weibo.SinaWeibo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class UserJobsTest {

	@Before
	public void setUp() {
		// Each test begins with a running stub server and the city set, before any activity is
		// built.
		AppTestSupport.startServer();
		settings().setCity("北京");
	}

	static SettingsManager settings() {
		// This is read afresh on every call, so the assertions see whatever the screens have just
		// written.
		return AbbusApplication.getInstance().getSettingsManager();
	}

	/** The "me" tab as MainActivity hosts it. */
	static Activity selfTab() throws Exception {
		TabActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The tab host does not hand over the tab's activity, so the content intent of the spec
		// tagged with SelfActivity's class name is read and launched as an activity of its own.
		ShadowTabHost tabs = Shadow.extract(main.getTabHost());
		Intent intent = ((ShadowTabHost.ShadowTabSpec) Shadow.extract(tabs.getSpecByTag(SelfActivity.class.getName())))
				.getContentAsIntent();
		return launch(intent);
	}

	static Activity next(Activity from) throws Exception {
		Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
		// Fails with the source screen's name when it started nothing, instead of failing later on
		// a null intent.
		assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
		Activity a = launch(intent);
		// One second of settling lets each screen's loads and server calls finish before the
		// caller inspects it.
		settle(Duration.ofSeconds(1));
		return a;
	}

	/**
	 * The panels share the child id R.id.value, so the lookup is scoped to the panel id first;
	 * otherwise the first panel's field would always be found.
	 */
	static void type(Activity a, int panel, String text) {
		((EditText) a.findViewById(panel).findViewById(R.id.value)).setText(text);
	}

	static void clickActionBar(Activity a) {
		((ViewGroup) a.findViewById(R.id.actionbar_buttons)).getChildAt(0).performClick();
	}

	/** Delivers the result the finished screen set back to the screen that started it. */
	static void returnTo(Activity caller, Activity finished) {
		// If the screen stayed open, the latest toast goes into the failure message, because it
		// usually says why the screen refused to close.
		assertTrue("toast: " + ShadowToast.getTextOfLatestToast(), finished.isFinishing());
		// receiveResult needs the caller's own pending start-for-result intent to match the
		// request code, so that intent is taken from the caller rather than built fresh.
		Intent started = Shadows.shadowOf(caller).getNextStartedActivityForResult().intent;
		Shadows.shadowOf(caller).receiveResult(started, Shadows.shadowOf(finished).getResultCode(),
				Shadows.shadowOf(finished).getResultIntent());
	}

	/** Registers through the login screen, which logs the new account in at once. */
	static Activity registerAndLogin(Activity center, String name, String pwd) throws Exception {
		// On the personal center, login_action opens the login screen, and on the login screen the
		// first action bar button opens registration.
		center.findViewById(R.id.login_action).performClick();
		settle(Duration.ofSeconds(1));
		Activity login = next(center);
		assertEquals(UserLoginActivity.class, login.getClass());
		clickActionBar(login);
		Activity reg = next(login);
		assertEquals(UserRegActivity.class, reg.getClass());
		type(reg, R.id.panel_nick, name);
		type(reg, R.id.panel_email, name + "@mail.cn");
		type(reg, R.id.panel_pwd, pwd);
		clickActionBar(reg);
		settle(Duration.ofSeconds(1));
		// Registering only finishes the registration screen; login is completed once its result is
		// handed back to the login screen.
		returnTo(login, reg);
		settle(Duration.ofSeconds(1));
		// The login screen is returned so the caller can check that it closed itself.
		return login;
	}

	@Test
	public void registerLogInAutoLogInAndLogOut() throws Exception {
		Activity self = selfTab();
		self.findViewById(R.id.self_user_header).performClick();
		Activity center = next(self);
		assertEquals(PersonalCenterActivity.class, center.getClass());

		Activity login = registerAndLogin(center, "lvxing01", "secret1");
		assertTrue(login.isFinishing());
		assertTrue(settings().isLogin());
		ABUser user = settings().getUser();
		assertEquals("lvxing01", user.getUserName());
		// A newly registered account starts with a balance of 100 coins.
		assertEquals(String.valueOf(100), user.getBalanceCoin());
		settle(Duration.ofSeconds(1));
		assertTrue(texts(center).toString(), texts(center).contains("lvxing01"));

		// The server credits a trip; the next start logs in again by itself and reads the new balance.
		UserStore.recordTravel(UserStore.byName("lvxing01"), "西单", "东单", 4f);
		// Only a fresh main screen is built here; the tests expect it to log in by itself with the
		// stored account.
		Robolectric.buildActivity(MainActivity.class).setup();
		// The loop gives up after 20 rounds, so a login that never lands fails on the assertion
		// below with the stale balance.
		for (int i = 0; i < 20 && !"106".equals(settings().getUser().getBalanceCoin()); i++) {
			settle(Duration.ofSeconds(1));
			// Real time for the login task's thread to start: settle does not wait for a task not yet running.
			Thread.sleep(100);
		}
		assertEquals("106", settings().getUser().getBalanceCoin());
		assertEquals("600", settings().getUser().getTotalCarbon());

		// Log out from the profile list.
		Activity center2 = launch(new Intent(self, PersonalCenterActivity.class));
		settle(Duration.ofSeconds(1));
		center2.findViewById(R.id.logout).performClick();
		settle(Duration.ofSeconds(1));
		assertFalse(settings().isLogin());
		// Logging out leaves the stored user id as an empty string.
		assertEquals("", settings().getUId());
		assertEquals(View.VISIBLE, center2.findViewById(R.id.login_action).getVisibility());

		// Logging in again: a wrong password is refused, the right one logs in.
		center2.findViewById(R.id.login_action).performClick();
		Activity again = next(center2);
		type(again, R.id.panel_email, "lvxing01");
		type(again, R.id.panel_pwd, "secret2");
		again.findViewById(R.id.login_action).performClick();
		settle(Duration.ofSeconds(1));
		// The wrong password is refused with a toast and leaves the app logged out, which is
		// checked before the right one is tried.
		assertEquals("用户名或密码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(settings().isLogin());
		type(again, R.id.panel_pwd, "secret1");
		again.findViewById(R.id.login_action).performClick();
		settle(Duration.ofSeconds(1));
		assertTrue(settings().isLogin());
	}

	@Test
	public void socialLogInAsksForAnotherNickWhenTaken() throws Exception {
		Activity center = launch(new Intent(AbbusApplication.getInstance(), PersonalCenterActivity.class));
		center.findViewById(R.id.login_action).performClick();
		Activity login = next(center);

		// Without an authorised account the share SDK refuses and nobody is logged in.
		Platform.setTestAccount(SinaWeibo.NAME, null, null);
		login.findViewById(R.id.panel_sina).performClick();
		settle(Duration.ofSeconds(1));
		assertFalse(settings().isLogin());

		// The weibo nick is taken by an account user: the server answers 500 and the app asks for another.
		HashMap<String, Object> profile = new HashMap<String, Object>();
		profile.put("screen_name", "weibo_nick");
		profile.put("avatar_hd", "http://img.example/w.jpg");
		profile.put("gender", "f");
		Platform.setTestAccount(SinaWeibo.NAME, "wb778899", profile);
		// An account with the Weibo nick is created on the server first, so the social login
		// collides with it.
		registerAndLoginAs("weibo_nick");
		login.findViewById(R.id.panel_sina).performClick();
		settle(Duration.ofSeconds(1));
		assertFalse(settings().isLogin());
		Activity nick = next(login);
		assertEquals(NickRepeatActivity.class, nick.getClass());
		((EditText) nick.findViewById(R.id.nick)).setText("weibo_nick2");
		clickActionBar(nick);
		settle(Duration.ofSeconds(1));
		returnTo(login, nick);
		assertTrue(login.isFinishing());
		assertTrue(settings().isLogin());
		assertEquals("weibo_nick2", settings().getUser().getUserName());
		// The Weibo gender "f" is stored as sex "2".
		assertEquals("2", settings().getUser().getSex());
		assertEquals("wb778899", settings().getSinaSnsId());
		// The server record is checked as well, so the new nick is known to have reached the stub
		// server and not just the settings.
		assertEquals("weibo_nick2", UserStore.byUid(settings().getUId()).uname);
	}

	/** Another client's account with the given name, made through the server as the app does. */
	static void registerAndLoginAs(String name) throws Exception {
		// This only sends a registration request to the stub server on the loopback address; it
		// does not touch the app's settings, so the app stays logged out.
		java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(
				"http://127.0.0.1/aiguang/user.c?m=register&password=pw123456&email=&username=" + name).openConnection();
		assertEquals(200, c.getResponseCode());
		// The body is closed once the 200 status has been checked, so the connection is released.
		c.getInputStream().close();
	}
}
