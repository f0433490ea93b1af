/*
 * Exercises the photo-post screens under Robolectric against the test server, with the media
 * system played by shadows. setUp gives every media file a length of 3000 ms and routes any bind
 * of AudioService to the single instance kept in audio, so tests read playback position from that
 * service. Posts are seeded through the app's own upload call, and tests wait on adapters or
 * server.store.weipais. A play tap starts AudioService with a path extra. playStarted then
 * forwards that intent to onStartCommand, because Robolectric records started services without
 * running them. Playback and recording time advance only when the main looper is idled.
 */
package com.telnenia.app.weipai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telnenia.app.AppTestBase;
import com.telnenia.app.R;
import com.telnenia.app.activity.LoginActivity;
import com.telnenia.app.activity.SelectPhotoPicActivity;
import com.telnenia.app.activity.weipai.PublishWeiPaiActivity;
import com.telnenia.app.activity.weipai.WeiPaiActivity;
import com.telnenia.app.activity.weipai.WeiPaiDetailsActivity;
import com.telnenia.app.activity.weipai.adapter.WeiPaiListviewAdapterT;
import com.telnenia.app.common.AudioService;
import com.telnenia.app.common.FileUtils;
import com.telnenia.app.common.RecordThread;
import com.telnenia.app.common.URLS;
import com.telnenia.app.utils.Bimp;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;

/** Photo posts: the list and its tabs, publishing, the voice, deleting, the album picker, the detail. */
public class WeiPaiTest extends AppTestBase {

	/**
	 * This is the one AudioService the app binds to. Tests feed it start intents and read its play
	 * position.
	 */
	private AudioService audio;

	/** Plays the system's part: every voice lasts 3 s, and binding AudioService gives this one. */
	@Before
	public void setUp() {
		// Every data source reports 3000 ms, which is why progress bars reach a max of 3000 and a
		// voice ends after 3 s of idled looper time.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		// The service is created directly, and its binder is registered for its component name, so
		// every bindService for AudioService connects to this instance.
		audio = Robolectric.buildService(AudioService.class).create().get();
		shadowOf(app()).setComponentNameAndServiceForBindService(
				new ComponentName(app(), AudioService.class), audio.onBind(null));
	}

	/** Publishes through the app's own upload call, as PublishWeiPaiActivity does. */
	private void publish(int uid, String content) throws Exception {
		// Counting the posts first lets the wait below match exactly one new post, even when
		// others already exist.
		int before = server.store.weipais.size();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("content", content);
		params.put("audio_second", 0);
		params.put("uid", uid);
		List<File> files = new ArrayList<File>();
		// The only file sent is one picture, named after the content.
		files.add(picture(content + ".jpg"));
		// The callback does nothing. Completion is detected by waiting on the server store
		// instead.
		app().postWebService(app(), r -> { }, null, URLS.PUBLISH_WEIPAI_URL, params, files);
		await(() -> server.store.weipais.size() == before + 1);
	}

	private static View row(Activity a, int i) {
		// The row is built from the adapter without a convert view, so it reflects the current
		// data at position i.
		return rows(a).getView(i, null, (ListView) a.findViewById(R.id.pull_listview));
	}

	/** Hands the next start of AudioService with a "path" (a play) to the service, as the system would. */
	private boolean playStarted() {
		// Drains started-service intents until it finds one with a path extra and hands it to the
		// service. Other intents are dropped. It returns false when none is queued, so await keeps
		// polling.
		for (Intent i; (i = shadowOf(app()).getNextStartedService()) != null; ) {
			if (i.hasExtra("path")) {
				audio.onStartCommand(i, 0, 1);
				return true;
			}
		}
		return false;
	}

	/** Records through the popup; Robolectric's MediaRecorder writes nothing, so the test writes the file it was given. */
	private static File record(PublishWeiPaiActivity pub, int seconds) throws Exception {
		pub.findViewById(R.id.ui_record_voice).performClick();
		AlertDialog recorder = ShadowAlertDialog.getLatestAlertDialog();
		// The first tap on ui_record starts recording. Idling the looper for the given seconds
		// lets the popup's timer count them, and the second tap below stops it.
		recorder.findViewById(R.id.ui_record).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
		// myRecAudioFile is private, so reflection reads the file the activity chose. Bytes are
		// written so the file exists with content before the stop.
		Field f = PublishWeiPaiActivity.class.getDeclaredField("myRecAudioFile");
		f.setAccessible(true);
		File voice = (File) f.get(pub);
		try (FileOutputStream out = new FileOutputStream(voice)) {
			out.write(new byte[] {1, 2, 3});
		}
		recorder.findViewById(R.id.ui_record).performClick();
		return voice;
	}

