/*
 * Loads bitmaps by URL into image views. displayImage answers from an LRU memory cache when it
 * can; otherwise one of three daemon worker threads downloads the image, caches it and posts it
 * back to the main thread. Before a posted result is applied, it is checked against the view's
 * latest requested URL, so a view reused for another URL never gets a stale image. Failed loads
 * are not cached and go to the single not-found listener with the caller's fallback resource.
 */
package hu.dalronor.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.LruCache;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images from URLs on background threads and keeps the bitmaps in memory. One shared
 * instance; its single not-found listener is the one set last.
 */
public class ImageLoader {

	public interface OnImageNotFoundListener {
		/**
		 * Called on the UI thread with the fallback resource passed to displayImage (-1: none).
		 */
		void onImageNotFound(ImageView imageView, int resource);
	}

	private static ImageLoader sInstance;

	/**
	 * The budget is 8 MiB of pixel bytes, not a count of entries: sizeOf charges rowBytes times
	 * height. For example, a 100x100 ARGB_8888 bitmap costs 400 × 100 = 40,000 bytes.
	 */
	private final LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getRowBytes() * value.getHeight();
		}
	};
	/**
	 * At most three downloads run at once and further requests queue. Daemon threads let the
	 * process exit with downloads still pending.
	 */
	private final ExecutorService mExecutor = Executors.newFixedThreadPool(3, r -> {
		Thread thread = new Thread(r, "ImageLoader");
		thread.setDaemon(true);
		return thread;
	});
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	/** The last URL asked for each view (UI thread only), so a recycled row keeps its own image. */
	private final Map<ImageView, String> mRequests = new WeakHashMap<ImageView, String>();
	/**
	 * Shared by every caller and read on the main thread when a load fails. When it is null,
	 * failed views are left as they are.
	 */
	private OnImageNotFoundListener mOnImageNotFoundListener;

	/**
	 * The context is not needed and may be null.
	 */
	public static synchronized ImageLoader getSharedImageLoader(Context context) {
		if (sInstance == null) {
			sInstance = new ImageLoader();
		}
		return sInstance;
	}

	public void setOnImageNotFoundListener(OnImageNotFoundListener listener) {
		mOnImageNotFoundListener = listener;
	}

	/**
	 * Shows the image of url in imageView; if it cannot be loaded, the not-found listener gets
	 * fallbackResId. Call on the UI thread.
	 */
	public void displayImage(final String url, final ImageView imageView, final int fallbackResId) {
		// Recorded before the cache lookup, so a cache hit also supersedes any download still
		// pending for this view.
		mRequests.put(imageView, url);
		Bitmap cached = mCache.get(url);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		// A URL requested twice before its first download finishes is downloaded twice; the later
		// put replaces the cache entry.
		mExecutor.execute(() -> {
			final Bitmap bitmap = download(url);
			if (bitmap != null) {
				mCache.put(url, bitmap);
			}
			mMainHandler.post(() -> {
				// The view was asked for another URL in the meantime, for example a recycled list
				// row, so this result is dropped. The bitmap stays cached for later use.
				if (!url.equals(mRequests.get(imageView))) {
					return;
				}
				if (bitmap != null) {
					imageView.setImageBitmap(bitmap);
				} else if (mOnImageNotFoundListener != null) {
					mOnImageNotFoundListener.onImageNotFound(imageView, fallbackResId);
				}
			});
		});
	}

	/**
	 * Returns null on any failure, including a stream BitmapFactory cannot decode, and logs the
	 * reason. The stream and the connection are closed on every path.
	 */
	private static Bitmap download(String url) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			// Connect and read timeouts of 20 seconds each bound how long one URL can hold a
			// worker thread.
			connection.setConnectTimeout(20000);
			connection.setReadTimeout(20000);
			InputStream in = connection.getInputStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			Log.w("profession", "Image not loaded: " + url + " " + e);
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
