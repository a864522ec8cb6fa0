// Small working replacement for the app's servers: the commands of the line jobs: line search, line detail, line coordinates
// (each line's path runs through its stations and bends along each stretch between them as a road does).
package com.draronia.stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class LineCommands {

	/** What clients shared (logSms): {cid, tel, text}. */
	private static final List<String[]> SHARES = Collections.synchronizedList(new ArrayList<String[]>());

	/** Most metres between two points of a line's path. */
	static final double SHAPE_STEP = 100;
	/** How far a road bends out from the straight way between two stations, as a share of that way. */
	static final double BEND = 0.04;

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
				// The path: each station, then the shape points of the road to the next; statPos has each
				// station's vertex (the journey report reads it).
				List<String> path = new ArrayList<String>();
				List<String> statPos = new ArrayList<String>();
				for (int i = 0; i < stations.size(); i++) {
					statPos.add(String.valueOf(path.size()));
					path.add(stations.get(i).xy());
					if (i + 1 < stations.size()) {
						path.addAll(shape(stations.get(i), stations.get(i + 1)));
					}
				}
				x.text("coordinateList", String.join(",", path)).text("statPos", String.join(",", statPos));
			}
			x.close("busLine");
		}
		return x.close("busLineList").close("root").document();
	}

	/**
	 * The shape points of the road between two stations, without them: at most SHAPE_STEP metres apart
	 * along an arc that bends out north (east on a stretch running due north-south) by BEND of the
	 * stretch's length at its middle; the same road either way along it.
	 */
	static List<String> shape(TransitData.Station a, TransitData.Station b) {
		double k = Math.cos(Math.toRadians((a.lat + b.lat) / 2)); // a degree of longitude in degrees of latitude
		double dx = (b.lon - a.lon) * k, dy = b.lat - a.lat;
		double side = dx < 0 || (dx == 0 && dy > 0) ? -1 : 1; // the normal (-dy, dx) turned north or east
		int n = (int) Math.ceil(Coords.distance(a.lon, a.lat, b.lon, b.lat) / SHAPE_STEP);
		List<String> points = new ArrayList<String>();
		for (int i = 1; i < n; i++) {
			double t = (double) i / n, out = side * BEND * Math.sin(Math.PI * t);
			points.add(Coords.encode(a.lon + (dx * t - dy * out) / k, a.lat + dy * t + dx * out));
		}
		return points;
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
