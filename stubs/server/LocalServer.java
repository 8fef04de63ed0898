/*
 * Stands in for the app's HTTP backend (the server behind util.HttpUrlConstant.URL) and for the
 * outside IP-location service the pay screens call (sGetAddrUrl). Written only from what the app
 * sends and reads. HTTP and routing live here, state and rules in Store, the operator's data in
 * seed.txt (pictures in img/). Start it alone: see README.md.
 */
package stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class LocalServer {

	/** Starts the server once per JVM on a free port of 127.0.0.1, points the app at it and returns its base URL. */
	public static synchronized String start() {
		String url = System.getProperty("nordato.server");
		if (url != null) {
			return url;
		}
		url = "http://127.0.0.1:" + listen(0);
		System.setProperty("nordato.server", url);
		System.setProperty("nordato.addr", url + "/cityjson?ie=utf-8");
		return url;
	}

	/** Runs the server alone: args[0] is the port (default 8082). */
	public static void main(String[] args) throws InterruptedException {
		int port = listen(args.length > 0 ? Integer.parseInt(args[0]) : 8082);
		System.out.println("Local server at http://127.0.0.1:" + port + " (Ctrl-C stops it)");
		Thread.currentThread().join();
	}

	private static int listen(int port) {
		try {
			Store store = new Store();
			HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
			server.createContext("/", exchange -> handle(store, exchange));
			server.setExecutor(Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "local-server");
				t.setDaemon(true);
				return t;
			}));
			server.start();
			return server.getAddress().getPort();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	private static void handle(Store store, HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getRawPath().replaceAll("/+", "/");
			Store.P p = new Store.P();
			p.q = query(ex.getRequestURI().getRawQuery());
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			body(p, type == null ? "" : type, ex.getRequestBody().readAllBytes());
			String host = ex.getRequestHeaders().getFirst("Host");
			p.host = host != null ? host : "127.0.0.1:" + ex.getLocalAddress().getPort();
			p.ip = ex.getRemoteAddress().getAddress().getHostAddress();
			if (path.startsWith("/img/") || path.startsWith("/upload/")) {
				byte[] picture = store.picture(path.substring(1));
				send(ex, picture == null ? 404 : 200, path.endsWith(".jpg") ? "image/jpeg" : "image/png",
						picture == null ? new byte[0] : picture);
				return;
			}
			Object out;
			synchronized (store) {
				store.host = p.host;
				out = route(store, path, p);
			}
			if (out instanceof String) {	// the IP-location script and the WeChat prepay XML
				send(ex, 200, (path.startsWith("/wxPay") ? "text/xml" : "application/javascript") + ";charset=utf-8",
						((String) out).getBytes(StandardCharsets.UTF_8));
			} else {
				send(ex, out == null ? 404 : 200, "application/json;charset=utf-8",
						json(out == null ? Store.m("code", 404, "msg", "no such path: " + path) : out).getBytes(StandardCharsets.UTF_8));
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "application/json;charset=utf-8", json(Store.m("code", 500, "msg", String.valueOf(e))).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static Object route(Store s, String path, Store.P p) {
		switch (path) {
		// users
		case "/user/appSendNum": return s.sendNum(p);
		case "/user/appRegist": return s.register(p);
		case "/user/apploginshiro": return s.login(p);
		case "/user/updatePwd": return s.updatePwd(p);
		case "/user/refershUser": return s.refreshUser(p);
		case "/user/updateUserInfo": return s.updateUserInfo(p);
		case "/user/addtoken": return s.addToken(p);
		case "/uploadhead": return s.uploadHead(p);
		case "/user/queryMyCommondUser": return s.invitedUsers(p);
		case "/user/UpdateBalByCom": return s.commissionToBalance(p);
		// goods and periods
		case "/winn/findGoodsPageByRQ": return s.goodsPage(p, false);
		case "/winn/findRecommendGoods": return s.goodsPage(p, true);
		case "/goods/findNewQishu": return s.newQishu(p);
		case "/goods/findGoodsVo": return s.goodsVo(p);
		case "/goodscate/findAllToApp": return s.categories(true, true, p);
		case "/goodscate/findAll": return s.categories(true, false, p);
		case "/goodscate/findAllByCity": return s.categories(false, true, p);
		case "/Advent/findAdvent": return s.adverts();
		case "/Advent/getAdventStartImg": return s.startImage();
		// buying and draws
		case "/goods/buyGoods": return s.buy(parse(p.body));
		case "/winn/querydaojishi": return s.draws(p);
		case "/winn/queryGoodsWin": return s.goodsWin(p);
		case "/winn/findRecentGoods": return s.recentWins(p);
		case "/winn/findHistoryWin": return s.historyWins(p);
		// records
		case "/winn/findHistoryBuyList": return s.periodPurchases(p);
		case "/order/findUserJoin": return s.userJoin(p);
		case "/winn/queryBuyDesc": return s.last50(p);
		case "/order/joinMore": return s.userPurchases(p);
		case "/order/findBuyList": return s.buyList(p);
		case "/winn/findWinnMine": return s.userWins(p);
		// showcases
		case "/winbill/findWin_BillGoods": return s.bills(p);
		case "/winbill/uploadBill": return s.uploadBill(p);
		// money
		case "/charge/insertMe": return s.insertCharge(p);
		case "/charge/findMine": return s.charges(p);
		case "/bonus/findMine": return s.bonuses(p);
		case "/bonus/usebonus": return s.useBonus(p);
		case "/wxPay/getWXpayBuy": return s.prepay(p);
		// messages
		case "/activity/findAll": return s.activities();
		case "/news/findAll": return s.news();
		// the outside IP-location service
		case "/cityjson": return s.cityJson(p);
		default: return null;
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	static Map<String, String> query(String raw) {
		Map<String, String> q = new LinkedHashMap<>();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				int eq = pair.indexOf('=');
				if (!pair.isEmpty()) {
					q.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
				}
			}
		}
		return q;
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {	// a raw value such as "%" that is no escape
			return s;
		}
	}

	/** Form fields join the query; pictures come as multipart file parts, as a raw image body or as Base64 text split by commas. */
	private static void body(Store.P p, String type, byte[] body) {
		p.body = new String(body, StandardCharsets.UTF_8);
		if (type.startsWith("multipart/") && type.contains("boundary=")) {
			String boundary = "--" + type.substring(type.indexOf("boundary=") + 9).replace("\"", "").split(";")[0].trim();
			String all = new String(body, StandardCharsets.ISO_8859_1);	// one char per byte
			for (String part : all.split(java.util.regex.Pattern.quote(boundary))) {
				int head = part.indexOf("\r\n\r\n");
				if (head < 0) {
					continue;
				}
				String headers = part.substring(0, head).toLowerCase();
				String content = part.substring(head + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
				int name = headers.indexOf("name=\"");
				if (headers.contains("filename=") || headers.contains("content-type: image")) {
					p.pictures.add(content.getBytes(StandardCharsets.ISO_8859_1));
				} else if (name >= 0) {
					String field = part.substring(0, head).substring(name + 6);
					p.q.put(field.substring(0, field.indexOf('"')), new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
				}
			}
		} else if (type.startsWith("application/x-www-form-urlencoded")) {
			p.q.putAll(query(p.body));
		} else if (type.startsWith("image/") || type.startsWith("application/octet-stream")) {
			p.pictures.add(body);
		} else if (p.body.matches("[A-Za-z0-9+/=,\\s]+")) {	// Base64 pictures, split by commas
			for (String picture : p.body.split(",")) {
				p.pictures.add(java.util.Base64.getMimeDecoder().decode(picture));
			}
		}
	}

	// ---- JSON: the writer for every answer, the reader for the /goods/buyGoods body ----

	static String json(Object o) {
		StringBuilder sb = new StringBuilder();
		write(sb, o);
		return sb.toString();
	}

	private static void write(StringBuilder sb, Object o) {
		if (o instanceof Map) {
			sb.append('{');
			for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
				if (sb.charAt(sb.length() - 1) != '{') {
					sb.append(',');
				}
				write(sb, String.valueOf(e.getKey()));
				sb.append(':');
				write(sb, e.getValue());
			}
			sb.append('}');
		} else if (o instanceof List) {
			sb.append('[');
			for (Object e : (List<?>) o) {
				if (sb.charAt(sb.length() - 1) != '[') {
					sb.append(',');
				}
				write(sb, e);
			}
			sb.append(']');
		} else if (o instanceof String) {
			sb.append('"');
			for (char c : ((String) o).toCharArray()) {
				if (c == '"' || c == '\\') {
					sb.append('\\').append(c);
				} else if (c < ' ') {
					sb.append(String.format("\\u%04x", (int) c));
				} else {
					sb.append(c);
				}
			}
			sb.append('"');
		} else {
			sb.append(o);	// numbers, booleans, null
		}
	}

	static Object parse(String s) {
		int[] at = {0};
		try {
			return value(s.trim(), at);
		} catch (RuntimeException e) {
			return null;
		}
	}

	private static Object value(String s, int[] at) {
		skip(s, at);
		char c = s.charAt(at[0]);
		if (c == '{' || c == '[') {
			boolean object = c == '{';
			Map<String, Object> map = new LinkedHashMap<>();
			List<Object> list = new ArrayList<>();
			at[0]++;
			skip(s, at);
			while (s.charAt(at[0]) != (object ? '}' : ']')) {
				if (object) {
					String key = (String) value(s, at);
					skip(s, at);
					at[0]++;	// ':'
					map.put(key, value(s, at));
				} else {
					list.add(value(s, at));
				}
				skip(s, at);
				if (s.charAt(at[0]) == ',') {
					at[0]++;
					skip(s, at);
				}
			}
			at[0]++;
			return object ? map : list;
		}
		if (c == '"') {
			StringBuilder sb = new StringBuilder();
			for (at[0]++; s.charAt(at[0]) != '"'; at[0]++) {
				char d = s.charAt(at[0]);
				if (d == '\\') {
					d = s.charAt(++at[0]);
					if (d == 'u') {
						d = (char) Integer.parseInt(s.substring(at[0] + 1, at[0] + 5), 16);
						at[0] += 4;
					} else if (d == 'n') {
						d = '\n';
					} else if (d == 't') {
						d = '\t';
					}
				}
				sb.append(d);
			}
			at[0]++;
			return sb.toString();
		}
		int start = at[0];
		while (at[0] < s.length() && ",}] \r\n\t".indexOf(s.charAt(at[0])) < 0) {
			at[0]++;
		}
		String word = s.substring(start, at[0]);
		return word.equals("null") ? null : word.equals("true") || word.equals("false") ? Boolean.valueOf(word) : (Object) Double.valueOf(word);
	}

	private static void skip(String s, int[] at) {
		while (Character.isWhitespace(s.charAt(at[0]))) {
			at[0]++;
		}
	}
}
