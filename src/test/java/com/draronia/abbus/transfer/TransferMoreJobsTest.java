/*
 * Robolectric tests that drive the transfer tab's start and end input through its nearby, map and
 * favourites tabs, and then the plan detail's reminder, share and line actions. Helpers chain
 * screens together: an action on one activity starts another, the shadow's next started intent is
 * launched by hand, and returnResult hands the picked value back to the tab. deviceAt must run
 * before a screen asks for its location, because it plants the last known GPS fix in the shadow
 * LocationManager. openDetail reuses TransferJobsTest's trip and opens the first plan found.
 */
package com.draronia.abbus.transfer;

import static com.draronia.abbus.support.AppTestSupport.launch;
import static com.draronia.abbus.support.AppTestSupport.settle;
import static com.draronia.abbus.support.AppTestSupport.texts;
import static com.draronia.abbus.support.AppTestSupport.click;
import static com.draronia.abbus.transfer.TransferJobsTest.clickSuggestion;
import static com.draronia.abbus.transfer.TransferJobsTest.openInput;
import static com.draronia.abbus.transfer.TransferJobsTest.planTitles;
import static com.draronia.abbus.transfer.TransferJobsTest.returnResult;
import static com.draronia.abbus.transfer.TransferJobsTest.searchFromTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.SupportMapFragment;
import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.bus.R;
import com.draronia.abbus.georeminder.ReminderUtils;
import com.draronia.abbus.line.LineDetailActivity;
import com.draronia.abbus.station.StationJobsTest;
import com.draronia.abbus.station.StationListActivity;
import com.draronia.abbus.types.ReminderData;
import com.draronia.common.util.Utils;
import com.draronia.stubserver.LineCommands;

import cn.sharesdk.onekeyshare.SharedActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The input screen's other tabs and the plan detail's reminder, share and line entry. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StationJobsTest.ShadowBeijingGeocoder.class)
public class TransferMoreJobsTest {

	/** The device's GPS has just found it at that point. */
	static void deviceAt(double longitude, double latitude) {
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLongitude(longitude);
		here.setLatitude(latitude);
		// Stamping the fix with the current time keeps it a fresh reading rather than one dated at
		// zero.
		here.setTime(System.currentTimeMillis());
		LocationManager lm = (LocationManager) AbbusApplication.getInstance().getSystemService(Context.LOCATION_SERVICE);
		// The provider is enabled as well as given a fix, so code that checks GPS before reading
		// it finds both.
		Shadows.shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Shadows.shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
	}

	/** Opens the start or end input from the tab, without typing. */
	static Activity input(TransferTab tab, int editId) throws Exception {
		tab.findViewById(editId).performClick();
		// Robolectric records the started intent instead of starting it, so the input screen is
		// launched from that intent.
		Activity input = launch(Shadows.shadowOf(tab).getNextStartedActivity());
		settle(Duration.ofSeconds(1));
		return input;
	}

	/**
	 * Returns the text of the EditText with that id as a String, for comparing against the
	 * expected place name.
	 */
	static String edit(Activity activity, int id) {
		return ((EditText) activity.findViewById(id)).getText().toString();
	}

