/*
 * A stand-in for the app's backend, part of the stub server: everything the backend would keep
 * (users, sessions, cars, certificates, owners' routes, passengers' ads, orders, chat, friends,
 * gifts, SMS codes, uploaded files) held in memory, seeded from stub-server-seed.json on the class
 * path, and the JSON shapes the app's parsers read.
 */
package stub.server;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;

public class State {

	public static class User {
		public int id;
		public String phone, pwd, type = "1", sex = "1", surname = "", nickname = "", face = "";
		public String validate = "1", notice = "1", gps = "1", show = "1";
		public String token;
		/** The index letter of the friend list; "#" when not seeded. */
		public String sortby = "#";
		public int credit = 50;
		public double lat, lon;
		/** When the user last shook the phone (/stub/shake), in seconds. */
		public long shook;
		public Cert idCert, drivingCert;
	}

	public static class Cert {
		public int id, userId;
		public String title, note, expire, status = "1";
		public List<String[]> imgs = new ArrayList<String[]>();
	}

	public static class Car {
		public int id, userId;
		public String name, no, color, license, expire, status = "1";
		public List<String[]> images = new ArrayList<String[]>();
	}

	/** An owner's route ("line"). */
	public static class Line {
		public int id, userId, carId, status = 1;
		public long date, created;
		public String hour = "", fee = "0", note = "", week = "";
		public boolean anyDate, anyTime;
		public int seats = 1, sex, smoke, bag, pet, refund = 1, common, repeat, book = 1;
		public List<Map<String, Object>> points = new ArrayList<Map<String, Object>>();
	}

	/** A passenger's ad ("lislave"). */
	public static class Ad {
		public int id, userId;
		public Map<String, Object> start, end;
		public long time, created;
		public boolean anyDate, anyTime;
		public String fee = "0", note = "";
		public int seats = 1, sex, smoke, bag, pet, repeat;
	}

	public static class Order {
		public int id, lineId, userId, quantity = 1, status = 2;
		public String money = "0", note = "", code, refundNote = "";
		public int codeConfirm, driverAppraise, passengerAppraise, serviceDriver, driverRead;
		public long created, updated;
	}

	public static class Chat {
		public int id, from, to;
		public String type = "1", content = "", extra = "";
		public long created;
		public boolean read;
	}

	/** One side of a friendship, or a blacklist entry when black is 1. */
	public static class Link {
		public int owner, friend, black;
		public String remark = "";
	}

	public static class FriendRequest {
		public int from, to;
		public String content = "";
		public long created;
	}

	public static class Invite {
		public int lineId, userId;
		public String message = "", content = "";
	}

	public static class StoredFile {
		public byte[] bytes;
	}

	public final Map<Integer, User> users = new LinkedHashMap<Integer, User>();
	public final Map<String, Integer> sessions = new HashMap<String, Integer>();
	public final Map<Integer, Cert> certs = new LinkedHashMap<Integer, Cert>();
	public final Map<Integer, Car> cars = new LinkedHashMap<Integer, Car>();
	public final Map<Integer, Line> lines = new LinkedHashMap<Integer, Line>();
	public final Map<Integer, Ad> ads = new LinkedHashMap<Integer, Ad>();
	public final Map<Integer, Order> orders = new LinkedHashMap<Integer, Order>();
	public final List<Chat> chats = new ArrayList<Chat>();
	public final List<Link> links = new ArrayList<Link>();
	public final List<FriendRequest> requests = new ArrayList<FriendRequest>();
	public final List<Invite> invites = new ArrayList<Invite>();
	public final List<Map<String, Object>> gifts = new ArrayList<Map<String, Object>>();
	/** Key phone + "/" + smstype. */
	public final Map<String, String> smsCodes = new HashMap<String, String>();
	public final Map<String, StoredFile> files = new HashMap<String, StoredFile>();
	/** Requests past login from a lower client_version are answered with state S11 (client too old). */
	public int minClientVersion = 1;
	/** What the upgrade address (/download/driver) serves: the newer package. */
	public byte[] upgradePackage = new byte[40 * 1024];

