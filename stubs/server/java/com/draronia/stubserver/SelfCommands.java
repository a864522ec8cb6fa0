// Small working replacement for the app's servers: the commands of the me tab's remaining jobs: tasks, feedback, discounts, chat prompts.
// Also the plain voice-server stand-in (voice.transit.example): it knows the keyword lists and recognises nothing.
package com.draronia.stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

final class SelfCommands {

	/** Task type of "photograph the stop sign" tasks, the only type there is. */
	static final int TASK_TYPE_CAMERA = 1;
	/** Largest photo accepted (bytes); a larger one is answered with 520. */
	static final int MAX_PIC = 2 * 1024 * 1024;
	/** Shops within this distance of a stop count as "near" when the client sends no radius. */
	static final int DEFAULT_RADIUS = 1000;

	/** One client's submission of a task. */
	static final class UserTask {
		final Task task;
		final String content;
		final String addTime;
		final int status; // 0 reviewing, 1 passed, 2 refused
		final String result;
		volatile int awardStatus; // 0 not claimed, 1 claimed

		UserTask(Task task, String content, boolean hasPic) {
			this.task = task;
			this.content = content;
			this.addTime = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
			this.status = hasPic ? 1 : 2;
			this.result = hasPic ? "审核通过，照片清晰可辨" : "未上传站牌照片，审核未通过";
		}
	}

	/** A task derived from a stop of the data set: photograph its sign. */
	static final class Task {
		final long tid;
		final TransitData.City city;
		final TransitData.Station station;
		final int coin;

		Task(long tid, TransitData.City city, TransitData.Station station, int coin) {
			this.tid = tid;
			this.city = city;
			this.station = station;
			this.coin = coin;
		}

		String name() {
			return "拍摄站牌：" + station.name;
		}
	}

	/** A shop near a stop, with its coupons. */
	static final class Shop {
		final String bid;
		final String name;
		final TransitData.City city;
		final double lon;
		final double lat;
		final List<Coupon> coupons = new ArrayList<Coupon>();

		Shop(String bid, String name, TransitData.City city, double lon, double lat) {
			this.bid = bid;
			this.name = name;
			this.city = city;
			this.lon = lon;
			this.lat = lat;
		}
	}

	static final class Coupon {
		final String id;
		final Shop shop;
		final String title;
		final String content;
		final int publish;
		final AtomicInteger downloads = new AtomicInteger();

		Coupon(String id, Shop shop, String title, String content, int publish) {
			this.id = id;
			this.shop = shop;
			this.title = title;
			this.content = content;
			this.publish = publish;
		}
	}

	private static final String[] SHOP_KINDS = { "便利店", "咖啡馆", "面包房", "书店" };
	private static final String[][] COUPONS = {
			{ "满30减5元", "购物满30元立减5元，每单限用一张。" },
			{ "第二杯半价", "任意饮品第二杯半价，限同款。" },
			{ "面包8折", "全场面包8折，蛋糕除外。" },
			{ "图书9折", "全场图书9折，特价书除外。" } };

	private static final Map<Long, Task> TASKS = new LinkedHashMap<Long, Task>();
	private static final Map<String, Shop> SHOPS = new LinkedHashMap<String, Shop>();
	private static final Map<String, Coupon> COUPON_BY_ID = new LinkedHashMap<String, Coupon>();

	/** client id → (tid → submission). */
	private static final Map<String, Map<Long, UserTask>> USER_TASKS = new ConcurrentHashMap<String, Map<Long, UserTask>>();
	/** client id → coins won by tasks. */
	private static final Map<String, AtomicInteger> COINS = new ConcurrentHashMap<String, AtomicInteger>();
	/** Feedback sent: {id, cid, city, contact, content, picture size}. */
	private static final List<String[]> FEEDBACK = Collections.synchronizedList(new ArrayList<String[]>());
	private static final List<String[]> SURVEYS = Collections.synchronizedList(new ArrayList<String[]>());
	/** Chat prompts sent to the help desk: {username, type, city, text}. */
	private static final List<String[]> PROMPTS = Collections.synchronizedList(new ArrayList<String[]>());
	/** Coupons sent by SMS: {phone, coupon id, code}. */
	private static final List<String[]> SMS = Collections.synchronizedList(new ArrayList<String[]>());

