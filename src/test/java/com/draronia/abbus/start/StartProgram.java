/*
 * Runs the app's start path the way the launcher does and records every screen it reaches. It
 * boots BootActivity and then follows up to six started activities in turn. For each screen, show
 * prints the title and visible texts and saves a PNG. On the way it swipes through the guide pages
 * and picks the city on the picker, so the path can carry on, and for a tab activity it also opens
 * the current tab on its own. The field mScreen numbers the saved images in the order the screens
 * are shown.
 */
package com.draronia.abbus.start;

import static com.draronia.abbus.support.AppTestSupport.currentTabIntent;
import static com.draronia.abbus.support.AppTestSupport.launch;
import static com.draronia.abbus.support.AppTestSupport.pickCity;
import static com.draronia.abbus.support.AppTestSupport.savePng;
import static com.draronia.abbus.support.AppTestSupport.settle;
import static com.draronia.abbus.support.AppTestSupport.swipeLeft;
import static com.draronia.abbus.support.AppTestSupport.texts;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;

import com.draronia.abbus.bus.boot.BootActivity;
import com.draronia.abbus.support.AppTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;

/**
 * Starts the program the way the launcher does: the server replacement, BootActivity, then the screens boot routes to.
 * Prints each screen's title and visible texts and saves a PNG of it under target/screens.
 * Run with: mvn -B -ntp test -Dtest=StartProgram -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartProgram {
	private static final String CITY = "北京";
	/**
	 * Counts every call to show, tab screens included, so the first screen is number 1.
	 */
	private int mScreen = 0;

	@Test
	public void start() throws Exception {
		AppTestSupport.sKeepGoing = true;
		AppTestSupport.startServer();
		System.out.println("== server replacement started");
		// Deleting the old images leaves the folder with only this run's screens. listFiles
		// returns null when the folder does not exist, and the loop condition covers that case.
		File[] old = new File("target/screens").listFiles();
		for (int i = 0; old != null && i < old.length; i++) {
			old[i].delete();
		}
		Activity activity = Robolectric.buildActivity(BootActivity.class).setup().get();
		settle(Duration.ofSeconds(3));
		show(activity);
		// At most six screens follow boot, and the loop ends early once a screen starts nothing.
		for (int step = 0; step < 6; step++) {
			Intent next = Shadows.shadowOf(activity).getNextStartedActivity();
			if (next == null) {
				break;
			}
			activity = launch(next);
			settle(Duration.ofSeconds(3));
			show(activity);
			String name = activity.getClass().getSimpleName();
			if (activity instanceof TabActivity) {
				// Robolectric hosts no tab activity: the current tab is built on its own from its intent.
				Activity tab = launch(currentTabIntent((TabActivity) activity));
				settle(Duration.ofSeconds(1));
				show(tab);
			}
			if (name.equals("GuidePageActivity")) {
				// Three left swipes page through the guide, so it can start the screen that comes
				// after it.
				for (int page = 0; page < 3; page++) {
					swipeLeft(activity);
				}
			} else if (name.equals("SwitchCityActivity")) {
				// Choosing the city lets the picker start the next screen, which the following
				// loop pass reads.
				pickCity(activity, CITY);
				settle(Duration.ofSeconds(1));
			}
		}
		System.out.println("== last screen: " + activity.getClass().getName());
	}

	private void show(Activity activity) throws Exception {
		mScreen++;
		String name = activity.getClass().getSimpleName();
		System.out.println("== screen " + mScreen + ": " + name + "  title: " + activity.getTitle());
		System.out.println("   texts: " + texts(activity));
		// Example: the third screen, if it is MainActivity, is saved as
		// target/screens/3-MainActivity.png.
		File png = new File("target/screens", mScreen + "-" + name + ".png");
		savePng(activity, png);
		System.out.println("   png: " + png.getPath());
	}
}
