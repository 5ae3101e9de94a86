/*
 * A stand-in for the app's backend, part of the stub server: account and user endpoints (/user/*,
 * /sms/*), the owner's certificates and cars (/user/cert*, /car/*) and the gift list.
 */
package stub.server;

import stub.server.State.Car;
import stub.server.State.Cert;
import stub.server.State.User;
import stub.server.StubServer.Handler;
import stub.server.StubServer.Req;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import static stub.server.StubServer.ok;
import static stub.server.StubServer.result;

class AccountApi {

	private final StubServer mServer;
	private final State mState;

	private AccountApi(StubServer server) {
		mServer = server;
		mState = server.state;
	}

	static void register(StubServer server, Map<String, Handler> routes) {
		AccountApi a = new AccountApi(server);
		routes.put("/user/login", a::login);
		routes.put("/user/regist", a::regist);
		routes.put("/sms/send", a::smsSend);
		routes.put("/sms/check", a::smsCheck);
		routes.put("/user/refreshpwd", a::refreshPwd);
		routes.put("/user/upphone", a::upPhone);
		routes.put("/user/uppwd", a::upPwd);
		routes.put("/user/upnickname", a::upNickname);
		routes.put("/user/headphoto", a::headPhoto);
		routes.put("/user/config", a::config);
		routes.put("/user/point", a::point);
		routes.put("/user/profile", a::profile);
		routes.put("/user/certid", r -> a.cert(r, "1", false));
		routes.put("/user/upcertid", r -> a.cert(r, "1", true));
		routes.put("/user/certlicense", r -> a.cert(r, "2", false));
		routes.put("/user/upcertlicense", r -> a.cert(r, "2", true));
		routes.put("/user/certinfo", a::certInfo);
		routes.put("/car/mycars", a::myCars);
		routes.put("/car/add", r -> a.saveCar(r, null));
		routes.put("/car/edit", r -> a.saveCar(r, r.get("carid", "")));
		routes.put("/car/delete", a::deleteCar);
		routes.put("/gift/list", a::gifts);
	}

	static String phone(Req r) {
		String p = r.get("phone", "").replace("-", "").trim();
		return p.matches("1\\d{10}") ? p : null;
	}

	/** Empty: "104"; not an MD5 as the app sends it: "105"; else null. */
	static String pwdError(String pwd) {
		if (pwd == null || pwd.isEmpty()) {
			return "104";
		}
		return pwd.matches("[0-9a-f]{32}") ? null : "105";
	}

	/** "110" bad format, "111" not the code sent, null when it matches. */
	private String captchaError(String phone, String type, String captcha) {
		if (captcha == null || !captcha.matches("\\d{4,6}")) {
			return "110";
		}
		return captcha.equals(mState.smsCodes.get(phone + "/" + type)) ? null : "111";
	}

	private Map<String, Object> login(Req r) {
		String phone = phone(r);
		if (phone == null) {
			return result("103");
		}
		String pwd = r.get("pwd", "");
		if (pwd.isEmpty()) {
			return result("104");
		}
		User u = mState.userByPhone(phone);
		if (u == null) {
			return result("115");
		}
		if (!u.pwd.equals(pwd)) {
			return result("113");
		}
		if (!"1".equals(u.type)) {
			return result("114");
		}
		u.token = r.get("token");
		String session = UUID.randomUUID().toString().replace("-", "");
		mState.sessions.put(session, u.id);
		return ok("session", session, "user", mState.loginUser(u));
	}

	private Map<String, Object> regist(Req r) {
		String phone = phone(r);
		if (phone == null) {
			return result("103");
		}
		String pwd = r.get("pwd");
		String error = pwdError(pwd);
		if (error != null) {
			return result(error);
		}
		if (mState.userByPhone(phone) != null) {
			return result("106");
		}
		String surname = r.get("surname", "").trim();
		if (surname.isEmpty() || surname.length() > 4 || !surname.matches("[^0-9]+")) {
			return result("109");
		}
		error = captchaError(phone, "regist", r.get("captcha"));
		if (error != null) {
			return result(error);
		}
		User u = new User();
		u.id = mState.nextUserId();
		u.phone = phone;
		u.pwd = pwd;
		u.type = r.get("usertype", "1");
		u.sex = "2".equals(r.get("sex")) ? "2" : "1";
		u.surname = surname;
		u.nickname = surname + ("2".equals(u.sex) ? "女士" : "先生");
		List<String[]> photo = mServer.store(r);
		if (!photo.isEmpty()) {
			u.face = photo.get(0)[1];
		}
		mState.users.put(u.id, u);
		mState.smsCodes.remove(phone + "/regist");
		return ok("user_id", "" + u.id);
	}

