/*
 * Drives the arrival-reminder flow under Robolectric. addRunningReminder stores a reminder through
 * ReminderUtils and captures the service start that the add queues, and each test replays that
 * intent into a ReminderService built by Robolectric. The first test feeds a GPS fix near the
 * station, then checks the saved row, the tracked location, the alert, the notice screen and its
 * close button in that order, because each step reads what the one before left behind. The second
 * test lets the clock run with no fix and checks the reminder's state and the failure
 * notification.
 */
package com.draronia.abbus.georeminder;

import static com.draronia.abbus.support.AppTestSupport.launch;
import static com.draronia.abbus.support.AppTestSupport.settle;
import static com.draronia.abbus.support.AppTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.bus.R;
import com.draronia.abbus.types.ReminderData;
import com.draronia.georeminder.ReminderInfo;
import com.draronia.georeminder.ReminderService;
import com.draronia.stubserver.TransitData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNotificationManager;

import java.time.Duration;
import java.util.List;

/** Job 3: the reminder service follows the device's location and the receiver alerts the user. */
@RunWith(RobolectricTestRunner.class)
public class GeofenceJobsTest {

	private AbbusApplication mApp;
	private TransitData.Station mStation;

	@Before
	public void setUp() {
		// No server call is made here; the timeout test runs in its own sandbox, which could not bind the port again.
		mApp = AbbusApplication.getInstance();
		mApp.getSettingsManager().setCity("北京");
		// The third station of the first Beijing line in the stub data; both tests place the
		// reminder, and the fix, relative to it.
		mStation = TransitData.city("北京").lines.get(0).stations.get(2);
		// Both location permissions are granted before any service is built, and started services
		// are cleared so that getNextStartedService in addRunningReminder returns this test's
		// start rather than an earlier one.
		Shadows.shadowOf(mApp).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		Shadows.shadowOf(mApp).clearStartedServices();
	}

	/** A running reminder for the station, added as the screens add it; returns the service's start. */
	private Intent addRunningReminder() {
		ReminderData data = new ReminderData();
		data.setStopName(mStation.name);
		data.setLineName("1路");
		// Coordinates are kept as integer microdegrees: a latitude of 39.9 becomes 39900000, and
		// the cast truncates rather than rounds.
		data.setCoordLat((int) (mStation.lat * 1e6));
		data.setCoordLong((int) (mStation.lon * 1e6));
		data.setAddTime(System.currentTimeMillis());
		data.setStations("0站");
		// State 1 is what the saved row still reports while the service runs, as the timeout test
		// checks after 20 minutes.
		data.setState(1);
		data.setNotifyDistance(500);
		data.setType(2);
		data.setStationType(1);
		// Fails early if the add was refused, before the test looks for the started service.
		assertEquals(R.string.reminder_set_success, ReminderUtils.getAddReminderDesc(ReminderUtils.addReminder(data)));
		// Reads the start that addReminder queued; setUp's clearStartedServices makes it the first
		// one in the queue.
		Intent start = Shadows.shadowOf(mApp).getNextStartedService();
		assertEquals(ReminderService.class.getName(), start.getComponent().getClassName());
		return start;
	}

	@Test
	public void arrivingNearTheStationAlertsAndOpensTheNotice() throws Exception {
		Intent start = addRunningReminder();
		LocationManager lm = (LocationManager) mApp.getSystemService(Context.LOCATION_SERVICE);
		Shadows.shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		// 0.002° of latitude is about 0.002 × 111 km ≈ 222 m. That is inside the 500 m notify
		// distance and within the 200–250 m bounds asserted below.
		fix.setLatitude(mStation.lat + 0.002);
		fix.setLongitude(mStation.lon);
		fix.setTime(System.currentTimeMillis());
		// The fix is simulated before the service is created, so it is already the provider's
		// latest location when the service starts.
		Shadows.shadowOf(lm).simulateLocation(fix);

		// Replaying the captured intent with start id 1 runs the service as the system would after
		// addReminder.
		ServiceController<ReminderService> service = Robolectric.buildService(ReminderService.class, start)
				.create().startCommand(0, 1);
		settle(Duration.ofSeconds(1));

		List<ReminderInfo> saved = RemindersJobsTest.savedReminders();
		// After the alert fires, the row has moved from state 1 to state 2.
		assertEquals(2, saved.get(0).mState);
		assertTrue(String.valueOf(saved.get(0).mReminderDistance),
				saved.get(0).mReminderDistance > 200 && saved.get(0).mReminderDistance < 250);
		// The fix was kept as the latest tracked position.
		assertEquals(mStation.lat + 0.002, mApp.getReminderManager().getLatestLocation().getLatitude(), 1e-5);
		// No running reminder is left, so the service stops itself and ends the monitoring notice.
		assertTrue(Shadows.shadowOf(service.get()).isStoppedBySelf());

		NotificationManager nm = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
		ShadowNotificationManager shadowNm = Shadows.shadowOf(nm);
		// The alert is posted under the reminder's row id, cast to int; the same id is checked
		// again after the notice closes.
		Notification alert = shadowNm.getNotification((int) saved.get(0).mId);
		assertNotNull(alert);
		// The alert carries the sound held by the reminder manager, which RemindersJobsTest sets
		// through the ringtone picker.
		assertEquals(mApp.getReminderManager().getReminderSong(), alert.sound);
		Intent notice = Shadows.shadowOf(mApp).getNextStartedActivity();
		Activity noticeScreen = launch(notice);
		assertEquals(ReminderCompleteNotifyActivity.class, noticeScreen.getClass());
		assertTrue(texts(noticeScreen).contains(mStation.name));
		// The notice shows the same distance, in metres, that was saved in the row.
		assertTrue(texts(noticeScreen).contains("还有" + saved.get(0).mReminderDistance + "米"));

		// Closing the notice cancels the alert and opens the reminder list.
		noticeScreen.findViewById(R.id.closeIv).performClick();
		assertNull(shadowNm.getNotification((int) saved.get(0).mId));
		assertEquals(RemindersActivity.class.getName(),
				Shadows.shadowOf(noticeScreen).getNextStartedActivity().getComponent().getClassName());
	}

	/** The service's package is instrumented so that its clock follows the test's. */
	@Test
	@Config(instrumentedPackages = "com.draronia.georeminder")
	public void withoutAFixForHalfAnHourTheRemindersFail() throws Exception {
		Intent start = addRunningReminder();
		Robolectric.buildService(ReminderService.class, start).create().startCommand(0, 1);
		// At 20 minutes without a fix the reminder is still in state 1; by 32 minutes the
		// half-hour limit has passed and the row has state 3.
		settle(Duration.ofMinutes(20));
		assertEquals(1, RemindersJobsTest.savedReminders().get(0).mState);
		settle(Duration.ofMinutes(12));
		assertEquals(3, RemindersJobsTest.savedReminders().get(0).mState);
		NotificationManager nm = (NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE);
		// The failure notice is posted under id -2, not under a reminder's row id.
		Notification fail = Shadows.shadowOf(nm).getNotification(-2);
		assertNotNull(fail);
		assertEquals("长时间无法定位，到站提醒已停止", fail.tickerText.toString());
	}
}