	static {
		int c = 0;
		for (TransitData.City city : TransitData.cities()) {
			c++;
			int s = 0;
			for (TransitData.Station station : city.stations.values()) {
				s++;
				long tid = c * 1000L + s;
				TASKS.put(tid, new Task(tid, city, station, 10 + (s % 3) * 5));
				// A shop about 70 m north of every stop; every other shop has a second coupon.
				int kind = s % SHOP_KINDS.length;
				Shop shop = new Shop("b" + tid, station.name + SHOP_KINDS[kind], city, station.lon,
						station.lat + 0.0006);
				shop.coupons.add(new Coupon(String.valueOf(tid * 10 + 1), shop, COUPONS[kind][0],
						COUPONS[kind][1], 100));
				if (s % 2 == 0) {
					shop.coupons.add(new Coupon(String.valueOf(tid * 10 + 2), shop, "新客立减3元",
							"首次到店消费立减3元。", 50));
				}
				SHOPS.put(shop.bid, shop);
				for (Coupon coupon : shop.coupons) {
					COUPON_BY_ID.put(coupon.id, coupon);
				}
			}
		}
	}

	private SelfCommands() {
	}

	static void register() {
		StubServer.register(StubServer.PATH_BUS, "getTasks", SelfCommands::tasks);
		StubServer.register(StubServer.PATH_BUS, "getUserTask", SelfCommands::userTasks);
		StubServer.register(StubServer.PATH_BUS, "commitUserTask", SelfCommands::commitUserTask);
		StubServer.register(StubServer.PATH_BUS, "getTaskAward", SelfCommands::taskAward);
		StubServer.register(StubServer.PATH_BUS, "sendCorrectLine", SelfCommands::correctPrompt);
		StubServer.register(StubServer.PATH_PLATFORM, "commitFAQ", SelfCommands::feedback);
		StubServer.register(StubServer.PATH_PLATFORM, "surveyQuestion", SelfCommands::survey);
		StubServer.register(StubServer.PATH_YOUHUI, "getNearYouhuiByBus", SelfCommands::nearShops);
		StubServer.register(StubServer.PATH_YOUHUI, "getYouhuiListBus", SelfCommands::shopCoupons);
		StubServer.register(StubServer.PATH_YOUHUI, "getCouponBySms", SelfCommands::couponBySms);
		StubServer.registerFile("/keyword/", SelfCommands::voiceKeywords);
		StubServer.registerFile("/transcribe_audio/", SelfCommands::voiceNothing);
		StubServer.registerFile("/user_selection/", SelfCommands::voiceNothing);
		StubServer.registerFile("/debug_log/", SelfCommands::voiceNothing);
	}

	private static int number(Request r, String name, int fallback) {
		try {
			return Integer.parseInt(r.get(name).trim());
		} catch (NumberFormatException e) {
			return fallback;
		}
	}

	private static Map<Long, UserTask> userTasksOf(String cid) {
		return USER_TASKS.computeIfAbsent(cid, k -> new ConcurrentHashMap<Long, UserTask>());
	}

	/** JoinTaskParser: the city's tasks of the type that this client has not joined, one page. */
	static String tasks(Request r) {
		int type = number(r, "type", TASK_TYPE_CAMERA);
		Map<Long, UserTask> joined = userTasksOf(r.uid());
		List<Task> open = new ArrayList<Task>();
		for (Task t : TASKS.values()) {
			if (t.city.name.equals(r.get("city").trim()) && type == TASK_TYPE_CAMERA && !joined.containsKey(t.tid)) {
				open.add(t);
			}
		}
		return taskPage(r, open, null);
	}

	/** JoinTaskParser: this client's submissions in the city, newest first, one page. */
	static String userTasks(Request r) {
		List<UserTask> mine = new ArrayList<UserTask>();
		for (UserTask u : userTasksOf(r.uid()).values()) {
			if (u.task.city.name.equals(r.get("city").trim())) {
				mine.add(0, u);
			}
		}
		List<Task> tasks = new ArrayList<Task>();
		for (UserTask u : mine) {
			tasks.add(u.task);
		}
		return taskPage(r, tasks, userTasksOf(r.uid()));
	}

	private static String taskPage(Request r, List<Task> tasks, Map<Long, UserTask> submissions) {
		int p = Math.max(1, number(r, "p", 1));
		int pn = Math.max(1, number(r, "pn", 10));
		Xml x = new Xml().open("root").text("status", 200).text("info", "成功").text("total", tasks.size())
				.text("p", p).text("pn", pn);
		for (int i = (p - 1) * pn; i < Math.min(tasks.size(), p * pn); i++) {
			Task t = tasks.get(i);
			x.open("task").text("tid", t.tid).text("name", t.name()).text("title", t.name())
					.text("type", TASK_TYPE_CAMERA).text("coin", t.coin).text("city", t.city.name)
					.text("description", "任务要求：拍摄“" + t.station.name + "”站的站牌，照片需能看清站名和途经线路。");
			UserTask u = submissions == null ? null : submissions.get(t.tid);
			if (u != null) {
				x.text("addtime", u.addTime).text("status", u.status).text("awardStatus", u.awardStatus)
						.text("result", u.result).text("content", u.content).text("taskStatus", 0);
			}
			x.close("task");
		}
		return x.close("root").document();
	}

