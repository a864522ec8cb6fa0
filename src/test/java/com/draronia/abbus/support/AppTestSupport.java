package com.draronia.abbus.support;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.draronia.abbus.types.CityItem;
import com.draronia.stubserver.StubServer;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

/** Runs the app's screens under Robolectric as a user would, against the server replacement. */
public final class AppTestSupport {

	/** True: a fault thrown on the main thread is printed and the run goes on (the start program); false: it fails. */
	public static boolean sKeepGoing = false;

	private AppTestSupport() {
	}

	public static void startServer() {
		StubServer.startOnce();
	}

	/** The intent of the tab that a TabActivity shows now (Robolectric hosts no tab activity itself). */
	public static Intent currentTabIntent(TabActivity host) {
		TabHost.TabSpec spec = ((ShadowTabHost) Shadow.extract(host.getTabHost())).getCurrentTabSpec();
		return ((ShadowTabHost.ShadowTabSpec) Shadow.extract(spec)).getContentAsIntent();
	}

	/** The screen's visible texts, in view-tree order. */
	public static List<String> texts(Activity activity) {
		List<String> texts = new ArrayList<String>();
		collectTexts(activity.getWindow().getDecorView(), texts);
		return texts;
	}

	/** Saves a PNG of the screen. */
	public static void savePng(Activity activity, File png) throws Exception {
		View decor = activity.getWindow().getDecorView();
		int w = Math.max(decor.getWidth(), 1);
		int h = Math.max(decor.getHeight(), 1);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		png.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	public static Activity launch(Intent intent) throws Exception {
		String name = intent.getComponent().getClassName();
		System.out.println("== started: " + name);
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name);
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Runs the main looper and the clock forward, and waits for AsyncTasks running on their pool. */
	public static void settle(Duration clock) throws InterruptedException {
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		long end = SystemClock.uptimeMillis() + clock.toMillis();
		while (SystemClock.uptimeMillis() < end) {
			idle(Duration.ofMillis(end - SystemClock.uptimeMillis()));
		}
		// Settled once every task handed to the pool has finished and the main looper is idle, twice in a row
		// (a finishing task may post to the main thread, which may start another task).
		for (int i = 0, calm = 0; i < 400 && calm < 2; i++) {
			idle(Duration.ZERO);
			boolean done = pool.getCompletedTaskCount() == pool.getTaskCount()
					&& Shadows.shadowOf(Looper.getMainLooper()).isIdle();
			calm = done ? calm + 1 : 0;
			Thread.sleep(done ? 20 : 50);
		}
		idle(Duration.ZERO);
	}

	/** Runs due main-thread work; a fault thrown there is printed with the app frame it came from (see sKeepGoing). */
	public static void idle(Duration clock) {
		try {
			Shadows.shadowOf(Looper.getMainLooper()).idleFor(clock);
		} catch (RuntimeException e) {
			String where = "";
			for (StackTraceElement frame : e.getStackTrace()) {
				if (frame.getClassName().startsWith("com.draronia.")) {
					where = " at " + frame;
					break;
				}
			}
			System.out.println("== fault on the main thread: " + e + where);
			if (!sKeepGoing) {
				throw e;
			}
		}
	}

	/** Drags the guide's page view from right to left, as a finger does, then lets the page settle. */
	public static void swipeLeft(Activity activity) throws InterruptedException {
		View decor = activity.getWindow().getDecorView();
		int w = decor.getWidth();
		float y = decor.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		decor.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, w * 0.9f, y, 0));
		for (int i = 1; i <= 8; i++) {
			decor.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE,
					w * 0.9f - i * w * 0.1f, y, 0));
		}
		decor.dispatchTouchEvent(MotionEvent.obtain(down, down + 90, MotionEvent.ACTION_UP, w * 0.1f, y, 0));
		settle(Duration.ofSeconds(1));
		// The page view scrolls in computeScroll, which runs when it is drawn.
		decor.draw(new Canvas(Bitmap.createBitmap(Math.max(w, 1), Math.max(decor.getHeight(), 1),
				Bitmap.Config.ARGB_8888)));
		System.out.println("== swiped the guide left");
	}

	/** Taps the city in the expandable province list: opens its province, then clicks the city's row. */
	public static void pickCity(Activity activity, String city) throws Exception {
		ExpandableListView list = (ExpandableListView) activity.findViewById(android.R.id.list);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		for (int g = 0; g < adapter.getGroupCount(); g++) {
			for (int c = 0; c < adapter.getChildrenCount(g); c++) {
				if (!city.equals(((CityItem) adapter.getChild(g, c)).mCity)) {
					continue;
				}
				if (!list.isGroupExpanded(g)) {
					list.expandGroup(g);
				}
				int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c));
				list.setSelection(flat);
				list.measure(View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.EXACTLY),
						View.MeasureSpec.makeMeasureSpec(list.getHeight(), View.MeasureSpec.EXACTLY));
				list.layout(list.getLeft(), list.getTop(), list.getRight(), list.getBottom());
				Shadows.shadowOf(Looper.getMainLooper()).idle();
				View row = list.getChildAt(flat - list.getFirstVisiblePosition());
				System.out.println("== tap city " + city + " (province " + g + ", row " + flat + ")");
				list.performItemClick(row, flat, list.getItemIdAtPosition(flat));
				return;
			}
		}
		throw new AssertionError("city not in the list: " + city);
	}

	public static void collectTexts(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text != null && text.toString().trim().length() > 0) {
				texts.add(text.toString().trim());
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collectTexts(group.getChildAt(i), texts);
			}
		}
	}

	/** The first visible view showing exactly this text. */
	public static View viewWithText(View root, String text) {
		if (root.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString().trim())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View v = viewWithText(((ViewGroup) root).getChildAt(i), text);
				if (v != null) {
					return v;
				}
			}
		}
		return null;
	}

	/** The first view of that type in the tree. */
	public static <T extends View> T viewOf(View root, Class<T> type) {
		if (type.isInstance(root)) {
			return type.cast(root);
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			T found = viewOf(((ViewGroup) root).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Clicks the first visible view showing exactly this text. */
	public static void click(Activity activity, String text) {
		View v = viewWithText(activity.getWindow().getDecorView(), text);
		if (v == null) {
			throw new AssertionError("no view " + text + " in " + texts(activity));
		}
		v.performClick();
	}

	/** A field of the object, declared in its class or a superclass (the stand-ins keep what the app hands them). */
	@SuppressWarnings("unchecked")
	public static <T> T field(Object owner, String name) throws Exception {
		for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return (T) f.get(owner);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		throw new NoSuchFieldException(name);
	}
}
