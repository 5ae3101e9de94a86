/*
 * Drives HttpRequest against a small HTTP server started in the test on the loopback address. The
 * server parses the form body into a map and replies with JSON that echoes the request path. Heard
 * records what the listener is told, so the test can check the very request and tag objects handed
 * back, the body, and the parameters the request added itself. A second case, with no server
 * listening, expects the error callback.
 */
package com.torlerix.owner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import com.torlerix.owner.util.HttpRequest;
import com.torlerix.owner.util.Util;

import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class HttpRequestTest {

	/** What a listener was told. */
	static class Heard implements HttpRequest.HttpRequestListeners {
		HttpRequest request;
		String tag;
		String response;
		boolean error;

		@Override
		public void beforeHttpRequest(HttpRequest httpRequest, String tag) {
		}

		@Override
		public void receiveResponse(HttpRequest httpRequest, String tag, String response) {
			this.request = httpRequest;
			this.tag = tag;
			this.response = response;
		}

		@Override
		public void errorResponse(HttpRequest httpRequest, String tag) {
			this.request = httpRequest;
			this.tag = tag;
			this.error = true;
		}
	}

	@Test
	public void postCarriesParamsAndCommonOnesAndHandsBackTheBody() throws Exception {
		final Map<String, String> form = new HashMap<>();
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/", exchange -> {
			InputStream in = exchange.getRequestBody();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			in.transferTo(body);
			// Splits on '&', then on the first '=' only, so a value that contains '=' stays whole
			// and a key with no '=' maps to the empty string.
			for (String pair : body.toString("UTF-8").split("&")) {
				String[] kv = pair.split("=", 2);
				form.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
			}
			// Echoing the path proves which path was requested, e.g. /line/detail gives
			// {"path":"/line/detail"}.
			byte[] reply = ("{\"path\":\"" + exchange.getRequestURI().getPath() + "\"}").getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, reply.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(reply);
			}
		});
		server.start();
		try {
			HttpRequest request = new HttpRequest(RuntimeEnvironment.getApplication(), "/line/detail",
					new BasicNameValuePair("lineid", "42"), new BasicNameValuePair("dropped", null));
			// A new String object, so assertSame shows the listener gets this exact object and not
			// an equal literal.
			String tag = new String("detailTag");
			final Heard heard = new Heard();
			request.setRequestTag(tag);
			request.setHttpRequestListeners(heard);
			request.sendRequest();
			// Returns as soon as either callback has fired, whichever comes first.
			Screens.waitFor(() -> heard.response != null || heard.error);

			assertSame(request, heard.request);
			assertSame(tag, heard.tag);
			assertEquals("{\"path\":\"/line/detail\"}", heard.response);
			assertEquals("42", form.get("lineid"));
			assertTrue(!form.containsKey("dropped"));
			assertEquals("android", form.get("client_name"));
			// The expected key is rebuilt from the path, the fixed constant and the api_date the
			// server actually received, so it does not depend on the clock.
			assertEquals(Util.ToMD5("/line/detail" + "API_KEY_SALT_PLACEHOLDER" + form.get("api_date")),
					form.get("api_key"));
			assertTrue(form.containsKey("user_session"));
		} finally {
			// Stopped in finally so the port is free for the next test even when an assertion
			// fails.
			server.stop(0);
		}
	}

	@Test
	public void nothingListeningGivesErrorResponse() throws Exception {
		// Nothing binds port 80 in this test, so the request can only fail.
		HttpRequest request = new HttpRequest(RuntimeEnvironment.getApplication(), "/user/login");
		final Heard heard = new Heard();
		request.setRequestTag("login");
		request.setHttpRequestListeners(heard);
		request.sendRequest();
		Screens.waitFor(() -> heard.response != null || heard.error);

		assertTrue(heard.error);
		assertSame(request, heard.request);
		assertEquals("login", heard.tag);
	}
}
