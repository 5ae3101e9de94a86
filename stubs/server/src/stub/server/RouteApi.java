/*
 * A stand-in for the app's backend, part of the stub server: the owner's routes (/line/*), the
 * passengers' ads (/lislave/*) and the orders on the owner's routes (/order/*, /reached/add,
 * /complain/addservice).
 */
package stub.server;

import stub.server.State.Ad;
import stub.server.State.Car;
import stub.server.State.Line;
import stub.server.State.Order;
import stub.server.State.User;
import stub.server.StubServer.Handler;
import stub.server.StubServer.Req;

import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static stub.server.StubServer.ok;
import static stub.server.StubServer.result;

class RouteApi {

	static final List<String> SEATS = Arrays.asList("", "one", "two", "three", "four", "five", "six", "seven");
	static final List<String> REFUNDS = Arrays.asList("", "disclatmer", "loose", "moderate", "strict", "rebate", "custom");
	static final List<String> SEXES = Arrays.asList("no", "man", "woman");
	static final List<String> HABITS = Arrays.asList("no", "discuss", "refuse");

	private final StubServer mServer;
	private final State mState;

	private RouteApi(StubServer server) {
		mServer = server;
		mState = server.state;
	}

	static void register(StubServer server, Map<String, Handler> routes) {
		RouteApi a = new RouteApi(server);
		routes.put("/line/addline", r -> a.saveLine(r, null));
		routes.put("/line/modify", r -> a.saveLine(r, a.myLine(r)));
		routes.put("/line/detail", a::lineDetail);
		routes.put("/line/publish", a::publishList);
		routes.put("/line/common", r -> a.myLines(r, l -> l.common == 1 && l.status != 5));
		routes.put("/line/stop", r -> a.myLines(r, l -> l.status >= 2 && l.status <= 4));
		routes.put("/line/setcommon", r -> a.setLine(r, l -> l.common = "1".equals(r.get("common")) ? 1 : 0));
		routes.put("/line/book", r -> a.setLine(r, l -> l.book = "1".equals(r.get("book")) ? 1 : 0));
		routes.put("/line/cancel", r -> a.setLine(r, a::cancel));
		routes.put("/line/lock", r -> a.toggle(r, 3));
		routes.put("/line/pasue", r -> a.toggle(r, 2));
		routes.put("/lislave/search", a::search);
		routes.put("/lislave/detail", a::adDetail);
		routes.put("/order/his", a::orderList);
		routes.put("/order/detail", a::orderDetail);
		routes.put("/order/send", a::orderSend);
		routes.put("/order/modify", a::orderModify);
		routes.put("/order/handle", a::orderHandle);
		routes.put("/reached/add", a::noArrive);
		routes.put("/order/appraise", a::appraise);
		routes.put("/complain/addservice", a::complain);
		routes.put("/order/confirm", a::confirm);
		routes.put("/order/shake", a::shake);
		routes.put("/order/ckinfo", a::agreedOrders);
		routes.put("/order/driverunread", a::unread);
	}

	interface LineTest {
		boolean test(Line l);
	}

	interface LineChange {
		void apply(Line l);
	}

	private Line myLine(Req r) {
		Line l = mState.lines.get(r.num("lineid"));
		return l != null && l.userId == r.user.id ? l : null;
	}

	// ---------------------------------------------------------------- lines

