/*
 * Loads bitmaps for image views through three tiers: a URL-keyed map of soft references, a local
 * lookup through BitmapUtil, and a background download that saves the stream under external
 * storage and then decodes it. loadBitmap returns a bitmap at once when the cache or local lookup
 * succeeds. Otherwise it returns null and later hands the result to ImageCallBack through the
 * Handler built in downLoadImg. The cache map is written both by the calling thread and by
 * download threads.
 */
package com.torlerix.owner.util;

import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 线程加载图片。
 */
public class AsyncBitmapLoader {

    private static final String TAG = AsyncBitmapLoader.class.getCanonicalName();
    protected static final boolean DEBUG = true;
    /**
     * Values are soft references, so the garbage collector may clear a bitmap under memory
     * pressure even though its key stays in the map.
     */
    private ConcurrentHashMap<String, SoftReference<Bitmap>> imageCache = null;

    public AsyncBitmapLoader() {
        imageCache = new ConcurrentHashMap<String, SoftReference<Bitmap>>();
    }

    public interface ImageCallBack {
        public void imageLoad(ImageView imageView, Bitmap bitmap);
    }

    public Bitmap loadBitmap(final ImageView imageView, final String imageURL,
                             final ImageCallBack imageCallBack) {
        // Delegates with both size limits set to 0.
        return loadBitmap(imageView, imageURL, imageCallBack, 0, 0);
    }

    public Bitmap loadBitmap(final ImageView imageView, final String imageURL,
                             final ImageCallBack imageCallBack, int maxWidth, int maxHeight) {
        Bitmap bitmap = null;
        // A null or empty URL returns null at once, with no lookup and no download.
        if (imageURL == null || imageURL.equals(""))
            return bitmap;
        // 如果软引用中有对应的bitmap
        bitmap = getBitmapFromCache(imageURL);
        if (bitmap == null) {
            // 从本地获取图片
            bitmap = BitmapUtil.getBitmapFromLocal(imageURL, maxWidth, maxHeight);
            if (bitmap != null) {
                imageCache.put(imageURL, new SoftReference<Bitmap>(bitmap));
            } else {
                // Starts an asynchronous download; the null returned below tells the caller to
                // wait for imageLoad instead.
                downLoadImg(imageView, imageURL, imageCallBack, maxWidth, maxHeight);
                bitmap = null;
            }
        }
        return bitmap;
    }

    private Bitmap getBitmapFromCache(String imageURL) {
        Bitmap bitmap = null;
        if (Util.isEmpty(imageURL))
            return bitmap;
        SoftReference<Bitmap> softReference = null;
        if (imageCache.containsKey(imageURL)) {
            softReference = imageCache.get(imageURL);
            // The referent may already be cleared, so a present key can still yield null, and
            // loadBitmap then falls back to the local lookup.
            bitmap = softReference.get();
        }
        return bitmap;
    }

    // 下载图片
    private void downLoadImg(final ImageView imageView, final String imageURL, final ImageCallBack imageCallBack,
                             final int maxWidth, final int maxHeight) {
        if (Util.isEmpty(imageURL))
            return;

        // A Handler built without a Looper binds to the current thread's Looper, so loadBitmap
        // must be called on a thread that has one; imageLoad then runs on that thread.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                Bitmap bitmap = (Bitmap) msg.obj;
                if (bitmap != null)
                    imageCallBack.imageLoad(imageView, (Bitmap) msg.obj);
            }
        };

        new Thread() {
            @Override
            public void run() {
                log("imageURL = " + imageURL);

                Bitmap bitmap = null;
                InputStream bitmapIs = getStreamFromURL(imageURL);
                if (bitmapIs == null) {
                    log("loadBitmap loadImg fail!");
                } else {
                    String savePath = Environment.getExternalStorageDirectory() + "/51shunfendche/tmp";
                    String fileName = imageURL.substring(imageURL.lastIndexOf("/") + 1);
                    File file = FileUtils.writeToSDFromInput(savePath, fileName, bitmapIs);

                    if (file == null || !file.exists()) {
                        log("loadBitmap loadImg save fail!");
                    } else {
                        // Decodes through the same local lookup as loadBitmap, with the same size
                        // limits.
                        bitmap = BitmapUtil.getBitmapFromLocal(imageURL, maxWidth, maxHeight);
                        imageCache.put(imageURL, new SoftReference<Bitmap>(bitmap));
                        // The bitmap travels as the message obj with what 0; handleMessage skips
                        // the callback when it is null.
                        Message msg = handler.obtainMessage(0, bitmap);
                        handler.sendMessage(msg);
                    }
                }
            }

        }.start();
    }


    /**
     * Returns null on a malformed URL or an IOException, which downLoadImg treats as a failed
     * download.
     */
    public static InputStream getStreamFromURL(String imageURL) {
        InputStream in = null;
        try {
            URL url = new URL(imageURL);
            in = (InputStream) url.getContent();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return in;
    }

    /**
     * DEBUG is a compile-time true, so every call reaches Log.i.
     */
    private void log(String msg) {
        if (DEBUG)
            Log.i(TAG, msg);
    }

}
