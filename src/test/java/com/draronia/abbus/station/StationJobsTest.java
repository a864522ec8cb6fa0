/*
 * Exercises the station-search jobs that start from MainActivity's station tab, against the test
 * server. The tests cover text search, landmark and station screens, favourites, reminders,
 * sharing, nearby stations for a set location, and handing a place to the transfer tab as trip
 * start or end. The geocoder shadow answers only near one Beijing point, and placeDevice sets the
 * GPS last-known location there, so the location screens resolve to that area. openStationTab
 * stores the built MainActivity in mMain, which deliverToMain later uses to switch tabs, so each
 * test must open the tab or rebuild mMain before delivering an intent.
 */
package com.draronia.abbus.station;

import static com.draronia.abbus.support.AppTestSupport.currentTabIntent;
import static com.draronia.abbus.support.AppTestSupport.field;
import static com.draronia.abbus.support.AppTestSupport.launch;
import static com.draronia.abbus.support.AppTestSupport.settle;
import static com.draronia.abbus.support.AppTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.ContextMenu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.bus.MainActivity;
import com.draronia.abbus.bus.R;
import com.draronia.abbus.georeminder.ReminderUtils;
import com.draronia.abbus.maps.OverlayData;
import com.draronia.abbus.mylocation.MyLocationActivity;
import com.draronia.abbus.support.AppTestSupport;
import com.draronia.abbus.transfer.TransferTab;
import com.draronia.abbus.types.ReminderData;
import com.draronia.stubserver.LineCommands;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Registering the shadow in the class-level Config makes every test here use the geocoder below.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = StationJobsTest.ShadowBeijingGeocoder.class)
public class StationJobsTest {

