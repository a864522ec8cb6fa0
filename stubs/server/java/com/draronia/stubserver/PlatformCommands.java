// Small working replacement for the app's servers: the commands that start-up and the main screen call
// (platform.c, and getReportConfig on bus.c), answered from the data set and what clients sent.
package com.draronia.stubserver;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

final class PlatformCommands {

	/** The app's releases, oldest first, each {id, name, what it brings ("|" between items)}; the last is the newest. */
	static final String[][] RELEASES = { { "30", "3.0", "实时公交与乘车报站|离线数据包" },
			{ "31", "3.1", "换乘方案更准确|修复已知问题" } };
	/** Where a release is downloaded. */
	static final String DOWNLOAD_URL = "http://transit-portal.example/platform/download.d?product=abbus";

	/** Version of the notice ("activityNotice") module. */
	static final int NOTICE_VERSION = 1;
	/** Version of the subway-map module and its maps: they were redrawn once since the first (1). */
	static final int SUBWAY_VERSION = 2;

	private PlatformCommands() {
	}

	static void register() {
		StubServer.register(StubServer.PATH_PLATFORM, "active", PlatformCommands::active);
		StubServer.register(StubServer.PATH_PLATFORM, "version", PlatformCommands::version);
		StubServer.register(StubServer.PATH_PLATFORM, "getConfigVersion", PlatformCommands::configVersion);
		StubServer.register(StubServer.PATH_PLATFORM, "getConfigInfo", PlatformCommands::configInfo);
		StubServer.register(StubServer.PATH_PLATFORM, "getNotices", PlatformCommands::notices);
		StubServer.register(StubServer.PATH_PLATFORM, "getSsgjLines", PlatformCommands::ssgjLines);
		StubServer.register(StubServer.PATH_PLATFORM, "updateToken", PlatformCommands::updateToken);
		StubServer.register(StubServer.PATH_PLATFORM, "log", PlatformCommands::log);
		StubServer.register(StubServer.PATH_PLATFORM, "commitCrashInfo", PlatformCommands::crash);
		StubServer.register(StubServer.PATH_BUS, "getReportConfig", PlatformCommands::reportConfig);
	}

	/** ActiveParser: status, info, cid. */
	static String active(Request r) {
		ClientStore.Client client = ClientStore.activate(r.uid());
		return new Xml().open("root").text("status", 200).text("info", "激活成功").text("cid", client.cid)
				.close("root").document();
	}

	/**
	 * VersionParser: the newest release; to a client older than it (its CLIENT_V header, e.g.
	 * "abbus_android_v3.0") with its url and what it brings, so the upgrade is offered; else no url.
	 */
	static String version(Request r) {
		String[] newest = RELEASES[RELEASES.length - 1];
		Xml x = new Xml().open("root").text("state", 200).text("versionid", newest[1]).text("newversionid", newest[0]);
		if (older(r.headers.getOrDefault("CLIENT_V", "").replaceFirst(".*_v", ""), newest[1])) {
			x.text("info", "发现新版本").text("url", DOWNLOAD_URL).text("desc", newest[2]);
		} else {
			x.text("info", "已是最新版本");
		}
		return x.close("root").document();
	}

	/** Whether the version name ("3.0") comes before the other, part by part; anything unreadable does. */
	private static boolean older(String version, String other) {
		String[] a = version.split("\\."), b = other.split("\\.");
		for (int i = 0; i < b.length; i++) {
			int m = i < a.length && a[i].matches("\\d+") ? Integer.parseInt(a[i]) : -1;
			if (m != Integer.parseInt(b[i])) {
				return m < Integer.parseInt(b[i]);
			}
		}
		return false;
	}

	/** ServerMetaConfigParser: one module/moduleName/version per module. */
	static String configVersion(Request r) {
		Xml x = new Xml().open("root").text("status", 200).text("info", "成功");
		module(x, "ssgjConfig", TransitData.REALTIME_VERSION);
		module(x, "activityNotice", NOTICE_VERSION);
		module(x, "subway", SUBWAY_VERSION);
		module(x, "shareConfig", 1);
		module(x, "FAQConfig", 1);
		module(x, "baiduAdConfig", 1);
		return x.close("root").document();
	}

	private static void module(Xml x, String name, int version) {
		x.open("module").text("moduleName", name).text("version", version).close("module");
	}

	/** ServerDetailConfigParser: the sections named in moduleNames (";"-separated). */
	static String configInfo(Request r) {
		Set<String> modules = new LinkedHashSet<String>();
		for (String m : r.get("moduleNames").split(";")) {
			if (!m.trim().isEmpty()) {
				modules.add(m.trim());
			}
		}
		Xml x = new Xml().open("root").text("status", 200).text("info", "成功");
		for (String m : modules) {
			if ("shareConfig".equals(m)) {
				x.open("shareConfig");
				share(x, "lineDetail", "推荐乘坐线路：$1，出行前查一查，准点不用等。【畅行公交，乐享其乘】");
				share(x, "stationDetail", "推荐公交站点：$1，附近线路一目了然。【畅行公交，乐享其乘】");
				share(x, "sendToFriend", "我正在用畅行公交查线路、看实时公交，出门方便极了，你也来试试吧！");
				share(x, "travelShare", "畅行公交-绿色在行动！我刚刚乘坐公交出行减碳$1克！大家一起来PK吧！");
				x.close("shareConfig");
			} else if ("subway".equals(m)) {
				x.open("subway");
				for (TransitData.City c : TransitData.cities()) {
					if (c.hasSubway()) {
						x.open("images").text("city", c.name)
								// The URL ends in the pinyin: the app saves the map under it and looks it up by the URL's end.
								.text("url", OfflineCommands.HOST_URL + OfflineCommands.SUBWAY_PATH + c.pinyin)
								.text("size", OfflineCommands.subwayMap(c).length).text("version", SUBWAY_VERSION).text("updateTime", "2026-01-01")
								.close("images");
					}
				}
				x.close("subway");
			} else if ("FAQConfig".equals(m)) {
				// No feedback has been answered yet.
				x.open("FAQConfig").text("count", 0).text("firstId", "").close("FAQConfig");
			} else if ("baiduAdConfig".equals(m)) {
				// No ads are served.
				x.open("baiduAdConfig").text("baiduAd", 0).close("baiduAdConfig");
			} else if ("ssgjConfig".equals(m)) {
				x.open("ssgjConfig");
				for (TransitData.City c : TransitData.cities()) {
					if (!c.realtimeLines().isEmpty()) {
						x.open("lineItem").text("city", c.name).text("version", TransitData.REALTIME_VERSION)
								.text("uptime", TransitData.REALTIME_UPTIME).close("lineItem");
					}
				}
				x.close("ssgjConfig");
			}
		}
		return x.close("root").document();
	}