	/** GetScoreCoinParser: takes one submission per task; a photo gets it through review. */
	static String commitUserTask(Request r) {
		Task task = TASKS.get((long) number(r, "tid", 0));
		if (task == null) {
			return Xml.status(500, "任务不存在");
		}
		byte[] pic = r.files.get("pic");
		if (pic != null && pic.length > MAX_PIC) {
			return Xml.status(520, "图片过大");
		}
		Map<Long, UserTask> mine = userTasksOf(r.uid());
		if (mine.containsKey(task.tid)) {
			return Xml.status(521, "该任务已提交");
		}
		mine.put(task.tid, new UserTask(task, r.get("content"), pic != null && pic.length > 0));
		return Xml.status(200, "提交成功");
	}

	/** GetScoreCoinParser: the coins of a passed, unclaimed task; every refusal is a 500. */
	static String taskAward(Request r) {
		UserTask u = userTasksOf(r.uid()).get((long) number(r, "tid", 0));
		if (u == null) {
			return Xml.status(500, "您未参加该任务");
		}
		if (u.status != 1) {
			return Xml.status(500, "任务未通过审核，不能领取积分");
		}
		synchronized (u) {
			if (u.awardStatus == 1) {
				return Xml.status(500, "积分已领取");
			}
			u.awardStatus = 1;
		}
		COINS.computeIfAbsent(r.uid(), k -> new AtomicInteger()).addAndGet(u.task.coin);
		return new Xml().open("root").text("status", 200).text("info", "领取成功").text("coin", u.task.coin)
				.close("root").document();
	}

	/** JoinTaskParser reads status and info: the prompt is put on the help desk's list. */
	static String correctPrompt(Request r) {
		String text = r.get("linename");
		if (text.isEmpty()) {
			text = r.get("statname");
		}
		if (!r.get("startStat").isEmpty()) {
			text = r.get("startStat") + "→" + r.get("endStat") + " " + text;
		}
		PROMPTS.add(new String[] { r.get("username"), r.get("type"), r.get("city"), text.trim() });
		return Xml.status(200, "客服已收到");
	}

	/** FeedbackParser: keeps the feedback; an empty one (no text, no photo) is refused. */
	static String feedback(Request r) {
		byte[] pic = r.files.get("pic");
		if (pic != null && pic.length > MAX_PIC) {
			return Xml.status(520, "图片过大");
		}
		if (r.get("content").trim().isEmpty() && (pic == null || pic.length == 0)) {
			return Xml.status(400, "反馈内容为空");
		}
		String id = String.valueOf(FEEDBACK.size() + 1);
		FEEDBACK.add(new String[] { id, r.uid(), r.get("city"), r.get("contact"), r.get("content"),
				String.valueOf(pic == null ? 0 : pic.length) });
		return new Xml().open("root").text("status", 200).text("info", "感谢您的反馈").text("id", id)
				.close("root").document();
	}

	/** SurveyParser: keeps the answer; an empty one is refused. */
	static String survey(Request r) {
		if (r.get("content").trim().isEmpty()) {
			return Xml.status(400, "问卷内容为空");
		}
		SURVEYS.add(new String[] { r.uid(), r.get("city"), r.get("content") });
		return Xml.status(200, "感谢您参与调查");
	}

	/** YouhuiListParser: the city's shops within the radius of the point, nearest first, one page. */
	static String nearShops(Request r) {
		double lon = Coords.decodeOne(r.get("mapx"));
		double lat = Coords.decodeOne(r.get("mapy"));
		int radius = number(r, "radius", DEFAULT_RADIUS);
		List<Shop> near = new ArrayList<Shop>();
		for (Shop s : SHOPS.values()) {
			if (s.city.name.equals(r.get("city").trim()) && lon > 0 && lat > 0
					&& Coords.distance(lon, lat, s.lon, s.lat) <= radius) {
				near.add(s);
			}
		}
		near.sort((a, b) -> Double.compare(Coords.distance(lon, lat, a.lon, a.lat),
				Coords.distance(lon, lat, b.lon, b.lat)));
		int p = Math.max(1, number(r, "p", 1));
		int pn = Math.max(1, number(r, "pn", 10));
		Xml x = new Xml().open("root").text("status", 200).text("info", "成功")
				.text("totalpage", (near.size() + pn - 1) / pn);
		for (int i = (p - 1) * pn; i < Math.min(near.size(), p * pn); i++) {
			Shop s = near.get(i);
			int metres = (int) Math.round(Coords.distance(lon, lat, s.lon, s.lat));
			if (s.coupons.size() == 1) {
				coupon(x, s.coupons.get(0), metres);
			} else {
				// A shop with several coupons: id 0, its coupons are listed on the shop's own page.
				x.open("discount").text("id", 0).text("title", s.name).text("content", s.coupons.size() + "张优惠券")
						.text("distance", metres);
				biz(x, s, metres);
				x.open("bidarr").text("bid", s.bid).close("bidarr").close("discount");
			}
		}
		return x.close("root").document();
	}