	private Map<String, Object> smsSend(Req r) {
		String phone = phone(r);
		if (phone == null) {
			return result("103");
		}
		String type = r.get("smstype", "");
		boolean exists = mState.userByPhone(phone) != null;
		if ("regist".equals(type) && exists) {
			return result("106");
		}
		if ("refreshpwd".equals(type) && !exists) {
			return result("116");
		}
		if (!"regist".equals(type) && !"refreshpwd".equals(type)) {
			return result("102");
		}
		String code = mState.newCode();
		mState.smsCodes.put(phone + "/" + type, code);
		// Instead of sending an SMS, this stub prints the code to standard output; the code stays
		// in smsCodes under phone/type until a later send for the same pair replaces it or regist,
		// refreshPwd or upPhone removes it.
		System.out.println("[stub-server] SMS to " + phone + " (" + type + "): " + code);
		return ok();
	}

	private Map<String, Object> smsCheck(Req r) {
		String phone = phone(r);
		if (phone == null) {
			return result("103");
		}
		String error = captchaError(phone, r.get("smstype", ""), r.get("captcha"));
		return error == null ? ok() : result(error);
	}

	private Map<String, Object> refreshPwd(Req r) {
		String phone = phone(r);
		User u = phone == null ? null : mState.userByPhone(phone);
		if (u == null) {
			return result("103");
		}
		String pwd = r.get("pwd");
		String error = pwdError(pwd);
		if (error == null) {
			error = captchaError(phone, "refreshpwd", r.get("captcha"));
		}
		if (error != null) {
			return result(error);
		}
		u.pwd = pwd;
		mState.smsCodes.remove(phone + "/refreshpwd");
		return ok();
	}

	private Map<String, Object> upPhone(Req r) {
		String phone = phone(r);
		if (phone == null) {
			return result("103");
		}
		if (mState.userByPhone(phone) != null) {
			return result("106");
		}
		String error = captchaError(phone, "regist", r.get("captcha"));
		if (error != null) {
			return result(error);
		}
		r.user.phone = phone;
		mState.smsCodes.remove(phone + "/regist");
		return ok();
	}

	/** The title-bar path sends raw text, the button path MD5s: both are taken. */
	private Map<String, Object> upPwd(Req r) {
		String oldPwd = r.get("oldpwd", "");
		String newPwd = r.get("newpwd", "");
		if (!r.user.pwd.equals(oldPwd) && !r.user.pwd.equals(StubServer.md5(oldPwd))) {
			return result("148");
		}
		if (newPwd.isEmpty()) {
			return result("102");
		}
		r.user.pwd = newPwd.matches("[0-9a-f]{32}") ? newPwd : StubServer.md5(newPwd);
		return ok();
	}

	private Map<String, Object> upNickname(Req r) {
		String nickname = r.get("nickname", "").trim();
		if (nickname.isEmpty() || nickname.length() > 16) {
			return result("135");
		}
		r.user.nickname = nickname;
		return ok();
	}

	private Map<String, Object> headPhoto(Req r) {
		List<String[]> photo = mServer.store(r);
		if (photo.isEmpty()) {
			return result("102");
		}
		r.user.face = photo.get(0)[1];
		return ok("user_face", r.user.face);
	}

	private Map<String, Object> config(Req r) {
		for (String key : new String[] { "validate", "notice", "gps", "show" }) {
			String v = r.get(key);
			if (v != null && !v.matches("[01]")) {
				return result("102");
			}
		}
		User u = r.user;
		u.validate = r.get("validate", u.validate);
		u.notice = r.get("notice", u.notice);
		u.gps = r.get("gps", u.gps);
		u.show = r.get("show", u.show);
		return ok();
	}

	private Map<String, Object> point(Req r) {
		User u = mState.users.get(r.num("userid"));
		if (u == null || "0".equals(u.show)) {
			return result("102");
		}
		return ok("list", State.map("user_latitude", "" + u.lat, "user_longitude", "" + u.lon));
	}

