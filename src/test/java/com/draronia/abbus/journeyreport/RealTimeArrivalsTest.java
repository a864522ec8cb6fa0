/*
 * Robolectric test for the real-time arrivals shown on a station's detail screen, reached the way
 * a user reaches it: MainActivity's station tab, its input screen, the search result list, then
 * the station. openStation walks through these screens and returns the detail screen. The test
 * then sets the local clock to noon, as JourneyReportJobsTest does, so buses are running, and
 * checks the arrival text before and after a line's refresh. The default time zone is saved in
 * setUp and restored in tearDown.
 */
package com.draronia.abbus.journeyreport;

import static com.draronia.abbus.support.AppTestSupport.currentTabIntent;
import static com.draronia.abbus.support.AppTestSupport.launch;
import static com.draronia.abbus.support.AppTestSupport.settle;
import static com.draronia.abbus.support.AppTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;

import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.bus.MainActivity;
import com.draronia.abbus.bus.R;
import com.draronia.abbus.station.StationDetailActivity;
import com.draronia.abbus.station.StationSearchTab;
import com.draronia.abbus.support.AppTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.List;
import java.util.TimeZone;

/** Job 2: the real-time arrivals that the station screen (and the transfer screens) fetch through GetJourneyReportDataTask. */
@RunWith(RobolectricTestRunner.class)
public class RealTimeArrivalsTest {

	/**
	 * Default zone from before the test; localTimeIsNoon changes it for the whole JVM.
	 */
	private TimeZone mZone;

	@Before
	public void setUp() {
		mZone = TimeZone.getDefault();
		AppTestSupport.startServer();
		AbbusApplication.getInstance().getSettingsManager().setCity("北京");
	}

	@After
	public void tearDown() {
		TimeZone.setDefault(mZone);
	}

	/** The station tab, its input screen, the search, and the first bus station of the list. */
	static StationDetailActivity openStation(String name) throws Exception {
		// setup() takes MainActivity through create, start and resume, with 北京 given as the city
		// extra.
		MainActivity main = Robolectric.buildActivity(MainActivity.class,
				new Intent(AbbusApplication.getInstance(), MainActivity.class).putExtra("city", "北京")).setup().get();
		settle(Duration.ofSeconds(1));
		main.findViewById(R.id.tab_station).performClick();
		settle(Duration.ZERO);
		// The station tab activity is launched from the host's current tab intent and then told by
		// hand that it was entered.
		StationSearchTab tab = (StationSearchTab) launch(currentTabIntent(main));
		tab.onEntryTab(main);
		settle(Duration.ofSeconds(1));
		long now = SystemClock.uptimeMillis();
		// The search field reacts to a touch, not a click, so an ACTION_DOWN event at (5, 5) is
		// dispatched to open the input screen.
		tab.findViewById(R.id.edit_station).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
		settle(Duration.ofSeconds(1));
		Activity input = JourneyReportJobsTest.next(tab);
		((EditText) input.findViewById(R.id.edit_station)).setText(name);
		settle(Duration.ofSeconds(1));
		// The search button starts the result list for the typed name.
		input.findViewById(R.id.btn_position).performClick();
		settle(Duration.ofSeconds(1));
		Activity list = JourneyReportJobsTest.next(input);
		// The result list must be laid out before it has child rows to click.
		ListView rows = JourneyReportJobsTest.laidOut(list, R.id.listView);
		// Position 1 is clicked, with the adapter's own item id for that position.
		rows.performItemClick(rows.getChildAt(1), 1, rows.getItemIdAtPosition(1));
		settle(Duration.ZERO);
		StationDetailActivity detail = (StationDetailActivity) JourneyReportJobsTest.next(list);
		// The longer settle gives the detail screen time to load arrivals from the server.
		settle(Duration.ofSeconds(3));
		return detail;
	}

	@Test
	public void stationScreenShowsTheNextBusOfEachRealTimeLine() throws Exception {
		// Outside service hours no next-bus text would be shown, so the clock is moved to noon
		// first.
		JourneyReportJobsTest.localTimeIsNoon();
		StationDetailActivity detail = openStation("天安门西");
		assertEquals("天安门西", detail.getTitle().toString());
		assertTrue(texts(detail).toString(), texts(detail).contains("1路"));

		// A line's refresh asks for its arrivals again, through the page's task manager.
		detail.findViewById(R.id.refreshIv).performClick(); // the first row: 1路
		settle(Duration.ofSeconds(2));
		List<String> shown = texts(detail);
		// After the refresh some row must read either "N站后到达天安门西" or "刚刚到达天安门西".
		assertTrue(shown.toString(), shown.stream().anyMatch(s -> s.matches("\\d+站后到达天安门西|刚刚到达天安门西")));
	}
}
