/*
 * Exercises the ask square, question publishing and the discover links under Robolectric against
 * the test server in `server`. `ask` creates questions straight through the app's own upload call
 * and waits until the store has grown by one. `rows` and `assertRows` then read each tab's list
 * back as the texts of one view per row, so an order check compares whole lists. The publish tests
 * work through the static picture lists in `Bimp`, which the publish, album and preview screens
 * share, and they assert that those lists are emptied again.
 */
package com.telnenia.app.questions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.telnenia.app.AppTestBase;
import com.telnenia.app.R;
import com.telnenia.app.activity.LocalPeopleActivity;
import com.telnenia.app.activity.LoginActivity;
import com.telnenia.app.activity.MainActivity;
import com.telnenia.app.activity.PhotoActivity;
import com.telnenia.app.activity.SelectPhotoPicActivity;
import com.telnenia.app.activity.mine.GoldMallActivity;
import com.telnenia.app.activity.question.AskSquareActivity;
import com.telnenia.app.activity.question.PublishAskActivity;
import com.telnenia.app.common.URLS;
import com.telnenia.app.utils.Bimp;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Questions: the ask square's three tabs, publishing with a picture and a reward, discover's links. */
public class QuestionsTest extends AppTestBase {

	/**
	 * The text color expected on the selected tab. Unselected tabs are only checked to differ from
	 * it.
	 */
	private static final int PICKED = Color.rgb(250, 116, 131);

	/** Asks through the app's own upload call, as PublishAskActivity does. */
	private void ask(int uid, String content, int gold, File pic) {
		// The count is taken before the post so the wait below ends on exactly this question's
		// arrival.
		int before = server.store.questions.size();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("uid", uid);
		params.put("content", content);
		params.put("offer_gold", gold);
		// A null picture is sent as an empty file list, so plain and illustrated questions both go
		// through the same call.
		List<File> files = pic == null ? Collections.<File>emptyList() : Arrays.asList(pic);
		app().postWebService(app(), r -> { }, null, URLS.PUBLISH_ASK_URL, params, files);
		await(() -> server.store.questions.size() == before + 1);
	}

	/** The texts of view id in the rows of the page's list. */
	private static List<String> rows(AskSquareActivity square, int page, int id) {
		List<String> texts = new ArrayList<String>();
		ListView lv = list(square, page);
		// A page whose list does not exist yet gives an empty list, so `assertRows` keeps waiting
		// instead of failing.
		if (lv == null) return texts;
		ListAdapter a = rows(lv);
		for (int i = 0; i < a.getCount(); i++) {
			texts.add(text(a.getView(i, null, lv), id));
		}
		return texts;
	}

	private void assertRows(AskSquareActivity square, int page, String... contents) {
		// The comparison is of whole lists, so row order counts and extra rows fail the check.
		await(() -> rows(square, page, R.id.tv_ask_content).equals(Arrays.asList(contents)));
	}

	private static int tabColor(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getCurrentTextColor();
	}

	@Test
	public void tabsListNewestRewardedAndIllustrated() throws Exception {
		int uid = loginAs("q-tabs");
		ask(uid, "plain", 0, null);
		ask(uid, "rich", 30, picture("rich.jpg"));
		ask(uid, "small", 10, null);
		AskSquareActivity square = launch(AskSquareActivity.class, null);
		assertEquals(PICKED, tabColor(square, R.id.tv_one));
		// The first tab lists all questions, newest first, which is the reverse of the order they
		// were asked.
		assertRows(square, 0, "small", "rich", "plain");

		square.findViewById(R.id.rl_two).performClick();
		assertEquals(PICKED, tabColor(square, R.id.tv_two));
		// The second tab leaves out `plain` because it offered 0 gold. The reward label reads `悬赏
		// ` followed by the offered amount.
		assertRows(square, 1, "rich", "small");
		assertEquals(Arrays.asList("悬赏 30", "悬赏 10"), rows(square, 1, R.id.ui_gold));

		((ViewPager) square.findViewById(R.id.vpager_ask_square)).setCurrentItem(2); // as a swipe ends
		assertEquals(PICKED, tabColor(square, R.id.tv_three));
		assertTrue(tabColor(square, R.id.tv_two) != PICKED);
		assertRows(square, 2, "rich");
	}

	@Test
	public void aFailedRefreshKeepsTheQuestions() throws Throwable {
		ask(loginAs("q-down"), "plain", 0, null);
		AskSquareActivity square = launch(AskSquareActivity.class, null);
		assertRows(square, 0, "plain");
		ListView lv = list(square, 0);
		serverDown(() -> {
			// The refresh fails with the server down, and the footer shows the failure message
			// while the existing row stays listed.
			pull(lv);
			await(() -> footer(lv).getText().toString().equals("加载失败，请稍后再试"));
			assertEquals(Arrays.asList("plain"), rows(square, 0, R.id.tv_ask_content));
		});
	}

