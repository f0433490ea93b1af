// Stand-in for the afinal library's FinalBitmap: loads the image of a URL (or of a local file path)
// on a background thread with HttpURLConnection, decodes it with BitmapFactory and sets it on the
// view on the main thread (ImageView: setImageBitmap, any other View: its background). Plain HTTP
// goes through the JVM proxy setting (-Dhttp.proxyHost/-Dhttp.proxyPort), i.e. to the local
// stand-in server. The loading image is shown while it loads and the fail image when it cannot be
// loaded or decoded. Loaded bitmaps are kept in a small in-memory cache that clearCache() empties.
package net.tsz.afinal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FinalBitmap {

	private static final int CACHE_SIZE = 32;
	private static final int TIMEOUT = 15 * 1000;
	private static final ExecutorService POOL = Executors.newFixedThreadPool(3, r -> {
		Thread t = new Thread(r, "FinalBitmap-load");
		t.setDaemon(true);
		return t;
	});

	private final Context context;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private int loadingImage;
	private int loadfailImage;
	/** Most recently used last; keyed by uri and requested size. */
	private final Map<String, Bitmap> cache = new LinkedHashMap<String, Bitmap>(16, 0.75f, true) {
		@Override
		protected boolean removeEldestEntry(Map.Entry<String, Bitmap> eldest) {
			return size() > CACHE_SIZE;
		}
	};
	/** The image each view waits for, so a recycled list row only shows its latest request. */
	private final Map<View, String> wanted = Collections.synchronizedMap(new WeakHashMap<View, String>());

	private FinalBitmap(Context context) {
		this.context = context;
	}

	public static FinalBitmap create(Context context) {
		return new FinalBitmap(context);
	}

	public FinalBitmap configLoadingImage(int resId) {
		this.loadingImage = resId;
		return this;
	}

	public FinalBitmap configLoadfailImage(int resId) {
		this.loadfailImage = resId;
		return this;
	}

	public void display(View view, String uri) {
		display(view, uri, 0, 0);
	}

	/** Decodes the image scaled down (by a power of two) to about width x height px. */
	public void display(final View view, final String uri, final int width, final int height) {
		if (view == null || uri == null || uri.length() == 0) {
			return;
		}
		final String key = uri + "#" + width + "x" + height;
		Bitmap cached;
		synchronized (cache) {
			cached = cache.get(key);
		}
		if (cached != null) {
			wanted.remove(view);
			setBitmap(view, cached);
			return;
		}
		wanted.put(view, key);
		if (loadingImage != 0) {
			setResource(view, loadingImage);
		}
		POOL.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				try {
					bitmap = decode(load(uri), width, height);
				} catch (Exception e) {
					// shown as the fail image below
				}
				final Bitmap result = bitmap;
				if (result != null) {
					synchronized (cache) {
						cache.put(key, result);
					}
				}
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (!key.equals(wanted.get(view))) {
							return;
						}
						wanted.remove(view);
						if (result != null) {
							setBitmap(view, result);
						} else if (loadfailImage != 0) {
							setResource(view, loadfailImage);
						}
					}
				});
			}
		});
	}

	public void clearCache() {
		synchronized (cache) {
			cache.clear();
		}
	}

	private void setBitmap(View view, Bitmap bitmap) {
		if (view instanceof ImageView) {
			((ImageView) view).setImageBitmap(bitmap);
		} else {
			view.setBackground(new BitmapDrawable(context.getResources(), bitmap));
		}
	}

	private void setResource(View view, int resId) {
		if (view instanceof ImageView) {
			((ImageView) view).setImageResource(resId);
		} else {
			view.setBackgroundResource(resId);
		}
	}

	private static byte[] load(String uri) throws IOException {
		if (uri.startsWith("http://") || uri.startsWith("https://")) {
			HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
			try {
				conn.setConnectTimeout(TIMEOUT);
				conn.setReadTimeout(TIMEOUT);
				int status = conn.getResponseCode();
				if (status < 200 || status >= 300) {
					throw new IOException("HTTP " + status + " for " + uri);
				}
				try (InputStream in = conn.getInputStream()) {
					return in.readAllBytes();
				}
			} finally {
				conn.disconnect();
			}
		}
		String path = uri.startsWith("file://") ? uri.substring("file://".length()) : uri;
		try (InputStream in = new FileInputStream(path)) {
			return in.readAllBytes();
		}
	}

	private static Bitmap decode(byte[] data, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		if (width > 0 && height > 0) {
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, options);
			int sample = 1;
			while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
				sample *= 2;
			}
			options = new BitmapFactory.Options();
			options.inSampleSize = sample;
		}
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}
}
