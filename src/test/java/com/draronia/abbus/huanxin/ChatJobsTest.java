/*
 * Robolectric tests that drive the help-desk chat the way a rider reaches it, against the test
 * server that each setUp starts with 北京 as the city. The first test moves from the self screen's
 * corrections option through the chat login to ChatActivity, sends two messages and a location
 * picked in ChatLocationActivity, and reads back what the chat list shows. Chat login is held by
 * the HuanXinLoginManager singleton, so a test may find it already done. The second test runs
 * SentCorrectChatPromptTask on its own and checks the server's reply.
 */
package com.draronia.abbus.huanxin;

import static com.draronia.abbus.support.AppTestSupport.launch;
import static com.draronia.abbus.support.AppTestSupport.settle;
import static com.draronia.abbus.support.AppTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.bus.ChatActivity;
import com.draronia.abbus.bus.R;
import com.draronia.abbus.journeyreport.JourneyReportJobsTest;
import com.draronia.abbus.self.SelfActivity;
import com.draronia.abbus.self.SelfJobsTest;
import com.draronia.abbus.support.AppTestSupport;
import com.draronia.abbus.types.Result;
import com.draronia.common.task.TaskListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChatJobsTest {

	@Before
	public void setUp() {
		// The server must be up before any screen or task here makes a request.
		AppTestSupport.startServer();
		// The city set here is the one the chat intent is expected to carry as extra_city.
		AbbusApplication.getInstance().getSettingsManager().setCity("北京");
	}

	/** Waits for the chat chain's own threads (activation, registration, login). */
	private static void waitForChatLogin() throws Exception {
		// Polls every 50 ms for at most 100 rounds, with a settle in each round, and stops as soon
		// as login holds. It never fails by itself; the caller's assertTrue reports a login that
		// did not finish in time.
		for (int i = 0; i < 100 && !HuanXinLoginManager.getInstance().isLogin(); i++) {
			Thread.sleep(50);
			settle(Duration.ZERO);
		}
	}

	/**
	 * Job 8: "my corrections" starts the chat chain, then opens the help-desk chat anonymously; two messages and the
	 * location picked there are sent and shown.
	 */
	@Test
	public void myCorrectionsOpensHelpDeskChatAfterChatLogin() throws Exception {
		// Login state lives in a singleton, so an earlier test may already have logged in; the
		// first click and its failure toast are only expected when it has not.
		Activity self = launch(new Intent(AbbusApplication.getInstance(), SelfActivity.class));
		if (!HuanXinLoginManager.getInstance().isLogin()) {
			SelfJobsTest.clickOption(self, R.string.self_my_corrects);
			assertEquals("服务连接失败，请稍后重试", ShadowToast.getTextOfLatestToast());
			waitForChatLogin();
		}
		// The chat user name must be the app's client id, so the chat side and the settings agree
		// on who is chatting.
		assertTrue(HuanXinLoginManager.getInstance().isLogin());
		assertEquals(AbbusApplication.getInstance().getSettingsManager().getClientId(),
				HuanXinLoginManager.getInstance().getHuanxinUserName());

		// With login done, the same option now asks for confirmation instead of showing the
		// failure toast.
		SelfJobsTest.clickOption(self, R.string.self_my_corrects);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle(Duration.ZERO);
		Intent chatIntent = Shadows.shadowOf(self).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chatIntent.getComponent().getClassName());
		assertEquals("helpdesk", chatIntent.getStringExtra("userId"));
		assertEquals("北京", chatIntent.getStringExtra("extra_city"));
		Activity chat = launch(chatIntent);
		settle(Duration.ofSeconds(1));
		assertTrue(texts(chat).contains(chat.getString(R.string.chat_no_message)));

		EditText input = (EditText) chat.findViewById(R.id.chat_input);
		// Clicking send with an empty input must add nothing; the list check further down, which
		// expects exactly three items, proves it.
		chat.findViewById(R.id.chat_send).performClick(); // nothing typed: nothing sent
		for (String text : new String[] { "52路到站时间不对", "西单站牌已搬走" }) {
			input.setText(text);
			chat.findViewById(R.id.chat_send).performClick();
		}
		assertEquals("", input.getText().toString());

		// The location screen works from the device fix, so one is placed before the location
		// button is clicked.
		JourneyReportJobsTest.deviceAt(116.3912, 39.9070);
		chat.findViewById(R.id.chat_location).performClick();
		// The location screen is started for a result, so it is read from the started-for-result
		// record and launched by hand.
		Activity location = launch(Shadows.shadowOf(chat).getNextStartedActivityForResult().intent);
		assertEquals(ChatLocationActivity.class, location.getClass());
		assertEquals("位置信息", location.getTitle().toString());
		settle(Duration.ofSeconds(1));
		location.getWindow().getDecorView().findViewWithTag("send").performClick();
		// Robolectric does not return the result by itself: the location screen's result code and
		// intent are fed back to the chat as the answer to its own request intent.
		Shadows.shadowOf(chat).receiveResult(location.getIntent(), Shadows.shadowOf(location).getResultCode(),
				Shadows.shadowOf(location).getResultIntent());
		settle(Duration.ZERO);
		ListAdapter shown = ((ListView) chat.findViewById(R.id.chat_list)).getAdapter();
		List<Object> messages = new ArrayList<Object>();
		for (int i = 0; i < shown.getCount(); i++) {
			messages.add(shown.getItem(i));
		}
		// The location message is shown as "[位置] 未知路段", after the two typed messages and in send
		// order.
		assertEquals(Arrays.asList("52路到站时间不对", "西单站牌已搬走", "[位置] 未知路段"), messages);
		assertTrue(texts(chat).contains("西单站牌已搬走") && !texts(chat).contains(chat.getString(R.string.chat_no_message)));
	}

	/** The correction prompt reaches the server and comes back as the Result its task is typed with. */
	@Test
	public void correctionPromptIsAnsweredWithResult() throws Exception {
		Bundle line = new Bundle();
		line.putString("extra_city", "北京");
		line.putString("extra_type", ChatUtils.LINE_TYPE);
		line.putString("com.draronia.abbus.bus.CorrectActivity.INFO", "52路");
		// A final array lets the anonymous listener write the result and the exception back to the
		// test thread.
		final Object[] got = new Object[2];
		new SentCorrectChatPromptTask(new TaskListener<Result>() {
			public void onTaskStart(TaskListener<Result> listener) {
			}

			public void onTaskComplete(TaskListener<Result> listener, Result result, Exception exception) {
				got[0] = result;
				got[1] = exception;
			}
		}, line).execute();
		// Polls every 50 ms, for at most 100 rounds, until the listener has stored either a result
		// or an exception.
		for (int i = 0; i < 100 && got[0] == null && got[1] == null; i++) {
			Thread.sleep(50);
			settle(Duration.ZERO);
		}
		assertNull(got[1]);
		// A status code of 200 together with no exception means the prompt reached the server and
		// was answered.
		assertEquals(200, ((Result) got[0]).getmResultStatusCode());
	}
}
