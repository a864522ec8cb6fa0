// Small working replacement for the app's servers: the commands of the line jobs (issue 6): line search, line detail, line coordinates.
package com.draronia.stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class LineCommands {

	/** What clients shared (logSms): {cid, tel, text}. */
	private static final List<String[]> SHARES = Collections.synchronizedList(new ArrayList<String[]>());

	private LineCommands() {
	}

	static void register() {
		SearchCommands.CUE_WORDS.put("4", LineCommands::cueWords);
		StubServer.register(StubServer.PATH_TRAFFIC, "detalOfBusLine", LineCommands::busLine);
		StubServer.register(StubServer.PATH_PLATFORM, "logSms", LineCommands::logSms);
	}

	/** LinePromptKeyWordsParser: the city's lines whose name holds the keyword, as name and full name. */
	static String cueWords(Request r) {
		TransitData.City city = TransitData.city(r.get("city"));
		String keyword = r.get("keyword").trim();
		if (city == null) {
			return Xml.status(400, "城市不存在");
		}
		Xml x = new Xml().open("root").text("status", 200).text("info", "成功").open("keywords");
		if (!keyword.isEmpty()) {
			for (TransitData.Line l : city.lines) {
				if (contains(l.name, keyword)) {
					x.open("keyword").text("name", l.name).text("detail", l.fullName()).close("keyword");
				}
			}
		}
		return x.close("keywords").close("root").document();
	}

	/**
	 * LineParser: the lines matching the keyword (the one whose full name it is, either way, in that
	 * direction, else every line whose full name holds it), each with the full name of its other
	 * direction (returnLineName); type "subway" keeps subway lines, filter "ssgj" the real-time ones.
	 * The search (s=android_noxy) leaves out the path; the coordinate request (getLineCoord) carries it.
	 */
	static String busLine(Request r) {
		TransitData.City city = TransitData.city(r.get("city"));
		String keyword = r.get("keyword").trim();
		if (city == null) {
			return Xml.status(400, "城市不存在");
		}
		if (keyword.isEmpty()) {
			return Xml.status(400, "请输入线路名称");
		}
		boolean subway = "subway".equals(r.get("type"));
		boolean realtime = "ssgj".equals(r.get("filter"));
		boolean withPath = !"android_noxy".equals(r.get("s"));
		List<TransitData.Line> found = new ArrayList<TransitData.Line>();
		for (TransitData.Line l : city.lines) {
			if (l.fullName().equals(keyword) || l.returnName().equals(keyword)) {
				found.add(l);
			}
		}
		if (found.isEmpty()) {
			for (TransitData.Line l : city.lines) {
				if (contains(l.fullName(), keyword)) {
					found.add(l);
				}
			}
		}
		List<TransitData.Line> lines = new ArrayList<TransitData.Line>();
		for (TransitData.Line l : found) {
			if ((!subway || TransitData.TYPE_SUBWAY.equals(l.type)) && (!realtime || l.realtime)) {
				lines.add(l);
			}
		}
		Xml x = new Xml().open("root").text("status", 200).text("info", "成功").text("city", city.name)
				.text("count", lines.size()).text("queryWord", keyword).open("busLineList");
		for (TransitData.Line l : lines) {
			boolean back = l.returnName().equals(keyword);
			List<TransitData.Station> stations = TransferCommands.Ride.order(l, back);
			StringBuilder names = new StringBuilder();
			StringBuilder numbers = new StringBuilder();
			StringBuilder coords = new StringBuilder();
			for (int i = 0; i < stations.size(); i++) {
				TransitData.Station s = stations.get(i);
				if (i > 0) {
					names.append(' ');
					numbers.append(' ');
					coords.append(',');
				}
				names.append(s.name);
				numbers.append(i + 1);
				coords.append(s.xy());
			}
			x.open("busLine").text("lineId", l.id).text("busName", back ? l.returnName() : l.fullName())
					.text("returnLineName", back ? l.fullName() : l.returnName()).text("abbrBusName", l.name)
					.text("type", TransitData.TYPE_SUBWAY.equals(l.type) ? 1 : 0)
					.text("time", l.firstTime + "-" + l.lastTime).text("startTime", l.firstTime)
					.text("endTime", l.lastTime).text("busPriceInfo", l.price).text("expense", l.price)
					.text("busOtherInfo", "发车间隔约" + l.interval + "分钟")
					.text("lineLen", Math.round(l.length())).text("isSsgj", l.realtime ? 1 : 0)
					.text("passDepotName", names).text("ssgj_passDepotNo", numbers)
					.text("passDepotCount", stations.size()).text("passDepotCoordinate", coords)
					.text("passSubwayPos", "").text("passSubwayStations", "");
			if (withPath) {
				x.text("coordinateList", coords);
				// The path runs through the stations, so station i is vertex i (the journey report reads it).
				x.text("statPos", java.util.stream.IntStream.range(0, stations.size()).mapToObj(String::valueOf)
						.collect(java.util.stream.Collectors.joining(",")));
			}
			x.close("busLine");
		}
		return x.close("busLineList").close("root").document();
	}

	/** OperationResultParser: keeps the shared text against the client. */
	static String logSms(Request r) {
		String sms = r.get("sms");
		if (sms.isEmpty()) {
			return Xml.status(400, "分享内容为空");
		}
		SHARES.add(new String[] { r.uid(), r.get("tel"), sms });
		return Xml.status(200, "成功");
	}

	/** What clients shared so far: {cid, tel, text}. */
	public static List<String[]> shares() {
		synchronized (SHARES) {
			return new ArrayList<String[]>(SHARES);
		}
	}

	private static boolean contains(String text, String keyword) {
		return text.toLowerCase().contains(keyword.toLowerCase());
	}
}