	private Map<String, Object> profile(Req r) {
		User u = mState.users.get(r.num("userid", "friendid"));
		if (u == null) {
			return result("102");
		}
		return ok("profile", mState.friendJson(r.user.id, u));
	}

	// ---------------------------------------------------------------- certificates

	/** type "1" identity card (idnum, name), "2" driving licence (license, expire). */
	private Map<String, Object> cert(Req r, String type, boolean modify) {
		User u = r.user;
		Cert cert = "1".equals(type) ? u.idCert : u.drivingCert;
		if (modify) {
			if (cert == null || !r.get("certid", "").equals("" + cert.id)) {
				return result("102");
			}
		}
		if (cert != null && "2".equals(cert.status)) {
			return result("182");
		}
		if (!modify && cert != null && "1".equals(cert.status)) {
			return result("147", "data", State.map("cert_id", "" + cert.id));
		}
		String title, note = "", expire = "";
		if ("1".equals(type)) {
			note = r.get("name", "").trim();
			if (note.isEmpty() || note.length() > 10) {
				return result("135");
			}
			title = r.get("idnum", "").trim();
			if (!title.matches("\\d{15}|\\d{17}[0-9Xx]")) {
				return result("142");
			}
		} else {
			expire = r.get("expire", "").trim();
			if (!expire.matches("\\d{4}-\\d{2}-\\d{2}")) {
				return result("119");
			}
			title = r.get("license", "").trim();
			if (!title.matches("[0-9A-Za-z]{5,20}")) {
				return result("142");
			}
		}
		if (!modify) {
			cert = new Cert();
			cert.id = mState.nextId();
			cert.userId = u.id;
			if ("1".equals(type)) {
				u.idCert = cert;
			} else {
				u.drivingCert = cert;
			}
		}
		cert.title = title;
		cert.note = note;
		cert.expire = expire;
		cert.status = "1";
		removeImages(cert.imgs, r.get("delimgs"));
		cert.imgs.addAll(mServer.store(r));
		mState.certs.put(cert.id, cert);
		return ok("data", State.map("cert_id", "" + cert.id));
	}

	private static void removeImages(List<String[]> images, String ids) {
		if (ids == null) {
			return;
		}
		for (String id : ids.split(",")) {
			images.removeIf(img -> img[0].equals(id.trim()));
		}
	}

	private Map<String, Object> certInfo(Req r) {
		Cert cert = mState.certs.get(r.num("certid"));
		if (cert == null || cert.userId != r.user.id) {
			return result("102");
		}
		return ok("data", State.certJson(cert));
	}

	// ---------------------------------------------------------------- cars

	private Map<String, Object> myCars(Req r) {
		List<Object> list = new ArrayList<Object>();
		for (Car c : mState.cars.values()) {
			if (c.userId == r.user.id) {
				list.add(State.carJson(c));
			}
		}
		return ok("cars", list);
	}

	/** Adds a car (carId null) or edits one. */
	private Map<String, Object> saveCar(Req r, String carId) {
		Car car = null;
		if (carId != null) {
			car = mState.cars.get(r.num("carid"));
			if (car == null || car.userId != r.user.id) {
				return result("102");
			}
			if ("2".equals(car.status)) {
				return result("182", "car", State.carJson(car));
			}
		}
		String no = r.get("carno", "").trim();
		if (no.length() != 7) {
			return result("175");
		}
		if (car == null) {
			car = new Car();
			car.id = mState.nextId();
			car.userId = r.user.id;
			mState.cars.put(car.id, car);
		}
		car.no = no;
		car.name = r.get("name", "");
		car.color = r.get("color", "");
		car.license = r.get("license", "");
		car.expire = r.get("expire", "");
		car.status = "1";
		removeImages(car.images, r.get("delimgs"));
		car.images.addAll(mServer.store(r));
		return ok("car", State.carJson(car));
	}

	private Map<String, Object> deleteCar(Req r) {
		Car car = mState.cars.get(r.num("carid", "car_id", "id"));
		if (car == null || car.userId != r.user.id) {
			return result("102");
		}
		mState.cars.remove(car.id);
		return ok();
	}

	private Map<String, Object> gifts(Req r) {
		return ok("list", StubServer.page(new ArrayList<Object>(mState.gifts), r.num("p", "page"), r.num("c", "count")));
	}
}
