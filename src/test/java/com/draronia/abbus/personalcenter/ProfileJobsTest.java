/*
 * Robolectric tests of editing the profile from the personal centre, checked against the stub
 * server's UserStore. One test logs in through a test Weibo account and goes through the avatar
 * from a camera photo, nick, sex, e-mail, first and changed password, SMS-verified phone, and the
 * title board. The other logs in by e-mail and password and checks that wrong input is refused and
 * leaves the record unchanged. Each step opens a screen through row, fills it with text and closes
 * it with submit, then checks both the server record and the centre's texts. MediaScanner answers
 * the platform's scan request for the photo file.
 */
package com.draronia.abbus.personalcenter;

import static com.draronia.abbus.personalcenter.CoinJobsTest.next;
import static com.draronia.abbus.personalcenter.CoinJobsTest.settle;
import static com.draronia.abbus.personalcenter.UserJobsTest.settings;
import static com.draronia.abbus.support.AppTestSupport.launch;
import static com.draronia.abbus.support.AppTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.bus.R;
import com.draronia.abbus.support.AppTestSupport;
import com.draronia.abbus.util.CameraTools;
import com.draronia.stubserver.UserStore;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.sina.weibo.SinaWeibo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.HashMap;

/** Job 3: the profile, from the personal centre. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {

	@Before
	public void setUp() {
		// The stub server starts before each test, and the city is fixed to 北京 in the settings.
		AppTestSupport.startServer();
		settings().setCity("北京");
	}

	/** The personal centre as the "me" tab opens it, logged in by a new weibo account (no e-mail, no password). */
	static Activity centerLoggedInByWeibo(String snsId, String nick) throws Exception {
		// The centre is reached from the self tab's header, as a user would, so later next calls
		// start from that activity.
		Activity self = UserJobsTest.selfTab();
		self.findViewById(R.id.self_user_header).performClick();
		Activity center = next(self);
		center.findViewById(R.id.login_action).performClick();
		Activity login = next(center);
		// The Weibo user info for the test account under snsId: a nick, an empty avatar_hd and
		// gender "m"; it has no e-mail or password.
		HashMap<String, Object> profile = new HashMap<String, Object>();
		profile.put("screen_name", nick);
		profile.put("avatar_hd", "");
		profile.put("gender", "m");
		Platform.setTestAccount(SinaWeibo.NAME, snsId, profile);
		login.findViewById(R.id.panel_sina).performClick();
		settle(Duration.ofSeconds(1));
		assertTrue(settings().isLogin());
		return center;
	}

	/** The device's media store, which the platform asks to scan a photo's file: it answers the file's uri. */
	public static class MediaScanner extends ContentProvider {
		/**
		 * Every method name gets the same answer: a bundle whose EXTRA_STREAM is a file uri built
		 * from arg taken as a path. The other provider methods return null or 0.
		 */
		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
			return out;
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Clicks the profile row with the given id and opens the screen it starts. */
	static Activity row(Activity center, String id) throws Exception {
		// Rows are found by view tag, such as "sex" or "password"; a tag that is not on screen
		// gives null, and the click then throws.
		center.getWindow().getDecorView().findViewWithTag(id).performClick();
		return next(center);
	}

	static void text(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static void submit(Activity a) throws Exception {
		a.findViewById(R.id.submitBtn).performClick();
		// The first settle lets the request complete; a finishing screen means success, and the
		// latest toast in the message shows why it did not finish.
		settle(Duration.ofSeconds(1));
		assertTrue("toast: " + ShadowToast.getTextOfLatestToast(), a.isFinishing());
		// The second settle lets the centre refresh before the caller reads its texts.
		settle(Duration.ofSeconds(1));
	}

	static void writePhoto(File file) throws Exception {
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		// A blank 400×300 ARGB bitmap, compressed as JPEG at quality 90, gives a decodable photo
		// file.
		Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
	}

	@Test
	public void avatarNickSexEmailPasswordPhoneAndTitle() throws Exception {
		Activity center = centerLoggedInByWeibo("wb5550001", "ziliao_a");
		UserStore.User me = UserStore.byUid(settings().getUId());

		// Avatar: a photo from the camera is uploaded, then set as the face.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Registered under MediaStore.AUTHORITY, so the platform's media-store call lands in
		// MediaScanner.
		Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
		center.findViewById(R.id.login_icon).performClick();
		// Item 1 of the picker is the camera; the second test uses item 0 for the gallery.
		Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent camera = Shadows.shadowOf(center).getNextStartedActivityForResult().intent;
		assertEquals("android.media.action.IMAGE_CAPTURE", camera.getAction());
		// The photo is written only after the capture intent was started and before its result
		// arrives, at the path the screen reads back.
		writePhoto(new File(CameraTools.SDCARD_ROOT_PATH + "/draronia/", "cameraTmp.jpg"));
		// The result carries no data intent; the screen uses the file written above.
		Shadows.shadowOf(center).receiveResult(camera, Activity.RESULT_OK, null);
		settle(Duration.ofSeconds(1));
		assertEquals("修改头像成功", ShadowToast.getTextOfLatestToast());
		assertTrue(me.faceUrl, me.faceUrl.startsWith("http://img.example/pic?picid="));
		assertEquals(me.faceUrl, settings().getUser().getIcon());

		// Nick, once.
		center.findViewById(R.id.setNickTv).performClick();
		Activity nick = next(center);
		text(nick, R.id.nickEt, "ziliao_b");
		submit(nick);
		assertEquals("ziliao_b", me.uname);
		assertTrue(texts(center).contains("ziliao_b"));
		// Once set, the nick button is hidden, so the nick can be changed only once.
		assertEquals(View.GONE, center.findViewById(R.id.setNickTv).getVisibility());

		// Sex.
		Activity sex = row(center, "sex");
		sex.findViewById(R.id.female).performClick();
		settle(Duration.ofSeconds(1));
		assertTrue(sex.isFinishing());
		settle(Duration.ofSeconds(1));
		// The server stores female as "2", and the centre shows it as 美女.
		assertEquals("2", me.sex);
		assertTrue(texts(center).contains("美女"));

		// E-mail.
		Activity email = row(center, "setting_email");
		text(email, R.id.emailEt, "ziliao@mail.cn");
		submit(email);
		assertEquals("ziliao@mail.cn", me.email);
		assertTrue(texts(center).contains("ziliao@mail.cn"));

		// A first password, then a change of it.
		assertTrue(texts(center).contains("未设置"));
		Activity setPwd = row(center, "password");
		// With no password yet, the row opens the set panel; after one is set, the same row opens
		// the update panel instead.
		assertEquals(View.VISIBLE, setPwd.findViewById(R.id.setPasswordPanel).getVisibility());
		text(setPwd, R.id.setPasswordEt, "abc123");
		submit(setPwd);
		assertEquals("abc123", me.password);
		assertFalse(texts(center).contains("未设置"));
		Activity changePwd = row(center, "password");
		assertEquals(View.VISIBLE, changePwd.findViewById(R.id.updatePasswordPanel).getVisibility());
		text(changePwd, R.id.oldPasswordEt, "abc123");
		text(changePwd, R.id.newPasswordEt, "abc456");
		submit(changePwd);
		assertEquals("abc456", me.password);

		// Phone, bound with the code the SMS brings.
		Activity phone = row(center, "phone");
		text(phone, R.id.setPhoneEt, "13912345601");
		phone.findViewById(R.id.getConfirmNumberBtn).performClick();
		settle(Duration.ofSeconds(1));
		assertEquals("获取手机验证码成功", ShadowToast.getTextOfLatestToast());
		// The code is read from what the store last sent to that number, so it matches.
		text(phone, R.id.confirmNumberEdit, UserStore.lastCode("13912345601"));
		((CheckBox) phone.findViewById(R.id.checkBox)).setChecked(true);
		submit(phone);
		assertTrue(me.phoneChecked);
		assertEquals("13912345601", settings().getUser().getPhone());
		assertTrue(texts(center).contains("已验证"));

		// The title board marks the user's level.
		Activity board = row(center, "title");
		assertTrue(texts(board).contains("名冠天下"));
		// The level string is parsed as an int; a non-numeric level throws here.
		int level = Integer.parseInt(settings().getUser().getLevel());
		int orange = board.getResources().getColor(R.color.orange);
		// The user's own level cell is orange, and the next level's cell is not.
		assertEquals(orange, levelNum(board.findViewById(R.id.panel), level).getCurrentTextColor());
		assertTrue(orange != levelNum(board.findViewById(R.id.panel), level + 1).getCurrentTextColor());
	}

	/** The "LVn" cell of the board. */
	static TextView levelNum(View v, int level) {
		// Many cells share the level_num id, so the text "LV" plus the level must match as well;
		// the search is depth-first and returns null when nothing matches.
		if (v.getId() == R.id.level_num && ("LV" + level).equals(((TextView) v).getText().toString())) {
			return (TextView) v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				TextView found = levelNum(((ViewGroup) v).getChildAt(i), level);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
	@Test
	public void wrongInputIsRefusedAndChangesNothing() throws Exception {
		UserJobsTest.registerAndLoginAs("ziliao_c");
		UserStore.User me = UserStore.byName("ziliao_c");
		Activity center = launch(new Intent(AbbusApplication.getInstance(), PersonalCenterActivity.class));
		center.findViewById(R.id.login_action).performClick();
		Activity login = next(center);
		UserJobsTest.type(login, R.id.panel_email, "ziliao_c");
		UserJobsTest.type(login, R.id.panel_pwd, "pw123456");
		login.findViewById(R.id.login_action).performClick();
		settle(Duration.ofSeconds(1));
		assertTrue(settings().isLogin());

		// A gallery that hands back no picture.
		center.findViewById(R.id.login_icon).performClick();
		Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent gallery = Shadows.shadowOf(center).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		// An empty intent carries no picture uri, so the screen toasts and uploads nothing.
		Shadows.shadowOf(center).receiveResult(gallery, Activity.RESULT_OK, new Intent());
		assertEquals("未获取到图片", ShadowToast.getTextOfLatestToast());

		// An e-mail address without "@" is refused on the screen.
		Activity email = row(center, "setting_email");
		text(email, R.id.emailEt, "ziliao.mail.cn");
		email.findViewById(R.id.submitBtn).performClick();
		settle(Duration.ofSeconds(1));
		assertEquals("请输入正确的邮箱", ShadowToast.getTextOfLatestToast());
		assertFalse(email.isFinishing());
		// The address was refused before any request, so the record keeps its empty e-mail.
		assertEquals("", me.email);

		// The server refuses a change of password with a wrong old one.
		Activity pwd = row(center, "password");
		text(pwd, R.id.oldPasswordEt, "pw000000");
		text(pwd, R.id.newPasswordEt, "pw654321");
		pwd.findViewById(R.id.submitBtn).performClick();
		settle(Duration.ofSeconds(1));
		assertEquals("原密码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(pwd.isFinishing());
		assertEquals("pw123456", me.password);

		// A wrong SMS code binds nothing.
		Activity phone = row(center, "phone");
		text(phone, R.id.setPhoneEt, "13912345603");
		phone.findViewById(R.id.getConfirmNumberBtn).performClick();
		settle(Duration.ofSeconds(1));
		String code = UserStore.lastCode("13912345603");
		// Always a code different from the one sent: 654321 when the sent code is 123456,
		// otherwise 123456.
		text(phone, R.id.confirmNumberEdit, code.equals("123456") ? "654321" : "123456");
		((CheckBox) phone.findViewById(R.id.checkBox)).setChecked(true);
		phone.findViewById(R.id.submitBtn).performClick();
		settle(Duration.ofSeconds(1));
		assertEquals("验证码错误", ShadowToast.getTextOfLatestToast());
		assertFalse(me.phoneChecked);
		assertFalse(settings().getUser().isPhoneChecked());
	}
}
