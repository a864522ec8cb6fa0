/*
 * Checks, through Robolectric, that the line search screen's voice button starts the voice input
 * screen for a result, and that this screen opens on its prompt for a place name.
 */
package com.draronia.abbus.bean;

import static com.draronia.abbus.support.AppTestSupport.launch;
import static com.draronia.abbus.support.AppTestSupport.settle;
import static com.draronia.abbus.support.AppTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.bus.R;
import com.draronia.abbus.line.LineSearchInputActivity;
import com.draronia.abbus.support.AppTestSupport;
import com.eltanix.ui.QianyuInputActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class VoiceJobsTest {

	/**
	 * Job 9: the line search's voice button opens the voice input screen, which listens. (Under Robolectric the
	 * recording stops at the platform's AMR encoder, which the host lacks; README.)
	 */
	@Test
	public void voiceButtonOpensTheListeningScreen() throws Exception {
		// The test server is started and the city is set before the search screen opens, as the
		// setUp methods of the other job tests do.
		AppTestSupport.startServer();
		AbbusApplication.getInstance().getSettingsManager().setCity("北京");
		Activity search = launch(new Intent(AbbusApplication.getInstance(), LineSearchInputActivity.class));
		settle(Duration.ofSeconds(2));
		search.findViewById(R.id.voice).performClick();
		// The voice screen is started for a result, so its intent is read from the for-result
		// record; Robolectric only records the start, so the test launches the screen itself.
		Intent voice = Shadows.shadowOf(search).getNextStartedActivityForResult().intent;
		assertEquals(QianyuInputActivity.class.getName(), voice.getComponent().getClassName());
		Activity screen = launch(voice);
		settle(Duration.ofSeconds(1));
		// The screen's collected text is also the failure message, so a missing prompt shows what
		// the screen said instead.
		assertTrue(texts(screen).toString(), texts(screen).contains("请说出地点名称"));
	}
}
