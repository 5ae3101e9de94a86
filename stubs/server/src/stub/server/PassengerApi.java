/*
 * A stand-in for the app's backend, part of the stub server: the stand-in's own /stub/...
 * endpoints, for what happens on the other side of the app (a passenger books a seat, accepts an
 * invitation, asks for a refund, shakes the phone to board, sends a chat message or a friend
 * request; the platform passes a certificate or settles an appeal; an SMS arrives). Each one
 * changes State and pushes over MQTT as the backend would. No api_key or session: runs and tests
 * call them, by GET or POST.
 */
package stub.server;

import stub.server.State.Car;
import stub.server.State.Cert;
import stub.server.State.Chat;
import stub.server.State.FriendRequest;
import stub.server.State.Invite;
import stub.server.State.Line;
import stub.server.State.Order;
import stub.server.State.User;
import stub.server.StubServer.Handler;
import stub.server.StubServer.Refusal;
import stub.server.StubServer.Req;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static stub.server.StubServer.ok;
import static stub.server.StubServer.result;

class PassengerApi {

	private final StubServer mServer;
	private final State mState;

	private PassengerApi(StubServer server) {
		mServer = server;
		mState = server.state;
	}

	static void register(StubServer server, Map<String, Handler> routes) {
		PassengerApi a = new PassengerApi(server);
		routes.put("/stub/sms", a::sms);
		routes.put("/stub/book", a::book);
		routes.put("/stub/invite/accept", a::acceptInvite);
		routes.put("/stub/refund", a::refund);
		routes.put("/stub/chat/send", a::chat);
		routes.put("/stub/friend/request", a::friendRequest);
		routes.put("/stub/inbox", a::inbox);
		routes.put("/stub/cert/pass", a::passCert);
		routes.put("/stub/shake", a::shake);
		routes.put("/stub/appeal/done", a::appealDone);
	}

	private static Map<String, Object> refused(String why) {
		return result("102", "reason", why);
	}

	/** The acting user, from "userid". */
	private User user(Req r) throws Refusal {
		User u = mState.users.get(r.num("userid"));
		if (u == null) {
			throw new Refusal("C9999");
		}
		return u;
	}

	private Map<String, Object> sms(Req r) {
		String code = mServer.smsCode(r.get("phone", ""), r.get("smstype", "regist"));
		return code == null ? refused("no code sent") : ok("captcha", code);
	}

	private Order newOrder(User u, Line l, int quantity, int status, String note) {
		Order o = new Order();
		o.id = mState.nextId();
		o.lineId = l.id;
		o.userId = u.id;
		o.quantity = quantity;
		o.status = status;
		o.note = note;
		o.money = String.valueOf(Double.parseDouble(l.fee) * quantity);
		o.code = mState.newCode();
		o.created = o.updated = State.now();
		mState.orders.put(o.id, o);
		mServer.push(mState.users.get(l.userId), 4, u.nickname + " 预订了您的路线");
		return o;
	}

	/** Why the passenger cannot take quantity seats on the route, or null. */
	private String seatProblem(User u, Line l, int quantity) {
		if (l == null || l.status != 1) {
			return "no such released route";
		}
		if (l.userId == u.id) {
			return "own route";
		}
		if (quantity < 1 || mState.activeSeats(l) + quantity > l.seats) {
			return "not enough seats";
		}
		return null;
	}

	/** userid, lineid, quantity (1), note, paid ("1": prepaid, awaits the owner; "0": unpaid). */
	private Map<String, Object> book(Req r) throws Refusal {
		User u = user(r);
		Line l = mState.lines.get(r.num("lineid"));
		int quantity = r.get("quantity") == null ? 1 : r.num("quantity");
		String why = seatProblem(u, l, quantity);
		if (why == null && l.book != 1) {
			why = "route takes no bookings";
		}
		if (why != null) {
			return refused(why);
		}
		Order o = newOrder(u, l, quantity, "0".equals(r.get("paid")) ? 1 : 2, r.get("note", ""));
		return ok("orderinfo", mState.orderJson(o), "code", o.code);
	}

	/** userid, lineid: takes a seat the owner invited them to; the owner's invitation is his consent. */
	private Map<String, Object> acceptInvite(Req r) throws Refusal {
		User u = user(r);
		Line l = mState.lines.get(r.num("lineid"));
		Invite invite = null;
		for (Invite i : mState.invites) {
			if (l != null && i.lineId == l.id && i.userId == u.id) {
				invite = i;
			}
		}
		String why = invite == null ? "not invited" : seatProblem(u, l, 1);
		if (why != null) {
			return refused(why);
		}
		mState.invites.remove(invite);
		Order o = newOrder(u, l, 1, 3, invite.content);
		return ok("orderinfo", mState.orderJson(o), "code", o.code);
	}

