package com.draronia.abbus.journeyreport;

import static com.draronia.abbus.support.AppTestSupport.launch;
import static com.draronia.abbus.support.AppTestSupport.settle;
import static com.draronia.abbus.support.AppTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.ViewGroup;
import android.widget.ListView;

import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.bus.MainActivity;
import com.draronia.abbus.bus.R;
import com.draronia.abbus.communityreport.ChooseReportLineActivity;
import com.draronia.abbus.journeyreport.GetJourneyReportDataTask.GetJourneyReportDataTaskParams;
import com.draronia.abbus.realdatabus.BusOnLine;
import com.draronia.abbus.realdatabus.RealTimeData;
import com.draronia.abbus.support.AppTestSupport;
import com.draronia.abbus.transfer.TransferTab;
import com.draronia.abbus.types.POI;
import com.draronia.stubserver.TransitData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

/** Job 4 on the road: the report service follows the device along the line, reports to the server, and stops. */
@RunWith(RobolectricTestRunner.class)
public class JourneyReportRideTest {

	static final double[] TIANANMEN_WEST = { 116.3912, 39.9070 };
	static final double[] TIANANMEN_EAST = { 116.4017, 39.9075 };
	static final double[] QIANMEN_EAST = { 116.3980, 39.8990 };
	static final double[] BEIJING_STATION_EAST = { 116.4270, 39.9025 };

	private static ServiceController<JourneyReportService> sRunning;

	/** A report still running when a test ends is stopped as the app stops it (its locator is static, kept across tests). */
	@After
	public void tearDown() throws Exception {
		if (sRunning != null && !Shadows.shadowOf(sRunning.get()).isStoppedBySelf()) {
			JourneyReportService.actionStopOfReport(AbbusApplication.getInstance());
			sRunning.withIntent(nextService("ACTION_STOP_OF_REPORT")).startCommand(0, 9);
			settle(Duration.ofSeconds(1));
		}
		sRunning = null;
	}

	@Before
	public void setUp() {
		AppTestSupport.startServer();
		AbbusApplication.getInstance().getSettingsManager().setCity("北京");
	}

	/** The device's GPS now reads this point, dated by the device's clock (the report service's locator asks it at each tick). */
	static void gpsAt(double lon, double lat) {
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLongitude(lon);
		here.setLatitude(lat);
		here.setAccuracy(10);
		here.setTime(ShadowSystem.currentTimeMillis());
		LocationManager lm = (LocationManager) AbbusApplication.getInstance().getSystemService(Context.LOCATION_SERVICE);
		Shadows.shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
	}

	/** Boards the line at the stop from the nearby lines: the report screen and the service it started. */
	static JourneyReportActivity board(String line, double[] stop) throws Exception {
		gpsAt(stop[0], stop[1]);
		Shadows.shadowOf((LocationManager) AbbusApplication.getInstance().getSystemService(Context.LOCATION_SERVICE))
				.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		JourneyReportJobsTest.locatorFindsTheDevice();
		NearbyLineActivity nearby = JourneyReportJobsTest.openNearbyLines();
		ListView list = JourneyReportJobsTest.laidOut(nearby, R.id.nearbyLineLv);
		for (int i = 0; i < list.getChildCount(); i++) {
			if (JourneyReportJobsTest.textsOf(list.getChildAt(i)).contains(line)) {
				list.getChildAt(i).findViewById(R.id.getonCarBtn).performClick();
			}
		}
		settle(Duration.ofSeconds(2));
		JourneyReportActivity report = (JourneyReportActivity) JourneyReportJobsTest.next(nearby);
		settle(Duration.ofSeconds(2));
		return report;
	}

	static Intent nextService(String action) {
		Intent service;
		do {
			service = Shadows.shadowOf(AbbusApplication.getInstance()).getNextStartedService();
		} while (service != null && !(JourneyReportService.class.getName().equals(service.getComponent().getClassName())
				&& (action == null || action.equals(service.getAction()))));
		return service;
	}

	/** The service runs as the system runs it: created, given the start command, and listed as running. */
	static ServiceController<JourneyReportService> run(Intent start) {
		ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
		info.service = new ComponentName(AbbusApplication.getInstance(), JourneyReportService.class);
		ActivityManager am = (ActivityManager) AbbusApplication.getInstance().getSystemService(Context.ACTIVITY_SERVICE);
		Shadows.shadowOf(am).setServices(Collections.singletonList(info));
		sRunning = Robolectric.buildService(JourneyReportService.class, start).create().startCommand(0, 1);
		return sRunning;
	}

