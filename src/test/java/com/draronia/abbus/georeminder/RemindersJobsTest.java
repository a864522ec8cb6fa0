/*
 * Walks the reminder list from the self tab in one long test, since each step reads what the last
 * one saved. It adds a station through a handed-back picker result, changes the notify distance
 * and the ring type in their popups, shows the distance and the map once a tracked position
 * exists, and deletes after a confirmation. The static helpers savedReminders, clickGridOption,
 * row and text are shared with the other reminder tests, which read the saved table and the list
 * rows through them.
 */
package com.draronia.abbus.georeminder;

import static com.draronia.abbus.support.AppTestSupport.launch;
import static com.draronia.abbus.support.AppTestSupport.settle;
import static com.draronia.abbus.support.AppTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.bus.R;
import com.draronia.abbus.self.SelfActivity;
import com.draronia.abbus.support.AppTestSupport;
import com.draronia.abbus.transfer.POIProviderActivity;
import com.draronia.abbus.transfer.ReminderProviderActivity;
import com.draronia.abbus.types.POI;
import com.draronia.georeminder.ReminderContracts;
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
import java.util.ArrayList;
import java.util.List;

/** Job 1: managing the arrival reminders from the "我" tab. */
@RunWith(RobolectricTestRunner.class)
public class RemindersJobsTest {

	private AbbusApplication mApp;

	@Before
	public void setUp() {
		// The self tab and the reminder screens are launched against the stub server, which setUp
		// starts first.
		AppTestSupport.startServer();
		mApp = AbbusApplication.getInstance();
		mApp.getSettingsManager().setCity("北京");
	}

