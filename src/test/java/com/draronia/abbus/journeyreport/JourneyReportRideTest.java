package com.draronia.abbus.journeyreport;

import static com.draronia.abbus.support.AppTestSupport.launch;
import static com.draronia.abbus.support.AppTestSupport.settle;
import static com.draronia.abbus.support.AppTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ListView;

import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.bus.R;
import com.draronia.abbus.journeyreport.GetJourneyReportDataTask.GetJourneyReportDataTaskParams;
import com.draronia.abbus.realdatabus.BusOnLine;
import com.draronia.abbus.realdatabus.RealTimeData;
import com.draronia.abbus.support.AppTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.Collections;
import java.util.List;

/** Job 4 on the road: the report service follows the device along the line, reports to the server, and stops. */
@RunWith(RobolectricTestRunner.class)
public class JourneyReportRideTest {

	static final double[] TIANANMEN_WEST = { 116.3912, 39.9070 };
	static final double[] TIANANMEN_EAST = { 116.4017, 39.9075 };

	@Before
	public void setUp() {
		AppTestSupport.startServer();
		AbbusApplication.getInstance().getSettingsManager().setCity("北京");
	}

	/** The device's GPS now reads this point (the report service's locator asks it at each tick). */
	static void gpsAt(double lon, double lat) {
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLongitude(lon);
		here.setLatitude(lat);
		here.setAccuracy(10);
		LocationManager lm = (LocationManager) AbbusApplication.getInstance().getSystemService(Context.LOCATION_SERVICE);
		Shadows.shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
	}

	/** Boards 1路 at 天安门西 from the nearby lines: the report screen and the service it started. */
	static JourneyReportActivity board() throws Exception {
		JourneyReportJobsTest.deviceAt(TIANANMEN_WEST[0], TIANANMEN_WEST[1]);
		NearbyLineActivity nearby = JourneyReportJobsTest.openNearbyLines();
		ListView list = JourneyReportJobsTest.laidOut(nearby, R.id.nearbyLineLv);
		for (int i = 0; i < list.getChildCount(); i++) {
			if (JourneyReportJobsTest.textsOf(list.getChildAt(i)).contains("1路")) {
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
		return Robolectric.buildService(JourneyReportService.class, start).create().startCommand(0, 1);
	}

	/** Rides east along 1路 from 天安门西 towards 天安门东, `metres` every 15 s tick. */
	static void ride(int ticks, double metres) throws Exception {
		double step = metres / 900.0; // 天安门西 to 天安门东 is about 900 m
		for (int k = 1; k <= ticks; k++) {
			double f = Math.min(1, k * step);
			gpsAt(TIANANMEN_WEST[0] + (TIANANMEN_EAST[0] - TIANANMEN_WEST[0]) * f,
					TIANANMEN_WEST[1] + (TIANANMEN_EAST[1] - TIANANMEN_WEST[1]) * f);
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
		JourneyReportActivity report = board();
		ServiceController<JourneyReportService> service = run(nextService(null));
		ride(5, 130);
		// Moving along the line at bus speed the service reports: riders' buses are listed by the server.
		assertTrue(busesTo东单().stream().anyMatch(b -> b.getUserType() == 1));
		JourneyReportData shown = AbbusApplication.getInstance().getSettingsManager().getJourneyReportData();
		assertEquals("天安门东", shown.mUserCurrentPosition.mNextStation.mStationName);
		System.out.println(texts(report));

		// 下车: confirm, the service gets its stop command, and the trip's record comes up.
		report.getWindow().getDecorView().findViewWithTag("finish").performClick();
		settle(Duration.ZERO);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		settle(Duration.ZERO);
		service.withIntent(nextService("ACTION_STOP_OF_REPORT")).startCommand(0, 2);
		settle(Duration.ofSeconds(2));
		GreenTripRecordActivity record = (GreenTripRecordActivity) JourneyReportJobsTest.next(report);
		settle(Duration.ofSeconds(2));
		System.out.println(texts(record));
		assertTrue(busesTo东单().stream().noneMatch(b -> b.getUserType() == 1));
	}
}
