/*
 * Fetches an APK over HTTP into a download folder on external storage while a progress dialog
 * tracks it. getFileFromServer checks storage first and fails fast on a non-200 status. It then
 * sizes the dialog from the content length and streams the body to disk in 1 KB chunks, releasing
 * the streams and the connection in a finally block.
 */
package com.torlerix.owner.ui;

import android.app.ProgressDialog;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the upgrade APK into the download folder of external storage. Runs on the caller's
 * worker thread.
 */
public class DownLoadManager {

	/**
	 * Returns the downloaded file, or null when external storage is not mounted. The horizontal
	 * progress dialog follows the bytes received. A failed connection, a status other than 200 or
	 * a failed write throws.
	 */
	public File getFileFromServer(String path, ProgressDialog pd) throws Exception {
		// Checked before any network traffic, so no connection is opened when storage is missing.
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return null;
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
		int code = conn.getResponseCode();
		if (code != HttpURLConnection.HTTP_OK) {
			conn.disconnect();
			throw new IOException("download failed, HTTP " + code);
		}
		pd.setMax(conn.getContentLength());

		File folder = new File(Environment.getExternalStorageDirectory(), "download");
		if (!folder.exists()) {
			folder.mkdirs();
		}
		// Named after the last part of the URL.
		String name = path.substring(path.lastIndexOf('/') + 1);
		// A path ending in "/update" saves as update.apk; one already ending in .apk keeps its
		// name.
		if (!name.endsWith(".apk")) {
			name = name + ".apk";
		}
		File file = new File(folder, name);

		InputStream is = conn.getInputStream();
		FileOutputStream fos = new FileOutputStream(file);
		try {
			byte[] buffer = new byte[1024];
			int total = 0;
			int len;
			while ((len = is.read(buffer)) != -1) {
				fos.write(buffer, 0, len);
				total += len;
				pd.setProgress(total);
			}
		} finally {
			fos.close();
			is.close();
			conn.disconnect();
		}
		return file;
	}
}
