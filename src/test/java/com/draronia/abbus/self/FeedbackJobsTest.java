/*
 * Robolectric tests of the feedback screen, each reached from the me tab's feedback option through
 * openFeedback. One test submits a contact, a text and a photo chosen through the photo dialog,
 * then checks the success toast, that the screen closes and that the contact is remembered in
 * settings. The other checks that text made of only a space keeps submit disabled, and that the
 * history button opens the talk page for this client's id.
 */
package com.draronia.abbus.self;

import static com.draronia.abbus.support.AppTestSupport.launch;
import static com.draronia.abbus.support.AppTestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.bus.R;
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
public class FeedbackJobsTest {

	@Before
	public void setUp() {
		AppTestSupport.startServer();
		AbbusApplication.getInstance().getSettingsManager().setCity("北京");
	}

	private static Activity openFeedback() throws Exception {
		Activity self = launch(new Intent(AbbusApplication.getInstance(), SelfActivity.class));
		// Tapping the option only records a start on the me tab, so the started intent is launched
		// to obtain the feedback screen itself.
		SelfJobsTest.clickOption(self, R.string.self_user_feedback);
		return launch(Shadows.shadowOf(self).getNextStartedActivity());
	}

	/** Job 4: feedback with a contact, text and a photo reaches the server; the screen thanks and closes. */
	@Test
	public void feedbackWithPhotoIsSent() throws Exception {
		Activity feedback = openFeedback();
		((EditText) feedback.findViewById(R.id.et_feedback_contact)).setText("13800000000");
		((EditText) feedback.findViewById(R.id.et_feedback_content)).setText("52路末班车时间有误");
		feedback.findViewById(R.id.iv_feedback_photo).performClick();
		// Item 1 of the photo dialog starts a screen for a result, and the picked file's Uri is
		// then handed back as if chosen there.
		Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent pick = Shadows.shadowOf(feedback).getNextStartedActivityForResult().intent;
		Shadows.shadowOf(feedback).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(ScoreTaskJobsTest.picture())));
		feedback.findViewById(R.id.submit).performClick();
		// The submission needs settling time to reach the stub server before the toast and the
		// closing can be seen.
		settle(Duration.ofSeconds(1));
		// Nobody is logged in during this test, so the success message is the one meant for users
		// who are not logged in.
		assertEquals(feedback.getString(R.string.submit_2_server_success_feedback_not_login),
				ShadowToast.getTextOfLatestToast());
		assertTrue(feedback.isFinishing());
		assertEquals("13800000000", AbbusApplication.getInstance().getSettingsManager().getUserLastContact());
	}

	/** With nothing typed the submit button stays disabled; the history button opens the talk page on the client's list. */
	@Test
	public void emptyFeedbackIsRefusedAndHistoryOpensTalkPage() throws Exception {
		Activity feedback = openFeedback();
		((EditText) feedback.findViewById(R.id.et_feedback_content)).setText(" "); // only a space
		// Text made only of whitespace counts as empty for enabling the submit button.
		assertFalse(feedback.findViewById(R.id.submit).isEnabled());

		// clickTagged returns whether a view with that tag was found and clicked, so a missing
		// history button fails here.
		assertTrue(SelfJobsTest.clickTagged(feedback.getWindow().getDecorView(), "feedback_history"));
		Intent talkIntent = Shadows.shadowOf(feedback).getNextStartedActivity();
		assertEquals(FeedbackTalkActivity.class.getName(), talkIntent.getComponent().getClassName());
		String url = talkIntent.getStringExtra("history_feedback");
		// The talk page URL must point at the feedback list for the stored client id.
		assertTrue(url, url.contains("feedBack.d?") && url.contains("cid="
				+ AbbusApplication.getInstance().getSettingsManager().getClientId()));
		launch(talkIntent);
	}
}