	private Map<String, Object> saveLine(Req r, Line line) {
		if (line == null && r.path.equals("/line/modify")) {
			return result("102");
		}
		Car car = mState.cars.get(r.num("carid"));
		if (car == null || car.userId != r.user.id) {
			return result("102");
		}
		String[] time = r.get("time", "").trim().split(" ");
		Calendar c = Calendar.getInstance();
		boolean anyDate, anyTime;
		try {
			if (time.length != 2) {
				return result("119");
			}
			anyDate = time[0].equals("0");
			anyTime = time[1].equals("0");
			if (!anyDate) {
				c.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(time[0]));
			}
			int hour = 0, minute = 0;
			if (!anyTime) {
				String[] hm = time[1].split(":");
				hour = Integer.parseInt(hm[0]);
				minute = Integer.parseInt(hm[1]);
				if (hour > 23 || minute > 59) {
					return result("119");
				}
			}
			c.set(Calendar.HOUR_OF_DAY, hour);
			c.set(Calendar.MINUTE, minute);
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MILLISECOND, 0);
		} catch (ParseException | RuntimeException e) {
			return result("119");
		}
		long seconds = c.getTimeInMillis() / 1000;
		long dayStart = startOfDay(Calendar.getInstance()).getTimeInMillis() / 1000;
		if (!anyDate && (anyTime ? seconds < dayStart : seconds < State.now() - 60)) {
			return result("119");
		}
		String fee = r.get("fee", "").trim();
		try {
			double f = Double.parseDouble(fee);
			if (f < 0 || f > 9999) {
				return result("122");
			}
		} catch (NumberFormatException e) {
			return result("122");
		}
		List<Map<String, Object>> points = new ArrayList<Map<String, Object>>();
		try {
			String json = new String(Base64.getMimeDecoder().decode(r.get("point", "")), StandardCharsets.UTF_8);
			TreeMap<Integer, Map<String, Object>> byNo = new TreeMap<Integer, Map<String, Object>>();
			for (Map.Entry<String, Object> e : Json.parseObject(json).entrySet()) {
				@SuppressWarnings("unchecked")
				Map<String, Object> p = (Map<String, Object>) e.getValue();
				// the app sends no business circle: the district stands in for it
				if (State.pointText(p, "circle").isEmpty()) {
					p.put("circle", State.pointText(p, "district"));
				}
				byNo.put(Integer.valueOf(e.getKey()), p);
			}
			points.addAll(byNo.values());
		} catch (RuntimeException e) {
			return result("102");
		}
		if (points.size() < 2) {
			return result("102");
		}
		if (line == null) {
			line = new Line();
			line.id = mState.nextId();
			line.userId = r.user.id;
			line.created = State.now();
			mState.lines.put(line.id, line);
		}
		line.carId = car.id;
		line.date = seconds;
		line.anyDate = anyDate;
		line.anyTime = anyTime;
		line.hour = anyTime ? "0" : String.format("%02d:%02d", c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
		line.fee = fee;
		line.repeat = "1".equals(r.get("repeat")) ? 1 : 0;
		line.refund = Math.max(REFUNDS.indexOf(r.get("refund", "")), 1);
		line.sex = Math.max(SEXES.indexOf(r.get("sex", "")), 0);
		line.smoke = Math.max(HABITS.indexOf(r.get("smoke", "")), 0);
		line.bag = Math.max(HABITS.indexOf(r.get("bag", "")), 0);
		line.pet = Math.max(HABITS.indexOf(r.get("pet", "")), 0);
		line.note = r.get("note", "");
		line.week = r.get("week", "");
		line.seats = Math.max(SEATS.indexOf(r.get("seat", "")), 1);
		line.points = points;
		return ok("line", mState.lineJson(line, true));
	}

	private Map<String, Object> lineDetail(Req r) {
		Line l = mState.lines.get(r.num("lineid"));
		return l == null ? result("102") : ok("line", mState.lineJson(l, true));
	}

	private static <T> List<T> newestFirst(List<T> list, Comparator<T> by) {
		list.sort(by.reversed());
		return list;
	}

	private Map<String, Object> publishList(Req r) {
		int userId = r.num("userid", "friendid");
		if (userId != 0 && userId != r.user.id) {
			// a friend's routes: their routes as owner, then their ads as passenger
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Line l : mState.lines.values()) {
				if (l.userId == userId && l.status != 5) {
					list.add(mState.lineJson(l, false));
				}
			}
			for (Ad a : mState.ads.values()) {
				if (a.userId == userId) {
					list.add(mState.adJson(a));
				}
			}
			return ok("count", "" + list.size(), "lines", StubServer.page(list, r.num("page"), r.num("count")));
		}
		String status = r.get("status", "");
		return myLines(r, l -> status.isEmpty() ? l.status != 5 : status.equals("" + l.status));
	}

	private Map<String, Object> myLines(Req r, LineTest test) {
		List<Line> mine = new ArrayList<Line>();
		for (Line l : mState.lines.values()) {
			if (l.userId == r.user.id && test.test(l)) {
				mine.add(l);
			}
		}
		List<Object> out = new ArrayList<Object>();
		for (Line l : StubServer.page(newestFirst(mine, Comparator.comparingLong(l -> l.created)), r.num("page"), r.num("count"))) {
			out.add(mState.lineJson(l, false));
		}
		return ok("lines", out);
	}

	private Map<String, Object> setLine(Req r, LineChange change) {
		Line l = myLine(r);
		if (l == null) {
			return result("102");
		}
		change.apply(l);
		return ok();
	}

	private void cancel(Line l) {
		l.status = 5;
		for (Order o : mState.orders.values()) {
			if (o.lineId == l.id && State.unfinished(o)) {
				o.status = 5;
				o.updated = State.now();
			}
		}
	}

	/** Released to status and back. */
	private Map<String, Object> toggle(Req r, int status) {
		Line l = myLine(r);
		if (l == null || (l.status != 1 && l.status != status)) {
			return result("102");
		}
		l.status = l.status == 1 ? status : 1;
		return ok();
	}

	// ---------------------------------------------------------------- passengers' ads

	static Calendar startOfDay(Calendar c) {
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c;
	}

	/** [from, to) in seconds for the search form's date, or null when it names no date. */
	static long[] dateRange(String date) throws ParseException {
		Calendar from = startOfDay(Calendar.getInstance());
		int days = 1;
		if (date.equals("tomorrow")) {
			from.add(Calendar.DAY_OF_MONTH, 1);
		} else if (date.equals("acquired")) {
			from.add(Calendar.DAY_OF_MONTH, 2);
		} else if (date.equals("thisweek") || date.equals("nextweek")) {
			int sinceMonday = (from.get(Calendar.DAY_OF_WEEK) + 5) % 7;
			days = 7 - sinceMonday;
			if (date.equals("nextweek")) {
				from.add(Calendar.DAY_OF_MONTH, days);
				days = 7;
			}
		} else if (!date.equals("day")) {
			from.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(date));
		}
		Calendar to = (Calendar) from.clone();
		to.add(Calendar.DAY_OF_MONTH, days);
		return new long[] { from.getTimeInMillis() / 1000, to.getTimeInMillis() / 1000 };
	}

	static double metres(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	private static boolean sameCity(String want, Map<String, Object> p) {
		String city = State.pointText(p, "city").replace("市", "");
		String w = want.replace("市", "");
		return !city.isEmpty() && (city.contains(w) || w.contains(city));
	}

	private Map<String, Object> search(Req r) {
		List<Ad> found = new ArrayList<Ad>(mState.ads.values());
		String city = r.get("city", "").trim();
		if (!city.isEmpty()) {
			found.removeIf(a -> !sameCity(city, a.start) && !sameCity(city, a.end));
		}
		if (r.get("slat") != null) {
			double slat, slon, elat, elon, distance;
			long[] range = null;
			int fromMinute = 0, toMinute = 24 * 60;
			double minFee = 0, maxFee = Double.MAX_VALUE;
			try {
				slat = Double.parseDouble(r.get("slat"));
				slon = Double.parseDouble(r.get("slon"));
				elat = Double.parseDouble(r.get("elat"));
				elon = Double.parseDouble(r.get("elon"));
				distance = Double.parseDouble(r.get("distance", "200"));
				String date = r.get("date", "");
				if (!date.isEmpty()) {
					range = dateRange(date);
				}
				Matcher t = Pattern.compile("(\\d+):(\\d+)(?::\\d+)?-(\\d+):(\\d+)").matcher(r.get("time", ""));
				if (t.find()) {
					fromMinute = Integer.parseInt(t.group(1)) * 60 + Integer.parseInt(t.group(2));
					toMinute = Integer.parseInt(t.group(3)) * 60 + Integer.parseInt(t.group(4));
				}
				Matcher fee = Pattern.compile("\\d+(\\.\\d+)?").matcher(r.get("region", ""));
				if (fee.find()) {
					minFee = Double.parseDouble(fee.group());
					if (fee.find()) {
						maxFee = Double.parseDouble(fee.group());
					}
				}
			} catch (ParseException | RuntimeException e) {
				return result("119");
			}
			for (Ad a : new ArrayList<Ad>(found)) {
				Calendar c = Calendar.getInstance();
				c.setTimeInMillis(a.time * 1000);
				int minute = c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
				double f = Double.parseDouble(a.fee);
				boolean keep = metres(slat, slon, State.lat(a.start), State.lon(a.start)) <= distance
						&& metres(elat, elon, State.lat(a.end), State.lon(a.end)) <= distance
						&& (a.anyDate || range == null || (a.time >= range[0] && a.time < range[1]))
						&& (a.anyTime || (minute >= fromMinute && minute < toMinute))
						&& f >= minFee && f <= maxFee;
				if (!keep) {
					found.remove(a);
				}
			}
		}
		found.sort(Comparator.comparingLong(a -> a.time));
		List<Object> out = new ArrayList<Object>();
		for (Ad a : StubServer.page(found, r.num("page"), r.num("count"))) {
			out.add(mState.adJson(a));
		}
		return ok("lines", out);
	}

	private Map<String, Object> adDetail(Req r) {
		Ad a = mState.ads.get(r.num("lineid"));
		return a == null ? result("102") : ok("line", mState.adJson(a));
	}

	// ---------------------------------------------------------------- orders

	/** An order on one of the user's routes, or null. */
	private Order myOrder(Req r, String... names) {
		Order o = mState.orders.get(r.num(names));
		if (o == null) {
			return null;
		}
		Line l = mState.lines.get(o.lineId);
		return l != null && l.userId == r.user.id ? o : null;
	}

	private Map<String, Object> changed(Order o) {
		o.updated = State.now();
		return ok("orderinfo", mState.orderJson(o));
	}

	private Map<String, Object> orderList(Req r) {
		String status = r.get("status", "0");
		List<Order> mine = new ArrayList<Order>();
		for (Order o : mState.orders.values()) {
			Line l = mState.lines.get(o.lineId);
			if (l == null || l.userId != r.user.id) {
				continue;
			}
			boolean keep = status.equals("1") ? o.status == 1
					: status.equals("2") ? o.status == 2 || o.status == 9
					: status.equals("3") ? o.status == 6 && o.driverAppraise == 0
					: true;
			if (keep) {
				mine.add(o);
			}
		}
		List<Object> out = new ArrayList<Object>();
		for (Order o : StubServer.page(newestFirst(mine, Comparator.comparingLong(o -> o.updated)), r.num("page"), r.num("count"))) {
			out.add(mState.orderJson(o));
		}
		return ok("orders", out);
	}

	private Map<String, Object> orderDetail(Req r) {
		Order o = myOrder(r, "order_id", "orderid");
		if (o == null) {
			return result("102");
		}
		o.driverRead = 1;
		return ok("orderinfo", mState.orderJson(o));
	}

	private Map<String, Object> orderSend(Req r) {
		Order o = myOrder(r, "order_id", "orderid");
		if (o == null || o.status != 2) {
			return result("102");
		}
		o.status = "1".equals(r.get("status")) ? 3 : 4;
		mServer.push(mState.users.get(o.userId), 4, r.user.nickname + (o.status == 3 ? " 同意了您的预订" : " 拒绝了您的预订"));
		return changed(o);
	}

	private Map<String, Object> orderModify(Req r) {
		Order o = myOrder(r, "order_id", "orderid");
		if (o == null || (o.status != 1 && o.status != 2)) {
			return result("102");
		}
		String money = r.get("money", "").trim();
		try {
			if (Double.parseDouble(money) < 0) {
				return result("145");
			}
		} catch (NumberFormatException e) {
			return result("145");
		}
		o.money = money;
		return changed(o);
	}

	private Map<String, Object> orderHandle(Req r) {
		Order o = myOrder(r, "orderid", "order_id");
		String status = r.get("status", "");
		if (o == null || o.status != 9 || !(status.equals("7") || status.equals("8"))) {
			return result("102");
		}
		o.status = Integer.parseInt(status);
		o.refundNote = r.get("note", "");
		return changed(o);
	}

	/** The owner reports a passenger who did not turn up: the order goes to appeal. */
	private Map<String, Object> noArrive(Req r) {
		Order o = myOrder(r, "order_id", "orderid");
		if (o == null || o.status != 3 || o.codeConfirm != 0) {
			return result("102");
		}
		o.status = 10;
		o.refundNote = r.get("note", "");
		return changed(o);
	}

	private Map<String, Object> appraise(Req r) {
		Order o = myOrder(r, "orderid", "order_id");
		if (o == null || o.status != 6 || o.driverAppraise != 0) {
			return result("102");
		}
		for (String s : new String[] { "score1", "score2", "score3" }) {
			try {
				double v = Double.parseDouble(r.get(s, ""));
				if (v < 0 || v > 10) {
					return result("102");
				}
			} catch (NumberFormatException e) {
				return result("102");
			}
		}
		o.driverAppraise = 1;
		return changed(o);
	}

	private Map<String, Object> complain(Req r) {
		Order o = myOrder(r, "order_id", "orderid");
		if (o == null) {
			return result("102");
		}
		if (o.serviceDriver == 1) {
			return result("178");
		}
		if (!r.get("score", "").matches("[123]")) {
			return result("177");
		}
		o.serviceDriver = 1;
		return changed(o);
	}

	/** Boarding: each order id with the code its passenger was given. */
	private Map<String, Object> confirm(Req r) {
		Line l = myLine(r);
		if (l == null) {
			return result("102");
		}
		String[] ids = r.get("orderid", "").split(",");
		String[] codes = r.get("code", "").split(",");
		List<Object> rights = new ArrayList<Object>();
		for (int i = 0; i < ids.length && i < codes.length; i++) {
			Order o = mState.orders.get(parse(ids[i]));
			if (o != null && o.lineId == l.id && o.status == 3 && o.code.equals(codes[i].trim())) {
				board(o);
				rights.add(State.map("orderid", "" + o.id));
			}
		}
		return ok("rights", rights);
	}

	private static int parse(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private void board(Order o) {
		o.codeConfirm = 1;
		o.status = 6;
		o.updated = State.now();
	}

	/** Shaking: boards the agreed passengers who shook within the last minute and a kilometre of the owner. */
	private Map<String, Object> shake(Req r) {
		Line l = myLine(r);
		double lat, lng;
		try {
			lat = Double.parseDouble(r.get("lat", ""));
			lng = Double.parseDouble(r.get("lng", ""));
		} catch (NumberFormatException e) {
			return result("102");
		}
		if (l == null) {
			return result("102");
		}
		List<Object> rights = new ArrayList<Object>();
		for (Order o : mState.orders.values()) {
			User u = mState.users.get(o.userId);
			if (o.lineId == l.id && o.status == 3 && State.now() - u.shook <= 60 && metres(lat, lng, u.lat, u.lon) <= 1000) {
				board(o);
				rights.add(State.map("orderid", "" + o.id, "code", o.code));
			}
		}
		return ok("rights", rights);
	}

	private Map<String, Object> agreedOrders(Req r) {
		Line l = myLine(r);
		if (l == null) {
			return result("102");
		}
		List<Object> list = new ArrayList<Object>();
		for (Order o : mState.orders.values()) {
			User u = mState.users.get(o.userId);
			if (o.lineId == l.id && (o.status == 3 || (o.status == 6 && o.codeConfirm == 1))) {
				list.add(State.map("user_face", u.face, "order_id", "" + o.id, "user_id", "" + u.id,
						"code", o.codeConfirm == 1 ? o.code : "", "code_confirm", o.codeConfirm,
						"user_phone", u.phone, "user_nickname", u.nickname));
			}
		}
		return ok("list", list);
	}

	private Map<String, Object> unread(Req r) {
		int count = 0;
		for (Order o : mState.orders.values()) {
			Line l = mState.lines.get(o.lineId);
			if (l != null && l.userId == r.user.id && o.driverRead == 0) {
				count++;
			}
		}
		return ok("orders", Arrays.asList(State.map("type", "0", "count", count)));
	}
}
