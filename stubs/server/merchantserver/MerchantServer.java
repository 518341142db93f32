/*
 * Stands in for the merchant server, which cannot be had: a small working replacement on the
 * JDK's HTTP server (127.0.0.1, a free port). Its data lives in memory, loaded at start from
 * seed.json in this folder. Each path the app calls works on that data and answers in the shape
 * the app's code reads (misspelt keys such as stauts, imgage and sevicelist included).
 * The merchant is found by the sid login hands out, or by user_id where a call sends only that
 * (corp/edit from ShopManager sends only the restaurant id). key signatures are not checked.
 */
package merchantserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public class MerchantServer {

	// paths answered without a merchant
	private static final Set<String> OPEN = new HashSet<String>(Arrays.asList("merchant/login",
			"merchant/register", "merchant/sms/send", "merchant/account/changepwd",
			"merchant/about/agreement", "merchant/about/version_update", "merchant/message",
			"merchant/corp/typelist", "merchant/corp/sevice", "merchant/corp/environment",
			"merchant/upload", "merchant/upload/base64", "package/test.apk"));

	private final HttpServer server;
	private final ExecutorService executor;
	private final String base;
	private final JsonObject data;
	private final Map<String, byte[]> images = new HashMap<String, byte[]>();
	private final Random random = new Random();
	private byte[] apk;
	private int seq;

	private MerchantServer(JsonObject seed) throws IOException {
		data = seed;
		seq = seed.get("next_id").getAsInt();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				serve(ex);
			}
		});
		executor = Executors.newCachedThreadPool(new ThreadFactory() {
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "merchant-server");
				t.setDaemon(true);
				return t;
			}
		});
		server.setExecutor(executor);
		base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		resolveTimes(data);
		int c = 0;
		for (JsonElement id : arr("images")) {
			images.put(id.getAsString(), placeholder(Color.getHSBColor(c++ * 0.13f, 0.5f, 0.9f)));
		}
	}

	/** Loads the seed, starts the server and points the app at it (merchant.server). */
	public static MerchantServer start() {
		try {
			InputStream in = MerchantServer.class.getResourceAsStream("/merchantserver/seed.json");
			JsonObject seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))
					.getAsJsonObject();
			in.close();
			MerchantServer ms = new MerchantServer(seed);
			ms.server.start();
			System.setProperty("merchant.server", ms.base);
			return ms;
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public void stop() {
		server.stop(0);
		executor.shutdown();
	}

	public String base() {
		return base;
	}

	/** The data the server keeps (merchants, orders, feedback, sms_codes ...), for tests to read. */
	public JsonObject data() {
		return data;
	}

	// ---- HTTP plumbing ----

	private void serve(HttpExchange ex) throws IOException {
		Object reply;
		try {
			String path = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "");
			Map<String, String> p = new HashMap<String, String>();
			Map<String, byte[]> files = new HashMap<String, byte[]>();
			form(ex.getRequestURI().getRawQuery(), p);
			byte[] body = readAll(ex.getRequestBody());
			String ct = ex.getRequestHeaders().getFirst("Content-Type");
			if (ct != null && ct.toLowerCase().startsWith("multipart/")) {
				multipart(body, ct, p, files);
			} else if (body.length > 0) {
				form(new String(body, StandardCharsets.UTF_8), p);
			}
			synchronized (this) {
				reply = route(path, p, files);
			}
		} catch (Exception e) {
			e.printStackTrace();
			reply = e;
		}
		byte[] out;
		String type;
		int code = 200;
		if (reply instanceof JsonObject) {
			out = reply.toString().getBytes(StandardCharsets.UTF_8);
			type = "application/json; charset=utf-8";
		} else if (reply instanceof String) {
			out = ((String) reply).getBytes(StandardCharsets.UTF_8);
			type = "text/html; charset=utf-8";
		} else if (reply == apk && apk != null) {
			out = apk;
			type = "application/vnd.android.package-archive";
		} else if (reply instanceof byte[]) {
			out = (byte[]) reply;
			type = "image/jpeg";
		} else {
			code = reply == null ? 404 : 500;
			out = (code == 404 ? "not found" : "server error").getBytes(StandardCharsets.UTF_8);
			type = "text/plain";
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, out.length);
		OutputStream os = ex.getResponseBody();
		os.write(out);
		os.close();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			bo.write(buf, 0, n);
		}
		return bo.toByteArray();
	}

	private static void form(String q, Map<String, String> p) {
		if (q == null) return;
		for (String pair : q.split("&")) {
			if (pair.length() == 0) continue;
			int i = pair.indexOf('=');
			String k = i < 0 ? pair : pair.substring(0, i);
			String v = i < 0 ? "" : pair.substring(i + 1);
			p.put(decode(k), decode(v));
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s; // hand-built query with a raw %
		}
	}

	/** Every part goes into files; parts without a file name or binary type also into p. */
	private static void multipart(byte[] body, String ct, Map<String, String> p, Map<String, byte[]> files) {
		Matcher bm = Pattern.compile("boundary=\"?([^\";]+)").matcher(ct);
		if (!bm.find()) return;
		byte[] delim = ("--" + bm.group(1)).getBytes(StandardCharsets.ISO_8859_1);
		byte[] crlf2 = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 >= body.length || (body[start] == '-' && body[start + 1] == '-')) break;
			start += 2;
			int next = indexOf(body, delim, start);
			int headEnd = indexOf(body, crlf2, start);
			if (next < 0 || headEnd < 0) break;
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			byte[] content = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
			Matcher nm = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(head);
			if (nm.find()) {
				String name = nm.group(1);
				files.put(name, content);
				String lower = head.toLowerCase();
				boolean binary = lower.contains("filename=")
						|| (lower.contains("content-type:") && !lower.contains("content-type: text"));
				if (!binary) p.put(name, new String(content, StandardCharsets.UTF_8));
			}
			pos = next;
		}
	}

	private static int indexOf(byte[] a, byte[] b, int from) {
		outer: for (int i = from; i <= a.length - b.length; i++) {
			for (int j = 0; j < b.length; j++) {
				if (a[i + j] != b[j]) continue outer;
			}
			return i;
		}
		return -1;
	}

	// ---- routes ----

	private Object route(String path, Map<String, String> p, Map<String, byte[]> files) throws IOException {
		if (path.startsWith("uploads/")) {
			return images.get(path.substring(8).replaceAll("\\.jpg$", ""));
		}
		if (path.startsWith("detail/")) {
			return detail(path);
		}
		JsonObject m = merchant(path, p);
		if (m == null && !OPEN.contains(path)) {
			return fail("登录已失效，请重新登录");
		}
		String uid = m == null ? "" : s(m, "user_id");
		String id = v(p, "id");
		JsonObject r;
		JsonObject o;
		JsonArray list;
		switch (path) {
		// -- user and account --
		case "merchant/login":
			o = find("merchants", "mobile", v(p, "username"));
			if (o == null || !s(o, "password").equals(v(p, "password"))) {
				return fail("用户名或密码错误");
			}
			if (s(o, "sid").length() == 0) o.addProperty("sid", "sid" + s(o, "user_id") + random.nextInt(100000));
			JsonObject corp = find("corps", "id", s(o, "corp_id"));
			JsonObject user = new JsonObject();
			user.addProperty("user_id", s(o, "user_id"));
			user.addProperty("sid", s(o, "sid"));
			user.addProperty("mobile", s(o, "mobile"));
			user.addProperty("corp_id", s(o, "corp_id"));
			user.addProperty("corp_name", corp == null ? "" : s(corp, "name"));
			user.addProperty("corp_logo", corp == null ? "" : img(s(corp, "logo_imgid")));
			user.addProperty("is_accept_bookseat", s(o, "is_accept_bookseat"));
			r = ok("登录成功");
			r.add("user", user);
			return r;
		case "merchant/sms/send":
			if (!v(p, "mobile").matches("1\\d{10}")) return fail("请输入正确的手机号");
			String code = String.valueOf(100000 + random.nextInt(900000));
			data.getAsJsonObject("sms_codes").addProperty(v(p, "mobile"), code);
			r = ok("验证码已发送");
			r.addProperty("verify_code", code);
			return r;
		case "merchant/register":
			if (!smsOk(v(p, "username"), v(p, "verify_code"))) return fail("验证码错误");
			if (find("merchants", "mobile", v(p, "username")) != null) return fail("该手机号已注册");
			if (v(p, "password").length() == 0) return fail("请输入密码");
			if (!v(p, "password").equals(v(p, "repassword"))) return fail("两次输入的密码不一致");
			o = new JsonObject();
			o.addProperty("user_id", next());
			o.addProperty("mobile", v(p, "username"));
			o.addProperty("password", v(p, "password"));
			o.addProperty("sid", "");
			o.addProperty("corp_id", "0");
			o.addProperty("is_accept_bookseat", "0");
			o.addProperty("alipay_account", "");
			o.addProperty("alipay_name", "");
			arr("merchants").add(o);
			data.getAsJsonObject("sms_codes").remove(v(p, "username"));
			return ok("注册成功");
		case "merchant/account/changepwd":
			o = find("merchants", "mobile", v(p, "mobile"));
			if (o == null) return fail("该手机号未注册");
			if (!smsOk(v(p, "mobile"), v(p, "verify_code"))) return fail("验证码错误");
			if (v(p, "password").length() == 0) return fail("请输入密码");
			if (!v(p, "password").equals(v(p, "repassword"))) return fail("两次输入的密码不一致");
			o.addProperty("password", v(p, "password"));
			data.getAsJsonObject("sms_codes").remove(v(p, "mobile"));
			return ok("密码修改成功");
		// -- settings and about --
		case "merchant/about/agreement":
			r = ok("");
			r.addProperty("content", s(data, "agreement"));
			return r;
		case "merchant/about/feedback":
			if (v(p, "content").trim().length() == 0) return fail("反馈内容不能为空");
			o = new JsonObject();
			o.addProperty("user_id", uid);
			o.addProperty("name", v(p, "name"));
			o.addProperty("content", v(p, "content"));
			o.addProperty("time", time(0));
			arr("feedback").add(o);
			return ok("感谢您的反馈");
		case "merchant/about/version_update":
			r = ok("");
			r.addProperty("version", s(data.getAsJsonObject("version"), "version"));
			r.addProperty("url", base + s(data.getAsJsonObject("version"), "url"));
			r.addProperty("content", s(data.getAsJsonObject("version"), "content"));
			return r;
		case "package/test.apk":
			return apk();
		case "merchant/message":
			r = ok("");
			r.add("messages", arr("messages"));
			return r;
		case "merchant/bookseat/set_accept_bookseat":
			boolean on = v(p, "action").equals("1");
			m.addProperty("is_accept_bookseat", on ? "1" : "0");
			return ok(on ? "已开启接受订座" : "已关闭接受订座");
		// -- orders --
		case "merchant/bookseat/lists":
			// search: kw + type ("1" date, "2" order number, "3" name); lists: start_date..end_date (either may be empty)
			String kw = v(p, "kw");
			String mode = v(p, "type");
			String from = v(p, "start_date");
			String to = v(p, "end_date");
			list = new JsonArray();
			int valid = 0;
			int total = 0;
			for (JsonObject b : owned("bookseats", "user_id", uid)) {
				int arrive = day(s(b, "arrive_time"));
				boolean hit;
				if (mode.equals("1")) hit = arrive == day(kw);
				else if (mode.equals("2")) hit = s(b, "order_no").contains(kw);
				else if (mode.equals("3")) hit = s(b, "name").contains(kw);
				else hit = (from.length() == 0 || arrive >= day(from)) && (to.length() == 0 || arrive <= day(to));
				if (!hit) continue;
				list.add(b);
				total++;
				if (s(b, "status").equals("1")) valid++;
			}
			r = rows(list, "暂无订座订单");
			r.addProperty("total", String.valueOf(total));
			r.addProperty("valid_num", String.valueOf(valid));
			return r;
		case "merchant/bookseat/get":
			o = one("bookseats", "order_no", v(p, "order_no"), uid);
			if (o == null) return fail("订单不存在");
			r = ok("");
			r.add("data", o);
			return r;
		case "merchant/bookseat/comfirm":
			o = one("bookseats", "id", id, uid);
			if (o == null) return fail("订单不存在");
			if (!s(o, "status").equals("0")) return fail("该订单已处理");
			boolean accept = v(p, "action").equals("1");
			o.addProperty("status", accept ? "1" : "2");
			return ok(accept ? "已接受订座" : "已拒绝订座");
		case "merchant/order/groupon":
			list = new JsonArray();
			for (JsonObject g : owned("groupons", "user_id", uid)) {
				if (s(g, "check_time").length() == 0) continue;
				if (v(p, "type").equals("1") && day(s(g, "check_time")) != day(v(p, "kw"))) continue;
				if (v(p, "type").equals("2") && !s(g, "title").contains(v(p, "kw"))) continue;
				list.add(g);
			}
			return rows(list, "暂无团购验证记录");
		case "merchant/order/groupon_checkuse":
			o = one("groupons", "check_code", v(p, "check_code"), uid);
			if (o == null) return fail("验证码不存在");
			if (s(o, "check_time").length() > 0) return fail("该验证码已使用");
			o.addProperty("check_time", time(0));
			income(uid, "团购券验证 " + s(o, "title"), s(o, "money"));
			JsonObject g = new JsonObject();
			g.addProperty("title", s(o, "title"));
			g.addProperty("money", s(o, "money"));
			g.addProperty("image_url", img(s(o, "img_id")));
			r = ok("验证成功");
			r.add("data", g);
			return r;
		case "merchant/order/jiushui":
			list = new JsonArray();
			for (JsonObject j : owned("jiushui", "user_id", uid)) {
				String t = v(p, "type");
				if (t.equals("1") && day(date(j.get("order_time").getAsLong())) != day(v(p, "kw"))) continue;
				if (t.equals("2") && !s(j, "order_no").contains(v(p, "kw"))) continue;
				if (t.equals("3") && !s(j.getAsJsonObject("buyer_info"), "name").contains(v(p, "kw"))) continue;
				list.add(j);
			}
			return rows(list, "暂无酒水订单");
		case "merchant/order/jiushui_action":
			o = one("jiushui", "order_no", v(p, "order_sn"), uid);
			if (o == null) return fail("订单不存在");
			if (o.get("status").getAsInt() != 0) return fail("该订单已处理");
			boolean take = v(p, "type").equals("1");
			o.addProperty("status", take ? 1 : 2);
			if (take) income(uid, "酒水订单 " + s(o, "order_no"), s(o, "total_money"));
			return ok(take ? "已接受订单" : "已拒绝订单");
		// -- customers --
		case "merchant/customer/consume_list":
			list = new JsonArray();
			BigDecimal sum = BigDecimal.ZERO;
			Set<String> cards = new HashSet<String>();
			for (JsonObject c : owned("consumes", "user_id", uid)) {
				if (v(p, "date").length() > 0 && day(s(c, "date_time")) != day(v(p, "date"))) continue;
				JsonObject row = c.deepCopy();
				row.addProperty("date", s(c, "date_time"));
				list.add(row);
				sum = sum.add(new BigDecimal(s(c, "money")));
				cards.add(s(c, "card_no"));
			}
			r = rows(list, "暂无消费记录");
			r.addProperty("number", String.valueOf(cards.size()));
			r.addProperty("total_money", money(sum));
			return r;
		case "merchant/customer/consume_add":
			BigDecimal amount;
			try {
				amount = new BigDecimal(v(p, "money").trim());
			} catch (NumberFormatException e) {
				amount = BigDecimal.ZERO;
			}
			if (amount.signum() <= 0) return fail("请输入正确的消费金额");
			String card = v(p, "card_no").length() > 0 ? v(p, "card_no") : v(p, "mobile");
			if (card.length() == 0) return fail("请输入会员卡号或手机号");
			o = new JsonObject();
			o.addProperty("user_id", uid);
			o.addProperty("card_no", card);
			o.addProperty("mobile", v(p, "mobile"));
			o.addProperty("money", money(amount));
			o.addProperty("date_time", time(0));
			arr("consumes").add(o);
			return ok("消费记录已添加");
		case "merchant/customer/ticket_list":
			list = new JsonArray();
			for (JsonObject t : owned("ticket_uses", "user_id", uid)) {
				if (!s(t, "type").equals(v(p, "type"))) continue;
				if (v(p, "date").length() > 0 && day(s(t, "use_time")) != day(v(p, "date"))) continue;
				list.add(t);
			}
			r = rows(list, "暂无用券记录");
			r.addProperty("number", String.valueOf(list.size()));
			return r;
		// -- wallet --
		case "merchant/account/get_pay_account":
			BigDecimal received = BigDecimal.ZERO;
			for (JsonObject i : incomeRows(uid)) {
				received = received.add(new BigDecimal(s(i, "money")));
			}
			BigDecimal settled = total("settlements", uid, "money");
			o = new JsonObject();
			o.addProperty("total_consume", money(received));
			o.addProperty("has_settle", money(settled));
			o.addProperty("wait_settle", money(received.subtract(settled)));
			o.addProperty("alipay_account", s(m, "alipay_account"));
			o.addProperty("wechat_pay", s(m, "wechat_pay"));
			r = ok("");
			r.add("data", o);
			return r;
		case "merchant/paytool/bind":
			if (s(m, "alipay_account").length() > 0) return fail("已绑定支付宝账号");
			if (v(p, "account").length() == 0 || v(p, "realname").length() == 0) return fail("请填写完整的账号信息");
			m.addProperty("alipay_account", v(p, "account"));
			m.addProperty("alipay_name", v(p, "realname"));
			return ok("绑定成功");
		case "common/sms/pay_account":
			String key = "vk" + next();
			String vcode = String.valueOf(100000 + random.nextInt(900000));
			o = new JsonObject();
			o.addProperty("user_id", uid);
			o.addProperty("code", vcode);
			o.addProperty("checked", false);
			data.getAsJsonObject("pay_codes").add(key, o);
			r = ok("验证码已发送");
			r.addProperty("verify_key", key);
			r.addProperty("verify_code", vcode);
			return r;
		case "common/sms/pay_account_checkcode":
			o = data.getAsJsonObject("pay_codes").getAsJsonObject(v(p, "verify_key"));
			if (o == null || !s(o, "user_id").equals(uid)) return fail("请先获取验证码");
			if (!s(o, "code").equals(v(p, "verify_code"))) return fail("验证码错误");
			o.addProperty("checked", true);
			return ok("验证成功");
		case "merchant/account/set_pay_account":
			o = data.getAsJsonObject("pay_codes").getAsJsonObject(v(p, "verify_key"));
			if (o == null || !s(o, "user_id").equals(uid) || !o.get("checked").getAsBoolean()) {
				return fail("短信验证未通过");
			}
			if (v(p, "pay_account").length() == 0) return fail("请填写支付宝账号");
			m.addProperty("alipay_account", v(p, "pay_account"));
			m.addProperty("alipay_name", v(p, "pay_name"));
			data.getAsJsonObject("pay_codes").remove(v(p, "verify_key"));
			return ok("收款账号设置成功");
		case "merchant/income/index":
			list = new JsonArray();
			BigDecimal income = BigDecimal.ZERO;
			for (JsonObject i : incomeRows(uid)) {
				if (!s(i, "time").replace("-", "").startsWith(v(p, "month"))) continue;
				list.add(i);
				income = income.add(new BigDecimal(s(i, "money")));
			}
			r = ok("");
			r.addProperty("total_money", income.doubleValue());
			if (list.size() > 0) r.add("data", list);
			return r;
		case "merchant/clearing/index":
			list = new JsonArray();
			for (JsonObject c : owned("settlements", "user_id", uid)) {
				list.add(c);
			}
			r = ok("");
			if (list.size() > 0) r.add("data", list);
			return r;
		// -- menu --
		case "merchant/menu/categroy_list":
			list = new JsonArray();
			for (JsonObject c : owned("categories", "buser_id", uid)) {
				list.add(c);
			}
			r = ok("");
			r.add("data", list);
			return r;
		case "merchant/menu/cate2menu":
			list = new JsonArray();
			String sale = v(p, "status").equals("2") ? "0" : "1";
			for (JsonObject d : owned("dishes", "user_id", uid)) {
				if (s(d, "cate_id").equals(v(p, "cate_id")) && s(d, "on_sale").equals(sale)) list.add(dish(d));
			}
			r = ok("");
			r.add("data", list);
			return r;
		case "merchant/menu/category_remove":
			o = one("categories", "id", id, uid);
			if (o == null) return fail("分类不存在");
			arr("categories").remove(o);
			for (JsonObject d : owned("dishes", "cate_id", id)) {
				arr("dishes").remove(d);
			}
			return ok("分类已删除");
		case "merchant/menu/set_specialty":
			o = one("dishes", "id", id, uid);
			if (o == null) return fail("菜品不存在");
			boolean set = v(p, "action").equals("1");
			o.addProperty("is_specialty", set ? "1" : "0");
			return ok(set ? "已设为招牌菜" : "已取消招牌菜");
		case "merchant/menu/sale_action":
			o = one("dishes", "id", id, uid);
			if (o == null) return fail("菜品不存在");
			boolean up = v(p, "action").equals("1");
			o.addProperty("on_sale", up ? "1" : "0");
			return ok(up ? "菜品已上架" : "菜品已下架");
		case "merchant/menu/create":
		case "merchant/menu/edit":
			boolean create = path.endsWith("create");
			if (one("categories", "id", v(p, "cate_id"), uid) == null) return fail("分类不存在");
			if (v(p, "name").length() == 0 || v(p, "price").length() == 0) return fail("请填写菜名和价格");
			if (create) {
				o = new JsonObject();
				o.addProperty("id", next());
				o.addProperty("user_id", uid);
				o.addProperty("is_specialty", "0");
				o.addProperty("on_sale", "1");
				arr("dishes").add(o);
			} else {
				o = one("dishes", "id", id, uid);
				if (o == null) return fail("菜品不存在");
			}
			copy(p, o, "cate_id", "img_id", "name", "price", "unit");
			r = ok(create ? "菜品已添加" : "菜品已修改");
			r.add("data", dish(o));
			return r;
		case "merchant/menu/remove":
			o = one("dishes", "id", id, uid);
			if (o == null) return fail("菜品不存在");
			arr("dishes").remove(o);
			return ok("菜品已删除");
		case "merchant/menu/categroy_create":
		case "merchant/menu/categroy_edit":
			if (v(p, "name").length() == 0) return fail("请输入分类名称");
			if (path.endsWith("create")) {
				o = new JsonObject();
				o.addProperty("id", next());
				o.addProperty("buser_id", uid);
				o.addProperty("corp_id", s(m, "corp_id"));
				o.addProperty("sort_order", String.valueOf(owned("categories", "buser_id", uid).size() + 1));
				o.addProperty("created", now());
				arr("categories").add(o);
			} else {
				o = one("categories", "id", id, uid);
				if (o == null) return fail("分类不存在");
			}
			copy(p, o, "name", "weekdays");
			r = ok(path.endsWith("create") ? "分类已添加" : "分类已修改");
			r.add("data", o);
			return r;
		// -- images --
		case "merchant/upload":
		case "merchant/upload/base64":
			byte[] bytes = path.endsWith("base64") ? Base64.getMimeDecoder().decode(v(p, "image")) : files.get("image");
			if (bytes == null || bytes.length == 0) return fail("上传图片失败");
			String imgId = next();
			images.put(imgId, bytes);
			o = new JsonObject();
			o.addProperty("id", imgId);
			o.addProperty("user_id", uid);
			o.addProperty("size", bytes.length);
			arr("uploads").add(o);
			JsonObject im = new JsonObject();
			im.addProperty("id", imgId);
			im.addProperty("url", img(imgId));
			r = ok("上传成功");
			r.add("imgage", im);
			return r;
		// -- marketing --
		case "merchant/ticket/lists":
		case "merchant/activity/promotion_list":
			boolean tk = path.endsWith("lists");
			list = new JsonArray();
			for (JsonObject t : owned(tk ? "tickets" : "promotions", "user_id", uid)) {
				JsonObject row = tk ? ticket(t) : promotion(t);
				if (s(row, "status").equals(v(p, "status"))) list.add(row);
			}
			return rows(list, tk ? "未找到相关券信息" : "未找到相关促销信息");
		case "merchant/ticket/get":
		case "merchant/activity/promotion_info":
			tk = path.endsWith("get");
			o = one(tk ? "tickets" : "promotions", "id", id, uid);
			if (o == null) return fail(tk ? "优惠券不存在" : "促销不存在");
			r = ok("");
			r.add("data", tk ? ticket(o) : promotion(o));
			return r;
		case "merchant/ticket/add":
		case "merchant/ticket/update":
		case "merchant/activity/promotion_pub":
		case "merchant/activity/promotion_edit":
			tk = path.startsWith("merchant/ticket");
			if (v(p, "title").length() == 0) return fail("请输入标题");
			if (path.endsWith("add") || path.endsWith("pub")) {
				o = new JsonObject();
				o.addProperty("id", next());
				o.addProperty("user_id", uid);
				o.addProperty("cancelled", false);
				if (tk) o.addProperty("start_time", date(now() + 86400)); // goes live the next day
				arr(tk ? "tickets" : "promotions").add(o);
			} else {
				o = one(tk ? "tickets" : "promotions", "id", id, uid);
				if (o == null) return fail(tk ? "优惠券不存在" : "促销不存在");
			}
			if (tk) copy(p, o, "type", "img_id", "title", "number", "end_time", "use_rule", "warm_tips", "face_value", "dishes");
			else copy(p, o, "img", "title", "start_time", "end_time", "content");
			return ok(path.endsWith("add") || path.endsWith("pub") ? "发布成功" : "修改成功");
		case "merchant/ticket/cancel":
		case "merchant/ticket/remove":
		case "merchant/activity/promotion_cancel":
		case "merchant/activity/promotion_remove":
			tk = path.startsWith("merchant/ticket");
			o = one(tk ? "tickets" : "promotions", "id", id, uid);
			if (o == null) return fail("删除失败");
			if (path.endsWith("cancel")) {
				o.addProperty("cancelled", true);
				return ok("已取消");
			}
			arr(tk ? "tickets" : "promotions").remove(o);
			return ok("已删除");
		// -- restaurant --
		case "merchant/corp":
			list = new JsonArray();
			for (JsonObject c : owned("corps", "user_id", uid)) {
				JsonObject row = c.deepCopy();
				row.addProperty("logo_url", img(s(c, "logo_imgid")));
				list.add(row);
			}
			r = ok("");
			r.add("corp", list);
			return r;
		case "merchant/corp/add":
			if (v(p, "name").length() == 0) return stauts(0, "请输入餐厅名称", null);
			if (!s(m, "corp_id").equals("0") && find("corps", "id", s(m, "corp_id")) != null) {
				return stauts(0, "您已添加过餐厅", null);
			}
			o = new JsonObject();
			o.addProperty("id", next());
			o.addProperty("user_id", uid);
			o.addProperty("status", "0"); // awaiting the platform's review
			corp(p, o);
			arr("corps").add(o);
			m.addProperty("corp_id", s(o, "id"));
			return stauts(1, "提交成功，请等待审核", o);
		case "merchant/corp/edit":
			o = find("corps", "id", id);
			if (o == null) return stauts(0, "餐厅不存在", null);
			corp(p, o);
			return stauts(1, "修改成功", o);
		case "merchant/corp/get_edit_by_id":
			o = one("corps", "id", id, uid);
			if (o == null) return fail("餐厅不存在");
			JsonObject c = o.deepCopy();
			c.addProperty("discountexplain", s(o, "discount_explain"));
			c.addProperty("img", s(o, "logo_imgid"));
			c.addProperty("logo_url", img(s(o, "logo_imgid")));
			JsonArray urls = new JsonArray();
			for (String e : s(o, "environment_img").split(",")) {
				if (e.length() > 0) urls.add(img(e));
			}
			c.add("environment_img_urls", urls);
			c.addProperty("corptype_text", names("typelist", "property_name", s(o, "corptype")));
			c.addProperty("speserv_text", names("sevicelist", "name", s(o, "speserv")));
			c.addProperty("environ_text", names("environment", "name", s(o, "environ")));
			r = ok("");
			r.add("corp", c);
			return r;
		case "merchant/corp/typelist":
		case "merchant/corp/sevice":
		case "merchant/corp/environment":
			String k = path.endsWith("typelist") ? "typelist" : path.endsWith("sevice") ? "sevicelist" : "environment";
			r = ok("");
			r.add(k, arr(k));
			return r;
		default:
			return null;
		}
	}

	// ---- helpers ----

	private JsonObject merchant(String path, Map<String, String> p) {
		String sid = v(p, "sid");
		String uid = v(p, "user_id");
		if (sid.length() > 0) return find("merchants", "sid", sid);
		if (uid.length() > 0 && !uid.equals("0")) return find("merchants", "user_id", uid);
		JsonObject corp = path.equals("merchant/corp/edit") ? find("corps", "id", v(p, "id")) : null;
		return corp == null ? null : find("merchants", "user_id", s(corp, "user_id"));
	}

	private boolean smsOk(String mobile, String code) {
		String sent = s(data.getAsJsonObject("sms_codes"), mobile);
		return sent.length() > 0 && sent.equals(code);
	}

	private void income(String uid, String title, String amount) {
		JsonObject o = new JsonObject();
		o.addProperty("user_id", uid);
		o.addProperty("title", title);
		o.addProperty("time", time(0));
		o.addProperty("money", amount);
		arr("income").add(o);
	}

	/** The merchant's income, newest first: the income rows (group-buy checks, drink orders) and the consumption records. */
	private List<JsonObject> incomeRows(String uid) {
		List<JsonObject> out = owned("income", "user_id", uid);
		for (JsonObject c : owned("consumes", "user_id", uid)) {
			JsonObject o = new JsonObject();
			o.addProperty("title", "会员消费 " + s(c, "card_no"));
			o.addProperty("time", s(c, "date_time"));
			o.addProperty("money", s(c, "money"));
			out.add(o);
		}
		out.sort((a, b) -> s(b, "time").compareTo(s(a, "time")));
		return out;
	}

	private void corp(Map<String, String> p, JsonObject o) {
		copy(p, o, "name", "address", "phone", "hours", "discount", "discount_explain", "logo_imgid",
				"environment_img", "corptype", "speserv", "environ", "reccooks", "rooms", "content");
	}

	private JsonObject stauts(int st, String msg, JsonObject corp) {
		JsonObject r = new JsonObject();
		r.addProperty("stauts", st);
		r.addProperty("msg", msg);
		if (corp != null) {
			JsonObject c = new JsonObject();
			c.addProperty("id", s(corp, "id"));
			c.addProperty("corp_name", s(corp, "name"));
			c.addProperty("corp_logo", img(s(corp, "logo_imgid")));
			r.add("corp", c);
		}
		return r;
	}

	private JsonObject dish(JsonObject d) {
		JsonObject o = d.deepCopy();
		o.addProperty("image_url", img(s(d, "img_id")));
		return o;
	}

	private JsonObject ticket(JsonObject t) {
		JsonObject o = t.deepCopy();
		o.addProperty("status", state(t));
		o.addProperty("image_url", img(s(t, "img_id")));
		o.addProperty("detail_url", base + "detail/ticket/" + s(t, "id") + ".html");
		return o;
	}

	private JsonObject promotion(JsonObject t) {
		JsonObject o = t.deepCopy();
		o.addProperty("status", state(t));
		o.addProperty("img_url", img(s(t, "img")));
		o.addProperty("detail_url", base + "detail/promotion/" + s(t, "id") + ".html");
		return o;
	}

	/** "0" not started, "1" running, "2" ended (or cancelled), from the dates. */
	private String state(JsonObject t) {
		int today = day(date(now()));
		int start = day(s(t, "start_time"));
		int end = day(s(t, "end_time"));
		if (t.has("cancelled") && t.get("cancelled").getAsBoolean()) return "2";
		if (end > 0 && today > end) return "2";
		if (start > 0 && today < start) return "0";
		return "1";
	}

	private Object detail(String path) {
		Matcher mt = Pattern.compile("detail/(ticket|promotion)/(\\w+)\\.html").matcher(path);
		if (!mt.matches()) return null;
		boolean tk = mt.group(1).equals("ticket");
		JsonObject o = find(tk ? "tickets" : "promotions", "id", mt.group(2));
		if (o == null) return null;
		JsonObject v = tk ? ticket(o) : promotion(o);
		String body = tk ? s(o, "use_rule") + "<br>" + s(o, "warm_tips") : s(o, "content");
		return "<html><head><meta charset=\"utf-8\"><title>" + esc(s(o, "title")) + "</title></head><body>"
				+ "<h1>" + esc(s(o, "title")) + "</h1><img src=\"" + (tk ? s(v, "image_url") : s(v, "img_url")) + "\">"
				+ "<p>" + esc(s(o, "start_time")) + " - " + esc(s(o, "end_time")) + "</p><p>"
				+ esc(body).replace("&lt;br&gt;", "<br>") + "</p></body></html>";
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private String names(String coll, String field, String ids) {
		List<String> out = new ArrayList<String>();
		for (String i : ids.split(",")) {
			JsonObject o = find(coll, "id", i);
			if (o != null) out.add(s(o, field));
		}
		return String.join(",", out);
	}

	private BigDecimal total(String coll, String uid, String field) {
		BigDecimal sum = BigDecimal.ZERO;
		for (JsonObject o : owned(coll, "user_id", uid)) {
			sum = sum.add(new BigDecimal(s(o, field)));
		}
		return sum;
	}

	/** Lists answer status 1 with rows, or status 0 and the message when there are none. */
	private static JsonObject rows(JsonArray list, String empty) {
		JsonObject r = list.size() > 0 ? ok("") : fail(empty);
		r.add("data", list);
		return r;
	}

	private static JsonObject ok(String msg) {
		JsonObject r = new JsonObject();
		r.addProperty("status", 1);
		r.addProperty("msg", msg);
		return r;
	}

	private static JsonObject fail(String msg) {
		JsonObject r = ok(msg);
		r.addProperty("status", 0);
		return r;
	}

	private JsonArray arr(String name) {
		return data.getAsJsonArray(name);
	}

	private JsonObject find(String coll, String key, String val) {
		for (JsonElement e : arr(coll)) {
			if (s(e.getAsJsonObject(), key).equals(val)) return e.getAsJsonObject();
		}
		return null;
	}

	/** The item of coll with key = val that belongs to merchant uid. */
	private JsonObject one(String coll, String key, String val, String uid) {
		String owner = coll.equals("categories") ? "buser_id" : "user_id";
		for (JsonObject o : owned(coll, owner, uid)) {
			if (s(o, key).equals(val)) return o;
		}
		return null;
	}

	private List<JsonObject> owned(String coll, String key, String val) {
		List<JsonObject> out = new ArrayList<JsonObject>();
		for (JsonElement e : arr(coll)) {
			if (s(e.getAsJsonObject(), key).equals(val)) out.add(e.getAsJsonObject());
		}
		return out;
	}

	private static void copy(Map<String, String> p, JsonObject o, String... keys) {
		for (String k : keys) {
			if (p.containsKey(k)) o.addProperty(k, p.get(k));
		}
	}

	private static String s(JsonObject o, String k) {
		JsonElement e = o == null ? null : o.get(k);
		return e == null || e.isJsonNull() || !e.isJsonPrimitive() ? "" : e.getAsString();
	}

	private static String v(Map<String, String> p, String k) {
		String s = p.get(k);
		return s == null ? "" : s;
	}

	private String next() {
		return String.valueOf(++seq);
	}

	private String img(String id) {
		return id.length() == 0 ? "" : base + "uploads/" + id + ".jpg";
	}

	private static String money(BigDecimal b) {
		return b.setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	private static long now() {
		return System.currentTimeMillis() / 1000;
	}

	private static String date(long sec) {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date(sec * 1000));
	}

	private static String time(long offsetSec) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date((now() + offsetSec) * 1000));
	}

	/** yyyyMMdd of the first date in s (2024-5-1, 2024/05/01, 2024年5月1日 ...), or -1. */
	private static int day(String s) {
		Matcher mt = Pattern.compile("(\\d{4})\\D{0,2}(\\d{1,2})\\D{0,2}(\\d{1,2})").matcher(s);
		if (!mt.find()) return -1;
		return Integer.parseInt(mt.group(1)) * 10000 + Integer.parseInt(mt.group(2)) * 100
				+ Integer.parseInt(mt.group(3));
	}

	/** Seed times are relative: "@now-600" = epoch seconds, "@date+3 18:30" = a date text. */
	private static void resolveTimes(JsonElement e) {
		if (e.isJsonObject()) {
			for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) {
				JsonElement r = resolved(en.getValue());
				if (r != null) en.setValue(r);
				else resolveTimes(en.getValue());
			}
		} else if (e.isJsonArray()) {
			JsonArray a = e.getAsJsonArray();
			for (int i = 0; i < a.size(); i++) {
				JsonElement r = resolved(a.get(i));
				if (r != null) a.set(i, r);
				else resolveTimes(a.get(i));
			}
		}
	}

	private static JsonElement resolved(JsonElement e) {
		if (!e.isJsonPrimitive() || !e.getAsJsonPrimitive().isString()) return null;
		Matcher mt = Pattern.compile("@(now|date)([+-]\\d+)?(.*)").matcher(e.getAsString());
		if (!mt.matches()) return null;
		long n = mt.group(2) == null ? 0 : Long.parseLong(mt.group(2).replace("+", ""));
		if (mt.group(1).equals("now")) return new JsonPrimitive(now() + n);
		return new JsonPrimitive(date(now() + n * 86400) + mt.group(3));
	}

	private static byte[] placeholder(Color color) throws IOException {
		BufferedImage bi = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 32; x++) {
			for (int y = 0; y < 32; y++) {
				bi.setRGB(x, y, color.getRGB());
			}
		}
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		ImageIO.write(bi, "jpg", bo);
		return bo.toByteArray();
	}

	/** A small zip of a few KB standing for the new version's APK. */
	private byte[] apk() throws IOException {
		if (apk == null) {
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			ZipOutputStream zip = new ZipOutputStream(bo);
			// The manifest entry is plain text and the dex entry is 4096 seeded random bytes, with
			// no signing entries, so unlike a real release APK this archive cannot be installed;
			// it only gives the download a body whose bytes depend on nothing but the version
			// text.
			zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
			zip.write(("<manifest package=\"com.drabelio.drabelio_b\" android:versionName=\""
					+ s(data.getAsJsonObject("version"), "version") + "\"/>").getBytes(StandardCharsets.UTF_8));
			zip.putNextEntry(new ZipEntry("classes.dex"));
			byte[] filler = new byte[4096];
			new Random(7).nextBytes(filler);
			zip.write(filler);
			zip.close();
			apk = bo.toByteArray();
		}
		return apk;
	}
}
