/*
 * Tests three app jobs under Robolectric: answering the survey from the settings screen, uploading
 * a saved crash and usage records, and saving a phone number from a deep link. Each test first
 * starts the stub server and sets the saved city to 北京 through the application's SettingsManager.
 * The tests launch screens with AppTestSupport.launch, click views, and let queued work run with
 * settle. They then check toasts, the stored settings and what the stub server's ClientStore
 * received.
 */
package com.draronia.abbus.more;

import static com.draronia.abbus.support.AppTestSupport.launch;
import static com.draronia.abbus.support.AppTestSupport.settle;
import static com.draronia.abbus.support.AppTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.RadioButton;

import com.draronia.abbus.bean.CatchCrash;
import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.bus.MainActivity;
import com.draronia.abbus.bus.R;
import com.draronia.abbus.bus.SaveTelActivity;
import com.draronia.abbus.manager.SettingsManager;
import com.draronia.abbus.self.SelfActivity;
import com.draronia.abbus.self.SelfJobsTest;
import com.draronia.abbus.util.StatisticsDataLogger;
import com.draronia.abbus.support.AppTestSupport;
import com.draronia.stubserver.ClientStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ShellJobsTest {

	/**
	 * Taken from the application singleton; the tests write to it (city, client id) and read back
	 * what the screens stored there.
	 */
	private SettingsManager mSettings;

	@Before
	public void setUp() {
		// The crash and usage uploads are checked in ClientStore, so the stub server must be
		// running before any screen starts.
		AppTestSupport.startServer();
		mSettings = AbbusApplication.getInstance().getSettingsManager();
		// The crash test later expects the uploaded crash to carry this city.
		mSettings.setCity("北京");
	}

	/** Job 10: the survey from the settings screen; without a choice it is refused, with one it is sent and its entry hides. */
	@Test
	public void surveyIsAnsweredOnceAndItsEntryHides() throws Exception {
		Activity self = launch(new Intent(AbbusApplication.getInstance(), SelfActivity.class));
		self.findViewById(R.id.self_setting).performClick();
		Activity setting = launch(Shadows.shadowOf(self).getNextStartedActivity());
		// Index 5 of the settings text array is treated as the survey entry's label; both the
		// click and the final absence check depend on that index.
		String surveyEntry = setting.getResources().getStringArray(R.array.self_setting_text_array)[5];
		assertTrue(SelfJobsTest.clickTagged(setting.getWindow().getDecorView(), surveyEntry));
		Activity survey = launch(Shadows.shadowOf(setting).getNextStartedActivity());

		// With no radio button checked, the submit must be refused with a toast and the survey
		// must stay open.
		assertTrue(SelfJobsTest.clickTagged(survey.getWindow().getDecorView(), "submit"));
		assertEquals("必须选择一项", ShadowToast.getTextOfLatestToast());
		((RadioButton) survey.findViewById(R.id.friendRadioBtn)).setChecked(true);
		assertTrue(SelfJobsTest.clickTagged(survey.getWindow().getDecorView(), "submit"));
		// settle runs the queued submit work, so the thanks toast and the finish are in place
		// before the checks.
		settle(Duration.ofSeconds(1));
		assertEquals("感谢参与", ShadowToast.getTextOfLatestToast());
		assertTrue(survey.isFinishing());
		assertTrue(mSettings.isSurveyEntranceHide());

		// A fresh settings screen builds its list again, so the hidden flag stored in settings is
		// what removes the entry.
		Activity again = launch(new Intent(setting, setting.getClass()));
		assertFalse(texts(again).contains(surveyEntry));
	}

	/** A crash kept by CatchCrash and the usage records are uploaded when the main screen next starts, then forgotten. */
	@Test
	public void crashAndUsageAreUploadedOnNextStart() throws Exception {
		// The upload is matched by this client id, so the same id is stored in settings before
		// anything is sent.
		String cid = ClientStore.activate("").cid;
		mSettings.setClientId(cid);
		Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
		// The handler is called directly rather than by throwing, so the test thread itself keeps
		// running.
		assertTrue(handler instanceof CatchCrash);
		try {
			handler.uncaughtException(Thread.currentThread(), new IllegalStateException("换乘列表为空"));
		} catch (Throwable forwarded) {
			// The handler installed before CatchCrash gets the exception too.
		}
		// CatchCrash stores the message in settings at once; the upload comes only with the next
		// start.
		assertTrue(mSettings.getCrashInfo().mInfo.contains("换乘列表为空"));
		// The expected log prefix below shows how this record is laid out: page name, event,
		// number, then a blank field for the null, joined by "$$".
		StatisticsDataLogger.insert("LineDetailActivity", 3412, "return_homepage", null);

		// The flag makes the MainActivity built below take the app-start path, which is when the
		// stored crash and the records are sent.
		MainActivity.isAppStart = true;
		Robolectric.buildActivity(MainActivity.class,
				new Intent(AbbusApplication.getInstance(), MainActivity.class).putExtra("city", "北京")).setup();
		settle(Duration.ofSeconds(1));
		boolean uploaded = false;
		// Any one matching crash among all those the server holds is enough.
		for (ClientStore.Crash c : ClientStore.crashes()) {
			uploaded |= cid.equals(c.cid) && c.info.contains("换乘列表为空") && "北京".equals(c.city);
		}
		assertTrue(uploaded);
		// Once the crash is sent, the stored crash info is cleared.
		assertNull(mSettings.getCrashInfo());
		boolean logged = false;
		for (String[] log : ClientStore.logs()) {
			logged |= cid.equals(log[0]) && log[1].startsWith("LineDetailActivity$$return_homepage$$3412$$ $$");
		}
		assertTrue(logged);
		// The local usage records are emptied after they are sent.
		assertTrue(StatisticsDataLogger.getAllRecords().isEmpty());
	}

	/** The deep link draronia-abbus://save_tel/&lt;tel&gt; reaches SaveTelActivity, which keeps the number. */
	@Test
	public void deepLinkSavesTel() throws Exception {
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("draronia-abbus://save_tel/13912345678"));
		link.addCategory(Intent.CATEGORY_BROWSABLE);
		// The manifest's filter is checked first: the VIEW action with the browsable category must
		// resolve to SaveTelActivity. Only then is the intent made explicit so that it can be
		// launched.
		assertEquals(SaveTelActivity.class.getName(), AbbusApplication.getInstance().getPackageManager()
				.resolveActivity(link, 0).activityInfo.name);
		link.setClass(AbbusApplication.getInstance(), SaveTelActivity.class);
		Activity save = launch(link);
		// The number after save_tel/ is stored as the user's phone number and shown in a toast.
		assertEquals("13912345678", mSettings.getUserTel());
		assertEquals("13912345678", ShadowToast.getTextOfLatestToast());
		assertTrue(save.isFinishing());
	}
}
