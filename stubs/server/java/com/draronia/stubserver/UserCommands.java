// Small working replacement for the app's servers: the commands of the user centre and green trip.
// Users, coins, goods and groups live in UserStore; a client acts as the user it last logged in as.
package com.draronia.stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

final class UserCommands {

	/** Uploaded pictures by id. */
	private static final Map<String, byte[]> PICS = new ConcurrentHashMap<String, byte[]>();
	private static final AtomicLong NEXT_PIC = new AtomicLong(9001);

	private UserCommands() {
	}

	static void register() {
		StubServer.register(StubServer.PATH_USER, "register", UserCommands::register);
		StubServer.register(StubServer.PATH_USER, "changeSex", UserCommands::changeSex);
		StubServer.register(StubServer.PATH_USER, "setEmail", UserCommands::setEmail);
		StubServer.register(StubServer.PATH_USER, "chpasswd", UserCommands::chpasswd);
		StubServer.register(StubServer.PATH_BUS, "login", UserCommands::login);
		StubServer.register(StubServer.PATH_BUS, "snslogin", UserCommands::snslogin);
		StubServer.register(StubServer.PATH_BUS, "snsbindemail", UserCommands::snsbindemail);
		StubServer.register(StubServer.PATH_BUS, "sendVercode", UserCommands::sendVercode);
		StubServer.register(StubServer.PATH_BUS, "verifyPhone", UserCommands::verifyPhone);
		StubServer.register(StubServer.PATH_BUS, "updateFace", UserCommands::updateFace);
		StubServer.register(StubServer.PATH_BUS, "updatePhone", UserCommands::updatePhone);
		StubServer.register(StubServer.PATH_BUS, "updateUname", UserCommands::updateUname);
		StubServer.register(StubServer.PATH_BUS, "setPwd", UserCommands::setPwd);
		StubServer.register(StubServer.PATH_BUS, "myCoinList", UserCommands::myCoinList);
		StubServer.register(StubServer.PATH_BUS, "productList", UserCommands::productList);
		StubServer.register(StubServer.PATH_BUS, "exchangeProduct", UserCommands::exchangeProduct);
		StubServer.register(StubServer.PATH_BUS, "myExchangeList", UserCommands::myExchangeList);
		StubServer.register(StubServer.PATH_BUS, "getGreenUser", UserCommands::getGreenUser);
		StubServer.register(StubServer.PATH_BUS, "getGreenActivRank", UserCommands::getGreenActivRank);
		StubServer.register(StubServer.PATH_BUS, "searchGreenGroup", UserCommands::searchGreenGroup);
		StubServer.register(StubServer.PATH_BUS, "addToGreenActiv", UserCommands::addToGreenActiv);
		StubServer.register(StubServer.PATH_BUS, "getGreenUserTravelList", UserCommands::travelList);
		StubServer.register(StubServer.PATH_YINGXIAO, "uploadPic", UserCommands::uploadPic);
	}

	private static final String NOT_LOGGED_IN = Xml.status(401, "请先登录");

	/** UserRegParser: user_id and user_name of the new account. */
	static String register(Request r) {
		String name = r.get("username").trim();
		String pwd = r.get("password");
		String email = r.get("email").trim();
		if (name.isEmpty() || pwd.isEmpty()) {
			return Xml.status(400, "用户名和密码不能为空");
		}
		if (UserStore.byName(name) != null || (!email.isEmpty() && UserStore.byName(email) != null)) {
			return Xml.status(400, "该用户名或邮箱已被注册");
		}
		UserStore.User u = UserStore.create(name, pwd, email);
		return new Xml().open("root").text("status", 200).text("info", "注册成功").text("user_id", u.uid)
				.text("user_name", u.uname).close("root").document();
	}

