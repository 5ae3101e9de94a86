/*
 * A stand-in for the app's backend, part of the stub server: chat (/chat/*), messages and route
 * invitations (/message/*) and friends (/friend/*).
 */
package stub.server;

import stub.server.State.Chat;
import stub.server.State.FriendRequest;
import stub.server.State.Invite;
import stub.server.State.Line;
import stub.server.State.Link;
import stub.server.State.User;
import stub.server.StubServer.Handler;
import stub.server.StubServer.Req;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import static stub.server.StubServer.ok;
import static stub.server.StubServer.result;

class SocialApi {

	private final StubServer mServer;
	private final State mState;

	private SocialApi(StubServer server) {
		mServer = server;
		mState = server.state;
	}

	static void register(StubServer server, Map<String, Handler> routes) {
		SocialApi a = new SocialApi(server);
		routes.put("/chat/send", a::chatSend);
		routes.put("/chat/unread", a::chatUnread);
		routes.put("/message/unread", a::unreadCounts);
		routes.put("/message/invite", a::invite);
		routes.put("/message/friend", a::friendRequests);
		routes.put("/friend/list", a::friendList);
		routes.put("/friend/add", a::add);
		routes.put("/friend/delete", a::delete);
		routes.put("/friend/black", a::black);
		routes.put("/friend/delblack", a::unblack);
		routes.put("/friend/upremark", a::remark);
		routes.put("/friend/verify", a::verify);
	}

	/**
	 * Stores a message from one user to another and pushes a chat notice (type 1) to the
	 * receiver. Used by /chat/send, /message/invite and the stand-in's own /stub/chat/send.
	 */
	static Chat send(StubServer server, User from, User to, String type, String content, String extra) {
		Chat c = new Chat();
		c.id = server.state.nextId();
		c.from = from.id;
		c.to = to.id;
		c.type = type;
		c.content = content;
		c.extra = extra == null ? "" : extra;
		c.created = System.currentTimeMillis();
		server.state.chats.add(c);
		server.push(to, 1, from.nickname + ": " + ("1".equals(type) ? content : "[" + type + "]"));
		return c;
	}

	/** The friend request from one user to another, or null. */
	static FriendRequest request(State state, int from, int to) {
		for (FriendRequest q : state.requests) {
			if (q.from == from && q.to == to) {
				return q;
			}
		}
		return null;
	}

	/**
	 * A friend request from one user to another, as /friend/add and /stub/friend/request make it:
	 * "126" when they are (now) friends, "101" when it waits for the other's approval, "128" when
	 * it cannot be made.
	 */
	static String askFriend(StubServer server, User from, User to, String content) {
		State state = server.state;
		if (to == null || to.id == from.id) {
			return "128";
		}
		Link theirs = state.link(to.id, from.id);
		if (theirs != null && theirs.black == 1) {
			return "128";
		}
		if (state.isFriend(from.id, to.id) && state.isFriend(to.id, from.id)) {
			return "126";
		}
		if ("0".equals(to.validate) || request(state, to.id, from.id) != null) {
			state.makeFriends(from.id, to.id);
			server.push(to, 2, from.nickname + " 已成为您的好友");
			return "126";
		}
		FriendRequest q = request(state, from.id, to.id);
		if (q == null) {
			q = new FriendRequest();
			q.from = from.id;
			q.to = to.id;
			state.requests.add(q);
		}
		q.content = content == null ? "" : content;
		q.created = State.now();
		server.push(to, 2, from.nickname + " 请求添加您为好友");
		return "101";
	}

	// ---------------------------------------------------------------- chat and messages

	private Map<String, Object> chatSend(Req r) {
		User to = mState.users.get(r.num("listenerid"));
		String type = r.get("messagetype", "1");
		if (to == null || !type.matches("[123]")) {
			return result("102");
		}
		String content;
		if (type.equals("1")) {
			content = r.get("messagecontent", "");
			if (content.isEmpty()) {
				return result("102");
			}
		} else {
			List<String[]> stored = mServer.store(r);
			if (stored.isEmpty()) {
				return result("102");
			}
			content = stored.get(0)[1];
		}
		Chat c = send(mServer, r.user, to, type, content, null);
		return ok("chat_id", "" + c.id, "chat_created", "" + c.created, "message_content", c.content);
	}

	private Map<String, Object> chatUnread(Req r) {
		List<Object> list = new ArrayList<Object>();
		for (Chat c : mState.chats) {
			if (c.to == r.user.id && !c.read && mState.users.containsKey(c.from)) {
				c.read = true;
				list.add(mState.chatJson(c));
			}
		}
		return ok("list", list);
	}

