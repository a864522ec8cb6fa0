package com.draronia.abbus.subway;

import static com.draronia.abbus.support.AppTestSupport.launch;
import static com.draronia.abbus.support.AppTestSupport.settle;
import static com.draronia.abbus.support.AppTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.draronia.abbus.app.AbbusSettings;
import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.bus.MainActivity;
import com.draronia.abbus.bus.R;
import com.draronia.abbus.bus.boot.BootActivity;
import com.draronia.abbus.support.AppTestSupport;
import com.draronia.abbus.wherebus.WhereBusTab;
import com.draronia.common.gestureiamge.GestureImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowTabHost;

import java.io.File;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SubwayJobsTest {

	@Before
	public void setUp() {
		AppTestSupport.startServer();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		AbbusApplication.getInstance().getSettingsManager().setCity("北京");
		AbbusApplication.getInstance().getSettingsManager().setGuidePageSwitch(false);
	}

	/** Boots (which saves the subway cities of the server config) and opens the where-bus tab in MainActivity. */
	static WhereBusTab startWhereBusTab() throws Exception {
		Activity boot = Robolectric.buildActivity(BootActivity.class).setup().get();
		settle(Duration.ofSeconds(3));
		Activity main = launch(Shadows.shadowOf(boot).getNextStartedActivity());
		assertEquals(MainActivity.class, main.getClass());
		settle(Duration.ofSeconds(1));
		ShadowTabHost tabs = Shadow.extract(((TabActivity) main).getTabHost());
		Intent tabIntent = ((ShadowTabHost.ShadowTabSpec) Shadow.extract(tabs.getSpecByTag(WhereBusTab.class.getName())))
				.getContentAsIntent();
		WhereBusTab tab = (WhereBusTab) launch(tabIntent);
		// MainActivity enters the tab it shows with itself as the parent.
		tab.onEntryTab(main);
		settle(Duration.ofSeconds(1));
		main.findViewById(R.id.actionbar_left_buttons).performClick();
		return tab;
	}

	/** Runs the looper until the map is on the screen (the download runs on its own thread). */
	static void waitForMap(GestureImageView view) throws Exception {
		for (int i = 0; i < 100 && !(view.getDrawable() instanceof BitmapDrawable); i++) {
			Thread.sleep(100);
			settle(Duration.ofMillis(250));
		}
	}

	@Test
	public void subwayButtonDownloadsAndShowsTheCityMapThenSwitchesCityAndShowsTimetable() throws Exception {
		// A map kept from before the maps were redrawn (its version then 1), where the tab looks: it is marked for update.
		File kept = new File(Environment.getExternalStorageDirectory(), "draronia/beijing");
		kept.getParentFile().mkdirs();
		java.nio.file.Files.write(kept.toPath(), new byte[] { 1 });
		WhereBusTab tab = startWhereBusTab();
		assertTrue(Shadows.shadowOf(tab).peekNextStartedActivity().getBooleanExtra(SubwayActivity.IS_NEED_REFRESH, false));
		Activity subway = launch(Shadows.shadowOf(tab).getNextStartedActivity());
		assertEquals(SubwayActivity.class, subway.getClass());
		GestureImageView map = (GestureImageView) subway.findViewById(R.id.subwayIv);
		waitForMap(map);
		assertTrue(new File(AbbusSettings.IMAGE_DIR_PATH, "beijing").exists());
		assertEquals(320, ((BitmapDrawable) map.getDrawable()).getBitmap().getWidth());
		assertEquals("北京", ((TextView) subway.findViewById(R.id.cityTv)).getText().toString());

		// Switch city in the popup: 上海's map is downloaded and shown.
		subway.findViewById(R.id.changeCityLl).performClick();
		PopupWindow popup = Shadows.shadowOf(AbbusApplication.getInstance()).getLatestPopupWindow();
		ListView cities = (ListView) popup.getContentView();
		int shanghai = -1;
		for (int i = 0; i < cities.getAdapter().getCount(); i++) {
			if ("上海".equals(((SubwayCityData) cities.getAdapter().getItem(i)).getCity())) {
				shanghai = i;
			}
		}
		cities.performItemClick(null, shanghai, shanghai);
		for (int i = 0; i < 100 && !new File(AbbusSettings.IMAGE_DIR_PATH, "shanghai").exists(); i++) {
			Thread.sleep(100);
			settle(Duration.ofMillis(250));
		}
		TextView city = (TextView) subway.findViewById(R.id.cityTv);
		for (int i = 0; i < 50 && !"上海".equals(city.getText().toString()); i++) {
			Thread.sleep(100);
			settle(Duration.ofMillis(250));
		}
		assertEquals("上海", city.getText().toString());
		assertNotNull(map.getDrawable());

		// The timetable of 上海's subway.
		subway.findViewById(R.id.subway_text).performClick();
		Activity text = launch(Shadows.shadowOf(subway).getNextStartedActivity());
		assertEquals(SubwayTextActivity.class, text.getClass());
		settle(Duration.ofSeconds(2));
		ListView list = (ListView) text.findViewById(R.id.list_view);
		assertEquals(1, list.getAdapter().getCount());
		List<String> shown = texts(text);
		assertTrue(shown.toString(), shown.contains("地铁2号线"));
		assertTrue(shown.toString(), shown.contains("虹桥火车站方向:"));
		assertTrue(shown.toString(), shown.contains("05:30-23:00"));
	}

	@Test
	public void timetableOfACityWithoutSubwayIsEmptyAndAMissingMapShowsTheFailDialog() throws Exception {
		// 广州 has no subway line in the data set: the timetable stays empty, no reload prompt.
		Activity text = launch(new Intent(AbbusApplication.getInstance(), SubwayTextActivity.class).putExtra("city", "广州"));
		settle(Duration.ofSeconds(2));
		assertEquals(0, ((ListView) text.findViewById(R.id.list_view)).getAdapter().getCount());
		assertEquals(View.GONE, text.findViewById(R.id.click_to_reload).getVisibility());

		// 深圳 is in the bundled subway list, but no server has its map: the download fails and says so.
		Activity subway = launch(new Intent(AbbusApplication.getInstance(), SubwayActivity.class)
				.putExtra(SubwayActivity.CURRENT_CITY, "深圳"));
		for (int i = 0; i < 100 && failDialog() == null; i++) {
			Thread.sleep(100);
			settle(Duration.ofMillis(250));
		}
		assertNotNull(failDialog());
		assertTrue(failDialog().isShowing());
		assertFalse(new File(AbbusSettings.IMAGE_DIR_PATH, "shenzhen").exists());
		// Giving up there closes the screen, as it has no map to show.
		failDialog().findViewById(R.id.cancelBtn).performClick();
		assertTrue(subway.isFinishing());
	}

	private static android.app.AlertDialog failDialog() {
		android.app.AlertDialog d = org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog();
		return d != null && d.findViewById(R.id.downloadBtn) != null ? d : null;
	}
}