	/** LoginResultParser: by session (uid and sessionid) or by user name / e-mail and password. */
	static String login(Request r) {
		UserStore.User u;
		if (!r.get("sessionid").isEmpty()) {
			u = UserStore.byUid(r.get("uid"));
			if (u == null || !u.session.equals(r.get("sessionid"))) {
				return Xml.status(401, "登录已过期，请重新登录");
			}
		} else {
			u = UserStore.byName(r.get("username").trim());
			if (u == null || u.password.isEmpty() || !u.password.equals(r.get("password"))) {
				return Xml.status(400, "用户名或密码错误");
			}
		}
		return loginReply(r, u, "登录成功");
	}

	private static String loginReply(Request r, UserStore.User u, String info) {
		String session = UserStore.login(r.uid(), u);
		Xml x = new Xml().open("root").text("status", 200).text("info", info).text("session", session);
		x.open("busUser").text("uid", u.uid).text("uname", u.uname).text("sex", u.sex).text("email", u.email)
				.text("faceUrl", u.faceUrl).text("currentCoin", u.coin).text("totalCoin", u.totalCoin)
				.text("todayCoin", 0).text("todayScore", 0).text("totalScore", u.totalCoin)
				.text("grade", u.grade()).text("gradeName", UserStore.GRADE_NAMES[u.grade() - 1])
				.text("phone", u.phone).text("greenCoin", 0).text("currCarbon", u.currCarbon())
				.text("totalCarbon", (int) u.totalCarbon()).text("unameEdited", u.unameEdited ? 1 : 0)
				.text("phoneChecked", u.phoneChecked ? 1 : 0).text("activityStatus", u.groups.isEmpty() ? 0 : 1)
				.text("pwdSet", u.password.isEmpty() ? 0 : 1).close("busUser");
		return x.close("root").document();
	}

	/** A social account signs in; a new one is registered under its nick, 500 when the nick is taken. */
	static String snslogin(Request r) {
		String sns = r.get("sns");
		String snsId = r.get("snsid");
		if (sns.isEmpty() || snsId.isEmpty()) {
			return Xml.status(400, "第三方账号信息不完整");
		}
		UserStore.User u = UserStore.bySns(sns, snsId);
		if (u == null) {
			String name = r.get("username").trim();
			if (name.isEmpty() || UserStore.byName(name) != null) {
				return Xml.status(500, "昵称已被使用，请换一个");
			}
			u = UserStore.create(name, "", "");
			u.sns = sns;
			u.snsId = snsId;
			u.sex = r.get("sex").isEmpty() ? "0" : r.get("sex");
			u.faceUrl = r.get("faceurl");
		}
		return loginReply(r, u, "登录成功");
	}

	/** ResultParser: an SNS user gets an e-mail login with a password. */
	static String snsbindemail(Request r) {
		UserStore.User u = UserStore.bySns(r.get("sns"), r.get("snsid"));
		if (u == null) {
			return Xml.status(404, "账号不存在");
		}
		String email = r.get("email").trim();
		if (email.isEmpty() || r.get("password").isEmpty()) {
			return Xml.status(400, "邮箱和密码不能为空");
		}
		UserStore.User other = UserStore.byName(email);
		if (other != null && other != u) {
			return Xml.status(400, "该邮箱已被使用");
		}
		u.email = email;
		u.password = r.get("password");
		return Xml.status(200, "绑定成功");
	}

	static String changeSex(Request r) {
		UserStore.User u = UserStore.current(r.uid());
		if (u == null) {
			return NOT_LOGGED_IN;
		}
		String sex = r.get("sex");
		if (!sex.equals("0") && !sex.equals("1") && !sex.equals("2")) {
			return Xml.status(400, "性别有误");
		}
		u.sex = sex;
		return Xml.status(200, "修改成功");
	}

	static String setEmail(Request r) {
		UserStore.User u = UserStore.current(r.uid());
		if (u == null) {
			return NOT_LOGGED_IN;
		}
		String email = r.get("email").trim();
		UserStore.User other = UserStore.byName(email);
		if (email.isEmpty() || (other != null && other != u)) {
			return Xml.status(400, "该邮箱不可用");
		}
		u.email = email;
		return Xml.status(200, "设置成功");
	}

