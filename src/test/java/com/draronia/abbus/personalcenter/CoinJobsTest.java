package com.draronia.abbus.personalcenter;

import static com.draronia.abbus.personalcenter.UserJobsTest.returnTo;
import static com.draronia.abbus.personalcenter.UserJobsTest.settings;
import static com.draronia.abbus.personalcenter.UserJobsTest.type;
import static com.draronia.abbus.support.AppTestSupport.launch;
import static com.draronia.abbus.support.AppTestSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.bus.R;
import com.draronia.abbus.greentrip.GreentripHomeActivity;
import com.draronia.abbus.support.AppTestSupport;
import com.draronia.abbus.types.ExchangeGoods;
import com.draronia.stubserver.UserStore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

/** Job 4: coins, the market, exchanges, donations and my carbon. */
@RunWith(RobolectricTestRunner.class)
public class CoinJobsTest {

	@Before
	public void setUp() {
		AppTestSupport.startServer();
		settings().setCity("北京");
	}

	/**
	 * An account made on the server (password pw123456) that took a 20 km bus trip (3000 g of
	 * carbon, 30 coins on top of 100) and verified its phone, logged in on the login screen.
	 */
	static Activity centerOfTraveller(String name) throws Exception {
		UserJobsTest.registerAndLoginAs(name);
		UserStore.User u = UserStore.byName(name);
		UserStore.recordTravel(u, "西单", "东单", 20f);
		u.phone = "13912345" + u.uid.substring(u.uid.length() - 3);
		u.phoneChecked = true;
		return centerLoggedIn(name);
	}

	static Activity centerLoggedIn(String name) throws Exception {
		Activity center = launch(new Intent(AbbusApplication.getInstance(), PersonalCenterActivity.class));
		center.findViewById(R.id.login_action).performClick();
		Activity login = next(center);
		type(login, R.id.panel_email, name);
		type(login, R.id.panel_pwd, "pw123456");
		login.findViewById(R.id.login_action).performClick();
		settle(Duration.ofSeconds(1));
		assertTrue(login.isFinishing());
		return center;
	}

	/**
	 * AppTestSupport.settle, then again until no task is left: a task that a finished one starts
	 * may not yet count as active in the pool when settle looks.
	 */
	public static void settle(Duration clock) throws InterruptedException {
		AppTestSupport.settle(clock);
		for (int i = 0; i < 3; i++) {
			Thread.sleep(50);
			AppTestSupport.settle(Duration.ZERO);
		}
	}

	public static Activity next(Activity from) throws Exception {
		Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
		Activity a = launch(intent);
		settle(Duration.ofSeconds(1));
		return a;
	}

