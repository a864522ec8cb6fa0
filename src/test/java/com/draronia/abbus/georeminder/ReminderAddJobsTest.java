/*
 * Covers adding reminders in three ways. One test walks the add-by-line path through the reminder
 * list, the line picker and the station screen, handing each activity result back by hand, since
 * Robolectric delivers none between screens. One test calls ReminderUtils directly to check its
 * refusal, limit, update and delete rules. One test checks that the station picker refuses a place
 * with no coordinates. setUp starts the stub server and picks Beijing, so the screens and
 * TransitData agree on the lines and stations.
 */
package com.draronia.abbus.georeminder;

import static com.draronia.abbus.support.AppTestSupport.launch;
import static com.draronia.abbus.support.AppTestSupport.settle;
import static com.draronia.abbus.support.AppTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.bus.R;
import com.draronia.abbus.line.LineProviderActivity;
import com.draronia.abbus.line.LineReminderInputActivity5_5_5;
import com.draronia.abbus.support.AppTestSupport;
import com.draronia.abbus.transfer.POIProviderConfig;
import com.draronia.abbus.transfer.ReminderProviderActivity;
import com.draronia.abbus.types.POI;
import com.draronia.abbus.types.ReminderData;
import com.draronia.georeminder.ReminderInfo;
import com.draronia.stubserver.TransitData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

/** Job 2: adding reminders (by line from the reminder list) and the rules ReminderUtils keeps. */
@RunWith(RobolectricTestRunner.class)
public class ReminderAddJobsTest {

	private AbbusApplication mApp;
	private TransitData.Line mLine;

	@Before
	public void setUp() {
		// The line search and the station lists load from the stub server, so the server must be
		// up before any screen is launched.
		AppTestSupport.startServer();
		mApp = AbbusApplication.getInstance();
		mApp.getSettingsManager().setCity("北京");
		mLine = TransitData.city("北京").lines.get(0);
	}

	@Test
	public void addRemindersByLineFromTheReminderList() throws Exception {
		RemindersActivity reminders = (RemindersActivity) launch(new Intent(mApp, RemindersActivity.class));
		settle(Duration.ofSeconds(1));
		((ViewGroup) reminders.findViewById(R.id.actionbar_buttons)).getChildAt(0).performClick();
		// Dialog item 1 leads to the line picker; item 0, used in RemindersJobsTest, leads to the
		// station picker.
		Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// The request is kept so that its intent can be passed back to receiveResult at the end.
		ShadowActivity.IntentForResult pickLine = Shadows.shadowOf(reminders).getNextStartedActivityForResult();
		Activity lines = launch(pickLine.intent);
		assertEquals(LineProviderActivity.class, lines.getClass());
		settle(Duration.ofSeconds(1));
		((EditText) lines.findViewById(R.id.lineEdit)).setText(mLine.name);
		// Two seconds let the typed line name produce suggestions before the list is read.
		settle(Duration.ofSeconds(2));
		ListView suggestions = (ListView) lines.findViewById(R.id.lineSuggestsWordsLv);
		assertTrue(suggestions.getAdapter().getCount() > 0);
		// Clicking suggestion 0 starts the station screen for that line as a for-result request.
		suggestions.performItemClick(null, 0, 0);
		ShadowActivity.IntentForResult pickStations = Shadows.shadowOf(lines).getNextStartedActivityForResult();
		Activity input = launch(pickStations.intent);
		assertEquals(LineReminderInputActivity5_5_5.class, input.getClass());
		settle(Duration.ofSeconds(2));

		// The user ticks the last two stations and adds them.
		ListView stations = (ListView) input.findViewById(R.id.stationLv);
		ListAdapter adapter = stations.getAdapter();
		// The adapter may hold more rows than the line has stations, hence the >= check; its first
		// n rows are taken to be the stations in line order.
		int n = mLine.stations.size();
		assertTrue(adapter.getCount() >= n);
		// The add button stays disabled until at least one station is ticked.
		assertFalse(input.findViewById(R.id.add_reminder).isEnabled());
		// i takes the values n−2 and n−1; with 12 stations that is rows 10 and 11. Each row is
		// built by getView and clicked to tick it.
		for (int i = n - 2; i < n; i++) {
			adapter.getView(i, null, stations).performClick();
		}
		assertTrue(input.findViewById(R.id.add_reminder).isEnabled());
		input.findViewById(R.id.add_reminder).performClick();
		assertTrue(input.isFinishing());
		// The station screen's result goes to the line screen, which then finishes and hands its
		// own result on to the reminder list.
		Shadows.shadowOf(lines).receiveResult(pickStations.intent, Shadows.shadowOf(input).getResultCode(),
				Shadows.shadowOf(input).getResultIntent());
		assertTrue(lines.isFinishing());
		Shadows.shadowOf(reminders).receiveResult(pickLine.intent, Shadows.shadowOf(lines).getResultCode(),
				Shadows.shadowOf(lines).getResultIntent());
		settle(Duration.ofSeconds(1));
		assertEquals("添加成功", ShadowToast.getTextOfLatestToast());

		List<ReminderInfo> saved = RemindersJobsTest.savedReminders();
		assertEquals(2, saved.size());
		// Saved rows come back in the order the stations were ticked, so row i matches station
		// n−2+i.
		for (int i = 0; i < 2; i++) {
			TransitData.Station station = mLine.stations.get(n - 2 + i);
			assertEquals(station.name, saved.get(i).mTitle);
			// Reminders added by line are saved with type 1, while the test's own ReminderData
			// sets type 2.
			assertEquals(1, saved.get(i).mType);
			assertEquals(1, saved.get(i).mState);
			// A delta of 1 allows one microdegree of difference between the app's conversion and
			// this cast.
			assertEquals((int) (station.lat * 1e6), saved.get(i).mLatE6, 1);
			assertTrue(texts(reminders).contains(station.name));
		}
	}

