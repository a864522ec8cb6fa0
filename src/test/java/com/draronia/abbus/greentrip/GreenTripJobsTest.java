/*
 * Exercises the green-trip screens against the stub server, with UserStore both seeding
 * server-side accounts and exposing their state for checks. traveller registers an account over
 * HTTP and records a trip, and homeLoggedIn logs that account in from the green-trip home. From
 * there, next moves from screen to screen and returnTo relays activity results by hand. The first
 * test joins by phone, joins a province group and a star group, views the ranking and the trips,
 * and donates. The second test checks that a wrong code and an unmatched search leave the user
 * unjoined.
 */
package com.draronia.abbus.greentrip;

import static com.draronia.abbus.personalcenter.CoinJobsTest.clickDialog;
import static com.draronia.abbus.personalcenter.CoinJobsTest.count;
import static com.draronia.abbus.personalcenter.CoinJobsTest.next;
import static com.draronia.abbus.personalcenter.CoinJobsTest.row;
import static com.draronia.abbus.personalcenter.CoinJobsTest.rowText;
import static com.draronia.abbus.personalcenter.CoinJobsTest.settle;
import static com.draronia.abbus.support.AppTestSupport.launch;
import static com.draronia.abbus.support.AppTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.bus.R;
import com.draronia.abbus.manager.SettingsManager;
import com.draronia.abbus.support.AppTestSupport;
import com.draronia.stubserver.UserStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;

/** Job 5: the green-trip screens. */
@RunWith(RobolectricTestRunner.class)
public class GreenTripJobsTest {

	@Before
	public void setUp() {
		AppTestSupport.startServer();
		// Beijing is chosen so that its province group is listed for joining.
		settings().setCity("北京");
	}

	static SettingsManager settings() {
		return AbbusApplication.getInstance().getSettingsManager();
	}

	/**
	 * Asserts that the finished screen is closing, showing the latest toast on failure. It then
	 * delivers that screen's result to the caller, against the caller's most recent for-result
	 * start.
	 */
	static void returnTo(Activity caller, Activity finished) {
		assertTrue("toast: " + ShadowToast.getTextOfLatestToast(), finished.isFinishing());
		Intent started = Shadows.shadowOf(caller).getNextStartedActivityForResult().intent;
		Shadows.shadowOf(caller).receiveResult(started, Shadows.shadowOf(finished).getResultCode(),
				Shadows.shadowOf(finished).getResultIntent());
	}

	/** An account made on the server (password pw123456) that took a 10 km bus trip. */
	static UserStore.User traveller(String name) throws Exception {
		// The account is registered through a plain HTTP call, not the app, so the app starts
		// logged out and has to log in.
		call("user.c?m=register&password=pw123456&email=&username=" + name);
		UserStore.User u = UserStore.byName(name);
		// A 10 km trip from 西单 to 东单; the home screen's 10公里 and 1500克 are asserted from it.
		UserStore.recordTravel(u, "西单", "东单", 10f);
		return u;
	}