	/**
	 * Rides straight from one stop towards the next, `metres` a tick, the fix `north` degrees north of that way as a GPS
	 * gives it. Each tick lets the service's 15 s poll run and a second of the wall clock pass (the fixes are dated by
	 * the wall clock).
	 */
	static void ride(double[] from, double[] to, double north, int ticks, double metres) throws Exception {
		float[] way = new float[1];
		Location.distanceBetween(from[1], from[0], to[1], to[0], way);
		for (int k = 1; k <= ticks; k++) {
			double f = Math.min(1, k * metres / way[0]);
			gpsAt(from[0] + (to[0] - from[0]) * f, from[1] + north + (to[1] - from[1]) * f);
			Thread.sleep(1000);
			settle(Duration.ofSeconds(15));
		}
	}

	/** The buses the server now lists coming to 东单路口西 on 1路, as the app's request reads them. */
	static List<BusOnLine> busesTo东单() throws Exception {
		GetJourneyReportDataTaskParams params = new GetJourneyReportDataTaskParams();
		params.mCity = "北京";
		params.mStationAndLineNameStr = "东单路口西@1路";
		RealTimeData data = AbbusApplication.getInstance().getHttpRequester().getJourneyReportList(params);
		return data.mBusOnLineList;
	}

	@Test
	public void rideReportsTheBusThenGettingOffEndsTheTripWithItsRecord() throws Exception {
		JourneyReportActivity report = board("1路", TIANANMEN_WEST);
		ServiceController<JourneyReportService> service = run(nextService(null));
		ride(TIANANMEN_WEST, TIANANMEN_EAST, 0.000135, 22, 10);
		// Moving along the line at bus speed the service reports: riders' buses are listed by the server.
		assertTrue(busesTo东单().stream().anyMatch(b -> b.getUserType() == 1));
		JourneyReportData riding = AbbusApplication.getInstance().getSettingsManager().getJourneyReportData();
		assertEquals("天安门东", riding.mUserCurrentPosition.mNextStation.mStationName);

		// 下车: confirm, the service gets its stop command, and the trip's record comes up.
		report.getWindow().getDecorView().findViewWithTag("finish").performClick();
		settle(Duration.ZERO);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		settle(Duration.ZERO);
		service.withIntent(nextService("ACTION_STOP_OF_REPORT")).startCommand(0, 2);
		settle(Duration.ofSeconds(2));
		GreenTripRecordActivity record = (GreenTripRecordActivity) JourneyReportJobsTest.next(report);
		settle(Duration.ofSeconds(2));
		assertTrue(Shadows.shadowOf(service.get()).isStoppedBySelf());
		List<String> shown = texts(record);
		assertTrue(shown.toString(), shown.contains("未登录"));
		assertTrue(shown.toString(), shown.contains("0.2")); // km gone
		// The trip is committed: the server no longer lists the rider's bus.
		assertTrue(busesTo东单().stream().noneMatch(b -> b.getUserType() == 1));
	}

	/** Riding 52路 from 前门东 towards 北京站东 (2.5 km), 11 m off the straight way, 670 m on: the report goes on. */
	@Test
	public void rideAlongALongStretchStaysOnTheLine() throws Exception {
		JourneyReportActivity report = board("52路", QIANMEN_EAST);
		run(nextService(null));
		ride(QIANMEN_EAST, BEIJING_STATION_EAST, 0.0001, 48, 14);
		assertFalse(ShadowToast.getTextOfLatestToast(), report.isFinishing());
	}

