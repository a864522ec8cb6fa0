package com.draronia.abbus.bean;

import static com.draronia.abbus.support.AppTestSupport.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.self.SelfActivity;
import com.draronia.abbus.support.AppTestSupport;
import com.eltanix.common.Common;
import com.eltanix.common.QianyuInterface;
import com.eltanix.common.Response;
import com.eltanix.common.SRResultList;
import com.eltanix.platform.HttpMultipartRequest;
import com.eltanix.platform.QianyuSystem;
import com.eltanix.ui.QianyuInputActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

@RunWith(RobolectricTestRunner.class)
public class VoiceJobsTest {

	/** Job 9: the voice engine learns the voice server's keyword lists, opens the voice input screen, and an upload comes back with nothing recognised. */
	@Test
	public void voiceInputOpensAndServerRecognisesNothing() throws Exception {
		AppTestSupport.startServer();
		AbbusApplication.getInstance().getSettingsManager().setCity("北京");
		Activity host = launch(new Intent(AbbusApplication.getInstance(), SelfActivity.class));
		VoiceEngine engine = AbbusApplication.getInstance().getVoiceEngine(host);
		for (int i = 0; i < 100 && !Common.initKeyword; i++) {
			Thread.sleep(50);
		}
		assertEquals("voice.transit.example", Common.serverIp);
		assertEquals("1", QianyuSystem.getKeywordList(engine.getVoiceContext()));

		engine.voiceInput(7);
		Intent input = Shadows.shadowOf(host).getNextStartedActivityForResult().intent;
		assertEquals(QianyuInputActivity.class.getName(), input.getComponent().getClassName());

		final Response[] got = new Response[1];
		QianyuInterface screen = new QianyuInterface() {
			public void setState(int state) {
			}

			public void showProgress() {
			}

			public void showError(String s) {
				throw new AssertionError(s);
			}

			public void showSRResult(Response r, boolean first) {
				got[0] = r;
			}

			public void showAnimation() {
			}
		};
		new HttpMultipartRequest(screen, "transcribe_audio", new byte[] { '#', '!', 'A', 'M', 'R', '\n' },
				Integer.parseInt(QianyuSystem.getKeywordList(engine.getVoiceContext())), Common.appId).run();
		assertEquals(1, got[0].getState());
		assertEquals(0, ((SRResultList) got[0].getResult()).getSize());
		assertTrue(Common.initSystem);
	}
}
