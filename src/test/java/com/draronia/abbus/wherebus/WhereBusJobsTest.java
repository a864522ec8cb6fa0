package com.draronia.abbus.wherebus;

import static com.draronia.abbus.support.AppTestSupport.currentTabIntent;
import static com.draronia.abbus.support.AppTestSupport.launch;
import static com.draronia.abbus.support.AppTestSupport.settle;
import static com.draronia.abbus.support.AppTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.bus.MainActivity;
import com.draronia.abbus.bus.R;
import com.draronia.abbus.bus.SwitchNextBusCityActivity;
import com.draronia.abbus.bus.boot.BootActivity;
import com.draronia.abbus.manager.SettingsManager;
import com.draronia.abbus.support.AppTestSupport;
import com.draronia.abbus.types.FocusLine;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.time.Duration;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class WhereBusJobsTest {

	static final String LINE_1 = "1路(老山公交场站-四惠枢纽站)";

	private TimeZone mZone;

	@Before
	public void setUp() {
		mZone = TimeZone.getDefault();
		AppTestSupport.startServer();
	}

	@After
	public void tearDown() {
		TimeZone.setDefault(mZone);
	}

	/**
	 * Moves the local time zone so that the clock reads about `hour` o'clock now: the buses run on the
	 * lines' timetables in local time, and the app reads arrival times in it too.
	 */
	static void localTimeIs(int hour) {
		long secondOfDay = System.currentTimeMillis() / 1000 % 86400;
		long offset = (hour * 3600L - secondOfDay) / 60 * 60;
		if (offset > 12 * 3600) {
			offset -= 86400;
		} else if (offset < -12 * 3600) {
			offset += 86400;
		}
		TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofTotalSeconds((int) offset)));
	}

	/** The program's start with a city already chosen: boot, then the main screen. */
	static MainActivity startIn(String city) throws Exception {
		SettingsManager settings = AbbusApplication.getInstance().getSettingsManager();
		settings.setCity(city);
		settings.setGuidePageSwitch(false);
		Activity boot = Robolectric.buildActivity(BootActivity.class).setup().get();
		settle(Duration.ofSeconds(3));
		MainActivity main = (MainActivity) launch(Shadows.shadowOf(boot).getNextStartedActivity());
		settle(Duration.ofSeconds(1));
		return main;
	}

	/** The where-bus tab as MainActivity shows it: its radio button clicked, the tab built and entered. */
	static WhereBusTab openWhereBusTab(MainActivity main) throws Exception {
		main.findViewById(R.id.tab_wherebus).performClick();
		settle(Duration.ZERO);
		WhereBusTab tab = (WhereBusTab) launch(currentTabIntent((TabActivity) main));
		tab.onEntryTab(main);
		settle(Duration.ofSeconds(2));
		return tab;
	}

	/** Follows a line at a station, as the line screen's "关注" does. */
	static void follow(String line, String station, int number) {
		FocusLine focus = new FocusLine();
		focus.setLineName(line);
		focus.setFocusStation(station);
		focus.setFoucusStationNum(number);
		AbbusApplication.getInstance().getDbHelper().insertFocusLine(focus, "北京");
	}

	static List<String> rows(WhereBusTab tab) {
		ListView list = (ListView) tab.findViewById(R.id.focusListView);
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		return texts(tab);
	}

	@Test
	public void whereIsMyBusShowsTheFollowedLinesNextBusByTheClock() throws Exception {
		localTimeIs(12);
		MainActivity main = startIn("北京");
		assertEquals(View.VISIBLE, main.findViewById(R.id.tab_wherebus).getVisibility());
		follow(LINE_1, "天安门西", 7);
		follow("1路(四惠枢纽站-老山公交场站)", "天安门西", 6); // its way back

		WhereBusTab tab = openWhereBusTab(main);
		List<String> shown = rows(tab);
		System.out.println(shown);
		ListView list = (ListView) tab.findViewById(R.id.focusListView);
		for (String end : new String[] { "开往四惠枢纽站", "开往老山公交场站" }) {
			List<String> row = new ArrayList<String>();
			for (int i = 0; i < list.getChildCount() && !row.contains(end); i++) {
				row.clear();
				AppTestSupport.collectTexts(list.getChildAt(i), row);
			}
			assertTrue(row.toString(), row.contains("1路") && row.contains(end) && row.contains("天安门西(候车)"));
			// At noon a bus leaves every 5 minutes and covers 1.5 km between two: the next one is a few stops off.
			assertTrue(row.toString(), row.stream().anyMatch(s -> s.matches("[1-3]站|即将到站|已到站")));
			assertTrue(row.toString(), row.stream().anyMatch(s -> s.matches("约[1-5]分钟")));
		}

		// At 03:10 no bus runs: a refresh drops the buses that were there.
		localTimeIs(3);
		tab.findViewById(R.id.iv_refresh).performClick();
		settle(Duration.ofSeconds(2));
		shown = rows(tab);
		assertFalse(shown.toString(), shown.stream().anyMatch(s -> s.matches("\\d+站|即将到站|已到站|约\\d+分钟")));
	}

	@Test
	public void switchingTheRealTimeCityListsOnlyCitiesWithRealTimeBuses() throws Exception {
		MainActivity main = startIn("北京");
		Intent intent = new Intent(main, SwitchNextBusCityActivity.class).putExtra("checkedId", R.id.tab_wherebus);
		SwitchNextBusCityActivity picker = (SwitchNextBusCityActivity) launch(intent);
		settle(Duration.ofSeconds(1));
		ListView list = (ListView) picker.findViewById(R.id.listView);
		assertEquals(2, list.getCount()); // 北京 and the "more cities" footer
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
		assertTrue(texts(picker).toString(), texts(picker).contains("北京"));
		list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
		settle(Duration.ofSeconds(1));

		Intent back = Shadows.shadowOf(picker).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
		MainActivity again = (MainActivity) launch(back);
		settle(Duration.ofSeconds(1));
		assertEquals("北京", AbbusApplication.getInstance().getSettingsManager().getCity());
		assertEquals(R.id.tab_wherebus, ((android.widget.RadioGroup) again.findViewById(R.id.main_tab))
				.getCheckedRadioButtonId());
	}

	@Test
	public void busesKeepTheTimetableAndUnknownStationsOrLinesAreMarked() throws Exception {
		// Shanghai has no real-time lines: the where-bus tab is not offered.
		assertEquals(View.GONE, startIn("上海").findViewById(R.id.tab_wherebus).getVisibility());

		localTimeIs(3); // before the first bus
		MainActivity main = startIn("北京");
		follow(LINE_1, "天安门西", 7);
		follow("52路(北京西站南广场-北京站东)", "四惠枢纽站", 3); // not a stop of 52路
		follow("99路(甲-乙)", "天安门西", 1); // no such line
		List<String> shown = rows(openWhereBusTab(main));
		System.out.println(shown);
		assertTrue(shown.toString(), shown.contains("暂无信息"));
		assertFalse(shown.toString(), shown.stream().anyMatch(s -> s.matches("\\d+站|约\\d+分钟")));
		assertTrue(shown.toString(), shown.contains("未找到候车站"));
		assertTrue(shown.toString(), shown.contains("已撤销"));
	}
}