	/** YouhuiListParser: the coupons of the shops in bidstr, nearest shop first. */
	static String shopCoupons(Request r) {
		double lon = Coords.decodeOne(r.get("mapx"));
		double lat = Coords.decodeOne(r.get("mapy"));
		List<Coupon> coupons = new ArrayList<Coupon>();
		for (String bid : r.get("bidstr").split(",")) {
			Shop s = SHOPS.get(bid.trim());
			if (s != null) {
				coupons.addAll(s.coupons);
			}
		}
		int p = Math.max(1, number(r, "p", 1));
		int pn = Math.max(1, number(r, "pn", 10));
		Xml x = new Xml().open("root").text("status", 200).text("info", "成功")
				.text("totalpage", (coupons.size() + pn - 1) / pn);
		for (int i = (p - 1) * pn; i < Math.min(coupons.size(), p * pn); i++) {
			Coupon c = coupons.get(i);
			int metres = lon > 0 && lat > 0 ? (int) Math.round(Coords.distance(lon, lat, c.shop.lon, c.shop.lat)) : 0;
			coupon(x, c, metres);
		}
		return x.close("root").document();
	}

	private static void coupon(Xml x, Coupon c, int metres) {
		x.open("discount").text("id", c.id).text("state", 1).text("title", c.title).text("content", c.content)
				.text("distance", metres).text("category", "美食购物").text("download_num", c.downloads.get())
				.text("publish_num", c.publish).text("startDate", "2026-01-01").text("endDate", "2026-12-31")
				.text("startTime", "08:00").text("endTime", "22:00").text("use_type", 4);
		biz(x, c.shop, metres);
		x.open("bidarr").text("bid", c.shop.bid).close("bidarr").close("discount");
	}

	private static void biz(Xml x, Shop s, int metres) {
		x.open("biz").text("bid", s.bid).text("bname", s.name).text("mapx", Coords.encodeOne(s.lon))
				.text("mapy", Coords.encodeOne(s.lat)).text("address", s.city.name + s.name)
				.text("discount_num", s.coupons.size()).text("chain_num", 1).text("distance", metres)
				.close("biz");
	}

	/** ParserDownLoadSmsDiscount: sends the coupon's code to a mobile number. */
	static String couponBySms(Request r) {
		String phone = r.get("phone").trim();
		if (!phone.matches("1\\d{10}")) {
			return Xml.status(400, "手机号码有误");
		}
		Coupon c = COUPON_BY_ID.get(r.get("id").trim());
		if (c == null) {
			return Xml.status(404, "优惠券不存在");
		}
		int n = c.downloads.incrementAndGet();
		if (n > c.publish) {
			c.downloads.decrementAndGet();
			return Xml.status(410, "优惠券已领完");
		}
		String code = c.id + String.format("%04d", n);
		SMS.add(new String[] { phone, c.id, code });
		return new Xml().open("root").text("status", 200).text("info", "优惠券已发送至" + phone).text("code", code)
				.close("root").document();
	}

	/** keyword/getallids/aid/N/: the keyword lists the voice server knows. */
	static void voiceKeywords(HttpExchange exchange) throws IOException {
		reply(exchange, "text/xml; charset=utf-8",
				"<eltanix><status>0</status><keyword id=\"1\">poi</keyword></eltanix>");
	}

	/** transcribe_audio and the other uploads: the audio is read to its end and nothing is recognised. */
	static void voiceNothing(HttpExchange exchange) throws IOException {
		try (InputStream in = exchange.getRequestBody()) {
			in.transferTo(OutputStream.nullOutputStream());
		}
		reply(exchange, "text/xml; charset=utf-8",
				"<eltanix><status>0</status><results id=\"" + System.currentTimeMillis() + "\"></results></eltanix>");
	}

	private static void reply(HttpExchange exchange, String type, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(200, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
