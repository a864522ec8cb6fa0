package com.draronia.abbus.transfer;

import static com.draronia.abbus.support.AppTestSupport.click;
import static com.draronia.abbus.support.AppTestSupport.viewWithText;
import static com.draronia.abbus.support.AppTestSupport.launch;
import static com.draronia.abbus.support.AppTestSupport.settle;
import static com.draronia.abbus.support.AppTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.bus.MainActivity;
import com.draronia.abbus.bus.R;
import com.draronia.abbus.bus.SwitchCityActivity;
import com.draronia.abbus.support.AppTestSupport;
import com.draronia.abbus.types.POI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TransferJobsTest {

	/** The transfer tab as MainActivity hosts it, in 北京. */
	static TransferTab openTab() throws Exception {
		AppTestSupport.startServer();
		AbbusApplication.getInstance().getSettingsManager().setCity("北京");
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle(Duration.ofSeconds(1));
		TransferTab tab = (TransferTab) launch(AppTestSupport.currentTabIntent((TabActivity) main));
		settle(Duration.ofSeconds(1));
		return tab;
	}

	/** Opens the start or end input from the tab and types the word. */
	static Activity openInput(TransferTab tab, int editId, String word) throws Exception {
		tab.findViewById(editId).performClick();
		Activity input = launch(Shadows.shadowOf(tab).getNextStartedActivity());
		settle(Duration.ofSeconds(1));
		((EditText) input.findViewById(R.id.lineEdit)).setText(word);
		settle(Duration.ofSeconds(1));
		return input;
	}

	/** Clicks the row of a list whose item has that name (POI suggestions). */
	static void clickSuggestion(Activity input, String name) {
		ListView list = (ListView) input.findViewById(R.id.lv_transfer_search_result);
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (name.equals(((POI) adapter.getItem(i)).getName())) {
				list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
				return;
			}
		}
		throw new AssertionError("no suggestion " + name);
	}

	/** Hands a finished screen's result back to the screen that started it. */
	static void returnResult(Activity caller, Activity callee) {
		Shadows.shadowOf(caller).receiveResult(callee.getIntent(), Shadows.shadowOf(callee).getResultCode(),
				Shadows.shadowOf(callee).getResultIntent());
	}

	static Activity searchFromTab(TransferTab tab) throws Exception {
		click(tab, "查询");
		Activity list = launch(Shadows.shadowOf(tab).getNextStartedActivity());
		settle(Duration.ofSeconds(2));
		return list;
	}

	static TransferTab tabWithTrip() throws Exception {
		return tabWithTrip("天安门", "天安门西", "雍和宫", "雍和宫桥东");
	}

	/** The transfer tab with start and end each typed and taken from the suggestions. */
	static TransferTab tabWithTrip(String startWord, String start, String endWord, String end) throws Exception {
		TransferTab tab = openTab();
		Activity input = openInput(tab, R.id.startEdit, startWord);
		clickSuggestion(input, start);
		returnResult(tab, input);
		input = openInput(tab, R.id.endEdit, endWord);
		clickSuggestion(input, end);
		returnResult(tab, input);
		return tab;
	}

	/** Job 1, 2 and 5: the tab's notice; start and end picked from suggestions, plans found, the trip kept; start and end swapped. */
	@Test
	public void tripFromSuggestionsShowsPlansAndIsKept() throws Exception {
		TransferTab tab = tabWithTrip();
		// Job 5: the tab shows the city's notice; after three seconds its panel slides up to the hide button.
		assertTrue(texts(tab).contains("北京已有3条线路支持实时公交"));
		click(tab, "北京已有3条线路支持实时公交");
		Activity notice = launch(Shadows.shadowOf(tab).getNextStartedActivity());
		assertEquals("http://transit.example/files/notice_beijing.html",
				Shadows.shadowOf((WebView) notice.findViewById(R.id.webview)).getLastLoadedUrl());
		assertTrue(texts(notice).contains("北京已有3条线路支持实时公交"));
		settle(Duration.ofSeconds(3));
		int slide = -((ViewGroup.MarginLayoutParams) tab.findViewById(R.id.panel_notice).getLayoutParams()).bottomMargin;
		assertTrue(slide + " px", slide >= tab.findViewById(R.id.flipper_notice).getHeight() / 2);
		assertTrue(texts(tab).contains("公告") && !texts(tab).contains("收起"));
		click(tab, "公告");
		assertTrue(texts(tab).contains("收起") && !texts(tab).contains("公告"));
		assertEquals("天安门西", ((EditText) tab.findViewById(R.id.startEdit)).getText().toString());
		assertEquals("雍和宫桥东", ((EditText) tab.findViewById(R.id.endEdit)).getText().toString());

		Activity list = searchFromTab(tab);
		List<String> shown = texts(list);
		assertTrue(shown.toString(), shown.contains("1路→特8路"));
		assertTrue(shown.indexOf("1路→特8路") < shown.indexOf("52路→特8路"));

		click(tab, "互换");
		assertEquals("雍和宫桥东", ((EditText) tab.findViewById(R.id.startEdit)).getText().toString());
		assertEquals("天安门西", ((EditText) tab.findViewById(R.id.endEdit)).getText().toString());

		ArrayList<TransferHistoryData> history = TransferTab.queryTransferHistoryList("北京", -1);
		assertEquals(1, history.size());
		assertEquals("天安门西", history.get(0).start);
		assertEquals("雍和宫桥东", history.get(0).end);

		// Job 5 after a city switch: the tab shows the new city's notice.
		Activity cities = launch(new Intent(tab, SwitchCityActivity.class));
		AppTestSupport.pickCity(cities, "上海");
		settle(Duration.ofSeconds(1));
		assertTrue(texts(tab).toString(), texts(tab).contains("上海已收录2条线路"));
	}

	/** Job 1: typed names (no suggestion) are resolved by choosing the exact stations (busStatLoc). */
	@Test
	public void typedNamesAreResolvedByChoosingStations() throws Exception {
		TransferTab tab = openTab();
		Activity input = openInput(tab, R.id.startEdit, "天安门");
		input.findViewById(R.id.search).performClick();
		returnResult(tab, input);
		input = openInput(tab, R.id.endEdit, "安贞门");
		input.findViewById(R.id.search).performClick();
		returnResult(tab, input);

		Activity list = searchFromTab(tab);
		Intent choice = Shadows.shadowOf(list).getNextStartedActivity();
		assertEquals(TransferStationSelectActivity.class.getName(), choice.getComponent().getClassName());
		// The choice, turned with the device, still shows its stations.
		Activity chooseStart = Robolectric.buildActivity(TransferStationSelectActivity.class, choice).setup().recreate().get();
		List<String> shown = texts(chooseStart);
		assertTrue(shown.toString(), shown.contains("天安门西[公交站点]") && shown.contains("天安门东[公交站点]"));
		// "天安门" is no station: the start waits for the choice.
		assertNull(Shadows.shadowOf(chooseStart).getNextStartedActivity());
		ListView stations = (ListView) chooseStart.findViewById(R.id.listView);
		stations.performItemClick(stations.getAdapter().getView(1, null, stations), 1, 1);
		// The end is a station's exact name, so it is chosen without asking.
		Activity chooseEnd = launch(Shadows.shadowOf(chooseStart).getNextStartedActivity());
		assertTrue(chooseEnd.isFinishing());
		returnResult(chooseStart, chooseEnd);
		returnResult(list, chooseStart);
		settle(Duration.ofSeconds(2));
		shown = texts(list);
		assertTrue(shown.toString(), shown.contains("1路→特8路"));
		assertTrue(shown.toString(), shown.contains("\ufffc天安门东 ─── \ufffc东单路口西 ····· \ufffc ····· \ufffc东单路口西 ─── \ufffc安贞门"));
	}

	/** Job 1: the trip history screen searches a kept trip again, reversed, then deletes and clears. */
	@Test
	public void historySearchesReversedDeletesAndClears() throws Exception {
		TransferTab tab = tabWithTrip();
		searchFromTab(tab);
		click(tab, "历史");
		Activity history = launch(Shadows.shadowOf(tab).getNextStartedActivity());
		assertTrue(texts(history).contains("天安门西-雍和宫桥东"));
		ListView lv = (ListView) history.findViewById(R.id.transferHistoryLv);
		lv.getAdapter().getView(0, null, lv).findViewById(R.id.exchangeSearchIv).performClick();
		Activity list = launch(Shadows.shadowOf(history).getNextStartedActivity());
		settle(Duration.ofSeconds(2));
		assertTrue(texts(list).toString(), texts(list).contains("特8路→1路"));
		// The reversed trip is kept too, newest first.
		assertEquals("雍和宫桥东", TransferTab.queryTransferHistoryList("北京", -1).get(0).start);

		history = launch(new Intent(tab, TransferHistoryActivity.class));
		lv = (ListView) history.findViewById(R.id.transferHistoryLv);
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle(Duration.ZERO);
		assertEquals(1, TransferTab.queryTransferHistoryList("北京", -1).size());
		assertEquals(1, lv.getAdapter().getCount());
		lv.getOnItemLongClickListener().onItemLongClick(lv, null, 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle(Duration.ZERO);
		assertEquals(0, TransferTab.queryTransferHistoryList("北京", -1).size());
		assertEquals(0, lv.getAdapter().getCount());
	}

	/** Job 2 and 3: a departure before the first bus, then the plan's detail with its segments. */
	@Test
	public void earlyDepartureShowsWaitingInPlanDetail() throws Exception {
		Activity list = searchFromTab(tabWithTrip());
		list.findViewById(R.id.title_continer).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		TimePicker picker = (TimePicker) dialog.findViewById(R.id.timePic);
		picker.setCurrentHour(4);
		picker.setCurrentMinute(30);
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		settle(Duration.ofSeconds(2));
		assertTrue(texts(list).contains("4:30"));
		((ViewGroup) list.findViewById(R.id.listview)).getChildAt(0).performClick();
		Activity detail = launch(Shadows.shadowOf(list).getNextStartedActivity());
		settle(Duration.ofSeconds(2));
		List<String> shown = texts(detail);
		int first = shown.indexOf("1路(开往四惠枢纽站)");
		assertTrue(shown.toString(), first > 0);
		assertEquals("首 05:00 末 23:00", shown.get(first + 2));
		assertEquals("需要等待首班车", shown.get(first + 3));
	}

	/** Job 3: a plan's detail kept as a favourite, shown on the map, and searched back the other way. */
	@Test
	public void planDetailFavouriteMapAndReverse() throws Exception {
		TransferTab tab = tabWithTrip();
		// The plan list turned with the device still opens its plans.
		click(tab, "查询");
		Intent search = Shadows.shadowOf(tab).getNextStartedActivity();
		assertEquals(TransferListActivity.class.getName(), search.getComponent().getClassName());
		Activity list = Robolectric.buildActivity(TransferListActivity.class, search).setup().recreate().get();
		settle(Duration.ofSeconds(2));
		((ViewGroup) list.findViewById(R.id.listview)).getChildAt(0).performClick();
		TransferDetailActivity detail = (TransferDetailActivity) launch(Shadows.shadowOf(list).getNextStartedActivity());
		settle(Duration.ofSeconds(2));
		click(detail, "收藏");
		settle(Duration.ofSeconds(2));
		assertTrue(texts(detail).contains("取消收藏"));
		assertTrue(AbbusApplication.getInstance().getDbHelper().isTransferFavorite(detail.getTransferList(), 0));

		click(detail, "地图");
		Activity map = launch(Shadows.shadowOf(detail).getNextStartedActivity());
		settle(Duration.ofSeconds(2));
		assertTrue(texts(map).toString(), texts(map).contains("1路 → 特8路"));

		click(detail, "查返程");
		Intent back = Shadows.shadowOf(detail).getNextStartedActivity();
		assertEquals("exchange_travel", back.getStringExtra("exchange_travel"));
		// MainActivity hands the swapped ends to its transfer tab (Robolectric hosts no tab in it).
		tab.exchageReSearch(new POI(back.getStringExtra("name_of_start_station"), back.getStringExtra("xy_of start_station"), 0),
				new POI(back.getStringExtra("name_of_end_station"), back.getStringExtra("xy_of_end_startion"), 0));
		Activity reverse = launch(Shadows.shadowOf(tab).getNextStartedActivity());
		settle(Duration.ofSeconds(2));
		assertEquals("特8路→1路", planTitles(reverse).get(0));

		// The kept plan opened as FavoriteActivity opens it: its reverse search opens a plan list itself.
		TransferList kept = TransferList.CreateFromSQLData(detail.getTransferList().getSQLData(0));
		Intent fav = new Intent(tab, TransferDetailActivity.class);
		fav.putExtra("com.draronia.abbusV2.TRANSFER_INDEX", 0);
		fav.putExtra("com.draronia.abbusV2.TRANSFER_QUERY_INDEX", 0);
		fav.putExtra("com.draronia.abbusV2.TRANSFER_START", kept.start);
		fav.putExtra("com.draronia.abbusV2.TRANSFER_END", kept.end);
		fav.putExtra("com.draronia.abbusV2.TRANSFER_LIST", kept);
		Activity favDetail = launch(fav);
		settle(Duration.ofSeconds(1));
		click(favDetail, "查返程");
		reverse = launch(Shadows.shadowOf(favDetail).getNextStartedActivity());
		settle(Duration.ofSeconds(2));
		assertEquals("特8路→1路", planTitles(reverse).get(0));
	}

	/** The sort choices: the combined order takes the subway first; "only bus" leaves it out. */
	@Test
	public void onlyBusSortLeavesSubwayOut() throws Exception {
		TransferTab tab = tabWithTrip("公主坟", "公主坟南", "西单", "西单");
		Activity list = searchFromTab(tab);
		assertEquals("地铁1号线", planTitles(list).get(0));
		click(list, "只坐公交");
		settle(Duration.ofSeconds(2));
		List<String> titles = planTitles(list);
		assertTrue(titles.toString(), titles.contains("1路") && !titles.toString().contains("地铁"));
		assertEquals(7, AbbusApplication.getInstance().getSettingsManager().getLastTransferSearchSortType());

		// Where only the subway goes, "only bus" finds nothing: its message shows, and the old plans go.
		list = searchFromTab(tabWithTrip("苹果园", "苹果园", "国贸", "国贸"));
		assertEquals("地铁1号线", planTitles(list).get(0));
		click(list, "只坐公交");
		settle(Duration.ofSeconds(2));
		List<String> shown = texts(list);
		assertTrue(shown.toString(), shown.contains("没有找到合适的换乘方案") && !shown.contains("地铁1号线"));
	}

	/** The titles of the plan rows shown. */
	static List<String> planTitles(Activity list) {
		List<String> titles = new ArrayList<String>();
		ViewGroup rows = (ViewGroup) list.findViewById(R.id.listview);
		for (int i = 0; i < rows.getChildCount(); i++) {
			if (rows.getChildAt(i).getVisibility() == View.VISIBLE) {
				titles.add(((TextView) rows.getChildAt(i).findViewById(R.id.transfer_title)).getText().toString());
			}
		}
		return titles;
	}

	/** Mistakes the screens refuse: no start, an empty input, a place the city does not have; a trip to walk. */
	@Test
	public void emptyAndUnknownPlacesAreRefused() throws Exception {
		TransferTab tab = openTab();
		click(tab, "查询");
		assertEquals("请输入起点", ShadowToast.getTextOfLatestToast());
		assertEquals(null, Shadows.shadowOf(tab).getNextStartedActivity());

		// With nothing typed the input offers no OK button.
		Activity input = openInput(tab, R.id.startEdit, "");
		assertEquals(View.GONE, input.findViewById(R.id.search).getVisibility());

		input = openInput(tab, R.id.startEdit, "火星基地");
		input.findViewById(R.id.search).performClick();
		returnResult(tab, input);
		input = openInput(tab, R.id.endEdit, "安贞门");
		input.findViewById(R.id.search).performClick();
		returnResult(tab, input);
		Activity list = searchFromTab(tab);
		Activity choose = launch(Shadows.shadowOf(list).getNextStartedActivity());
		assertTrue(texts(choose).contains("在北京市找不到\"火星基地\"相关的公交站点和地址。建议检查城市设置或输入正确地址。"));
		// 900 m apart: no plan, the walk is offered.
		list = searchFromTab(tabWithTrip("天安门西", "天安门西", "天安门东", "天安门东"));
		assertTrue(texts(list).toString(), texts(list).contains("天安门西和天安门东距离较近，可步行前往。"));
	}
}