	/** The views of the screen showing exactly that text, in layout order. */
	static List<android.view.View> withText(android.view.View root, String text, List<android.view.View> found) {
		if (root instanceof android.widget.TextView && text.equals(((android.widget.TextView) root).getText().toString())) {
			found.add(root);
		}
		if (root instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) root).getChildCount(); i++) {
				withText(((android.view.ViewGroup) root).getChildAt(i), text, found);
			}
		}
		return found;
	}

	@Test
	public void theMapShowsTheWayToTheChosenStop() throws Exception {
		JourneyReportActivity report = board("1路", TIANANMEN_WEST);
		ServiceController<JourneyReportService> service = run(nextService(null));
		// 东单路口西, the third stop from here, is where the rider gets off.
		withText(report.getWindow().getDecorView(), "设为下车站", new java.util.ArrayList<android.view.View>()).get(2)
				.performClick();
		settle(Duration.ZERO);
		service.withIntent(nextService("ACTION_UPDATE_REPORT")).startCommand(0, 2);
		ride(TIANANMEN_WEST, TIANANMEN_EAST, 0.000135, 3, 10);

		withText(report.getWindow().getDecorView(), "地图", new java.util.ArrayList<android.view.View>()).get(0).performClick();
		Activity map = JourneyReportJobsTest.next(report);
		assertEquals(JourneyReportMapActivity.class, map.getClass());
		List<String> shown = texts(map);
		assertTrue(shown.toString(), shown.contains("距下车站："));
		assertTrue(shown.toString(), shown.contains("2")); // stops still to go
		assertTrue(shown.toString(), shown.stream().anyMatch(s -> s.matches("2\\.\\d"))); // km to go
		assertTrue(shown.toString(), shown.stream().anyMatch(s -> s.matches("\\d\\d:\\d\\d"))); // expected arrival
	}

	/** The first plan between two stations, searched from the transfer tab as MainActivity hosts it; its detail. */
	static Activity firstPlan(String from, String to, String title) throws Exception {
		TransferTab tab = (TransferTab) launch(
				AppTestSupport.currentTabIntent(Robolectric.buildActivity(MainActivity.class).setup().get()));
		TransitData.City bj = TransitData.city("北京");
		tab.exchageReSearch(new POI(from, bj.stations.get(from).xy(), 0), new POI(to, bj.stations.get(to).xy(), 0));
		Activity list = JourneyReportJobsTest.next(tab);
		settle(Duration.ofSeconds(2));
		ViewGroup first = (ViewGroup) ((ViewGroup) list.findViewById(R.id.listview)).getChildAt(0);
		assertTrue(JourneyReportJobsTest.textsOf(first).toString(), JourneyReportJobsTest.textsOf(first).contains(title));
		first.performClick();
		Activity detail = JourneyReportJobsTest.next(list);
		settle(Duration.ofSeconds(2));
		return detail;
	}

	/** Job 5: a plan whose first ride two lines share; its report entry asks which bus, and the pick is reported. */
	@Test
	public void sharedRideAsksWhichBusThenReportsThePick() throws Exception {
		JourneyReportJobsTest.deviceAt(116.3737, 39.9072); // at 西单路口东
		Activity detail = firstPlan("西单路口东", "天安门西", "1路/52路");

		AppTestSupport.click(detail, "报站");
		settle(Duration.ofSeconds(1));
		Activity choose = JourneyReportJobsTest.next(detail);
		assertEquals(ChooseReportLineActivity.class, choose.getClass());
		ListView lines = JourneyReportJobsTest.laidOut(choose, R.id.chooseReportLineLv);
		List<String> shown = texts(choose);
		assertTrue(shown.toString(), shown.containsAll(List.of("1路", "老山公交场站-四惠枢纽站", "52路", "北京西站南广场-北京站东")));
		lines.performItemClick(lines.getChildAt(1), 1, 1);
		settle(Duration.ofSeconds(2));
		JourneyReportActivity report = (JourneyReportActivity) JourneyReportJobsTest.next(choose);
		assertTrue(texts(report).toString(), texts(report).contains("52路"));
		assertEquals("天安门西", report.getIntent().<JourneyReportData>getParcelableExtra("EXTRA_JOURNEY_REPORT_DATA")
				.getJourneyReportEndStation());
	}

	/** The report entry of a plan refuses a subway ride where the rider stands, and a plan too far to board. */
	@Test
	public void transferEntryRefusesSubwayRideAndFarAwayPlan() throws Exception {
		JourneyReportJobsTest.deviceAt(116.1780, 39.9260); // at 苹果园, where only the subway runs
		Activity detail = firstPlan("苹果园", "天安门东", "地铁1号线→1路");
		AppTestSupport.click(detail, "报站");
		settle(Duration.ofSeconds(1));
		assertEquals(detail.getString(R.string.subway_can_not_journey_report), ShadowToast.getTextOfLatestToast());

		JourneyReportJobsTest.deviceAt(116.4017, 39.9075); // at 天安门东, 2.4 km from where the bus is boarded
		AppTestSupport.click(detail, "报站");
		settle(Duration.ofSeconds(1));
		assertEquals(detail.getString(R.string.far_away_from_line), ShadowToast.getTextOfLatestToast());
		assertEquals(null, Shadows.shadowOf(detail).getNextStartedActivity());
	}
}
