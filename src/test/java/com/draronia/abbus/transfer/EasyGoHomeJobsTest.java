/*
 * Tests the go-home flow by launching each screen from the intent its caller recorded, using
 * TransferJobsTest helpers to build the tab and trip. openSetting returns an ActivityController so
 * the address picked later can reach the open setting screen through newIntent. tapStation reads
 * the map's private fields by reflection, finds a marker by station name and fires its listeners.
 * Each test ends by checking the saved home in the settings manager, a toast, or which screens are
 * finishing.
 */
package com.draronia.abbus.transfer;

import static com.draronia.abbus.support.AppTestSupport.click;
import static com.draronia.abbus.support.AppTestSupport.field;
import static com.draronia.abbus.support.AppTestSupport.launch;
import static com.draronia.abbus.support.AppTestSupport.settle;
import static com.draronia.abbus.support.AppTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.ListView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.SupportMapFragment;
import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.bus.R;
import com.draronia.abbus.journeyreport.JourneyReportJobsTest;
import com.draronia.abbus.maps.OverlayData;
import com.draronia.abbus.station.Station;
import com.draronia.abbus.transfer.easygohome.EasyGHSettingActivity;
import com.draronia.abbus.types.Address;
import com.draronia.abbus.types.POI;
import com.draronia.abbus.util.Entry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

/** The transfer tab's go-home button, and the home address set through the easygohome screens. */
@RunWith(RobolectricTestRunner.class)
public class EasyGoHomeJobsTest {

	/** The home setting screen as Entry opens it from the transfer tab. */
	static ActivityController<EasyGHSettingActivity> openSetting(Activity host) throws Exception {
		// Entry only records the start on the host's shadow; that intent is built into a
		// controller whose setup runs the screen's start-up lifecycle.
		Entry.getIntance().entryHomeSettingActivity(host, null);
		ActivityController<EasyGHSettingActivity> setting = Robolectric.buildActivity(EasyGHSettingActivity.class,
				Shadows.shadowOf(host).getNextStartedActivity()).setup();
		settle(Duration.ofSeconds(1));
		return setting;
	}

	/** Taps the map marker of that station, then its popup, as a user does. */
	@SuppressWarnings("unchecked")
	static void tapStation(FragmentActivity chooser, String name) throws Exception {
		BaiduMap map = ((SupportMapFragment) chooser.getSupportFragmentManager().findFragmentById(R.id.map)).getBaiduMap();
		// Anything in mOverlays that is not a Marker gets null extras and is skipped.
		for (Object o : (List<Object>) field(map, "mOverlays")) {
			Bundle extra = o instanceof Marker ? ((Marker) o).getExtraInfo() : null;
			OverlayData data = extra == null ? null : (OverlayData) extra.getParcelable("OverLayData");
			// A match needs the OverlayData's inner bundle to hold a Station under EXTRA_STATION
			// with that name; the first match wins. The marker listener runs before mInfoWindow is
			// read and its listener called, in the order a user taps.
			if (data != null && name.equals(((Station) data.mBundle.getParcelable("EXTRA_STATION")).mStationName)) {
				((BaiduMap.OnMarkerClickListener) field(map, "mOnMarkerClickListener")).onMarkerClick((Marker) o);
				((InfoWindow.OnInfoWindowClickListener) field(field(map, "mInfoWindow"), "mListener")).onInfoWindowClick();
				return;
			}
		}
		throw new AssertionError("no marker " + name);
	}

