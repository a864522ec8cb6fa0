// Small working replacement for the app's servers: users, coins, goods, exchanges, green-trip groups
// and trips, kept in memory for the JVM's life. A client (its UID header) acts as the user it last
// logged in as.
package com.draronia.stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

public final class UserStore {

	/** Coins a new account starts with. */
	static final int COINS_REGISTER = 100;
	/** Carbon saved per kilometre by bus instead of car, in grams; one green coin per 100 g. */
	static final int CARBON_PER_KM = 150;

	static final String[] GRADE_NAMES = { "绿色新人", "低碳先锋", "环保达人", "绿色使者", "地球卫士" };

	public static final class CoinRecord {
		public final int coin;
		public final int type; // 0 income, 1 spent (PersonBusCoinItem.TYPE_ADD / TYPE_REDUCE)
		public final String remark;
		public final String time;

		CoinRecord(int coin, int type, String remark) {
			this.coin = coin;
			this.type = type;
			this.remark = remark;
			this.time = now();
		}
	}

	public static final class Travel {
		public final String start;
		public final String end;
		public final float dist; // km
		public final float carbon; // g
		public final String time;

		Travel(String start, String end, float dist) {
			this.start = start;
			this.end = end;
			this.dist = dist;
			this.carbon = dist * CARBON_PER_KM;
			this.time = now();
		}
	}

	public static final class Product {
		public final int id;
		public final String name;
		public final int mainType; // 0 exchange, 1 donate
		public final int type; // exchange: 0 virtual, 1 goods; donate: 1 confirmed by its carbon, 0 by shares
		public final int coin; // price: coins a piece, or grams of saved carbon a share
		public final String title;
		public final String detail;
		public int stock;
		public final int totalStock;
		public int sold;

		Product(int id, String name, int mainType, int type, int coin, int stock, String title, String detail) {
			this.id = id;
			this.name = name;
			this.mainType = mainType;
			this.type = type;
			this.coin = coin;
			this.stock = stock;
			this.totalStock = stock;
			this.title = title;
			this.detail = detail;
		}
	}

	public static final class Order {
		public final Product product;
		public final int num;
		public final int total;
		public final String consignee;
		public final String phone;
		public final String address;
		public final String time = now();
		public int status = 2; // 0 closed, 1 done, 2 being handled (ExchangeGoods.mExchangeDes)

		Order(Product product, int num, int total, String consignee, String phone, String address) {
			this.product = product;
			this.num = num;
			this.total = total;
			this.consignee = consignee;
			this.phone = phone;
			this.address = address;
		}
	}

	public static final class Group {
		public final String id;
		public final String type; // 1 province, 2 star, 3 university
		public final String name;
		public final List<User> members = new ArrayList<User>();

		Group(String id, String type, String name) {
			this.id = id;
			this.type = type;
			this.name = name;
		}

		public float carbon() {
			float sum = 0;
			for (User u : members) {
				sum += u.totalCarbon();
			}
			return sum;
		}
	}

	public static final class User {
		public final String uid;
		public String uname;
		public String password;
		public String email;
		public String sex = "0";
		public String faceUrl = "";
		public String phone = "";
		public boolean phoneChecked;
		public boolean unameEdited;
		public String sns = "";
		public String snsId = "";
		public String session = "";
		public int coin;
		public int totalCoin;
		public int carbonSpent;
		public final List<CoinRecord> coins = new ArrayList<CoinRecord>();
		public final List<Travel> travels = new ArrayList<Travel>();
		public final List<Order> orders = new ArrayList<Order>();
		public final Map<String, Group> groups = new LinkedHashMap<String, Group>();

		User(String uid, String uname, String password, String email) {
			this.uid = uid;
			this.uname = uname;
			this.password = password;
			this.email = email;
		}

		public float totalCarbon() {
			float sum = 0;
			for (Travel t : travels) {
				sum += t.carbon;
			}
			return sum;
		}

		public int currCarbon() {
			return (int) totalCarbon() - carbonSpent;
		}

		public int grade() {
			return Math.min(GRADE_NAMES.length, 1 + totalCoin / 500);
		}

		void earn(int n, String remark) {
			coin += n;
			totalCoin += n;
			coins.add(0, new CoinRecord(n, 0, remark));
		}

		void spend(int n, String remark) {
			coin -= n;
			coins.add(0, new CoinRecord(n, 1, remark));
		}
	}

	private static final AtomicLong NEXT_UID = new AtomicLong(5001);
	private static final List<User> USERS = new ArrayList<User>();
	/** client id → user it is logged in as. */
	private static final Map<String, User> CLIENT_USER = new LinkedHashMap<String, User>();
	/** phone → the code last sent to it. */
	private static final Map<String, String> CODES = new LinkedHashMap<String, String>();
	private static final List<Product> PRODUCTS = new ArrayList<Product>();
	private static final List<Group> GROUPS = new ArrayList<Group>();