	@Test
	public void manageRemindersFromTheSelfTab() throws Exception {
		TransitData.Station station = TransitData.city("北京").lines.get(0).stations.get(2);
		Activity self = launch(new Intent(mApp, SelfActivity.class));
		settle(Duration.ofSeconds(1));
		// The option is found by its visible label, not by its position in the grid.
		clickGridOption((GridView) self.findViewById(R.id.self_grid), mApp.getString(R.string.busstop_reminders));
		RemindersActivity reminders = (RemindersActivity) launch(Shadows.shadowOf(self).getNextStartedActivity());
		settle(Duration.ofSeconds(1));
		// Before anything is added, the list shows the default 500 m distance and the plain ring
		// type.
		assertTrue(texts(reminders).contains("提前500米"));
		assertTrue(texts(reminders).contains("铃声"));

		// Add by station: the action bar's button, the dialog's first item, the station picker.
		((ViewGroup) reminders.findViewById(R.id.actionbar_buttons)).getChildAt(0).performClick();
		// Item 0 of the add dialog starts the station picker for a result.
		Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ShadowActivity.IntentForResult pick = Shadows.shadowOf(reminders).getNextStartedActivityForResult();
		Activity picker = launch(pick.intent);
		assertEquals(ReminderProviderActivity.class, picker.getClass());
		// The picker is not driven; the test hands back the POI it would return, under
		// REBACK_EXTRA.
		Intent picked = new Intent().putExtra(POIProviderActivity.REBACK_EXTRA,
				new POI(station.name, station.xy(), POI.POI_TYPE_BUS, "", 0));
		Shadows.shadowOf(reminders).receiveResult(pick.intent, Activity.RESULT_OK, picked);
		settle(Duration.ofSeconds(1));
		assertEquals(mApp.getString(R.string.reminder_set_success), ShadowToast.getTextOfLatestToast());
		List<ReminderInfo> saved = savedReminders();
		assertEquals(1, saved.size());
		assertEquals(station.name, saved.get(0).mTitle);
		assertEquals(1, saved.get(0).mState);
		assertEquals(500, saved.get(0).mNotifyDistance);
		// No delta here: the station path stores the same truncated microdegrees as this cast.
		assertEquals((int) (station.lat * 1e6), saved.get(0).mLatE6);
		// Fails the test if no visible row carries the station's name.
		View row = row(reminders, station.name);
		// No position has been tracked yet, so the row shows the fetching text.
		assertTrue(texts(reminders).contains("距离获取中..."));

		// The distance setting rewrites every reminder.
		reminders.findViewById(R.id.sp_reminder_length).performClick();
		AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
		ListView choices = (ListView) Shadows.shadowOf(popup).getView();
		// List position 1 is stored as distance index 0, which means 300 m, and the new value is
		// written into every saved row, here the only one.
		choices.performItemClick(null, 1, 0);
		settle(Duration.ofSeconds(1));
		assertEquals(0, mApp.getSettingsManager().getReminderDistanceIndex());
		assertEquals(300, savedReminders().get(0).mNotifyDistance);
		assertTrue(texts(reminders).contains("提前300米"));

		// Ringing types go through the ringtone picker; the picked sound is kept for the alert.
		reminders.findViewById(R.id.sp_reminder_choose_voice).performClick();
		((ListView) Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).performItemClick(null, 3, 0);
		// Ring position 3, stored as type index 2, needs a sound, so the ringtone picker is
		// started for a result.
		ShadowActivity.IntentForResult ring = Shadows.shadowOf(reminders).getNextStartedActivityForResult();
		assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, ring.intent.getAction());
		// Any content URI will do; it is only compared with what the reminder manager keeps.
		Uri song = Uri.parse("content://media/internal/audio/media/7");
		Shadows.shadowOf(reminders).receiveResult(ring.intent, Activity.RESULT_OK,
				new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, song));
		assertEquals(2, mApp.getSettingsManager().getReminderTypeIndex());
		assertEquals(song, mApp.getReminderManager().getReminderSong());
		assertTrue(texts(reminders).contains("铃声加振动"));

		// Once the service has saved a position 1 km away, the row shows the distance and the map.
		ContentValues tracker = new ContentValues();
		// A tracker row stores loc as "latE6,lonE6". 0.009° of latitude is about 1.0 km north of
		// the station, so the row is expected to read 还有1…公里.
		tracker.put("loc", (int) ((station.lat + 0.009) * 1e6) + "," + (int) (station.lon * 1e6));
		tracker.put("date_created", System.currentTimeMillis());
		mApp.getContentResolver().insert(ReminderContracts.Trackers.CONTENT_URI, tracker);
		// After the wait the row is looked up again, since the earlier view may have been replaced
		// when the list refreshed.
		settle(Duration.ofSeconds(16));
		row = row(reminders, station.name);
		String left = text(row, R.id.tv_reminder_left_length);
		assertTrue(left, left.startsWith("还有1") && left.endsWith("公里"));
		row.findViewById(R.id.tv_reminder_map).performClick();
		Activity map = launch(Shadows.shadowOf(reminders).getNextStartedActivity());
		assertEquals(ReminderMapActivity.class, map.getClass());
		// The map screen is titled with the 提醒- prefix and the station's name.
		assertEquals("提醒-" + station.name, map.getTitle().toString());

		// Deleting asks first, then empties the list and the table.
		row.findViewById(R.id.iv_reminder_delete).performClick();
		// Nothing is deleted until the dialog's positive button is clicked.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle(Duration.ofSeconds(1));
		assertTrue(savedReminders().isEmpty());
		assertFalse(texts(reminders).contains(station.name));
	}

	/**
	 * Reads every saved reminder through the reminder manager's cursor and closes the cursor
	 * before returning; rows keep the cursor's order.
	 */
	static List<ReminderInfo> savedReminders() {
		android.database.Cursor c = AbbusApplication.getInstance().getReminderManager().queryAllReminders();
		List<ReminderInfo> list = ReminderInfo.createListFromCursor(c);
		c.close();
		return list;
	}

	/**
	 * Renders each grid cell with getView and clicks the first one whose texts include name; fails
	 * the test when none does.
	 */
	static void clickGridOption(GridView grid, String name) {
		ListAdapter adapter = grid.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			List<String> texts = new ArrayList<String>();
			AppTestSupport.collectTexts(adapter.getView(i, null, grid), texts);
			if (texts.contains(name)) {
				grid.performItemClick(null, i, adapter.getItemId(i));
				return;
			}
		}
		throw new AssertionError("no option " + name);
	}

	/** The list row that shows the station. */
	static View row(Activity activity, String station) {
		// Only the list's current children are searched, so a row scrolled out of view is reported
		// as missing.
		ListView list = (ListView) activity.findViewById(android.R.id.list);
		for (int i = 0; i < list.getChildCount(); i++) {
			View child = list.getChildAt(i);
			View name = child.findViewById(R.id.stationTv);
			// Children without a stationTv are skipped.
			if (name != null && station.equals(((android.widget.TextView) name).getText().toString())) {
				return child;
			}
		}
		throw new AssertionError("no row for " + station);
	}

	/**
	 * Reads the text of a TextView inside a row; it throws if the id is absent or is not a
	 * TextView.
	 */
	static String text(View row, int id) {
		return ((android.widget.TextView) row.findViewById(id)).getText().toString();
	}
}
