/*
 * Wraps an Apache HttpClient that has 10-second connect and read timeouts, builds GET and POST
 * requests with UTF-8 form-encoded parameters and a User-Agent header, and turns responses into
 * strings. Callers build a request with createHttpGet or createHttpPost and pass it to
 * doHttpRequest or doHttpPost. Both run it through executeHttpRequest, which turns any execution
 * failure into an IOException. They return the body on status 200 and throw HttpException for
 * other statuses or an empty 200 reply.
 */
package com.torlerix.owner.util;

import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;

public class BaseHttpRequest {
	private static final String TAG=BaseHttpRequest.class.getCanonicalName();
	
	protected static final boolean DEBUG=true;
	private static final int REQUEST_TIMEOUT = 10000;
	private static final String CLIENT_VERSION_HEADER = "User-Agent";
	private static final String DEFAULT_CLIENT_VERSION = "Mariana baseFW 1.0";

	private final DefaultHttpClient mHttpClient;
	/**
	 * Sent as the User-Agent header on every request built by this instance.
	 */
	private final String mClientVersion;
	
	public BaseHttpRequest() {
		log("BaseHttpRequest()");

		final HttpParams params = new BasicHttpParams();
		// 10000 ms limits both connecting and waiting for response data.
		HttpConnectionParams.setConnectionTimeout(params, REQUEST_TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, REQUEST_TIMEOUT);

		mHttpClient = new DefaultHttpClient(params);
		mClientVersion = DEFAULT_CLIENT_VERSION;
	}
	
	/**
	 * The supplied client is used as is, without the default timeouts; a null version falls back
	 * to the default string.
	 */
	public BaseHttpRequest(DefaultHttpClient httpClient, String clientVersion) {
		log("BaseHttpRequest(DefaultHttpClient httpClient, String clientVersion)");
		mHttpClient = httpClient;
		if(clientVersion!=null){
			mClientVersion=clientVersion;
		}else{
			mClientVersion=DEFAULT_CLIENT_VERSION;
		}
	}
	
	public String doHttpRequest(final HttpRequestBase httpRequest)
			throws IOException, HttpException {

		log("doHttpRequest: " + httpRequest.getURI());
		HttpResponse httResponse;

		httResponse = executeHttpRequest(httpRequest);

		log("executed HttpRequest for: " + httpRequest.getURI().toString());
		/* analyze the status code */
		switch (httResponse.getStatusLine().getStatusCode()) {
		case 200:// Examine the response status
			log("HTTP StatusCode: 200 (OK)");

			HttpEntity httpReturn = httResponse.getEntity();
			if (httpReturn != null) {
				// Without a declared charset, the body is decoded as UTF-8.
				return EntityUtils.toString(httpReturn, HTTP.UTF_8);
			}
			 throw new HttpException("StatusCode 200,httpReturn is null!");

		case 202:
			log("HTTP StatusCode: 202 (In processing.) is not written");
			 throw new HttpException("StatusCode 202,not supported till now!");
		case 301:
		case 302:
			log("HTTP StatusCode: 301/302 (Moved) is not written");
			 throw new HttpException("StatusCode 301/302,not supported till now!");

		/* handle error codes */
		case 401:
			// consumeContent releases the entity so its connection can be reused before the
			// exception is thrown.
			httResponse.getEntity().consumeContent();
			log("HTTP Code: 401");
			throw new HttpException(httResponse.getStatusLine().toString());
		case 404:
			httResponse.getEntity().consumeContent();
			log("HTTP Code: 404");
			throw new HttpException(httResponse.getStatusLine().toString());

		case 500:
			httResponse.getEntity().consumeContent();
			log("HTTP Code: 500");
			throw new HttpException("Server is down. Try again later.");

		default:
			log("Default case for status code reached: "
					+ httResponse.getStatusLine().toString());
			httResponse.getEntity().consumeContent();
			throw new HttpException("Error connecting to Foursquare: "
					+ httResponse.getStatusLine().getStatusCode()
					+ ". Try again later.");
		}
	}

	public HttpResponse executeHttpRequest(HttpRequestBase httpRequest)
			throws IOException {
		log("executing HttpRequest for: " + httpRequest.getURI().toString());

		try {
			// Pooled connections past their expiry are closed before each request.
			mHttpClient.getConnectionManager().closeExpiredConnections();
			return mHttpClient.execute(httpRequest);
		} catch (Exception e) {
			httpRequest.abort();
			log("executeHttpRequest() IOException e" + e.getMessage());
			e.printStackTrace();
			 throw new IOException("网络异常");
		} 
	}
	
	public String doHttpPost(final HttpPost httpPost)
			throws IOException, HttpException {
		HttpResponse httResponse;
		// see if we encounter connection troubles

		httResponse = executeHttpRequest(httpPost);

		log("executed HttpRequest for: " + httpPost.getURI().toString());
		/* analyze the status code */
		switch (httResponse.getStatusLine().getStatusCode()) {
		case 200:// Examine the response status
			log("HTTP StatusCode: 200 (OK)");

			HttpEntity httpReturn = httResponse.getEntity();
			if (httpReturn != null) {
				// Without a charset argument, EntityUtils uses the entity's declared charset, else
				// ISO-8859-1.
				return EntityUtils.toString(httpReturn);
			}
			 throw new HttpException("StatusCode 200,httpReturn is null!");
			/* handle error codes */
		case 401:
			log("HTTP Code: 401");
			httResponse.getEntity().consumeContent();
			throw new HttpException(httResponse.getStatusLine().toString());

		case 404:
			log("HTTP Code: 404");
			httResponse.getEntity().consumeContent();
			throw new HttpException(httResponse.getStatusLine().toString());

		// Every non-200 status other than 401 and 404 throws with the status line, e.g. "HTTP/1.1
		// 500 Internal Server Error".
		default:
			log("Default case for status code reached: "
					+ httResponse.getStatusLine().toString());
			httResponse.getEntity().consumeContent();
			 throw new HttpException(httResponse.getStatusLine().toString());
		}
	}

	public HttpGet createHttpGet(String url,
			List<NameValuePair> nameAndValuePairs) {
		log("creating HttpGet for: " + url);
		// Example: pairs a=1 and b="x y" give url + "?a=1&b=x+y"; an empty list gives url followed
		// by a bare "?".
		final String queryString = URLEncodedUtils.format(nameAndValuePairs,
				HTTP.UTF_8);
		HttpGet httpGet = new HttpGet(url + "?" + queryString);
		httpGet.addHeader(CLIENT_VERSION_HEADER, mClientVersion);

		log("Created: " + httpGet.getURI());

		return httpGet;
	}

	public HttpPost createHttpPost(String url,
			List<NameValuePair> nameAndValuePairs) {
		log("creating HttpPost for: " + url);

		HttpPost httpPost = new HttpPost(url);
		httpPost.addHeader(CLIENT_VERSION_HEADER, mClientVersion);
		try {
			// Parameters are sent as a UTF-8 form body; the checked encoding exception is rethrown
			// unchecked so callers need no catch.
			httpPost.setEntity(new UrlEncodedFormEntity(nameAndValuePairs,
					HTTP.UTF_8));
		} catch (UnsupportedEncodingException e) {
			log("createHttpPost UnsupportedEncodingException e");

			throw new IllegalArgumentException(
					"Unable to encode http parameters.");
		}

		log("Created: " + httpPost);

		return httpPost;
	}
	
	/**
	 * Logs at info level regardless of DEBUG.
	 */
	private void log(String msg) {
		Log.i(TAG, msg);
	}
}