	/** Change of password: the old one must match. */
	static String chpasswd(Request r) {
		UserStore.User u = UserStore.current(r.uid());
		if (u == null) {
			return NOT_LOGGED_IN;
		}
		if (!u.password.equals(r.get("password"))) {
			return Xml.status(400, "原密码错误");
		}
		if (r.get("newpassword").isEmpty()) {
			return Xml.status(400, "新密码不能为空");
		}
		u.password = r.get("newpassword");
		return Xml.status(200, "修改成功");
	}

	/** A first password, for an account that has none (SNS or phone). */
	static String setPwd(Request r) {
		UserStore.User u = UserStore.current(r.uid());
		if (u == null) {
			return NOT_LOGGED_IN;
		}
		if (!u.password.isEmpty()) {
			return Xml.status(400, "已设置过密码");
		}
		if (r.get("passwd").isEmpty()) {
			return Xml.status(400, "密码不能为空");
		}
		u.password = r.get("passwd");
		return Xml.status(200, "设置成功");
	}

	static String updateUname(Request r) {
		UserStore.User u = UserStore.current(r.uid());
		if (u == null) {
			return NOT_LOGGED_IN;
		}
		String name = r.get("uname").trim();
		if (name.isEmpty()) {
			return Xml.status(400, "昵称不能为空");
		}
		UserStore.User other = UserStore.byName(name);
		if (other != null && other != u) {
			return Xml.status(500, "昵称已被使用，请换一个");
		}
		u.uname = name;
		u.unameEdited = true;
		return Xml.status(200, "修改成功");
	}

	static String updateFace(Request r) {
		UserStore.User u = UserStore.current(r.uid());
		if (u == null) {
			return NOT_LOGGED_IN;
		}
		if (r.get("faceUrl").isEmpty()) {
			return Xml.status(400, "头像地址为空");
		}
		u.faceUrl = r.get("faceUrl");
		return Xml.status(200, "头像已更新");
	}

	static String updatePhone(Request r) {
		UserStore.User u = UserStore.current(r.uid());
		if (u == null) {
			return NOT_LOGGED_IN;
		}
		if (!r.get("phone").matches("1\\d{10}")) {
			return Xml.status(400, "手机号码有误");
		}
		u.phone = r.get("phone");
		return Xml.status(200, "修改成功");
	}

	/** Keeps a code for the phone (no SMS goes out); UserStore.lastCode reads it. */
	static String sendVercode(Request r) {
		String phone = r.get("phone");
		if (!phone.matches("1\\d{10}")) {
			return Xml.status(400, "手机号码有误");
		}
		UserStore.User owner = UserStore.byPhone(phone);
		UserStore.User u = UserStore.current(r.uid());
		if (owner != null && u != null && owner != u) {
			return Xml.status(502, "该手机号已绑定其他账号");
		}
		UserStore.sendCode(phone);
		return Xml.status(200, "验证码已发送");
	}

	/**
	 * PhoneVerificationParser. Logged in: binds the phone. Not logged in: the phone's account
	 * (status 201, with a session), or a new account named after the phone (200; its password is
	 * "ab" and the phone from its sixth digit, as the app logs in with). No coins are added: the app
	 * reads no balance from this reply.
	 */
	static String verifyPhone(Request r) {
		String phone = r.get("phone");
		if (!UserStore.checkCode(phone, r.get("vercode"))) {
			return Xml.status(400, "验证码错误");
		}
		UserStore.User u = UserStore.current(r.uid());
		int status = 200;
		if (u == null) {
			u = UserStore.byPhone(phone);
			if (u != null) {
				status = 201;
				UserStore.login(r.uid(), u);
			} else {
				u = UserStore.create("ab" + phone, "ab" + phone.substring(5), "");
			}
		}
		if (!u.phoneChecked) {
			u.phone = phone;
			u.phoneChecked = true;
		}
		return new Xml().open("root").text("status", status).text("info", "验证成功").text("session", u.session)
				.text("phone", phone).text("user_id", u.uid).text("user_name", u.uname).close("root").document();
	}

