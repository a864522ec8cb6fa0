/*
 * Drives the station input screen against the stub server with the city set to 北京. One test checks
 * that an empty search is refused and that an unmatched name reaches a not-found list. The other
 * writes station history rows straight to the database before each launch, then clicks row 0 and
 * checks which screen opens.
 */
package com.draronia.abbus.station;

import static com.draronia.abbus.support.AppTestSupport.launch;
import static com.draronia.abbus.support.AppTestSupport.settle;
import static com.draronia.abbus.support.AppTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.bus.R;
import com.draronia.abbus.support.AppTestSupport;
import com.draronia.common.util.CoorTrans;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StationRulesTest {

	@Before
	public void setUp() {
		AppTestSupport.startServer();
		// Runs before every test, before any screen opens; the not-found text and each history row
		// are tied to 北京.
		AbbusApplication.getInstance().getSettingsManager().setCity("北京");
	}

	private static Activity input() throws Exception {
		Activity input = launch(new Intent(AbbusApplication.getInstance(), StationInputActivity.class));
		// One second of clock, then settle waits until posted work and AsyncTasks finish before
		// any view is read.
		settle(Duration.ofSeconds(1));
		return input;
	}

	@Test
	public void searchRefusesEmptyInputAndSaysWhenNothingMatches() throws Exception {
		Activity input = input();
		input.findViewById(R.id.btn_position).performClick();
		// Zero clock still runs the main-thread work already due, enough for the toast; a null
		// next activity shows the click started nothing.
		settle(Duration.ZERO);
		assertEquals("请输入站点名称", ShadowToast.getTextOfLatestToast());
		assertNull(Shadows.shadowOf(input).getNextStartedActivity());

		// A fresh screen is launched, so the text is typed into an empty input.
		input = input();
		((EditText) input.findViewById(R.id.edit_station)).setText("长城");
		// The second of clock lets the suggestion lookup answer; with no match the empty note
		// shows and the list is gone.
		settle(Duration.ofSeconds(1));
		assertEquals(View.VISIBLE, input.findViewById(R.id.emptyTv).getVisibility());
		assertEquals(View.GONE, input.findViewById(R.id.suggestsWordsLv).getVisibility());
		input.findViewById(R.id.btn_position).performClick();
		settle(Duration.ofSeconds(1));
		Activity list = StationJobsTest.next(input);
		assertTrue(texts(list).toString(), texts(list).contains("在 北京 未找到名称中包含 \"长城\" 相关站点或地址"));
	}

	@Test
	public void historyReopensTheStationOfItsTypeAndLandmarksNeedCoordinates() throws Exception {
		// A subway station kept in the history (as StationListActivity writes it): of the two stations
		// named like it, the subway one opens.
		AbbusApplication.getInstance().getDbHelper().insertStationHistoryItem("东单{*地铁站*#地铁1号线#}", "北京");
		Activity input = input();
		ListView history = (ListView) input.findViewById(R.id.listView);
		// Row 0 is expected to be the row just written; the (地铁) suffix in the title is what tells
		// the two 东单 stations apart.
		StationJobsTest.clickRow(history, 0);
		settle(Duration.ofSeconds(1));
		StationDetailActivity detail = (StationDetailActivity) StationJobsTest.next(input);
		assertEquals("东单(地铁)", detail.getTitle().toString());

		// A landmark kept without a coordinate is refused.
		AbbusApplication.getInstance().getDbHelper().insertStationHistoryItem("无名地标{**#某处#}", "北京");
		input = input();
		StationJobsTest.clickRow((ListView) input.findViewById(R.id.listView), 0);
		settle(Duration.ZERO);
		assertEquals("该地标没有坐标", ShadowToast.getTextOfLatestToast());

		// A landmark with no station round it says so.
		String[] far = new CoorTrans().encode(new double[] { 117.5, 40.6 });
		AbbusApplication.getInstance().getDbHelper().insertStationHistoryItem(
				"密云水库{*" + far[0] + "," + far[1] + "*#密云区#}", "北京");
		// The encoded pair sits comma-joined between the asterisks, the slot left empty above;
		// with a coordinate the row opens an AddressActivity rather than a toast.
		input = input();
		StationJobsTest.clickRow((ListView) input.findViewById(R.id.listView), 0);
		settle(Duration.ofSeconds(1));
		Activity address = StationJobsTest.next(input);
		assertEquals(AddressActivity.class, address.getClass());
		assertEquals(View.VISIBLE, address.findViewById(R.id.no_data_viewLl).getVisibility());
		List<String> shown = texts(address);
		assertTrue(shown.toString(), shown.contains("密云水库"));
	}
}
