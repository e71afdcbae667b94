/*
 * 代替商城的 JSON 服务器 (不可得): 只在 127.0.0.1 上回答 utils.ServiceUtil 的各个调用,
 * 数据放在内存里 (启动时放入几条), 回答都由这些数据和请求算出; 商城的 HTML 页面不重建 (404).
 */
package shopserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopServer {

	private static final int PAGE_SIZE = 10;
	private static final int CART_LINES = 5;// 购物车最多几种商品
	private static final Pattern BLOG_PATH = Pattern.compile("phone/blog/buyer/(\\d+)/(article_list|favorite_article_list|add_attention)");

	private HttpServer _server;
	private ServerSocket _front;
	private String _address;
	private final Map<String, User> _users = new LinkedHashMap<String, User>();
	private final Map<String, String> _sessions = new HashMap<String, String>();// JSESSIONID -> 用户名
	private final Map<String, String> _openids = new HashMap<String, String>();// QQ openid / 微信 openid / 微博 uid -> 用户名
	private final WeChatHost _weChat = new WeChatHost();
	private final List<Post> _posts = new ArrayList<Post>();
	private final Map<Integer, String> _categories = new LinkedHashMap<Integer, String>();
	private final List<Object[]> _ads = new ArrayList<Object[]>();// type, piclink, addresslink
	private final Map<String, Product> _products = new LinkedHashMap<String, Product>();
	private final Map<String, String> _price = new HashMap<String, String>();// 可买的 sku -> 价格
	private final Map<String, Integer> _stock = new HashMap<String, Integer>();// 可买的 sku -> 库存
	private final Map<String, Map<String, Integer>> _carts = new HashMap<String, Map<String, Integer>>();
	private final List<byte[]> _files = new ArrayList<byte[]>();

	static class User {
		int id;
		String name, password, blogName, headPic;// blogName 为空: 不是买手
		List<Integer> attention = new ArrayList<Integer>(), favorites = new ArrayList<Integer>();
	}

	static class Post {
		int id, blogId, category, supports;
		String title, content, pics, picUrl, date;
		List<String[]> comments = new ArrayList<String[]>();
	}

	static class Product {
		String price;
		Map<String, Map<Integer, String>> attrs = new LinkedHashMap<String, Map<Integer, String>>();
		Map<String, String> combins = new LinkedHashMap<String, String>();// "S_红_" -> sku
	}

	public static ShopServer start(int port) {
		try {
			ShopServer s = new ShopServer();
			s._server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
			s._front = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"));
			s._address = "http://127.0.0.1:" + s._front.getLocalPort() + "/";
			s.seed();
			s._server.createContext("/", s::handle);
			s._server.start();
			new Thread(s::accept).start();
			return s;
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	public String getAddress() {
		return _address;
	}

	public WeChatHost getWeChat() {
		return _weChat;
	}

	public void stop() {
		try {
			_front.close();
		} catch (IOException e) {
		}
		_server.stop(0);
	}

	public static void main(String[] args) {
		ShopServer s = start(Integer.parseInt(System.getProperty("shop.port", "8080")));
		System.out.println(s.getAddress());
	}

	// 初始数据
	private void seed() throws IOException {
		ByteArrayOutputStream jpg = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", jpg);
		String pic = store(jpg.toByteArray());
		user(1, "alice", "123456", "爱丽丝的买手日记", pic);
		user(2, "bob", "654321", null, pic);
		user(3, "cathy", "abc123", "凯西的好物", pic);
		_openids.put("QQ0001", "alice");
		_openids.put("1234567890", "bob");
		_openids.put("WX0001", "cathy");
		_categories.put(1, "穿搭");
		_categories.put(2, "美妆");
		_categories.put(3, "好物");
		post(1, 1, "春天的搭配", "一件风衣搭三种裤子", pic + "," + pic, "2016-04-01 10:00", 12,
				"bob", "好看", "cathy", "同款求链接", "alice", "谢谢");
		post(3, 3, "我的口红清单", "五支常用的口红", pic, "2016-04-02 11:30", 5, "alice", "第三支不错");
		post(3, 3, "旅行收纳", "行李箱里的小物", "", "2016-04-03 09:15", 0);
		_users.get("alice").attention.add(3);
		_users.get("alice").favorites.add(2);
		_users.get("bob").favorites.add(1);
		_users.get("bob").favorites.add(3);
		_ads.add(new Object[] { 23, pic, "bralazo://sku=1001" });
		_ads.add(new Object[] { 23, pic, _address + "phone/shop/shop" });
		_ads.add(new Object[] { 24, pic, "bralazo://sku=1002" });
		_ads.add(new Object[] { 24, pic, "bralazo://sku=1003" });
		_ads.add(new Object[] { 27, pic, "bralazo://sku=1001" });
		Product p = product("1001", "59.00", "尺码", "S", "M", null, "颜色", "红", "白");
		combin(p, "S_红_", "1001-1", "59.00", 5);
		combin(p, "S_白_", "1001-2", "59.00", 0);
		combin(p, "M_红_", "1001-3", "65.00", 3);
		combin(p, "M_白_", "1001-4", "65.00", 10);
		product("1002", "25.50");
		_price.put("1002", "25.50");
		_stock.put("1002", 8);
		p = product("1003", "18.00", "颜色", "黑", "蓝");
		combin(p, "黑_", "1003-1", "18.00", 2);
		combin(p, "蓝_", "1003-2", "19.00", 6);
	}

	private void user(int id, String name, String password, String blogName, String headPic) {
		User u = new User();
		u.id = id;
		u.name = name;
		u.password = password;
		u.blogName = blogName;
		u.headPic = headPic;
		_users.put(name, u);
	}

	// comments: 评论人, 内容, 评论人, 内容 ...
	private Post post(int blogId, int category, String title, String content, String pics, String date,
			int supports, String... comments) {
		Post p = new Post();
		p.id = _posts.size() + 1;
		p.blogId = blogId;
		p.category = category;
		p.title = title;
		p.content = content;
		p.pics = pics;
		p.picUrl = pics.split(",")[0];
		p.date = date;
		p.supports = supports;
		for (int i = 0; i + 1 < comments.length; i += 2) {
			p.comments.add(new String[] { comments[i], comments[i + 1] });
		}
		_posts.add(p);
		return p;
	}

	// attrs: 属性名, 值, 值 ..., null, 属性名, 值 ...
	private Product product(String sku, String price, String... attrs) {
		Product p = new Product();
		p.price = price;
		Map<Integer, String> values = null;
		for (int i = 0; i < attrs.length; i++) {
			if (attrs[i] == null) {
				values = null;
			} else if (values == null) {
				values = new LinkedHashMap<Integer, String>();
				p.attrs.put(attrs[i], values);
			} else {
				values.put(_products.size() * 100 + i, attrs[i]);
			}
		}
		_products.put(sku, p);
		return p;
	}

	private void combin(Product p, String key, String sku, String price, int stock) {
		p.combins.put(key, sku);
		_price.put(sku, price);
		_stock.put(sku, stock);
	}

	private String store(byte[] data) {
		_files.add(data);
		return _address + "upload/" + _files.size() + ".jpg";
	}

	// JDK 的 HttpServer 拒绝以 "//" 开头的请求行 (400), 而 app 会发 base + "/phone/...";
	// 对外的端口把请求行开头的多个斜杠合并成一个, 再转给内部的 HttpServer (每个连接一个请求)
	private void accept() {
		while (!_front.isClosed()) {
			try {
				Socket c = _front.accept();
				Thread t = new Thread(() -> forward(c));
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
			}
		}
	}

	private void forward(Socket c) {
		try (c; Socket s = new Socket("127.0.0.1", _server.getAddress().getPort())) {
			InputStream in = c.getInputStream();
			ByteArrayOutputStream line = new ByteArrayOutputStream();
			for (int b = in.read(); b != -1 && b != '\n'; b = in.read()) {
				line.write(b);
			}
			String[] rl = line.toString(StandardCharsets.ISO_8859_1).split(" ", 3);
			if (rl.length == 3) {
				rl[1] = rl[1].replaceFirst("^/+", "/");
			}
			s.getOutputStream().write((String.join(" ", rl) + "\n").getBytes(StandardCharsets.ISO_8859_1));
			Thread back = new Thread(() -> {
				try {
					s.getInputStream().transferTo(c.getOutputStream());
					c.shutdownOutput();
				} catch (IOException e) {
				}
			});
			back.start();
			in.transferTo(s.getOutputStream());
			s.shutdownOutput();
			back.join();
		} catch (IOException | InterruptedException e) {
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		Object r;
		try {
			String path = ex.getRequestURI().getPath().replaceAll("/+", "/").replaceFirst("^/", "");
			Map<String, String> q = form(ex.getRequestURI().getRawQuery());
			byte[] body = ex.getRequestBody().readAllBytes();
			String ctype = ex.getRequestHeaders().getFirst("Content-Type");
			if (ctype == null || !ctype.startsWith("multipart/")) {
				q.putAll(form(new String(body, StandardCharsets.UTF_8)));
			}
			User u = _users.get(_sessions.get(cookie(ex.getRequestHeaders().getFirst("Cookie"))));
			r = answer(ex, path, q, body, ctype, u);
		} catch (JSONException e) {
			throw new IOException(e);
		}
		ex.getResponseHeaders().set("Connection", "close");
		if (r == null) {
			ex.sendResponseHeaders(404, -1);
			ex.close();
			return;
		}
		byte[] out = r instanceof byte[] ? (byte[]) r : r.toString().getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", r instanceof byte[] ? "image/jpeg"
				: r instanceof String ? "text/plain;charset=UTF-8" : "application/json;charset=UTF-8");
		ex.sendResponseHeaders(200, out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	private Object answer(HttpExchange ex, String path, Map<String, String> q, byte[] body, String ctype, User u)
			throws JSONException {
		Matcher m = BLOG_PATH.matcher(path);
		if (m.matches()) {
			User owner = byId(Integer.parseInt(m.group(1)));
			if (m.group(2).equals("add_attention")) {
				return attention(u, owner);
			}
			if (owner == null) {
				return fail();
			}
			return m.group(2).equals("article_list") ? page(q, p -> p.blogId == owner.id, this::brief)
					: page(q, p -> owner.favorites.contains(p.id), this::brief);
		}
		if (path.matches("upload/\\d+\\.jpg")) {
			int n = Integer.parseInt(path.replaceAll("\\D", ""));
			return n >= 1 && n <= _files.size() ? _files.get(n - 1) : null;
		}
		int commentsize = q.containsKey("commentsize") ? Integer.parseInt(q.get("commentsize")) : Integer.MAX_VALUE;
		switch (path) {
		case "advertisement/getad":
			JSONArray ads = new JSONArray();
			for (Object[] ad : _ads) {
				ads.put(new JSONObject().put("type", ad[0]).put("piclink", ad[1]).put("addresslink", ad[2]));
			}
			return ads;
		case "phone/blog/buyer/isBuyer":
			return u == null ? fail() : ok().put("isBuyer", u.blogName != null);
		case "phone/blog/buyer/latest_referral":
			// 最新发帖的买手
			if (_posts.isEmpty()) {
				return new JSONObject();
			}
			User b = byId(_posts.get(_posts.size() - 1).blogId);
			return new JSONObject().put("blog", new JSONObject().put("id", b.id).put("name", b.blogName)
					.put("headPic", b.headPic));
		case "phone/blog/buyer/referral_articles":
			return page(q, p -> true, p -> item(p, commentsize));
		case "phone/blog/buyer/articleList":
			return page(q, p -> true, p -> item(p, -1));
		case "phone/blog/buyer/article_list":
			return u == null ? fail() : page(q, p -> p.blogId == u.id, this::brief);
		case "phone/blog/buyer/favorite_article_list":
			return u == null ? fail() : page(q, p -> u.favorites.contains(p.id), this::brief);
		case "phone/blog/buyer/blog_categories":
			JSONArray cats = new JSONArray();
			for (Map.Entry<Integer, String> c : _categories.entrySet()) {
				cats.put(new JSONObject().put("id", c.getKey()).put("name", c.getValue()));
			}
			return new JSONObject().put("blogCategories", cats);
		case "phone/blog/buyer/article_publish":
			return publish(u, q);
		case "phone/product/jsoninfo":
			return productInfo(q.get("sku"));
		case "phone/buyer/shopcart/savetrolley":
			return u == null ? "-1" : saveTrolley(u, q.get("productsku"), q.get("num"));
		case "phone/buyer_logon":
			User l = _users.get(q.get("name"));
			if (l == null || !l.password.equals(q.get("password"))) {
				return fail();
			}
			logon(ex, l);
			return ok();
		case "afterAppQQlogin.do":
			User o = _users.get(_openids.get(q.get("openid")));
			if (o == null) {
				return new JSONObject().put("name", "null");
			}
			logon(ex, o);
			return new JSONObject().put("name", o.name);
		case "upfile":
			return new JSONObject().put("url", upload(ctype, body));
		case "phone/user/buyer/updateHeadPic":
			String head = q.get("headPic");
			if (u == null || head == null || head.equals("") || head.equals("null")) {
				return fail();
			}
			u.headPic = head;
			return ok();
		default:
			return _weChat.answer(path, q);
		}
	}

	private JSONObject ok() throws JSONException {
		return new JSONObject().put("success", true);
	}

	private JSONObject fail() throws JSONException {
		return new JSONObject().put("success", false);
	}

	private User byId(int id) {
		for (User u : _users.values()) {
			if (u.id == id) {
				return u;
			}
		}
		return null;
	}

	private void logon(HttpExchange ex, User u) {
		String sid = UUID.randomUUID().toString().replace("-", "");
		_sessions.put(sid, u.name);
		ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + sid + "; Path=/");
	}

	private JSONObject attention(User u, User blog) throws JSONException {
		String msg = u == null ? "请先登录" : blog == null || blog.blogName == null ? "买手不存在"
				: blog == u ? "不能关注自己" : u.attention.contains(blog.id) ? "已经关注过了" : null;
		if (msg != null) {
			return fail().put("message", msg);
		}
		u.attention.add(blog.id);
		return ok();
	}

	// 新帖在前, 每页 PAGE_SIZE 条
	private JSONObject page(Map<String, String> q, Predicate<Post> filter, Function<Post, JSONObject> item)
			throws JSONException {
		int pageNo = Math.max(1, q.containsKey("pageNo") ? Integer.parseInt(q.get("pageNo")) : 1);
		List<Post> all = new ArrayList<Post>();
		for (int i = _posts.size() - 1; i >= 0; i--) {
			if (filter.test(_posts.get(i))) {
				all.add(_posts.get(i));
			}
		}
		JSONArray list = new JSONArray();
		for (int i = (pageNo - 1) * PAGE_SIZE; i < Math.min(all.size(), pageNo * PAGE_SIZE); i++) {
			list.put(item.apply(all.get(i)));
		}
		return ok().put("pagination", new JSONObject().put("totalCount", all.size()).put("pageSize", PAGE_SIZE)
				.put("pageNo", pageNo).put("list", list));
	}

	// 帖子列表的一条; commentsize < 0: 不带图片, 支持数和评论
	private JSONObject item(Post p, int commentsize) {
		try {
			User b = byId(p.blogId);
			JSONObject o = new JSONObject().put("id", p.id).put("blogId", p.blogId).put("blogName", b.blogName)
					.put("headPic", b.headPic).put("title", p.title).put("createDate", p.date);
			if (commentsize >= 0) {
				JSONArray comments = new JSONArray();
				for (int i = 0; i < Math.min(commentsize, p.comments.size()); i++) {
					comments.put(new JSONObject().put("userName", p.comments.get(i)[0])
							.put("content", p.comments.get(i)[1]));
				}
				o.put("appPics", p.pics).put("supports", p.supports).put("comments", comments);
			}
			return o;
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	// 买手帖子列表的一条
	private JSONObject brief(Post p) {
		try {
			return new JSONObject().put("id", p.id).put("title", p.title).put("appContent", p.content)
					.put("picUrl", p.picUrl).put("createDateString", p.date);
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	private JSONObject publish(User u, Map<String, String> q) throws JSONException {
		String title = q.getOrDefault("title", ""), content = q.getOrDefault("appContent", "");
		if (u == null || u.blogName == null || title.replace(" ", "").equals("")
				|| content.replace(" ", "").equals("")) {
			return fail();
		}
		String cat = q.get("blogCategory.id");
		String pics = q.getOrDefault("appPics", "");
		Post p = post(u.id, cat == null ? 0 : Integer.parseInt(cat), title, content, pics,
				new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date()), 0);
		if (q.get("pic_url") != null) {
			p.picUrl = q.get("pic_url");
		}
		return ok().put("id", p.id);
	}

	private JSONObject productInfo(String sku) throws JSONException {
		Product p = _products.get(sku);
		if (p == null) {
			return fail();
		}
		JSONArray model = new JSONArray();
		for (Map.Entry<String, Map<Integer, String>> a : p.attrs.entrySet()) {
			JSONArray values = new JSONArray();
			for (Map.Entry<Integer, String> v : a.getValue().entrySet()) {
				values.put(new JSONObject().put("id", v.getKey()).put("value", v.getValue()));
			}
			model.put(new JSONObject().put("attitebutename", a.getKey()).put("atttibuteValues", values));
		}
		JSONObject combins = new JSONObject();
		for (Map.Entry<String, String> c : p.combins.entrySet()) {
			combins.put(c.getKey(), new JSONObject().put("sku", c.getValue()).put("price", _price.get(c.getValue()))
					.put("stock", _stock.get(c.getValue())));
		}
		return new JSONObject().put("price", p.price).put("attributeModel", model)
				.put("attrCombination", combins.toString());
	}

	// 0 成功, 1 商品有误, 2 超过库存, 3 购物车已满
	private String saveTrolley(User u, String sku, String num) {
		int n;
		try {
			n = Integer.parseInt(num);
		} catch (NumberFormatException e) {
			n = 0;
		}
		if (sku == null || !_stock.containsKey(sku) || n <= 0) {
			return "1";
		}
		Map<String, Integer> cart = _carts.computeIfAbsent(u.name, k -> new LinkedHashMap<String, Integer>());
		int total = cart.getOrDefault(sku, 0) + n;
		if (total > _stock.get(sku)) {
			return "2";
		}
		if (!cart.containsKey(sku) && cart.size() >= CART_LINES) {
			return "3";
		}
		cart.put(sku, total);
		return "0";
	}

	// multipart 的第一部分存为图片; 不成功时 url 为 ""
	private String upload(String ctype, byte[] body) {
		int b = ctype == null ? -1 : ctype.indexOf("boundary=");
		if (b < 0) {
			return "";
		}
		String boundary = ctype.substring(b + 9).split(";")[0].replace("\"", "").trim();
		String s = new String(body, StandardCharsets.ISO_8859_1);
		int start = s.indexOf("\r\n\r\n", s.indexOf("--" + boundary));
		int end = start < 0 ? -1 : s.indexOf("\r\n--" + boundary, start + 4);
		if (end < 0 || end == start + 4) {
			return "";
		}
		return store(s.substring(start + 4, end).getBytes(StandardCharsets.ISO_8859_1));
	}

	private static String cookie(String header) {
		if (header != null) {
			for (String c : header.split(";")) {
				if (c.trim().startsWith("JSESSIONID=")) {
					return c.trim().substring(11);
				}
			}
		}
		return "";
	}

	private static Map<String, String> form(String s) {
		Map<String, String> map = new HashMap<String, String>();
		if (s != null && !s.equals("")) {
			for (String kv : s.split("&")) {
				int i = kv.indexOf('=');
				if (i > 0) {
					map.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8),
							URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return map;
	}
}