	/** Job 4: a suggested place, found on the map, becomes the saved home; the open plans close on it. */
	@Test
	public void homeChosenFromSuggestionAndMapIsSaved() throws Exception {
		// The plan list is opened first so the test can check that saving a home also finishes it.
		TransferTab tab = TransferJobsTest.tabWithTrip();
		Activity plans = TransferJobsTest.searchFromTab(tab);
		ActivityController<EasyGHSettingActivity> setting = openSetting(tab);
		setting.get().findViewById(R.id.home_addr).performClick();
		Activity input = launch(Shadows.shadowOf(setting.get()).getNextStartedActivity());
		EditText edit = (EditText) input.findViewById(R.id.input_address);
		edit.requestFocus();
		edit.setText("天安门");
		settle(Duration.ofSeconds(1));
		ListView list = (ListView) input.findViewById(R.id.listView);
		int row = 0;
		// The loop stops only at a POI named 天安门西, so the stub server's suggestions must include
		// it.
		while (!"天安门西".equals(((POI) list.getAdapter().getItem(row)).getName())) {
			row++;
		}
		TransferMoreJobsTest.clickRow(list, row);
		FragmentActivity chooser = (FragmentActivity) launch(Shadows.shadowOf(input).getNextStartedActivity());
		// Two seconds let the map screen load its markers before one is looked for.
		settle(Duration.ofSeconds(2));
		tapStation(chooser, "天安门西");
		// FLAG_ACTIVITY_CLEAR_TOP brings the address back to the open singleTop setting screen (its onNewIntent).
		setting.newIntent(Shadows.shadowOf(chooser).getNextStartedActivity());
		settle(Duration.ofSeconds(1));
		assertTrue(texts(setting.get()).toString(), texts(setting.get()).contains("天安门西"));

		setting.get().getWindow().getDecorView().findViewWithTag("确定").performClick();
		settle(Duration.ofSeconds(1));
		Address home = AbbusApplication.getInstance().getSettingsManager().getEasyGoHomeAddress();
		assertEquals("天安门西", home.toString());
		// The saved location must match 天安门西 to within 1e-4: latitude 39.9070, longitude 116.3912.
		assertEquals(39.9070, home.getLocation().getLatitude(), 1e-4);
		assertEquals(116.3912, home.getLocation().getLongitude(), 1e-4);
		assertEquals(setting.get().getString(R.string.egh_set_success), ShadowToast.getTextOfLatestToast());
		assertTrue(setting.get().isFinishing());
		assertTrue(plans.isFinishing());
	}

	/** The go-home button: the home picked through "自定义" first, then the search from here to the home, under "回家". */
	@Test
	public void homePickedFromTabThenPlansGoHome() throws Exception {
		TransferTab tab = TransferJobsTest.openTab();
		click(tab, "回家");
		assertEquals("提示\n初次使用，需要设置\"家\"的位置",
				Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		// Item 1 of the first-use dialog starts the place picker from the tab.
		Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Activity picker = launch(Shadows.shadowOf(tab).getNextStartedActivity());
		((EditText) picker.findViewById(R.id.lineEdit)).setText("雍和宫");
		settle(Duration.ofSeconds(1));
		TransferJobsTest.clickSuggestion(picker, "雍和宫桥东");
		// The picker's result goes back to the tab, which is how the chosen place becomes the
		// home.
		TransferJobsTest.returnResult(tab, picker);

		// No position yet: the search waits for one and says so.
		click(tab, "回家");
		settle(Duration.ofSeconds(1));
		assertEquals(tab.getString(R.string.locate_fail_retry), ShadowToast.getTextOfLatestToast());
		// getNextStartedActivity consumes the recorded start, so null means the refused search
		// started nothing.
		assertEquals(null, Shadows.shadowOf(tab).getNextStartedActivity());

		// Longitude first, then latitude: the same point the first test saves as home.
		JourneyReportJobsTest.deviceAt(116.3912, 39.9070); // at 天安门西
		click(tab, "回家");
		settle(Duration.ofSeconds(1));
		Activity plans = launch(Shadows.shadowOf(tab).getNextStartedActivity());
		settle(Duration.ofSeconds(2));
		List<String> shown = texts(plans);
		assertTrue(shown.toString(), shown.contains("回家") && shown.contains("1路→特8路"));
	}

	/** Confirming with no home chosen is refused with a message; the screen stays. */
	@Test
	public void confirmWithoutAddressIsRefused() throws Exception {
		ActivityController<EasyGHSettingActivity> setting = openSetting(TransferJobsTest.openTab());
		// No settle follows the click; the refusal toast is expected at once.
		setting.get().getWindow().getDecorView().findViewWithTag("确定").performClick();
		assertEquals("您还没有选择家地址吆！", ShadowToast.getTextOfLatestToast());
		assertFalse(setting.get().isFinishing());
	}
}