	private static void share(Xml x, String type, String content) {
		x.open("data").text("shareType", type).text("content", content).close("data");
	}

	/**
	 * NoticeListParser: one text notice about the asked city, drawn from the data set, with the link
	 * of its page (named by the city's pinyin) and that page's title (subTitle, the notice's title).
	 */
	static String notices(Request r) {
		TransitData.City city = TransitData.city(r.get("city"));
		String title;
		String desc;
		String link = "http://transit.example/files/notice.html";
		if (city == null) {
			title = "欢迎使用畅行公交";
			desc = "当前城市暂无线路数据，可在城市列表中切换城市。";
		} else {
			link = "http://transit.example/files/notice_" + city.pinyin + ".html";
			List<TransitData.Line> realtime = city.realtimeLines();
			StringBuilder names = new StringBuilder();
			for (TransitData.Line l : (realtime.isEmpty() ? city.lines : realtime)) {
				if (names.length() > 0) {
					names.append("、");
				}
				names.append(l.name);
			}
			if (realtime.isEmpty()) {
				title = city.name + "已收录" + city.lines.size() + "条线路";
				desc = city.name + "可查询线路：" + names + "。";
			} else {
				title = city.name + "已有" + realtime.size() + "条线路支持实时公交";
				desc = "实时公交线路：" + names + "，车辆到站早知道。";
			}
		}
		return new Xml().open("root").text("status", 200).text("info", "成功").text("duration", 3)
				.open("notices").open("notice").text("type", 0).text("title", title).text("desc", desc)
				.text("link", link).text("subTitle", title).close("notice").close("notices").close("root").document();
	}

	/** NextBusLinesParser: the real-time lines of the asked city (short and full names, ";"-joined). */
	static String ssgjLines(Request r) {
		TransitData.City city = TransitData.city(r.get("city"));
		Xml x = new Xml().open("root").text("status", 200).text("info", "成功");
		if (city != null && !city.realtimeLines().isEmpty()) {
			StringBuilder names = new StringBuilder();
			StringBuilder full = new StringBuilder();
			for (TransitData.Line l : city.realtimeLines()) {
				if (names.length() > 0) {
					names.append(';');
					full.append(';');
				}
				names.append(l.name);
				full.append(l.fullName());
			}
			x.open("lineItem").text("city", city.name).text("lineNames", names).text("fullNames", full)
					.text("version", TransitData.REALTIME_VERSION).close("lineItem");
		}
		return x.close("root").document();
	}

	/** ReportConfigParser: the bus-report settings; reports are taken in cities with real-time data. */
	static String reportConfig(Request r) {
		return new Xml().open("root").text("status", 200).text("info", "成功").text("isAvaliable", 1)
				.text("autoRefreshTime", 15).text("waitingStatusMaxSpeed", 3)
				.text("maxDistanceToLineToEnterReport", 400).text("amountOfCycleToCalculateSpeed", 4)
				.text("waitingStatusMaxDuration", 1800).text("minDistanceBetweenTwoReports", 200)
				.text("unreportStatusMaxDuration", 600).text("maxValidDistanceToLine", 250)
				.text("stopReportDistanceToLine", 600).text("distanceToStationWhileArrivalInAndroid", "300,80")
				.close("root").document();
	}

	/** ResultParser: keeps the push token and city against the client id. */
	static String updateToken(Request r) {
		String token = r.get("token");
		if (token.isEmpty()) {
			return Xml.status(400, "缺少token");
		}
		ClientStore.Client client = ClientStore.client(r.uid());
		if (client == null) {
			client = ClientStore.activate(r.uid());
		}
		client.token = token;
		client.city = r.get("city");
		return Xml.status(200, "成功");
	}

	/** OperationResultParser: keeps the uploaded statistics log. */
	static String log(Request r) {
		String content = r.get("content");
		if (content.isEmpty()) {
			return Xml.status(400, "日志内容为空");
		}
		ClientStore.addLog(r.uid(), content);
		return Xml.status(200, "成功");
	}

	/** OperationResultParser: keeps the crash report. */
	static String crash(Request r) {
		String info = r.get("crashInfo");
		if (info.isEmpty()) {
			return Xml.status(400, "崩溃信息为空");
		}
		ClientStore.addCrash(r.uid(), info, r.get("crashTime"), r.get("city"));
		return Xml.status(200, "成功");
	}
}
