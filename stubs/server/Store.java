/*
 * State and rules of the local stand-in for the app's backend (see LocalServer): users, goods and
 * their periods, purchases with lucky numbers, draws, showcases, charges, red packets, WeChat prepay
 * orders, all in memory; seeded from seed.txt. Every answer has the keys and types the app reads.
 */
package stub.server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.function.Function;
import java.util.stream.Collectors;

class Store {

	static final int BASE = 10000001;	// the first lucky number of every period
	static final String LOTTERY = "00000";	// stand-in for the outside lottery result (num_a): that feed can't be had

	/** The parameters of one request: the query string plus form fields, and the pictures sent. */
	static class P {
		Map<String, String> q;
		String body = "", host, ip;
		List<byte[]> pictures = new ArrayList<>();

		String s(String... names) {
			for (String n : names) {
				if (q.get(n) != null) {
					return q.get(n);
				}
			}
			return "";
		}

		int i(String... names) {
			try {
				return (int) Double.parseDouble(s(names).trim());
			} catch (NumberFormatException e) {
				return 0;
			}
		}

		int pageIndex() {
			return Math.max(1, i("pageIndex", "PageIndex"));
		}

		int pageSize() {
			int size = i("pageSize", "PageSize");
			return size < 1 ? 10 : size;
		}
	}

	static class User {
		int id, balance, spent, charged;
		double commission;
		String phone = "", pwd = "", nickname = "", code = "", address = "", addressPhone = "", token = "", pho;
		User inviter;
		long regTime;
	}

	static class Cate {
		int id, parent, tese;
		String name, zc, img;
		boolean city;
	}

	static class Goods {
		int id, money, isone;
		String name, img, intro;
		List<String> pics = new ArrayList<>();
		Set<Integer> cates = new LinkedHashSet<>();
		boolean recommend;
		List<Period> periods = new ArrayList<>();
		Period current;
	}

	static class Period {
		int id, qishu, joined, win;
		Goods goods;
		long start, end, open;	// end: sell-out (0 while open); open: the draw is shown from then on
		List<Integer> pool = new ArrayList<>();
		List<Order> orders = new ArrayList<>();
		String numA, numB, ticket;
		Order winOrder;
	}

	static class Order {
		int id, count;
		User user;
		Period period;
		List<Integer> nums = new ArrayList<>();
		long time;
		String ip, city;
	}

	static class Bill {
		int id;
		Period period;
		String title, content;
		List<String> pics;
		long time;
	}

	static class Bonus {
		int id, money;
		User user;
		long send, overdue, got;
	}

	static class Charge {
		int id, money, type;
		User user;
		String order, email;
		long time;
		boolean paid;
	}

	static class PayOrder {
		int fee;
		User user;
		String tradeNo, prepayId;
		long time;
		boolean paid;
	}

	final Random random = new Random();
	String host;	// host:port the request came to: picture paths point there
	final Map<String, String> settings = new HashMap<>();
	final List<Cate> cates = new ArrayList<>();
	final Map<Integer, Goods> goods = new LinkedHashMap<>();
	final List<String[]> adverts = new ArrayList<>(), activities = new ArrayList<>(), news = new ArrayList<>();
	final List<int[]> grants = new ArrayList<>();
	final List<User> users = new ArrayList<>();
	final List<Period> periods = new ArrayList<>();
	final List<Order> orders = new ArrayList<>();
	final List<Bill> bills = new ArrayList<>();
	final List<Bonus> bonuses = new ArrayList<>();
	final List<Charge> charges = new ArrayList<>();
	final List<PayOrder> payOrders = new ArrayList<>();
	final Map<String, byte[]> pictures = new HashMap<>();

