/*
 * Drives the score-task screen against the test server. The test opens the task list, follows the
 * first task into its detail screen, and submits text with a picked image. It then hands the
 * result back to the list, so the task shows among the joined ones and its award can be claimed.
 * The helpers find the two task lists by walking the window's view tree, turn a task's place into
 * an adapter position past the header rows, and write a small PNG into the app cache to serve as
 * the picked image. setUp starts the server and sets the city before each test, so every screen
 * loads with a chosen city.
 */
package com.draronia.abbus.self;

import static com.draronia.abbus.support.AppTestSupport.launch;
import static com.draronia.abbus.support.AppTestSupport.settle;
import static com.draronia.abbus.support.AppTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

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

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScoreTaskJobsTest {

	@Before
	public void setUp() {
		// The server has to be up before any activity is launched, since the task list loads its
		// tasks as soon as the screen settles.
		AppTestSupport.startServer();
		AbbusApplication.getInstance().getSettingsManager().setCity("北京");
	}

	/** The task lists in the pager: [0] can join (it has a header), [1] already joined. */
	static ListView[] taskLists(Activity activity) {
		List<ListView> lists = new ArrayList<ListView>();
		collectLists(activity.getWindow().getDecorView(), lists);
		ListView canJoin = null;
		ListView joined = null;
		// Lists are told apart only by headers: any list with a header counts as the can-join
		// list, and any list without one as the joined list. If two lists share a kind, the last
		// one found wins, and a kind with no list stays null.
		for (ListView l : lists) {
			if (l.getHeaderViewsCount() > 0) {
				canJoin = l;
			} else {
				joined = l;
			}
		}
		return new ListView[] { canJoin, joined };
	}

	private static void collectLists(View view, List<ListView> lists) {
		// This is a depth-first walk that stops at each ListView, so the rows inside a list are
		// never searched for further lists.
		if (view instanceof ListView) {
			lists.add((ListView) view);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectLists(((ViewGroup) view).getChildAt(i), lists);
			}
		}
	}

	/** The row the list shows for the task at its place among the tasks (headers skipped). */
	static View row(ListView list, int task) {
		ListAdapter adapter = list.getAdapter();
		// Adapter positions count header rows first, so task 0 in a list with one header is
		// position 1. Passing null as convertView makes the adapter build a fresh row on each
		// call.
		return adapter.getView(list.getHeaderViewsCount() + task, null, list);
	}

	static int taskCount(ListView list) {
		// Example: an adapter count of 5 with one header and no footers gives 4 tasks.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	static File picture() throws Exception {
		// The file name is the same on every call, so each call overwrites the previous 40x30 PNG,
		// written at quality 100.
		File file = new File(AbbusApplication.getInstance().getCacheDir(), "sign.png");
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}

	/** Job 3: pick a task, submit text and a photo, find it among the joined tasks, claim its award. */
	@Test
	public void submitTaskWithPhotoThenClaimAward() throws Exception {
		Activity tasks = launch(new Intent(AbbusApplication.getInstance(), ScoreTaskActivity.class));
		settle(Duration.ofSeconds(1));
		ListView canJoin = taskLists(tasks)[0];
		assertTrue(taskCount(canJoin) > 0);
		// getItem is read at the header count, which gives the first task's own model rather than
		// the header.
		ScoreTaskModle first = (ScoreTaskModle) canJoin.getAdapter().getItem(canJoin.getHeaderViewsCount());
		assertEquals("拍摄站牌：老山公交场站", first.getTaskName());

		row(canJoin, 0).performClick();
		// The row click starts the detail screen for a result. The intent is kept so the same
		// intent can carry RESULT_OK back to the list further down.
		Intent detailIntent = Shadows.shadowOf(tasks).getNextStartedActivityForResult().intent;
		Activity detail = launch(detailIntent);
		assertTrue(texts(detail).contains("拍摄站牌：老山公交场站"));
		((EditText) detail.findViewById(R.id.et_task_content)).setText("站牌清楚，途经1路");
		detail.findViewById(R.id.ll_pic_info).performClick();
		// Item 1 of the photo dialog is the choice that starts a get-content pick, as the next
		// assertion on the action checks.
		Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent pick = Shadows.shadowOf(detail).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// Handing back the PNG's file URI with RESULT_OK gives the detail screen its picked image
		// before submit is pressed.
		Shadows.shadowOf(detail).receiveResult(pick, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(picture())));
		detail.findViewById(R.id.btn_task_submit).performClick();
		settle(Duration.ofSeconds(1));
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		assertTrue(detail.isFinishing());

		// Returning RESULT_OK for the detail intent is what the list answers by reloading. Without
		// this step the joined list would not yet hold the submitted task.
		Shadows.shadowOf(tasks).receiveResult(detailIntent, Activity.RESULT_OK, new Intent());
		settle(Duration.ofSeconds(1));
		ListView joined = taskLists(tasks)[1];
		assertEquals(1, taskCount(joined));
		View joinedRow = row(joined, 0);
		TextView state = (TextView) joinedRow.findViewById(R.id.tv_task_state);
		assertEquals("领积分", state.getText().toString());
		state.performClick();
		settle(Duration.ofSeconds(1));
		// The toast names the task's score. The balance check below compares the user's coin
		// balance with that same score, so it only passes if the balance was zero before the
		// claim.
		assertEquals("恭喜您获得" + first.getTaskScore() + "积分", ShadowToast.getTextOfLatestToast());
		assertEquals("已领取", ((TextView) row(joined, 0).findViewById(R.id.tv_task_state)).getText().toString());
		assertEquals(first.getTaskScore(), AbbusApplication.getInstance().getSettingsManager().getUser().getBalanceCoin());

		// The row recycled for the claimed task takes no second claim.
		ShadowToast.reset();
		// Passing the claimed row back as convertView makes the adapter reuse it. This checks that
		// a recycled row keeps the claimed state and that tapping it sends no second claim, which
		// is why no toast appears after the reset.
		View recycled = joined.getAdapter().getView(joined.getHeaderViewsCount(), joinedRow, joined);
		TextView claimed = (TextView) recycled.findViewById(R.id.tv_task_state);
		assertEquals("已领取", claimed.getText().toString());
		claimed.performClick();
		settle(Duration.ofSeconds(1));
		assertNull(ShadowToast.getTextOfLatestToast());
	}
}