	public final Random random = new Random();
	private int mNextId = 1000;
	private int mNextUserId = 30001;
	private final String mFileBase;

	public State(String fileBase) {
		mFileBase = fileBase;
	}

	public int nextId() {
		return mNextId++;
	}

	public int nextUserId() {
		return mNextUserId++;
	}

	public static long now() {
		return System.currentTimeMillis() / 1000;
	}

	/** Keeps bytes under a unique name and returns their absolute URL. */
	public String storeFile(String fileName, byte[] bytes) {
		String ext = "";
		int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
		if (dot >= 0) {
			ext = fileName.substring(dot).replaceAll("[^.A-Za-z0-9]", "");
		}
		String name = "f" + nextId() + ext;
		StoredFile file = new StoredFile();
		file.bytes = bytes;
		files.put(name, file);
		return mFileBase + "/files/" + name;
	}

	public User userByPhone(String phone) {
		for (User u : users.values()) {
			if (u.phone.equals(phone)) {
				return u;
			}
		}
		return null;
	}

	public Link link(int owner, int friend) {
		for (Link l : links) {
			if (l.owner == owner && l.friend == friend) {
				return l;
			}
		}
		return null;
	}

	public boolean isFriend(int owner, int friend) {
		Link l = link(owner, friend);
		return l != null && l.black == 0;
	}

	public void makeFriends(int a, int b) {
		for (int[] pair : new int[][] { { a, b }, { b, a } }) {
			Link l = link(pair[0], pair[1]);
			if (l == null) {
				l = new Link();
				l.owner = pair[0];
				l.friend = pair[1];
				links.add(l);
			}
			l.black = 0;
		}
		requests.removeIf(r -> (r.from == a && r.to == b) || (r.from == b && r.to == a));
	}

	public String newCode() {
		return String.format("%06d", random.nextInt(1000000));
	}

	// ---------------------------------------------------------------- JSON shapes

