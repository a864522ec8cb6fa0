// Small working replacement for the app's servers: the commands of the offline data packages and the subway.
// Each city's offline package is made from the data set: UTF-8 text, one record a line, fields split by tabs:
//   ABOSE1 <city> <date>     the header
//   W <kind> <template>      the reply for a kind of search; $N is the count, $B the records found, $Q the query
//   L <full name> <busLine>  a line, one record per direction under its full name, found by searchline
//   l <line name> <keyword>  a line suggestion, found by lineAssociate
//   S <station> <stat>       a station with its lines, found by stationDetail
//   s <station> <keyword>    a station suggestion, found by stationAssociate
//   T <from>><to> <cluster>  a transfer plan (direct or one change) between two stations, found by searchCluster
// stubs/ose/abose.c answers the engine's calls by plain string search over it.
package com.draronia.stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

public final class OfflineCommands {

	static final String SUBWAY_PATH = "/aiguang/subway/";
	static final String OFFLINE_PATH = "/aiguang/offlinedata/";
	static final String HOST_URL = "http://mc.transit.example";
	/** The date the packages were first made; each bumpPackage of a city makes its package a day newer. */
	static final String PACKAGE_DATE = "2026-01-01";

	private static final Map<String, byte[]> MAPS = new ConcurrentHashMap<String, byte[]>();
	private static final Map<String, byte[]> PACKAGES = new ConcurrentHashMap<String, byte[]>();
	private static final Map<String, Integer> VERSIONS = new ConcurrentHashMap<String, Integer>();
	private static final Set<String> CORRUPT_ONCE = ConcurrentHashMap.newKeySet();

	private OfflineCommands() {
	}

	/** Test hook: the server gets a newer package of the city (a day newer, made anew from the data set). */
	public static void bumpPackage(String city) {
		VERSIONS.merge(city, 1, Integer::sum);
		PACKAGES.remove(city);
	}

	/** Test hook: the next download of the city's package gets a body with one byte changed. */
	public static void corruptNextDownload(String city) {
		CORRUPT_ONCE.add(city);
	}

	private static String packageDate(TransitData.City c) {
		return LocalDate.parse(PACKAGE_DATE).plusDays(VERSIONS.getOrDefault(c.name, 0)).toString();
	}

	static void register() {
		StubServer.register(StubServer.PATH_PLATFORM, "getBusOfflineDataInfo", OfflineCommands::offlineDataInfo);
		StubServer.register(StubServer.PATH_PLATFORM, "getSubwayInfo", OfflineCommands::subwayInfo);
		StubServer.registerFile(SUBWAY_PATH, ex -> serveFile(ex, SUBWAY_PATH, "", "image/png"));
		StubServer.registerFile(OFFLINE_PATH, ex -> serveFile(ex, OFFLINE_PATH, ".dat", "application/octet-stream"));
	}

	/** OfflineDataParser: one data element per asked city (";"-separated; none asked: every city) that has lines. */
	static String offlineDataInfo(Request r) {
		List<TransitData.City> cities = new ArrayList<TransitData.City>();
		if (r.get("city").trim().isEmpty()) {
			cities.addAll(TransitData.cities());
		} else {
			for (String name : r.get("city").split(";")) {
				TransitData.City c = TransitData.city(name);
				if (c != null && !cities.contains(c)) {
					cities.add(c);
				}
			}
		}
		Xml x = new Xml().open("root").text("status", 200).text("info", "成功");
		for (TransitData.City c : cities) {
			byte[] pack = offlinePackage(c);
			x.open("data").text("city", c.name).text("url", HOST_URL + OFFLINE_PATH + c.pinyin + ".dat")
					.text("size", pack.length).text("md5", md5(pack)).text("updateDate", packageDate(c)).close("data");
		}
		return x.close("root").document();
	}

	/** SubwayTextParser: each subway line of the city with its first and last trains, both ways. */
	static String subwayInfo(Request r) {
		TransitData.City city = TransitData.city(r.get("city"));
		if (city == null) {
			return Xml.status(400, "未知城市");
		}
		Xml x = new Xml().open("root").text("status", 200).text("info", "成功");
		for (TransitData.Line l : city.lines) {
			if (!TransitData.TYPE_SUBWAY.equals(l.type)) {
				continue;
			}
			x.open("line").text("shotname", l.name);
			x.open("forwardline").text("linename", l.fullName()).text("startStat", l.first().name)
					.text("endStat", l.last().name).text("startTime", l.firstTime).text("endTime", l.lastTime)
					.close("forwardline");
			x.open("returnline").text("linename", l.name + "(" + l.last().name + "-" + l.first().name + ")")
					.text("startStat", l.last().name).text("endStat", l.first().name).text("startTime", l.firstTime)
					.text("endTime", l.lastTime).close("returnline");
			x.close("line");
		}
		return x.close("root").document();
	}

