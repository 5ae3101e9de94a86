/*
 * Creates files on external storage and fills them from streams. writeToSDFromInput relies on
 * createSDFile for the folder and the file. It takes ownership of the input stream, closes it on
 * every path, and returns null rather than throwing on failure.
 */
package com.torlerix.owner.util;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Files on external storage.
 */
public class FileUtils {
	private static final String TAG = FileUtils.class.getCanonicalName();

	/**
	 * Creates dir and an empty file name in it. Returns null when either cannot be created.
	 */
	public static File createSDFile(String dir, String name) {
		File folder = new File(dir);
		// mkdirs also creates missing parents; only a folder that neither exists nor can be made
		// fails.
		if (!folder.exists() && !folder.mkdirs()) {
			log("createSDFile: cannot create " + dir);
			return null;
		}
		File file = new File(folder, name);
		try {
			// An existing file is returned untouched; emptying it is left to whoever writes it.
			if (!file.exists() && !file.createNewFile()) {
				return null;
			}
		} catch (IOException e) {
			log("createSDFile IOException: " + e.getMessage());
			return null;
		}
		return file;
	}

	/**
	 * Copies input into dir/name and closes input. Returns null on failure.
	 */
	public static File writeToSDFromInput(String dir, String name, InputStream input) {
		File file = createSDFile(dir, name);
		if (file == null) {
			closeQuietly(input);
			return null;
		}
		OutputStream output = null;
		try {
			output = new FileOutputStream(file);
			byte[] buffer = new byte[4096];
			int length;
			while ((length = input.read(buffer)) != -1) {
				output.write(buffer, 0, length);
			}
			output.flush();
		} catch (IOException e) {
			log("writeToSDFromInput IOException: " + e.getMessage());
			// A failed copy deletes the partial file and returns null.
			file.delete();
			file = null;
		} finally {
			closeQuietly(output);
			closeQuietly(input);
		}
		return file;
	}

	private static void closeQuietly(java.io.Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				log("close IOException: " + e.getMessage());
			}
		}
	}

	private static void log(String msg) {
		Log.i(TAG, msg);
	}
}
