/*
 * Robolectric tests for the line screens against the test server, with 北京 as the city: searching a
 * line from MainActivity's line tab, the line detail with its favourite, share, station and report
 * entries, the line map, station reminders, and the per-city search history. openLineTab hosts the
 * line tab the way MainActivity does and keeps the host in mMain; openDetail goes straight to
 * LineListActivity with a query and opens one row's detail. Reminders go through ReminderUtils and
 * history through the app's AbbusDbHelper, so the tests check what those hold as well as what the
 * screens show.
 */
package com.draronia.abbus.line;

import static com.draronia.abbus.support.AppTestSupport.field;
import static com.draronia.abbus.support.AppTestSupport.launch;
import static com.draronia.abbus.support.AppTestSupport.settle;
import static com.draronia.abbus.support.AppTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.app.TabActivity;
import android.content.Intent;
import android.database.Cursor;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;

import com.draronia.abbus.app.AbbusSettings;
import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.bus.MainActivity;
import com.draronia.abbus.bus.R;
import com.draronia.abbus.db.AbbusDbHelper;
import com.draronia.abbus.georeminder.ReminderUtils;
import com.draronia.abbus.station.Station;
import com.draronia.abbus.station.StationDetailActivity;
import com.draronia.abbus.support.AppTestSupport;
import com.draronia.abbus.types.ReminderData;
import com.draronia.stubserver.LineCommands;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LineJobsTest {

	/**
	 * Host of the line tab, set by openLineTab, so a test can click controls that belong to the
	 * host, such as its search button.
	 */
	private MainActivity mMain;

	@Before
	public void setUp() {
		AppTestSupport.startServer();
		AbbusApplication.getInstance().getSettingsManager().setCity("北京");
	}

	/** Job 1: line tab → input with suggestions → matching lines → detail; the search lands in the city's history. */
	@Test
	public void searchLineByNameFromTheLineTab() throws Exception {
		LineSearchTab tab = openLineTab();
		View edit = tab.findViewById(R.id.lineEdit);
		long now = SystemClock.uptimeMillis();
		// The line field opens the input screen on a touch, so an ACTION_DOWN event is dispatched
		// instead of a click.
		edit.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
		settle(Duration.ofSeconds(2));
		Activity input = launch(Shadows.shadowOf(tab).getNextStartedActivity());
		assertEquals(LineSearchInputActivity.class, input.getClass());

		((EditText) input.findViewById(R.id.lineEdit)).setText("1");
		settle(Duration.ofSeconds(1));
		ListView suggestions = (ListView) input.findViewById(R.id.lineSuggestsWordsLv);
		assertEquals(View.VISIBLE, suggestions.getVisibility());
		// Typing "1" must suggest exactly these two lines, in this order; items reads each entry
		// with String.valueOf.
		assertEquals(List.of("1路(老山公交场站-四惠枢纽站)", "地铁1号线(苹果园-四惠)"), items(suggestions));

		input.findViewById(R.id.btn_position).performClick();
		Activity list = launch(Shadows.shadowOf(input).getNextStartedActivity());
		settle(Duration.ofSeconds(1));
		assertEquals(LineListActivity.class, list.getClass());
		List<String> shown = texts(list);
		assertTrue(shown.toString(), shown.contains("1路(老山公交场站-四惠枢纽站)"));
		assertTrue(shown.toString(), shown.contains("苹果园→四惠"));

		ListView lines = (ListView) list.findViewById(R.id.listView);
		// Position 1 is clicked with a null view; the list's item-click handler still receives the
		// position and id.
		lines.performItemClick(null, 1, 1);
		Activity detail = launch(Shadows.shadowOf(list).getNextStartedActivity());
		settle(Duration.ofSeconds(1));
		assertEquals(LineDetailActivity.class, detail.getClass());
		shown = texts(detail);
		assertTrue(shown.toString(), shown.contains("老山公交场站"));
		assertTrue(shown.toString(), shown.contains("四惠枢纽站"));
		// The return-direction button opens the line the other way.
		detail.findViewById(R.id.iv_back_search).performClick();
		Activity back = launch(Shadows.shadowOf(detail).getNextStartedActivity());
		settle(Duration.ofSeconds(1));
		shown = texts(back);
		// The return-direction screen must list 四惠枢纽站 and list it before 老山公交场站, so the line is
		// shown the other way round.
		assertTrue(shown.toString(), shown.indexOf("四惠枢纽站") >= 0 && shown.indexOf("四惠枢纽站") < shown.indexOf("老山公交场站"));

		Cursor history = AbbusApplication.getInstance().getDbHelper().queryLineHistory("北京",
				new String[] { "_id", "line" });
		// The first history row for 北京 must be the line just opened.
		assertTrue(history.moveToFirst());
		assertEquals("1路(老山公交场站-四惠枢纽站)", history.getString(1));
		history.close();
	}

	/** Job 2: the detail shows the line's stations in order with times and fare; favourite on and off; station entry; share is logged; no report on a subway. */
	@Test
	public void lineDetailShowsTheLineAndKeepsFavouriteAndShare() throws Exception {
		LineDetailActivity detail = openDetail("地铁1", 1);
		ListView stations = (ListView) detail.findViewById(R.id.list_view);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < stations.getAdapter().getCount(); i++) {
			Object item = stations.getAdapter().getItem(i);
			// Only Station items are collected, so entries of other types in the adapter do not
			// count as stations.
			if (item instanceof Station) {
				names.add(((Station) item).mStationName);
			}
		}
		assertEquals(List.of("苹果园", "五棵松", "公主坟", "西单", "东单", "国贸", "四惠"), names);
		assertEquals("05:10", text(detail, R.id.head_startTv));
		assertEquals("23:20", text(detail, R.id.head_endTv));
		assertEquals("3元", text(detail, R.id.tv_ticket_price));

		String line = "地铁1号线(苹果园-四惠)";
		// The bar's buttons are found by tag. Each click toggles the favourite, which is checked
		// in the database after every click.
		View collect = detail.findViewById(R.id.buttonbar).findViewWithTag("collect");
		collect.performClick();
		assertTrue(AbbusApplication.getInstance().getDbHelper().isLineFavorite("北京", line));
		collect.performClick();
		assertFalse(AbbusApplication.getInstance().getDbHelper().isLineFavorite("北京", line));

		// A station opens its detail.
		View row = stations.getAdapter().getView(2, null, stations);
		row.findViewById(R.id.stationLl).performClick();
		Intent station = Shadows.shadowOf(detail).getNextStartedActivity();
		assertEquals(StationDetailActivity.class.getName(), station.getComponent().getClassName());
		assertEquals("五棵松", ((Station) station.getParcelableExtra("com.draronia.abbusV2.STATION")).mStationName);

		detail.findViewById(R.id.buttonbar).findViewWithTag("sendtofriend").performClick();
		String shared = null;
		// The share reaches the server on another thread, so the server's share log is polled
		// every 50 ms, at most 100 times, for an entry whose third field names the line.
		for (int i = 0; i < 100 && shared == null; i++) {
			for (String[] share : LineCommands.shares()) {
				if (share[2].contains(line)) {
					shared = share[2];
				}
			}
			Thread.sleep(50);
		}
		assertNotNull("the share reaches the server", shared);

		detail.findViewById(R.id.buttonbar).findViewWithTag("journeyreport").performClick();
		// Subway lines refuse a journey report with a toast.
		assertEquals(detail.getString(R.string.subway_can_not_journey_report), ShadowToast.getTextOfLatestToast());
	}

	/** Job 3: the map entry of the detail shows the line's stations and its path; "go on" starts the journey report by locating. */
	@Test
	public void lineMapShowsStationsAndPath() throws Exception {
		LineDetailActivity detail = openDetail("特8", 1);
		// Going on with the report first locates the rider, which shows a dialog with the locate
		// text. The dialog is dismissed before the map is opened.
		detail.findViewById(R.id.tv_go_on).performClick();
		settle(Duration.ofMillis(100));
		assertTrue(viewTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString(),
				viewTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(detail.getString(R.string.locate)));
		ShadowDialog.getLatestDialog().dismiss();

		detail.findViewById(R.id.actionbar_buttons).findViewWithTag("map").performClick();
		Activity map = launch(Shadows.shadowOf(detail).getNextStartedActivity());
		settle(Duration.ofSeconds(1));
		assertEquals(LineMapActivity.class, map.getClass());
		BaiduMap baiduMap = ((MapView) map.findViewById(R.id.mapView)).getMap();
		int markers = 0;
		int pathPoints = 0;
		// The map's overlays are read by reflection. Markers are counted, and the points of every
		// overlay whose options are a PolylineOptions are added up.
		for (Object overlay : (List<?>) field(baiduMap, "mOverlays")) {
			if (overlay instanceof Marker) {
				markers++;
			} else if (field(overlay, "mOptions") instanceof PolylineOptions) {
				pathPoints += ((List<?>) field(field(overlay, "mOptions"), "mPoints")).size();
			}
		}
		// 特8 has five stations, so one marker each.
		assertEquals(5, markers);
		// The path bends along each stretch between the stations.
		assertTrue(String.valueOf(pathPoints), pathPoints > markers);
		// The map is brought to the line (北京站东 … 安贞门).
		LatLng centre = baiduMap.getMapStatus().target;
		// The map centre must lie within 0.05° of 39.94 N, 116.42 E.
		assertEquals(39.94, centre.latitude, 0.05);
		assertEquals(116.42, centre.longitude, 0.05);
	}

	/** Job 4: a reminder from the detail: pick stations, add them through ReminderUtils, back to the detail. */
	@Test
	public void reminderFromALine() throws Exception {
		LineDetailActivity detail = openDetail("特8", 1);
		detail.findViewById(R.id.buttonbar).findViewWithTag("reminder").performClick();
		settle(Duration.ofMillis(100));
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle(Duration.ofMillis(100));
		Intent intent = Shadows.shadowOf(detail).getNextStartedActivity();
		Activity input = launch(intent);
		settle(Duration.ofSeconds(1));
		assertEquals(LineReminderInputActivity5_5_5.class, input.getClass());
		ListView stations = (ListView) input.findViewById(R.id.stationLv);
		// Footer views are subtracted so that only the line's five stations are counted.
		assertEquals(5, stations.getAdapter().getCount() - stations.getFooterViewsCount());
		// Position 4 is the last of the five stations, 安贞门.
		stations.getAdapter().getView(4, null, stations).performClick();
		input.findViewById(R.id.add_reminder).performClick();
		// A successful add finishes the input screen.
		assertTrue(input.isFinishing());

		List<ReminderData> reminders = ReminderUtils.getAllReminders();
		assertEquals(1, reminders.size());
		assertEquals("安贞门", reminders.get(0).getStopName());
		assertEquals(39977000, reminders.get(0).getCoordLat());
		// The input screen's result is handed back to the detail by hand, answering the intent
		// that started it, so the detail shows its success dialog.
		Shadows.shadowOf(detail).receiveResult(intent, Activity.RESULT_OK, Shadows.shadowOf(input).getResultIntent());
		settle(Duration.ofMillis(100));
		assertTrue(viewTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).toString(),
				viewTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(detail.getString(R.string.reminder_set_success)));
	}

	/** History: each city keeps its own; a row opens its line at once; clearing empties only this city's. */
	@Test
	public void searchHistoryIsPerCityAndClearedOnlyForIt() throws Exception {
		AbbusDbHelper db = AbbusApplication.getInstance().getDbHelper();
		// The second row belongs to 上海, so the 北京 tab must show only the first.
		db.insertLineHistoryItem("52路(北京西站南广场-北京站东)", "北京");
		db.insertLineHistoryItem("71路(中山东一路-申昆路枢纽站)", "上海");
		LineSearchTab tab = openLineTab();
		List<String> shown = texts(tab);
		assertTrue(shown.toString(), shown.contains("52路") && shown.contains("北京西站南广场→北京站东"));
		assertFalse(shown.toString(), shown.contains("71路"));

		ListView history = (ListView) tab.findViewById(R.id.listView);
		// A history row opens the line's detail straight away, without the list screen.
		history.performItemClick(history.getAdapter().getView(0, null, history), 0, 0);
		settle(Duration.ofSeconds(1));
		LineDetailActivity detail = (LineDetailActivity) launch(Shadows.shadowOf(tab).getNextStartedActivity());
		settle(Duration.ofSeconds(1));
		assertTrue(texts(detail).contains("北京站东"));

		tab.findViewById(R.id.tvClearSearchHistory).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle(Duration.ofMillis(100));
		assertEquals(0, count(db.queryLineHistory("北京", new String[] { "_id", "line" })));
		assertEquals(1, count(db.queryLineHistory("上海", new String[] { "_id", "line" })));
		// With this city's history empty, the history title row is hidden.
		assertEquals(View.GONE, tab.findViewById(R.id.searchTitleLl).getVisibility());
	}

	/** The input screen marks the search as typed, shows a notice when no line matches, and the history when empty. */
	@Test
	public void inputScreenTellsWhenNothingMatches() throws Exception {
		// The value is set to something else beforehand, so the assertion below shows that opening
		// the input screen wrote "input".
		AbbusSettings.WEBIO_LOG_VALUSE.LINE_FROM = "history_listview";
		Activity input = launch(new Intent(RuntimeEnvironment.getApplication(), LineSearchInputActivity.class));
		assertEquals("input", AbbusSettings.WEBIO_LOG_VALUSE.LINE_FROM);

		EditText edit = (EditText) input.findViewById(R.id.lineEdit);
		edit.setText("999");
		settle(Duration.ofSeconds(1));
		// No line matches "999", so the empty notice replaces the suggestions, and it names the
		// current city.
		assertEquals(View.VISIBLE, input.findViewById(R.id.emptyTv).getVisibility());
		assertEquals(View.GONE, input.findViewById(R.id.lineSuggestsWordsLv).getVisibility());
		assertTrue(text(input, R.id.emptyTv).contains("北京"));

		// Emptying the field brings back the history list and hides the notice.
		edit.setText("");
		settle(Duration.ofMillis(100));
		assertEquals(View.VISIBLE, input.findViewById(R.id.listView).getVisibility());
		assertEquals(View.GONE, input.findViewById(R.id.emptyTv).getVisibility());
	}

	/** An empty search is refused with a message; a query no line matches shows the no-result notice. */
	@Test
	public void emptySearchIsRefusedAndUnknownLineReported() throws Exception {
		LineSearchTab tab = openLineTab();
		// The search button belongs to the host MainActivity; with nothing typed it shows the
		// input_line toast and starts no screen.
		mMain.findViewById(R.id.search_button).performClick();
		assertEquals(tab.getString(R.string.input_line), ShadowToast.getTextOfLatestToast());
		assertNull(Shadows.shadowOf(tab).getNextStartedActivity());

		// The list screen is opened directly with a query that no line matches.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LineListActivity.class);
		intent.putExtra(LineListActivity.LINE_QUERY, "999");
		Activity list = launch(intent);
		settle(Duration.ofSeconds(1));
		assertEquals(View.VISIBLE, list.findViewById(R.id.no_result_root).getVisibility());
		assertTrue(texts(list).toString(), texts(list).contains("在 北京 未找到名称中包含 \"999\" 相关线路"));
	}

	/** Reminders are capped at 10: the input screen refuses more than fit, the detail refuses when full. */
	@Test
	public void remindersAreCappedAtTen() throws Exception {
		List<ReminderData> stored = new ArrayList<ReminderData>();
		// Nine stored reminders leave room for only one more under the cap of ten.
		for (int i = 0; i < 9; i++) {
			ReminderData r = new ReminderData();
			r.setStopName("站" + i);
			r.setCoordLat(39900000 + i);
			r.setCoordLong(116400000);
			r.setState(1);
			r.setType(1);
			r.setAddTime(System.currentTimeMillis());
			stored.add(r);
		}
		ReminderUtils.addReminder(stored);
		// With the prompt already confirmed, the reminder button opens the input screen directly.
		AbbusApplication.getInstance().getSettingsManager().setReminderPromptComired(true);
		LineDetailActivity detail = openDetail("特8", 1);
		detail.findViewById(R.id.buttonbar).findViewWithTag("reminder").performClick();
		Activity input = launch(Shadows.shadowOf(detail).getNextStartedActivity());
		settle(Duration.ofSeconds(1));
		ListView stations = (ListView) input.findViewById(R.id.stationLv);
		stations.getAdapter().getView(0, null, stations).performClick();
		// Two picked stations exceed the one free slot, so the add is refused, the screen stays
		// open and the count stays 9.
		stations.getAdapter().getView(1, null, stations).performClick();
		input.findViewById(R.id.add_reminder).performClick();
		assertEquals("添加失败！当前仅可再添加1个提醒", ShadowToast.getTextOfLatestToast());
		assertFalse(input.isFinishing());
		assertEquals(9, ReminderUtils.queryRemindersCount());

		// A second click on position 1 unselects it, leaving one pick, which fits.
		stations.getAdapter().getView(1, null, stations).performClick();
		input.findViewById(R.id.add_reminder).performClick();
		assertEquals(10, ReminderUtils.queryRemindersCount());
		detail.findViewById(R.id.buttonbar).findViewWithTag("reminder").performClick();
		// With ten stored, the detail refuses at once with a toast and starts no input screen.
		assertEquals(detail.getString(R.string.reminder_enough_failed), ShadowToast.getTextOfLatestToast());
		assertNull(Shadows.shadowOf(detail).getNextStartedActivity());
	}

	/**
	 * Reads the row count and closes the cursor, so callers can pass a query straight in.
	 */
	private static int count(Cursor cursor) {
		int n = cursor.getCount();
		cursor.close();
		return n;
	}

	/** Opens the line list for the query as the search does, then the detail of the row. */
	private LineDetailActivity openDetail(String query, int row) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LineListActivity.class);
		intent.putExtra(LineListActivity.LINE_QUERY, query);
		// LINE_QUERY_SAVE is set to true, as the search sets it.
		intent.putExtra(LineListActivity.LINE_QUERY_SAVE, true);
		Activity list = launch(intent);
		settle(Duration.ofSeconds(1));
		((ListView) list.findViewById(R.id.listView)).performItemClick(null, row, row);
		LineDetailActivity detail = (LineDetailActivity) launch(Shadows.shadowOf(list).getNextStartedActivity());
		settle(Duration.ofSeconds(1));
		return detail;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static List<String> viewTexts(View root) {
		List<String> texts = new ArrayList<String>();
		AppTestSupport.collectTexts(root, texts);
		return texts;
	}

	private LineSearchTab openLineTab() throws Exception {
		// setup() takes MainActivity through create, start and resume before the tab is chosen.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		mMain = main;
		settle(Duration.ofSeconds(1));
		((RadioButton) main.findViewById(R.id.tab_line)).setChecked(true);
		settle(Duration.ofMillis(100));
		Intent intent = AppTestSupport.currentTabIntent((TabActivity) main);
		LineSearchTab tab = (LineSearchTab) launch(intent);
		// The host tells the tab it is entered (Robolectric hosts no tab activity).
		tab.onEntryTab(main);
		settle(Duration.ofMillis(100));
		return tab;
	}

	private static List<String> items(ListView list) {
		List<String> items = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each item is turned into text with String.valueOf, so the check below compares what
			// each item's toString returns.
			items.add(String.valueOf(list.getAdapter().getItem(i)));
		}
		return items;
	}
}
