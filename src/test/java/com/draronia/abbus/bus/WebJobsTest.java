/*
 * Checks the app's web screens under Robolectric. The first test follows the pages reached from
 * the me tab, the settings screen and Nav, and checks each page's URL and its action bar title.
 * The second test checks how BrowserWebActivity handles a link tap, with and without the
 * new-activity extra, and how it shows raw content when it has no URL. The title and loaded
 * helpers read what a screen shows through its views and the WebView's shadow. Each screen is
 * launched by hand from the intent its parent recorded.
 */
package com.draronia.abbus.bus;

import static com.draronia.abbus.support.AppTestSupport.launch;
import static com.draronia.abbus.support.AppTestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.draronia.abbus.self.SelfActivity;
import com.draronia.abbus.self.SelfJobsTest;
import com.draronia.abbus.support.AppTestSupport;
import com.draronia.abbus.util.Nav;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class WebJobsTest {

	/**
	 * Runs before each test, so every test starts with the test server running and the city set.
	 */
	@Before
	public void setUp() {
		AppTestSupport.startServer();
		AbbusApplication.getInstance().getSettingsManager().setCity("北京");
	}

	static String title(Activity web) {
		// The title is read from the action bar's TextView, not from the activity's own title.
		return ((TextView) web.findViewById(R.id.actionbar_title)).getText().toString();
	}

	static String loaded(Activity web, int webViewId) {
		// Gives the URL of the WebView's last loadUrl call, or null when it has none, as for a
		// page loaded from raw content.
		return Shadows.shadowOf((WebView) web.findViewById(webViewId)).getLastLoadedUrl();
	}

	/** Job 7: the web pages as the me tab, the settings screen and Nav open them load their page under their title. */
	@Test
	public void webPagesLoadTheirPageUnderTheirTitle() throws Exception {
		Activity self = launch(new Intent(AbbusApplication.getInstance(), SelfActivity.class));
		// The expected URL comes from the config provider instead of a literal, so the test
		// follows whatever the app is configured to use.
		SelfJobsTest.clickOption(self, R.string.active);
		// Robolectric only records started intents, so each page is launched from its parent's
		// next started intent.
		Activity area = launch(Shadows.shadowOf(self).getNextStartedActivity());
		assertEquals(AbbusApplication.getInstance().getConfigProvider().getActivityArearUrl(),
				loaded(area, R.id.wv_load_active));
		assertEquals(self.getString(R.string.active), title(area));

		self.findViewById(R.id.self_setting).performClick();
		Activity setting = launch(Shadows.shadowOf(self).getNextStartedActivity());
		// Settings rows are picked by their index in the settings string array: entry 2 opens the
		// about page and entry 3 the user agreement, as their titles show.
		String[] entries = setting.getResources().getStringArray(R.array.self_setting_text_array);
		SelfJobsTest.clickTagged(setting.getWindow().getDecorView(), entries[2]);
		Activity about = launch(Shadows.shadowOf(setting).getNextStartedActivity());
		// Only the start of the about URL is checked, after trimming, so any further query
		// parameters or surrounding spaces still pass.
		assertTrue(loaded(about, R.id.webview).trim().startsWith("http://transit-portal.example/platform/about.d?product=abbus"));
		assertEquals("关于我们", title(about));
		// The tap goes to the settings screen again, because launching the about page does not
		// take its place in the test.
		SelfJobsTest.clickTagged(setting.getWindow().getDecorView(), entries[3]);
		Activity agreement = launch(Shadows.shadowOf(setting).getNextStartedActivity());
		assertEquals("http://transit-portal.example/files/greenAgree.html", loaded(agreement, R.id.webview));
		assertEquals("乐行用户协议", title(agreement));

		// The activity detail as Nav opens it; its right button opens the winners' list.
		Nav.entryActionDetail(self);
		// Nav opens the activity detail from the me screen, so the detail's intent is taken from
		// self.
		Activity detail = launch(Shadows.shadowOf(self).getNextStartedActivity());
		assertEquals(MarketingDetailWebActivity.class, detail.getClass());
		assertEquals("http://transit.example/files/abbus_ssgj_5.html", loaded(detail, R.id.webview));
		assertEquals("活动明细", title(detail));
		// The right button has no id to look up; it is found by its view tag.
		detail.getWindow().getDecorView().findViewWithTag("right_button").performClick();
		Activity winners = launch(Shadows.shadowOf(detail).getNextStartedActivity());
		assertEquals(BrowserWebActivity.class, winners.getClass());
		assertEquals("http://transit.example/files/abbus_ssgj_6.html", loaded(winners, R.id.webview));
		assertEquals("中奖名单", title(winners));
	}

	/** A link stays in the page unless the page was opened to send links out; a page without a URL shows its content. */
	@Test
	public void linksStayOrGoOutAndContentShowsWithoutUrl() throws Exception {
		Intent intent = new Intent(AbbusApplication.getInstance(), BrowserWebActivity.class);
		intent.putExtra(AbbusIntent.EXTRA_WEB_URL, "http://transit.example/files/abbus_ssgj_6.html");
		Activity inPlace = launch(intent);
		WebView view = (WebView) inPlace.findViewById(R.id.webview);
		// Without the new-activity extra, the client handles the link itself: it returns true and
		// loads the URL in the same view, and no activity is started.
		assertTrue(Shadows.shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://transit.example/a.html"));
		assertEquals("http://transit.example/a.html", Shadows.shadowOf(view).getLastLoadedUrl());
		assertNull(Shadows.shadowOf(inPlace).getNextStartedActivity());

		// The same intent is reused with the flag added, so only the extra differs between the two
		// screens.
		intent.putExtra(AbbusIntent.EXTRA_WEB_OPEN_IN_NEW_ACTIVITY, true);
		Activity out = launch(intent);
		view = (WebView) out.findViewById(R.id.webview);
		// The return value is not checked here; the test checks the ACTION_VIEW intent carrying
		// the link, and that the view did not load it.
		Shadows.shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://transit.example/a.html");
		Intent browse = Shadows.shadowOf(out).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browse.getAction());
		assertEquals("http://transit.example/a.html", browse.getDataString());
		// assertFalse is used instead of assertNull, because the view has already loaded the
		// page's own URL.
		assertFalse("http://transit.example/a.html".equals(Shadows.shadowOf(view).getLastLoadedUrl()));

		Intent content = new Intent(AbbusApplication.getInstance(), BrowserWebActivity.class);
		content.putExtra(AbbusIntent.EXTRA_WEB_CONTENT, "<p>公告</p>");
		Activity page = launch(content);
		settle(Duration.ZERO);
		view = (WebView) page.findViewById(R.id.webview);
		// A page given only content is shown with loadDataWithBaseURL, so no URL is loaded and the
		// data matches the extra exactly.
		assertNull(Shadows.shadowOf(view).getLastLoadedUrl());
		assertEquals("<p>公告</p>", Shadows.shadowOf(view).getLastLoadDataWithBaseURL().data);
	}
}
