/*
 * Tests offline city packages end to end. Packages are added on the manager screen and fetched by
 * OfflineDataDownloadService from the stub server. Their rows are checked through OfflineDataDao,
 * and lines, stations and transfers are searched in the loaded package through OSEManager. Every
 * test starts in onWifiInBeijing and ends in clearPackages, because the manager, the engine and
 * the package files would otherwise carry over to the next test in the same JVM. The
 * package-visible static helpers open the manager, add a city from its search and run the download
 * service.
 */
package com.draronia.abbus.offlinedata;

import static com.draronia.abbus.support.AppTestSupport.launch;
import static com.draronia.abbus.support.AppTestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Service;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.draronia.abbus.app.AbbusSettings;
import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.bus.R;
import com.draronia.abbus.bus.SwitchCityActivity;
import com.draronia.abbus.bus.boot.BootActivity;
import com.draronia.abbus.line.LineListActivity;
import com.draronia.abbus.line.LineSearchInputActivity;
import com.draronia.abbus.line.LineSearchResult;
import com.draronia.abbus.line.LineSearchTab;
import com.draronia.abbus.station.StationSearchResult;
import com.draronia.abbus.support.AppTestSupport;
import com.draronia.abbus.transfer.TransferListResult;
import com.draronia.common.util.Md5Util;
import com.draronia.common.widget.IndicatorViewPager;
import com.draronia.common.widget.MyCheckBox;
import com.draronia.ose.OSEManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OfflineJobsTest {

	/**
	 * Set before each test by onWifiInBeijing.
	 */
	private AbbusApplication mApp;

	@Before
	public void setUp() {
		mApp = onWifiInBeijing();
	}

	@After
	public void tearDown() {
		// Runs after each test, so every test starts with no packages, no manager entries and no
		// loaded engine.
		clearPackages();
	}

	/** The server, a mounted card, Wi-Fi, the city 北京 and no guide page. */
	static AbbusApplication onWifiInBeijing() {
		AppTestSupport.startServer();
		AbbusApplication app = AbbusApplication.getInstance();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A connected and available Wi-Fi network is reported as the active network.
		Shadows.shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		app.getSettingsManager().setCity("北京");
		app.getSettingsManager().setGuidePageSwitch(false);
		return app;
	}

	/** The app's singletons and the package files outlive a test in this JVM (a process would end): clear them. */
	static void clearPackages() {
		// Entries are removed from the manager first; the engine is then shut down and the package
		// files deleted.
		OfflineDataAndDownloaderManager.getInstance(AbbusApplication.getInstance()).removeAllOfflineDataAndDownloader();
		OfflineUtils.oseDestory();
		File[] files = new File(AbbusSettings.OFFLINE_DATA_DIR_PATH).listFiles();
		// listFiles gives null when the directory is missing; the loop condition covers that case.
		for (int i = 0; files != null && i < files.length; i++) {
			files[i].delete();
		}
	}

	/** The manager screen as SwitchSearchModeListener opens it: on the choose-city tab. */
	static Activity openManager() throws Exception {
		Intent intent = new Intent(AbbusApplication.getInstance(), OfflineDataManagerActivity.class);
		// The screen opens on the choose-city tab, with its download part preset to the
		// already-downloaded tab.
		OfflineDataManagerActivity.OfflineDataManagerActivityIntentData data = new OfflineDataManagerActivity.OfflineDataManagerActivityIntentData();
		data.setCheckedId(R.id.chooseCityRadioBtn);
		OfflineDataDownloadManagerFragment.BundleData bundle = new OfflineDataDownloadManagerFragment.BundleData();
		bundle.mCheckedId = R.id.hasDownloadRadioBtn;
		data.setDownloadFragmentBundleData(bundle);
		intent.putExtra("EXTRA_DOWNLOAD_MANAGER_ACTIVITY_DATA", data);
		Activity manager = launch(intent);
		// Two seconds of settle let the screen finish loading before callers look up its views.
		settle(Duration.ofSeconds(2));
		return manager;
	}

	/** Types the city into the manager's city search and taps the first city found, adding its download. */
	static void addFromSearch(Activity manager, String city) {
		((EditText) manager.findViewById(R.id.cityEdit)).setText(city);
		ListView found = (ListView) manager.findViewById(R.id.searchCityLv);
		// Item 0, the first match for the typed name, is clicked; this depends on that city being
		// the first match.
		found.performItemClick(found.getAdapter().getView(0, null, found), 0, 0);
	}

	/** The download service that AbbusApplication started. */
	static Service startDownloadService() {
		// Each call consumes the next recorded started-service intent, so other services the app
		// started are skipped until the download service is found.
		Intent started = Shadows.shadowOf(AbbusApplication.getInstance()).getNextStartedService();
		while (!OfflineDataDownloadService.class.getName().equals(started.getComponent().getClassName())) {
			started = Shadows.shadowOf(AbbusApplication.getInstance()).getNextStartedService();
		}
		// Robolectric does not run a started service by itself. The service is therefore built
		// from the recorded intent, created, and given one start command with flags 0 and start id
		// 1.
		return Robolectric.buildService(OfflineDataDownloadService.class, started).create().startCommand(0, 1).get();
	}

	private OfflineData row(String city) {
		// The cursor is closed after conversion; a missing row gives null.
		Cursor c = new OfflineDataDao(mApp).queryOfflineDataByCity(city);
		List<OfflineData> list = OfflineDataDao.corverCusorToOfflineDataList(c);
		c.close();
		return list.isEmpty() ? null : list.get(0);
	}

	private void waitFor(java.util.function.BooleanSupplier done) throws Exception {
		// At most 100 rounds, each a 100 ms real sleep plus 500 ms of settle. The loop ends
		// quietly on timeout, so callers assert the result afterwards.
		for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
			Thread.sleep(100);
			settle(Duration.ofMillis(500));
		}
	}

	/** Downloads 北京's package from the choose-city tab through the service; returns the package file. */
	private File downloadBeijing(Activity manager) throws Exception {
		// The service must run before the tap so that the queued download is picked up.
		startDownloadService();
		manager.findViewById(R.id.currentCityRl).performClick();
		settle(Duration.ofSeconds(1));
		// The package file for the city is written at this path, and its existence marks the end
		// of the download.
		String path = OfflineDataAndDownloaderManager.getInstance(mApp).getCityOfflineDataFilePath("北京");
		waitFor(() -> new File(path).exists());
		// The file can appear before the row status, the toast and the screen text are updated;
		// this settle lets those updates land.
		settle(Duration.ofSeconds(2));
		return new File(path);
	}

	@Test
	public void switchingTheLineTabOfflineLeadsToDownloadingTheCityPackageWithItsMd5Checked() throws Exception {
		// BootActivity's next started activity is taken to be the main screen.
		Activity boot = Robolectric.buildActivity(BootActivity.class).setup().get();
		settle(Duration.ofSeconds(3));
		Activity main = launch(Shadows.shadowOf(boot).getNextStartedActivity());
		settle(Duration.ofSeconds(1));
		ShadowTabHost tabs = Shadow.extract(((TabActivity) main).getTabHost());
		// The line tab is launched separately from the intent in its tab spec.
		LineSearchTab lineTab = (LineSearchTab) launch(((ShadowTabHost.ShadowTabSpec) Shadow.extract(
				tabs.getSpecByTag(LineSearchTab.class.getName()))).getContentAsIntent());
		// MainActivity enters the tab it shows with itself as the parent.
		lineTab.onEntryTab(main);
		MyCheckBox modeSwitch = (MyCheckBox) main.findViewById(R.id.search_mode_switch_view);
		// Checked means online mode.
		assertTrue(modeSwitch.isChecked());
		modeSwitch.performClick();
		assertFalse(mApp.getSearchModeManager().isOnline());
		// No data yet for 北京: the dialog offers the download.
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("离线模式开启成功，请先下载离线数据包", Shadows.shadowOf(prompt).getMessage().toString());
		// The negative button is the one that opens the manager, which is started from the line
		// tab.
		prompt.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		settle(Duration.ZERO);
		Activity manager = launch(Shadows.shadowOf(lineTab).getNextStartedActivity());
		assertEquals(OfflineDataManagerActivity.class, manager.getClass());
		settle(Duration.ofSeconds(2));

		File pack = downloadBeijing(manager);
		assertTrue(pack.exists());
		OfflineData row = row("北京");
		assertEquals(OfflineData.STATUS_FINISHED, row.mOfflineDataStatus);
		// The downloaded file must match both the MD5 and the size recorded in its row.
		assertEquals(row.mMd5, Md5Util.encodeFileByMD5(pack.getAbsolutePath()));
		assertEquals(row.mFileSize, pack.length());
		assertEquals("北京 离线数据包下载完成", ShadowToast.getTextOfLatestToast());
		assertEquals("已下载", ((TextView) manager.findViewById(R.id.currentCityDownloadStatusTv)).getText().toString());

		// Back online.
		modeSwitch.performClick();
		// A second tap on the switch returns to online mode.
		assertTrue(mApp.getSearchModeManager().isOnline());
	}

	/** The row's view from the manager's list with that adapter (the list refreshes from the database each second). */
	private static View rowView(Activity manager, Class<?> adapterClass) throws Exception {
		// The list fills from the database, so the settle gives it time to refresh before row 0 is
		// built.
		settle(Duration.ofSeconds(2));
		List<View> lists = new java.util.ArrayList<View>();
		collect(manager.getWindow().getDecorView(), adapterClass, lists);
		// The first list found depth-first with that adapter class is used; row 0 is built fresh
		// from its adapter.
		ListView list = (ListView) lists.get(0);
		return list.getAdapter().getView(0, null, list);
	}

	private static void collect(View v, Class<?> adapterClass, List<View> found) {
		// Collects every ListView in the view tree whose adapter is an instance of the given
		// class.
		if (v instanceof ListView && adapterClass.isInstance(((ListView) v).getAdapter())) {
			found.add(v);
		}
		if (v instanceof android.view.ViewGroup) {
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				collect(((android.view.ViewGroup) v).getChildAt(i), adapterClass, found);
			}
		}
	}

	@Test
	public void aQueuedDownloadIsPausedResumedThenDownloadedAndDeleted() throws Exception {
		Activity manager = openManager();
		// The first tap queues the download. The service has not started yet, so the row stays
		// READY.
		manager.findViewById(R.id.currentCityRl).performClick();
		settle(Duration.ofSeconds(1));
		assertEquals(OfflineData.STATUS_READY, row("北京").getDownloadStatus());
		// Tapping it again opens the downloading tab.
		manager.findViewById(R.id.currentCityRl).performClick();
		// The same operate button pauses the download and, when tapped again, sets it back to
		// READY.
		rowView(manager, DownloadingCityListAdapter.class).findViewById(R.id.operateTv).performClick();
		assertEquals(OfflineData.STATUS_PAUSE_NORMAL, row("北京").getDownloadStatus());
		rowView(manager, DownloadingCityListAdapter.class).findViewById(R.id.operateTv).performClick();
		settle(Duration.ofSeconds(1));
		assertEquals(OfflineData.STATUS_READY, row("北京").getDownloadStatus());

		// The service is started only now, so the download runs after the pause and resume.
		startDownloadService();
		String path = OfflineDataAndDownloaderManager.getInstance(mApp).getCityOfflineDataFilePath("北京");
		waitFor(() -> new File(path).exists());
		assertEquals(OfflineData.STATUS_FINISHED, row("北京").getDownloadStatus());

		rowView(manager, HasDownloadCityListAdapter.class).findViewById(R.id.deleteTv).performClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定删除\"北京\"离线数据？", Shadows.shadowOf(confirm).getMessage().toString());
		// On this confirm dialog, the negative button is the one that deletes the row and the
		// file.
		confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		settle(Duration.ZERO);
		assertNull(row("北京"));
		assertFalse(new File(path).exists());
	}

	@Test
	public void offlineModeSearchesLinesStationsAndTransfersInTheDownloadedPackage() throws Exception {
		Activity manager = openManager();
		downloadBeijing(manager);
		// Offline mode is set before the app is booted, so the boot loads the saved city's
		// package.
		mApp.getSearchModeManager().setSearchMode(SearchModeManager.MODE_OFFLINE);
		// The app's start loads the saved city's package, so the first search finds it.
		Robolectric.buildActivity(BootActivity.class).setup();
		settle(Duration.ofSeconds(2));
		Activity list = launch(new Intent(mApp, LineListActivity.class).putExtra(LineListActivity.LINE_QUERY, "52路"));
		settle(Duration.ofSeconds(1));
		List<String> shown = AppTestSupport.texts(list);
		assertTrue(shown.toString(), shown.contains("52路(北京西站南广场-北京站东)"));
		assertTrue(shown.toString(), shown.contains("52路(北京站东-北京西站南广场)"));
		// 地铁1号线's 西单 opens 西单's detail alone (not 西单路口东 too), whose line opens by its full name.
		list = launch(new Intent(mApp, LineListActivity.class).putExtra(LineListActivity.LINE_QUERY, "地铁1"));
		((ListView) list.findViewById(R.id.listView)).performItemClick(null, 1, 1);
		Activity subway = launch(Shadows.shadowOf(list).getNextStartedActivity());
		ListView stops = (ListView) subway.findViewById(R.id.list_view);
		// Row 4 is expected to be 西单, as the title check below confirms.
		stops.getAdapter().getView(4, null, stops).findViewById(R.id.stationLl).performClick();
		Activity xidan = launch(Shadows.shadowOf(subway).getNextStartedActivity());
		assertEquals("西单", xidan.getTitle().toString());
		// A single page means only the exact station 西单 was matched.
		assertEquals(1, ((IndicatorViewPager) xidan.findViewById(R.id.viewpager)).getAdapter().getCount());
		((View) AppTestSupport.viewWithText(xidan.getWindow().getDecorView(), "地铁1号线").getParent().getParent()).performClick();
		subway = launch(Shadows.shadowOf(xidan).getNextStartedActivity());
		assertTrue(AppTestSupport.texts(subway).toString(), !subway.isFinishing() && AppTestSupport.texts(subway).contains("四惠"));

		OSEManager ose = mApp.getOSEManager();
		// These counts come from the package the stub server serves for 北京.
		assertEquals(1, ose.lineAssociate("52").getSuggestedKeywordsList().size());
		LineSearchResult line = ose.searchline("52路", 0, 0);
		assertEquals(7, line.mData.linelist.get(0).stationList.size());
		assertEquals(2, ose.stationAssociate("天安门").getSuggestedKeywordsList().size());
		StationSearchResult station = ose.stationDetail("西单路口东", 0);
		assertEquals(1, station.mData.stationlist.size());
		assertEquals(2, station.mData.stationlist.get(0).stationInfoList.size());
		// 老山公交场站 → 安贞门: 1路 to 东单路口西, change to 特8路.
		TransferListResult plan = ose.searchCluster("老山公交场站", "", "安贞门", "", 0, 0, 0);
		assertEquals(1, plan.mData.transferList.size());
		assertEquals(2, plan.mData.transferList.get(0).segmentList.size());
		assertEquals("东单路口西", plan.mData.transferList.get(0).segmentList.get(0).end);
		// No way between the bus and the subway stations: no plan.
		assertEquals(0, ose.searchCluster("老山公交场站", "", "苹果园", "", 0, 0, 0).mData.transferList.size());

		// 广州's package: its B1路 asked in small letters.
		addFromSearch(manager, "广州");
		// 广州's download is picked up by the download service already running from this test's 北京
		// download.
		waitFor(() -> new File(OfflineDataAndDownloaderManager.getInstance(mApp).getCityOfflineDataFilePath("广州")).exists());
		AppTestSupport.pickCity(launch(new Intent(mApp, SwitchCityActivity.class)), "广州");
		// The city is also written to settings directly, after the picker.
		mApp.getSettingsManager().setCity("广州");
		settle(Duration.ofSeconds(2));
		// The query is in lower case and must still find B1路.
		list = launch(new Intent(mApp, LineListActivity.class).putExtra(LineListActivity.LINE_QUERY, "b1"));
		assertTrue(AppTestSupport.texts(list).toString(), AppTestSupport.texts(list).contains("B1路(天河客运站-东山口)"));
	}

	@Test
	public void switchingCityReloadsTheEngineForThatCityAndACityWithoutDataGetsNone() throws Exception {
		Activity manager = openManager();
		downloadBeijing(manager);
		// The provinces' 全省数据下载 rows are no city: searching 全省 finds nothing.
		((EditText) manager.findViewById(R.id.cityEdit)).setText("全省");
		// Province-wide download rows are not listed as cities in the search.
		assertEquals(0, ((ListView) manager.findViewById(R.id.searchCityLv)).getAdapter().getCount());
		// 上海 from the choose-city search, 深圳 too, which the server has no package for.
		addFromSearch(manager, "深圳");
		settle(Duration.ofSeconds(1));
		// Adding 深圳 fails with a toast, because the server has no package for it.
		assertEquals("添加离线数据下载失败", ShadowToast.getTextOfLatestToast());
		addFromSearch(manager, "上海");
		String shanghai = OfflineDataAndDownloaderManager.getInstance(mApp).getCityOfflineDataFilePath("上海");
		waitFor(() -> new File(shanghai).exists());
		settle(Duration.ofSeconds(1));

		mApp.getSearchModeManager().setSearchMode(SearchModeManager.MODE_OFFLINE);
		// The 北京 package is loaded into the engine explicitly, independent of the saved city.
		OSEManager.getInstance().initOfflineData("北京");
		settle(Duration.ofSeconds(2));
		assertEquals(2, mApp.getOSEManager().searchline("1路", 0, 0).mData.linelist.size());

		Activity picker = launch(new Intent(mApp, SwitchCityActivity.class));
		settle(Duration.ofSeconds(1));
		AppTestSupport.pickCity(picker, "上海");
		mApp.getSettingsManager().setCity("上海");
		settle(Duration.ofSeconds(2));
		// After the switch, a 北京 line is no longer found, but 上海's 71路 is.
		assertEquals(0, mApp.getOSEManager().searchline("52路", 0, 0).mData.linelist.size());
		assertEquals(2, mApp.getOSEManager().searchline("71路", 0, 0).mData.linelist.size());

		// 广州 has no package here: the engine answers nothing and says there is no data.
		picker = launch(new Intent(mApp, SwitchCityActivity.class));
		settle(Duration.ofSeconds(1));
		AppTestSupport.pickCity(picker, "广州");
		mApp.getSettingsManager().setCity("广州");
		settle(Duration.ofSeconds(1));
		assertTrue(mApp.getSearchModeManager().isOfflineAndCurrrentCityNoData(mApp));
		// With no package for the city, the engine returns null rather than an empty result.
		assertNull(mApp.getOSEManager().searchline("2路", 0, 0));
		// Each later keystroke in the line input says so again.
		Activity input = launch(new Intent(mApp, LineSearchInputActivity.class));
		((EditText) input.findViewById(R.id.lineEdit)).setText("2");
		settle(Duration.ofSeconds(1));
		// The toast text comes from the string resource rather than a literal.
		assertEquals(mApp.getString(R.string.offline_data_no_data), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void theInitResultIsShownAndAFailureWithItsExceptionIsNoSuccess() throws Exception {
		Activity screen = launch(new Intent(mApp, LineListActivity.class).putExtra(LineListActivity.LINE_QUERY, "1路"));
		OfflineDataInitBroadcastHelper helper = new OfflineDataInitBroadcastHelper(screen);
		// The helper listens on the screen for the init-finished broadcast.
		helper.regBroadcastReceiver();
		// As OSEManager sends it when the init task ends.
		mApp.sendBroadcast(new Intent("FINISH_INIT_OFFLINE_DATA").putExtra("EXTRA_FINISH_INIT_OFFLINE_DATA_RESULT", 0));
		settle(Duration.ZERO);
		assertEquals("离线数据初始化成功，您可以使用离线数据进行查询了。", ShadowToast.getTextOfLatestToast());
		// The result code is still 0 here; the exception extra alone makes the helper report
		// failure.
		mApp.sendBroadcast(new Intent("FINISH_INIT_OFFLINE_DATA").putExtra("EXTRA_FINISH_INIT_OFFLINE_DATA_RESULT", 0)
				.putExtra("EXTRA_FINISH_INIT_OFFLINE_DATA_EXCEPTION", new java.io.IOException("坏的数据包")));
		settle(Duration.ZERO);
		assertEquals("离线数据初始化失败", ShadowToast.getTextOfLatestToast());
		// The receiver is unregistered once the test is done.
		helper.unregBroadcastReceiver();
	}
}