	/** MyBusCoinDataListListParser: the user's coin records, newest first, page p (from 1) of pn. */
	static String myCoinList(Request r) {
		UserStore.User u = UserStore.current(r.uid());
		if (u == null) {
			return NOT_LOGGED_IN;
		}
		List<UserStore.CoinRecord> all = new ArrayList<UserStore.CoinRecord>(u.coins);
		Xml x = new Xml().open("root").text("status", 200).text("info", "成功").text("total", all.size());
		for (UserStore.CoinRecord c : page(all, r)) {
			x.open("record").text("coin", c.coin).text("type", c.type).text("remark", c.remark).text("time", c.time)
					.close("record");
		}
		return x.close("root").document();
	}

	private static <T> List<T> page(List<T> all, Request r) {
		int p = Math.max(1, parse(r.get("p"), 1));
		int pn = Math.max(1, parse(r.get("pn"), 10));
		int from = Math.min(all.size(), (p - 1) * pn);
		return all.subList(from, Math.min(all.size(), from + pn));
	}

	private static int parse(String s, int def) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	/** ExchangeGoodListParser: goods (mainType 0) or charity items (mainType 1). */
	static String productList(Request r) {
		List<UserStore.Product> all = UserStore.products(parse(r.get("mainType"), 0));
		Xml x = new Xml().open("root").text("status", 200).text("info", "成功").text("total", all.size());
		for (UserStore.Product p : page(all, r)) {
			x.open("product").text("id", p.id).text("name", p.name).text("picUrl", "").text("coin", p.coin)
					.text("sellCount", p.sold).text("stock", p.stock).text("totalStock", p.totalStock)
					.text("type", p.type).text("mainType", p.mainType).text("status", p.stock > 0 ? 1 : 0)
					.text("detail", p.detail).text("detailDesc", p.detail).text("detailPicUrl", "")
					.text("title", p.title).text("subTitle", p.name).close("product");
		}
		return x.close("root").document();
	}

	/**
	 * GoodsExchangeParser. Goods cost their price per piece in coins; a donation costs its price per
	 * share in grams of saved carbon, as the app sizes and checks it (DonateUtil).
	 */
	static String exchangeProduct(Request r) {
		UserStore.User u = UserStore.current(r.uid());
		if (u == null) {
			return NOT_LOGGED_IN;
		}
		synchronized (UserStore.class) {
			UserStore.Product p = UserStore.product(parse(r.get("productid"), -1));
			int num = parse(r.get("num"), 0);
			if (p == null) {
				return Xml.status(404, "商品不存在");
			}
			if (num <= 0 || num > p.stock) {
				return Xml.status(400, "库存不足");
			}
			boolean carbon = p.mainType == 1;
			int cost = p.coin * num;
			if (carbon ? cost > u.currCarbon() : cost > u.coin) {
				return Xml.status(400, carbon ? "碳减排不足" : "金币不足");
			}
			if (p.mainType == 0 && p.type == 1
					&& (r.get("consignee").trim().isEmpty() || r.get("address").trim().isEmpty())) {
				return Xml.status(400, "请填写收货人和地址");
			}
			if (p.mainType == 0 && p.type == 0 && !r.get("phone").matches("1\\d{10}")) {
				return Xml.status(400, "手机号码有误");
			}
			p.stock -= num;
			p.sold += num;
			if (carbon) {
				u.carbonSpent += cost;
			} else {
				u.spend(cost, "兑换" + p.name);
			}
			u.orders.add(0, new UserStore.Order(p, num, cost, r.get("consignee"), r.get("phone"), r.get("address")));
			return new Xml().open("root").text("status", 200).text("info", p.mainType == 1 ? "捐赠成功" : "兑换成功")
					.text("score", 0).text("coin", carbon ? 0 : cost).text("commonCoin", u.coin).text("greenCoin", 0)
					.text("carbon", carbon ? cost : 0).text("grade", u.grade())
					.text("gradeName", UserStore.GRADE_NAMES[u.grade() - 1]).close("root").document();
		}
	}

