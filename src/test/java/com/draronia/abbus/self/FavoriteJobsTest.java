package com.draronia.abbus.self;

import static com.draronia.abbus.support.AppTestSupport.click;
import static com.draronia.abbus.support.AppTestSupport.viewWithText;
import static com.draronia.abbus.support.AppTestSupport.launch;
import static com.draronia.abbus.support.AppTestSupport.settle;
import static com.draronia.abbus.support.AppTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.database.Cursor;
import android.view.ContextMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.bus.MainActivity;
import com.draronia.abbus.bus.R;
import com.draronia.abbus.bus.SwitchCityActivity;
import com.draronia.abbus.line.LineDetailActivity;
import com.draronia.abbus.line.LineListActivity;
import com.draronia.abbus.station.Station;
import com.draronia.abbus.station.StationDetailActivity;
import com.draronia.abbus.support.AppTestSupport;
import com.draronia.abbus.transfer.FavoritePOIProviderActivity;
import com.draronia.abbus.transfer.TransferTab;
import com.draronia.abbus.types.POI;
import com.draronia.abbus.types.StatisticsData;
import com.draronia.abbus.util.StatisticsDataLogger;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FavoriteJobsTest {

	@Before
	public void setUp() {
		AppTestSupport.startServer();
		AbbusApplication.getInstance().getSettingsManager().setCity("北京");
	}

	/**
	 * Job 2: a line, a station and a trip kept by their detail screens' favourite buttons, then the me tab's
	 * favourites: home and company set, each entry opened, one deleted.
	 */
	@Test
	public void favouritesFromDetailsOpenFromTheMeTabAndDelete() throws Exception {
		// A line kept from its detail, and one of its stations from the station's detail.
		Intent query = new Intent(AbbusApplication.getInstance(), LineListActivity.class);
		query.putExtra(LineListActivity.LINE_QUERY, "地铁1");
		query.putExtra(LineListActivity.LINE_QUERY_SAVE, true);
		Activity list = launch(query);
		settle(Duration.ofSeconds(1));
		((ListView) list.findViewById(R.id.listView)).performItemClick(null, 1, 1);
		Activity line = launch(Shadows.shadowOf(list).getNextStartedActivity());
		settle(Duration.ofSeconds(1));
		line.findViewById(R.id.buttonbar).findViewWithTag("collect").performClick();
		ListView stations = (ListView) line.findViewById(R.id.list_view);
		int at = 0;
		while (!(stations.getAdapter().getItem(at) instanceof Station)
				|| !"西单".equals(((Station) stations.getAdapter().getItem(at)).mStationName)) {
			at++;
		}
		Station xidan = (Station) stations.getAdapter().getItem(at);
		stations.getAdapter().getView(at, null, stations).findViewById(R.id.stationLl).performClick();
		Activity station = launch(Shadows.shadowOf(line).getNextStartedActivity());
		settle(Duration.ofSeconds(1));
		String stationTitle = station.getTitle().toString();
		station.getWindow().getDecorView().findViewWithTag("collect").performClick();
		// A trip kept from its plan's detail.
		TransferTab tab = openTab();
		pick(tab, R.id.startEdit, "天安门", "天安门西");
		pick(tab, R.id.endEdit, "雍和宫", "雍和宫桥东");
		click(tab, "查询");
		Activity plans = launch(Shadows.shadowOf(tab).getNextStartedActivity());
		settle(Duration.ofSeconds(2));
		((ViewGroup) plans.findViewById(R.id.listview)).getChildAt(0).performClick();
		Activity plan = launch(Shadows.shadowOf(plans).getNextStartedActivity());
		settle(Duration.ofSeconds(2));
		click(plan, "收藏");
		settle(Duration.ofSeconds(1));

		// The me tab's favourites: home and company unset, then the three kept entries.
		Activity self = launch(new Intent(AbbusApplication.getInstance(), SelfActivity.class));
		SelfJobsTest.clickOption(self, R.string.tab_favorites_name);
		FavoriteActivity fav = (FavoriteActivity) launch(Shadows.shadowOf(self).getNextStartedActivity());
		settle(Duration.ZERO);
		List<String> shown = texts(fav);
		assertTrue(shown.toString(), shown.contains("家") && shown.contains("公司") && shown.contains("未设置"));
		ListView favList = fav.getListView();
		assertEquals(3, favList.getAdapter().getCount() - favList.getHeaderViewsCount());

		// Home set from the place picker's answer: the row shows it.
		View home = rowOf(favList, "家");
		home.findViewById(R.id.iv_favorite_edit).performClick();
		Intent picker = Shadows.shadowOf(fav).getNextStartedActivity();
		assertEquals(FavoritePOIProviderActivity.class.getName(), picker.getComponent().getClassName());
		Shadows.shadowOf(fav).receiveResult(picker, Activity.RESULT_OK,
				new Intent().putExtra("reback_string", new POI(xidan.mStationName, xidan.xy, 1, 0)));
		assertEquals("【北京】西单-地铁站", ((TextView) home.findViewById(R.id.tv_favorite_des)).getText().toString());

		// Each entry opens its detail screen with what was kept.
		assertTrue(texts(open(fav, 1)).contains("苹果园"));
		assertEquals(stationTitle, open(fav, 2).getTitle().toString());
		assertTrue(texts(open(fav, 0)).toString(), texts(open(fav, 0)).contains("取消收藏"));
		// Opening an entry is logged for the usage statistics.
		boolean logged = false;
		for (int i = 0; i < 40 && !logged; i++) {
			Thread.sleep(50);
			for (StatisticsData d : StatisticsDataLogger.getAllRecords()) {
				logged |= "FavoriteActivity".equals(d.getActivityName()) && d.getActionId() == 18;
			}
		}
		assertTrue(logged);

		// The context menu's delete removes the line from the list and the database.
		int row = position(fav, 1);
		final AdapterView.AdapterContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(null, row,
				favList.getAdapter().getItemId(row));
		fav.onContextItemSelected(new RoboMenuItem(R.id.delete_item) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return info;
			}
		});
		assertEquals(2, favList.getAdapter().getCount() - favList.getHeaderViewsCount());
		assertEquals(-1, position(fav, 1));

		// Another city picked while the favourites stay open: the list shows that city's, none.
		Activity cities = launch(new Intent(AbbusApplication.getInstance(), SwitchCityActivity.class));
		AppTestSupport.pickCity(cities, "上海");
		settle(Duration.ZERO);
		assertEquals(0, favList.getAdapter().getCount() - favList.getHeaderViewsCount());
	}

	/** A place of one's own is added from the header's footer: an empty, an over-long and a taken name are refused. */
	@Test
	public void ownPlaceNameIsCheckedBeforeItIsAdded() throws Exception {
		Activity self = launch(new Intent(AbbusApplication.getInstance(), SelfActivity.class));
		SelfJobsTest.clickOption(self, R.string.tab_favorites_name);
		FavoriteActivity fav = (FavoriteActivity) launch(Shadows.shadowOf(self).getNextStartedActivity());
		ListView list = fav.getListView();
		ViewGroup header = (ViewGroup) list.getAdapter().getView(0, null, list);
		String[][] tries = { { "", "请输入备注名称" }, { "一二三四五六七八九十一", "常用地址名称最多为10个字" },
				{ "家", fav.getString(R.string.favorites_repeat_name) } };
		for (String[] t : tries) {
			assertEquals(t[1], name(header, t[0]));
		}
		name(header, "学校");
		assertEquals("未设置", ((TextView) rowOf(list, "学校").findViewById(R.id.tv_favorite_des)).getText().toString());
		boolean kept = false;
		for (SpecialFavorite f : new SpecialFavorite().searchAllFavorite()) {
			kept |= "学校".equals(f.getName()) && f.getType() == 5;
		}
		assertTrue(kept);
	}

	/** Taps the header's add footer, types the name and confirms; the toast shown, if any. */
	static String name(ViewGroup header, String name) {
		ShadowToast.reset();
		header.getChildAt(header.getChildCount() - 1).performClick();
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		AppTestSupport.viewOf(dialog, EditText.class).setText(name);
		viewWithText(dialog, "确定").performClick();
		return ShadowToast.getTextOfLatestToast();
	}


	/** The list position of the first favourite of that type (0 trip, 1 line, 2 station), or -1. */
	static int position(FavoriteActivity fav, int type) {
		ListView list = fav.getListView();
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
			Cursor c = (Cursor) list.getAdapter().getItem(i);
			if (c.getInt(c.getColumnIndex("type")) == type) {
				return i;
			}
		}
		return -1;
	}

	/** Taps the favourite of that type and starts the screen it asks for. */
	static Activity open(FavoriteActivity fav, int type) throws Exception {
		ListView list = fav.getListView();
		int i = position(fav, type);
		list.performItemClick(null, i, list.getAdapter().getItemId(i));
		Activity next = launch(Shadows.shadowOf(fav).getNextStartedActivity());
		settle(Duration.ofSeconds(2));
		return next;
	}

	/** The header row (home, company...) whose name is that. */
	static View rowOf(ListView list, String name) {
		ViewGroup header = (ViewGroup) list.getAdapter().getView(0, null, list);
		for (int i = 0; i < header.getChildCount(); i++) {
			TextView t = (TextView) header.getChildAt(i).findViewById(R.id.tv_favourite_name);
			if (t != null && name.equals(t.getText().toString())) {
				return header.getChildAt(i);
			}
		}
		throw new AssertionError("no row " + name);
	}

	/** The transfer tab as MainActivity hosts it. */
	static TransferTab openTab() throws Exception {
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		settle(Duration.ofSeconds(1));
		TransferTab tab = (TransferTab) launch(AppTestSupport.currentTabIntent((TabActivity) main));
		settle(Duration.ofSeconds(1));
		return tab;
	}

	/** Types the word into the tab's start or end input, taps the suggestion and hands the choice back. */
	static void pick(TransferTab tab, int editId, String word, String name) throws Exception {
		tab.findViewById(editId).performClick();
		Activity input = launch(Shadows.shadowOf(tab).getNextStartedActivity());
		settle(Duration.ofSeconds(1));
		((EditText) input.findViewById(R.id.lineEdit)).setText(word);
		settle(Duration.ofSeconds(1));
		ListView list = (ListView) input.findViewById(R.id.lv_transfer_search_result);
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (name.equals(((POI) adapter.getItem(i)).getName())) {
				list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
				Shadows.shadowOf(tab).receiveResult(input.getIntent(), Shadows.shadowOf(input).getResultCode(),
						Shadows.shadowOf(input).getResultIntent());
				return;
			}
		}
		throw new AssertionError("no suggestion " + name);
	}
}
