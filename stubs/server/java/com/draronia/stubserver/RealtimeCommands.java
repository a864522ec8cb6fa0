// Small working replacement for the app's servers: the commands of the real-time buses and journey reports.
// Buses leave each real-time line's first station every `interval` minutes between its first and last times
// (the JVM's local time) and run at the line's average speed, so where each bus is follows the clock. Riders'
// own reports (sendReport, in the last REPORT_FRESH_MS) are served as buses too; their trips earn carbon and
// coins when they end.
package com.draronia.stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

final class RealtimeCommands {

	/** A bus within this many metres of a station stands at it. */
	static final double AT_STATION_M = 50;
	/** Lines whose nearest station is farther than this are not "nearby". */
	static final double NEARBY_M = 1500;
	/** A rider's report counts as a live bus for this long. */
	static final long REPORT_FRESH_MS = 3 * 60 * 1000L;
	/** Coins for sharing a trip, once a day. */
	static final int SHARE_COIN = 5;

	/** One bus on a line: metres gone from the first station, and who tells where it is (0 GPS, 1 a rider). */
	static final class Bus {
		final double gone;
		final int userType;
		final long time;

		Bus(double gone, int userType, long time) {
			this.gone = gone;
			this.userType = userType;
			this.time = time;
		}
	}

	/** A reported journey (getTravelId … commitUserTravel). */
	static final class Trip {
		final String tid;
		final String cid;
		final TransitData.Line line;
		final String startStat;
		final String endStat;
		final List<double[]> reports = new ArrayList<double[]>(); // {lon, lat, time}
		final List<double[]> track = new ArrayList<double[]>(); // {lon, lat, seconds}
		final Set<String> helped = new HashSet<String>();
		String endReason = "";
		boolean committed;
		boolean awarded;
		float km;
		/** The answer to the commit, given again when the trip is committed once more. */
		String result;

		Trip(String tid, String cid, TransitData.Line line, String startStat, String endStat) {
			this.tid = tid;
			this.cid = cid;
			this.line = line;
			this.startStat = startStat;
			this.endStat = endStat;
		}
	}

	private static final AtomicLong NEXT_TID = new AtomicLong(800001);
	private static final Map<String, Trip> TRIPS = new LinkedHashMap<String, Trip>();
	/** user id → the day (yyyy-MM-dd) a share was last rewarded. */
	private static final Map<String, String> SHARED = new LinkedHashMap<String, String>();
	/** Each line's way back, made once, so that riders' reports on it find it again. */
	private static final Map<TransitData.Line, TransitData.Line> WAY_BACK = new HashMap<TransitData.Line, TransitData.Line>();

	private RealtimeCommands() {
	}

	static void register() {
		StubServer.register(StubServer.PATH_BUS, "getReportList", RealtimeCommands::reportList);
		StubServer.register(StubServer.PATH_BUS, "getBusLines", RealtimeCommands::busLines);
		StubServer.register(StubServer.PATH_BUS, "getTravelId", RealtimeCommands::travelId);
		StubServer.register(StubServer.PATH_BUS, "sendReport", RealtimeCommands::sendReport);
		StubServer.register(StubServer.PATH_BUS, "userTravelPos", RealtimeCommands::travelPos);
		StubServer.register(StubServer.PATH_BUS, "commitUserTravel", RealtimeCommands::commitTravel);
		StubServer.register(StubServer.PATH_BUS, "getTravelAward", RealtimeCommands::travelAward);
		StubServer.register(StubServer.PATH_BUS, "commitUserShare", RealtimeCommands::commitShare);
	}

	// ---- where the buses are

	/** Metres from the first station to each station. */
	static double[] stationMetres(TransitData.Line line) {
		double[] cum = new double[line.stations.size()];
		for (int i = 1; i < cum.length; i++) {
			TransitData.Station a = line.stations.get(i - 1);
			TransitData.Station b = line.stations.get(i);
			cum[i] = cum[i - 1] + Coords.distance(a.lon, a.lat, b.lon, b.lat);
		}
		return cum;
	}

	static double metresPerMs(TransitData.Line line) {
		return line.speed * 1000.0 / 3600000.0;
	}