	/** The city's subway map: its subway lines drawn over their stations, as PNG bytes. */
	static byte[] subwayMap(TransitData.City city) {
		return MAPS.computeIfAbsent(city.name, n -> drawMap(city));
	}

	private static byte[] drawMap(TransitData.City city) {
		List<TransitData.Line> lines = new ArrayList<TransitData.Line>();
		double minLon = 180, maxLon = -180, minLat = 90, maxLat = -90;
		for (TransitData.Line l : city.lines) {
			if (TransitData.TYPE_SUBWAY.equals(l.type)) {
				lines.add(l);
				for (TransitData.Station s : l.stations) {
					minLon = Math.min(minLon, s.lon);
					maxLon = Math.max(maxLon, s.lon);
					minLat = Math.min(minLat, s.lat);
					maxLat = Math.max(maxLat, s.lat);
				}
			}
		}
		int w = 320, h = 200, pad = 20;
		BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, w, h);
		Color[] colors = { new Color(0xC2, 0x30, 0x31), new Color(0x00, 0x6A, 0xB5), new Color(0x2E, 0x8B, 0x3E) };
		double spanLon = Math.max(maxLon - minLon, 1e-6), spanLat = Math.max(maxLat - minLat, 1e-6);
		for (int i = 0; i < lines.size(); i++) {
			g.setColor(colors[i % colors.length]);
			g.setStroke(new BasicStroke(4));
			int px = -1, py = -1;
			for (TransitData.Station s : lines.get(i).stations) {
				int x = pad + (int) ((s.lon - minLon) / spanLon * (w - 2 * pad));
				int y = h - pad - (int) ((s.lat - minLat) / spanLat * (h - 2 * pad));
				if (px >= 0) {
					g.drawLine(px, py, x, y);
				}
				g.fillOval(x - 5, y - 5, 10, 10);
				px = x;
				py = y;
			}
		}
		g.dispose();
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(image, "png", out);
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The city's offline package (see the top of this file). */
	static byte[] offlinePackage(TransitData.City city) {
		return PACKAGES.computeIfAbsent(city.name, n -> makePackage(city).getBytes(StandardCharsets.UTF_8));
	}

	private static String makePackage(TransitData.City city) {
		StringBuilder sb = new StringBuilder("ABOSE1\t").append(city.name).append('\t').append(packageDate(city))
				.append('\n');
		String head = "<root><status>200</status><info>成功</info><city>" + Xml.escape(city.name) + "</city>";
		record(sb, "W", "L", head + "<queryWord>$Q</queryWord><count>$N</count>$B</root>");
		record(sb, "W", "l", "<root><status>200</status><info>成功</info><keywords>$B</keywords></root>");
		record(sb, "W", "S", head + "<queryWord>$Q</queryWord><count>$N</count>$B</root>");
		record(sb, "W", "s", "<root><status>200</status><info>成功</info><keywords>$B</keywords></root>");
		record(sb, "W", "T", head + "<count>$N</count>$B</root>");
		for (TransitData.Line l : city.lines) {
			record(sb, "L", l.fullName(), busLine(l, l.stations, l.fullName()));
			record(sb, "L", l.returnName(), busLine(l, TransferCommands.Ride.order(l, true), l.returnName()));
			record(sb, "l", l.name, frag(new Xml().open("keyword").text("name", l.name)
					.text("detail", l.first().name + "-" + l.last().name).close("keyword")));
		}
		for (TransitData.Station s : city.stations.values()) {
			List<TransitData.Line> through = linesThrough(city, s);
			boolean subway = !through.isEmpty() && TransitData.TYPE_SUBWAY.equals(through.get(0).type);
			Xml stat = new Xml().open(subway ? "subway" : "stat").text("statName", s.name).text("statXY", s.xy())
					.text("isSubway", subway ? 1 : 0);
			StringBuilder names = new StringBuilder();
			for (TransitData.Line l : through) {
				stat.open("bus").text("busName", l.fullName()).text("lineId", l.id)
						.text("statNo", l.stations.indexOf(s) + 1).text("type", type(l))
						.text("startTime", l.firstTime).text("endTime", l.lastTime).close("bus");
				names.append(names.length() > 0 ? " " : "").append(l.name);
			}
			record(sb, "S", s.name, frag(stat.close(subway ? "subway" : "stat")));
			record(sb, "s", s.name, frag(new Xml().open("keyword").text("name", s.name).text("isSubway", subway ? 1 : 0)
					.text("detail", names).text("mapxy", s.xy()).close("keyword")));
		}
		for (TransitData.Station a : city.stations.values()) {
			for (TransitData.Station b : city.stations.values()) {
				if (a != b) {
					for (String plan : plans(city, a, b)) {
						record(sb, "T", a.name + ">" + b.name, plan);
					}
				}
			}
		}
		return sb.toString();
	}

