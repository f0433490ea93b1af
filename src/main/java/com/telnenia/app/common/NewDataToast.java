/*
 * A Toast subclass that shows a custom text view stretched across the top of the screen and can
 * play a short sound when shown. makeText inflates the view, sets the text, duration and
 * placement; the constructor prepares the sound player only when isSound is true, and show()
 * starts it right after the toast appears.
 */
package com.telnenia.app.common;

import android.content.Context;
import android.media.MediaPlayer;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.telnenia.app.R;

/**
 * 新数据提示: 列表刷新后在顶部提示有几条新数据, 可带提示音
 */
public class NewDataToast extends Toast {
	private MediaPlayer mPlayer;
	private boolean isSound;

	public NewDataToast(Context context) {
		this(context, false);
	}

	public NewDataToast(Context context, boolean isSound) {
		super(context);
		this.isSound = isSound;
		if (isSound) {
			try {
				// MediaPlayer.create can return null or throw when the sound cannot be prepared;
				// either way mPlayer ends up null, so show() stays silent.
				mPlayer = MediaPlayer.create(context, R.raw.newdatatoast);
				if (mPlayer != null) {
					mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
						@Override
						public void onCompletion(MediaPlayer mp) {
							// The player frees itself after one full play.
							mp.release();
						}
					});
				}
			} catch (Exception e) {
				mPlayer = null;
			}
		}
	}

	@Override
	public void show() {
		super.show();
		if (isSound && mPlayer != null) {
			mPlayer.start();
		}
	}

	public static NewDataToast makeText(Context context, CharSequence text, boolean isSound) {
		NewDataToast result = new NewDataToast(context, isSound);
		View v = LayoutInflater.from(context).inflate(R.layout.new_data_toast, null);
		TextView tv = (TextView) v.findViewById(R.id.new_data_toast_message);
		tv.setText(text);
		result.setView(v);
		result.setDuration(Toast.LENGTH_SHORT);
		result.setGravity(Gravity.FILL_HORIZONTAL | Gravity.TOP, 0, 0);
		return result;
	}
}
