/*
 * Sends files as multipart/form-data POST bodies built by hand and saves HTTP downloads to disk.
 * The body holds the text parts from params, then one part per file, each opened by
 * writePartHeader and ended with CRLF, then a closing boundary. Failures never throw: uploads
 * return HTTP_RESPONSE_ERROR and downloads an empty string, with the cause logged. Image downloads
 * land where BitmapUtil looks for them.
 */
package com.torlerix.owner.util;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * File upload (multipart/form-data POST) and download over HTTP.
 */
public class HttpOperateFileUtil {
	private static final String TAG = HttpOperateFileUtil.class.getCanonicalName();

	/** What uploadFile returns when the upload fails. */
	public static final String HTTP_RESPONSE_ERROR = "httpResponseError";

	/** Form name of the file part of a single-file upload; callers send upfile=uploadedfile. */
	private static final String SINGLE_FILE_FORM_NAME = "uploadedfile";

	/**
	 * Ten seconds to establish the connection, in both uploads and downloads.
	 */
	private static final int CONNECT_TIMEOUT = 10000;
	/**
	 * Fixed part delimiter; no part's content may contain it.
	 */
	private static final String BOUNDARY = "----MarianaFormBoundary7MA4YWxkTrZu0gW";
	/**
	 * Multipart headers and delimiters require CRLF line ends.
	 */
	private static final String LINE_END = "\r\n";

	/**
	 * Posts params as text parts and filePath as the part "uploadedfile". Returns the response body,
	 * or "httpResponseError".
	 */
	public static String uploadFile(String url, String filePath, List<NameValuePair> params) {
		List<HashMap<String, String>> files = new ArrayList<HashMap<String, String>>();
		HashMap<String, String> file = new HashMap<String, String>();
		// Keys are the ones the list overload reads back.
		file.put(HttpRequest.FILE_PATH, filePath);
		file.put(HttpRequest.FORM_NAME, SINGLE_FILE_FORM_NAME);
		files.add(file);
		return uploadFile(url, files, params);
	}

	/**
	 * Posts params as text parts and each file (keys "FilePath", "FormName") as its own part.
	 * Returns the response body, or "httpResponseError".
	 */
	public static String uploadFile(String url, List<HashMap<String, String>> files, List<NameValuePair> params) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(CONNECT_TIMEOUT);
			connection.setDoOutput(true);
			connection.setUseCaches(false);
			connection.setRequestMethod("POST");
			// This boundary must match the one that writePartHeader and the closing line write.
			connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);

			// getOutputStream opens the connection, so all setup above must come first.
			DataOutputStream output = new DataOutputStream(connection.getOutputStream());
			if (params != null) {
				for (NameValuePair param : params) {
					writePartHeader(output, "form-data; name=\"" + param.getName() + "\"", "text/plain; charset=UTF-8");
					// Values go through getBytes("UTF-8") because writeBytes keeps only each
					// char's low byte and would garble non-ASCII text.
					output.write(param.getValue().getBytes("UTF-8"));
					output.writeBytes(LINE_END);
				}
			}
			if (files != null) {
				for (HashMap<String, String> file : files) {
					File localFile = new File(file.get(HttpRequest.FILE_PATH));
					// Guessed from the file name's extension; unknown extensions fall back to
					// application/octet-stream.
					String contentType = URLConnection.guessContentTypeFromName(localFile.getName());
					writePartHeader(output, "form-data; name=\"" + file.get(HttpRequest.FORM_NAME)
							+ "\"; filename=\"" + localFile.getName() + "\"",
							contentType == null ? "application/octet-stream" : contentType);
					// A missing file throws FileNotFoundException, an IOException, so the whole
					// upload returns the error string.
					InputStream input = new FileInputStream(localFile);
					try {
						copy(input, output);
					} finally {
						input.close();
					}
					output.writeBytes(LINE_END);
				}
			}
			// The closing delimiter adds "--" after the boundary to end the body.
			output.writeBytes("--" + BOUNDARY + "--" + LINE_END);
			output.flush();
			output.close();

			// Reading the status sends the request and waits for the answer.
			int code = connection.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				log("uploadFile: status " + code + " for " + url);
				return HTTP_RESPONSE_ERROR;
			}
			InputStream input = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			try {
				copy(input, body);
			} finally {
				input.close();
			}
			// The response is buffered whole and decoded as UTF-8.
			return body.toString("UTF-8");
		} catch (IOException e) {
			log("uploadFile IOException: " + e.getMessage());
			return HTTP_RESPONSE_ERROR;
		} finally {
			if (connection != null) {
				// Runs on success, error status and exception alike.
				connection.disconnect();
			}
		}
	}

	/**
	 * Downloads url into folderPath/fileName. Returns the local path, or "" on failure.
	 */
	public static String downLoadFile(String url, String fileName, String folderPath) {
		if (Util.isEmpty(url) || Util.isEmpty(fileName) || Util.isEmpty(folderPath)) {
			return "";
		}
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(CONNECT_TIMEOUT);
			int code = connection.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				log("downLoadFile: status " + code + " for " + url);
				return "";
			}
			// writeToSDFromInput closes the response stream and deletes a partial file on failure.
			File file = FileUtils.writeToSDFromInput(folderPath, fileName, connection.getInputStream());
			return file == null ? "" : file.getAbsolutePath();
		} catch (IOException e) {
			log("downLoadFile IOException: " + e.getMessage());
			return "";
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * Downloads an image url to the image folder, under the name after its last "/", where
	 * BitmapUtil.getImageLocalPathFromUrl looks for it. Returns the local path, or "" on failure.
	 */
	public static String downLoadFile(String url) {
		if (Util.isEmpty(url)) {
			return "";
		}
		String fileName = url.substring(url.lastIndexOf("/") + 1);
		return downLoadFile(url, fileName, Util.getImageRootPath());
	}

	private static void writePartHeader(DataOutputStream output, String disposition, String contentType) throws IOException {
		output.writeBytes("--" + BOUNDARY + LINE_END);
		// The disposition may hold non-ASCII names, so it goes out as UTF-8; the other header
		// lines are ASCII.
		output.write(("Content-Disposition: " + disposition + LINE_END).getBytes("UTF-8"));
		output.writeBytes("Content-Type: " + contentType + LINE_END);
		// The blank line separates a part's headers from its content.
		output.writeBytes(LINE_END);
	}

	/**
	 * Leaves both streams open; callers close them.
	 */
	private static void copy(InputStream input, java.io.OutputStream output) throws IOException {
		byte[] buffer = new byte[4096];
		int length;
		while ((length = input.read(buffer)) != -1) {
			output.write(buffer, 0, length);
		}
	}

	private static void log(String msg) {
		Log.i(TAG, msg);
	}
}