	private static void record(StringBuilder sb, String kind, String key, String value) {
		sb.append(kind).append('\t').append(key).append('\t').append(value).append('\n');
	}

	private static int type(TransitData.Line l) {
		return TransitData.TYPE_SUBWAY.equals(l.type) ? 1 : 0;
	}

	private static List<TransitData.Line> linesThrough(TransitData.City city, TransitData.Station s) {
		List<TransitData.Line> list = new ArrayList<TransitData.Line>();
		for (TransitData.Line l : city.lines) {
			if (l.stations.contains(s)) {
				list.add(l);
			}
		}
		return list;
	}

	/** LineParser's busLine for one direction of a line. */
	private static String busLine(TransitData.Line l, List<TransitData.Station> stations, String fullName) {
		StringBuilder names = new StringBuilder();
		StringBuilder coords = new StringBuilder();
		for (TransitData.Station s : stations) {
			names.append(names.length() > 0 ? " " : "").append(s.name);
			coords.append(coords.length() > 0 ? "," : "").append(s.xy());
		}
		return frag(new Xml().open("busLine").text("busName", fullName).text("abbrBusName", l.name)
				.text("lineId", l.id).text("busPriceInfo", l.price).text("time", l.firstTime + "-" + l.lastTime)
				.text("type", type(l)).text("passDepotName", names).text("passDepotCount", stations.size())
				.text("passDepotCoordinate", coords).text("startTime", l.firstTime).text("endTime", l.lastTime)
				.text("lineLen", Math.round(l.length())).text("isSsgj", l.realtime ? 1 : 0).close("busLine"));
	}

	/** One ride of a plan: a line from one of its stations to another, either way along it. */
	private static final class Ride {
		final TransitData.Line line;
		final List<TransitData.Station> stations;

		Ride(TransitData.Line line, TransitData.Station from, TransitData.Station to) {
			this.line = line;
			int i = line.stations.indexOf(from), j = line.stations.indexOf(to);
			List<TransitData.Station> list = new ArrayList<TransitData.Station>();
			for (int k = i; k != j; k += i < j ? 1 : -1) {
				list.add(line.stations.get(k));
			}
			list.add(line.stations.get(j));
			this.stations = list;
		}

		double length() {
			double len = 0;
			for (int k = 1; k < stations.size(); k++) {
				len += Coords.distance(stations.get(k - 1).lon, stations.get(k - 1).lat, stations.get(k).lon,
						stations.get(k).lat);
			}
			return len;
		}
	}

	/** The plans from a to b, direct rides first, then one change, shortest first; at most five. */
	private static List<String> plans(TransitData.City city, TransitData.Station a, TransitData.Station b) {
		List<List<Ride>> found = new ArrayList<List<Ride>>();
		for (TransitData.Line l : city.lines) {
			if (l.stations.contains(a) && l.stations.contains(b)) {
				found.add(List.of(new Ride(l, a, b)));
			}
		}
		if (found.isEmpty()) {
			for (TransitData.Line l1 : city.lines) {
				if (!l1.stations.contains(a)) {
					continue;
				}
				for (TransitData.Line l2 : city.lines) {
					if (l2 == l1 || !l2.stations.contains(b)) {
						continue;
					}
					for (TransitData.Station x : l1.stations) {
						if (x != a && x != b && l2.stations.contains(x)) {
							found.add(List.of(new Ride(l1, a, x), new Ride(l2, x, b)));
						}
					}
				}
			}
		}
		found.sort(Comparator.comparingDouble(p -> p.stream().mapToDouble(Ride::length).sum()));
		List<String> plans = new ArrayList<String>();
		for (List<Ride> p : found.subList(0, Math.min(5, found.size()))) {
			plans.add(cluster(p));
		}
		return plans;
	}