	static {
		PRODUCTS.add(new Product(1, "10元话费", 0, 0, 300, 100, "话费充值", "兑换后3个工作日内充值到账"));
		PRODUCTS.add(new Product(2, "公交卡套", 0, 1, 120, 20, "公交卡套", "环保材质卡套，包邮寄送"));
		PRODUCTS.add(new Product(3, "环保帆布袋", 0, 1, 200, 10, "环保帆布袋", "可重复使用的购物袋"));
		PRODUCTS.add(new Product(11, "图书", 1, 0, 10, 1000, "山区小学图书角", "每10克碳减排为山区小学捐赠一本图书"));
		PRODUCTS.add(new Product(12, "树苗", 1, 1, 500, 1000, "种下一棵树", "每500克碳减排种下一棵树苗"));
		// The provinces of the data set's cities: the list a user picks a province group from.
		GROUPS.add(new Group("p1", "1", "北京"));
		GROUPS.add(new Group("p2", "1", "上海"));
		GROUPS.add(new Group("p3", "1", "广东"));
		GROUPS.add(new Group("s1", "2", "绿色星光团"));
		GROUPS.add(new Group("s2", "2", "低碳追星族"));
		GROUPS.add(new Group("u1", "3", "北方工业大学"));
		GROUPS.add(new Group("u2", "3", "南方师范大学"));
	}

	private UserStore() {
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	public static synchronized User byName(String name) {
		for (User u : USERS) {
			if (u.uname.equals(name) || (!u.email.isEmpty() && u.email.equalsIgnoreCase(name))) {
				return u;
			}
		}
		return null;
	}

	public static synchronized User byUid(String uid) {
		for (User u : USERS) {
			if (u.uid.equals(uid)) {
				return u;
			}
		}
		return null;
	}

	static synchronized User bySns(String sns, String snsId) {
		for (User u : USERS) {
			if (u.sns.equals(sns) && u.snsId.equals(snsId)) {
				return u;
			}
		}
		return null;
	}

	static synchronized User byPhone(String phone) {
		for (User u : USERS) {
			if (u.phoneChecked && u.phone.equals(phone)) {
				return u;
			}
		}
		return null;
	}

	static synchronized User create(String uname, String password, String email) {
		User u = new User("u" + NEXT_UID.getAndIncrement(), uname, password, email);
		u.earn(COINS_REGISTER, "注册奖励");
		USERS.add(u);
		return u;
	}

	static synchronized List<User> users() {
		return new ArrayList<User>(USERS);
	}

	/** Starts a session of the user on the client. */
	static synchronized String login(String cid, User u) {
		u.session = UUID.randomUUID().toString().replace("-", "");
		CLIENT_USER.put(cid, u);
		return u.session;
	}

	/** The user the client is logged in as, or null. */
	public static synchronized User current(String cid) {
		return CLIENT_USER.get(cid);
	}

	static synchronized String sendCode(String phone) {
		String code = String.valueOf(100000 + Math.abs(UUID.randomUUID().hashCode()) % 900000);
		CODES.put(phone, code);
		return code;
	}

	/** The code last sent to the phone, as the user reads it from the SMS; null if none. */
	public static synchronized String lastCode(String phone) {
		return CODES.get(phone);
	}

	static synchronized boolean checkCode(String phone, String code) {
		return code.equals(CODES.get(phone)) && CODES.remove(phone) != null;
	}

	/**
	 * A bus trip the user made (as the journey report sends it): adds its carbon saving and one
	 * green coin per 100 g.
	 */
	public static synchronized Travel recordTravel(User u, String start, String end, float km) {
		Travel t = new Travel(start, end, km);
		u.travels.add(0, t);
		int coins = (int) (t.carbon / 100);
		if (coins > 0) {
			u.earn(coins, "低碳出行" + start + "-" + end);
		}
		return t;
	}

	static synchronized List<Product> products(int mainType) {
		List<Product> list = new ArrayList<Product>();
		for (Product p : PRODUCTS) {
			if (p.mainType == mainType) {
				list.add(p);
			}
		}
		return list;
	}

	static synchronized Product product(int id) {
		for (Product p : PRODUCTS) {
			if (p.id == id) {
				return p;
			}
		}
		return null;
	}

	static synchronized List<Group> groups(String type) {
		List<Group> list = new ArrayList<Group>();
		for (Group g : GROUPS) {
			if (g.type.equals(type)) {
				list.add(g);
			}
		}
		return list;
	}

	static synchronized Group group(String type, String idOrName, boolean byName) {
		for (Group g : GROUPS) {
			if (g.type.equals(type) && (byName ? g.name.equals(idOrName) : g.id.equals(idOrName))) {
				return g;
			}
		}
		return null;
	}

	/** A province group is made when its first member joins by name. */
	static synchronized Group provinceGroup(String name) {
		Group g = group("1", name, true);
		if (g == null) {
			g = new Group("p" + (GROUPS.size() + 1), "1", name);
			GROUPS.add(g);
		}
		return g;
	}
}
