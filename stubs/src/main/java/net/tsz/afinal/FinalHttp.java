// Stand-in for the afinal library's FinalHttp: only download(url, target, callBack) and
// configTimeout. The download really happens: the URL is fetched with HttpURLConnection on a
// background thread (plain HTTP goes through the JVM proxy setting, -Dhttp.proxyHost/-Dhttp.proxyPort,
// i.e. to the local stand-in server) and written to the target file; progress, success and failure
// are reported to the AjaxCallBack on the main thread.
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import net.tsz.afinal.http.AjaxCallBack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FinalHttp {

	private static final ExecutorService POOL = Executors.newCachedThreadPool(r -> {
		Thread t = new Thread(r, "FinalHttp-download");
		t.setDaemon(true);
		return t;
	});

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	/** Connect and read timeout in ms. */
	private int timeout = 10 * 1000;

	public void configTimeout(int timeout) {
		this.timeout = timeout;
	}

	public void download(final String url, final String target, final AjaxCallBack<File> callBack) {
		POOL.execute(new Runnable() {
			@Override
			public void run() {
				File file = new File(target);
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(timeout);
					conn.setReadTimeout(timeout);
					int status = conn.getResponseCode();
					if (status < 200 || status >= 300) {
						fail(new IOException("HTTP " + status + " for " + url), status, conn.getResponseMessage());
						return;
					}
					final long total = conn.getContentLengthLong();
					File dir = file.getParentFile();
					if (dir != null && !dir.exists()) {
						dir.mkdirs();
					}
					long current = 0;
					long reported = -1;
					long lastReport = 0;
					try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(file)) {
						byte[] buf = new byte[8192];
						int n;
						while ((n = in.read(buf)) != -1) {
							out.write(buf, 0, n);
							current += n;
							long now = System.currentTimeMillis();
							if (now - lastReport >= 200) {
								lastReport = now;
								reported = current;
								loading(total, current);
							}
						}
					}
					if (reported != current) {
						loading(total, current);
					}
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							callBack.onSuccess(file);
						}
					});
				} catch (Exception e) {
					file.delete();
					fail(e, 0, e.getMessage());
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}

			private void loading(final long total, final long current) {
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						callBack.onLoading(total, current);
					}
				});
			}

			private void fail(final Throwable t, final int errorNo, final String msg) {
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						callBack.onFailure(t, errorNo, msg);
					}
				});
			}
		});
	}
}