	/**
	 * Builds a reminder with coordinates, distance, state and types for a station; unlike the one
	 * in GeofenceJobsTest, it sets no line name and no stations text.
	 */
	private ReminderData reminder(TransitData.Station station) {
		ReminderData data = new ReminderData();
		data.setStopName(station.name);
		data.setCoordLat((int) (station.lat * 1e6));
		data.setCoordLong((int) (station.lon * 1e6));
		data.setAddTime(System.currentTimeMillis());
		data.setState(1);
		data.setNotifyDistance(500);
		data.setType(2);
		data.setStationType(1);
		return data;
	}

	@Test
	public void addingKeepsToTenRemindersAndNeedsCoordinates() {
		// Copies the city's stations into a list so they can be taken by index, in the map's
		// iteration order.
		List<TransitData.Station> all = new java.util.ArrayList<TransitData.Station>(
				TransitData.city("北京").stations.values());
		// Eleven distinct stations are needed: ten to reach the limit and one to be refused.
		assertTrue(all.size() >= 11);
		// A stop without coordinates is refused.
		ReminderData noXy = new ReminderData();
		// Only the stop name is set and no coordinates, so the add is refused with the
		// missing-coordinates message.
		noXy.setStopName(all.get(0).name);
		assertEquals(R.string.reminder_miss_xy_failed,
				ReminderUtils.getAddReminderDesc(ReminderUtils.addReminder(noXy)));
		for (int i = 0; i < 10; i++) {
			assertEquals(R.string.reminder_set_success,
					ReminderUtils.getAddReminderDesc(ReminderUtils.addReminder(reminder(all.get(i)))));
		}
		assertEquals(10, ReminderUtils.queryRemindersCount());
		// The eleventh is refused; the same stop again only updates its row.
		assertEquals(R.string.reminder_enough_failed,
				ReminderUtils.getAddReminderDesc(ReminderUtils.addReminder(reminder(all.get(10)))));
		// This is the same stop as the fourth reminder but with a new distance, so addReminder
		// rewrites that row instead of adding one, and the count stays at 10.
		ReminderData again = reminder(all.get(3));
		again.setNotifyDistance(1000);
		assertEquals(R.string.reminder_alter_success,
				ReminderUtils.getAddReminderDesc(ReminderUtils.addReminder(again)));
		assertEquals(10, ReminderUtils.queryRemindersCount());
		// Index 3 still holds the updated stop, so the update keeps the row's position.
		assertEquals(1000, RemindersJobsTest.savedReminders().get(3).mNotifyDistance);
		assertTrue(ReminderUtils.isEqualReminderData(again, ReminderUtils.getAllReminders().get(3)));
		// Deleting by the stop's name.
		ReminderUtils.delReminder(all.get(3).name);
		// delReminder removes by stop name, not by id; one row goes, leaving 9.
		assertEquals(9, ReminderUtils.queryRemindersCount());
	}

	@Test
	public void stationPickerRefusesAPlaceWithoutCoordinates() throws Exception {
		// The second station of the first line; its xy() supplies the coordinates that the second
		// click passes.
		TransitData.Station station = TransitData.city("北京").lines.get(0).stations.get(1);
		POIProviderConfig config = new POIProviderConfig();
		config.mIsShowNearyby = false;
		config.mIsShowMap = false;
		config.mForceOnline = true;
		Intent intent = new Intent(mApp, ReminderProviderActivity.class).putExtra("TranfserInputConfig", config);
		ReminderProviderActivity picker = (ReminderProviderActivity) launch(intent);
		settle(Duration.ofSeconds(1));
		// A bare View carries the POI as its tag, and the picker acts on that tag; no list is
		// passed.
		View row = new View(picker);
		// An empty xy string: the picker shows the missing-coordinates toast and stays open.
		row.setTag(new POI(station.name, "", POI.POI_TYPE_BUS, "", 0));
		picker.onItemClick(null, row, 0, 0);
		assertEquals(mApp.getString(R.string.reminder_miss_xy_failed), ShadowToast.getTextOfLatestToast());
		assertFalse(picker.isFinishing());
		// The same station with coordinates from station.xy() is accepted, and the picker finishes
		// with RESULT_OK.
		row.setTag(new POI(station.name, station.xy(), POI.POI_TYPE_BUS, "", 0));
		picker.onItemClick(null, row, 0, 0);
		assertTrue(picker.isFinishing());
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(picker).getResultCode());
	}
}