	public static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i + 1 < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}

	public int certedCar(User u) {
		for (Car c : cars.values()) {
			if (c.userId == u.id && "2".equals(c.status)) {
				return 1;
			}
		}
		return 0;
	}

	private static int passed(Cert c) {
		return c != null && "2".equals(c.status) ? 1 : 0;
	}

	/** data.user of /user/login. */
	public Map<String, Object> loginUser(User u) {
		return map("user_id", "" + u.id, "user_face", u.face, "user_nickname", u.nickname,
				"is_validate_add_friend", u.validate, "is_track_gps_location", u.gps,
				"is_notify_start_task", u.notice, "is_show_my_location", u.show,
				"user_certed_car", certedCar(u),
				"user_certed_idcard", passed(u.idCert),
				"certed_idcard", u.idCert == null ? null
						: map("cert_title", u.idCert.title, "cert_status", u.idCert.status, "cert_id", "" + u.idCert.id),
				"user_certed_driving", passed(u.drivingCert),
				"certed_driving", u.drivingCert == null ? null
						: map("cert_expire", u.drivingCert.expire, "cert_status", u.drivingCert.status, "cert_id", "" + u.drivingCert.id));
	}

	/** The "user" object inside a route or ad. */
	public Map<String, Object> userBrief(User u) {
		return map("user_id", "" + u.id, "user_certed_car", certedCar(u), "user_certed_driving", passed(u.drivingCert),
				"user_certed_idcard", passed(u.idCert), "user_face", u.face, "user_nickname", u.nickname,
				"credit", "" + u.credit, "user_sex", Integer.parseInt(u.sex), "user_phone", u.phone);
	}

	/** A friend or user object as FriendManager.jsonFriendInfo reads it, seen by viewer. */
	public Map<String, Object> friendJson(int viewer, User u) {
		Link l = link(viewer, u.id);
		int count = 0;
		for (Line line : lines.values()) {
			if (line.userId == u.id && line.status != 5) {
				count++;
			}
		}
		for (Ad ad : ads.values()) {
			if (ad.userId == u.id) {
				count++;
			}
		}
		return map("user_id", "" + u.id, "remark", l == null ? "" : l.remark, "user_nickname", u.nickname,
				"user_face", u.face, "user_phone", u.phone, "user_certed_idcard", passed(u.idCert),
				"user_certed_car", certedCar(u), "user_certed_driving", passed(u.drivingCert),
				"credit", "" + u.credit, "user_type", u.type, "sortby", u.sortby,
				"is_friend", l != null && l.black == 0 ? 1 : 0, "is_black", l == null ? 0 : l.black,
				"line_count", count);
	}

	public static Map<String, Object> carJson(Car c) {
		List<Object> images = new ArrayList<Object>();
		for (String[] img : c.images) {
			images.add(map("image_id", img[0], "image_url", img[1]));
		}
		return map("car_id", "" + c.id, "license", c.license, "expire", c.expire, "car_name", c.name,
				"car_no", c.no, "cert_status", c.status, "color", c.color, "certid", "" + c.id, "images", images);
	}

	public static Map<String, Object> certJson(Cert c) {
		List<Object> imgs = new ArrayList<Object>();
		for (String[] img : c.imgs) {
			imgs.add(map("id", img[0], "url", img[1]));
		}
		return map("cert_id", "" + c.id, "cert_title", c.title, "cert_note", c.note, "cert_expire", c.expire,
				"cert_status", c.status, "imgs", imgs);
	}

	static String pointText(Map<String, Object> p, String... keys) {
		if (p == null) {
			return "";
		}
		for (String k : keys) {
			Object v = p.get(k);
			if (v != null && !v.toString().isEmpty()) {
				return v.toString();
			}
		}
		return "";
	}

	static String title(Map<String, Object> p) {
		return pointText(p, "address", "title", "name", "poiAddress", "poi_address");
	}

	static String poi(Map<String, Object> p) {
		return pointText(p, "poiAddress", "poi_address", "address", "title");
	}

	static String circle(Map<String, Object> p) {
		return pointText(p, "circle");
	}

	static double coord(Map<String, Object> p, String... keys) {
		String s = pointText(p, keys);
		try {
			return Double.parseDouble(s);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public static double lat(Map<String, Object> p) {
		return coord(p, "latitude", "lat");
	}

	public static double lon(Map<String, Object> p) {
		return coord(p, "longitude", "lon", "lng");
	}

	/** Unpaid (1), awaiting the owner (2), agreed (3) or asking for a refund (9). */
	public static boolean unfinished(Order o) {
		return o.status == 1 || o.status == 2 || o.status == 3 || o.status == 9;
	}

	public int activeSeats(Line line) {
		int n = 0;
		for (Order o : orders.values()) {
			if (o.lineId == line.id && (unfinished(o) || o.status == 6)) {
				n += o.quantity;
			}
		}
		return n;
	}

	/** An owner's route with every key of the owner shapes (detail, lists, friend's list). */
	public Map<String, Object> lineJson(Line l, boolean detail) {
		Map<String, Object> start = l.points.isEmpty() ? null : l.points.get(0);
		Map<String, Object> end = l.points.isEmpty() ? null : l.points.get(l.points.size() - 1);
		int unfinished = 0;
		List<Object> orderList = new ArrayList<Object>();
		for (Order o : orders.values()) {
			if (o.lineId == l.id) {
				if (unfinished(o)) {
					unfinished++;
				}
				orderList.add(orderJson(o));
			}
		}
		User owner = users.get(l.userId);
		Map<String, Object> m = map("line_id", "" + l.id, "user_id", "" + l.userId, "car_id", "" + l.carId,
				"line_status", "" + l.status, "line_date", "" + l.date, "line_time", "" + l.date, "line_hour", l.hour,
				"line_fee", l.fee, "line_seats", "" + l.seats, "line_sex", "" + l.sex, "line_smoke", "" + l.smoke,
				"line_bag", "" + l.bag, "line_pet", "" + l.pet, "line_created", "" + l.created, "line_note", l.note,
				"line_refund", "" + l.refund, "line_common", l.common, "line_repeat", l.repeat, "line_book", l.book,
				"order_ings", unfinished, "line_date_any", l.anyDate ? "1" : "0", "line_time_any", l.anyTime ? "1" : "0",
				"original", title(start), "destination", title(end), "originalAddress", poi(start),
				"destinationAddress", poi(end), "originalCircle", circle(start), "destinationCircle", circle(end),
				"user_face", owner == null ? "" : owner.face);
		if (detail) {
			List<Object> points = new ArrayList<Object>();
			for (int i = 0; i < l.points.size(); i++) {
				Map<String, Object> p = new LinkedHashMap<String, Object>(l.points.get(i));
				p.put("point_no", "" + (i + 1));
				points.add(p);
			}
			List<Object> weeks = new ArrayList<Object>();
			for (String w : l.week.split("\\.")) {
				if (!w.isEmpty()) {
					weeks.add(map("weekday", w));
				}
			}
			List<Object> messages = new ArrayList<Object>();
			for (Chat c : chats) {
				User sender = users.get(c.from);
				if (c.extra.equals("" + l.id) && c.to == l.userId && sender != null) {
					messages.add(map("chat_created", "" + c.created, "chat_id", "" + c.id, "chat_readed", c.read ? "1" : "0",
							"user_face", sender.face, "line_id", "" + l.id, "message_content", c.content,
							"message_type", c.type, "nick_name", sender.nickname, "sender_id", "" + c.from));
				}
			}
			Car car = cars.get(l.carId);
			m.put("line_point", points);
			m.put("user", owner == null ? null : userBrief(owner));
			m.put("car", car == null ? null : carJson(car));
			m.put("messages", messages);
			m.put("orders", orderList);
			m.put("weeks", weeks);
		}
		return m;
	}

	/** A passenger's ad with every key of the ad shapes (detail and lists). */
	public Map<String, Object> adJson(Ad a) {
		User u = users.get(a.userId);
		return map("line_id", "" + a.id, "user_id", "" + a.userId, "start_point_title", title(a.start),
				"end_point_title", title(a.end), "originalAddress", poi(a.start), "destinationAddress", poi(a.end),
				"originalCircle", circle(a.start), "destinationCircle", circle(a.end),
				"original", title(a.start), "destination", title(a.end),
				"line_date_any", a.anyDate ? "1" : "0", "line_time_any", a.anyTime ? "1" : "0",
				"start_point_latitude", "" + lat(a.start), "start_point_longitude", "" + lon(a.start),
				"end_point_latitude", "" + lat(a.end), "end_point_longitude", "" + lon(a.end),
				"startArea", map("province", pointText(a.start, "province"), "city", pointText(a.start, "city"),
						"district", pointText(a.start, "district")),
				"endArea", map("province", pointText(a.end, "province"), "city", pointText(a.end, "city"),
						"district", pointText(a.end, "district")),
				"line_time", "" + a.time, "line_fee", a.fee, "line_seats", "" + a.seats, "line_sex", "" + a.sex,
				"line_smoke", "" + a.smoke, "line_bag", "" + a.bag, "line_pet", "" + a.pet,
				"line_created", "" + a.created, "line_note", a.note, "line_repeat", a.repeat, "car_id", "",
				"user_face", u == null ? "" : u.face, "user", u == null ? null : userBrief(u));
	}

	public Map<String, Object> orderJson(Order o) {
		User u = users.get(o.userId);
		Line l = lines.get(o.lineId);
		StringBuilder points = new StringBuilder();
		if (l != null) {
			for (Map<String, Object> p : l.points) {
				points.append(points.length() == 0 ? "" : " - ").append(title(p));
			}
		}
		return map("order_id", "" + o.id, "created", "" + o.created, "updated", "" + o.updated,
				"user_face", u.face, "line_group_id", "" + o.lineId, "money", o.money, "nick_name", u.nickname,
				"note", o.note, "status", o.status, "user_id", "" + o.userId,
				"line_start", l == null || l.points.isEmpty() ? "" : title(l.points.get(0)),
				"line_end", l == null || l.points.isEmpty() ? "" : title(l.points.get(l.points.size() - 1)),
				"quantity", "" + o.quantity, "line_time", l == null ? "" : "" + l.date,
				"line_hour", l == null ? "" : l.hour, "user_certed_car", certedCar(u),
				"user_certed_driving", passed(u.drivingCert), "user_certed_idcard", passed(u.idCert),
				"user_phone", u.phone, "credit", u.credit, "points", points.toString(),
				"driver_appraise", o.driverAppraise, "passenger_appraise", o.passengerAppraise,
				"code_confirm", o.codeConfirm, "service_driver", o.serviceDriver, "driver_read", o.driverRead);
	}

	/** One message of /chat/unread: the sender (jsonParseOneMsg) and the content (jsonMsgInfo). */
	public Map<String, Object> chatJson(Chat c) {
		User s = users.get(c.from);
		return map("chat_id", "" + c.id, "sender_id", "" + c.from, "nickname", s.nickname, "photo", s.face,
				"point", map("user_latitude", "" + s.lat, "user_longitude", "" + s.lon),
				"chat_created", "" + c.created, "message_type", c.type, "message_content", c.content,
				"addition_content", c.extra);
	}

	// ---------------------------------------------------------------- seed

	@SuppressWarnings("unchecked")
	public void seed(String resource) throws IOException {
		InputStream in = State.class.getResourceAsStream(resource);
		if (in == null) {
			throw new IOException("seed not on the class path: " + resource);
		}
		Map<String, Object> seed;
		try {
			seed = Json.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		} finally {
			in.close();
		}
		for (Object o : (List<Object>) seed.get("users")) {
			Map<String, Object> m = (Map<String, Object>) o;
			User u = new User();
			u.id = num(m, "id");
			u.phone = str(m, "phone");
			u.pwd = str(m, "pwd");
			u.type = str(m, "type");
			u.sex = str(m, "sex");
			u.surname = str(m, "surname");
			u.nickname = str(m, "nickname");
			u.credit = num(m, "credit");
			u.lat = ((Number) m.get("lat")).doubleValue();
			u.lon = ((Number) m.get("lon")).doubleValue();
			if (m.get("sortby") != null) {
				u.sortby = str(m, "sortby");
			}
			if (m.get("validate") != null) {
				u.validate = str(m, "validate");
			}
			u.face = storeFile("face" + u.id + ".png", face(u.id));
			users.put(u.id, u);
		}
		for (Object o : (List<Object>) seed.get("cars")) {
			Map<String, Object> m = (Map<String, Object>) o;
			Car c = new Car();
			c.id = num(m, "id");
			c.userId = num(m, "user");
			c.name = str(m, "name");
			c.no = str(m, "no");
			c.color = str(m, "color");
			c.license = str(m, "license");
			c.expire = str(m, "expire");
			c.status = str(m, "status");
			c.images.add(new String[] { "" + nextId(), storeFile("car.png", face(c.id)) });
			cars.put(c.id, c);
		}
		for (Object o : (List<Object>) seed.get("ads")) {
			Map<String, Object> m = (Map<String, Object>) o;
			Ad a = new Ad();
			a.id = num(m, "id");
			a.userId = num(m, "user");
			a.start = (Map<String, Object>) m.get("start");
			a.end = (Map<String, Object>) m.get("end");
			a.time = seedTime(m);
			a.created = now() - 3600;
			a.fee = str(m, "fee");
			a.seats = num(m, "seats");
			a.sex = num(m, "sex");
			a.smoke = num(m, "smoke");
			a.bag = num(m, "bag");
			a.pet = num(m, "pet");
			a.repeat = num(m, "repeat");
			a.note = str(m, "note");
			ads.put(a.id, a);
		}
		for (Object o : (List<Object>) seed.get("lines")) {
			Map<String, Object> m = (Map<String, Object>) o;
			Line l = new Line();
			l.id = num(m, "id");
			l.userId = num(m, "user");
			l.carId = num(m, "car");
			l.date = seedTime(m);
			l.hour = str(m, "time");
			l.created = now() - 7200;
			l.fee = str(m, "fee");
			l.seats = num(m, "seats");
			l.note = str(m, "note");
			for (Object p : (List<Object>) m.get("points")) {
				l.points.add((Map<String, Object>) p);
			}
			lines.put(l.id, l);
		}
		for (Object o : (List<Object>) seed.get("orders")) {
			Map<String, Object> m = (Map<String, Object>) o;
			Order order = new Order();
			order.id = num(m, "id");
			order.lineId = num(m, "line");
			order.userId = num(m, "user");
			order.quantity = num(m, "quantity");
			order.status = num(m, "status");
			order.note = str(m, "note");
			order.money = String.valueOf(Double.parseDouble(lines.get(order.lineId).fee) * order.quantity);
			order.code = newCode();
			order.created = order.updated = now() - 1800;
			orders.put(order.id, order);
		}
		for (Object o : (List<Object>) seed.get("friends")) {
			List<Object> pair = (List<Object>) o;
			makeFriends(((Number) pair.get(0)).intValue(), ((Number) pair.get(1)).intValue());
		}
		for (Object o : (List<Object>) seed.get("friend_requests")) {
			Map<String, Object> m = (Map<String, Object>) o;
			FriendRequest r = new FriendRequest();
			r.from = num(m, "from");
			r.to = num(m, "to");
			r.content = str(m, "content");
			r.created = now() - 600;
			requests.add(r);
		}
		for (Object o : (List<Object>) seed.get("gifts")) {
			Map<String, Object> g = new LinkedHashMap<String, Object>((Map<String, Object>) o);
			g.put("image_url", storeFile("gift.png", face(num(g, "gift_id"))));
			gifts.add(g);
		}
	}

	private static String str(Map<String, Object> m, String key) {
		Object v = m.get(key);
		return v == null ? "" : v.toString();
	}

	private static int num(Map<String, Object> m, String key) {
		Object v = m.get(key);
		return v == null ? 0 : Integer.parseInt(v.toString());
	}

	/** "day" days from today at "time" (HH:MM), in seconds. */
	private static long seedTime(Map<String, Object> m) {
		try {
			Calendar c = Calendar.getInstance();
			c.setTime(new SimpleDateFormat("HH:mm").parse(str(m, "time")));
			Calendar t = Calendar.getInstance();
			t.add(Calendar.DAY_OF_MONTH, num(m, "day"));
			t.set(Calendar.HOUR_OF_DAY, c.get(Calendar.HOUR_OF_DAY));
			t.set(Calendar.MINUTE, c.get(Calendar.MINUTE));
			t.set(Calendar.SECOND, 0);
			return t.getTimeInMillis() / 1000;
		} catch (java.text.ParseException e) {
			throw new IllegalArgumentException("seed time: " + m);
		}
	}

	/** A small PNG, its colour taken from n, for seeded faces and pictures. */
	static byte[] face(int n) {
		BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
		int back = Color.HSBtoRGB((n * 37 % 360) / 360f, 0.5f, 0.9f);
		for (int y = 0; y < 64; y++) {
			for (int x = 0; x < 64; x++) {
				boolean head = (x - 32) * (x - 32) + (y - 22) * (y - 22) < 144;
				boolean body = (x - 32) * (x - 32) + (y - 60) * (y - 60) < 484;
				img.setRGB(x, y, head || body ? 0xffffff : back);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "png", out);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return out.toByteArray();
	}
}