	/** userid, orderid, note. */
	private Map<String, Object> refund(Req r) throws Refusal {
		User u = user(r);
		Order o = mState.orders.get(r.num("orderid", "order_id"));
		if (o == null || o.userId != u.id || !(o.status == 2 || o.status == 3 || o.status == 6)) {
			return refused("no refundable order");
		}
		o.status = 9;
		o.note = r.get("note", o.note);
		o.driverRead = 0;
		o.updated = State.now();
		mServer.push(mState.users.get(mState.lines.get(o.lineId).userId), 4, u.nickname + " 申请退款");
		return ok("orderinfo", mState.orderJson(o));
	}

	/** userid, lat, lng: the passenger shakes the phone there, to board by shaking with the owner. */
	private Map<String, Object> shake(Req r) throws Refusal {
		User u = user(r);
		try {
			u.lat = Double.parseDouble(r.get("lat", ""));
			u.lon = Double.parseDouble(r.get("lng", ""));
		} catch (NumberFormatException e) {
			return refused("needs lat and lng");
		}
		u.shook = State.now();
		return ok();
	}

	/** orderid: the platform has settled the appeal of an order (status 10 to 11). */
	private Map<String, Object> appealDone(Req r) {
		Order o = mState.orders.get(r.num("orderid", "order_id"));
		if (o == null || o.status != 10) {
			return refused("no order in appeal");
		}
		o.status = 11;
		o.updated = State.now();
		return ok("orderinfo", mState.orderJson(o));
	}

	/** userid, to, messagetype (1 text, 2 image, 3 voice), messagecontent or a file, lineid. */
	private Map<String, Object> chat(Req r) throws Refusal {
		User u = user(r);
		User to = mState.users.get(r.num("to"));
		String type = r.get("messagetype", "1");
		String content = r.get("messagecontent", "");
		if (!r.files.isEmpty()) {
			content = mServer.store(r).get(0)[1];
		}
		if (to == null || content.isEmpty() || !type.matches("[1234]")) {
			return refused("needs to, messagetype and content");
		}
		Chat c = SocialApi.send(mServer, u, to, type, content, r.get("lineid"));
		return ok("chat", mState.chatJson(c));
	}

	/** userid, to, content: a friend request, or the answer to one the other made. */
	private Map<String, Object> friendRequest(Req r) throws Refusal {
		User u = user(r);
		return result(SocialApi.askFriend(mServer, u, mState.users.get(r.num("to")), r.get("content")));
	}

	/** userid: what reached that user (chat, invitations, friend requests) and their friends. */
	private Map<String, Object> inbox(Req r) throws Refusal {
		User u = user(r);
		List<Object> chats = new ArrayList<Object>();
		for (Chat c : mState.chats) {
			if (c.to == u.id) {
				Map<String, Object> m = mState.chatJson(c);
				m.put("read", c.read ? 1 : 0);
				chats.add(m);
			}
		}
		List<Object> invites = new ArrayList<Object>();
		for (Invite i : mState.invites) {
			if (i.userId == u.id) {
				invites.add(State.map("lineid", "" + i.lineId, "message", i.message, "content", i.content));
			}
		}
		List<Object> requests = new ArrayList<Object>();
		for (FriendRequest q : mState.requests) {
			if (q.to == u.id) {
				requests.add(State.map("from", "" + q.from, "content", q.content));
			}
		}
		List<Object> friends = new ArrayList<Object>();
		for (State.Link l : mState.links) {
			if (l.owner == u.id && l.black == 0) {
				friends.add("" + l.friend);
			}
		}
		return ok("chats", chats, "invites", invites, "requests", requests, "friends", friends);
	}

	/** certid (a certificate's or a car's id), status ("2" passed, "3" rejected). */
	private Map<String, Object> passCert(Req r) {
		String status = r.get("status", "2");
		int id = r.num("certid");
		Cert cert = mState.certs.get(id);
		Car car = mState.cars.get(id);
		if ((cert == null && car == null) || !status.matches("[123]")) {
			return refused("no such certificate");
		}
		if (cert != null) {
			cert.status = status;
		} else {
			car.status = status;
		}
		return ok();
	}
}