	/** MyExchangeListParser: the user's orders, newest first, each with its status. */
	static String myExchangeList(Request r) {
		UserStore.User u = UserStore.current(r.uid());
		if (u == null) {
			return NOT_LOGGED_IN;
		}
		Xml x = new Xml().open("root").text("status", 200).text("info", "成功").text("total", u.orders.size());
		for (UserStore.Order o : new ArrayList<UserStore.Order>(u.orders)) {
			x.open("order").text("productName", o.product.name).text("totalCoin", o.total)
					.text("type", o.product.type).text("mainType", o.product.mainType).text("status", o.status)
					.text("addtime", o.time).text("consignee", o.consignee).text("address", o.address)
					.text("phone", o.phone).text("num", o.num).close("order");
		}
		return x.close("root").document();
	}

	/** Users ranked by saved carbon, most first. */
	private static List<UserStore.User> userRanking() {
		List<UserStore.User> list = UserStore.users();
		Collections.sort(list, (a, b) -> Float.compare(b.totalCarbon(), a.totalCarbon()));
		return list;
	}

	/** Groups of the type ranked by their members' saved carbon (sort 1), or by members (sort 2). */
	private static List<UserStore.Group> groupRanking(String type, String sort) {
		List<UserStore.Group> list = UserStore.groups(type);
		if ("2".equals(sort)) {
			Collections.sort(list, (a, b) -> b.members.size() - a.members.size());
		} else {
			Collections.sort(list, (a, b) -> Float.compare(b.carbon(), a.carbon()));
		}
		return list;
	}

	private static int groupRank(UserStore.Group g) {
		return g == null ? 0 : groupRanking(g.type, "1").indexOf(g) + 1;
	}

	/** GetGreenUserParser: the user's coins, carbon, national rank and groups. */
	static String getGreenUser(Request r) {
		UserStore.User u = UserStore.current(r.uid());
		if (u == null) {
			return NOT_LOGGED_IN;
		}
		List<UserStore.User> ranking = userRanking();
		int rank = ranking.indexOf(u) + 1;
		int percent = ranking.size() <= 1 ? 100 : (ranking.size() - rank) * 100 / (ranking.size() - 1);
		UserStore.Group prov = u.groups.get("1");
		UserStore.Group star = u.groups.get("2");
		UserStore.Group univ = u.groups.get("3");
		float dist = 0;
		for (UserStore.Travel t : u.travels) {
			dist += t.dist;
		}
		return new Xml().open("root").text("status", 200).text("info", "成功").text("uid", u.uid)
				.text("uname", u.uname).text("grade", u.grade()).text("gradeName", UserStore.GRADE_NAMES[u.grade() - 1])
				.text("commonCoin", u.coin).text("greenCoin", 0).text("totalCoin", u.totalCoin)
				.text("totalGreenCoin", 0).text("greenCoinRank", rank).text("currentCoin", u.coin)
				.text("totalScore", u.totalCoin).text("todayCoin", 0).text("todayScore", 0).text("totalDist", dist * 1000)
				.text("currCarbon", u.currCarbon()).text("totalCarbon", (int) u.totalCarbon()).text("coinRank", rank)
				.text("currRank", rank).text("lastRank", rank).text("rankPercent", percent)
				.text("provCurrRank", groupRank(prov)).text("provLastRank", groupRank(prov))
				.text("starCurrRank", groupRank(star)).text("starLastRank", groupRank(star))
				.text("univCurrRank", groupRank(univ)).text("univLastRank", groupRank(univ))
				.text("provId", prov == null ? "" : prov.id).text("starId", star == null ? "" : star.id)
				.text("univId", univ == null ? "" : univ.id).text("provName", prov == null ? "" : prov.name)
				.text("starName", star == null ? "" : star.name).text("univName", univ == null ? "" : univ.name)
				.close("root").document();
	}

