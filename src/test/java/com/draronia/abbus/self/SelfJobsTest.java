/*
 * Checks that each option on the "me" tab, and several entries on its settings screen, start the
 * expected activity. clickOption finds a grid cell by its option's string id and taps it.
 * clickTagged searches the view tree for a clickable view carrying a given tag. classOf turns a
 * started intent into a class so it can be compared. Each click is followed at once by reading the
 * next started activity from the shadow, so clicks and reads must alternate for each check to see
 * its own intent.
 */
package com.draronia.abbus.self;

import static com.draronia.abbus.support.AppTestSupport.launch;
import static com.draronia.abbus.support.AppTestSupport.settle;
import static com.draronia.abbus.support.AppTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import com.draronia.abbus.bus.AbActiveWebActivity;
import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.bus.BrowserWebActivity;
import com.draronia.abbus.bus.R;
import com.draronia.abbus.georeminder.RemindersActivity;
import com.draronia.abbus.more.SurveyActivity;
import com.draronia.abbus.personalcenter.AbMarketActivity;
import com.draronia.abbus.support.AppTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SelfJobsTest {

	@Before
	public void setUp() {
		// The server must be running and a city set before SelfActivity loads, the same setup the
		// other job tests use.
		AppTestSupport.startServer();
		AbbusApplication.getInstance().getSettingsManager().setCity("北京");
	}

	/** Clicks the "me" tab's option named by the string id, as the user taps its grid cell. */
	public static void clickOption(Activity self, int nameId) {
		GridView grid = (GridView) self.findViewById(R.id.self_grid);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// getOptionName yields an int string-resource id here, so == compares ids, not
			// displayed text.
			if (((SelfDetailOption) grid.getAdapter().getItem(i)).getOptionName() == nameId) {
				// performItemClick fires the grid's item listener as a tap would, with a freshly
				// built cell and the position used as the id as well.
				grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
				return;
			}
		}
		// The failure message shows the option's text rather than its numeric id.
		throw new AssertionError("no option " + self.getString(nameId));
	}

	/** Clicks the first view tagged with the text that has a click listener (RoundPanel rows). */
	public static boolean clickTagged(View view, String tag) {
		// The view itself is checked before its children. A tagged view with no click listener is
		// passed over, and its children are still searched. A view with a null tag never matches.
		if (tag.equals(view.getTag()) && view.hasOnClickListeners()) {
			view.performClick();
			return true;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				if (clickTagged(group.getChildAt(i), tag)) {
					return true;
				}
			}
		}
		return false;
	}

	static Class<?> classOf(Intent intent) {
		try {
			// Loading the class named in the intent's explicit component lets the test compare it
			// with the expected class literal.
			return Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Job 1: the "me" tab opens each of its options, and the settings screen each of its entries. */
	@Test
	public void selfTabOpensEachOptionAndSettingsEntries() throws Exception {
		Activity self = launch(new Intent(AbbusApplication.getInstance(), SelfActivity.class));
		settle(Duration.ofSeconds(1));
		assertTrue(texts(self).contains(self.getString(R.string.self_task)));

		// Each pair holds an option's string id and the activity class that tapping it must start;
		// the options are clicked in this order.
		Object[][] opens = { { R.string.offline_data_manager, OfflineDataActivity.class },
				{ R.string.busstop_reminders, RemindersActivity.class },
				{ R.string.tab_favorites_name, FavoriteActivity.class },
				{ R.string.ab_market, AbMarketActivity.class },
				{ R.string.active, AbActiveWebActivity.class },
				{ R.string.self_task, ScoreTaskActivity.class },
				{ R.string.self_user_feedback, UserFeedBackActivity.class } };
		for (Object[] o : opens) {
			clickOption(self, (Integer) o[0]);
			settle(Duration.ZERO);
			// The option's own text is the assertion message, so a failure names which option went
			// elsewhere.
			assertEquals(self.getString((Integer) o[0]), o[1], classOf(Shadows.shadowOf(self).getNextStartedActivity()));
		}
		// Clearing the cache starts no activity; its only visible outcome is the toast checked
		// next.
		clickOption(self, R.string.self_clear_cache);
		assertEquals(self.getString(R.string.self_clear_cache_success), ShadowToast.getTextOfLatestToast());
		clickOption(self, R.string.self_check_app_version);
		settle(Duration.ofSeconds(1));
		// The app (3.0) is older than the newest release: the upgrade is offered.
		assertEquals("新版本，是否升级?", Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

		// The settings button starts the settings screen, which is then launched from the intent
		// it started.
		self.findViewById(R.id.self_setting).performClick();
		Activity setting = launch(Shadows.shadowOf(self).getNextStartedActivity());
		String[] entries = setting.getResources().getStringArray(R.array.self_setting_text_array);
		// Entries are picked by their index in the string array, so reordering the array changes
		// which entry each check clicks. Indexes 1 and 4 are not checked.
		Object[][] settingOpens = { { entries[0], com.draronia.abbus.more.RecommendActivity.class },
				{ entries[2], BrowserWebActivity.class }, { entries[3], BrowserWebActivity.class },
				{ entries[5], SurveyActivity.class } };
		for (Object[] o : settingOpens) {
			// clickTagged returns false when no clickable view carries the entry's text as its
			// tag, and the assertion then fails with that text.
			assertTrue((String) o[0], clickTagged(setting.getWindow().getDecorView(), (String) o[0]));
			assertEquals((String) o[0], o[1], classOf(Shadows.shadowOf(setting).getNextStartedActivity()));
		}
	}
}
