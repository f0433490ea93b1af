package com.telnenia.app.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * Toasts that may be asked for from any thread: off the main thread they are posted to it.
 */
public class MyToast {

	public static void Show(Context context, String msg) {
		Show(context, msg, Toast.LENGTH_SHORT);
	}

	/**
	 * duration is handed to Toast as it is (Toast.LENGTH_LONG, or anything else for short).
	 */
	public static void Show(Context context, String msg, int duration) {
		show(context, msg, duration, false, 0, 0);
	}

	/**
	 * Shown at gravity, yOffset pixels from it.
	 */
	public static void Show(Context context, String msg, int duration, int gravity, int yOffset) {
		show(context, msg, duration, true, gravity, yOffset);
	}

	private static void show(final Context context, final String msg, final int duration,
			final boolean placed, final int gravity, final int yOffset) {
		if (context == null)
			return;
		Runnable r = new Runnable() {
			@Override
			public void run() {
				Toast toast = Toast.makeText(context.getApplicationContext(), msg, duration);
				if (placed)
					toast.setGravity(gravity, 0, yOffset);
				toast.show();
			}
		};
		if (Looper.myLooper() == Looper.getMainLooper())
			r.run();
		else
			new Handler(Looper.getMainLooper()).post(r);
	}
}