	/** GroupResultParser: groups of type 1-3 ranked, or (type 4) the national ranking of users. */
	static String getGreenActivRank(Request r) {
		String type = r.get("type");
		Xml x = new Xml().open("root").text("status", 200).text("info", "成功");
		if ("4".equals(type)) {
			int rank = 0;
			for (UserStore.User u : userRanking()) {
				rank++;
				x.open("item").text("id", u.uid).text("name", u.uname).text("faceUrl", u.faceUrl)
						.text("currRank", rank).text("lastRank", rank).text("type", type).text("userCount", 1)
						.text("carbonCap", u.totalCarbon()).close("item");
			}
		} else {
			int rank = 0;
			for (UserStore.Group g : groupRanking(type, r.get("sort"))) {
				rank++;
				x.open("item").text("id", g.id).text("name", g.name).text("faceUrl", "").text("currRank", rank)
						.text("lastRank", rank).text("type", g.type).text("userCount", g.members.size())
						.text("carbonCap", g.carbon()).close("item");
			}
		}
		return x.close("root").document();
	}

	/** SearchGroupResultParser: groups of the type whose name holds the key. */
	static String searchGreenGroup(Request r) {
		String key = r.get("key").trim();
		Xml x = new Xml().open("root").text("status", 200).text("info", "成功");
		List<UserStore.Group> ranking = groupRanking(r.get("type"), r.get("sort"));
		for (UserStore.Group g : ranking) {
			if (!key.isEmpty() && g.name.contains(key)) {
				x.open("group").text("id", g.id).text("name", g.name).text("userCount", g.members.size())
						.text("currRank", ranking.indexOf(g) + 1).close("group");
			}
		}
		return x.close("root").document();
	}

	/** AddGroupResultParser: joins a group (province by name, made on first join; others by id). */
	static String addToGreenActiv(Request r) {
		UserStore.User u = UserStore.current(r.uid());
		if (u == null) {
			return NOT_LOGGED_IN;
		}
		String type = r.get("type");
		UserStore.Group g;
		synchronized (UserStore.class) {
			if ("1".equals(type)) {
				String name = r.get("name").trim();
				if (name.isEmpty()) {
					return Xml.status(400, "省份为空");
				}
				g = UserStore.provinceGroup(name);
			} else {
				g = UserStore.group(type, r.get("id"), false);
				if (g == null) {
					return Xml.status(404, "群组不存在");
				}
			}
			if (u.groups.containsKey(type)) {
				return Xml.status(400, "已加入" + u.groups.get(type).name);
			}
			u.groups.put(type, g);
			g.members.add(u);
		}
		int rank = groupRank(g);
		return new Xml().open("root").text("status", 200).text("info", "加入成功").text("currRank", rank)
				.text("lastRank", rank).close("root").document();
	}

	/** UserTravelListParser: the user's bus trips, newest first (distances in metres, as the app shows them). */
	static String travelList(Request r) {
		UserStore.User u = UserStore.current(r.uid());
		if (u == null) {
			return NOT_LOGGED_IN;
		}
		List<UserStore.Travel> all = new ArrayList<UserStore.Travel>(u.travels);
		Xml x = new Xml().open("root").text("status", 200).text("info", "成功").text("total", all.size());
		for (UserStore.Travel t : page(all, r)) {
			x.open("travel").text("startStation", t.start).text("endStation", t.end).text("totalDist", t.dist * 1000)
					.text("carbonCap", t.carbon).text("addtime", t.time).close("travel");
		}
		return x.close("root").document();
	}

	/** UploadPicResultParser: keeps the multipart "pic" and answers its id. */
	static String uploadPic(Request r) {
		byte[] pic = r.files.get("pic");
		if (pic == null || pic.length == 0) {
			return Xml.status(400, "图片为空");
		}
		String id = String.valueOf(NEXT_PIC.getAndIncrement());
		PICS.put(id, pic);
		return new Xml().open("root").text("status", 200).text("info", "上传成功").text("picid", id).close("root")
				.document();
	}

	/** An uploaded picture, or null. */
	static byte[] pic(String id) {
		return PICS.get(id);
	}
}