	/** Lays the list out and taps its row, as a finger does. */
	static void clickRow(ListView list, int position) {
		// With no measure and layout the ListView has no child views, and getChildAt would return
		// null; 480 by 1600 pixels gives room for the rows these tests tap.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 1600);
		// Children exist only for visible rows, so the adapter position is shifted by the first
		// visible one: position 1 with row 0 on top is child 1.
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position,
				list.getItemIdAtPosition(position));
	}

	/**
	 * Types the word in the end input, taps the suggestion with that name and carries it back to
	 * the tab.
	 */
	static void setEnd(TransferTab tab, String word, String name) throws Exception {
		Activity input = openInput(tab, R.id.endEdit, word);
		clickSuggestion(input, name);
		returnResult(tab, input);
	}

	/** The detail of the first plan from 天安门西 to 雍和宫桥东. */
	static TransferDetailActivity openDetail() throws Exception {
		Activity list = searchFromTab(TransferJobsTest.tabWithTrip());
		((ViewGroup) list.findViewById(R.id.listview)).getChildAt(0).performClick();
		// The plan row's click only records an intent; the detail is launched from it and given
		// two seconds before use.
		TransferDetailActivity detail = (TransferDetailActivity) launch(Shadows.shadowOf(list).getNextStartedActivity());
		settle(Duration.ofSeconds(2));
		return detail;
	}

	/** Job 1: the nearby tab locates the device and lists the stations round it; one becomes the start. */
	@Test
	public void nearbyStationBecomesTheStart() throws Exception {
		TransferTab tab = TransferJobsTest.openTab();
		// The fix must be in place before the input screen opens, so the nearby tab finds it at
		// once.
		deviceAt(116.3915, 39.9072);
		Activity input = input(tab, R.id.startEdit);
		input.findViewById(R.id.tab_near_station).performClick();
		settle(Duration.ofSeconds(2));
		ListView nearby = (ListView) input.findViewById(R.id.lv_nearby_station);
		List<String> shown = texts(input);
		// The 西 station's row must come before the 东 station's row in the shown texts.
		assertTrue(shown.toString(), shown.indexOf("天安门西-公交站") < shown.indexOf("天安门东-公交站"));
		// Row 0 is the first nearby station, which is why the start becomes 天安门西 below.
		clickRow(nearby, 0);
		returnResult(tab, input);
		assertEquals("天安门西", edit(tab, R.id.startEdit));
	}

	/** Job 1: a point picked on the map (SelfMapFragment) is the start; plans are found from it. */
	@Test
	public void mapPointIsTheStartOfATrip() throws Exception {
		TransferTab tab = TransferJobsTest.openTab();
		Activity input = input(tab, R.id.startEdit);
		input.findViewById(R.id.tab_map).performClick();
		// The user drags the map until 天安门西 is under the centre mark.
		SupportMapFragment map = (SupportMapFragment) ((FragmentActivity) input).getSupportFragmentManager()
				.findFragmentById(R.id.map);
		// Moving the map status stands for the user's drag; the app reads the centre point from
		// it.
		map.getBaiduMap().setMapStatus(MapStatusUpdateFactory.newMapStatus(
				new MapStatus.Builder().target(Utils.convertToBaiduGeoPoint(39.9070, 116.3912)).build()));
		settle(Duration.ofSeconds(1));
		// The map stand-in names no address, which the app shows as an unknown road.
		assertTrue(texts(input).toString(), texts(input).contains("未知路段（不影响查询）"));
		input.findViewById(R.id.ok).performClick();
		returnResult(tab, input);
		// A map point fills the start with a generic label, not the road text shown on the map
		// tab.
		assertEquals("选定的位置", edit(tab, R.id.startEdit));

		setEnd(tab, "雍和宫", "雍和宫桥东");
		Activity list = searchFromTab(tab);
		// The first plan's title proves the search used the map point as its start.
		assertEquals("1路→特8路", planTitles(list).get(0));
	}

	/** Job 1: a station kept as a favourite from its detail is picked on the favourites tab as the end. */
	@Test
	public void favouriteStationBecomesTheEnd() throws Exception {
		TransferTab tab = TransferJobsTest.openTab();
		Activity stations = launch(new Intent(tab, StationListActivity.class)
				.putExtra("com.draronia.abbusV2.STATION_QUERY", "雍和宫桥东")
				.putExtra("com.draronia.abbusV2.STATION_QUERY_SAVE", true));
		settle(Duration.ofSeconds(1));
		// Row 1 of the saved query's results is opened; its detail carries the view tagged
		// "collect".
		clickRow((ListView) stations.findViewById(R.id.listView), 1);
		Activity station = launch(Shadows.shadowOf(stations).getNextStartedActivity());
		settle(Duration.ofSeconds(1));
		// Tapping the view tagged "collect" keeps this station as a favourite, which the
		// favourites tab lists later.
		station.getWindow().getDecorView().findViewWithTag("collect").performClick();

		Activity input = openInput(tab, R.id.startEdit, "天安门");
		clickSuggestion(input, "天安门西");
		returnResult(tab, input);
		input = input(tab, R.id.endEdit);
		input.findViewById(R.id.tab_favourite).performClick();
		// Looking the list up inside the favourites container picks that tab's listView rather
		// than another view with the same id.
		ListView favourites = (ListView) input.findViewById(R.id.rl_favourite_container).findViewById(R.id.listView);
		// Exactly one favourite is expected, the station kept above.
		assertEquals(1, favourites.getAdapter().getCount());
		clickRow(favourites, 0);
		returnResult(tab, input);
		assertEquals("雍和宫桥东", edit(tab, R.id.endEdit));
		assertEquals("1路→特8路", planTitles(searchFromTab(tab)).get(0));
	}

	/** Job 3: the plan's reminder, confirmed once for good, sets a reminder at each stop to get off. */
	@Test
	public void reminderIsSetAtTheStopsOfThePlan() throws Exception {
		TransferDetailActivity detail = openDetail();
		click(detail, "到站提醒");
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		((CheckBox) confirm.findViewById(R.id.cb)).setChecked(true);
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle(Duration.ZERO);
		assertTrue(AbbusApplication.getInstance().getSettingsManager().isReminderPromptComired());

		// The reminder screen is started only after the dialog is confirmed.
		Activity reminder = launch(Shadows.shadowOf(detail).getNextStartedActivity());
		assertTrue(reminder instanceof TransferReminderActivity);
		ListView stops = (ListView) reminder.findViewById(R.id.stationLv);
		assertEquals(2, stops.getAdapter().getCount());
		for (int i = 0; i < 2; i++) {
			// getView builds each stop's row afresh, and clicking it selects that stop; both stops
			// are selected.
			stops.getAdapter().getView(i, null, stops).performClick();
		}
		reminder.findViewById(R.id.add_reminder).performClick();
		// The reminder screen's result goes back to the detail, which then stores the reminders.
		returnResult(detail, reminder);
		settle(Duration.ZERO);

		List<String> kept = new ArrayList<String>();
		for (ReminderData r : ReminderUtils.getAllReminders()) {
			kept.add(r.getStopName());
		}
		// Both stops to get off, the transfer stop and the end, must be among the kept reminders.
		assertTrue(kept.toString(), kept.contains("东单路口西") && kept.contains("雍和宫桥东"));
		assertEquals("提醒设置成功", Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	/** Job 3: sharing a Beijing plan goes through the share screen; the plan's text is logged on the server. */
	@Test
	public void planIsSharedThroughTheShareScreen() throws Exception {
		TransferDetailActivity detail = openDetail();
		click(detail, "发给好友");
		Intent intent = Shadows.shadowOf(detail).getNextStartedActivity();
		assertEquals(SharedActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("天安门西", intent.getStringExtra(SharedActivity.SHARED_START));
		assertEquals("雍和宫桥东", intent.getStringExtra(SharedActivity.SHARED_END));
		// The fare passed to the share screen is a string, here "4".
		assertEquals("4", intent.getStringExtra(SharedActivity.SHARED_MONEY));
		Activity share = launch(intent);
		// The short message entry shares the plan, after which the share screen toasts and
		// finishes.
		share.findViewById(R.id.LinearLayout_shortmessage).performClick();
		settle(Duration.ZERO);
		assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
		assertTrue(share.isFinishing());

		// The text the server must have logged: the first line's leg, then the transfer leg.
		String sms = "1路(天安门西-东单路口西)，换乘特8路(东单路口西-雍和宫桥东)。";
		boolean logged = false;
		// The log is written on another thread, so the server is polled up to 50 times with a 100
		// ms sleep, about five seconds, stopping once found.
		for (int i = 0; i < 50 && !logged; i++) {
			for (String[] s : LineCommands.shares()) {
				// The |= keeps logged true once any share's third field matches the message.
				logged |= sms.equals(s[2]);
			}
			Thread.sleep(100);
		}
		assertTrue(logged);
	}

	/** Job 3: a segment's line name opens that line's detail, as reached from the plan. */
	@Test
	public void segmentLineOpensLineDetail() throws Exception {
		TransferDetailActivity detail = openDetail();
		// The segment's line name is the text tapped; its direction is part of the label.
		click(detail, "1路(开往四惠枢纽站)");
		Activity line = launch(Shadows.shadowOf(detail).getNextStartedActivity());
		settle(Duration.ofSeconds(2));
		assertTrue(line instanceof LineDetailActivity);
		// The line screen must know it was reached from a plan.
		assertTrue(((LineDetailActivity) line).isFromTransfer());
		List<String> shown = texts(line);
		assertTrue(shown.toString(), shown.contains("1路(老山公交场站-四惠枢纽站)") && shown.contains("天安门西"));
	}

	/**
	 * No fix: the nearby tab offers to retry, and a tap finds the stations once the device has a fix.
	 * The reminder prompt cancelled starts nothing and keeps asking.
	 */
	@Test
	public void nearbyRetriesWithoutFixAndCancelledReminderStartsNothing() throws Exception {
		TransferTab tab = TransferJobsTest.openTab();
		Activity input = input(tab, R.id.startEdit);
		// No deviceAt has run in this test, so the nearby tab finds no fix and shows its retry
		// message.
		input.findViewById(R.id.tab_near_station).performClick();
		settle(Duration.ofSeconds(1));
		View retry = input.findViewById(R.id.locateFailMsgLl);
		assertEquals(View.VISIBLE, retry.getVisibility());
		assertEquals("点击屏幕刷新", ((TextView) retry.findViewById(R.id.tv_no_result_msg)).getText().toString());
		// A fix is planted only now, so the tap on the retry view is what finds the stations.
		deviceAt(116.3915, 39.9072);
		retry.performClick();
		settle(Duration.ofSeconds(2));
		assertEquals(View.GONE, retry.getVisibility());
		assertTrue(texts(input).toString(), texts(input).contains("天安门西-公交站"));

		TransferDetailActivity detail = openDetail();
		click(detail, "到站提醒");
		// The negative button cancels the reminder prompt without ticking the box.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		settle(Duration.ZERO);
		// Cancelling starts no reminder screen, and the prompt stays unconfirmed so it is asked
		// again.
		assertNull(Shadows.shadowOf(detail).getNextStartedActivity());
		assertFalse(AbbusApplication.getInstance().getSettingsManager().isReminderPromptComired());
	}
}