	@Test
	public void publishWithPictureAndRewardShowsInOpenSquare() throws Exception {
		int uid = loginAs("q-pub");
		// The picture file is created before the album opens, and the album's first cell is picked
		// below.
		picture("q.jpg");
		AskSquareActivity square = launch(AskSquareActivity.class, null);
		square.findViewById(R.id.ll_publish_ask).performClick();
		PublishAskActivity first = launch(PublishAskActivity.class, shadowOf(square).getNextStartedActivity());
		((EditText) first.findViewById(R.id.ask_content)).setText("哪里看日出？");

		// camera button → the add cell → album → a fresh publish screen with the picture and the draft
		first.findViewById(R.id.ib_camara).performClick();
		GridView grid = first.findViewById(R.id.noScrollgridview);
		// With no pictures yet, grid cell 0 is the add cell, and tapping it opens a popup whose
		// photo item leads to the album.
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.item_popupwindows_photo).performClick();
		SelectPhotoPicActivity album = launch(SelectPhotoPicActivity.class, shadowOf(first).getNextStartedActivity());
		((GridView) album.findViewById(R.id.gv_select_photo)).performItemClick(null, 0, 0);
		album.findViewById(R.id.tv_select_photo_done).performClick();
		// The album's done button starts a new publish screen, which restores the typed draft and
		// shows a count badge of 1.
		PublishAskActivity pub = launch(PublishAskActivity.class, shadowOf(album).getNextStartedActivity());
		assertEquals("哪里看日出？", ((EditText) pub.findViewById(R.id.ask_content)).getText().toString());
		assertEquals("1", text(pub, R.id.photoCount));
		// Runs the pending main-thread work so that layout has given the reward control a width
		// before it is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(pub.findViewById(R.id.ll_reward_gold).getWidth() > 0); // 悬赏 stays on screen beside the badge

		pub.findViewById(R.id.ll_reward_gold).performClick();
		// A new user is shown 100 available coins once the reward panel has loaded them.
		await(() -> text(pub, R.id.tx_golds).equals("您当前可用币：100"));
		pub.findViewById(R.id.btn_reward_5).performClick();
		// Reward button 5 selects 30. After publishing, the user's golds drop to 70, that is 100
		// minus 30.
		assertEquals(" 30", text(pub, R.id.rb_reward_gold));
		pub.findViewById(R.id.ui_handle).performClick();
		await(() -> server.store.questions.size() == 1);
		// The first stored question is read under key 1.
		Map<String, Object> q = server.store.questions.get(1);
		assertEquals(30, q.get("offer_gold"));
		// The stored picture name ends in `.jpeg` even though the picked file was `q.jpg`.
		assertTrue(q.get("pics").toString().endsWith(".jpeg"));
		assertEquals(70, server.store.user(uid).get("golds"));

		// Publishing clears the shared picture paths, returns to the main screen and removes the
		// saved draft, and the square's first tab then lists the new question.
		await(() -> Bimp.drr.isEmpty());
		assertEquals(MainActivity.class.getName(), next(pub));
		assertNull(app().getProperty("ask_pub_content"));
		assertRows(square, 0, "哪里看日出？");
	}

	@Test
	public void rewardAboveGoldsAndEmptyTextAreRefused() {
		loginAs("q-rules");
		PublishAskActivity pub = launch(PublishAskActivity.class, null);
		// Until the golds are loaded, any nonzero reward is refused with the too-few-coins toast.
		pub.findViewById(R.id.btn_reward_2).performClick(); // golds not loaded yet: only 0 passes
		assertEquals("您的金币不足", ShadowToast.getTextOfLatestToast());

		pub.findViewById(R.id.ll_reward_gold).performClick();
		await(() -> text(pub, R.id.tx_golds).equals("您当前可用币：100"));
		// Button 10 selects 0 and button 9 selects 100. With 100 coins loaded, a reward equal to
		// the whole balance is accepted.
		pub.findViewById(R.id.btn_reward_10).performClick();
		assertEquals(" 0", text(pub, R.id.rb_reward_gold));
		pub.findViewById(R.id.btn_reward_9).performClick();
		assertEquals(" 100", text(pub, R.id.rb_reward_gold));

		// Saving with empty text is refused by a toast, and the button stays enabled so the user
		// can try again. No question reaches the store.
		pub.findViewById(R.id.ui_handle).performClick();
		assertEquals("请填写描述的问题！", ShadowToast.getTextOfLatestToast());
		assertTrue(pub.findViewById(R.id.ui_handle).isEnabled());
		assertTrue(server.store.questions.isEmpty());
	}

	@Test
	public void previewRemovesAPictureAndTheBadgeFollows() throws Exception {
		loginAs("q-preview");
		// The path is added to the static list before the screen opens, so the screen starts with
		// one picture and a badge of 1.
		Bimp.drr.add(picture("one.jpg").getPath());
		PublishAskActivity pub = launch(PublishAskActivity.class, null);
		assertEquals("1", text(pub, R.id.photoCount));
		GridView grid = pub.findViewById(R.id.noScrollgridview);
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
		PhotoActivity preview = launch(PhotoActivity.class, shadowOf(pub).getNextStartedActivity());
		// Deleting in the preview empties both shared lists. Once the main looper has run, the
		// publish screen hides the badge and its grid is back to the add cell alone.
		preview.findViewById(R.id.photo_bt_del).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(Bimp.drr.isEmpty() && Bimp.bmp.isEmpty());
		assertEquals(View.GONE, pub.findViewById(R.id.photoCount).getVisibility());
		assertEquals(1, grid.getAdapter().getCount()); // only the add cell
	}

	@Test
	public void discoverLinksAndAskNeedsLogin() {
		LocalPeopleActivity found = launch(LocalPeopleActivity.class, null);
		found.findViewById(R.id.ll_to_ask_quare).performClick();
		assertEquals(AskSquareActivity.class.getName(), next(found));
		found.findViewById(R.id.ll_gold_mall).performClick();
		assertEquals(GoldMallActivity.class.getName(), next(found));
		// The car entry leads to the ask square, the same as the ask entry.
		found.findViewById(R.id.ll_found_car).performClick();
		assertEquals(AskSquareActivity.class.getName(), next(found));

		AskSquareActivity square = launch(AskSquareActivity.class, null);
		// Publishing from the square without a login redirects to the login screen.
		square.findViewById(R.id.ll_publish_ask).performClick();
		assertEquals(LoginActivity.class.getName(), next(square));
	}
}