	private Map<String, Object> unreadCounts(Req r) {
		int chats = 0, requests = 0;
		for (Chat c : mState.chats) {
			if (c.to == r.user.id && !c.read) {
				chats++;
			}
		}
		for (FriendRequest q : mState.requests) {
			if (q.to == r.user.id) {
				requests++;
			}
		}
		return ok("todos", Arrays.asList(State.map("count_type", 1, "count", chats),
				State.map("count_type", 2, "count", requests)));
	}

	private Map<String, Object> invite(Req r) {
		Line l = mState.lines.get(r.num("lineid"));
		if (l == null || l.userId != r.user.id) {
			return result("102");
		}
		List<User> to = new ArrayList<User>();
		for (String id : r.get("listenid", "").split(",")) {
			User u = id.trim().matches("\\d+") ? mState.users.get(Integer.valueOf(id.trim())) : null;
			if (u == null) {
				return result("102");
			}
			to.add(u);
		}
		String message = r.get("message", "");
		String content = r.get("content", "");
		for (User u : to) {
			Invite inv = new Invite();
			inv.lineId = l.id;
			inv.userId = u.id;
			inv.message = message;
			inv.content = content;
			mState.invites.add(inv);
			send(mServer, r.user, u, "4", content.isEmpty() ? message : message + "\r\n" + content, "" + l.id);
		}
		return ok();
	}

	private Map<String, Object> friendRequests(Req r) {
		List<Object> list = new ArrayList<Object>();
		for (FriendRequest q : mState.requests) {
			User from = mState.users.get(q.from);
			if (q.to == r.user.id && from != null) {
				String text = q.content.isEmpty() ? from.nickname : q.content;
				String content = Json.write(State.map("aps", State.map("alert", State.map("loc-key", text)),
						"acme2", from.nickname, "acme3", from.face, "acme4", "1"));
				list.add(State.map("sender_id", "" + from.id, "message_type", 1, "created", "" + q.created,
						"handle", 1, "message_content", content));
			}
		}
		return ok("messages", list);
	}

	// ---------------------------------------------------------------- friends

	private Map<String, Object> friendList(Req r) {
		List<User> mine = new ArrayList<User>();
		for (Link l : mState.links) {
			User u = mState.users.get(l.friend);
			if (l.owner == r.user.id && u != null) {
				mine.add(u);
			}
		}
		mine.sort(Comparator.comparing((User u) -> u.sortby).thenComparing(u -> u.nickname));
		List<Object> out = new ArrayList<Object>();
		for (User u : StubServer.page(mine, r.num("page"), r.num("count"))) {
			out.add(mState.friendJson(r.user.id, u));
		}
		return ok("friends", out);
	}

	private User friend(Req r) {
		return mState.users.get(r.num("friendid", "userid"));
	}

	private Map<String, Object> add(Req r) {
		return result(askFriend(mServer, r.user, friend(r), r.get("content")));
	}

	private Map<String, Object> delete(Req r) {
		User u = friend(r);
		if (u == null || !mState.isFriend(r.user.id, u.id)) {
			return result("102");
		}
		mState.links.removeIf(l -> (l.owner == r.user.id && l.friend == u.id) || (l.owner == u.id && l.friend == r.user.id));
		return ok();
	}

	private Map<String, Object> black(Req r) {
		User u = friend(r);
		if (u == null || u.id == r.user.id) {
			return result("102");
		}
		Link mine = mState.link(r.user.id, u.id);
		if (mine == null) {
			mine = new Link();
			mine.owner = r.user.id;
			mine.friend = u.id;
			mState.links.add(mine);
		}
		mine.black = 1;
		mState.links.removeIf(l -> l.owner == u.id && l.friend == r.user.id && l.black == 0);
		mState.requests.removeIf(q -> q.from == u.id && q.to == r.user.id);
		return ok();
	}

	private Map<String, Object> unblack(Req r) {
		User u = friend(r);
		Link mine = u == null ? null : mState.link(r.user.id, u.id);
		if (mine == null || mine.black != 1) {
			return result("102");
		}
		mState.links.remove(mine);
		return ok();
	}

	private Map<String, Object> remark(Req r) {
		User u = friend(r);
		String remark = r.get("remark", "");
		if (u == null || !mState.isFriend(r.user.id, u.id) || remark.length() > 20) {
			return result("102");
		}
		mState.link(r.user.id, u.id).remark = remark.trim();
		return ok();
	}

	/** state "2" accepts the request, anything else turns it down. */
	private Map<String, Object> verify(Req r) {
		User u = friend(r);
		FriendRequest q = u == null ? null : request(mState, u.id, r.user.id);
		if (q == null) {
			return result("102");
		}
		if ("2".equals(r.get("state"))) {
			mState.makeFriends(u.id, r.user.id);
			mServer.push(u, 2, r.user.nickname + " 已成为您的好友");
		} else {
			mState.requests.remove(q);
		}
		return ok();
	}
}