	/** TransferListParser's busCluster for one plan. */
	private static String cluster(List<Ride> plan) {
		double bus = 0, subway = 0, price = 0, minutes = 0;
		boolean anySubway = false;
		StringBuilder segments = new StringBuilder();
		for (Ride r : plan) {
			double len = r.length();
			boolean isSubway = type(r.line) == 1;
			anySubway |= isSubway;
			if (isSubway) {
				subway += len;
			} else {
				bus += len;
			}
			price += Double.parseDouble(r.line.price.replaceAll("[^0-9.]", ""));
			minutes += r.line.interval / 2.0 + len / 1000.0 / r.line.speed * 60;
			StringBuilder names = new StringBuilder();
			StringBuilder coords = new StringBuilder();
			for (TransitData.Station s : r.stations) {
				names.append(names.length() > 0 ? " " : "").append(s.name);
				coords.append(coords.length() > 0 ? "," : "").append(s.xy());
			}
			TransitData.Station from = r.stations.get(0), to = r.stations.get(r.stations.size() - 1);
			Xml seg = new Xml().open("segment").text("startName", from.name).text("endName", to.name)
					.text("footLength", 0).open("bus").text("busName", r.line.fullName()).text("busNameDigit", r.line.name)
					.text("startStatXY", from.xy()).text("endStatXY", to.xy()).text("isSubway", isSubway ? 1 : 0)
					.text("passDepotCount", r.stations.size()).text("passDepotName", names)
					.text("passDepotCoordinate", coords).text("workTime", r.line.firstTime + "-" + r.line.lastTime)
					.text("lineId", r.line.id).text("startStatNo", r.line.stations.indexOf(from) + 1)
					.close("bus").close("segment");
			segments.append(frag(seg));
		}
		Xml tail = new Xml().text("footDist", 0).text("busDist", Math.round(bus))
				.text("subwayDist", Math.round(subway)).text("allDist", Math.round(bus + subway))
				.text("time", Math.round(minutes)).text("isSubway", anySubway ? 1 : 0);
		return "<busCluster>" + frag(new Xml().text("tagTransfer", plan.size() - 1).text("price", price)) + segments
				+ frag(tail) + "</busCluster>";
	}

	/** The elements written so far, without the document header. */
	private static String frag(Xml x) {
		return x.document().substring(Xml.HEADER.length());
	}

	static String md5(byte[] bytes) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Serves the named city's file (its pinyin then the suffix), whole or the asked "bytes=from-to" range. */
	private static void serveFile(HttpExchange ex, String prefix, String suffix, String contentType) throws IOException {
		String name = ex.getRequestURI().getPath().substring(prefix.length());
		byte[] body = null;
		for (TransitData.City c : TransitData.cities()) {
			if ((c.pinyin + suffix).equals(name)) {
				body = SUBWAY_PATH.equals(prefix) ? (c.hasSubway() ? subwayMap(c) : null) : offlinePackage(c);
				if (".dat".equals(suffix) && CORRUPT_ONCE.remove(c.name)) {
					body = body.clone();
					body[body.length - 1] ^= 1;
				}
			}
		}
		if (body == null) {
			ex.sendResponseHeaders(404, -1);
			ex.close();
			return;
		}
		int from = 0, to = body.length - 1, code = 200;
		String range = ex.getRequestHeaders().getFirst("Range");
		if (range != null && range.startsWith("bytes=")) {
			String[] p = range.substring(6).split("-", 2);
			from = Integer.parseInt(p[0].trim());
			if (p.length > 1 && !p[1].trim().isEmpty()) {
				to = Math.min(to, Integer.parseInt(p[1].trim()));
			}
			code = 206;
			ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + body.length);
		}
		if (from > to) {
			ex.sendResponseHeaders(416, -1);
			ex.close();
			return;
		}
		ex.getResponseHeaders().set("Content-Type", contentType);
		ex.sendResponseHeaders(code, to - from + 1);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body, from, to - from + 1);
		}
	}
}
