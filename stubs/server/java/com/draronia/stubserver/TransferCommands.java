// Small working replacement for the app's servers: the commands of the transfer jobs: trip plans, station selection, notices' extras.
package com.draronia.stubserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class TransferCommands {

	/** How far one walks to or from a station, in metres. */
	static final double WALK_RADIUS = 1000;
	/** How far one walks between two stations to change lines, in metres. */
	static final double CHANGE_RADIUS = 300;
	/** Walking speed, metres a minute. */
	static final double WALK_SPEED = 80;
	/** Most plans in one answer. */
	static final int MAX_PLANS = 10;

	static final String STATION_SUFFIX = "[公交站点]";

	private TransferCommands() {
	}

	static void register() {
		SearchCommands.CUE_WORDS.put("3", TransferCommands::cueWords);
		StubServer.register(StubServer.PATH_TRAFFIC, "polyBus", TransferCommands::polyBus);
		StubServer.register(StubServer.PATH_TRAFFIC, "busStatLoc", TransferCommands::busStatLoc);
	}

	/** The lines that stop at a station, "、"-joined. */
	static String linesAt(TransitData.City city, TransitData.Station s) {
		StringBuilder sb = new StringBuilder();
		for (TransitData.Line l : city.lines) {
			if (l.stations.contains(s)) {
				if (sb.length() > 0) {
					sb.append("、");
				}
				sb.append(l.name);
			}
		}
		return sb.toString();
	}

	static boolean isSubwayStation(TransitData.City city, TransitData.Station s) {
		for (TransitData.Line l : city.lines) {
			if (l.stations.contains(s)) {
				return TransitData.TYPE_SUBWAY.equals(l.type);
			}
		}
		return false;
	}

	/** Stations whose name holds the word, those starting with it first. */
	static List<TransitData.Station> stationsLike(TransitData.City city, String word) {
		List<TransitData.Station> first = new ArrayList<TransitData.Station>();
		List<TransitData.Station> rest = new ArrayList<TransitData.Station>();
		String w = word.trim();
		if (w.isEmpty()) {
			return first;
		}
		for (TransitData.Station s : city.stations.values()) {
			if (s.name.startsWith(w)) {
				first.add(s);
			} else if (s.name.contains(w)) {
				rest.add(s);
			}
		}
		first.addAll(rest);
		return first;
	}

	/** PromptKeyWordsParser (keywords): the stations of the city whose names hold the keyword. */
	static String cueWords(Request r) {
		Xml x = new Xml().open("root").text("status", 200).text("info", "成功").open("keywords");
		TransitData.City city = TransitData.city(r.get("city"));
		if (city != null) {
			List<TransitData.Station> found = stationsLike(city, r.get("keyword"));
			for (TransitData.Station s : found.subList(0, Math.min(found.size(), MAX_PLANS))) {
				x.open("keyword").text("name", s.name).text("isSubway", isSubwayStation(city, s) ? 1 : 0)
						.text("detail", linesAt(city, s)).text("mapxy", s.xy()).close("keyword");
			}
		}
		return x.close("keywords").close("root").document();
	}

	/**
	 * BusstationParser: the stations that the typed start (from) and end (to) may mean, then the
	 * side's source (fsource, tsource): 1 when the typed name is a station's own, so it needs no
	 * choice, else 0. A side sent with a coordinate needs no choice and gets no candidates.
	 */
	static String busStatLoc(Request r) {
		TransitData.City city = TransitData.city(r.get("city"));
		if (city == null) {
			return Xml.status(400, "暂不支持该城市");
		}
		Xml x = new Xml().open("root").text("status", 200).text("info", "成功")
				.text("startaddr", r.get("from")).text("endaddr", r.get("to"));
		candidates(x, "from", "fsource", city, r.get("from"), r.get("fromxy"));
		candidates(x, "to", "tsource", city, r.get("to"), r.get("toxy"));
		return x.close("root").document();
	}

	private static void candidates(Xml x, String tag, String source, TransitData.City city, String word, String xy) {
		x.open(tag);
		if (Coords.decode(xy) == null) {
			for (TransitData.Station s : stationsLike(city, word.replace(STATION_SUFFIX, ""))) {
				String[] code = s.xy().split(",");
				x.open("ambi").text("addr", s.name).text("mapx", code[0]).text("mapy", code[1])
						.text("bizAddr", "途经" + linesAt(city, s)).text("statType", isSubwayStation(city, s) ? 1 : 0)
						.close("ambi");
			}
		}
		x.text(source, city.stations.containsKey(word.replace(STATION_SUFFIX, "").trim()) ? 1 : 0).close(tag);
	}

	/** A place of the trip: a coordinate, or else a station of that name. */
	static double[] place(TransitData.City city, String name, String xy) {
		double[] p = Coords.decode(xy);
		if (p == null) {
			TransitData.Station s = city.stations.get(name.replace(STATION_SUFFIX, "").trim());
			if (s != null) {
				p = new double[] { s.lon, s.lat };
			}
		}
		return p;
	}

	/** One ride: a line from one station to a later one in the direction of travel. */
	static final class Ride {
		final TransitData.Line line;
		final List<TransitData.Station> stops;
		final boolean reverse;
		final int boardIndex;

		Ride(TransitData.Line line, boolean reverse, int from, int to) {
			this.line = line;
			this.reverse = reverse;
			this.stops = order(line, reverse).subList(from, to + 1);
			this.boardIndex = from;
		}

		/** The line's stations in the order of travel. */
		static List<TransitData.Station> order(TransitData.Line line, boolean reverse) {
			List<TransitData.Station> order = new ArrayList<TransitData.Station>(line.stations);
			if (reverse) {
				java.util.Collections.reverse(order);
			}
			return order;
		}

		TransitData.Station board() {
			return stops.get(0);
		}

		TransitData.Station alight() {
			return stops.get(stops.size() - 1);
		}

		double length() {
			double len = 0;
			for (int i = 1; i < stops.size(); i++) {
				len += dist(stops.get(i - 1), stops.get(i));
			}
			return len;
		}

		/** Minutes on board plus half the interval waiting. */
		double minutes() {
			return length() / (line.speed * 1000.0 / 60.0) + line.interval / 2.0;
		}

		boolean subway() {
			return TransitData.TYPE_SUBWAY.equals(line.type);
		}

		String name() {
			TransitData.Station first = reverse ? line.last() : line.first();
			TransitData.Station last = reverse ? line.first() : line.last();
			return line.name + "(" + first.name + "-" + last.name + ")";
		}
	}

	/** A plan: walks and rides from the start point to the end point. */
	static final class Plan {
		final List<Ride> rides = new ArrayList<Ride>();
		/** Walk before each ride, in metres. */
		final List<Double> walks = new ArrayList<Double>();
		double endWalk;

		double walk() {
			double w = endWalk;
			for (double d : walks) {
				w += d;
			}
			return w;
		}

		double minutes() {
			double m = walk() / WALK_SPEED;
			for (Ride r : rides) {
				m += r.minutes();
			}
			return m;
		}

		/** By the stations, so plans on lines riding the same stretch are one plan with those lines. */
		String key() {
			StringBuilder sb = new StringBuilder();
			for (Ride r : rides) {
				sb.append(r.board().name).append('-').append(r.alight().name).append(r.subway()).append('>');
			}
			return sb.toString();
		}
	}

	static double dist(TransitData.Station a, TransitData.Station b) {
		return Coords.distance(a.lon, a.lat, b.lon, b.lat);
	}

	static double dist(double[] p, TransitData.Station s) {
		return Coords.distance(p[0], p[1], s.lon, s.lat);
	}

	/** Every ride of the city's lines, both ways, that boards at one station and alights at a later one. */
	static List<Ride> rides(TransitData.City city, boolean busOnly) {
		List<Ride> list = new ArrayList<Ride>();
		for (TransitData.Line l : city.lines) {
			if (busOnly && TransitData.TYPE_SUBWAY.equals(l.type)) {
				continue;
			}
			int n = l.stations.size();
			for (int rev = 0; rev < 2; rev++) {
				for (int a = 0; a < n; a++) {
					for (int b = a + 1; b < n; b++) {
						list.add(new Ride(l, rev == 1, a, b));
					}
				}
			}
		}
		return list;
	}

	/** The ride and the rides of each other line of its kind from its board to its alight station. */
	static List<Ride> sameStretch(TransitData.City city, Ride ride) {
		List<Ride> list = new ArrayList<Ride>(List.of(ride));
		for (TransitData.Line l : city.lines) {
			if (l == ride.line || !l.type.equals(ride.line.type)) {
				continue;
			}
			for (int rev = 0; rev < 2; rev++) {
				List<TransitData.Station> order = Ride.order(l, rev == 1);
				int a = order.indexOf(ride.board());
				int b = order.indexOf(ride.alight());
				if (a >= 0 && b > a) {
					list.add(new Ride(l, rev == 1, a, b));
				}
			}
		}
		return list;
	}

	/** Plans found over the lines, direct or with one change; the best plan per line sequence. */
	static List<Plan> plans(TransitData.City city, double[] start, double[] end, boolean busOnly) {
		Map<String, Plan> best = new LinkedHashMap<String, Plan>();
		List<Ride> all = rides(city, busOnly);
		for (Ride first : all) {
			double walkIn = dist(start, first.board());
			if (walkIn > WALK_RADIUS) {
				continue;
			}
			double walkOut = dist(end, first.alight());
			if (walkOut <= WALK_RADIUS) {
				Plan p = new Plan();
				p.rides.add(first);
				p.walks.add(walkIn);
				p.endWalk = walkOut;
				keep(best, p);
			}
			for (Ride second : all) {
				if (second.line == first.line) {
					continue;
				}
				double change = dist(first.alight(), second.board());
				double out = dist(end, second.alight());
				if (change <= CHANGE_RADIUS && out <= WALK_RADIUS) {
					Plan p = new Plan();
					p.rides.add(first);
					p.walks.add(walkIn);
					p.rides.add(second);
					p.walks.add(change);
					p.endWalk = out;
					keep(best, p);
				}
			}
		}
		return new ArrayList<Plan>(best.values());
	}

	private static void keep(Map<String, Plan> best, Plan p) {
		Plan old = best.get(p.key());
		if (old == null || p.minutes() < old.minutes()) {
			best.put(p.key(), p);
		}
	}

	/** The order of the sort the app asks for (rc): 1 fewer changes, 2 less walking, 3 fastest, else combined. */
	static Comparator<Plan> order(int rc) {
		Comparator<Plan> fastest = Comparator.comparingDouble(Plan::minutes);
		switch (rc) {
		case 1:
			return Comparator.<Plan>comparingInt(p -> p.rides.size()).thenComparing(fastest);
		case 2:
			return Comparator.comparingDouble(Plan::walk).thenComparing(fastest);
		case 3:
			return fastest;
		default:
			// A change weighs like ten minutes more on the road.
			return Comparator.comparingDouble(p -> p.minutes() + 10 * (p.rides.size() - 1));
		}
	}

	/** Compass code of the way from a to b: 1 east, 2 west, 3 south, 4 north, 5 NE, 6 SE, 7 NW, 8 SW. */
	static int direction(double[] a, double[] b) {
		double dx = (b[0] - a[0]) * Math.cos(Math.toRadians(a[1]));
		double dy = b[1] - a[1];
		if (dx == 0 && dy == 0) {
			return 0;
		}
		double deg = Math.toDegrees(Math.atan2(dy, dx));
		int[] codes = { 1, 5, 4, 7, 2, 8, 3, 6 };
		int sector = (int) Math.floor(((deg + 360 + 22.5) % 360) / 45);
		return codes[sector];
	}

	static double[] at(TransitData.Station s) {
		return new double[] { s.lon, s.lat };
	}

	/** 1 runs; 2 before the first bus; 3 within half an hour of the last; 4 after the last. */
	static int timeState(TransitData.Line line, String busTime) {
		int now;
		try {
			now = Integer.parseInt(busTime.trim());
		} catch (NumberFormatException e) {
			return 1;
		}
		int first = seconds(line.firstTime);
		int last = seconds(line.lastTime);
		if (now < first) {
			return 2;
		} else if (now > last) {
			return 4;
		} else if (now > last - 1800) {
			return 3;
		}
		return 1;
	}

	private static int seconds(String hhmm) {
		String[] p = hhmm.split(":");
		return Integer.parseInt(p[0]) * 3600 + Integer.parseInt(p[1]) * 60;
	}

	static float price(TransitData.Line line) {
		return Float.parseFloat(line.price.replace("元", ""));
	}

	/**
	 * TransferListParser (busCluster form): the plans between the start and the end, each place a
	 * coordinate or a station's name, sorted by rc, with their timetables at bus_time. With index,
	 * only that plan, with its coordinates; s=android_noxy leaves the lines' coordinates out
	 * (the stations where one boards and alights are kept: the report entry measures from them).
	 * A start and end within WALK_RADIUS of each other get no plan: the app offers the walk.
	 */
	static String polyBus(Request r) {
		TransitData.City city = TransitData.city(r.get("city"));
		if (city == null) {
			return Xml.status(400, "暂不支持该城市");
		}
		String startName = r.get("start_addr");
		String endName = r.get("end_addr");
		double[] start = place(city, startName, r.get("start_xy"));
		double[] end = place(city, endName, r.get("end_xy"));
		int rc = parseInt(r.get("rc"), 0);
		boolean withXy = !"android_noxy".equals(r.get("s"));
		List<Plan> plans = new ArrayList<Plan>();
		if (start != null && end != null && Coords.distance(start[0], start[1], end[0], end[1]) > WALK_RADIUS) {
			plans = plans(city, start, end, rc == 7);
			plans.sort(order(rc));
			if (plans.size() > MAX_PLANS) {
				plans = new ArrayList<Plan>(plans.subList(0, MAX_PLANS));
			}
		}
		String index = r.get("index");
		Map<Plan, Integer> tags = tags(plans);
		if (!index.isEmpty()) {
			int i = parseInt(index, -1);
			List<Plan> one = new ArrayList<Plan>();
			if (i >= 0 && i < plans.size()) {
				one.add(plans.get(i));
			}
			plans = one;
		}
		Xml x = new Xml().open("root").text("status", 200).text("info", "成功").text("city", city.name)
				.text("count", plans.size()).text("startAddr", startName).text("endAddr", endName);
		if (start != null) {
			x.text("startxy", Coords.encode(start[0], start[1]));
		}
		if (start != null && end != null) {
			x.text("endxy", Coords.encode(end[0], end[1]));
			// A taxi drives about a third further than the crow flies: 13 yuan for 3 km, then 2.3 a km.
			double km = Coords.distance(start[0], start[1], end[0], end[1]) * 1.3 / 1000;
			x.text("taxiDist", String.format(Locale.US, "%.1f", km))
					.text("taxiCost", Math.round(13 + Math.max(0, km - 3) * 2.3));
		} else if (end != null) {
			x.text("endxy", Coords.encode(end[0], end[1]));
		}
		for (Plan p : plans) {
			cluster(x, city, p, start, end, tags.get(p), r.get("bus_time"), withXy);
		}
		return x.close("root").document();
	}

	/** Bits of the marks a plan earns: 1 direct, 2 fewest changes, 4 fastest, 8 least walking. */
	private static Map<Plan, Integer> tags(List<Plan> plans) {
		Map<Plan, Integer> tags = new HashMap<Plan, Integer>();
		if (plans.isEmpty()) {
			return tags;
		}
		Plan fastest = plans.get(0);
		Plan walk = plans.get(0);
		Plan fewest = plans.get(0);
		for (Plan p : plans) {
			tags.put(p, p.rides.size() == 1 ? 1 : 0);
			fastest = p.minutes() < fastest.minutes() ? p : fastest;
			walk = p.walk() < walk.walk() ? p : walk;
			fewest = p.rides.size() < fewest.rides.size() ? p : fewest;
		}
		tags.put(fewest, tags.get(fewest) | 2);
		tags.put(fastest, tags.get(fastest) | 4);
		tags.put(walk, tags.get(walk) | 8);
		return tags;
	}

	private static void cluster(Xml x, TransitData.City city, Plan p, double[] start, double[] end, int tag, String busTime, boolean withXy) {
		x.open("busCluster").text("tagExpress", tag & 1).text("tagTransfer", (tag >> 1) & 1)
				.text("tagTime", (tag >> 2) & 1).text("tagFootdist", (tag >> 3) & 1);
		double busDist = 0;
		double subwayDist = 0;
		float price = 0;
		StringBuilder sms = new StringBuilder();
		// The fare of each ride, e.g. "1路2元，特8路2元".
		StringBuilder priceDetail = new StringBuilder();
		double[] from = start;
		for (int i = 0; i < p.rides.size(); i++) {
			Ride ride = p.rides.get(i);
			if (ride.subway()) {
				subwayDist += ride.length();
			} else {
				busDist += ride.length();
			}
			price += price(ride.line);
			priceDetail.append(priceDetail.length() > 0 ? "，" : "").append(ride.line.name).append(ride.line.price);
			sms.append(sms.length() > 0 ? "，换乘" : "").append(ride.line.name).append("(")
					.append(ride.board().name).append("-").append(ride.alight().name).append(")");
			x.open("segment").text("startName", ride.board().name).text("endName", ride.alight().name)
					.text("footLength", Math.round(p.walks.get(i)))
					.text("direction", direction(from, at(ride.board())));
			for (Ride bus : sameStretch(city, ride)) {
				StringBuilder names = new StringBuilder();
				StringBuilder coords = new StringBuilder();
				for (TransitData.Station s : bus.stops) {
					names.append(names.length() > 0 ? " " : "").append(s.name);
					coords.append(coords.length() > 0 ? "," : "").append(s.xy());
				}
				x.open("bus").text("busName", bus.name()).text("busNameDigit", bus.line.name)
						.text("isSubway", bus.subway() ? 1 : 0).text("lineId", bus.line.id)
						.text("startStatNo", bus.boardIndex + 1).text("startPos", bus.boardIndex)
						.text("endPos", bus.boardIndex + bus.stops.size() - 1)
						.text("passDepotCount", bus.stops.size()).text("passDepotName", names)
						.text("workTime", bus.line.firstTime + "-" + bus.line.lastTime)
						.text("timeState", timeState(bus.line, busTime))
						.text("startStatXY", bus.board().xy()).text("endStatXY", bus.alight().xy());
				if (withXy) {
					x.text("passDepotCoordinate", coords).text("coordinateList", coords);
				}
				x.close("bus");
			}
			x.close("segment");
			from = at(ride.alight());
		}
		double walk = p.walk();
		x.text("footEndLength", Math.round(p.endWalk)).text("endDirection", direction(from, end))
				.text("footDist", Math.round(walk)).text("busDist", Math.round(busDist))
				.text("subwayDist", Math.round(subwayDist)).text("allDist", Math.round(walk + busDist + subwayDist))
				.text("time", Math.round(p.minutes())).text("price", price).text("priceNew", price)
				.text("priceDetail", priceDetail).text("sms", sms.append("。"))
				.close("busCluster");
	}

	private static int parseInt(String s, int def) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}
}
