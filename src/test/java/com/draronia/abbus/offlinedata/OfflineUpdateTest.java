/*
 * Robolectric tests that drive the offline city package through the real screens against a stub
 * server. They cover downloading 北京 from the manager screen, the service fetching a newer package
 * over Wi-Fi, refusing a download whose md5 does not match, refusing to add a city with no
 * network, and searching stations and transfers offline on the saved package. setUp puts each test
 * on Wi-Fi in Beijing, and tearDown clears the packages. The row and status helpers read the
 * city's database row, and waitFor polls them while letting both the worker threads and the main
 * looper advance.
 */
package com.draronia.abbus.offlinedata;

import static com.draronia.abbus.support.AppTestSupport.launch;
import static com.draronia.abbus.support.AppTestSupport.settle;
import static com.draronia.abbus.support.AppTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ToggleButton;

import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.bus.MainActivity;
import com.draronia.abbus.bus.R;
import com.draronia.abbus.self.OfflineDataActivity;
import com.draronia.abbus.station.StationSearchTab;
import com.draronia.abbus.support.AppTestSupport;
import com.draronia.abbus.transfer.TransferTab;
import com.draronia.abbus.types.POI;
import com.draronia.common.util.Md5Util;
import com.draronia.ose.OSEManager;
import com.draronia.stubserver.OfflineCommands;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The offline package's update on Wi-Fi, the download's error paths, and offline search through the screens. */
@RunWith(RobolectricTestRunner.class)
public class OfflineUpdateTest {

	/**
	 * The application that setUp returns; the system services, the DAO and the manager singleton
	 * used below are all reached through it.
	 */
	private AbbusApplication mApp;

	@Before
	public void setUp() {
		mApp = OfflineJobsTest.onWifiInBeijing();
	}

	@After
	public void tearDown() {
		// The packages are cleared so that a later downloadBeijing does not find the file already
		// on disk, which would end its waitFor at once.
		OfflineJobsTest.clearPackages();
	}

	/**
	 * Replaces the active network on the shadow ConnectivityManager; passing null leaves the app
	 * with no connection at all, as the md5 test needs.
	 */
	private void network(NetworkInfo info) {
		ConnectivityManager cm = (ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE);
		Shadows.shadowOf(cm).setActiveNetworkInfo(info);
	}

	private OfflineData row(String city) {
		// The DAO hands back a cursor, which is converted to a list and then closed; the first row
		// is returned, or null when the city has none.
		Cursor c = new OfflineDataDao(mApp).queryOfflineDataByCity(city);
		List<OfflineData> list = OfflineDataDao.corverCusorToOfflineDataList(c);
		c.close();
		return list.isEmpty() ? null : list.get(0);
	}

	private int status(String city) {
		OfflineData row = row(city);
		// A missing row gives -1, so a waitFor condition can compare statuses without a null
		// check.
		return row == null ? -1 : row.getDownloadStatus();
	}

