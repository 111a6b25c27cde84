/*
 * Stand-in for the app's backend server (every URL AppRequest calls, plus /user/enter): a small
 * in-memory HTTP server on the JDK's com.sun.net.httpserver. It serves by path and ignores the host,
 * so the app's fixed URLs reach it through the JVM proxy setting (http.proxyHost/http.proxyPort,
 * and for https URLs https.proxyHost/https.proxyPort: a CONNECT tunnel to the same paths over TLS,
 * with the certificate that the build makes for the app's API hosts, backend/tls.p12).
 * State changes come only from requests; the only seed is backend/seed.json (bikes and ads), whose
 * pictures (plain solid-colour placeholders, ads/N.png beside it) it serves by path.
 */
package backend;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class BackendServer implements HttpHandler {

	static final long DAY_MS = 24L * 3600 * 1000;
	static final int SIGN_FM = 5; // 每日签到奖励
	static final int INVITE_FM = 5; // 引荐奖励: 注册时填了已注册用户的手机号
	static final String VERSION = "2.0.0"; // 当前版本通知里的版本号
	/** Paths that need no Token (besides the served files). */
	static final List<String> OPEN = Arrays.asList("/user/exist", "/user/verify", "/user/register",
			"/user/enter", "/user/password", "/official/notification");

	static class User {
		String id, mobile, realName, nick, password, hxId, hxPwd, groupId, address, lng, lat, faceUrl, lastSign;
		int credit = 100, fm, signFm, inviteFm;
		JSONObject represent;
		boolean oldMobileChecked, deductNotice;
	}

	static class Info {
		String id, ownerId, title, desc, type, price, lat, lng, groupId;
		long created;
		List<String> imgUrls = new ArrayList<String>();
	}

	static class Trip {
		String id, userId, bikeNo, password, status, startLng, startLat, endLng, endLat, change;
		long start, end, changeTime;
	}

	static class Req {
		String path, method, host, token, body = "";
		Map<String, String> p = new HashMap<String, String>();
		Map<String, byte[]> files = new HashMap<String, byte[]>();
		Map<String, String> fileTypes = new HashMap<String, String>();
		User user;
	}

	/** A refusal: answered as {status, message} in the envelope. */
	static class Refusal extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final int status;

		Refusal(int status, String message) {
			super(message);
			this.status = status;
		}
	}

	private HttpServer server;
	private HttpsServer tls;
	private ServerSocket tunnel;
	private SSLContext ssl;
	private Long unlockWindowMs;
	private final long startedAt = System.currentTimeMillis();
	private final Random random = new Random();
	private int seq;
	private final JSONArray bikes, ads;
	private final Map<String, User> users = new LinkedHashMap<String, User>();
	private final Map<String, String> tokens = new HashMap<String, String>(); // token -> userId
	private final Map<String, String> codes = new HashMap<String, String>(); // mobile/type -> code
	private final Map<String, String> lastCodes = new HashMap<String, String>(); // mobile -> code
	private final List<Info> infos = new ArrayList<Info>();
	private final List<User> representatives = new ArrayList<User>(); // oldest first
	private final List<Trip> trips = new ArrayList<Trip>();
	private final List<JSONObject> trades = new ArrayList<JSONObject>();
	private final List<JSONObject> records = new ArrayList<JSONObject>(); // forms and repair reports
	private final Map<String, Integer> adViews = new HashMap<String, Integer>(); // user/ad/day -> views
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private final Map<String, String> fileTypes = new HashMap<String, String>();

	BackendServer() {
		InputStream in = BackendServer.class.getClassLoader().getResourceAsStream("backend/seed.json");
		if (in == null) {
			throw new IllegalStateException("backend/seed.json is not on the class path");
		}
		try {
			JSONObject seed = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
			bikes = seed.getJSONArray("bikes");
			ads = seed.getJSONArray("ads");
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	// ---------------------------------------------------------------- public API

	/** Starts a server on 127.0.0.1:port and its https tunnel on port + 1 (0 = free ports). */
	public static BackendServer start(int port) {
		BackendServer b = new BackendServer();
		char[] pass = "backend".toCharArray();
		try (InputStream key = BackendServer.class.getResourceAsStream("tls.p12")) {
			b.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
			KeyStore keys = KeyStore.getInstance("PKCS12");
			keys.load(key, pass);
			KeyManagerFactory km = KeyManagerFactory.getInstance("SunX509");
			km.init(keys, pass);
			TrustManagerFactory tm = TrustManagerFactory.getInstance("PKIX");
			tm.init(keys);
			b.ssl = SSLContext.getInstance("TLS", "SunJSSE");
			b.ssl.init(km.getKeyManagers(), tm.getTrustManagers(), null);
			b.tls = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
			b.tunnel = new ServerSocket(port == 0 ? 0 : port + 1, 50, InetAddress.getLoopbackAddress());
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
		b.server.createContext("/", b);
		b.server.start();
		b.tls.setHttpsConfigurator(new HttpsConfigurator(b.ssl));
		b.tls.createContext("/", b);
		b.tls.start();
		daemon(b::acceptTunnels);
		return b;
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	/** Points this JVM's http and https traffic at the stand-in and trusts its certificate. */
	public void useAsProxy() {
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(getPort()));
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", String.valueOf(tunnel.getLocalPort()));
		HttpsURLConnection.setDefaultSSLSocketFactory(ssl.getSocketFactory());
	}

	public void stop() {
		server.stop(0);
		tls.stop(0);
		try {
			tunnel.close();
		} catch (IOException ignored) {
			// already closed
		}
	}

	public static void main(String[] args) {
		BackendServer b = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("[backend] listening on port " + b.getPort() + ", https tunnel on port " + b.tunnel.getLocalPort());
	}

	private static void daemon(Runnable task) {
		Thread t = new Thread(task);
		t.setDaemon(true);
		t.start();
	}

	private void acceptTunnels() {
		while (true) {
			try {
				Socket client = tunnel.accept();
				daemon(() -> relay(client));
			} catch (IOException closed) {
				return;
			}
		}
	}

	/** Answers one CONNECT request and relays its bytes both ways to the HTTPS server. */
	private void relay(Socket client) {
		try (Socket c = client; Socket s = new Socket(InetAddress.getLoopbackAddress(), tls.getAddress().getPort())) {
			InputStream in = c.getInputStream();
			for (int last = 0, b; last != 0x0D0A0D0A; last = (last << 8) | b) { // up to the blank line
				if ((b = in.read()) < 0) {
					return;
				}
			}
			c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
			daemon(() -> copy(in, s));
			copy(s.getInputStream(), c);
		} catch (IOException ended) {
			// either side closed
		}
	}

	private static void copy(InputStream from, Socket to) {
		try {
			from.transferTo(to.getOutputStream());
			to.shutdownOutput();
		} catch (IOException ended) {
			// either side closed
		}
	}

	/** The newest verification code issued for that mobile, or null. */
	public synchronized String lastCode(String mobile) {
		return lastCodes.get(mobile);
	}

	/** The newest stored form of that kind ("endorsement", "cooperation", "member", "feedback"), or null. */
	public synchronized JSONObject lastRecord(String kind) {
		for (int i = records.size() - 1; i >= 0; i--) {
			if (kind.equals(records.get(i).getString("kind"))) {
				return records.get(i);
			}
		}
		return null;
	}

	public synchronized void setUnlockWindowMs(long ms) {
		unlockWindowMs = ms;
	}

	long unlockWindow() {
		return unlockWindowMs != null ? unlockWindowMs : Long.getLong("backend.unlockWindowMs", DAY_MS);
	}

	// ---------------------------------------------------------------- HTTP

	@Override
	public void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.startsWith("/image/file/")) {
				serveFile(ex, path.substring("/image/file/".length()));
				return;
			}
			InputStream picture = path.endsWith(".png") ? getClass().getResourceAsStream(path.substring(1)) : null;
			if (picture != null) { // a seeded picture kept beside seed.json (ads/N.png)
				send(ex, 200, "image/png", picture.readAllBytes());
				return;
			}
			Req r = parse(ex);
			JSONObject answer;
			synchronized (this) {
				answer = answer(r);
			}
			send(ex, answer.getIntValue("status") == 404 ? 404 : 200, "application/json; charset=utf-8",
					answer.toJSONString().getBytes(StandardCharsets.UTF_8));
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		} finally {
			ex.close();
		}
	}

	private synchronized void serveFile(HttpExchange ex, String id) throws IOException {
		byte[] f = files.get(id);
		if (f == null) {
			send(ex, 404, "text/plain", new byte[0]);
		} else {
			send(ex, 200, fileTypes.get(id), f);
		}
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		if (body.length > 0) {
			ex.getResponseBody().write(body);
		}
	}

	private Req parse(HttpExchange ex) throws IOException {
		Req r = new Req();
		r.path = ex.getRequestURI().getPath();
		r.method = ex.getRequestMethod();
		r.host = ex.getRequestHeaders().getFirst("Host");
		if (r.host == null) {
			r.host = "127.0.0.1:" + getPort();
		}
		r.token = ex.getRequestHeaders().getFirst("Token");
		form(ex.getRequestURI().getRawQuery(), r.p);
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		type = type == null ? "" : type;
		Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
		if (type.toLowerCase().startsWith("multipart/form-data") && boundary.find()) {
			multipart(body, boundary.group(1), r);
		} else {
			r.body = new String(body, StandardCharsets.UTF_8);
			if (type.toLowerCase().startsWith("application/x-www-form-urlencoded")) {
				form(r.body, r.p);
			}
		}
		return r;
	}

	private static void form(String s, Map<String, String> into) {
		if (s == null || s.isEmpty()) {
			return;
		}
		for (String pair : s.split("&")) {
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			into.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
		}
	}

	/** Text parts go to r.p, file parts (those with a filename) to r.files. */
	private static void multipart(byte[] body, String boundary, Req r) {
		String s = new String(body, StandardCharsets.ISO_8859_1); // one char per byte
		Pattern name = Pattern.compile(";\\s*name=\"([^\"]*)\"");
		Pattern type = Pattern.compile("(?i)content-type:\\s*([^\\r\\n;]+)");
		for (String part : s.split(Pattern.quote("--" + boundary))) {
			int h = part.indexOf("\r\n\r\n");
			Matcher n = name.matcher(h < 0 ? "" : part.substring(0, h));
			if (!n.find()) {
				continue;
			}
			String head = part.substring(0, h);
			String content = part.substring(h + 4);
			if (content.endsWith("\r\n")) {
				content = content.substring(0, content.length() - 2);
			}
			byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
			if (head.contains("filename=")) {
				Matcher t = type.matcher(head);
				r.files.put(n.group(1), bytes);
				r.fileTypes.put(n.group(1), t.find() ? t.group(1).trim() : "application/octet-stream");
			} else {
				r.p.put(n.group(1), new String(bytes, StandardCharsets.UTF_8));
			}
		}
	}

	/** The envelope for one request: {status, message, data}. */
	private JSONObject answer(Req r) {
		try {
			if (!OPEN.contains(r.path)) {
				r.user = users.get(r.token == null ? null : tokens.get(r.token));
				need(r.user != null, 912, "登录已失效,请重新登录");
			}
			Object data = route(r);
			return obj("status", 0, "message", "", "data", data == null ? "" : data);
		} catch (Refusal e) {
			return obj("status", e.status, "message", e.getMessage(), "data", "");
		}
	}

	// ---------------------------------------------------------------- paths

	private Object route(Req r) {
		User me = r.user;
		switch (r.path) {
		// 注册、登录、账号
		case "/user/exist":
			need(byMobile(req(r, "mobile")) == null, "该手机号已注册");
			return "";
		case "/user/verify": {
			String type = req(r, "type"), mobile = req(r, "mobile");
			need(Arrays.asList("1", "3", "4", "5").contains(type), "验证码类型错误");
			boolean registered = byMobile(mobile) != null;
			if (type.equals("3") || type.equals("4")) {
				need(registered, "该手机号未注册");
			} else {
				need(!registered, "该手机号已注册");
			}
			String code = String.format("%06d", random.nextInt(1000000));
			codes.put(mobile + "/" + type, code);
			lastCodes.put(mobile, code);
			// The code is only printed to standard output and kept for lastCode. No text message
			// is sent to the mobile, unlike the app's real backend, which has to deliver the code
			// to the phone so the user can type it in.
			System.out.println("[backend] code " + code + " for " + mobile + " (type " + type + ")");
			return "";
		}
		case "/user/register": {
			String mobile = req(r, "mobile"), name = req(r, "name");
			need(byMobile(mobile) == null, "该手机号已注册");
			useCode(mobile, "1", r.p.get("code"));
			User u = new User();
			u.id = String.valueOf(users.size() + 1); // users are never removed
			u.mobile = mobile;
			u.realName = name;
			u.nick = name;
			u.hxId = "hx" + u.id;
			u.hxPwd = Long.toHexString(random.nextLong());
			u.groupId = "group" + nextId();
			User inviter = byMobile(r.p.get("inviterMobile"));
			if (inviter != null) {
				inviter.inviteFm += INVITE_FM;
				inviter.fm += INVITE_FM;
			}
			users.put(u.id, u);
			return obj("userId", u.id);
		}
		case "/user/enter": {
			need("2".equals(r.p.get("type")), "不支持的登录方式");
			User u = byMobile(req(r, "mobile"));
			need(u != null, "该手机号未注册");
			need(u.password != null, "请先设置密码");
			need(u.password.equals(r.p.get("password")), "密码错误");
			String token = UUID.randomUUID().toString().replace("-", "");
			tokens.put(token, u.id);
			return obj("userId", u.id, "token", token);
		}
		case "/user/password": {
			String mobile = req(r, "mobile"), password = req(r, "password");
			User u = byMobile(mobile);
			need(u != null, "该手机号未注册");
			useCode(mobile, "3", r.p.get("code"));
			u.password = password;
			return "";
		}
		case "/user/mobile":
			if ("1".equals(r.p.get("step"))) {
				String mobile = req(r, "mobile");
				need(mobile.equals(me.mobile), "原手机号不正确");
				useCode(mobile, "4", r.p.get("code"));
				me.oldMobileChecked = true;
				return "";
			}
			need("2".equals(r.p.get("step")), "参数错误");
			need(me.oldMobileChecked, "请先验证原手机号");
			String newMobile = req(r, "newMobile");
			need(byMobile(newMobile) == null, "该手机号已注册");
			useCode(newMobile, "5", r.p.get("code"));
			me.mobile = newMobile;
			me.oldMobileChecked = false;
			return "";
		case "/user/detail":
			return detail(user(req(r, "userId")), me);
		case "/user/info":
			return detail(byHx(req(r, "huanxinId")), me);
		case "/user/setname":
			self(r, "userId");
			me.nick = req(r, "name");
			return userJson(me, me);
		case "/user/location":
			self(r, "userId");
			me.lng = number(r, "lng");
			me.lat = number(r, "lat");
			return "";
		case "/setting/address":
			me.address = req(r, "address");
			return userJson(me, me);

		// 图片
		case "/image/upload":
			return storeFile(r, "photo1");
		case "/image/face":
			req(r, "index");
			self(r, "userId");
			me.faceUrl = storeFile(r, "face1");
			return me.faceUrl;

		// 供求
		case "/gongqiu/information":
			return "POST".equals(r.method) ? createInfo(r, me) : infoJson(info(req(r, "informationId")), me);
		case "/gongqiu/informations":
			return infoList(r.p.get("type"), null, null, r, me);
		case "/gongqiu/history":
			return infoList(null, req(r, "userId"), null, r, me);
		case "/gongqiu/delete": {
			Info i = info(req(r, "informationId"));
			need(i.ownerId.equals(me.id), "只能删除自己发布的信息");
			infos.remove(i);
			return "";
		}
		case "/search/information":
			return infoList(null, null, req(r, "keyword"), r, me);
		case "/search/user": {
			String key = req(r, "keyword");
			List<User> found = new ArrayList<User>();
			for (User u : users.values()) {
				if (u.realName.contains(key) || u.nick.contains(key)) {
					found.add(u);
				}
			}
			return userList("users", found, r, me);
		}

		// 代言、合作、会员、反馈
		case "/represent/representatives": {
			List<User> newest = new ArrayList<User>(representatives);
			Collections.reverse(newest);
			return userList("representatives", newest, r, me);
		}
		case "/represent/detail": {
			String id = req(r, "representId");
			for (User u : representatives) {
				if (id.equals(u.represent.getString("representId"))) {
					JSONObject o = u.represent.clone();
					o.put("users", Arrays.asList(userJson(u, me)));
					return o;
				}
			}
			throw new Refusal(1, "代言不存在");
		}
		case "/home/cooperation/endorsement": {
			record(r, "endorsement", 3, "name", "phone", "message");
			JSONObject rep = obj("representId", nextId(), "name", r.p.get("name"), "imgUrl", me.faceUrl,
					"desc", r.p.get("message"));
			me.represent = rep;
			representatives.remove(me);
			representatives.add(me);
			return rep;
		}
		case "/home/cooperation/apply":
			return record(r, "cooperation", 3, "name", "phone", "idea");
		case "/setting/member":
			return record(r, "member", 5, "mobile", "brand", "cardID", "legal", "taxNum");
		case "/setting/feedback":
			return record(r, "feedback", 1, "content", "mobile");

		// 共享币
		case "/account/detail":
			return userCount(self(r, "userId"));
		case "/account/sign": {
			String today = day(System.currentTimeMillis());
			need(!today.equals(me.lastSign), "今天已经签到过了");
			me.lastSign = today;
			me.fm += SIGN_FM;
			me.signFm += SIGN_FM;
			return userCount(me);
		}
		case "/account/trade":
			return trade(r, self(r, "fromUserId"));
		case "/account/history": {
			User u = self(r, "userId");
			String type = r.p.get("type");
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (JSONObject t : trades) {
				boolean mine = u.id.equals(t.getString("fromUserId")) || u.id.equals(t.getString("toUserId"));
				if (mine && (empty(type) || "0".equals(type) || type.equals(t.getString("type")))) {
					found.add(0, t);
				}
			}
			return obj("trades", page(found, integer(r, "start", 0), integer(r, "limit", 20)));
		}

		// 广告、通知
		case "/advertisement/pictures":
			return ads;
		case "/advertisement/scan": {
			JSONObject ad = ad(req(r, "adId"));
			String key = me.id + "/" + ad.getString("id") + "/" + day(System.currentTimeMillis());
			int views = adViews.containsKey(key) ? adViews.get(key) : 0;
			int fm = views < ad.getIntValue("daily_visit_max") ? ad.getIntValue("scan_fm") : 0;
			adViews.put(key, views + 1);
			me.fm += fm;
			return obj("scanFm", fm);
		}
		case "/service/ad": {
			JSONArray urls = new JSONArray();
			for (int i = 0; i < ads.size(); i++) {
				urls.add(ads.getJSONObject(i).getString("pic_url"));
			}
			return urls;
		}
		case "/official/notification":
			return obj("reply", 0, "id", "1", "type", "1", "title", "版本通知", "message", "当前版本 " + VERSION,
					"android_version", VERSION, "create_time", time(startedAt), "forbidden", "0");

		// 单车
		case "/bicycle/trip/start":
			return startTrip(r, me);
		case "/bicycle/trip/currenttrip": {
			settleDeducts(me);
			if (me.deductNotice) {
				me.deductNotice = false;
				throw new Refusal(20022, "您上次用车后车辆长时间未被解锁,信用分-10");
			}
			Trip open = openTrip(null, me.id);
			if (open != null) {
				return tripJson(open);
			}
			need(me.credit > 0, 20021, "信用分不足,无法用车");
			return "";
		}
		case "/bicycle/trip/end": {
			String id = req(r, "trip_id");
			Trip t = null;
			for (Trip each : trips) {
				if (each.id.equals(id)) {
					t = each;
				}
			}
			need(t != null && t.userId.equals(me.id), "行程不存在");
			need(!"3".equals(t.status), "行程已结束");
			endTrip(t, req(r, "end_lng"), req(r, "end_lat"));
			return tripJson(t);
		}
		case "/bicycle/repair": {
			String bikeNo = req(r, "bikeno");
			bike(bikeNo);
			JSONObject report = record(r, "repair", 3, "bikeno", "latitude", "longitude");
			Trip open = openTrip(bikeNo, null);
			if (open != null) {
				endTrip(open, r.p.get("longitude"), r.p.get("latitude"));
			}
			return report;
		}
		case "/bicycle/trip/mytrip": {
			settleDeducts(me);
			List<Trip> mine = new ArrayList<Trip>();
			for (Trip t : trips) {
				if (t.userId.equals(me.id)) {
					mine.add(0, t);
				}
			}
			int pageNo = Math.max(1, integer(r, "page", 1)), size = Math.max(1, integer(r, "size", 10));
			JSONArray list = new JSONArray();
			for (Trip t : page(mine, (pageNo - 1) * size, size)) {
				list.add(tripJson(t));
			}
			return obj("total_page", (mine.size() + size - 1) / size, "local_page", pageNo,
					"has_next", pageNo * size < mine.size(), "trip", list);
		}
		default:
			throw new Refusal(404, "没有这个接口: " + r.path);
		}
	}

	// ---------------------------------------------------------------- users and coins

	private JSONObject detail(User u, User asker) {
		JSONObject o = userJson(u, asker);
		o.put("user", userJson(u, asker));
		return o;
	}

	/** An MUser; the chat password only for the user himself. */
	private JSONObject userJson(User u, User asker) {
		JSONObject o = obj("userId", u.id, "realName", u.realName, "mobile", u.mobile, "homeAddress", u.address,
				"credit_score", String.valueOf(u.credit), "distance", distance(asker, u.lat, u.lng), "lng", u.lng,
				"lat", u.lat, "totalFm", u.fm, "huanXinId", u.hxId, "huanXinNickName", u.nick,
				"huanxinGroupId", u.groupId, "represent", u.represent);
		if (u == asker) {
			o.put("huanXinPwd", u.hxPwd);
		}
		return o;
	}

	private JSONObject userList(String key, List<User> found, Req r, User asker) {
		JSONArray list = new JSONArray();
		for (User u : page(found, integer(r, "start", 0), integer(r, "limit", 20))) {
			list.add(userJson(u, asker));
		}
		return obj(key, list);
	}

	private static JSONObject userCount(User u) {
		return obj("totalFm", String.valueOf(u.fm), "signFm", String.valueOf(u.signFm),
				"inviteFm", String.valueOf(u.inviteFm));
	}

	private JSONObject trade(Req r, User from) {
		User to = users.get(r.p.get("toUserId"));
		need(to != null, "收款用户不存在");
		int count = integer(r, "count", 0);
		need(count >= 1, "数量不能小于1");
		need(count <= from.fm, "共享币不足");
		from.fm -= count;
		to.fm += count;
		JSONObject t = obj("tradeId", nextId(), "fromUserId", from.id, "fromName", from.realName, "toUserId", to.id,
				"toName", to.realName, "count", String.valueOf(count), "type", r.p.get("type"),
				"comment", r.p.get("comment"), "createTime", String.valueOf(System.currentTimeMillis()));
		trades.add(t);
		return t;
	}

	/** Stores a form; the first `required` fields must not be empty. */
	private JSONObject record(Req r, String kind, int required, String... fields) {
		JSONObject o = obj("id", nextId(), "kind", kind, "userId", r.user.id,
				"createTime", String.valueOf(System.currentTimeMillis()));
		for (int i = 0; i < fields.length; i++) {
			if (i < required) {
				req(r, fields[i]);
			}
			o.put(fields[i], r.p.get(fields[i]));
		}
		records.add(o);
		return o;
	}

	private String storeFile(Req r, String part) {
		byte[] f = r.files.get(part);
		need(f != null && f.length > 0, "请选择图片");
		String id = nextId();
		files.put(id, f);
		fileTypes.put(id, r.fileTypes.get(part));
		return "http://" + r.host + "/image/file/" + id;
	}

	// ---------------------------------------------------------------- supply and demand

	private JSONObject createInfo(Req r, User me) {
		JSONObject b;
		try {
			b = JSON.parseObject(r.body);
		} catch (JSONException e) {
			b = null;
		}
		need(b != null, "参数错误");
		need(empty(b.getString("userId")) || me.id.equals(b.getString("userId")), "无权操作");
		need(!empty(b.getString("title")), "请输入标题");
		need("1".equals(b.getString("type")) || "2".equals(b.getString("type")), "类型错误");
		Info i = new Info();
		i.id = nextId();
		i.ownerId = me.id;
		i.title = b.getString("title");
		i.desc = b.getString("desc");
		i.type = b.getString("type");
		i.price = b.getString("price");
		i.lat = b.getString("lat");
		i.lng = b.getString("lng");
		i.groupId = "group" + nextId();
		i.created = System.currentTimeMillis();
		JSONArray pictures = b.getJSONArray("pictures");
		for (int k = 0; pictures != null && k < pictures.size(); k++) {
			i.imgUrls.add(pictures.getString(k));
		}
		infos.add(i);
		return infoJson(i, me);
	}

	private JSONObject infoJson(Info i, User asker) {
		User owner = users.get(i.ownerId);
		boolean located = !empty(i.lat) && !empty(i.lng);
		return obj("informationId", i.id, "title", i.title, "desc", i.desc, "type", i.type, "price", i.price,
				"createTime", String.valueOf(i.created), "imgUrls", i.imgUrls, "lat", i.lat, "lng", i.lng,
				"distance", distance(asker, located ? i.lat : owner.lat, located ? i.lng : owner.lng),
				"huanxinGroupId", i.groupId, "owner", userJson(owner, asker));
	}

	/** {"informations": [...]} of the given type, owner and keyword (each when given), newest first. */
	private JSONObject infoList(String type, String ownerId, String key, Req r, User asker) {
		List<Info> found = new ArrayList<Info>();
		for (Info i : infos) {
			boolean keyed = key == null || i.title.contains(key) || (i.desc != null && i.desc.contains(key));
			if ((empty(type) || type.equals(i.type)) && (ownerId == null || ownerId.equals(i.ownerId)) && keyed) {
				found.add(0, i);
			}
		}
		JSONArray list = new JSONArray();
		for (Info i : page(found, integer(r, "start", 0), integer(r, "limit", 20))) {
			list.add(infoJson(i, asker));
		}
		return obj("informations", list);
	}

	// ---------------------------------------------------------------- bikes, trips and credit

	private JSONObject startTrip(Req r, User me) {
		String bikeNo = req(r, "bikeno");
		JSONObject bike = bike(bikeNo);
		need(openTrip(bikeNo, null) == null, "该车辆正在使用中");
		need(openTrip(null, me.id) == null, "您有未结束的行程");
		need(me.credit > 0, 20021, "信用分不足,无法用车");
		// the bike's last trip: unlocked again within the window -> GAIN, else DEDUCT
		Trip last = null;
		for (Trip t : trips) {
			if (t.bikeNo.equals(bikeNo)) {
				last = t;
			}
		}
		long now = System.currentTimeMillis();
		if (last != null && last.change == null) {
			settle(last, now - last.end <= unlockWindow() ? "GAIN" : "DEDUCT");
		}
		Trip t = new Trip();
		t.id = nextId();
		t.userId = me.id;
		t.bikeNo = bikeNo;
		t.password = String.valueOf(1000 + random.nextInt(9000));
		t.status = "1";
		t.start = now;
		t.startLng = r.p.get("start_lng");
		t.startLat = r.p.get("start_lat");
		trips.add(t);
		return obj("trip_id", t.id, "bike_password", t.password, "sponsor_info", sponsor(bike));
	}

	private void endTrip(Trip t, String lng, String lat) {
		t.status = "3";
		t.end = System.currentTimeMillis();
		t.endLng = lng;
		t.endLat = lat;
	}

	/** DEDUCT for the user's ended trips whose window passed with no new start on the bike. */
	private void settleDeducts(User u) {
		long now = System.currentTimeMillis();
		for (Trip t : trips) {
			if (t.userId.equals(u.id) && "3".equals(t.status) && t.change == null && now - t.end > unlockWindow()) {
				settle(t, "DEDUCT");
			}
		}
	}

	private void settle(Trip t, String change) {
		User rider = users.get(t.userId);
		t.change = change;
		t.changeTime = System.currentTimeMillis();
		if (change.equals("GAIN")) {
			rider.credit = Math.min(100, rider.credit + 5);
		} else {
			rider.credit -= 10;
			rider.deductNotice = true;
		}
	}

	/** The open trip on that bike or of that user. */
	private Trip openTrip(String bikeNo, String userId) {
		for (Trip t : trips) {
			if (!"3".equals(t.status) && (t.bikeNo.equals(bikeNo) || t.userId.equals(userId))) {
				return t;
			}
		}
		return null;
	}

	/** Holds the keys of both TripResult and RideTrip. */
	private JSONObject tripJson(Trip t) {
		JSONObject o = obj("t_id", t.id, "b_id", t.bikeNo, "status", t.status, "trip_start_time", time(t.start),
				"trip_start_longitude", t.startLng, "trip_start_latitude", t.startLat,
				"trip_start_address", address(t.startLng, t.startLat), "bike", obj("bikeNo", t.bikeNo),
				"sponsor_info", sponsor(bike(t.bikeNo)));
		if ("3".equals(t.status)) {
			o.put("trip_end_time", time(t.end));
			o.put("trip_end_address", address(t.endLng, t.endLat));
		}
		if (t.change != null) {
			o.put("trip_points_changetype", t.change);
			o.put("trip_points", t.change.equals("GAIN") ? "5" : "-10");
			o.put("trip_points_time", time(t.changeTime));
		}
		return o;
	}

	private static JSONObject sponsor(JSONObject bike) {
		return obj("sponsorName", bike.getString("sponsorName"),
				"sponsorAdImage", bike.getString("sponsorAdImage"));
	}

	// ---------------------------------------------------------------- lookups and helpers

	private User byMobile(String mobile) {
		for (User u : users.values()) {
			if (u.mobile.equals(mobile)) {
				return u;
			}
		}
		return null;
	}

	private User byHx(String hxId) {
		for (User u : users.values()) {
			if (u.hxId.equals(hxId)) {
				return u;
			}
		}
		throw new Refusal(1, "用户不存在");
	}

	private User user(String id) {
		User u = users.get(id);
		need(u != null, "用户不存在");
		return u;
	}

	/** The token user, who must be the one the parameter names (when it names one). */
	private User self(Req r, String param) {
		String id = r.p.get(param);
		need(empty(id) || id.equals(r.user.id), "无权操作");
		return r.user;
	}

	private Info info(String id) {
		for (Info i : infos) {
			if (i.id.equals(id)) {
				return i;
			}
		}
		throw new Refusal(1, "信息不存在");
	}

	private JSONObject bike(String bikeNo) {
		return find(bikes, "bikeNo", bikeNo, "车辆不存在");
	}

	private JSONObject ad(String id) {
		return find(ads, "id", id, "广告不存在");
	}

	private static JSONObject find(JSONArray list, String key, String value, String missing) {
		for (int i = 0; i < list.size(); i++) {
			if (value.equals(list.getJSONObject(i).getString(key))) {
				return list.getJSONObject(i);
			}
		}
		throw new Refusal(1, missing);
	}

	/** Checks and uses up the code issued for that mobile and purpose. */
	private void useCode(String mobile, String type, String code) {
		need(code != null && code.equals(codes.get(mobile + "/" + type)), "验证码错误");
		codes.remove(mobile + "/" + type);
	}

	/** Metres from the asker's last location to (lat, lng), "0" when either is unknown. */
	private static String distance(User asker, String lat, String lng) {
		if (asker == null || empty(asker.lat) || empty(asker.lng) || empty(lat) || empty(lng)) {
			return "0";
		}
		try {
			double la1 = Math.toRadians(Double.parseDouble(asker.lat)), la2 = Math.toRadians(Double.parseDouble(lat));
			double dLa = la2 - la1, dLo = Math.toRadians(Double.parseDouble(lng) - Double.parseDouble(asker.lng));
			double a = Math.pow(Math.sin(dLa / 2), 2) + Math.cos(la1) * Math.cos(la2) * Math.pow(Math.sin(dLo / 2), 2);
			return String.valueOf(Math.round(2 * 6371000 * Math.asin(Math.sqrt(a))));
		} catch (NumberFormatException e) { // an item's coordinates are taken as sent
			return "0";
		}
	}

	private static String address(String lng, String lat) {
		return empty(lng) || empty(lat) ? "" : "经度" + lng + ", 纬度" + lat;
	}

	private static <T> List<T> page(List<T> all, int start, int limit) {
		int from = Math.min(Math.max(start, 0), all.size());
		return new ArrayList<T>(all.subList(from, Math.min(from + Math.max(limit, 0), all.size())));
	}

	private static String req(Req r, String name) {
		String v = r.p.get(name);
		need(!empty(v), "缺少参数 " + name);
		return v.trim();
	}

	/** A required decimal parameter (a coordinate). */
	private static String number(Req r, String name) {
		String v = req(r, name);
		try {
			Double.parseDouble(v);
			return v;
		} catch (NumberFormatException e) {
			throw new Refusal(1, "参数错误 " + name);
		}
	}

	/** A whole-number parameter; def when absent, refused when not a whole number. */
	private static int integer(Req r, String name, int def) {
		String v = r.p.get(name);
		if (empty(v)) {
			return def;
		}
		try {
			return Integer.parseInt(v.trim());
		} catch (NumberFormatException e) {
			throw new Refusal(1, "参数错误 " + name);
		}
	}

	private static void need(boolean ok, String message) {
		need(ok, 1, message);
	}

	private static void need(boolean ok, int status, String message) {
		if (!ok) {
			throw new Refusal(status, message);
		}
	}

	private static boolean empty(String s) {
		return s == null || s.trim().isEmpty();
	}

	/** A JSON object from key, value pairs (null values are left out when written). */
	private static JSONObject obj(Object... kv) {
		JSONObject o = new JSONObject();
		for (int i = 0; i < kv.length; i += 2) {
			o.put((String) kv[i], kv[i + 1]);
		}
		return o;
	}

	private String nextId() {
		return String.valueOf(++seq);
	}

	private static String time(long ms) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms));
	}

	private static String day(long ms) {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(ms));
	}
}
