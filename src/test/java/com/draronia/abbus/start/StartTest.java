/*
 * Checks the first-run path from BootActivity through the city picker into MainActivity. With no
 * city set beforehand, boot is expected to start the picker. The test then checks that typed text
 * filters the city list, picks 北京, and follows the started intent to the main screen. There it
 * checks the saved city, the city label, the five tab specs and the visibility of the where-bus
 * tab.
 */
package com.draronia.abbus.start;

import static com.draronia.abbus.support.AppTestSupport.launch;
import static com.draronia.abbus.support.AppTestSupport.pickCity;
import static com.draronia.abbus.support.AppTestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.TabActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.bus.MainActivity;
import com.draronia.abbus.bus.R;
import com.draronia.abbus.bus.SwitchCityActivity;
import com.draronia.abbus.bus.boot.BootActivity;
import com.draronia.abbus.line.LineSearchTab;
import com.draronia.abbus.self.SelfActivity;
import com.draronia.abbus.station.StationSearchTab;
import com.draronia.abbus.support.AppTestSupport;
import com.draronia.abbus.transfer.TransferTab;
import com.draronia.abbus.wherebus.WhereBusTab;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void firstRunPicksCityThenLandsOnMainScreenWithItsTabs() throws Exception {
		AppTestSupport.startServer();
		// Unlike the other job tests, this one sets no city before booting, which is why the first
		// started activity must be the picker.
		Activity boot = Robolectric.buildActivity(BootActivity.class).setup().get();
		settle(Duration.ofSeconds(3));
		Activity picker = launch(Shadows.shadowOf(boot).getNextStartedActivity());
		assertEquals(SwitchCityActivity.class, picker.getClass());

		settle(Duration.ofSeconds(1));
		// Typed text filters the cities; text that matches none leaves none to pick.
		EditText filter = (EditText) picker.findViewById(R.id.cityNameEdit);
		ListView found = (ListView) picker.findViewById(R.id.cityLv);
		// "北" matches at least one city, while "北京x" matches none and leaves the adapter count at
		// 0.
		filter.setText("北");
		assertTrue(found.getAdapter().getCount() > 0);
		filter.setText("北京x");
		assertEquals(0, found.getAdapter().getCount());
		// The filter is cleared before picking, so the full list is back in place when the city is
		// chosen.
		filter.setText("");
		pickCity(picker, "北京");
		settle(Duration.ofSeconds(1));
		Activity main = launch(Shadows.shadowOf(picker).getNextStartedActivity());
		settle(Duration.ofSeconds(1));
		assertEquals(MainActivity.class, main.getClass());
		assertTrue(AbbusApplication.getInstance().getSettingsManager().hasCity());
		assertEquals("北京", AbbusApplication.getInstance().getSettingsManager().getCity());
		assertEquals("北京", ((TextView) main.findViewById(R.id.change_city)).getText().toString());
		// The tab host's shadow allows specs to be looked up by tag. Each tab is expected to be
		// tagged with its activity class's full name.
		ShadowTabHost tabs = Shadow.extract(((TabActivity) main).getTabHost());
		for (Class<?> tab : new Class<?>[] {TransferTab.class, WhereBusTab.class, LineSearchTab.class,
				StationSearchTab.class, SelfActivity.class}) {
			assertNotNull(tab.getName(), tabs.getSpecByTag(tab.getName()));
		}
		// 北京 has real-time buses, so its where-bus tab shows.
		assertEquals(View.VISIBLE, main.findViewById(R.id.tab_wherebus).getVisibility());
	}
}