	/** The day's time "HH:mm" at the date of `now`, in the JVM's local time. */
	private static long at(long now, String hhmm) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(now);
		String[] p = hhmm.split(":");
		c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(p[0]));
		c.set(Calendar.MINUTE, Integer.parseInt(p[1]));
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	/** The timetabled buses on the road at `now`: departures from the first time to the last, every interval. */
	static List<Bus> scheduledBuses(TransitData.Line line, long now) {
		List<Bus> buses = new ArrayList<Bus>();
		if (!line.realtime) {
			return buses;
		}
		double length = stationMetres(line)[line.stations.size() - 1];
		double speed = metresPerMs(line);
		long first = at(now, line.firstTime);
		long last = at(now, line.lastTime);
		for (long dep = first; dep <= last && dep <= now; dep += line.interval * 60000L) {
			double gone = (now - dep) * speed;
			if (gone <= length) {
				buses.add(new Bus(gone, 0, now));
			}
		}
		return buses;
	}

	/** Riders' fresh reports on the line, placed on it; each trip counts once (its last report). */
	static List<Bus> reportedBuses(TransitData.Line line, long now, String askingCid) {
		List<Bus> buses = new ArrayList<Bus>();
		synchronized (TRIPS) {
			for (Trip t : TRIPS.values()) {
				if (t.line != line || t.committed || t.reports.isEmpty()) {
					continue;
				}
				double[] r = t.reports.get(t.reports.size() - 1);
				if (now - (long) r[2] > REPORT_FRESH_MS) {
					continue;
				}
				buses.add(new Bus(project(line, r[0], r[1]), 1, (long) r[2]));
				if (!askingCid.equals(t.cid)) {
					t.helped.add(askingCid);
				}
			}
		}
		return buses;
	}

	/** Metres along the line of the point's foot on it (flat projection per segment). */
	static double project(TransitData.Line line, double lon, double lat) {
		double[] cum = stationMetres(line);
		double best = Double.MAX_VALUE;
		double bestGone = 0;
		for (int i = 1; i < cum.length; i++) {
			TransitData.Station a = line.stations.get(i - 1);
			TransitData.Station b = line.stations.get(i);
			double k = Math.cos(Math.toRadians(a.lat));
			double bx = (b.lon - a.lon) * k, by = b.lat - a.lat;
			double px = (lon - a.lon) * k, py = lat - a.lat;
			double len2 = bx * bx + by * by;
			double f = len2 == 0 ? 0 : Math.max(0, Math.min(1, (px * bx + py * by) / len2));
			double d = Coords.distance(lon, lat, a.lon + (b.lon - a.lon) * f, a.lat + (b.lat - a.lat) * f);
			if (d < best) {
				best = d;
				bestGone = cum[i - 1] + (cum[i] - cum[i - 1]) * f;
			}
		}
		return bestGone;
	}

	/** {lon, lat} of the point `gone` metres along the line. */
	static double[] pointAt(TransitData.Line line, double gone) {
		double[] cum = stationMetres(line);
		for (int i = 1; i < cum.length; i++) {
			if (gone <= cum[i] || i == cum.length - 1) {
				TransitData.Station a = line.stations.get(i - 1);
				TransitData.Station b = line.stations.get(i);
				double f = cum[i] == cum[i - 1] ? 0 : Math.max(0, Math.min(1, (gone - cum[i - 1]) / (cum[i] - cum[i - 1])));
				return new double[] { a.lon + (b.lon - a.lon) * f, a.lat + (b.lat - a.lat) * f };
			}
		}
		return new double[] { line.first().lon, line.first().lat };
	}

	/** The line of the city named by its short or full name, or its way back by that one's full name, or null. */
	static TransitData.Line line(TransitData.City city, String name) {
		if (city == null) {
			return null;
		}
		for (TransitData.Line l : city.lines) {
			if (l.fullName().equals(name) || l.name.equals(name)) {
				return l;
			}
			if (l.returnName().equals(name)) {
				return wayBack(l);
			}
		}
		return null;
	}

	/** The line's way back: its stations in reverse order, on the same timetable. */
	private static TransitData.Line wayBack(TransitData.Line l) {
		synchronized (WAY_BACK) {
			return WAY_BACK.computeIfAbsent(l, k -> new TransitData.Line(k.city, k.id, k.name, k.type, k.firstTime,
					k.lastTime, k.price, k.interval, k.speed, k.realtime, TransferCommands.Ride.order(k, true)));
		}
	}

	/** Index of the station on the line: at the 1-based number when it matches the name, else by name; -1 if absent. */
	static int stationIndex(TransitData.Line line, String name, String number) {
		try {
			int no = Integer.parseInt(number.trim());
			if (no >= 1 && no <= line.stations.size() && line.stations.get(no - 1).name.equals(name)) {
				return no - 1;
			}
		} catch (NumberFormatException e) {
			// no number: look the name up
		}
		for (int i = 0; i < line.stations.size(); i++) {
			if (line.stations.get(i).name.equals(name)) {
				return i;
			}
		}
		return -1;
	}

	private static String time(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
	}

	/**
	 * JourneyReportListParser: for each "station@line[@no]" of statAtLine, the buses still to come to
	 * that station (nearest first, at most `limit` when above 0), and the line's state in lineStatus
	 * (1 station found, 0 station not on the line, -1 no such line).
	 */
	static String reportList(Request r) {
		TransitData.City city = TransitData.city(r.get("city"));
		if (city == null) {
			return Xml.status(400, "该城市暂无实时公交");
		}
		if (r.get("statAtLine").trim().isEmpty()) {
			return Xml.status(400, "缺少站点和线路");
		}
		int limit = parseInt(r.get("limit"), 0);
		long now = System.currentTimeMillis();
		StringBuilder status = new StringBuilder();
		Xml x = new Xml().open("root").text("status", 200).text("info", "成功");
		int total = 0;
		for (String item : r.get("statAtLine").split(";")) {
			String[] p = item.split("@");
			if (p.length < 2) {
				continue;
			}
			String lineName = p[1];
			TransitData.Line line = line(city, lineName);
			int target = line == null ? -1 : stationIndex(line, p[0], p.length > 2 ? p[2] : "");
			if (status.length() > 0) {
				status.append(';');
			}
			status.append(lineName).append('@').append(line == null ? -1 : target < 0 ? 0 : 1);
			if (target < 0) {
				continue;
			}
			double[] cum = stationMetres(line);
			List<Bus> buses = scheduledBuses(line, now);
			buses.addAll(reportedBuses(line, now, r.uid()));
			buses.removeIf(b -> b.gone > cum[target] + AT_STATION_M);
			buses.sort((a, b) -> Double.compare(b.gone, a.gone));
			int n = 0;
			for (Bus b : buses) {
				if (limit > 0 && n == limit) {
					break;
				}
				int next = 0;
				while (cum[next] + AT_STATION_M < b.gone) {
					next++;
				}
				boolean atNext = Math.abs(cum[next] - b.gone) <= AT_STATION_M;
				double toTarget = Math.max(0, cum[target] - b.gone);
				double[] pos = pointAt(line, b.gone);
				x.open("report").text("city", city.name).text("linename", lineName)
						.text("nextStation", line.stations.get(next).name).text("nextStationNo", next + 1)
						.text("nextStationDist", (int) Math.max(0, cum[next] - b.gone))
						.text("distno", target - next).text("dist", (int) toTarget)
						.text("isArrival", atNext && next == target ? 1 : 0).text("usertype", b.userType)
						.text("addtime", time(b.time))
						.text("arrivalTime", time(now + (long) (toTarget / metresPerMs(line))))
						.text("latlng", pos[1] + "," + pos[0]).close("report");
				n++;
			}
			total += n;
		}
		return x.text("total", total).text("lineStatus", status).close("root").document();
	}

	/**
	 * NearbyLineListParser: the city's bus lines passing within NEARBY_M of statxy, nearest first, each
	 * with its nearest station and the stations from there to the end.
	 */
	static String busLines(Request r) {
		TransitData.City city = TransitData.city(r.get("city"));
		double[] at = Coords.decode(r.get("statxy"));
		if (city == null) {
			return Xml.status(400, "当前城市暂无线路数据");
		}
		if (at == null) {
			return Xml.status(400, "位置坐标无效");
		}
		List<Object[]> found = new ArrayList<Object[]>(); // {line, station index, metres}
		for (TransitData.Line l : city.lines) {
			if (!TransitData.TYPE_BUS.equals(l.type)) {
				continue;
			}
			int best = 0;
			double bestM = Double.MAX_VALUE;
			for (int i = 0; i < l.stations.size(); i++) {
				double m = Coords.distance(at[0], at[1], l.stations.get(i).lon, l.stations.get(i).lat);
				if (m < bestM) {
					bestM = m;
					best = i;
				}
			}
			if (bestM <= NEARBY_M) {
				found.add(new Object[] { l, best, bestM });
			}
		}
		found.sort((a, b) -> Double.compare((Double) a[2], (Double) b[2]));
		long now = System.currentTimeMillis();
		Xml x = new Xml().open("root").text("status", 200).text("info", "成功");
		for (Object[] f : found) {
			TransitData.Line l = (TransitData.Line) f[0];
			int s = (Integer) f[1];
			List<String> left = new ArrayList<String>();
			for (int i = s; i < l.stations.size(); i++) {
				left.add(l.stations.get(i).name);
			}
			int reporting = reportedBuses(l, now, r.uid()).size();
			x.open("bus").text("busName", l.fullName()).text("lineId", l.realtime ? l.id : "")
					.text("statName", l.stations.get(s).name).text("statNo", s + 1)
					.text("partStatNames", String.join(",", left.subList(0, Math.min(3, left.size()))))
					.text("nextStatNames", String.join(",", left.subList(0, Math.min(3, left.size()))))
					.text("lastStatName", l.last().name).text("statDist", (int) (double) (Double) f[2])
					.text("leftStatNames", String.join(",", left)).text("isFirst", reporting == 0 ? 1 : 0)
					.text("answerCount", reporting).text("askCount", 0).close("bus");
		}
		return x.close("root").document();
	}

	// ---- journey reports

	/** JourneyReportIdParser: a new trip on the line from startStat, its id in tid. */
	static String travelId(Request r) {
		TransitData.Line line = line(TransitData.city(r.get("city")), r.get("linename"));
		if (line == null) {
			return Xml.status(404, "线路不存在");
		}
		if (stationIndex(line, r.get("startStat"), "") < 0) {
			return Xml.status(400, "起点站不在该线路上");
		}
		Trip t = new Trip("t" + NEXT_TID.getAndIncrement(), r.uid(), line, r.get("startStat"), r.get("endStat"));
		synchronized (TRIPS) {
			TRIPS.put(t.tid, t);
		}
		return new Xml().open("root").text("status", 200).text("info", "成功").text("tid", t.tid).close("root")
				.document();
	}

	static Trip trip(String tid) {
		synchronized (TRIPS) {
			return TRIPS.get(tid);
		}
	}

	/** ResultParser: one live point of a trip, "tid@city@line@lng,lat@next@nextLngLat@dist@speed@avg". */
	static String sendReport(Request r) {
		String[] p = r.get("params").split("@");
		Trip t = trip(p[0]);
		if (t == null) {
			return Xml.status(404, "行程不存在");
		}
		String[] ll = p.length > 3 ? p[3].split(",") : new String[0];
		double lon = ll.length == 2 ? parseDouble(ll[0]) : 0;
		double lat = ll.length == 2 ? parseDouble(ll[1]) : 0;
		if (lon <= 0 || lat <= 0) {
			return Xml.status(400, "位置无效");
		}
		synchronized (TRIPS) {
			if (t.committed) {
				return Xml.status(400, "行程已结束");
			}
			t.reports.add(new double[] { lon, lat, System.currentTimeMillis() });
		}
		return Xml.status(200, "报站成功");
	}

	/** ResultParser: the whole track of a trip when it stops ("lng,lat@seconds;…") and why it stopped. */
	static String travelPos(Request r) {
		Trip t = trip(r.get("tid"));
		if (t == null) {
			return Xml.status(404, "行程不存在");
		}
		synchronized (TRIPS) {
			t.endReason = r.get("endReason");
			for (String point : r.get("userPos").split(";")) {
				String[] p = point.split("[,@]");
				if (p.length == 3) {
					t.track.add(new double[] { parseDouble(p[0]), parseDouble(p[1]), parseDouble(p[2]) });
				}
			}
		}
		return Xml.status(200, "成功");
	}

	/** The user's rank by total carbon (1 = most), among all users. */
	private static int rank(UserStore.User u, float carbon) {
		int rank = 1;
		for (UserStore.User o : UserStore.users()) {
			if (o != u && o.totalCarbon() > carbon) {
				rank++;
			}
		}
		return rank;
	}

	/** Earns the trip's carbon and coins for the user once; the coins earned. */
	private static int award(Trip t, UserStore.User u) {
		int before = u.coin;
		UserStore.recordTravel(u, t.startStat, t.endStat.isEmpty() ? t.line.last().name : t.endStat, t.km);
		t.awarded = true;
		return u.coin - before;
	}

	/**
	 * JourneyReportResultParser: ends the trip; the distance gone (totalDist, metres) saves carbon, and a
	 * logged-in rider earns its coins and a rank now (else later through getTravelAward). The service
	 * commits the trip when it stops and the record screen asks again: the same answer comes back.
	 */
	static String commitTravel(Request r) {
		Trip t = trip(r.get("tid"));
		if (t == null) {
			return Xml.status(404, "行程不存在");
		}
		float metres = (float) parseDouble(r.get("totalDist"));
		if (metres < 0) {
			return Xml.status(400, "里程无效");
		}
		UserStore.User u = UserStore.current(r.uid());
		int coin = 0;
		int lastRank = 0;
		int currRank = 0;
		int percent = 0;
		synchronized (TRIPS) {
			if (t.result != null) {
				return t.result;
			}
			t.committed = true;
			t.km = metres / 1000f;
			if (u != null) {
				lastRank = rank(u, u.totalCarbon());
				coin = award(t, u);
				currRank = rank(u, u.totalCarbon());
				int users = UserStore.users().size();
				percent = users <= 1 ? 100 : 100 * (users - currRank) / (users - 1);
			}
		}
		double avg = parseDouble(r.get("avgSpeed")) * 3.6; // m/s → km/h
		int busPercent = (int) Math.min(100, Math.round(avg * 100 / t.line.speed));
		Xml x = new Xml().open("root").text("status", 200).text("info", "成功").text("score", coin).text("coin", coin)
				.text("busPercent", busPercent).text("helpCnt", t.helped.size())
				.text("carbonCap", (int) (t.km * UserStore.CARBON_PER_KM));
		if (u != null) {
			x.text("uid", u.uid).text("grade", u.grade()).text("gradeName", UserStore.GRADE_NAMES[u.grade() - 1])
					.text("currRank", currRank).text("lastRank", lastRank).text("rankPercent", percent);
			if (u.travels.size() == 1) {
				x.open("medal").text("title", "首次绿色出行").text("sort", 1).text("addtime", time(System.currentTimeMillis()))
						.text("picUrl", "").close("medal");
			}
		}
		synchronized (TRIPS) {
			t.result = x.close("root").document();
		}
		return t.result;
	}

	/** JourneyReportAwardParser: the coins of a trip ended before the rider logged in, once. */
	static String travelAward(Request r) {
		Trip t = trip(r.get("tid"));
		if (t == null) {
			return Xml.status(404, "行程不存在");
		}
		UserStore.User u = UserStore.current(r.uid());
		if (u == null) {
			return Xml.status(401, "请先登录");
		}
		int coin;
		synchronized (TRIPS) {
			if (!t.committed) {
				return Xml.status(400, "行程尚未结束");
			}
			if (t.awarded) {
				return Xml.status(400, "奖励已领取");
			}
			coin = award(t, u);
		}
		return new Xml().open("root").text("status", 200).text("info", "成功").text("score", coin).text("coin", coin)
				.text("grade", u.grade()).text("gradeName", UserStore.GRADE_NAMES[u.grade() - 1]).close("root")
				.document();
	}

	/** JourneyReportShareResultParser: coins for sharing a trip, once a day. */
	static String commitShare(Request r) {
		UserStore.User u = UserStore.current(r.uid());
		if (u == null) {
			return Xml.status(401, "请先登录");
		}
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		int coin = 0;
		synchronized (SHARED) {
			if (!today.equals(SHARED.get(u.uid))) {
				SHARED.put(u.uid, today);
				coin = SHARE_COIN;
			}
		}
		if (coin > 0) {
			synchronized (UserStore.class) {
				u.earn(coin, "分享绿色出行");
			}
		}
		return new Xml().open("root").text("status", 200).text("info", coin > 0 ? "分享成功" : "今日分享奖励已领取")
				.text("coin", coin).text("score", coin).close("root").document();
	}

	private static int parseInt(String s, int fallback) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return fallback;
		}
	}

	private static double parseDouble(String s) {
		try {
			return Double.parseDouble(s.trim());
		} catch (NumberFormatException e) {
			return -1;
		}
	}
}