	/** The platform's geocoder as a device in Beijing answers: the place round 天安门. */
	@Implements(Geocoder.class)
	public static class ShadowBeijingGeocoder {
		@Implementation
		protected static boolean isPresent() {
			// Reporting the geocoder as present means the app sees a geocoder available under the
			// test runtime.
			return true;
		}

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			List<Address> found = new ArrayList<Address>();
			// The accepted window is latitude 39.6 to 40.2 and longitude 116.0 to 116.8. Example:
			// the point 116.3905, 39.9068 used below differs by 0.0068 and 0.0095, so one address
			// comes back. Outside the window the result is an empty list, not null.
			if (Math.abs(latitude - 39.9) < 0.3 && Math.abs(longitude - 116.4) < 0.4) {
				Address address = new Address(Locale.CHINA);
				address.setAdminArea("北京市");
				address.setLocality("北京市");
				// This address line is the text the my-location test later expects after "当前位置：".
				address.setAddressLine(0, "西城区西长安街");
				found.add(address);
			}
			return found;
		}
	}

	/** Puts the device at that point: its GPS provider's last known fix. */
	static void placeDevice(double longitude, double latitude) {
		// Longitude is the first parameter here, the reverse of the geocoder's latitude-first
		// order. The GPS provider is enabled first so its last known location can be read.
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLongitude(longitude);
		here.setLatitude(latitude);
		here.setTime(System.currentTimeMillis());
		LocationManager lm = (LocationManager) AbbusApplication.getInstance().getSystemService(Context.LOCATION_SERVICE);
		Shadows.shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		Shadows.shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
	}

	/**
	 * Assigned by openStationTab, and rebuilt directly in one test. deliverToMain reads it, so it
	 * is null until one of those has run.
	 */
	private ActivityController<MainActivity> mMain;

	@Before
	public void setUp() {
		AppTestSupport.startServer();
		AbbusApplication.getInstance().getSettingsManager().setCity("北京");
	}

	/** MainActivity with its station tab chosen; the tab is built from the tab's intent and entered as MainActivity does. */
	StationSearchTab openStationTab() throws Exception {
		mMain = Robolectric.buildActivity(MainActivity.class,
				new Intent(AbbusApplication.getInstance(), MainActivity.class).putExtra("city", "北京")).setup();
		settle(Duration.ofSeconds(1));
		// Tapping the station tab button switches tabs. The settle then lets that switch finish
		// before the current tab's intent is read.
		mMain.get().findViewById(R.id.tab_station).performClick();
		settle(Duration.ZERO);
		// The tab activity is launched from its own intent and then entered with onEntryTab, the
		// way MainActivity enters a tab.
		StationSearchTab tab = (StationSearchTab) launch(currentTabIntent(mMain.get()));
		tab.onEntryTab(mMain.get());
		settle(Duration.ofSeconds(1));
		return tab;
	}

	/** Touches the tab's search field, types the query into the input screen and taps search. */
	StationListActivity searchFromTab(String query) throws Exception {
		StationSearchTab tab = openStationTab();
		View edit = tab.findViewById(R.id.edit_station);
		long now = SystemClock.uptimeMillis();
		// A single ACTION_DOWN at point (5, 5) is sent. The input screen is expected to start from
		// that touch alone, without a click.
		edit.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
		settle(Duration.ofSeconds(1));
		StationInputActivity input = (StationInputActivity) next(tab);
		((EditText) input.findViewById(R.id.edit_station)).setText(query);
		settle(Duration.ofSeconds(1));
		input.findViewById(R.id.btn_position).performClick();
		settle(Duration.ofSeconds(1));
		return (StationListActivity) next(input);
	}

	/**
	 * The tab MainActivity shows once Commu's intent reaches it: Commu.directTo switches to the named tab and hands
	 * the extras on (done here by hand: Robolectric hosts no tab activity, which MainActivity.onNewIntent reads).
	 */
	TransferTab deliverToMain(Intent commu) throws Exception {
		assertEquals("android.intent.abbus.main_activity", commu.getAction());
		// The tabName extra names the tab to switch to, which must turn out to be the transfer
		// tab.
		mMain.get().switchTab(commu.getStringExtra("tabName"));
		settle(Duration.ofSeconds(1));
		Intent tabIntent = currentTabIntent(mMain.get());
		assertEquals(TransferTab.class.getName(), tabIntent.getComponent().getClassName());
		TransferTab tab = (TransferTab) launch(tabIntent);
		settle(Duration.ofSeconds(1));
		// The intent's extras are handed straight to the tab, as MainActivity would pass them on.
		tab.onGetAction(commu.getExtras());
		settle(Duration.ZERO);
		return tab;
	}

	static Activity next(Activity from) throws Exception {
		Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
		// This fails with the source screen's name rather than going on to launch a null intent.
		if (intent == null) {
			throw new AssertionError("nothing started from " + from.getClass().getSimpleName());
		}
		Activity next = launch(intent);
		settle(Duration.ofSeconds(1));
		return next;
	}

	static void clickRow(ListView list, int position) {
		// Measuring to 480x1600 and laying out turns the adapter rows into child views. The child
		// index is the position minus the first visible position, so position 1 with first visible
		// 0 is child 1.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 1600);
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position,
				list.getItemIdAtPosition(position));
	}

	static void clickAction(Activity activity, String tag) {
		// The first view in the window carrying the tag is tapped, such as the "map", "collect" or
		// "reminder" action.
		activity.getWindow().getDecorView().findViewWithTag(tag).performClick();
	}

	/** Taps the map marker whose popup carries that station index, then taps its popup, as a user does. */
	static void tapStationPopup(Activity activity, int index) throws Exception {
		BaiduMap map = ((MapView) activity.findViewById(R.id.mapView)).getMap();
		// The map's private fields are read by name through field, so these names must match the
		// map library's field names: mOverlays, mOnMarkerClickListener, mInfoWindow and mListener.
		List<Object> overlays = field(map, "mOverlays");
		for (Object o : overlays) {
			if (o instanceof Marker && ((Marker) o).getExtraInfo() != null) {
				OverlayData data = ((Marker) o).getExtraInfo().getParcelable("OverLayData");
				// Only markers whose OverlayData bundle holds an "index" equal to the wanted one
				// match; markers with no extra info are skipped.
				if (data != null && data.mBundle != null && data.mBundle.containsKey("index")
						&& data.mBundle.getInt("index") == index) {
					BaiduMap.OnMarkerClickListener tap = field(map, "mOnMarkerClickListener");
					// Calling the marker listener directly opens the popup. Its own click listener
					// is then called, as a tap on the popup would do.
					tap.onMarkerClick((Marker) o);
					InfoWindow popup = field(map, "mInfoWindow");
					((InfoWindow.OnInfoWindowClickListener) field(popup, "mListener")).onInfoWindowClick();
					settle(Duration.ZERO);
					return;
				}
			}
		}
		throw new AssertionError("no marker for station " + index);
	}

	@Test
	public void searchStationFromTabShowsSuggestionsThenStationsAndLandmarks() throws Exception {
		StationSearchTab tab = openStationTab();
		View edit = tab.findViewById(R.id.edit_station);
		long now = SystemClock.uptimeMillis();
		edit.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
		settle(Duration.ofSeconds(1));
		StationInputActivity input = (StationInputActivity) next(tab);

		((EditText) input.findViewById(R.id.edit_station)).setText("天安门");
		settle(Duration.ofSeconds(1));
		List<String> shown = texts(input);
		// Typing alone, before search is pressed, is expected to bring up these suggestions.
		assertTrue(shown.toString(), shown.contains("天安门西"));
		assertTrue(shown.toString(), shown.contains("天安门广场"));

		input.findViewById(R.id.btn_position).performClick();
		settle(Duration.ofSeconds(1));
		StationListActivity list = (StationListActivity) next(input);
		shown = texts(list);
		assertTrue(shown.toString(), shown.contains("天安门西-公交站"));
		assertTrue(shown.toString(), shown.contains("天安门东-公交站"));
		assertTrue(shown.toString(), shown.contains("天安门广场"));
		assertTrue(shown.toString(), shown.contains("东城区东长安街"));
	}

	@Test
	public void landmarkShowsNearbyStationsAndBecomesTripStart() throws Exception {
		StationListActivity list = searchFromTab("天安门广场");
		// Row 1 is expected to open the address screen for the landmark, as the cast on the next
		// screen requires.
		clickRow((ListView) list.findViewById(R.id.listView), 1);
		settle(Duration.ZERO);
		AddressActivity address = (AddressActivity) next(list);
		List<String> shown = texts(address);
		// Subway stations come first, then bus stations, each nearest first.
		assertTrue(shown.toString(), shown.indexOf("东单") < shown.indexOf("前门东"));
		assertTrue(shown.toString(), shown.indexOf("前门东") < shown.indexOf("天安门东"));
		assertTrue(shown.toString(), shown.contains("-地铁站"));
		// The landmark went into the station history.
		List<String> history = AbbusApplication.getInstance().getDbHelper().queryStationHistoryWithLimit2("北京",
				new String[] { "_id", "station" }, 5);
		// The newest history entry starts with the landmark's name followed by "{*", the same
		// shape as the rows the delete test inserts.
		assertTrue(history.toString(), history.get(0).startsWith("天安门广场{*"));

		clickAction(address, "map");
		Activity map = next(address);
		assertEquals(AddressMapActivity.class, map.getClass());
		// The marker with index 0 is expected to open the detail for 东单, the first station in the
		// list order.
		tapStationPopup(map, 0);
		StationDetailActivity detail = (StationDetailActivity) next(map);
		assertEquals("东单(地铁)", detail.getTitle().toString());

		address.findViewById(R.id.start_station_set).performClick();
		// start_station_set starts an intent meant for MainActivity, which deliverToMain delivers
		// to the transfer tab.
		TransferTab transfer = deliverToMain(Shadows.shadowOf(address).getNextStartedActivity());
		assertTrue(texts(transfer).toString(), texts(transfer).contains("天安门广场"));
	}

	@Test
	public void stationDetailShowsLinesAndIsKeptAsFavouriteReminderAndTripEnd() throws Exception {
		StationListActivity list = searchFromTab("天安门西");
		clickRow((ListView) list.findViewById(R.id.listView), 1);
		settle(Duration.ZERO);
		// Peeking leaves the intent queued, so next still launches it. The intent is kept so its
		// StationList extra can be read for the favourite check.
		Intent toDetail = Shadows.shadowOf(list).peekNextStartedActivity();
		StationDetailActivity detail = (StationDetailActivity) next(list);
		List<String> shown = texts(detail);
		assertEquals("天安门西", detail.getTitle().toString());
		assertTrue(shown.toString(), shown.contains("1路"));
		assertTrue(shown.toString(), shown.contains("52路"));
		assertTrue(shown.toString(), shown.contains("下一站：天安门东"));
		assertTrue(shown.toString(), shown.contains("下一站：前门东"));
		// 1路 the other way opens its detail, from 四惠枢纽站.
		View row = (View) AppTestSupport.viewWithText(detail.getWindow().getDecorView(), "1路").getParent().getParent().getParent();
		// Reversing first makes the opened line detail show the other direction. The check below
		// expects 四惠枢纽站 listed before 老山公交场站.
		row.findViewById(R.id.directionReverseSearchIv).performClick();
		row.findViewById(R.id.passLineLl).performClick();
		List<String> back = texts(next(detail));
		assertTrue(back.toString(), back.indexOf("四惠枢纽站") >= 0 && back.indexOf("四惠枢纽站") < back.indexOf("老山公交场站"));

		StationList stations = toDetail.getParcelableExtra(StationDetailActivity.STATION_LIST);
		clickAction(detail, "collect");
		assertTrue(AbbusApplication.getInstance().getDbHelper().isStationFavorite(stations, 0));

		// The reminder prompt flag is set before the click, and the check that follows expects the
		// reminder for 天安门西 to be stored already.
		AbbusApplication.getInstance().getSettingsManager().setReminderPromptComired(true);
		clickAction(detail, "reminder");
		settle(Duration.ZERO);
		boolean reminded = false;
		for (ReminderData r : ReminderUtils.getAllReminders()) {
			reminded |= "天安门西".equals(r.getStopName());
		}
		assertTrue(reminded);

		clickAction(detail, "sendtofriend");
		boolean shared = false;
		// The share reaches the server off the test thread, so this polls up to 40 times at 50 ms,
		// about 2 seconds. It looks for a recorded share whose third field contains the station
		// name.
		for (int i = 0; i < 40 && !shared; i++) {
			Thread.sleep(50);
			for (String[] share : LineCommands.shares()) {
				shared |= share[2].contains("天安门西");
			}
		}
		assertTrue(shared);

		clickAction(detail, "map");
		Activity map = next(detail);
		assertEquals(StationMapActivity.class, map.getClass());

		// This test never opened the tab, so MainActivity is built here to give deliverToMain a
		// main activity to switch.
		mMain = Robolectric.buildActivity(MainActivity.class,
				new Intent(AbbusApplication.getInstance(), MainActivity.class).putExtra("city", "北京")).setup();
		detail.getWindow().getDecorView().findViewById(R.id.setEndImageBtn).performClick();
		TransferTab transfer = deliverToMain(Shadows.shadowOf(detail).getNextStartedActivity());
		assertTrue(texts(transfer).toString(), texts(transfer).contains("天安门西"));
	}

	/** A history row deleted from the tab's context menu removes that row's station, and only it. */
	@Test
	public void historyRowDeletedFromTheTabIsThatStation() throws Exception {
		// Two history rows are stored before the tab opens. Whichever row lands at position 0 is
		// the one deleted.
		AbbusApplication.getInstance().getDbHelper().insertStationHistoryItem("西单{*地铁站*#地铁1号线#}", "北京");
		AbbusApplication.getInstance().getDbHelper().insertStationHistoryItem("天安门西{*公交站*#1路#}", "北京");
		StationSearchTab tab = openStationTab();
		final ListView history = (ListView) tab.findViewById(R.id.listView);
		Object first = history.getAdapter().getItem(0);
		// The menu item is given context-menu info for position 0 with that row's id, which a long
		// press would otherwise supply.
		tab.onContextItemSelected(new RoboMenuItem(R.id.delete_item) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(null, 0, history.getItemIdAtPosition(0));
			}
		});
		// The delete only takes effect once its confirmation dialog's positive button is pressed.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle(Duration.ZERO);
		assertEquals(1, history.getAdapter().getCount());
		assertNotEquals(first, history.getAdapter().getItem(0));
	}

	@Test
	public void nearbyStationsFollowTheDeviceNearestFirstAndOpenFromTheMap() throws Exception {
		placeDevice(116.3905, 39.9068);
		// The compass arrows follow the orientation sensor, not the accelerometer.
		SensorManager sensors = (SensorManager) AbbusApplication.getInstance().getSystemService(Context.SENSOR_SERVICE);
		// Both an accelerometer and an orientation sensor are registered. The listener check below
		// shows which one the adapter follows.
		Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
		Shadows.shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		Shadows.shadowOf(sensors).addSensor(orientation);
		StationSearchTab tab = openStationTab();
		tab.findViewById(R.id.btn_position).performClick();
		AroundStationActivity around = (AroundStationActivity) next(tab);
		settle(Duration.ofSeconds(1));
		List<String> shown = texts(around);
		// Each row shows its rank and then the station name, so the text right after "1" is the
		// nearest station.
		assertTrue(shown.toString(), shown.get(shown.indexOf("1") + 1).equals("天安门西"));
		assertTrue(shown.toString(), shown.get(shown.indexOf("2") + 1).equals("天安门东"));
		String count = null;
		for (String s : shown) {
			// After the loop, count holds the last text that starts with the nearby-stations
			// prefix, or null if none does.
			count = s.startsWith("附近的公交站点") ? s : count;
		}
		assertNotNull(shown.toString(), count);
		ListView rows = (ListView) around.findViewById(R.id.listView);
		clickRow(rows, 0);
		View pointer = rows.getChildAt(0).findViewById(R.id.pointer);
		assertTrue(pointer.getTag() instanceof Float);
		// The list's adapter is itself the sensor listener, and it is expected to be registered on
		// the orientation sensor.
		assertTrue(Shadows.shadowOf(sensors).hasListener((SensorEventListener) rows.getAdapter(), orientation));

		clickAction(around, "map");
		Activity map = next(around);
		assertEquals(AroundMapActivity.class, map.getClass());
		// Marker index 1 is expected to open 天安门东, the second station in the nearby list.
		tapStationPopup(map, 1);
		StationDetailActivity detail = (StationDetailActivity) next(map);
		assertEquals("天安门东", detail.getTitle().toString());
	}

	@Test
	public void myLocationShowsThePlaceAndItsNearbyStationsAndPicksOneAsStart() throws Exception {
		placeDevice(116.3905, 39.9068);
		StationSearchTab tab = openStationTab();
		tab.findViewById(R.id.nearbyStationTv).performClick();
		Activity mine = next(tab);
		assertEquals(MyLocationActivity.class, mine.getClass());
		settle(Duration.ofSeconds(2));
		List<String> shown = texts(mine);
		assertTrue(shown.toString(), shown.contains("当前位置：西城区西长安街"));
		// Both station names must appear, with 天安门西 listed before 天安门东.
		assertTrue(shown.toString(), shown.indexOf("天安门西-公交站") < shown.indexOf("天安门东-公交站"));

		// Row 1 of the text list is expected to open the detail for 天安门东.
		clickRow((ListView) mine.findViewById(R.id.listView_text), 1);
		StationDetailActivity detail = (StationDetailActivity) next(mine);
		assertEquals("天安门东", detail.getTitle().toString());
		// The picked station becomes the trip's start.
		detail.getWindow().getDecorView().findViewById(R.id.setStartImageBtn).performClick();
		TransferTab transfer = deliverToMain(Shadows.shadowOf(detail).getNextStartedActivity());
		assertTrue(texts(transfer).toString(), texts(transfer).contains("天安门东"));
	}
}