	/** After a second of play, a tap on the row's play button pauses the voice and the next goes on. */
	private void pausesAndGoesOn(View play) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		play.performClick();
		// The position is read right after the pause tap. One more second of idle must leave it
		// unchanged, and half a second after the resume tap it must have moved on.
		int at = audio.getCurrentDuration();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(at, audio.getCurrentDuration());
		play.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertTrue(audio.getCurrentDuration() > at);
	}

	private WeiPaiActivity openList(Intent extras, int count) {
		// When count is 0 the wait can pass before any load finishes, because an empty adapter
		// already matches.
		WeiPaiActivity list = launch(WeiPaiActivity.class, extras);
		await(() -> rows(list).getCount() == count);
		return list;
	}

	@Test
	public void listShowsPostsAndTabReorders() throws Exception {
		int uid = loginAs("wp-list");
		publish(uid, "first");
		publish(uid, "second");
		WeiPaiActivity list = openList(null, 2);
		assertEquals("second", text(row(list, 0), R.id.ui_content));
		// Each seeded post has one picture, and its row shows 1/1 in ui_wp_pics.
		assertEquals("1/1", text(row(list, 0), R.id.ui_wp_pics));

		Map<String, Object> comment = new HashMap<String, Object>();
		comment.put("uid", uid);
		// wid 1 is the post called first. After this comment, the tab under ll_love_heard puts it
		// on top, with 评论：1.
		comment.put("wid", 1);
		comment.put("content", "nice");
		app().postWebService(app(), r -> { }, null, URLS.PUBLISH_WEIPAI_COMMENT_URL, comment);
		list.findViewById(R.id.ll_love_heard).performClick();
		await(() -> text(row(list, 0), R.id.ui_content).equals("first"));
		assertEquals("评论：1", text(row(list, 0), R.id.ui_wp_comment));
		// Raising first's clicks to 5 in the store changes the hot tab's order. The latest tab
		// still puts second on top.
		server.store.weipais.get(1).put("clicks", 5);
		list.findViewById(R.id.ll_lastest_heard).performClick();
		await(() -> text(row(list, 0), R.id.ui_content).equals("second"));
		list.findViewById(R.id.ll_hot_heard).performClick();
		await(() -> text(row(list, 0), R.id.ui_content).equals("first"));

		// Once logged out, the publish button leads to LoginActivity.
		app().Logout();
		list.findViewById(R.id.ui_pub_weipai).performClick();
		assertEquals(LoginActivity.class.getName(), next(list));
	}

	@Test
	public void publishWithTwoPicturesAndRecordingThenPlayIt() throws Exception {
		loginAs("wp-pub");
		// Two pictures are created for the album picker to list.
		picture("a.jpg");
		picture("b.jpg");
		WeiPaiActivity list = openList(null, 0);
		list.findViewById(R.id.ui_pub_weipai).performClick();
		PublishWeiPaiActivity first = launch(PublishWeiPaiActivity.class, shadowOf(list).getNextStartedActivity());
		record(first, 3);
		// Three seconds of recording show as 3''.
		assertEquals("3''", text(first, R.id.ui_record_whiles));

		// the add cell → album → two pictures → a fresh publish screen that restores the recording
		GridView grid = first.findViewById(R.id.ui_weipei_gridview);
		// With no picture chosen, cell 0 of the grid opens a popup, and the photo entry of that
		// popup starts the album.
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.item_popupwindows_photo).performClick();
		SelectPhotoPicActivity album = launch(SelectPhotoPicActivity.class, shadowOf(first).getNextStartedActivity());
		GridView photos = album.findViewById(R.id.gv_select_photo);
		photos.performItemClick(null, 0, 0);
		photos.performItemClick(null, 1, 1);
		album.findViewById(R.id.tv_select_photo_done).performClick();
		PublishWeiPaiActivity pub = launch(PublishWeiPaiActivity.class, shadowOf(album).getNextStartedActivity());
		assertEquals("3''", text(pub, R.id.ui_record_whiles));
		// Bimp.bmp holds two entries, one for each picture chosen in the album.
		assertEquals(2, Bimp.bmp.size());

		((EditText) pub.findViewById(R.id.ui_travel_memory)).setText("海边日落");
		pub.findViewById(R.id.ui_handle).performClick();
		await(() -> rows(list).getCount() == 1); // the open list reloads on PUB_WEIPAI "add"
		Map<String, Object> w = server.store.weipais.get(1);
		// The stored post has two comma-separated picture names, a voice saved as an .aac file,
		// and that voice's 3-second length.
		assertEquals(2, w.get("pics").toString().split(",").length);
		assertTrue(w.get("audio").toString().endsWith(".aac"));
		assertEquals(3, w.get("audio_second"));

		// its voice is fetched and plays
		View r = row(list, 0);
		assertEquals("3''", text(r, R.id.ui_audio_second));
		View play = r.findViewById(R.id.ui_play_travel_sound);
		play.performClick();
		await(() -> playStarted());
		ProgressBar progress = r.findViewById(R.id.ui_play_progress);
		// Once playback starts, the bar's max takes the 3000 ms duration set in setUp.
		await(() -> progress.getMax() == 3000);

		pausesAndGoesOn(play);

		// a newer post with the same voice: its row takes the voice over, then pauses and goes on
		Map<String, Object> newer = new HashMap<String, Object>(w);
		newer.put("wid", 2);
		server.store.weipais.put(2, newer);
		WeiPaiActivity both = openList(null, 2);
		// Row 0 is the newer copy and row 1 the original. a plays first, then b takes the voice
		// over.
		View a = row(both, 1), b = row(both, 0);
		a.findViewById(R.id.ui_play_travel_sound).performClick();
		await(() -> playStarted());
		View playB = b.findViewById(R.id.ui_play_travel_sound);
		playB.performClick();
		await(() -> playStarted());
		ProgressBar progressA = a.findViewById(R.id.ui_play_progress), progressB = b.findViewById(R.id.ui_play_progress);
		// When b takes over, a's bar is reset to a max of 0 and b's bar gets 3000.
		await(() -> progressA.getMax() == 0 && progressB.getMax() == 3000);
		pausesAndGoesOn(playB);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // the voice ends and its row resets
		assertEquals(0, progressB.getMax());
	}

	@Test
	public void publishRulesShowToastsAndSendNothing() throws Exception {
		loginAs("wp-rules");
		PublishWeiPaiActivity pub = launch(PublishWeiPaiActivity.class, null);
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo network = cm.getActiveNetworkInfo();
		// The real network info is kept so it can be restored. With no active network, the publish
		// tap stops at the network check.
		shadowOf(cm).setActiveNetworkInfo(null);
		pub.findViewById(R.id.ui_handle).performClick();
		assertEquals(app().getString(R.string.conntect_state_prompt_network_unavailable), ShadowToast.getTextOfLatestToast());

		shadowOf(cm).setActiveNetworkInfo(network);
		pub.findViewById(R.id.ui_handle).performClick();
		// With the network back but no picture chosen, the picture rule is the one that fires.
		assertEquals("至少选择一张图片！", ShadowToast.getTextOfLatestToast());

		Bimp.drr.add(picture("c.jpg").getPath());
		// A new screen is launched so it starts with the picture just added to Bimp.drr.
		PublishWeiPaiActivity withPicture = launch(PublishWeiPaiActivity.class, null);
		withPicture.findViewById(R.id.ui_handle).performClick();
		assertEquals("请填写内容！", ShadowToast.getTextOfLatestToast());
		// A second of idle time gives any queued send a chance to run before the check that none
		// reached the server.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(server.store.weipais.isEmpty());
	}

	@Test
	public void recordingPlaysBackThenIsDeleted() throws Exception {
		loginAs("wp-voice");
		PublishWeiPaiActivity pub = launch(PublishWeiPaiActivity.class, null);
		File voice = record(pub, 2);
		ImageView wave = pub.findViewById(R.id.ui_audio_wave);
		pub.findViewById(R.id.ui_comment_audio_play).performClick();
		await(() -> playStarted());
		// While the voice plays, the wave image shows an animation. Four seconds of idle outlasts
		// the 3000 ms duration, and the animation is replaced.
		assertTrue(wave.getDrawable() instanceof AnimationDrawable);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4)); // the voice ends
		assertFalse(wave.getDrawable() instanceof AnimationDrawable);

		// Deleting removes the file from disk, hides the play control and shows the record prompt
		// again.
		pub.findViewById(R.id.ui_del_record).performClick();
		assertFalse(voice.exists());
		assertEquals(View.GONE, pub.findViewById(R.id.ui_comment_audio_play).getVisibility());
		assertEquals(View.VISIBLE, pub.findViewById(R.id.ui_record_tip_text).getVisibility());
	}

	/** A recording that its limit ends leaves the next tap to start a new one; closing the screen ends its timers. */
	@Test
	public void recordingEndsAtItsLimitAndWithTheScreen() {
		// The screen is built through a controller so the test can destroy it later.
		ActivityController<PublishWeiPaiActivity> screen = Robolectric.buildActivity(PublishWeiPaiActivity.class).setup();
		PublishWeiPaiActivity pub = screen.get();
		pub.findViewById(R.id.ui_record_voice).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.ui_record).performClick();
		// Idling 62 s runs past the limit, and the recorded length shows as 60''.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(62));
		assertEquals("60''", text(pub, R.id.ui_record_whiles));
		pub.findViewById(R.id.ui_record_voice).performClick();
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		TextView button = again.findViewById(R.id.ui_record);
		// The next popup's tap starts a fresh recording, and its button counts up to 2''.
		button.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(again.isShowing());
		assertEquals("2''", button.getText().toString());
		// After destroy, two more seconds leave the button text empty, so the timers no longer
		// write to it.
		screen.destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("", button.getText().toString());
	}

	/** A recorder that cannot start, as without a microphone. */
	@Implements(MediaRecorder.class)
	public static class NoMicrophone extends ShadowMediaRecorder {
		@Implementation
		protected void start() {
			// Every call to start throws, so the app's path for a failed recording runs.
			throw new IllegalStateException("no microphone");
		}
	}

	@Test
	@Config(shadows = NoMicrophone.class)
	public void recordingThatCannotStartSaysSoAndRunsNoCountdown() {
		PublishWeiPaiActivity pub = launch(PublishWeiPaiActivity.class, null);
		pub.findViewById(R.id.ui_record_voice).performClick();
		AlertDialog recorder = ShadowAlertDialog.getLatestAlertDialog();
		TextView button = recorder.findViewById(R.id.ui_record);
		// The failed start shows a toast, and the button text is still empty after 2 s, so no
		// counter runs.
		button.performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals("录音失败", ShadowToast.getTextOfLatestToast());
		assertEquals("", button.getText().toString());
		button.performClick(); // tries again, not a stop of what never started
		assertTrue(recorder.isShowing());
	}

	@Test
	public void recordThreadReleasesTheMicrophoneAtPause() throws Exception {
		int[] levels = {0};
		// The handler callback counts every message the thread sends, so a positive count shows
		// the thread is running.
		RecordThread thread = new RecordThread(new Handler(Looper.getMainLooper(), m -> ++levels[0] > 0));
		await(() -> levels[0] > 0);
		thread.pause();
		// The join has a 5 s limit, so the test cannot hang waiting for the thread.
		thread.join(5000);
		Field f = RecordThread.class.getDeclaredField("audioRecord");
		f.setAccessible(true);
		// audioRecord is private and read by reflection. AudioRecord reports STATE_UNINITIALIZED
		// once it has been released.
		assertEquals(AudioRecord.STATE_UNINITIALIZED, ((AudioRecord) f.get(thread)).getState());
	}

	/** Play before the voice service connects does nothing; the playing voice's bar follows its post into another row. */
	@Test
	public void voiceBeforeTheServiceAndAcrossRecycledRows() throws Exception {
		int uid = loginAs("wp-rows");
		publish(uid, "old");
		publish(uid, "new");
		// Post 2 is given an audio path whose file is then created in FileUtils.WEIPAI_DIR, so the
		// voice already exists locally.
		server.store.weipais.get(2).put("audio", "/files/v.aac");
		new File(FileUtils.WEIPAI_DIR).mkdirs();
		new File(FileUtils.WEIPAI_DIR, "v.aac").createNewFile();
		ComponentName service = new ComponentName(app(), AudioService.class);
		// Binding is made to fail, so the adapter's conn never connects on its own, and the first
		// tap starts no play.
		shadowOf(app()).declareComponentUnbindable(service);
		WeiPaiActivity list = openList(null, 2);
		View v = row(list, 0);
		v.findViewById(R.id.ui_play_travel_sound).performClick();
		assertFalse(playStarted());
		((WeiPaiListviewAdapterT) rows(list)).conn.onServiceConnected(service, audio.onBind(null));
		v.findViewById(R.id.ui_play_travel_sound).performClick();
		await(() -> playStarted());

		// scrolled: its view now shows the other post, and the playing post comes back in another view
		rows(list).getView(1, v, (ListView) list.findViewById(R.id.pull_listview));
		View back = row(list, 0);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		ProgressBar bar = back.findViewById(R.id.ui_play_progress);
		// Half a second later the new view's bar has a max of 3000 and some progress, while the
		// reused view's bar is reset to 0.
		assertEquals(3000, bar.getMax());
		assertTrue(bar.getProgress() > 0);
		assertEquals(0, ((ProgressBar) v.findViewById(R.id.ui_play_progress)).getMax());

		// a tap on the other post's name while it plays; after the end the voice plays again
		v.findViewById(R.id.ui_nickname).performClick();
		// Three seconds of idle let the voice end, and a tap on the new view starts it again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		back.findViewById(R.id.ui_play_travel_sound).performClick();
		await(() -> playStarted());
	}

	@Test
	public void ownerDeletesOwnPost() throws Exception {
		int uid = loginAs("wp-del");
		publish(uid, "gone");
		// A uid extra equal to the logged-in user's id gives the personal list titled 我的微拍, with
		// the delete area shown.
		Intent mine = new Intent().putExtra("uid", uid + "").putExtra("nickname", "x");
		WeiPaiActivity list = openList(mine, 1);
		assertEquals("我的微拍", text(list, R.id.txtHeadTitle));
		View r = row(list, 0);
		assertEquals(View.VISIBLE, r.findViewById(R.id.ll_del).getVisibility());
		r.findViewById(R.id.del_content).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要删除该条微拍吗?", shadowOf(ask).getMessage().toString());
		// The post is removed only after the positive button; the list and the store are then both
		// empty.
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		await(() -> rows(list).getCount() == 0);
		assertTrue(server.store.weipais.isEmpty());
	}

	@Test
	public void albumPickerKeepsToItsLimit() throws Exception {
		picture("p1.jpg");
		picture("p2.jpg");
		picture("p3.jpg");
		// limit_count caps the selection at 2.
		Intent ask = new Intent().putExtra("limit_count", 2).putExtra("flag", 3);
		SelectPhotoPicActivity album = launch(SelectPhotoPicActivity.class, ask);
		GridView photos = album.findViewById(R.id.gv_select_photo);
		for (int i = 0; i < 3; i++) {
			// The third tap goes over the limit: a toast appears and the done label stays at
			// 完成(2/2).
			photos.performItemClick(null, i, i);
		}
		assertEquals("最多选择2张图片", ShadowToast.getTextOfLatestToast());
		assertEquals("完成(2/2)", text(album, R.id.tv_select_photo_done));
		album.findViewById(R.id.tv_select_photo_done).performClick();
		// Done puts the two picks in Bimp.drr and opens the publish screen with pubsort set.
		assertEquals(2, Bimp.drr.size());
		Intent next = shadowOf(album).getNextStartedActivity();
		assertEquals(PublishWeiPaiActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("pubsort", false));
	}

	@Test
	public void detailShowsPostAndTakesAComment() throws Exception {
		int author = loginAs("wp-author");
		publish(author, "雪山");
		// The post is read by a second user, not its author.
		loginAs("wp-reader");
		WeiPaiActivity list = openList(null, 1);
		row(list, 0).findViewById(R.id.ui_content).performClick();
		WeiPaiDetailsActivity detail = launch(WeiPaiDetailsActivity.class, shadowOf(list).getNextStartedActivity());
		assertEquals("雪山", text(detail, R.id.ui_content));
		// Opening the detail raises the post's clicks on the server to 1.
		await(() -> ((Number) server.store.weipais.get(1).get("clicks")).intValue() == 1);

		((EditText) detail.findViewById(R.id.ui_reply_comment)).setText("真美");
		detail.findViewById(R.id.ui_comment_send).performClick();
		// Sending the comment adds a row to the detail list, updates the total label and raises
		// the post's comments on the server to 1.
		await(() -> rows(detail).getCount() == 1);
		assertEquals("真美", text(row(detail, 0), R.id.ui_comment_content));
		assertEquals("评论：1", text(detail, R.id.ui_total_comments));
		assertEquals(1, server.store.weipais.get(1).get("comments"));
	}
}