	Store() {
		InputStream in = Store.class.getResourceAsStream("seed.txt");
		if (in == null) {
			throw new IllegalStateException("seed.txt is not on the class path (stubs/server is a test resource)");
		}
		try (BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
			for (String line; (line = r.readLine()) != null;) {
				String[] f = line.trim().split("\\|", -1);
				switch (f[0]) {
				case "setting":
					settings.put(f[1], f[2]);
					break;
				case "category":
				case "city":
					Cate c = new Cate();
					c.city = f[0].equals("city");
					c.id = Integer.parseInt(f[1]);
					c.parent = Integer.parseInt(f[2]);
					c.name = f[3];
					c.tese = Integer.parseInt(f[4]);
					c.zc = f[5];
					c.img = "img/" + f[6];
					cates.add(c);
					break;
				case "goods":
					Goods g = new Goods();
					g.id = Integer.parseInt(f[1]);
					g.name = f[2];
					g.money = Integer.parseInt(f[3]);
					g.isone = Integer.parseInt(f[4]);
					for (String id : f[5].split(",")) {
						g.cates.add(Integer.parseInt(id.trim()));
					}
					g.recommend = f[6].equals("1");
					for (String pic : f[7].split(",")) {
						g.pics.add("img/" + pic.trim());
					}
					g.img = "img/" + f[8];
					g.intro = f[9];
					goods.put(g.id, g);
					newPeriod(g);
					break;
				case "advert":
					adverts.add(f);
					break;
				case "activity":
					activities.add(f);
					break;
				case "news":
					news.add(f);
					break;
				case "bonus":
					grants.add(new int[] {Integer.parseInt(f[1]), Integer.parseInt(f[2])});
					break;
				default:	// comments and blank lines
				}
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	// ---- helpers ----

	static Map<String, Object> m(Object... kv) {
		Map<String, Object> map = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			map.put((String) kv[i], kv[i + 1]);
		}
		return map;
	}

	static long now() {
		return System.currentTimeMillis();
	}

	static String fmt(long t, String pattern) {
		return DateTimeFormatter.ofPattern(pattern).format(LocalDateTime.ofInstant(Instant.ofEpochMilli(t), ZoneId.systemDefault()));
	}

	static String time(long t) {	// purchase and draw times carry milliseconds: the draw adds them up
		return fmt(t, "yyyy-MM-dd HH:mm:ss.SSS");
	}

	static String day(long t) {
		return fmt(t, "yyyy-MM-dd HH:mm:ss");
	}

	static String join(List<?> list) {
		return list.stream().map(String::valueOf).collect(Collectors.joining(","));
	}

	/** A picture path as the app wants it: host:port/path, no scheme. */
	String pic(String path) {
		return path == null ? null : host + "/" + path;
	}

	synchronized byte[] picture(String path) {
		if (!pictures.containsKey(path) && path.matches("img/[\\w.]+")) {
			try (InputStream in = Store.class.getResourceAsStream(path)) {
				pictures.put(path, in == null ? null : in.readAllBytes());
			} catch (IOException e) {
				return null;
			}
		}
		return pictures.get(path);
	}

	String savePicture(byte[] b) {
		String path = "upload/" + (pictures.keySet().stream().filter(k -> k.startsWith("upload/")).count() + 1) + (b.length > 1 && b[0] == (byte) 0xFF && b[1] == (byte) 0xD8 ? ".jpg" : ".png");
		pictures.put(path, b);
		return path;
	}

	User user(int id) {
		return id > 0 && id <= users.size() ? users.get(id - 1) : null;
	}

	User userByPhone(String phone) {
		return users.stream().filter(u -> u.phone.equals(phone)).findFirst().orElse(null);
	}

	Period period(int goodsId, int qishu) {
		Goods g = goods.get(goodsId);
		return g != null && qishu > 0 && qishu <= g.periods.size() ? g.periods.get(qishu - 1) : null;
	}

	boolean drawn(Period x) {
		return x.end > 0 && now() >= x.open;
	}

	int shares(Period x, User u) {
		return x.orders.stream().filter(o -> o.user == u).mapToInt(o -> o.count).sum();
	}

	<T> Map<String, Object> page(List<T> all, P p, Function<T, Object> row) {
		int size = p.pageSize(), index = p.pageIndex();
		int from = Math.min((index - 1) * size, all.size()), to = Math.min(from + size, all.size());
		List<Object> list = all.subList(from, to).stream().map(row).collect(Collectors.toList());
		// count is the number of all matching rows: the app pages on it
		return m("total", all.size(), "count", all.size(), "pagesize", size, "pageindex", index, "next", to < all.size(), "list", list);
	}

	void newPeriod(Goods g) {
		Period x = new Period();
		x.id = periods.size() + 1;
		x.goods = g;
		x.qishu = g.periods.size() + 1;
		x.start = now();
		for (int n = 0; n < g.money; n++) {
			x.pool.add(BASE + n);
		}
		Collections.shuffle(x.pool, random);
		g.periods.add(x);
		g.current = x;
		periods.add(x);
	}

	// ---- users ----

	Object sendNum(P p) {
		String mobile = p.s("mobile");
		boolean forPassword = p.s("isupdatepwd").equals("1");
		if (mobile.isEmpty()) {
			return m("code", 500, "msg", "手机号为空");
		} else if (!forPassword && userByPhone(mobile) != null) {
			return m("code", 100, "msg", "该手机号已经注册过了");
		} else if (forPassword && userByPhone(mobile) == null) {
			return m("code", 101, "msg", "该手机号未被注册");
		}
		// the SMS stand-in: the code goes back in the answer, and the app compares it itself
		return m("code", 0, "rndNum", String.format("%06d", random.nextInt(1000000)));
	}

	Object register(P p) {
		String mobile = p.s("mobile"), pwd = p.s("pwd"), invite = p.s("user_commond").trim();
		User inviter = users.stream().filter(u -> u.code.equals(invite)).findFirst().orElse(null);
		if (mobile.isEmpty() || pwd.isEmpty() || userByPhone(mobile) != null || !invite.isEmpty() && inviter == null) {
			return m("code", 500, "msg", "注册失败");
		}
		User u = new User();
		u.id = users.size() + 1;
		u.phone = mobile;
		u.pwd = pwd;	// the MD5 the app computed
		u.nickname = mobile.length() == 11 ? mobile.substring(0, 3) + "****" + mobile.substring(7) : mobile;
		u.code = String.valueOf(880000 + u.id);	// the user's own invite code
		u.inviter = inviter;
		u.regTime = now();
		users.add(u);
		for (int[] grant : grants) {	// the operator's red packets for every new user
			Bonus b = new Bonus();
			b.id = bonuses.size() + 1;
			b.user = u;
			b.money = grant[0];
			b.send = u.regTime;
			b.overdue = u.regTime + grant[1] * 86400000L;
			bonuses.add(b);
		}
		return m("code", 200, "msg", "注册成功", "user_id", u.id);
	}

	Map<String, Object> userInfo(User u) {
		return m("user_id", u.id, "user_code", u.phone, "phone", u.phone, "user_nickname", u.nickname, "user_pho", pic(u.pho),
				"user_pwd", u.pwd, "balance", u.balance, "address1", u.address, "address2", "", "address3", "",
				"default_address", u.address, "address_phone", u.addressPhone, "commend_code", u.code,
				"regTime", day(u.regTime), "r", m("role_id", 1, "role_name", "会员"));
	}

	Object login(P p) {
		User u = userByPhone(p.s("usercode"));
		if (u == null || !u.pwd.equals(p.s("pwd"))) {
			return m("code", 500, "msg", "用户名或者密码错误");
		}
		return m("code", 200, "sessionid", UUID.randomUUID().toString().replace("-", ""), "userinfo", userInfo(u));
	}

	Object updatePwd(P p) {
		User u = userByPhone(p.s("mobile"));
		if (u == null || p.s("pwd").isEmpty()) {
			return m("code", 500, "msg", "该手机号未被注册");
		}
		u.pwd = p.s("pwd");
		return m("code", 200, "msg", "修改成功");
	}

	Object refreshUser(P p) {
		User u = user(p.i("uid", "userId"));
		if (u == null) {	// asked for even when logged out (uid 0): a blank user
			u = new User();
		}
		Map<String, Object> out = userInfo(u);
		out.put("commend_nickname", u.inviter == null ? null : u.inviter.nickname);
		out.put("summoney", String.valueOf(u.charged));
		out.put("sum_chargemoney", u.spent);
		out.put("commend_money", Math.round(u.commission * 100) / 100.0);
		return out;
	}

	Object updateUserInfo(P p) {
		User u = user(p.i("uid", "userId"));
		if (u == null) {
			return m("result", "fail");
		}
		if (!p.s("usernickname").isEmpty()) {
			u.nickname = p.s("usernickname");
		}
		u.addressPhone = p.s("phone");
		u.address = p.s("address");
		return m("result", "success");
	}

	Object addToken(P p) {
		User u = user(p.i("uid", "userId", "user_id"));
		if (u == null) {
			return m("code", 500, "result", "fail");
		}
		u.token = p.s("token", "devicetoken", "device_token");
		return m("code", 200, "result", "success");
	}

	Object uploadHead(P p) {
		User u = user(p.i("uid", "userId", "user_id"));
		if (u == null || p.pictures.isEmpty()) {
			return m("code", 500, "result", "fail");
		}
		u.pho = savePicture(p.pictures.get(0));
		return m("code", 200, "result", "success", "user_pho", pic(u.pho));
	}

	Object invitedUsers(P p) {
		User me = user(p.i("uid", "userId"));
		List<Object> data = users.stream().filter(u -> me != null && u.inviter == me)
				.map(u -> m("user_id", u.id, "user_nickname", u.nickname, "sum_chargemoney", u.spent, "regTime", day(u.regTime), "user_pho", pic(u.pho)))
				.collect(Collectors.toList());
		return m("count", data.size(), "data", data);
	}

	Object commissionToBalance(P p) {
		User u = user(p.i("uid", "userId"));
		int money = p.i("com_money");
		if (u == null || money <= 0 || money > u.commission) {
			return m("result", "fail", "msg", "提现金额不能超过奖励");
		}
		u.commission -= money;
		u.balance += money;
		return m("result", "success");
	}

	// ---- goods, categories, adverts ----

	Map<String, Object> goodsObj(Goods g) {
		List<String> pics = g.pics.stream().map(this::pic).collect(Collectors.toList());
		return m("goods_id", g.id, "goods_name", g.name, "goods_money", g.money, "goods_isone", g.isone,
				"goods_smimg", String.join(",", pics), "goods_img", pic(g.img), "goods_share_img", pics.get(0),
				"goods_introduce", g.intro);
	}

	/** One period with its goods (nested and flat) and, once drawn, its draw and winner. */
	Map<String, Object> periodRow(Period x) {
		boolean drawn = drawn(x);
		User w = drawn ? x.winOrder.user : null;
		int wShares = drawn ? shares(x, w) : 0;
		Map<String, Object> row = m("goods_id", x.goods.id, "goods_qishu", x.qishu, "win_id", x.id,
				"join_times", drawn ? wShares : x.joined, "isnowqi", x.goods.current == x ? 1 : 0,
				"win_num", drawn ? (Object) x.win : null,
				"kjtime", String.valueOf(x.end > 0 && !drawn ? (x.open - now() + 999) / 1000 : 0),
				"open_time", x.end > 0 ? time(x.open) : null, "buyall_time", x.end > 0 ? time(x.end) : null,
				"num_a", drawn ? x.numA : null, "num_b", drawn ? x.numB : null, "ticket_times", drawn ? x.ticket : null,
				"winnPersonTimes", wShares, "buy_city", drawn ? x.winOrder.city : null, "user_ip", drawn ? x.winOrder.ip : null,
				"user_id", drawn ? w.id : 0, "user_nickname", drawn ? w.nickname : null, "phone", drawn ? w.phone : null,
				"user_code", drawn ? w.phone : null, "user_pho", drawn ? pic(w.pho) : null, "user_photo", drawn ? pic(w.pho) : null,
				"userinfo", drawn ? m("user_id", w.id, "user_code", w.phone, "phone", w.phone, "user_nickname", w.nickname, "user_pho", pic(w.pho)) : null);
		Map<String, Object> g = goodsObj(x.goods);
		row.putAll(g);
		row.put("goods", g);
		return row;
	}

	boolean inCategory(Goods g, int cateId) {
		return cateId == 0 || g.cates.contains(cateId)
				|| cates.stream().anyMatch(c -> c.parent == cateId && g.cates.contains(c.id));
	}

	Object goodsPage(P p, boolean recommended) {
		int cateId = p.i("cateId"), zq = p.i("zq"), condition = p.i("condition");
		List<Period> rows = goods.values().stream().filter(g -> !recommended || g.recommend)
				.filter(g -> inCategory(g, cateId) && (zq <= 0 || g.isone == zq)).map(g -> g.current)
				.collect(Collectors.toList());
		Comparator<Period> order = condition == 2 ? Comparator.comparingInt((Period x) -> -x.goods.id)	// newest goods first
				: condition == 3 ? Comparator.comparingDouble((Period x) -> -(double) x.joined / x.goods.money)	// progress
				: condition == 4 ? Comparator.comparingInt((Period x) -> x.goods.money)
				: condition == 5 ? Comparator.comparingInt((Period x) -> -x.goods.money)
				: Comparator.comparingInt((Period x) -> -x.joined);	// popularity (1, or no condition)
		if (!recommended || condition > 0) {
			rows.sort(order);
		}
		return page(rows, p, this::periodRow);
	}

	Object newQishu(P p) {
		Goods g = goods.get(p.i("goodsId", "goods_id"));
		return g == null ? m("qishu", 0, "times", 0) : m("goods_id", g.id, "qishu", g.current.qishu, "times", g.current.joined);
	}

	Object goodsVo(P p) {
		Period x = period(p.i("goodsId", "goods_id"), p.i("goodsqishu", "goods_qishu"));
		if (x == null) {
			return m("list", m());
		}
		Map<String, Object> row = periodRow(x);
		row.put("getPersonName", row.get("user_nickname"));
		row.put("alwayscity", row.get("buy_city"));
		return m("list", row);
	}

	Object categories(boolean all, boolean city, P p) {
		String which = p.s("city", "cityId", "cateId");
		Function<Cate, Object> row = c -> m("category_id", c.id, "parent_id", c.parent, "is_tese", c.tese, "cate_img", pic(c.img),
				"city_zc", c.zc, "category_name", c.name);
		Map<String, Object> out = m();
		if (all) {
			out.put("allcategory", cates.stream().filter(c -> !c.city).map(row).collect(Collectors.toList()));
		}
		if (city) {	// findAllByCity may name one city (by name or id): that city and its sub-categories
			Cate top = all || which.isEmpty() ? null : cates.stream()
					.filter(c -> c.city && c.parent == 0 && (c.name.equals(which) || String.valueOf(c.id).equals(which))).findFirst().orElse(null);
			out.put("citycategory", cates.stream().filter(c -> c.city && (top == null ? all || which.isEmpty() : c == top || c.parent == top.id))
					.map(row).collect(Collectors.toList()));
		}
		return out;
	}

	Object adverts() {
		return m("app_adv", adverts.stream().map(a -> {
			Goods g = goods.get(Integer.parseInt(a[3]));
			return m("show_img", pic("img/" + a[1]), "show_detail", a[2], "is_goods", g != null, "data", g == null ? m() : periodRow(g.current));
		}).collect(Collectors.toList()));
	}

	Object startImage() {
		return m("code", 200, "show_img", pic("img/" + settings.get("start_img")));
	}

	// ---- buying and the draw ----

	static int num(Map<?, ?> e, String key) {
		Object v = e.get(key);
		return v instanceof Number ? ((Number) v).intValue() : v == null ? 0 : (int) Double.parseDouble(v.toString());
	}

	/** The array the app posts: every element is checked before anything is bought. */
	Object buy(Object body) {
		List<?> items = body instanceof List ? (List<?>) body : new ArrayList<>();
		if (items.isEmpty() || !items.stream().allMatch(o -> o instanceof Map)) {
			return m("code", 500, "msg", "没有购买内容");
		}
		User u = null;
		int total = 0, pay = 0;
		Map<Period, Integer> wanted = new LinkedHashMap<>();
		for (Object o : items) {
			Map<?, ?> e = (Map<?, ?>) o;
			User eu = user(num(e, "in_userId"));
			Goods g = goods.get(num(e, "in_goodId"));
			int n = num(e, "in_joinPerson");
			if (eu == null || u != null && eu != u) {
				return m("code", 500, "msg", "用户不存在");
			} else if (g == null || n < 1) {
				return m("code", 500, "msg", "商品或人次不对");
			} else if (g.current.qishu != num(e, "in_goodQishu")) {
				return m("code", 500, "msg", "第" + num(e, "in_goodQishu") + "期已满员，请参与最新一期");
			}
			u = eu;
			pay = num(e, "in_zhifuType");
			wanted.merge(g.current, n, Integer::sum);
			if (wanted.get(g.current) > g.money - g.current.joined) {
				return m("code", 500, "msg", "剩余人次不足");
			}
			total += n;
		}
		if (pay == 1) {	// WeChat: the server holds no paid order (the payment app never reports one)
			return m("code", 500, "msg", "微信支付未到账");
		} else if (pay != 2) {
			return m("code", 500, "msg", "不支持的支付方式");
		} else if (u.balance < total) {
			return m("code", 500, "msg", "余额不足");
		}
		u.balance -= total;
		List<Object> out = new ArrayList<>();
		for (Object o : items) {
			Map<?, ?> e = (Map<?, ?>) o;
			Period x = goods.get(num(e, "in_goodId")).current;
			Order b = new Order();
			b.id = orders.size() + 1;
			b.user = u;
			b.period = x;
			b.count = num(e, "in_joinPerson");
			b.time = Math.max(now(), orders.isEmpty() ? 0 : orders.get(orders.size() - 1).time + 1);	// every purchase its own time
			b.ip = e.get("in_buyip") == null ? "" : e.get("in_buyip").toString();
			b.city = e.get("in_buycity") == null ? "" : e.get("in_buycity").toString();
			for (int k = 0; k < b.count; k++) {
				b.nums.add(x.pool.remove(x.pool.size() - 1));
			}
			Collections.sort(b.nums);
			x.joined += b.count;
			x.orders.add(b);
			orders.add(b);
			u.spent += b.count;
			if (u.inviter != null) {
				u.inviter.commission += b.count * Double.parseDouble(settings.getOrDefault("commission", "0")) / 100;
			}
			out.add(m("goods_id", x.goods.id, "goods_qishu", x.qishu, "join_num", join(b.nums)));
			if (x.joined == x.goods.money) {
				sellOut(x, b.time);
			}
		}
		return m("code", 200, "msg", "购买成功", "balance", u.balance, "list", out);
	}

	List<Order> last50(long t) {
		List<Order> list = orders.stream().filter(o -> o.time <= t).collect(Collectors.toList());
		list = new ArrayList<>(list.subList(Math.max(0, list.size() - 50), list.size()));
		Collections.reverse(list);
		return list;
	}

	/**
	 * The draw, as Calculate_DetailActivity explains it: num_b is the sum of the last 50 site-wide
	 * purchase times (HHmmssSSS) up to the last purchase of the period, num_a the lottery result;
	 * (num_a + num_b) modulo the total needed, plus 10000001, is the lucky number. It is shown after
	 * kjtime seconds; the next period opens at once.
	 */
	void sellOut(Period x, long last) {
		x.end = last;
		x.open = last + 1000L * Integer.getInteger("nordato.kjtime", Integer.parseInt(settings.getOrDefault("kjtime", "60")));
		long b = 0;
		for (Order o : last50(last)) {
			b += Long.parseLong(fmt(o.time, "HHmmssSSS"));
		}
		x.numB = String.valueOf(b);
		x.numA = LOTTERY;
		x.ticket = fmt(x.open, "yyyyMMdd") + "001";	// the lottery's issue number: part of the same stand-in
		x.win = (int) ((Long.parseLong(x.numA) + b) % x.goods.money) + BASE;
		x.winOrder = x.orders.stream().filter(o -> o.nums.contains(x.win)).findFirst().get();
		newPeriod(x.goods);
	}

	Object draws(P p) {	// sold-out periods, newest first: pending ones count down (win_num null)
		List<Period> list = periods.stream().filter(x -> x.end > 0).sorted(Comparator.comparingLong((Period x) -> -x.end)).collect(Collectors.toList());
		return page(list, p, this::periodRow);
	}

	Object goodsWin(P p) {
		Period x = period(p.i("goods_id", "goodsId"), p.i("goods_qishu", "goodsqishu"));
		return m("win_num", x != null && drawn(x) ? String.valueOf(x.win) : null);
	}

	Object recentWins(P p) {
		List<Period> list = periods.stream().filter(this::drawn).sorted(Comparator.comparingLong((Period x) -> -x.open)).collect(Collectors.toList());
		return page(list, p, this::periodRow);
	}

	Object historyWins(P p) {
		int id = p.i("goodsId", "goods_id");
		List<Period> list = periods.stream().filter(x -> x.goods.id == id && drawn(x)).sorted(Comparator.comparingInt((Period x) -> -x.qishu)).collect(Collectors.toList());
		return page(list, p, x -> {	// OldJieXiaoMgr also reads the winner's city
			Map<String, Object> row = periodRow(x);
			row.put("city", row.get("buy_city"));
			return row;
		});
	}

	// ---- records ----

	Map<String, Object> orderRow(Order o) {
		Period x = o.period;
		return m("user_id", o.user.id, "user_photo", pic(o.user.pho), "user_pho", pic(o.user.pho), "phone", o.user.phone,
				"user_nickname", o.user.nickname, "city", o.city, "user_ip", o.ip, "buy_times", o.count,
				"open_time", x.end > 0 ? time(x.open) : "", "buy_date", time(o.time), "winn_time", time(x.start),
				"join_num", join(o.nums), "goods_id", x.goods.id, "goods_qishu", x.qishu, "goods_name", x.goods.name);
	}

	Object periodPurchases(P p) {
		Period x = period(p.i("goodsId", "goods_id"), p.i("goodsqishu", "goods_qishu"));
		List<Order> list = x == null ? new ArrayList<>() : new ArrayList<>(x.orders);
		Collections.reverse(list);
		return page(list, p, this::orderRow);
	}

	Object userJoin(P p) {
		Period x = period(p.i("goods_id", "goodsId"), p.i("goods_qishu", "goodsqishu"));
		User u = user(p.i("uid", "userId"));
		return m("join_num", String.valueOf(x == null || u == null ? 0 : shares(x, u)));
	}

	Object last50(P p) {	// the app sends the time with "%" where the space was
		long t;
		try {
			t = LocalDateTime.parse(p.s("time").trim().replace('%', 'T').replace(' ', 'T')).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
		} catch (RuntimeException e) {
			t = now();
		}
		return last50(t).stream().map(o -> m("dtime", time(o.time), "user_nickname", o.user.nickname, "user_id", o.user.id,
				"goods_name", o.period.goods.name, "goods_qishu", o.period.qishu, "buy_times", o.count)).collect(Collectors.toList());
	}

	Object userPurchases(P p) {
		User u = user(p.i("userId", "uid"));
		List<Order> list = orders.stream().filter(o -> o.user == u).collect(Collectors.toList());
		Collections.reverse(list);
		return page(list, p, o -> m("goods", goodsObj(o.period.goods), "money", o.count, "goods_time", o.count,
				"buy_qis", o.period.qishu, "buy_time", time(o.time), "join_num", join(o.nums))).get("list");
	}

	Object buyList(P p) {	// condition 1 all, 2 in progress, 3 drawn
		User u = user(p.i("userId", "uid"));
		int condition = p.i("condition");
		List<Period> list = new ArrayList<>();
		for (int k = orders.size() - 1; k >= 0; k--) {
			Period x = orders.get(k).period;
			if (orders.get(k).user == u && !list.contains(x) && (condition == 2 ? !drawn(x) : condition != 3 || drawn(x))) {
				list.add(x);
			}
		}
		return page(list, p, x -> {
			Map<String, Object> row = periodRow(x);
			List<Integer> nums = new ArrayList<>();
			x.orders.stream().filter(o -> o.user == u).forEach(o -> nums.addAll(o.nums));
			Collections.sort(nums);
			row.put("goodsId", x.goods.id);
			row.put("synum", x.goods.money - x.joined);
			row.put("canyucishu", nums.size());
			row.put("canyunum", join(nums));
			row.put("win_username", row.get("user_nickname"));
			row.put("win_canyucishu", row.get("winnPersonTimes"));
			return row;
		});
	}

	Object userWins(P p) {
		User u = user(p.i("userId", "uid"));
		List<Period> list = periods.stream().filter(x -> drawn(x) && x.winOrder.user == u)
				.sorted(Comparator.comparingLong((Period x) -> -x.open)).collect(Collectors.toList());
		return page(list, p, x -> {
			Map<String, Object> row = periodRow(x);
			row.put("getPersonName", u.nickname);
			return row;
		});
	}

	// ---- showcases ----

	Object bills(P p) {	// all, one user's (userId) or one goods' (goodsId)
		int uid = p.i("userId", "uid"), gid = p.i("goodsId", "goods_id");
		List<Bill> list = bills.stream().filter(b -> (uid == 0 || b.period.winOrder.user.id == uid) && (gid == 0 || b.period.goods.id == gid))
				.collect(Collectors.toList());
		Collections.reverse(list);
		return page(list, p, b -> {
			Period x = b.period;
			User w = x.winOrder.user;
			return m("bill_id", b.id, "win_id", x.id, "user_id", w.id, "user_nickname", w.nickname, "user_photo", pic(w.pho),
					"goods_id", x.goods.id, "goods_qishu", x.qishu, "goods_name", x.goods.name, "time", day(b.time) + ".0",
					"open_time", time(x.open), "address", x.winOrder.city, "winn_num", x.win, "join_times", shares(x, w),
					"winbill_title", b.title.isEmpty() ? "(null)" : b.title, "winbill_content", b.content,
					"winnbill_photot_url", b.pics.isEmpty() ? null : b.pics.stream().map(this::pic).collect(Collectors.joining(",")));
		});
	}

	/** A showcase for a win: win_id, winbill_title, winbill_content (query or form fields), pictures in the body. */
	Object uploadBill(P p) {
		int id = p.i("win_id", "winId");
		Period x = id > 0 && id <= periods.size() ? periods.get(id - 1) : null;
		int uid = p.i("userId", "uid", "user_id");
		String content = p.s("winbill_content", "content");
		if (x == null || !drawn(x) || uid != 0 && uid != x.winOrder.user.id) {
			return m("code", 500, "result", "fail", "msg", "没有这条中奖记录");
		} else if (content.trim().isEmpty()) {
			return m("code", 500, "result", "fail", "msg", "晒单内容不能为空");
		} else if (bills.stream().anyMatch(b -> b.period == x)) {
			return m("code", 500, "result", "fail", "msg", "已经晒过单了");
		}
		Bill b = new Bill();
		b.id = bills.size() + 1;
		b.period = x;
		b.title = p.s("winbill_title", "title");
		b.content = content;
		b.pics = p.pictures.stream().map(this::savePicture).collect(Collectors.toList());
		b.time = now();
		bills.add(b);
		return m("code", 200, "result", "success", "bill_id", b.id);
	}

	// ---- money ----

	Charge newCharge(User u, int money, int type) {
		Charge c = new Charge();
		c.id = charges.size() + 1;
		c.user = u;
		c.money = money;
		c.type = type;
		c.time = now();
		c.order = "CZ" + fmt(c.time, "yyyyMMddHHmmss") + c.id;
		charges.add(c);
		return c;
	}

	/** A top-up record, unpaid: the balance grows only by a payment, which no one here reports. */
	Object insertCharge(P p) {
		User u = user(p.i("userId", "uid"));
		int money = p.i("money", "charge_money");
		if (u == null || money <= 0) {
			return m("code", 500, "result", "fail");
		}
		Charge c = newCharge(u, money, p.q.containsKey("charge_type") ? p.i("charge_type") : 1);
		c.email = p.s("buyer_email");
		return m("code", 200, "result", "success", "charge_id", c.id, "charge_order", c.order);
	}

	Object charges(P p) {
		User u = user(p.i("userId", "uid"));
		List<Charge> list = charges.stream().filter(c -> c.user == u).collect(Collectors.toList());
		Collections.reverse(list);
		return page(list, p, c -> m("charge_id", c.id, "user_id", u.id, "money", c.money, "charge_time", day(c.time),
				"charge_type", c.type, "charge_order", c.order, "buyer_email", c.email == null ? "" : c.email, "charge_state", c.paid ? 1 : 0));
	}

	Object bonuses(P p) {	// condition 1 unclaimed (and not overdue), 2 claimed
		User u = user(p.i("userId", "uid"));
		boolean claimed = p.i("condition") == 2;
		List<Bonus> list = bonuses.stream().filter(b -> b.user == u && (claimed ? b.got > 0 : b.got == 0 && b.overdue > now()))
				.collect(Collectors.toList());
		return page(list, p, b -> m("b_id", b.id, "send_money", b.money, "sendtime", day(b.send), "overduetime", day(b.overdue),
				"getTime", b.got > 0 ? day(b.got) : null)).get("list");
	}

	Object useBonus(P p) {
		int id = p.i("bonusId", "b_id");
		Bonus b = id > 0 && id <= bonuses.size() ? bonuses.get(id - 1) : null;
		if (b == null || b.got > 0 || b.overdue <= now()) {
			return m("result", "fail");
		}
		b.got = now();
		b.user.balance += b.money;
		return m("result", "success");
	}

	/** WeChat's unified order: makes an unpaid order (isinsert=1: with its unpaid top-up record) and answers its prepay XML. */
	Object prepay(P p) {
		User u = user(p.i("uid", "userId"));
		int fee = p.i("total_money");
		if (u == null || fee <= 0) {
			return "<xml><return_code><![CDATA[FAIL]]></return_code><return_msg><![CDATA[参数错误]]></return_msg></xml>";
		}
		PayOrder o = new PayOrder();
		o.user = u;
		o.fee = fee;
		o.time = now();
		o.tradeNo = fmt(o.time, "yyyyMMddHHmmss") + (payOrders.size() + 1);
		// WeChat's unified order would issue the prepay id from its own servers; here none is
		// asked for, and it is made up from the trade number and a random hex value.
		o.prepayId = "wx" + o.tradeNo + Integer.toHexString(random.nextInt());
		payOrders.add(o);
		if (p.s("isinsert").equals("1")) {
			newCharge(u, fee / 100, 1).order = o.tradeNo;
		}
		Map<String, Object> f = m("appid", settings.get("wx_appid"), "mch_id", settings.get("wx_mch_id"),
				"nonce_str", UUID.randomUUID().toString().replace("-", ""), "prepay_id", o.prepayId,
				"result_code", "SUCCESS", "return_code", "SUCCESS", "return_msg", "OK", "trade_type", "APP");
		StringBuilder sign = new StringBuilder(), xml = new StringBuilder("<xml>");
		f.forEach((k, v) -> sign.append(k).append('=').append(v).append('&'));
		f.put("sign", md5(sign + "key=" + settings.get("wx_key")));
		f.forEach((k, v) -> xml.append('<').append(k).append("><![CDATA[").append(v).append("]]></").append(k).append('>'));
		return xml.append("</xml>").toString();
	}

	static String md5(String s) {
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))) {
				sb.append(String.format("%02X", b));
			}
			return sb.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	// ---- messages and the IP location ----

	Object activities() {
		return activities.stream().map(a -> m("act_id", Integer.parseInt(a[1]), "act_status", Integer.parseInt(a[2]),
				"act_icon_url", pic("img/" + a[3]), "act_firtitle", a[4], "act_sectitle", a[5],
				"act_imgurl", java.util.Arrays.stream(a[6].split(",")).map(s -> pic("img/" + s.trim())).collect(Collectors.joining(",")),
				"act_create_date", a[7])).collect(Collectors.toList());
	}

	Object news() {
		return news.stream().map(n -> m("news_id", Integer.parseInt(n[1]), "news_title", n[2], "news_content", n[3], "news_create_date", n[4]))
				.collect(Collectors.toList());
	}

	/** The IP-location answer: the app cuts the first 19 characters and reads cip and cname. */
	Object cityJson(P p) {
		return "var returnCitySN = " + LocalServer.json(m("cip", p.ip, "cid", settings.get("city_id"), "cname", settings.get("city"))) + ";";
	}
}
