/*
 * Drives the discount screens from a stop's coordinates: the list of nearby shops, a shop's
 * coupons, a coupon's detail with its map link, and the SMS download of a coupon. nearStop opens
 * the shop list for a longitude and latitude, tapRow clicks a list row by its Youhui title, next
 * launches the screen the current one started, and sendSms fills in and confirms the phone dialog.
 * nearStop, next and sendSms each settle for a second before returning, so the next step sees what
 * the screen loaded from the test server. The second test covers a shop with a single coupon and a
 * point with no shop nearby.
 */
package com.draronia.abbus.discount;

import static com.draronia.abbus.support.AppTestSupport.launch;
import static com.draronia.abbus.support.AppTestSupport.settle;
import static com.draronia.abbus.support.AppTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.bus.R;
import com.draronia.abbus.support.AppTestSupport;
import com.draronia.abbus.types.Youhui;
import com.draronia.common.util.CoorTrans;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class DiscountJobsTest {

	@Before
	public void setUp() {
		AppTestSupport.startServer();
		AbbusApplication.getInstance().getSettingsManager().setCity("北京");
	}

	/** The list of shops near the stop, as the transfer plan's "nearby discounts" button opens it. */
	private static Activity nearStop(double lon, double lat) throws Exception {
		// CoorTrans encodes the longitude and latitude pair into two strings, which go into the
		// mapxy extra as x,y.
		String[] xy = new CoorTrans().encode(new double[] { lon, lat });
		Intent intent = new Intent(AbbusApplication.getInstance(), NearByBizListAcitivity.class);
		intent.putExtra("mapxy", xy[0] + "," + xy[1]);
		Activity list = launch(intent);
		settle(Duration.ofSeconds(1));
		return list;
	}

	/** Taps the list row whose Youhui has the title (rows carry their Youhui as tag). */
	private static void tapRow(ListView list, String title) {
		// The loop walks the adapter, not the visible rows, so a row off the screen is still
		// found; items that are not a Youhui are skipped.
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object item = list.getAdapter().getItem(i);
			if (item instanceof Youhui && title.equals(((Youhui) item).getTitle())) {
				View row = list.getAdapter().getView(i, null, list);
				// The row view is built with getView and clicked with the adapter's own item id,
				// so the list's item click listener gets the values it would get from a real tap.
				list.performItemClick(row, i, list.getAdapter().getItemId(i));
				return;
			}
		}
		// The test fails with the missing title when no row matches.
		throw new AssertionError("no row " + title);
	}

	private static Activity next(Activity from) throws Exception {
		Activity a = launch(Shadows.shadowOf(from).getNextStartedActivity());
		settle(Duration.ofSeconds(1));
		return a;
	}

	private static void sendSms(Activity detail, String phone) throws Exception {
		detail.findViewById(R.id.download_sms).performClick();
		// The latest alert dialog is the one the SMS button has just opened; the phone number goes
		// into its EditText with the id edit.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.edit)).setText(phone);
		// The positive button sends the request, and settling lets the reply's toast appear before
		// it is read.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle(Duration.ofSeconds(1));
	}

	/** Job 5: shops near a stop, nearest first; a shop's coupons; a coupon's detail, its shop on the map, the coupon by SMS. */
	@Test
	public void nearbyShopCouponSentBySms() throws Exception {
		Activity shops = nearStop(116.2737, 39.9079); // 五棵松桥东
		ListView list = (ListView) shops.findViewById(R.id.list);
		// 五棵松's shop is 40 m away, the stop's own shop 67 m.
		assertTrue(texts(shops).indexOf("五棵松便利店") >= 0);
		// The shop order is checked by where each name first appears in the screen's text: the
		// shop 40 m away must come before the one 67 m away.
		assertTrue(texts(shops).indexOf("五棵松便利店") < texts(shops).indexOf("五棵松桥东面包房"));
		// Both shops are under 100 m away, so the distance shows as <100m; the screen text is the
		// failure message.
		assertTrue(texts(shops).toString(), texts(shops).contains("<100m"));

		tapRow(list, "五棵松桥东面包房");
		Activity coupons = next(shops);
		assertEquals(NearbyDiscountListActivity.class, coupons.getClass());
		ListView couponList = (ListView) coupons.findViewById(R.id.list);
		assertTrue(texts(coupons).contains("面包8折"));
		assertTrue(texts(coupons).contains("新客立减3元"));

		tapRow(couponList, "面包8折");
		Activity detail = next(coupons);
		assertTrue(texts(detail).contains("全场面包8折，蛋糕除外。"));
		ViewGroup address = (ViewGroup) detail.findViewById(R.id.section_more_info);
		// The first child of the more-info section is the shop's address row, and tapping it
		// starts the map of shops.
		address.getChildAt(0).performClick();
		assertEquals(BizsMapActivity.class.getName(),
				Shadows.shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

		// A five-digit number is refused with a toast, and an eleven-digit mobile number is sent
		// and gets the success toast.
		sendSms(detail, "12345");
		assertEquals("请输入有效的手机号", ShadowToast.getTextOfLatestToast());
		sendSms(detail, "13800000000");
		assertEquals("下载成功", ShadowToast.getTextOfLatestToast());
	}

	/** A single-coupon shop opens the coupon's detail, fetched again from the server; far from every shop the list is empty. */
	@Test
	public void singleCouponOpensDetailAndNoShopShowsEmptyView() throws Exception {
		Activity shops = nearStop(116.3100, 39.9071); // 公主坟南
		// At this stop the row is matched by the coupon's title, because tapping this shop's row
		// opens the coupon's detail directly.
		tapRow((ListView) shops.findViewById(R.id.list), "图书9折");
		Intent intent = Shadows.shadowOf(shops).getNextStartedActivity();
		// The need_request extra tells the detail screen to fetch the coupon again from the
		// server, so the test settles before reading its text.
		assertEquals("need_request", intent.getStringExtra("need_request"));
		Activity detail = launch(intent);
		settle(Duration.ofSeconds(1));
		assertTrue(texts(detail).contains("全场图书9折，特价书除外。"));

		// This point is far from every shop in the test data, so the list comes back empty.
		Activity none = nearStop(116.2000, 39.8000);
		assertEquals(View.VISIBLE, none.findViewById(R.id.empty).getVisibility());
		// An empty result shows the empty view and hides the list itself.
		assertEquals(View.GONE, none.findViewById(R.id.list).getVisibility());
	}
}