	/** A request to the server from another phone. */
	static void call(String query) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1/aiguang/" + query).openConnection();
		c.setRequestProperty("UID", "other-phone");
		// Any status but 200 fails the test; the body is opened and closed without being read.
		assertEquals(200, c.getResponseCode());
		c.getInputStream().close();
	}

	static String firstGroup(Activity a, int list) {
		// The first row's name, which the tests use to check the order in which the server sorts
		// groups.
		return ((GroupResult) ((ListView) a.findViewById(list)).getAdapter().getItem(0)).getName();
	}

	/** Joins the group shown in the list's row: the row's button, then the confirmation. */
	static void joinRow(ListView list, String name) throws Exception {
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (name.equals(((GroupResult) adapter.getItem(i)).getName())) {
				// The matching row is built by getView and its join button clicked; the
				// confirmation dialog's button then completes the join.
				adapter.getView(i, null, list).findViewById(R.id.btn_join_group).performClick();
				clickDialog(R.id.confirmPhoneEnsureBtn);
				return;
			}
		}
		throw new AssertionError("not listed: " + name);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The green trip home, not logged in, offers the login; the traveller logs in there. */
	static Activity homeLoggedIn(String name) throws Exception {
		// The home screen is launched logged out, so its login link is what opens the login form.
		Activity home = launch(new Intent(AbbusApplication.getInstance(), GreentripHomeActivity.class));
		home.findViewById(R.id.loginTv).performClick();
		Activity login = next(home);
		((EditText) login.findViewById(R.id.panel_email).findViewById(R.id.value)).setText(name);
		((EditText) login.findViewById(R.id.panel_pwd).findViewById(R.id.value)).setText("pw123456");
		login.findViewById(R.id.login_action).performClick();
		// After a second the login screen must be closing; the home screen, not the login screen,
		// is returned.
		settle(Duration.ofSeconds(1));
		assertTrue(login.isFinishing());
		return home;
	}

	/** The star groups from the home screen, their join entry, and a search there for the word: those three screens. */
	static Activity[] searchStarGroups(Activity home, String word) throws Exception {
		home.findViewById(R.id.button_greentrip_star).performClick();
		Activity stars = next(home);
		stars.findViewById(R.id.btn_join_group).performClick();
		Activity add = next(stars);
		// The search field opens the search screen on a touch down, so a down event at point 5,5,
		// stamped with the current uptime, is dispatched instead of a click.
		long now = SystemClock.uptimeMillis();
		add.findViewById(R.id.searchEdit).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
		Activity search = next(add);
		EditText key = (EditText) search.findViewById(R.id.searchEdit);
		// The field takes focus before the word is typed, and one second is left for the results
		// to load.
		key.requestFocus();
		key.setText(word);
		settle(Duration.ofSeconds(1));
		// Returned in the order stars, add, search, which callers index as 0, 1 and 2.
		return new Activity[] { stars, add, search };
	}

	@Test
	public void homeJoinGroupsRankingsSearchTripsAndDonation() throws Exception {
		UserStore.User me = traveller("lvxing_g");
		Activity home = homeLoggedIn("lvxing_g");

		// Joining the green trip is verifying the phone.
		assertEquals(View.VISIBLE, home.findViewById(R.id.joinTv).getVisibility());
		// Joining the green trip opens the phone-verification dialog.
		home.findViewById(R.id.joinTv).performClick();
		Dialog join = ShadowDialog.getLatestDialog();
		((EditText) join.findViewById(R.id.phoneEdit)).setText("13912345605");
		// The code that the server sent is read back from UserStore and typed in, and the terms
		// box is ticked before confirming.
		clickDialog(join, R.id.getConfirmNumberBtn);
		((EditText) join.findViewById(R.id.confirmNumberEdit)).setText(UserStore.lastCode("13912345605"));
		((CheckBox) join.findViewById(R.id.checkBox)).setChecked(true);
		clickDialog(join, R.id.ensureBtn);
		settle(Duration.ofSeconds(1));
		assertTrue(me.phoneChecked);
		assertEquals(View.VISIBLE, home.findViewById(R.id.greentrip_personalinfoLl).getVisibility());
		// 1500克 and 10公里 both follow from the one 10 km trip recorded by traveller.
		assertEquals("1500克", text(home, R.id.totalCarbonTv));
		assertEquals("10公里", text(home, R.id.tripCountTv));
		assertEquals("1500", settings().getUser().getCurrentCarbon());
		// The app's cached user must show the same coin balance as the server.
		assertEquals(String.valueOf(me.coin), settings().getUser().getBalanceCoin());

		// A province group, picked from the list.
		home.findViewById(R.id.button_greentrip_province).performClick();
		Activity provinces = next(home);
		assertEquals(View.VISIBLE, provinces.findViewById(R.id.btn_join_group).getVisibility());
		provinces.findViewById(R.id.btn_join_group).performClick();
		Activity pick = next(provinces);
		// Joins 北京 from the pick list, then hands the list's result back to the provinces screen.
		joinRow((ListView) pick.findViewById(R.id.listView), "北京");
		returnTo(provinces, pick);
		settle(Duration.ofSeconds(1));
		// The user's groups are keyed by type: "1" for the province group here and "2" for the
		// star group below.
		assertEquals("北京", me.groups.get("1").name);
		assertEquals("北京", text(provinces, R.id.tv_my_group_name));
		assertTrue(texts(provinces).contains("北京"));

		// A star group, found by searching. A user without trips joined 低碳追星族 on another phone: the join
		// list and the search put the most members first (sort 2).
		call("user.c?m=register&password=pw123456&email=&username=lvxing_f");
		// lvxing_f, who has no trips, logs in and joins star group s2 from the other device, which
		// gives that group one more member.
		call("bus.c?m=login&password=pw123456&username=lvxing_f");
		call("bus.c?m=addToGreenActiv&type=2&id=s2");
		Activity[] screens = searchStarGroups(home, "星");
		Activity stars = screens[0];
		Activity add = screens[1];
		Activity search = screens[2];
		// With that extra member, 低碳追星族 leads both lists, while the user joins 绿色星光团 from the
		// search results.
		assertEquals("低碳追星族", firstGroup(add, R.id.listView));
		assertEquals("低碳追星族", firstGroup(search, R.id.lv_search_detail));
		joinRow((ListView) search.findViewById(R.id.lv_search_detail), "绿色星光团");
		// Joining from search closes the search screen; the add screen's result is then handed
		// back to the star groups screen.
		assertTrue(search.isFinishing());
		settle(Duration.ofSeconds(1));
		returnTo(stars, add);
		settle(Duration.ofSeconds(1));
		assertEquals("绿色星光团", me.groups.get("2").name);
		assertEquals("绿色星光团", text(stars, R.id.tv_my_group_name));

		// The national ranking lists the user, with the user's own rank.
		home.findViewById(R.id.button_greentrip_country).performClick();
		Activity country = next(home);
		assertTrue(texts(country).contains("lvxing_g"));
		// The rank text must read 第N名 for some number N.
		assertTrue(text(country, R.id.greentrip_myrankTv), text(country, R.id.greentrip_myrankTv).matches("第\\d+名"));

		// The low-carbon trips.
		home.findViewById(R.id.button_greentrip_lowcarbon).performClick();
		Activity trips = next(home);
		// The trips list shows both ends of the recorded trip.
		assertTrue(texts(trips).toString(), texts(trips).contains("西单") && texts(trips).contains("东单"));

		// A donation from an item's detail page; the list then shows it.
		home.findViewById(R.id.button_greentrip_volunteer).performClick();
		Activity charity = next(home);
		ListView items = (ListView) charity.findViewById(R.id.goodsLv);
		// The count is read from the row's text after the 已募捐: prefix before donating, so the
		// later check is relative to it.
		int donated = count(rowText(items, "山区小学图书角", R.id.exchangeNumberTv), "已募捐:");
		row(items, "山区小学图书角").findViewById(R.id.detailBtn).performClick();
		Activity detail = next(charity);
		assertEquals(DonateDetailActivity.class, detail.getClass());
		assertTrue(texts(detail).contains("山区小学图书角"));
		detail.findViewById(R.id.donateBtn).performClick();
		Dialog pay = ShadowDialog.getLatestDialog();
		((EditText) pay.findViewById(R.id.numberEdit)).setText("3");
		// The first dialog takes the number of shares, and a second dialog confirms them.
		clickDialog(pay, R.id.ensureBtn);
		// The confirmation counts the item in shares.
		TextView number = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.donateNumberTv);
		assertTrue(number.getText().toString(), number.getText().toString().startsWith("3份"));
		clickDialog(R.id.ensureBtn);
		// 1500 − 1470 = 30 carbon for 3 shares; both the server's account and the app's cached
		// user must show the new balance.
		assertEquals(1470, me.currCarbon());
		assertEquals("1470", settings().getUser().getCurrentCarbon());
		returnTo(charity, detail);
		settle(Duration.ofSeconds(1));
		// Once the detail result is handed back, the item's count must rise by exactly 3.
		assertEquals(donated + 3, count(rowText(items, "山区小学图书角", R.id.exchangeNumberTv), "已募捐:"));
	}
	@Test
	public void wrongCodeJoinsNothingAndAnUnknownNameFindsNoGroup() throws Exception {
		UserStore.User me = traveller("lvxing_h");
		Activity home = homeLoggedIn("lvxing_h");

		// A code that is not the one sent: nobody joins.
		home.findViewById(R.id.joinTv).performClick();
		Dialog join = ShadowDialog.getLatestDialog();
		((EditText) join.findViewById(R.id.phoneEdit)).setText("13912345606");
		clickDialog(join, R.id.getConfirmNumberBtn);
		// The wrong code always differs from the one sent: 654321 if the sent code is 123456,
		// otherwise 123456.
		String code = UserStore.lastCode("13912345606");
		((EditText) join.findViewById(R.id.confirmNumberEdit)).setText(code.equals("123456") ? "654321" : "123456");
		((CheckBox) join.findViewById(R.id.checkBox)).setChecked(true);
		clickDialog(join, R.id.ensureBtn);
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		// The dialog stays open and the phone stays unverified, so the join link is still shown.
		assertTrue(!me.phoneChecked && join.isShowing());
		assertEquals(View.VISIBLE, home.findViewById(R.id.joinTv).getVisibility());

		// A search for a star group nobody made says so.
		Activity search = searchStarGroups(home, "火星")[2];
		// 火星 matches no star group, so the search shows its no-result text and an empty list.
		assertEquals("搜索无此明星", text(search, R.id.tv_search_info));
		assertEquals(0, ((ListView) search.findViewById(R.id.lv_search_detail)).getAdapter().getCount());
		// No group was joined at any point in this test.
		assertTrue(me.groups.isEmpty());
	}
}
