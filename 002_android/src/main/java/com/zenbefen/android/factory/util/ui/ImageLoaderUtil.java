package com.zenbefen.android.factory.util.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import com.zenbefen.android.factory.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Shows an image from an http(s) url or a file path: decoded off the main thread (sampled down
 * to the wanted size when one is given) and set on the main thread. The default image stays
 * when there is nothing to load or loading fails.
 */
public class ImageLoaderUtil {

	/** The placeholder shown while an image loads. */
	public static int loading_50 = R.drawable.loading_50;

	/**
	 * At most three images load at once; more wait in the queue.
	 */
	private static final ExecutorService POOL = Executors.newFixedThreadPool(3);
	/**
	 * The limit is 8 MiB of bitmap bytes. A 1000x1000 ARGB_8888 image is 4,000,000 bytes, so two
	 * fit.
	 */
	private static final LruCache<String, Bitmap> CACHE = new LruCache<String, Bitmap>(8 << 20) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};
	/** The image each view waits for, so a reused view shows only its latest one. Main thread only. */
	private static final Map<ImageView, String> PENDING = new WeakHashMap<>();

	public static void loadingImg(Context context, String url, ImageView view, int width, int height) {
		load(url, view, 0, null, true, true, width, height);
	}

	public static void loadingImg(Context context, File file, ImageView view, int defaultRes) {
		load(file.getAbsolutePath(), view, defaultRes, null, true, false, 0, 0);
	}

	/**
	 * @param onLoaded run once the image is shown (may be null)
	 * @param anim     whether the image fades in
	 * @param cache    whether the decoded image is kept in memory for the next view that shows it
	 */
	public static void loadingImg(Context context, String url, ImageView view, int defaultRes, Runnable onLoaded,
			boolean anim, boolean cache, int width, int height) {
		load(url, view, defaultRes, onLoaded, anim, cache, width, height);
	}

	public static void loadingImgWithOutAnim(Context context, String url, ImageView view, int width, int height) {
		load(url, view, 0, null, false, true, width, height);
	}

	public static void loadingImgWithOutAnim(Context context, String url, ImageView view, int defaultRes) {
		load(url, view, defaultRes, null, false, true, 0, 0);
	}

	private static void load(final String src, final ImageView view, int defaultRes, final Runnable onLoaded,
			final boolean anim, final boolean cache, final int width, final int height) {
		// Size is part of the key, so one source at two sizes is cached twice, as in
		// "a.jpg@100x80".
		final String key = src + "@" + width + "x" + height;
		// Set before any return, so an earlier load still running for this view is no longer
		// shown, even when this source is empty.
		PENDING.put(view, key);
		Bitmap cached = cache ? CACHE.get(key) : null;
		if (cached != null) {
			// A cache hit is shown at once and without the fade.
			show(view, cached, false, onLoaded);
			return;
		}
		// 0 leaves whatever image the view already shows.
		if (defaultRes != 0) {
			view.setImageResource(defaultRes);
		}
		if (src == null || src.length() == 0) {
			return;
		}
		final Handler main = new Handler(Looper.getMainLooper());
		POOL.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = decode(src, width, height);
				main.post(new Runnable() {
					@Override
					public void run() {
						// Dropped when decoding failed or when the view was given another source
						// in the meantime.
						if (bitmap != null && key.equals(PENDING.get(view))) {
							if (cache) {
								CACHE.put(key, bitmap);
							}
							show(view, bitmap, anim, onLoaded);
						}
					}
				});
			}
		});
	}

	private static void show(ImageView view, Bitmap bitmap, boolean anim, Runnable onLoaded) {
		PENDING.remove(view);
		view.setImageBitmap(bitmap);
		if (anim) {
			AlphaAnimation fade = new AlphaAnimation(0f, 1f);
			fade.setDuration(300);
			view.startAnimation(fade);
		}
		if (onLoaded != null) {
			onLoaded.run();
		}
	}

	private static Bitmap decode(String src, int width, int height) {
		try {
			byte[] data;
			if (src.startsWith("http://") || src.startsWith("https://")) {
				HttpURLConnection conn = (HttpURLConnection) new URL(src).openConnection();
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(20000);
				try {
					// Any answer other than 200 yields no image.
					if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
						return null;
					}
					data = read(conn.getInputStream());
				} finally {
					conn.disconnect();
				}
			} else if (new File(src).isFile()) {
				data = read(new FileInputStream(src));
			} else {
				return null;
			}
			BitmapFactory.Options opts = new BitmapFactory.Options();
			if (width > 0 && height > 0) {
				opts.inJustDecodeBounds = true;
				BitmapFactory.decodeByteArray(data, 0, data.length, opts);
				opts.inSampleSize = 1;
				// Doubles the sample size while the halved image still covers the wanted size. For
				// 4000x3000 and 500x500 it stops at 4, giving 1000x750.
				while (opts.outWidth / (opts.inSampleSize * 2) >= width && opts.outHeight / (opts.inSampleSize * 2) >= height) {
					opts.inSampleSize *= 2;
				}
				opts.inJustDecodeBounds = false;
			}
			return BitmapFactory.decodeByteArray(data, 0, data.length, opts);
		} catch (IOException e) {
			return null;
		}
	}

	private static byte[] read(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			// Reads to the end of the stream; the stream is closed either way.
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}
}
