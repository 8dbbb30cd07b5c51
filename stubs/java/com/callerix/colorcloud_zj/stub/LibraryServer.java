// Stands in for the app's two servers: the "Cloud" server (HttpUrls.http, paths under /Cloud) and the library server
// (HttpUrls.http_lib). One JDK HttpServer on 127.0.0.1 answers from an in-memory library seeded from stubs/library.json.
package com.callerix.colorcloud_zj.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class LibraryServer {
	static class Reader {
		String rdid, name, sex, card, phone, password, libcode, postaddr, idCard, occupation, education, avatar;
		int maxmBorrownum, maxDay, yearnum, monthnum, daynum;
	}
	static class Book { String isbn, title, author, publisher, pubdate, summary; }
	static class Loan { String barcode, isbn, rdid, lenddate, retrivedate; boolean drift; }
	static class Store { String store_code, store_name, libcode, contact, tel, address, mapxy; }
	static class Holding { String isbn, store; int count; }
	static class Review { String id, isbn, rdid, review, create_time; Set<String> zan = new LinkedHashSet<String>(); }
	static class Lib { String province, libcode, name; }
	static class Data {
		String latestVersion, versionMessage;
		List<Lib> libs;
		Map<String, String> modules;
		Reader newReader;
		List<Reader> readers;
		List<Book> books;
		List<Loan> loans;
		List<Store> stores;
		List<Holding> holdings;
		List<Review> reviews;
		Map<String, Set<String>> favorites = new HashMap<String, Set<String>>();
	}

	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	private static final Charset UTF8 = Charset.forName("UTF-8"), RAW = Charset.forName("ISO-8859-1");
	private Data d;
	private final Map<String, String> smsCodes = new HashMap<String, String>();
	private final Map<String, byte[]> avatars = new HashMap<String, byte[]>();
	private final List<Map<String, String>> feedback = new ArrayList<Map<String, String>>();
	private final Random random = new Random();
	private int avatarSeq;
	private HttpServer server;

	/** Loads the library from the file named by -Dcolorcloud.library (default stubs/library.json) and serves it. */
	public static LibraryServer start(int port) {
		try {
			final LibraryServer s = new LibraryServer();
			s.reset();
			s.server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
			s.server.createContext("/", ex -> s.handle(ex));
			s.server.start();
			return s;
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Forgets every change made while running: the library is read again from its file. */
	public synchronized void reset() throws IOException {
		String file = System.getProperty("colorcloud.library", "stubs/library.json");
		d = GSON.fromJson(new String(Files.readAllBytes(Paths.get(file)), UTF8), Data.class);
		smsCodes.clear();
		avatars.clear();
		feedback.clear();
	}

	/** The SMS code last sent to the phone, as its owner reads it, or null. */
	public synchronized String sentCode(String mobile) {
		return smsCodes.get(mobile);
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public String base() {
		return "http://127.0.0.1:" + port();
	}

	public void stop() {
		server.stop(0);
	}

	/** Points the app's HttpUrls (read from these properties) at this server. */
	public void pointAppHere() {
		System.setProperty("colorcloud.http", base() + "/Cloud");
		System.setProperty("colorcloud.http_lib", base());
		System.setProperty("colorcloud.update_url", base() + "/TYSC/ss/app/yuedu.apk");
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			Map<String, String> p = new HashMap<String, String>();
			Map<String, byte[]> files = new HashMap<String, byte[]>();
			form(ex.getRequestURI().getRawQuery(), p);
			byte[] body = readAll(ex.getRequestBody());
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.toLowerCase().startsWith("multipart/")) {
				multipart(body, type.replaceAll(".*boundary=\"?([^\";]+).*", "$1"), p, files);
			} else {
				form(new String(body, UTF8), p);
			}
			String data = p.get("data");
			if (data != null && data.trim().startsWith("{")) {
				for (Map.Entry<String, JsonElement> e : JsonParser.parseString(data).getAsJsonObject().entrySet()) {
					if (e.getValue().isJsonPrimitive()) p.put(e.getKey(), e.getValue().getAsString());
				}
			}
			Object out;
			synchronized (this) {
				out = route(ex.getRequestURI().getPath(), p, files);
			}
			if (out == null) {
				send(ex, 404, "text/plain", "not found".getBytes(UTF8));
			} else if (out instanceof Object[]) {
				send(ex, 200, (String) ((Object[]) out)[0], (byte[]) ((Object[]) out)[1]);
			} else {
				send(ex, 200, "application/json;charset=UTF-8", GSON.toJson(out).getBytes(UTF8));
			}
		} catch (Exception e) {
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(UTF8));
		} finally {
			ex.close();
		}
	}

	private Object route(String path, Map<String, String> p, Map<String, byte[]> files) throws IOException {
		if (path.startsWith("/covers/") && path.endsWith(".png")) {
			Book b = book(path.substring(8, path.length() - 4));
			// Covers here are plain 60×80 PNGs in one colour taken from the ISBN's hash, not real
			// cover pictures.
			return b == null ? null : raw("image/png", png(b.isbn.hashCode() & 0xffffff));
		}
		if (path.startsWith("/Cloud/upload/avatar/")) {
			byte[] a = avatars.get(path.substring(21).replaceAll("\\..*", ""));
			return a == null ? null : raw(a.length > 0 && a[0] == (byte) 0x89 ? "image/png" : "image/jpeg", a);
		}
		Reader r;
		switch (path) {
		case "/TYSC/ss/app/yuedu.apk":
			// The download here is 16 KB of zero bytes, not an installable package.
			return raw("application/vnd.android.package-archive", new byte[16 * 1024]);
		case "/onelib/f/search/biblios":
			return raw("text/html;charset=UTF-8", bookCity().getBytes(UTF8));
		case "/device/reader.do":
			r = reader(p.get("rdid"));
			if (r == null) return msg("读者不存在");
			if (!r.password.equals(p.get("password"))) return msg("密码错误");
			int lend = lendnum(r);
			return ok("rdid", r.rdid, "name", r.name, "sex", r.sex, "libcode", r.libcode,
					"brrownum", s(r.maxmBorrownum - lend), "lendnum", s(lend), "maxmBorrownum", s(r.maxmBorrownum),
					"maxDay", s(r.maxDay), "yearnum", s(r.yearnum), "monthnum", s(r.monthnum), "daynum", s(r.daynum));
		case "/device/module.do":
			String module = d.modules.get(p.get("libcode"));
			return module == null ? msg("该馆暂未开通功能模块") : ok("module", module);
		case "/device/validmsg.do":
			String mobile = p.get("mobile");
			if (mobile == null || !mobile.matches("\\d{11}")) return code("0", "手机号码格式不正确");
			if (reader(mobile) != null) return code("0", "该手机号已注册");
			// This sends no SMS: the code is only kept for sentCode and also returned in the reply
			// as validCode.
			smsCodes.put(mobile, String.format("%06d", random.nextInt(1000000)));
			return m("code", "1", "message", "验证码已发送", "validCode", smsCodes.get(mobile));
		case "/device/register.do":
			return register(p);
		case "/device/mdpass.do":
			r = reader(p.get("rdid"));
			if (r == null) return code("0", "读者不存在");
			if (!r.password.equals(p.get("oldPass"))) return code("0", "原密码错误");
			if (blank(p.get("newPass"))) return code("0", "新密码不能为空");
			r.password = p.get("newPass");
			return code("1", "密码修改成功");
		case "/device/loan-work.do":
		case "/device/loan-work2.do":
			r = reader(p.get("reader"));
			if (r == null) return msg("读者不存在");
			List<Object> books = new ArrayList<Object>();
			for (Loan l : d.loans) {
				if (l.drift == path.endsWith("2.do") && l.rdid.equals(r.rdid) && current(l) != "2".equals(p.get("type"))) {
					books.add(bookJson(book(l.isbn), l));
				}
			}
			return ok("book", books);
		case "/device/book-transfer.do":
		case "/device/book-transfer2.do":
			return transfer(p.get("to"), p.get("barcode"), path.endsWith("2.do"));
		case "/device/lib-store.do":
			if (lib(p.get("libcode")) == null) return msg("图书馆不存在");
			List<Store> stores = new ArrayList<Store>();
			for (Store st : d.stores) if (st.libcode.equals(p.get("libcode"))) stores.add(st);
			return ok("stores", stores);
		case "/device/biblios!can.do":
			return biblios(reader(p.get("rdid")), p.get("store_code"), book(p.get("isbn")));
		case "/Cloud/device/central-lib.do":
			return ok("libs", d.libs);
		case "/Cloud/device/version.do":
			return msg(newer(d.latestVersion, p.get("version")) ? d.versionMessage : "");
		case "/Cloud/device/reader-info!personal.do":
			r = reader(p.get("reader"));
			if (r == null) return msg("读者不存在");
			return ok("reader", m("postaddr", r.postaddr, "phone", r.phone, "avatar", r.avatar == null ? "" : r.avatar));
		case "/Cloud/device/reader-info!avatar.do":
			r = reader(p.get("code"));
			if (r == null) return msg("读者不存在");
			byte[] image = files.get("avatar");
			if (image == null || image.length == 0) return msg("请选择头像图片");
			avatars.put(r.rdid, image);
			r.avatar = "/upload/avatar/" + r.rdid + ".jpg?v=" + (++avatarSeq);
			return msg("success");
		case "/Cloud/device/review!mine.do":
			r = reader(p.get("reader"));
			if (r == null) return msg("读者不存在");
			List<Object> mine = new ArrayList<Object>();
			for (Review v : d.reviews) {
				if (v.rdid.equals(r.rdid)) {
					mine.add(m("name", book(v.isbn).title, "review", v.review, "create_time", v.create_time, "zan_count", v.zan.size()));
				}
			}
			return ok("reviews", mine);
		case "/Cloud/device/review!list.do":
			if (book(p.get("isbn")) == null) return msg("未找到该图书");
			r = reader(p.get("reader"));
			List<Object> list = new ArrayList<Object>();
			for (Review v : d.reviews) {
				if (!v.isbn.equals(p.get("isbn"))) continue;
				Reader w = reader(v.rdid);
				list.add(m("id", v.id, "nickname", w.name, "avatar", w.avatar == null ? "" : w.avatar, "review", v.review,
						"create_time", v.create_time, "zan_count", v.zan.size(), "zan", r != null && v.zan.contains(r.rdid) ? 1 : 0));
			}
			return ok("reviews", list);
		case "/Cloud/device/review!zan.do":
		case "/Cloud/device/review!unzan.do":
			boolean like = path.endsWith("!zan.do");
			r = reader(p.get("reader"));
			Review v = null;
			for (Review x : d.reviews) if (x.id.equals(p.get("id"))) v = x;
			if (r == null || v == null) return msg(r == null ? "读者不存在" : "点评不存在");
			if (like ? !v.zan.add(r.rdid) : !v.zan.remove(r.rdid)) return msg(like ? "您已经赞过了" : "您还没有赞过");
			return msg("success");
		case "/Cloud/device/favorites.do":
			r = reader(p.get("reader"));
			if (r == null) return msg("读者不存在");
			List<Object> favs = new ArrayList<Object>();
			for (String isbn : favorites(r)) favs.add(bookJson(book(isbn), null));
			return ok("book", favs);
		case "/Cloud/device/favorites!save.do":
		case "/Cloud/device/favorites!delete.do":
			boolean save = path.endsWith("save.do");
			r = reader(p.get("reader"));
			Book b = book(p.get("isbn"));
			if (r == null || b == null) return msg(r == null ? "读者不存在" : "未找到该图书");
			if (save ? !favorites(r).add(b.isbn) : !favorites(r).remove(b.isbn)) return msg(save ? "您已推荐过该书" : "您还没有推荐该书");
			return msg("success");
		case "/Cloud/device/change-book!isbns.do":
			List<Object> covers = new ArrayList<Object>();
			for (JsonElement e : JsonParser.parseString(p.get("data")).getAsJsonObject().getAsJsonArray("isbn")) {
				if (book(e.getAsString()) != null) covers.add(m("isbn", e.getAsString(), "coverimage", cover(e.getAsString())));
			}
			return ok("book", covers);
		case "/Cloud/device/feedback.do":
			if (blank(p.get("content"))) return msg("反馈内容不能为空");
			feedback.add(p);
			return msg("success");
		default:
			return null;
		}
	}

	private Object register(Map<String, String> p) {
		String mobile = p.get("mobile");
		if (blank(mobile) || blank(p.get("password")) || blank(p.get("rdName"))) return code("0", "请填写完整的注册信息");
		if (reader(mobile) != null) return code("0", "该手机号已注册");
		if (p.get("validCode") != null && !p.get("validCode").equals(smsCodes.get(mobile))) return code("0", "验证码错误");
		Reader r = GSON.fromJson(GSON.toJson(d.newReader), Reader.class);
		int n = d.readers.size() + 1;
		while (reader(String.format("R%07d", n)) != null) n++;
		r.rdid = r.card = String.format("R%07d", n);
		r.name = p.get("rdName");
		r.sex = "F".equals(p.get("sex")) ? "F" : "M";
		r.phone = mobile;
		r.password = p.get("password");
		r.idCard = p.get("idCard");
		r.occupation = p.get("occupation");
		r.education = p.get("education");
		r.postaddr = p.get("address");
		d.readers.add(r);
		return code("1", "注册成功");
	}

	private Object transfer(String to, String barcode, boolean drift) {
		Reader r = reader(to);
		if (r == null) return msg("接收读者不存在");
		Loan loan = null;
		for (Loan l : d.loans) if (l.drift == drift && current(l) && l.barcode.equals(barcode)) loan = l;
		if (loan == null) return msg("未找到该书的借阅记录");
		if (loan.rdid.equals(r.rdid)) return msg("不能传给自己");
		if (lendnum(r) >= r.maxmBorrownum) return msg("对方可借数量不足，无法接收");
		Loan done = GSON.fromJson(GSON.toJson(loan), Loan.class);
		done.retrivedate = loan.lenddate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		d.loans.add(done);
		loan.rdid = r.rdid;
		return msg("success");
	}

	private Object biblios(Reader r, String storeCode, Book b) {
		if (r == null) return msg("读者不存在");
		if (store(storeCode) == null) return msg("请先选择书店");
		if (b == null) return msg("未找到该图书");
		int n = 0;
		for (Holding h : d.holdings) if (h.isbn.equals(b.isbn) && h.store.equals(storeCode)) n += h.count;
		if (n == 0) return msg("该书店暂无此书");
		return ok("biblios", Arrays.asList(m("title", b.title, "pubdate", b.pubdate, "publisher", b.publisher,
				"author", b.author, "libCount", s(n), "allowCount", s(Math.max(0, Math.min(n, r.maxmBorrownum - lendnum(r)))))));
	}

	private String bookCity() {
		StringBuilder h = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
				+ "<meta name=\"viewport\" content=\"width=device-width\"><title>书城</title></head><body><h3>书城</h3><ul>");
		for (Book b : d.books) {
			h.append("<li><img src=\"").append(cover(b.isbn)).append("\" width=\"45\" height=\"60\"> <b>").append(esc(b.title))
					.append("</b> ").append(esc(b.author)).append(" / ").append(esc(b.publisher)).append(" / ")
					.append(esc(b.pubdate)).append(" / ISBN ").append(b.isbn).append("</li>");
		}
		return h.append("</ul></body></html>").toString();
	}

	private Reader reader(String id) {
		if (id != null) for (Reader r : d.readers) if (id.equals(r.rdid) || id.equals(r.phone) || id.equals(r.card)) return r;
		return null;
	}

	private Book book(String isbn) {
		for (Book b : d.books) if (b.isbn.equalsIgnoreCase(String.valueOf(isbn).trim())) return b;
		return null;
	}

	private Store store(String code) {
		for (Store s : d.stores) if (s.store_code.equals(code)) return s;
		return null;
	}

	private Lib lib(String code) {
		for (Lib l : d.libs) if (l.libcode.equals(code)) return l;
		return null;
	}

	private Set<String> favorites(Reader r) {
		if (!d.favorites.containsKey(r.rdid)) d.favorites.put(r.rdid, new LinkedHashSet<String>());
		return d.favorites.get(r.rdid);
	}

	private static boolean current(Loan l) {
		return blank(l.retrivedate);
	}

	/** Books currently lent to the reader, drift books included. */
	private int lendnum(Reader r) {
		int n = 0;
		for (Loan l : d.loans) if (current(l) && l.rdid.equals(r.rdid)) n++;
		return n;
	}

	private Map<String, Object> bookJson(Book b, Loan l) {
		Map<String, Object> m = m("name", b.title, "author", b.author, "isbn", b.isbn, "publisher", b.publisher, "summary", b.summary);
		if (l == null) m.put("coverimage", cover(b.isbn));
		else m.putAll(m("barcode", l.barcode, "lenddate", l.lenddate, "retrivedate", l.retrivedate));
		return m;
	}

	private String cover(String isbn) {
		return base() + "/covers/" + isbn + ".png";
	}

	/** True when version a is newer than b (dot-separated numbers; a missing b counts as older). */
	private static boolean newer(String a, String b) {
		String[] x = a.split("\\."), y = String.valueOf(b).split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int u = i < x.length ? num(x[i]) : 0, v = i < y.length ? num(y[i]) : 0;
			if (u != v) return u > v;
		}
		return false;
	}

	private static int num(String s) {
		s = s.replaceAll("\\D", "");
		return s.isEmpty() ? 0 : Integer.parseInt(s);
	}

	private static byte[] png(int rgb) throws IOException {
		BufferedImage img = new BufferedImage(60, 80, BufferedImage.TYPE_INT_RGB);
		int[] px = new int[60 * 80];
		Arrays.fill(px, rgb);
		img.setRGB(0, 0, 60, 80, px, 0, 60);
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		ImageIO.write(img, "png", o);
		return o.toByteArray();
	}

	private static void form(String s, Map<String, String> p) throws UnsupportedEncodingException {
		if (s == null) return;
		for (String kv : s.split("&")) {
			int i = kv.indexOf('=');
			if (i > 0) p.put(URLDecoder.decode(kv.substring(0, i), "UTF-8"), URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
		}
	}

	private static void multipart(byte[] body, String boundary, Map<String, String> p, Map<String, byte[]> files) {
		Pattern name = Pattern.compile("[; ]name=\"([^\"]*)\"");
		for (String part : new String(body, RAW).split(Pattern.quote("--" + boundary))) {
			int h = part.indexOf("\r\n\r\n");
			Matcher mt = name.matcher(h < 0 ? "" : part.substring(0, h));
			if (!mt.find()) continue;
			String v = part.substring(h + 4);
			byte[] bytes = (v.endsWith("\r\n") ? v.substring(0, v.length() - 2) : v).getBytes(RAW);
			if (part.substring(0, h).contains("filename=")) files.put(mt.group(1), bytes);
			else p.put(mt.group(1), new String(bytes, UTF8));
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) o.write(buf, 0, n);
		return o.toByteArray();
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length);
		OutputStream o = ex.getResponseBody();
		o.write(body);
		o.close();
	}

	private static Object[] raw(String type, byte[] body) {
		return new Object[] {type, body};
	}

	private static Map<String, Object> m(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	private static Map<String, Object> ok(Object... kv) {
		Map<String, Object> m = msg("success");
		m.putAll(m(kv));
		return m;
	}

	private static Map<String, Object> msg(String message) {
		return m("message", message);
	}

	private static Map<String, Object> code(String code, String message) {
		return m("code", code, "message", message);
	}

	private static String s(int n) {
		return String.valueOf(n);
	}

	private static boolean blank(String s) {
		return s == null || s.trim().isEmpty();
	}

	private static String esc(String s) {
		return String.valueOf(s).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
