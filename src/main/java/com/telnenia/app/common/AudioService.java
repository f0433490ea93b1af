package com.telnenia.app.common;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

/**
 * 语音播放服务: plays the file in the start intent's "path" extra from the start and reports to
 * the finish handler: arg1 3 started (arg2 = length in ms), 1 finished, 2 could not play.
 */
public class AudioService extends Service implements MediaPlayer.OnCompletionListener {
	private final IBinder binder = new AudioBinder();
	private MediaPlayer mediaPlayer;
	private Handler finishHandler;

	public class AudioBinder extends Binder {
		public AudioService getService() {
			return AudioService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && intent.getStringExtra("path") != null) {
			play(intent.getStringExtra("path"));
		}
		return START_NOT_STICKY;
	}

	private void play(String path) {
		release();
		try {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setDataSource(path);
			mediaPlayer.setOnCompletionListener(this);
			mediaPlayer.prepare();
			mediaPlayer.start();
			send(3, mediaPlayer.getDuration());
		} catch (Exception e) {
			e.printStackTrace();
			release();
			send(2, 0);
		}
	}

	public void setFinishHandler(Handler handler) {
		this.finishHandler = handler;
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		release();
		send(1, 0);
	}

	/** 停止播放; not reported to the finish handler, since the caller resets its own views */
	public void stop() {
		release();
	}

	/** 暂停 */
	public void pauseAudio() {
		if (mediaPlayer != null && mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
		}
	}

	/** 继续播放 */
	public void playAudio() {
		if (mediaPlayer != null && !mediaPlayer.isPlaying()) {
			mediaPlayer.start();
		}
	}

	/** 当前播放位置(ms) */
	public int getCurrentDuration() {
		return mediaPlayer != null ? mediaPlayer.getCurrentPosition() : 0;
	}

	private void release() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	private void send(int what, int length) {
		if (finishHandler != null) {
			Message msg = finishHandler.obtainMessage();
			msg.arg1 = what;
			msg.arg2 = length;
			finishHandler.sendMessage(msg);
		}
	}

	@Override
	public void onDestroy() {
		release();
		super.onDestroy();
	}
}
