// Small working replacement for the app's servers: the data set it serves. A few made-up lines in three
// cities of the app's cities asset, each with its stations in order and their coordinates (degrees of
// the map datum; the wire form is Coords.encode, the app's CoorTrans scheme).
package com.draronia.stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class TransitData {

	public static final String TYPE_BUS = "公交";
	public static final String TYPE_SUBWAY = "地铁";

	/** The version of the real-time line lists; it goes up whenever they change. */
	public static final int REALTIME_VERSION = 1;
	/** When the real-time line lists last changed, in seconds since the epoch. */
	public static final long REALTIME_UPTIME = 1767225600L; // 2026-01-01 00:00 UTC+0

	public static final class Station {
		public final String name;
		public final double lon;
		public final double lat;

		Station(String name, double lon, double lat) {
			this.name = name;
			this.lon = lon;
			this.lat = lat;
		}

		public String xy() {
			return Coords.encode(lon, lat);
		}
	}

	public static final class Line {
		public final City city;
		public final String id;
		public final String name;
		public final String type;
		public final String firstTime;
		public final String lastTime;
		public final String price;
		/** Minutes between two departures. */
		public final int interval;
		/** Average speed in km/h, stops included. */
		public final int speed;
		public final boolean realtime;
		public final List<Station> stations;

		Line(City city, String id, String name, String type, String firstTime, String lastTime,
				String price, int interval, int speed, boolean realtime, List<Station> stations) {
			this.city = city;
			this.id = id;
			this.name = name;
			this.type = type;
			this.firstTime = firstTime;
			this.lastTime = lastTime;
			this.price = price;
			this.interval = interval;
			this.speed = speed;
			this.realtime = realtime;
			this.stations = Collections.unmodifiableList(stations);
		}

		public Station first() {
			return stations.get(0);
		}

		public Station last() {
			return stations.get(stations.size() - 1);
		}

		/** The full name the app shows and matches, e.g. "1路(老山公交场站-四惠枢纽站)". */
		public String fullName() {
			return name + "(" + first().name + "-" + last().name + ")";
		}

		/** The full name of the other direction, e.g. "1路(四惠枢纽站-老山公交场站)". */
		public String returnName() {
			return name + "(" + last().name + "-" + first().name + ")";
		}

		/** Length in metres along the stations. */
		public double length() {
			double len = 0;
			for (int i = 1; i < stations.size(); i++) {
				Station a = stations.get(i - 1);
				Station b = stations.get(i);
				len += Coords.distance(a.lon, a.lat, b.lon, b.lat);
			}
			return len;
		}
	}

	public static final class City {
		public final String name;
		public final String pinyin;
		public final Map<String, Station> stations = new LinkedHashMap<String, Station>();
		public final List<Line> lines = new ArrayList<Line>();

		City(String name, String pinyin) {
			this.name = name;
			this.pinyin = pinyin;
		}

		Station station(String name, double lon, double lat) {
			Station s = new Station(name, lon, lat);
			stations.put(name, s);
			return s;
		}

		void line(String id, String name, String type, String firstTime, String lastTime, String price,
				int interval, int speed, boolean realtime, String... stationNames) {
			List<Station> list = new ArrayList<Station>();
			for (String n : stationNames) {
				Station s = stations.get(n);
				if (s == null) {
					throw new IllegalStateException("no station " + n + " in " + this.name);
				}
				list.add(s);
			}
			lines.add(new Line(this, id, name, type, firstTime, lastTime, price, interval, speed, realtime, list));
		}

		public List<Line> realtimeLines() {
			List<Line> list = new ArrayList<Line>();
			for (Line l : lines) {
				if (l.realtime) {
					list.add(l);
				}
			}
			return list;
		}

		public boolean hasSubway() {
			for (Line l : lines) {
				if (TYPE_SUBWAY.equals(l.type)) {
					return true;
				}
			}
			return false;
		}
	}

	private static final Map<String, City> CITIES = new LinkedHashMap<String, City>();

	static {
		City bj = new City("北京", "beijing");
		bj.station("老山公交场站", 116.2275, 39.9082);
		bj.station("五棵松桥东", 116.2737, 39.9079);
		bj.station("公主坟南", 116.3100, 39.9071);
		bj.station("木樨地西", 116.3376, 39.9073);
		bj.station("北京西站南广场", 116.3215, 39.8950);
		bj.station("复兴门内", 116.3567, 39.9070);
		bj.station("西单路口东", 116.3737, 39.9072);
		bj.station("天安门西", 116.3912, 39.9070);
		bj.station("天安门东", 116.4017, 39.9075);
		bj.station("前门东", 116.3980, 39.8990);
		bj.station("东单路口西", 116.4180, 39.9077);
		bj.station("北京站东", 116.4270, 39.9025);
		bj.station("建国门南", 116.4350, 39.9070);
		bj.station("大望路西", 116.4760, 39.9078);
		bj.station("四惠枢纽站", 116.4950, 39.9081);
		bj.station("东四路口南", 116.4170, 39.9240);
		bj.station("雍和宫桥东", 116.4170, 39.9490);
		bj.station("安贞门", 116.4060, 39.9770);
		bj.station("苹果园", 116.1780, 39.9260);
		bj.station("五棵松", 116.2740, 39.9070);
		bj.station("公主坟", 116.3102, 39.9065);
		bj.station("西单", 116.3740, 39.9068);
		bj.station("东单", 116.4182, 39.9070);
		bj.station("国贸", 116.4590, 39.9085);
		bj.station("四惠", 116.4955, 39.9087);
		bj.line("bj001", "1路", TYPE_BUS, "05:00", "23:00", "2元", 5, 18, true,
				"老山公交场站", "五棵松桥东", "公主坟南", "木樨地西", "复兴门内", "西单路口东", "天安门西",
				"天安门东", "东单路口西", "建国门南", "大望路西", "四惠枢纽站");
		bj.line("bj052", "52路", TYPE_BUS, "05:30", "22:30", "2元", 8, 16, true,
				"北京西站南广场", "木樨地西", "复兴门内", "西单路口东", "天安门西", "前门东", "北京站东");
		bj.line("bjt08", "特8路", TYPE_BUS, "06:00", "21:30", "2元", 12, 20, true,
				"北京站东", "东单路口西", "东四路口南", "雍和宫桥东", "安贞门");
		bj.line("bjs01", "地铁1号线", TYPE_SUBWAY, "05:10", "23:20", "3元", 3, 35, false,
				"苹果园", "五棵松", "公主坟", "西单", "东单", "国贸", "四惠");
		CITIES.put(bj.name, bj);

		City sh = new City("上海", "shanghai");
		sh.station("中山东一路", 121.4900, 31.2380);
		sh.station("西藏中路", 121.4800, 31.2330);
		sh.station("成都北路", 121.4680, 31.2300);
		sh.station("华山路", 121.4450, 31.2220);
		sh.station("延安西路", 121.4280, 31.2160);
		sh.station("虹桥路", 121.4100, 31.2050);
		sh.station("申昆路枢纽站", 121.3330, 31.1950);
		sh.station("虹桥火车站", 121.3200, 31.1940);
		sh.station("中山公园", 121.4180, 31.2190);
		sh.station("静安寺", 121.4460, 31.2230);
		sh.station("人民广场", 121.4730, 31.2330);
		sh.station("南京东路", 121.4840, 31.2380);
		sh.station("陆家嘴", 121.5020, 31.2380);
		sh.line("sh071", "71路", TYPE_BUS, "05:00", "23:00", "2元", 6, 17, false,
				"中山东一路", "西藏中路", "成都北路", "华山路", "延安西路", "虹桥路", "申昆路枢纽站");
		sh.line("shs02", "地铁2号线", TYPE_SUBWAY, "05:30", "23:00", "4元", 4, 35, false,
				"虹桥火车站", "中山公园", "静安寺", "人民广场", "南京东路", "陆家嘴");
		CITIES.put(sh.name, sh);

		City gz = new City("广州", "guangzhou");
		gz.station("广州火车站", 113.2570, 23.1490);
		gz.station("解放北路", 113.2640, 23.1390);
		gz.station("中山纪念堂", 113.2670, 23.1320);
		gz.station("北京路口", 113.2700, 23.1250);
		gz.station("海珠广场", 113.2670, 23.1180);
		gz.station("天河客运站", 113.3450, 23.1700);
		gz.station("岗顶", 113.3360, 23.1340);
		gz.station("体育中心", 113.3250, 23.1360);
		gz.station("杨箕", 113.3100, 23.1300);
		gz.station("区庄", 113.2920, 23.1370);
		gz.station("东山口", 113.2930, 23.1230);
		gz.line("gz002", "2路", TYPE_BUS, "06:00", "22:30", "2元", 7, 15, false,
				"广州火车站", "解放北路", "中山纪念堂", "北京路口", "海珠广场");
		gz.line("gzb01", "B1路", TYPE_BUS, "06:00", "23:00", "2元", 5, 22, false,
				"天河客运站", "岗顶", "体育中心", "杨箕", "区庄", "东山口");
		CITIES.put(gz.name, gz);
	}

	private TransitData() {
	}

	/** The city of that name, or null. */
	public static City city(String name) {
		return name == null ? null : CITIES.get(name.trim());
	}

	public static List<City> cities() {
		return new ArrayList<City>(CITIES.values());
	}

	/** A place that is no station (a square, a sight, a building), found by the station search. */
	public static final class Landmark {
		public final String name;
		public final double lon;
		public final double lat;
		public final String detail;

		Landmark(String name, double lon, double lat, String detail) {
			this.name = name;
			this.lon = lon;
			this.lat = lat;
			this.detail = detail;
		}
	}

	private static final Map<String, List<Landmark>> LANDMARKS = new LinkedHashMap<String, List<Landmark>>();

	static {
		LANDMARKS.put("北京", List.of(new Landmark("天安门广场", 116.3975, 39.9030, "东城区东长安街"),
				new Landmark("王府井百货大楼", 116.4110, 39.9140, "东城区王府井大街255号"),
				new Landmark("北京西站", 116.3220, 39.8960, "丰台区莲花池东路118号")));
		LANDMARKS.put("上海", List.of(new Landmark("外滩", 121.4905, 31.2400, "黄浦区中山东一路"),
				new Landmark("静安寺广场", 121.4465, 31.2240, "静安区南京西路1686号")));
		LANDMARKS.put("广州", List.of(new Landmark("广州火车站广场", 113.2575, 23.1495, "越秀区环市西路159号"),
				new Landmark("天河体育中心", 113.3255, 23.1370, "天河区天河路299号")));
	}

	/** The landmarks of the city of that name; none for an unknown city. */
	public static List<Landmark> landmarks(String city) {
		List<Landmark> list = city == null ? null : LANDMARKS.get(city.trim());
		return list == null ? Collections.<Landmark>emptyList() : list;
	}
}