	private void waitFor(BooleanSupplier done) throws Exception {
		// Polls at most 100 times, and each round sleeps 100 ms of real time for worker threads
		// and then advances the clock by 500 ms. That caps the wait near 10 s real and 50 s
		// simulated. On timeout it returns quietly and leaves the caller's asserts to fail.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(100);
			settle(Duration.ofMillis(500));
		}
	}

	/** Taps the current city (北京) on the choose-city tab, with the service running, until its package is saved. */
	private File downloadBeijing(Activity manager) throws Exception {
		OfflineJobsTest.startDownloadService();
		manager.findViewById(R.id.currentCityRl).performClick();
		settle(Duration.ofSeconds(1));
		// The path is taken from the manager singleton, so the test checks the same file that the
		// downloader writes.
		File pack = new File(OfflineDataAndDownloaderManager.getInstance(mApp).getCityOfflineDataFilePath("北京"));
		waitFor(() -> pack.exists());
		// The extra two seconds after the file appears let the work that follows the save finish
		// before the caller reads the row.
		settle(Duration.ofSeconds(2));
		return pack;
	}

	@Test
	public void aNewerPackageOfADownloadedCityIsDownloadedOnWifiByTheService() throws Exception {
		File pack = downloadBeijing(OfflineJobsTest.openManager());
		// The baseline row; its md5 and update date are compared with the row written by the
		// update.
		OfflineData before = row("北京");
		// 我的 → 离线数据: the user turns on the update over Wi-Fi.
		Activity settings = launch(new Intent(mApp, OfflineDataActivity.class));
		AppTestSupport.viewOf(settings.getWindow().getDecorView(), ToggleButton.class).performClick();
		assertTrue(mApp.getSettingsManager().isWifiAutoUpdateOfflineDataSwitchOpen());

		// The server gets a newer package of 北京; the manager screen learns of it and marks the city.
		OfflineCommands.bumpPackage("北京");
		OfflineJobsTest.openManager();
		assertEquals(OfflineData.STATUS_UPDATE, status("北京"));

		// The service's Wi-Fi check (once a minute) downloads it.
		settle(Duration.ofSeconds(60));
		// The row is already FINISHED from the first download, so the wait also requires a changed
		// md5; a status check alone would end at once.
		waitFor(() -> status("北京") == OfflineData.STATUS_FINISHED && !before.mMd5.equals(row("北京").mMd5));
		OfflineData after = row("北京");
		assertEquals(OfflineData.STATUS_FINISHED, after.getDownloadStatus());
		assertTrue(after.mUpdateDate > before.mUpdateDate);
		assertNotEquals(before.mMd5, after.mMd5);
		// The stored md5 must match the file now on disk, which shows the new package was written
		// at the same path.
		assertEquals(after.mMd5, Md5Util.encodeFileByMD5(pack.getAbsolutePath()));
	}

	@Test
	public void aPackageNotMatchingItsMd5IsRefusedAndNothingIsAddedWithoutNetwork() throws Exception {
		Activity manager = OfflineJobsTest.openManager();
		// The stub server spoils only the next download of 北京, so the client's md5 check fails on
		// it.
		OfflineCommands.corruptNextDownload("北京");
		OfflineJobsTest.startDownloadService();
		manager.findViewById(R.id.currentCityRl).performClick();
		waitFor(() -> status("北京") == OfflineData.STATUS_DOWNLOAD_FAIL);
		assertEquals(OfflineData.STATUS_DOWNLOAD_FAIL, status("北京"));
		assertEquals("北京 离线数据包下载失败", ShadowToast.getTextOfLatestToast());
		File pack = new File(OfflineDataAndDownloaderManager.getInstance(mApp).getCityOfflineDataFilePath("北京"));
		assertFalse(pack.exists());
		// After a refused package, neither the final file nor its ".downloading" temporary may
		// remain.
		assertFalse(new File(pack.getPath() + ".downloading").exists());

		// No network: the city is not added.
		network(null);
		((EditText) manager.findViewById(R.id.cityEdit)).setText("上海");
		// Typing 上海 fills the search list, and item 0 is taken as its match.
		ListView found = (ListView) manager.findViewById(R.id.searchCityLv);
		// performItemClick needs a row view, so a fresh one is built from the adapter instead of
		// relying on the list's layout.
		found.performItemClick(found.getAdapter().getView(0, null, found), 0, 0);
		settle(Duration.ofSeconds(1));
		assertEquals("网络不给力，请检查网络连接", ShadowToast.getTextOfLatestToast());
		assertNull(row("上海"));
	}

	/** Touches a view as a finger does (the station tab opens its input on a touch). */
	private static void touch(View v) {
		// Down time and event time are both now, at (5, 5); only ACTION_DOWN is sent, which is
		// enough for a view that reacts on touch.
		long now = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
	}

	private static Activity next(Activity from) throws Exception {
		Activity next = launch(Shadows.shadowOf(from).getNextStartedActivity());
		settle(Duration.ofSeconds(1));
		return next;
	}

	/** Clicks the suggestion of that name in the transfer input's list. */
	private static void pick(Activity input, String name) {
		ListView list = (ListView) input.findViewById(R.id.lv_transfer_search_result);
		// Casts each adapter item to POI and clicks the first with that exact name. When none
		// matches, the error lists every text on the screen to show what was offered.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (name.equals(((POI) list.getAdapter().getItem(i)).getName())) {
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				return;
			}
		}
		throw new AssertionError("no suggestion " + name + " in " + texts(input));
	}

	/** The first view showing exactly this text. */
	private static View withText(View root, String text) {
		// Depth-first, parent before children, so the first match in tree order wins. Buttons
		// match too, being TextViews. For a non-group view the loop condition fails at once.
		if (root instanceof android.widget.TextView && text.equals(((android.widget.TextView) root).getText().toString())) {
			return root;
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			View found = withText(((ViewGroup) root).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Opens the transfer tab's start or end input, types the word and picks the suggestion. */
	private static void chooseTripEnd(Activity tab, int editId, String word, String name) throws Exception {
		tab.findViewById(editId).performClick();
		Activity input = next(tab);
		((EditText) input.findViewById(R.id.lineEdit)).setText(word);
		settle(Duration.ofSeconds(1));
		pick(input, name);
		// The input's result code and intent are handed back to the tab as an activity result, so
		// the tab fills in the chosen start or end.
		Shadows.shadowOf(tab).receiveResult(input.getIntent(), Shadows.shadowOf(input).getResultCode(),
				Shadows.shadowOf(input).getResultIntent());
	}

	@Test
	public void offlineStationSearchAndTransferRunThroughTheTabsOnTheDownloadedPackage() throws Exception {
		downloadBeijing(OfflineJobsTest.openManager());
		// Offline mode is set before the engine loads the package, so the tabs query the package
		// rather than the network.
		mApp.getSearchModeManager().setSearchMode(SearchModeManager.MODE_OFFLINE);
		// As BootActivity does for the saved city.
		OSEManager.getInstance().initOfflineData("北京");
		settle(Duration.ofSeconds(2));

		// The station tab: suggestions and the station with its lines, from the package.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle(Duration.ofSeconds(1));
		main.findViewById(R.id.tab_station).performClick();
		// A zero duration runs the pending main-looper tasks without moving the clock.
		settle(Duration.ZERO);
		StationSearchTab stationTab = (StationSearchTab) launch(AppTestSupport.currentTabIntent(main));
		// The tab is launched as its own activity here, so onEntryTab is called by hand with main
		// as its host.
		stationTab.onEntryTab(main);
		settle(Duration.ofSeconds(1));
		touch(stationTab.findViewById(R.id.edit_station));
		settle(Duration.ofSeconds(1));
		Activity input = next(stationTab);
		((EditText) input.findViewById(R.id.edit_station)).setText("西单");
		settle(Duration.ofSeconds(1));
		// The failure message carries all of the screen's texts.
		assertTrue(texts(input).toString(), texts(input).contains("西单路口东"));
		input.findViewById(R.id.btn_position).performClick();
		List<String> stations = texts(next(input));
		assertTrue(stations.toString(), stations.containsAll(List.of("西单", "地铁1号线")));

		// The transfer tab: start and end from the package's suggestions, the plan found in it.
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle(Duration.ofSeconds(1));
		TransferTab transferTab = (TransferTab) launch(AppTestSupport.currentTabIntent(main));
		settle(Duration.ofSeconds(1));
		chooseTripEnd(transferTab, R.id.startEdit, "老山", "老山公交场站");
		chooseTripEnd(transferTab, R.id.endEdit, "安贞", "安贞门");
		// The query button is found by its label, searching the whole decor view.
		withText(transferTab.getWindow().getDecorView(), "查询").performClick();
		List<String> plans = texts(next(transferTab));
		// "(离线)" marks a plan computed from the offline package; the other two strings are the
		// expected route and its summary.
		assertTrue(plans.toString(), plans.containsAll(List.of("(离线)", "1路→特8路", "换乘1次  |  11站")));
	}
}
