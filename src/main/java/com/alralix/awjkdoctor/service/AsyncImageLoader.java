/*
 * Downloads images over HTTP on a background pool and keeps them by URL in soft references, so the
 * runtime may drop cached images when memory is short. loadDrawable answers from the cache at once
 * when it can. Otherwise it returns null, downloads on a worker thread, then on the main thread
 * stores the image and calls the given ImageCallback. The cache map is written only from those
 * main-thread posts.
 */
package com.alralix.awjkdoctor.service;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 异步加载网络图片，按URL缓存
 */
public class AsyncImageLoader {

	/** 图片缓存，只在主线程读写 **/
	private HashMap<String, SoftReference<Drawable>> imageCache = new HashMap<String, SoftReference<Drawable>>();
	/**
	 * At most four downloads run at once, and further requests wait in the pool's queue.
	 */
	private ExecutorService executor = Executors.newFixedThreadPool(4);
	private Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * 已缓存则返回图片；否则返回null，在后台下载，下载成功后在主线程回调
	 */
	public Drawable loadDrawable(final String imageUrl, final ImageCallback imageCallback) {
		Drawable drawable = getOldDrawable(imageUrl);
		if (drawable != null) {
			return drawable;
		}
		executor.execute(new Runnable() {
			public void run() {
				final Drawable d = loadImageFromUrl(imageUrl);
				if (d != null) {
					handler.post(new Runnable() {
						public void run() {
							imageCache.put(imageUrl, new SoftReference<Drawable>(d));
							imageCallback.imageLoaded(d);
						}
					});
				}
			}
		});
		// Null means the image will arrive later through imageCallback; if the download fails, no
		// callback is ever made.
		return null;
	}

	/**
	 * 取已缓存的图片，没有则返回null
	 */
	public Drawable getOldDrawable(String imageUrl) {
		SoftReference<Drawable> ref = imageCache.get(imageUrl);
		// A cleared soft reference reads as null, just like a URL that was never loaded.
		return ref == null ? null : ref.get();
	}

	private static Drawable loadImageFromUrl(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			try {
				InputStream is = conn.getInputStream();
				Drawable d = Drawable.createFromStream(is, "src");
				is.close();
				return d;
			} finally {
				conn.disconnect();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public interface ImageCallback {
		public void imageLoaded(Drawable imageDrawable);
	}
}
