/*
 * Image helpers for cropping, downsampled decoding, saving as JPEG, resolving a picked image's
 * path and rounding corners. Loading goes through getImageLocalPathFromUrl and getThumbnailBitmap,
 * which bounds memory with a power-of-two sample size. Saving goes through FileUtils.createSDFile
 * into the folder from Util.getImageRootPath. The String overload of cutImgRatio chains decoding
 * and cropping.
 */
package com.torlerix.owner.util;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Log;

import com.torlerix.owner.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmap helpers. Images fetched from a URL are kept in the image folder under the name after the
 * URL's last "/" (see AsyncBitmapLoader), so a URL and its local copy map onto each other.
 */
public class BitmapUtil {
	private static final String TAG = BitmapUtil.class.getCanonicalName();

	/**
	 * Centre-crops bitmap to the w:h ratio. A null bitmap gives null; a size of 0 keeps the
	 * bitmap as it is.
	 */
	public static Bitmap cutImgRatio(Bitmap bitmap, int w, int h) {
		if (bitmap == null || w <= 0 || h <= 0) {
			return bitmap;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int cutWidth = width;
		int cutHeight = height;
		// Keep the full side that is relatively shorter and cut the other one.
		if ((long) width * h > (long) height * w) {
			// Products are taken in long, so large sizes cannot overflow int. Example: 400x300
			// with w=h=1 gives 400 > 300, so cutWidth becomes 300 and the crop starts at x=50,
			// y=0.
			cutWidth = (int) ((long) height * w / h);
		} else {
			cutHeight = (int) ((long) width * h / w);
		}
		// A side rounded down to 0, or a ratio that already matches, returns the same object
		// rather than a copy.
		if (cutWidth <= 0 || cutHeight <= 0 || (cutWidth == width && cutHeight == height)) {
			return bitmap;
		}
		return Bitmap.createBitmap(bitmap, (width - cutWidth) / 2, (height - cutHeight) / 2, cutWidth, cutHeight);
	}

	/** Decodes path reduced to about w by h, then centre-crops it to the w:h ratio. */
	public static Bitmap cutImgRatio(String path, int w, int h) {
		return cutImgRatio(getThumbnailBitmap(path, w, h), w, h);
	}

	public static int getAddImgGridViewItemWidth(Context context) {
		return (int) context.getResources().getDimension(R.dimen.img_gridview_width);
	}

	public static int getAddImgGridViewItemSpacing(Context context) {
		return (int) context.getResources().getDimension(R.dimen.img_gridview_spacing);
	}

	public static int getPublishRouteImgGridViewItemWidth(Context context, int dimenRes) {
		return (int) context.getResources().getDimension(dimenRes);
	}

	public static int getPublishRouteImgGridViewItemSpacing(Context context, int dimenRes) {
		return (int) context.getResources().getDimension(dimenRes);
	}

	/**
	 * The local file of an image: a URL maps to the image folder, a local path stays as it is.
	 */
	public static String getImageLocalPathFromUrl(String url) {
		// Null and strings without "://" pass through, so callers may hand in either form.
		if (url == null || !url.contains("://")) {
			return url;
		}
		String fileName = url.substring(url.lastIndexOf("/") + 1);
		// The root path is joined without a separator, so it must already end in one; a URL ending
		// in /b.jpg maps to that root plus b.jpg.
		return Util.getImageRootPath() + fileName;
	}

	/**
	 * Decodes the local copy of urlOrPath, reduced to fit maxW by maxH (0 means no limit). Null
	 * when there is no such file.
	 */
	public static Bitmap getBitmapFromLocal(String urlOrPath, int maxW, int maxH) {
		String path = getImageLocalPathFromUrl(urlOrPath);
		if (Util.isEmpty(path) || !new File(path).exists()) {
			return null;
		}
		return getThumbnailBitmap(path, maxW, maxH);
	}

	/**
	 * Decodes path with the largest power-of-two reduction that still covers w by h (0 means no
	 * limit). Null when it cannot be decoded.
	 */
	public static Bitmap getThumbnailBitmap(String path, int w, int h) {
		if (Util.isEmpty(path)) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the size and allocates no pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sampleSize = 1;
		// An unreadable file leaves no positive size, so sampling stays at 1 and the second decode
		// returns null.
		if (w > 0 && h > 0 && options.outWidth > 0 && options.outHeight > 0) {
			// Doubles while both halved sides stay at least the target. Example: 4000x3000 for
			// 480x800 stops at 2, since 3000/4=750 falls below 800.
			while (options.outWidth / (sampleSize * 2) >= w && options.outHeight / (sampleSize * 2) >= h) {
				sampleSize *= 2;
			}
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * Saves bitmap as a JPEG named name in the image folder. Null on failure.
	 */
	public static File saveBitmapToLocal(Bitmap bitmap, String name) {
		if (bitmap == null || Util.isEmpty(name)) {
			return null;
		}
		// An existing file of that name is reused and overwritten, since FileOutputStream
		// truncates it.
		File file = FileUtils.createSDFile(Util.getImageRootPath(), name);
		if (file == null) {
			return null;
		}
		FileOutputStream output = null;
		try {
			output = new FileOutputStream(file);
			// Quality 90; a false from compress deletes the file, so no partial JPEG stays behind.
			if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 90, output)) {
				file.delete();
				file = null;
			}
		} catch (IOException e) {
			log("saveBitmapToLocal IOException: " + e.getMessage());
			file.delete();
			file = null;
		} finally {
			if (output != null) {
				try {
					output.close();
				} catch (IOException e) {
					log("saveBitmapToLocal close IOException: " + e.getMessage());
				}
			}
		}
		return file;
	}

	/**
	 * The file path of a picked image, from the media store's DATA column. Null when the query
	 * yields nothing.
	 */
	public static String getPathFromUri(Uri uri, Activity activity) {
		String imgPath = null;
		if (uri == null) {
			return imgPath;
		}
		// File URIs carry the path themselves; anything else goes to the content resolver, and
		// only the first row is read.
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String[] proj = { MediaStore.Images.Media.DATA };
		Cursor cursor = activity.getContentResolver().query(uri, proj, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				// getColumnIndexOrThrow throws IllegalArgumentException when the provider has no
				// DATA column.
				imgPath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			}
			cursor.close();
		}
		return imgPath;
	}

