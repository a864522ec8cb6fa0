package com.draronia.abbus.greentrip;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.draronia.abbus.bus.AbbusApplication;
import com.draronia.abbus.personalcenter.GetGreenUserResult;
import com.draronia.abbus.personalcenter.GoodsExchangeTask;
import com.draronia.abbus.support.AppTestSupport;
import com.draronia.abbus.types.ExchangeGoodsResult;
import com.draronia.common.http.HttpRequester;
import com.draronia.common.error.AbException;
import com.draronia.stubserver.UserStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules the green-trip and coin screens rest on, through the app's requester. */
@RunWith(RobolectricTestRunner.class)
public class GreenTripRulesTest {

	@Test
	public void groupsRankByCarbonAndCoinsPayForGoods() throws Exception {
		AppTestSupport.startServer();
		HttpRequester hr = AbbusApplication.getInstance().getHttpRequester();
		hr.userRegister("lvse_a", "pw1234", "");
		try {
			hr.userLoginFromDraronia("lvse_a", "wrong", "1");
			fail("wrong password accepted");
		} catch (AbException e) {
			assertEquals("用户名或密码错误", e.getMessage());
		}
		hr.userLoginFromDraronia("lvse_a", "pw1234", "1");
		UserStore.recordTravel(UserStore.byName("lvse_a"), "西单", "东单", 20f);

		// Joining a province group, then the group and the user appear in the rankings.
		assertTrue(Integer.parseInt(hr.sendJoinGroupName2Server("绿省", "1").getCurrRank()) >= 1);
		GetGreenUserResult me = hr.getGreenUser();
		assertEquals("绿省", me.getProvName());
		assertEquals(3000, me.getCurrentCarbon());
		boolean found = false;
		for (GroupResult g : hr.getGroupResultList("1", "1").groupResultList) {
			found |= g.getName().equals("绿省") && g.getUserCount() >= 1;
		}
		assertTrue(found);
		assertEquals("绿色星光团", hr.getSearchGroupResultList("2", "2", "星光").groupResultList.get(0).getName());
		assertEquals(1, hr.getLowCarbon(1, 10).total);

		// 100 for registering plus 30 for the trip buy one 120-coin item, not two.
		GoodsExchangeTask.GoodsExchangeTaskParams p = new GoodsExchangeTask.GoodsExchangeTaskParams();
		p.mId = 2;
		p.mType = 1;
		p.mExchangeNum = 2;
		p.mConsignee = "张三";
		p.mPhone = "13800138000";
		p.mAddress = "北京市西城区";
		try {
			hr.exchangeGoods(p);
			fail("exchange beyond the balance accepted");
		} catch (AbException e) {
			assertEquals("金币不足", e.getMessage());
		}
		p.mExchangeNum = 1;
		assertEquals(120, hr.exchangeGoods(p).mAddCoin);
		ExchangeGoodsResult mine = hr.getMyExchangeList();
		assertEquals("公交卡套", mine.mExchangeGoodList.get(0).mName);
		assertEquals(3, hr.getMyBusCoinDataList(1, 10).reportDataList.size());
	}
}
