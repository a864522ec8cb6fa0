// Small working replacement for the app's servers: the commands of the station jobs: station search, nearby stations, station detail.
package com.draronia.stubserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

final class StationCommands {

	/** How far round a point nearby stations are looked for, in metres. */
	static final int NEARBY_RADIUS = 2000;

	/** At most this many suggestions are given. */
	static final int MAX_CUE_WORDS = 10;

	private StationCommands() {
	}

	static void register() {
		SearchCommands.CUE_WORDS.put("5", StationCommands::cueWords);
		StubServer.register(StubServer.PATH_TRAFFIC, "getBusStatsAndBusLines", StationCommands::stations);
	}

	/** A station of a city with the lines that stop there, and its distance from a point. */
	private static final class Found {
		final TransitData.Station station;
		final List<TransitData.Line> lines = new ArrayList<TransitData.Line>();
		double distance = -1;

		Found(TransitData.Station station) {
			this.station = station;
		}

		boolean subway() {
			for (TransitData.Line l : lines) {
				if (TransitData.TYPE_SUBWAY.equals(l.type)) {
					return true;
				}
			}
			return false;
		}

		String lineNames() {
			StringBuilder sb = new StringBuilder();
			for (TransitData.Line l : lines) {
				if (sb.length() > 0) {
					sb.append(',');
				}
				sb.append(l.name);
			}
			return sb.toString();
		}
	}

	/** Every station of the city that a line stops at, in the data set's order. */
	private static List<Found> all(TransitData.City city) {
		List<Found> list = new ArrayList<Found>();
		for (TransitData.Station s : city.stations.values()) {
			Found f = new Found(s);
			for (TransitData.Line l : city.lines) {
				if (l.stations.contains(s)) {
					f.lines.add(l);
				}
			}
			if (!f.lines.isEmpty()) {
				list.add(f);
			}
		}
		return list;
	}

	/**
	 * PromptKeyWordsParser: the stations whose name holds the keyword (isSubway 0 or 1, detail the
	 * lines), then such landmarks (isSubway 2, mapxy their coordinate, detail their address).
	 */
	static String cueWords(Request r) {
		TransitData.City city = TransitData.city(r.get("city"));
		String keyword = r.get("keyword").trim();
		if (keyword.isEmpty()) {
			return Xml.status(400, "请输入关键字");
		}
		Xml x = new Xml().open("root").text("status", 200).text("info", "成功").open("keywords");
		int n = 0;
		if (city != null) {
			for (Found f : all(city)) {
				if (n < MAX_CUE_WORDS && f.station.name.contains(keyword)) {
					x.open("keyword").text("name", f.station.name).text("isSubway", f.subway() ? 1 : 0)
							.text("detail", f.lineNames()).close("keyword");
					n++;
				}
			}
			for (TransitData.Landmark m : TransitData.landmarks(city.name)) {
				if (n < MAX_CUE_WORDS && m.name.contains(keyword)) {
					x.open("keyword").text("name", m.name).text("isSubway", 2)
							.text("mapxy", Coords.encode(m.lon, m.lat)).text("detail", m.detail).close("keyword");
					n++;
				}
			}
		}
		return x.close("keywords").close("root").document();
	}

	/**
	 * StationParser, three ways. statxy a point and no keyword (getNearbyStation): the stations
	 * within NEARBY_RADIUS, nearest first. statxy and a keyword (a landmark's surroundings): the
	 * same stations, subway stations first (subwayListCount) then bus stations (count), each
	 * nearest first. A keyword alone: with statflag 1 the stations and landmarks whose name holds
	 * it, with statflag 0 the stations of exactly that name.
	 */
	static String stations(Request r) {
		TransitData.City city = TransitData.city(r.get("city"));
		if (city == null) {
			return Xml.status(404, "暂不支持该城市");
		}
		String keyword = r.get("keyword").trim();
		double[] point = Coords.decode(r.get("statxy"));
		if (point == null && keyword.isEmpty()) {
			return Xml.status(400, "请输入站点名称");
		}
		Xml x = new Xml().open("root").text("status", 200).text("info", "成功").text("queryWord", keyword);
		if (point != null) {
			List<Found> near = new ArrayList<Found>();
			for (Found f : all(city)) {
				f.distance = Coords.distance(point[0], point[1], f.station.lon, f.station.lat);
				if (f.distance <= NEARBY_RADIUS) {
					near.add(f);
				}
			}
			Comparator<Found> byDistance = Comparator.comparingDouble(f -> f.distance);
			if (keyword.isEmpty()) {
				near.sort(byDistance);
				x.text("dist", NEARBY_RADIUS).text("count", near.size()).text("xy", r.get("statxy"));
			} else {
				near.sort(Comparator.comparing((Found f) -> !f.subway()).thenComparing(byDistance));
				int subways = 0;
				for (Found f : near) {
					subways += f.subway() ? 1 : 0;
				}
				x.text("dist", NEARBY_RADIUS).text("subwayListCount", subways).text("count", near.size() - subways)
						.text("xy", r.get("statxy"));
			}
			for (Found f : near) {
				station(x, f);
			}
		} else {
			boolean fuzzy = "1".equals(r.get("statflag"));
			List<Found> found = new ArrayList<Found>();
			for (Found f : all(city)) {
				if (fuzzy ? f.station.name.contains(keyword) : f.station.name.equals(keyword)) {
					found.add(f);
				}
			}
			x.text("count", found.size());
			for (Found f : found) {
				station(x, f);
			}
			if (fuzzy) {
				for (TransitData.Landmark m : TransitData.landmarks(city.name)) {
					if (m.name.contains(keyword)) {
						x.open("landmark").text("name", m.name).text("mapx", Coords.encodeOne(m.lon))
								.text("mapy", Coords.encodeOne(m.lat)).text("detail", m.detail).close("landmark");
					}
				}
			}
		}
		return x.close("root").document();
	}

	/** One stat: name, coordinate, distance when measured, type, and a bus per line in both directions. */
	private static void station(Xml x, Found f) {
		x.open("stat").text("statName", f.station.name).text("statXY", f.station.xy());
		if (f.distance >= 0) {
			x.text("statDist", Math.round(f.distance));
		}
		x.text("statType", f.subway() ? 1 : 0);
		for (TransitData.Line l : f.lines) {
			int i = l.stations.indexOf(f.station);
			int n = l.stations.size();
			x.open("bus").text("busName", l.fullName())
					.text("busName2", l.returnName())
					.text("lineId", l.id).text("lineId2", l.id).text("statNo", i + 1).text("statNo2", n - i)
					.text("type", TransitData.TYPE_SUBWAY.equals(l.type) ? 1 : 0)
					.text("partStatNames", names(l.stations.subList(i, n), false))
					.text("partStatNames2", names(l.stations.subList(0, i + 1), true))
					.text("startTime", l.firstTime).text("endTime", l.lastTime).close("bus");
		}
		x.close("stat");
	}

	/** The names joined by ","; reversed, the other way round. */
	private static String names(List<TransitData.Station> stations, boolean reversed) {
		StringBuilder sb = new StringBuilder();
		for (int k = 0; k < stations.size(); k++) {
			TransitData.Station s = stations.get(reversed ? stations.size() - 1 - k : k);
			if (sb.length() > 0) {
				sb.append(',');
			}
			sb.append(s.name);
		}
		return sb.toString();
	}
}
