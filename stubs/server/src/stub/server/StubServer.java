/*
 * A stand-in for the app's backend: its HTTP API on com.sun.net.httpserver (127.0.0.1, port 80 or
 * -Dstub.http.port) and its MQTT push broker, an embedded Moquette (127.0.0.1, port 1883 or
 * -Dstub.mqtt.port). Every reply is computed from State and the request, in the envelope the app
 * parses ({"code","state","data":{"result",...}}). Runs by itself (main) or in a test's JVM
 * (start()/stop()).
 */
package stub.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.mqtt.MqttMessageBuilders;
import io.netty.handler.codec.mqtt.MqttQoS;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {

	/** The salt the app puts between the path and api_date when it signs a request (HttpRequest). */
	public static final String API_KEY_SALT = "API_KEY_SALT_PLACEHOLDER";
	/** The seed file, from stubs/server/data on the class path. */
	public static final String SEED = "/stub-server-seed.json";
	/** The registration terms page that the app's treaty screen shows, from stubs/server/data. */
	private static final String TREATY = "/stub-server-treaty.html";

	/** Paths that answer without a session. */
	private static final Set<String> OPEN = new HashSet<String>(Arrays.asList(
			"/user/login", "/user/regist", "/sms/send", "/sms/check", "/user/refreshpwd"));

	/** One endpoint: the request in, the reply's data object out. */
	public interface Handler {
		Map<String, Object> handle(Req r) throws Exception;
	}

	/** A reply with a code other than C0000. */
	public static class Refusal extends Exception {
		final String code;

		public Refusal(String code) {
			super(code);
			this.code = code;
		}
	}

	public static class Upload {
		public String fileName;
		public byte[] bytes;
	}

	/** One request: its path, its text params (form, multipart or query), its files, its user. */
	public static class Req {
		public String path;
		public final Map<String, String> params = new LinkedHashMap<String, String>();
		public final List<Upload> files = new ArrayList<Upload>();
		public State.User user;

		/** The first of the names that is present. */
		public String get(String... names) {
			for (String n : names) {
				String v = params.get(n);
				if (v != null) {
					return v;
				}
			}
			return null;
		}

		public String get(String name, String dflt) {
			String v = params.get(name);
			return v == null ? dflt : v;
		}

		public int num(String... names) {
			String v = get(names);
			try {
				return v == null ? 0 : Integer.parseInt(v.trim());
			} catch (NumberFormatException e) {
				return 0;
			}
		}
	}

	private static StubServer sRunning;
	/** While above 0, replies wait: see hold(). */
	private static int sHeld;

	public final State state;
	private final int mHttpPort, mMqttPort;
	private final Map<String, Handler> mRoutes = new HashMap<String, Handler>();
	private HttpServer mHttp;
	private ExecutorService mExecutor;
	private Server mBroker;
	private java.io.File mBrokerDir;

	public StubServer(int httpPort, int mqttPort) throws IOException {
		mHttpPort = httpPort;
		mMqttPort = mqttPort;
		state = new State("http://api.rideshare.example" + (httpPort == 80 ? "" : ":" + httpPort));
		state.seed(SEED);
		AccountApi.register(this, mRoutes);
		RouteApi.register(this, mRoutes);
		SocialApi.register(this, mRoutes);
		PassengerApi.register(this, mRoutes);
	}

	/** Starts one stand-in on the ports the system properties give (80 and 1883 by default). */
	public static synchronized StubServer start() throws IOException {
		if (sRunning == null) {
			StubServer s = new StubServer(Integer.getInteger("stub.http.port", 80),
					Integer.getInteger("stub.mqtt.port", 1883));
			s.startServers();
			sRunning = s;
		}
		return sRunning;
	}

	public static void main(String[] args) throws IOException {
		start();
		System.out.println("[stub-server] HTTP on 127.0.0.1:" + sRunning.mHttpPort + ", MQTT on 127.0.0.1:" + sRunning.mMqttPort);
	}

	private void startServers() throws IOException {
		mBrokerDir = Files.createTempDirectory("stub-mqtt").toFile();
		mBrokerDir.deleteOnExit();
		Properties p = new Properties();
		p.setProperty("host", "127.0.0.1");
		p.setProperty("port", "" + mMqttPort);
		p.setProperty("allow_anonymous", "true");
		p.setProperty("persistence_enabled", "false");
		p.setProperty("data_path", mBrokerDir.getAbsolutePath());
		p.setProperty("telemetry_enabled", "false");
		p.setProperty("websocket_port", "disabled");
		mBroker = new Server();
		mBroker.startServer(new MemoryConfig(p));

		mHttp = HttpServer.create(new InetSocketAddress("127.0.0.1", mHttpPort), 50);
		mExecutor = Executors.newCachedThreadPool();
		mHttp.setExecutor(mExecutor);
		mHttp.createContext("/", this::serve);
		mHttp.start();
	}

	public synchronized void stop() {
		if (mHttp != null) {
			mHttp.stop(0);
			mExecutor.shutdownNow();
			mHttp = null;
		}
		if (mBroker != null) {
			mBroker.stopServer();
			mBroker = null;
			for (java.io.File f : mBrokerDir.listFiles()) {
				f.delete();
			}
			mBrokerDir.delete();
		}
		synchronized (StubServer.class) {
			if (sRunning == this) {
				sRunning = null;
			}
		}
	}

	/**
	 * Holds replies (up to 5 s) until release(): a test holds them while it starts a screen, since a
	 * device's network answers more slowly than an activity starts.
	 */
	public static synchronized void hold() {
		sHeld++;
	}

	public static synchronized void release() {
		sHeld--;
		StubServer.class.notifyAll();
	}

	private static synchronized void awaitRelease() {
		long end = System.currentTimeMillis() + 5000;
		try {
			while (sHeld > 0 && System.currentTimeMillis() < end) {
				StubServer.class.wait(Math.max(end - System.currentTimeMillis(), 1));
			}
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** The SMS code last "sent" to phone for smstype, or null. */
	public String smsCode(String phone, String smstype) {
		synchronized (state) {
			return state.smsCodes.get(phone + "/" + smstype);
		}
	}

	/**
	 * Publishes {"type":type,"alert":alert} to the user's topic 51shun/<token>, the topic the
	 * app's MqttClientUtil subscribes to; nothing when the user never logged in with a token.
	 */
	public void push(State.User to, int type, String alert) {
		if (to == null || to.token == null || to.token.isEmpty() || mBroker == null) {
			return;
		}
		byte[] payload = Json.write(State.map("type", "" + type, "alert", alert)).getBytes(StandardCharsets.UTF_8);
		String topic = "51shun/" + to.token;
		mBroker.internalPublish(MqttMessageBuilders.publish().topicName(topic).retained(false)
				.qos(MqttQoS.AT_MOST_ONCE).payload(Unpooled.copiedBuffer(payload)).build(), "stub-server");
		System.out.println("[stub-server] push " + topic + " " + new String(payload, StandardCharsets.UTF_8));
	}

	/** Util.ToMD5 of the app: MD5 of the low byte of each char, in lowercase hex. */
	public static String md5(String text) {
		byte[] bytes = new byte[text.length()];
		for (int i = 0; i < bytes.length; i++) {
			bytes[i] = (byte) text.charAt(i);
		}
		try {
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	// ---------------------------------------------------------------- HTTP

	private void serve(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.startsWith("/files/") && "GET".equals(ex.getRequestMethod())) {
				State.StoredFile f;
				synchronized (state) {
					f = state.files.get(path.substring("/files/".length()));
				}
				if (f == null) {
					send(ex, 404, "text/plain", new byte[0]);
				} else {
					// as bytes: the app reads files with (InputStream) URL.getContent(), and the JVM
					// that hosts it here turns image types into image producers instead
					send(ex, 200, "application/octet-stream", f.bytes);
				}
				return;
			}
			if ("/user/protocol".equals(path)) {
				try (InputStream page = StubServer.class.getResourceAsStream(TREATY)) {
					send(ex, 200, "text/html; charset=utf-8", page.readAllBytes());
				}
				return;
			}
			if ("/download/driver".equals(path)) {
				byte[] apk;
				synchronized (state) {
					apk = state.upgradePackage;
				}
				send(ex, 200, "application/vnd.android.package-archive", apk);
				return;
			}
			Handler h = mRoutes.get(path);
			if (h == null) {
				send(ex, 404, "text/plain", ("no such path: " + path).getBytes(StandardCharsets.UTF_8));
				return;
			}
			Req r = new Req();
			r.path = path;
			parse(ex, r);
			awaitRelease();
			Map<String, Object> reply;
			synchronized (state) {
				reply = answer(h, r);
			}
			send(ex, 200, "application/json; charset=utf-8", Json.write(reply).getBytes(StandardCharsets.UTF_8));
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
	}

	private Map<String, Object> answer(Handler h, Req r) {
		String code = "C0000";
		Map<String, Object> data;
		try {
			if (!r.path.startsWith("/stub/")) {
				String date = r.get("api_date");
				String key = r.get("api_key");
				if (date == null || key == null || !key.equals(md5(r.path + API_KEY_SALT + date))) {
					System.out.println("[stub-server] " + r.path + ": bad api_key");
					throw new Refusal("C9999");
				}
				Integer uid = state.sessions.get(r.get("user_session", ""));
				r.user = uid == null ? null : state.users.get(uid);
				if (r.user == null && !OPEN.contains(r.path)) {
					throw new Refusal("C8888");
				}
			}
			data = h.handle(r);
		} catch (Refusal e) {
			code = e.code;
			data = State.map("result", "102");
		} catch (Exception e) {
			e.printStackTrace();
			code = "C9999";
			data = State.map("result", "102");
		}
		boolean old = !OPEN.contains(r.path) && !r.path.startsWith("/stub/")
				&& r.num("client_version") < state.minClientVersion;
		return State.map("code", code, "state", old ? "S11" : "S00", "data", data);
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}

	private static void parse(HttpExchange ex, Req r) throws IOException {
		String query = ex.getRequestURI().getRawQuery();
		if (query != null) {
			parseForm(query, r.params);
		}
		byte[] body = ex.getRequestBody().readAllBytes();
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
			Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
			if (m.find()) {
				parseMultipart(body, m.group(1), r);
			}
		} else if (body.length > 0) {
			parseForm(new String(body, StandardCharsets.ISO_8859_1), r.params);
		}
	}

	private static void parseForm(String form, Map<String, String> params) {
		for (String pair : form.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
	}

	private static final Pattern NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");
	private static final Pattern FILE_NAME = Pattern.compile("filename=\"([^\"]*)\"");

	private static void parseMultipart(byte[] body, String boundary, Req r) {
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
				break;
			}
			start += 2;
			int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			int next = indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), start);
			if (headerEnd < 0 || next < 0 || headerEnd > next) {
				break;
			}
			String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
			byte[] data = Arrays.copyOfRange(body, headerEnd + 4, next);
			Matcher name = NAME.matcher(headers);
			Matcher file = FILE_NAME.matcher(headers);
			if (name.find()) {
				if (file.find()) {
					Upload u = new Upload();
					u.fileName = file.group(1);
					u.bytes = data;
					r.files.add(u);
				} else {
					r.params.put(name.group(1), new String(data, StandardCharsets.UTF_8));
				}
			}
			pos = next + 2;
		}
	}

	private static int indexOf(byte[] hay, byte[] needle, int from) {
		outer:
		for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
			for (int j = 0; j < needle.length; j++) {
				if (hay[i + j] != needle[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	// ---------------------------------------------------------------- helpers for the handlers

	public static Map<String, Object> result(String code, Object... kv) {
		Map<String, Object> m = State.map(kv);
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		data.put("result", code);
		data.putAll(m);
		return data;
	}

	public static Map<String, Object> ok(Object... kv) {
		return result("101", kv);
	}

	/** Stores each uploaded file and returns [id, url] pairs. */
	public List<String[]> store(Req r) {
		List<String[]> out = new ArrayList<String[]>();
		for (Upload u : r.files) {
			out.add(new String[] { "" + state.nextId(), state.storeFile(u.fileName, u.bytes) });
		}
		return out;
	}

	/** Items of list for page (from 1) of count (all when count is 0). */
	public static <T> List<T> page(List<T> list, int page, int count) {
		if (count <= 0) {
			return list;
		}
		int from = Math.max(page - 1, 0) * count;
		if (from >= list.size()) {
			return new ArrayList<T>();
		}
		return new ArrayList<T>(list.subList(from, Math.min(from + count, list.size())));
	}
}