	/**
	 * Saves a copy of tmpImgPath reduced to fit 480 by 800 under a new "TMP_" name. Returns its
	 * path, or null on failure.
	 */
	public static String saveCureImg(String tmpImgPath) {
		String imgLocalPath = null;
		if (!Util.isEmpty(tmpImgPath)) {
			// An undecodable source gives a null bitmap, which saveBitmapToLocal turns into a null
			// path.
			Bitmap bitmap = getThumbnailBitmap(tmpImgPath, 480, 800);
			File imgFile = saveBitmapToLocal(bitmap, "TMP_" + Util.getImgFileName());
			if (imgFile != null) {
				imgLocalPath = imgFile.getAbsolutePath();
			}
		}
		return imgLocalPath;
	}

	/** Rounds the corners of bitmap with radius px. */
	public static Bitmap toRoundCorner(Bitmap bitmap, int px) {
		if (bitmap == null) {
			return null;
		}
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		// Clears the canvas to transparent; the rounded rectangle drawn next becomes an opaque
		// mask.
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawRoundRect(new RectF(rect), px, px, paint);
		// Set after the mask is drawn: SRC_IN keeps the bitmap's pixels only where the mask is,
		// which cuts the corners.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/** Scales bitmap to w by h, then rounds its corners with radius px. */
	public static Bitmap toRoundCorner(Context context, Bitmap bitmap, int px, int w, int h) {
		if (bitmap == null) {
			return null;
		}
		if (w > 0 && h > 0) {
			// Scaling happens before rounding, so px is measured in the output size; a zero size
			// skips scaling.
			bitmap = Bitmap.createScaledBitmap(bitmap, w, h, true);
		}
		return toRoundCorner(bitmap, px);
	}

	private static void log(String msg) {
		Log.i(TAG, msg);
	}
}