	/** The row the list shows for the item whose name or title is given. */
	public static View row(ListView list, String name) {
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			ExchangeGoods g = (ExchangeGoods) adapter.getItem(i);
			if (name.equals(g.mName) || name.equals(g.mTitle)) {
				return adapter.getView(i, null, list);
			}
		}
		throw new AssertionError("not listed: " + name);
	}

	public static String rowText(ListView list, String name, int id) {
		return ((TextView) row(list, name).findViewById(id)).getText().toString();
	}

	/** The number after the label, e.g. 3 in "已兑换：3件". */
	public static int count(String text, String label) {
		String rest = text.substring(text.indexOf(label) + label.length());
		return Integer.parseInt(rest.replaceAll("^(\\d+).*$", "$1"));
	}

	/** Clicks a view of the dialog shown last. */
	public static void clickDialog(int id) throws Exception {
		clickDialog(ShadowDialog.getLatestDialog(), id);
	}

	public static void clickDialog(Dialog d, int id) throws Exception {
		d.findViewById(id).performClick();
		settle(Duration.ofSeconds(1));
	}

	/** Clicks a button of the alert with the given title that was shown last. */
	public static void clickAlert(String title, int which) throws Exception {
		AlertDialog d = null;
		for (Dialog shown : ShadowDialog.getShownDialogs()) {
			if (shown instanceof AlertDialog && title.equals(String.valueOf(Shadows.shadowOf((AlertDialog) shown).getTitle()))) {
				d = (AlertDialog) shown;
			}
		}
		assertNotNull("no alert " + title, d);
		d.getButton(which).performClick();
		settle(Duration.ofSeconds(1));
	}

	@Test
	public void coinListMarketExchangeMyExchangesDonationAndCarbon() throws Exception {
		Activity center = centerOfTraveller("jinbi_a");
		UserStore.User me = UserStore.byName("jinbi_a");
		assertEquals("130", settings().getUser().getBalanceCoin());

		// The coin tab lists the records, newest first.
		((RadioButton) center.findViewById(R.id.my_gold)).setChecked(true);
		settle(Duration.ofSeconds(1));
		List<String> coins = texts(center);
		assertTrue(coins.toString(), coins.contains("低碳出行西单-东单") && coins.contains("+30"));

		// The market: a card holder for 120 coins, sent to an address.
		center.findViewById(R.id.gold_market).performClick();
		Activity market = next(center);
		ListView goods = (ListView) market.findViewById(R.id.goodsLv);
		int sold = count(rowText(goods, "公交卡套", R.id.exchangeNumberTv), "已兑换：");
		row(goods, "公交卡套").findViewById(R.id.exchangeBtn).performClick();
		Activity exchange = next(market);
		assertEquals(GoodsExchangeActivity.class, exchange.getClass());
		assertEquals(View.VISIBLE, exchange.findViewById(R.id.entityFoodView).getVisibility());
		((EditText) exchange.findViewById(R.id.consigneeEt)).setText("张三");
		((EditText) exchange.findViewById(R.id.contactEt)).setText("13800138000");
		((EditText) exchange.findViewById(R.id.addressEt)).setText("北京市西城区");
		AppTestSupport.click(exchange, "提交");
		clickAlert("请确认", AlertDialog.BUTTON_NEGATIVE); // 确定
		assertEquals(10, me.coin);
		assertEquals("公交卡套", me.orders.get(0).product.name);
		clickAlert("兑换申请成功", AlertDialog.BUTTON_NEGATIVE); // 知道了
		returnTo(market, exchange);
		settle(Duration.ofSeconds(1));
		assertEquals(sold + 1, count(rowText(goods, "公交卡套", R.id.exchangeNumberTv), "已兑换："));
		assertEquals("10", settings().getUser().getBalanceCoin());
		// The coin tab was told to reload.
		assertTrue(texts(center).contains("兑换公交卡套"));

		// My exchanges.
		center.findViewById(R.id.my_exchange).performClick();
		Activity mine = next(center);
		assertTrue(texts(mine).contains("公交卡套") && texts(mine).contains("处理中"));

		// A donation of saved carbon: two saplings of 500 g.
		Activity home = launch(new Intent(center, GreentripHomeActivity.class));
		settle(Duration.ofSeconds(1));
		home.findViewById(R.id.button_greentrip_volunteer).performClick();
		Activity charity = next(home);
		ListView items = (ListView) charity.findViewById(R.id.goodsLv);
		int donated = count(rowText(items, "种下一棵树", R.id.exchangeNumberTv), "已募捐:");
		row(items, "种下一棵树").findViewById(R.id.donateBtn).performClick();
		Dialog pay = ShadowDialog.getLatestDialog();
		assertEquals("6", ((EditText) pay.findViewById(R.id.numberEdit)).getText().toString());
		((EditText) pay.findViewById(R.id.numberEdit)).setText("2");
		clickDialog(pay, R.id.ensureBtn);
		clickDialog(R.id.ensureBtn);
		assertEquals("捐赠完成，谢谢你的爱心", ShadowToast.getTextOfLatestToast());
		assertEquals(2000, me.currCarbon());
		assertEquals("2000", settings().getUser().getCurrentCarbon());
		assertEquals(donated + 2, count(rowText(items, "种下一棵树", R.id.exchangeNumberTv), "已募捐:"));

		// My carbon: totals and the last trip.
		((RadioButton) center.findViewById(R.id.my_carbon)).setChecked(true);
		Activity carbon = next(center);
		assertEquals(MyCarbonActivity.class, carbon.getClass());
		List<String> shown = texts(carbon);
		assertTrue(shown.toString(), shown.contains("起：西单") && shown.contains("终：东单"));
		assertTrue(shown.toString(), shown.contains("20公里") || shown.contains("20.0公里"));
	}
	@Test
	public void exchangeAndDonationAskForLoginCoinsAddressAndPhone() throws Exception {
		// Not logged in, an exchange asks for the login first.
		Activity market = launch(new Intent(AbbusApplication.getInstance(), AbMarketActivity.class));
		settle(Duration.ofSeconds(1));
		row((ListView) market.findViewById(R.id.goodsLv), "公交卡套").findViewById(R.id.exchangeBtn).performClick();
		assertEquals("兑换请先登录", Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		// 130 coins: the 200-coin bag is refused on the screen; the card holder's form wants a consignee.
		UserJobsTest.registerAndLoginAs("jinbi_b");
		UserStore.User me = UserStore.byName("jinbi_b");
		UserStore.recordTravel(me, "西单", "东单", 20f);
		Activity center = centerLoggedIn("jinbi_b");
		center.findViewById(R.id.gold_market).performClick();
		market = next(center);
		ListView goods = (ListView) market.findViewById(R.id.goodsLv);
		row(goods, "环保帆布袋").findViewById(R.id.exchangeBtn).performClick();
		assertEquals("积分余额不足", ShadowToast.getTextOfLatestToast());
		assertEquals(null, Shadows.shadowOf(market).getNextStartedActivity());
		row(goods, "公交卡套").findViewById(R.id.exchangeBtn).performClick();
		Activity exchange = next(market);
		((EditText) exchange.findViewById(R.id.contactEt)).setText("13800138000");
		((EditText) exchange.findViewById(R.id.addressEt)).setText("北京市西城区");
		AppTestSupport.click(exchange, "提交");
		assertEquals("收件人不能为空", ShadowToast.getTextOfLatestToast());
		assertTrue(me.orders.isEmpty());
		assertEquals(130, me.coin);

		// Without a verified phone a donation asks to bind one first.
		Activity charity = launch(new Intent(center, CharitableDonationsActivity.class));
		settle(Duration.ofSeconds(1));
		row((ListView) charity.findViewById(R.id.goodsLv), "种下一棵树").findViewById(R.id.donateBtn).performClick();
		Dialog bind = ShadowDialog.getLatestDialog();
		assertEquals("参与公益捐赠", ((TextView) bind.findViewById(R.id.titleTv)).getText().toString());
		assertEquals(3000, me.currCarbon());
	}
}
