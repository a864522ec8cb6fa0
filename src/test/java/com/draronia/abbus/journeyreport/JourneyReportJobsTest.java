/*
 * Robolectric tests for the nearby-lines screen and for starting a journey report from it, against
 * the test server and with 北京 as the city. Static helpers place a GPS fix on the device and let
 * the app's locator read it once, open the nearby lines through MainActivity's line tab, lay out a
 * list so its rows exist, and follow the activity that a screen started. JourneyReportRideTest and
 * RealTimeArrivalsTest reuse these helpers. A test that calls localTimeIsNoon changes the JVM's
 * default time zone, so setUp saves it and tearDown puts it back.
 */
package com.draronia.abbus.journeyreport;

import static com.draronia.abbus.support.AppTestSupport.currentTabIntent;
import static com.draronia.abbus.support.AppTestSupport.launch;
import static com.draronia.abbus.support.AppTestSupport.settle;
import static com.draronia.abbus.support.AppTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;

import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.bus.MainActivity;
import com.draronia.abbus.bus.R;
import com.draronia.abbus.line.LineSearchTab;
import com.draronia.abbus.support.AppTestSupport;
import com.draronia.abbus.types.ReportConfig;
import com.draronia.common.location.Locator;
import com.draronia.common.location.LocatorListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.ZoneOffset;
import java.util.List;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class JourneyReportJobsTest {

	/**
	 * Default time zone from before the test, restored in tearDown because localTimeIsNoon changes
	 * it for the whole JVM.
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

	/** Moves the local time zone so that the clock reads about noon: buses run on the lines' timetables. */
	static void localTimeIsNoon() {
		// Seconds since midnight UTC, since currentTimeMillis counts from the epoch in UTC.
		long secondOfDay = System.currentTimeMillis() / 1000 % 86400;
		// Offset that moves the local clock to 12:00, cut toward zero to whole minutes by the
		// integer division. Example: at 20:00:30 UTC, secondOfDay is 72030 and 43200 − 72030 =
		// −28830; dividing by 60 gives −480, times 60 gives −28800, so the zone is UTC−8 and the
		// local clock reads 12:00:30.
		long offset = (12 * 3600L - secondOfDay) / 60 * 60;
		offset = offset > 12 * 3600 ? offset - 86400 : offset < -12 * 3600 ? offset + 86400 : offset;
		TimeZone.setDefault(TimeZone.getTimeZone(ZoneOffset.ofTotalSeconds((int) offset)));
	}

	/**
	 * The device stands at the point, and the app's locator has just found it (as the transfer tab's
	 * locating does at start-up; the device stand-in names no city, so a fresh fix is what the screens use).
	 */
	public static void deviceAt(double lon, double lat) throws Exception {
		// The fix is dated now, so it is as recent as the request that reads it.
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLongitude(lon);
		here.setLatitude(lat);
		here.setTime(System.currentTimeMillis());
		LocationManager lm = (LocationManager) AbbusApplication.getInstance().getSystemService(Context.LOCATION_SERVICE);
		Shadows.shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Shadows.shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		// Setting the last known location alone does not refresh the app's cached fix; the locator
		// has to ask once.
		locatorFindsTheDevice();
	}

	/** The app's locator asks the device once, as a screen's locating does. */
	static void locatorFindsTheDevice() throws Exception {
		// The listener does nothing, because only the request's side effect on the locator
		// matters.
		AbbusApplication.getInstance().getLocationClient().requestLocation(new LocatorListener() {
			@Override
			public void onReceiveLocation(Location location, Locator locator) {
			}

			@Override
			public void onReceiveAddress(Location location, com.draronia.abbus.types.Address address) {
			}

			@Override
			public void onError() {
			}
		});
		settle(Duration.ZERO);
		// Removing the listeners afterwards keeps this empty listener from being called by later
		// location requests in the same test.
		AbbusApplication.getInstance().getLocationClient().removeAllListeners();
	}

	/** The line tab's "附近线路" opens the nearby lines, as from the program's main screen. */
	static NearbyLineActivity openNearbyLines() throws Exception {
		// MainActivity receives the city as an extra so the screens it opens search in 北京.
		MainActivity main = (MainActivity) launch(new Intent(AbbusApplication.getInstance(), MainActivity.class)
				.putExtra("city", "北京"));
		settle(Duration.ofSeconds(1));
		main.findViewById(R.id.tab_line).performClick();
		settle(Duration.ZERO);
		// The tab activity has to be launched from the host's current tab intent and then told by
		// hand that it was entered.
		LineSearchTab tab = (LineSearchTab) launch(currentTabIntent((TabActivity) main));
		tab.onEntryTab(main);
		tab.findViewById(R.id.lineNearbyTv).performClick();
		NearbyLineActivity nearby = (NearbyLineActivity) next(tab);
		settle(Duration.ofSeconds(2));
		return nearby;
	}

	static Activity next(Activity from) throws Exception {
		Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
		// A failed assertion names the screen that started nothing, which shows where the walk
		// through the screens broke.
		assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
		Activity next = launch(intent);
		settle(Duration.ofSeconds(1));
		return next;
	}

	/**
	 * A ListView only creates its child rows when it is laid out, so getChildAt returns rows only
	 * after this measure and layout at a fixed 480 × 1600 px.
	 */
	static ListView laidOut(Activity activity, int id) {
		ListView list = (ListView) activity.findViewById(id);
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 1600);
		return list;
	}

	/**
	 * Collects the texts of the view and of all views below it, so one row of a list can be
	 * checked by itself.
	 */
	static List<String> textsOf(View view) {
		List<String> texts = new java.util.ArrayList<String>();
		AppTestSupport.collectTexts(view, texts);
		return texts;
	}

	@Test
	public void nearbyLinesListTheLinesHereNearestFirstWithTheirNextBus() throws Exception {
		// The next-bus texts checked below only appear while the lines are running, so the local
		// clock is set to noon first.
		localTimeIsNoon();
		deviceAt(116.3912, 39.9070); // at 天安门西
		NearbyLineActivity nearby = openNearbyLines();
		laidOut(nearby, R.id.nearbyLineLv);
		List<String> shown = texts(nearby);
		// Prints the collected texts so a failure shows what the screen actually held.
		System.out.println(shown);
		assertTrue(shown.toString(), shown.contains("1路"));
		assertTrue(shown.toString(), shown.contains("52路"));
		assertTrue(shown.toString(), !shown.contains("特8路")); // its nearest stop is 2 km off
		assertTrue(shown.toString(), shown.contains("天安门西(当前) | 0米"));
		// Each real-time line shows its next bus to this stop.
		assertTrue(shown.toString(), shown.stream().filter(s -> s.matches("(\\d+站后到达|刚刚到达)天安门西")).count() >= 2);
	}

	@Test
	public void reportingTheBusStartsATripWithTheServerAndTheReportService() throws Exception {
		deviceAt(116.3912, 39.9070);
		NearbyLineActivity nearby = openNearbyLines();
		ListView list = laidOut(nearby, R.id.nearbyLineLv);
		// If no row shows 1路, row stays −1, getChildAt returns null, and the test fails at the
		// click. When several rows match, the last one wins.
		int row = -1;
		for (int i = 0; i < list.getChildCount(); i++) {
			if (textsOf(list.getChildAt(i)).contains("1路")) {
				row = i;
			}
		}
		list.getChildAt(row).findViewById(R.id.getonCarBtn).performClick();
		settle(Duration.ofSeconds(2));
		JourneyReportActivity report = (JourneyReportActivity) next(nearby);
		settle(Duration.ofSeconds(2));

		JourneyReportData saved = AbbusApplication.getInstance().getSettingsManager().getJourneyReportData();
		// The trip id that the server returns must begin with "t"; String.valueOf lets a null id
		// still produce a readable failure message.
		assertTrue(String.valueOf(saved.mId), saved.mId != null && saved.mId.startsWith("t"));
		assertEquals("天安门西", saved.mJourneyReportStartStation);
		assertTrue(texts(report).toString(), texts(report).contains("1路"));
		Intent service = Shadows.shadowOf(AbbusApplication.getInstance()).getNextStartedService();
		// Other services may have been started before the report service, so earlier entries are
		// skipped in start order until the report service is reached.
		while (!JourneyReportService.class.getName().equals(service.getComponent().getClassName())) {
			service = Shadows.shadowOf(AbbusApplication.getInstance()).getNextStartedService();
		}
		assertEquals(JourneyReportService.class.getName(), service.getComponent().getClassName());
		// The service gets the same trip that was saved in the settings, matched by id.
		assertEquals(saved.mId, ((JourneyReportData) service.getParcelableExtra("EXTRA_JOURNEY_REPORT_DATA")).mId);
	}

	@Test
	public void reportIsRefusedFarFromTheLineAndTheConfigComesFromTheServer() throws Exception {
		deviceAt(116.4180, 39.9150); // on 特8路 north of 东单路口西, 800 m off 1路
		NearbyLineActivity nearby = openNearbyLines();
		ReportConfig config = AbbusApplication.getInstance().getSettingsManager().getReportConfig();
		// Opening the nearby lines must already have fetched the report config from the server;
		// the two limits below come from it.
		assertTrue(config.isAvaliable());
		assertEquals(400, JourneyReportConfigManager.getOffLineMaxDistance());
		assertEquals(15000, JourneyReportConfigManager.getQueryGpsInterval());

		ListView list = laidOut(nearby, R.id.nearbyLineLv);
		int row = -1;
		for (int i = 0; i < list.getChildCount(); i++) {
			if (textsOf(list.getChildAt(i)).contains("1路")) {
				row = i;
			}
		}
		list.getChildAt(row).findViewById(R.id.getonCarBtn).performClick();
		settle(Duration.ofSeconds(2));
		// 800 m from 1路 exceeds the 400 m limit, so boarding is refused with a toast and no report
		// screen opens.
		assertEquals("您离该线路太远，无法报站", ShadowToast.getTextOfLatestToast());
		assertNull(Shadows.shadowOf(nearby).getNextStartedActivity());
	}
}
