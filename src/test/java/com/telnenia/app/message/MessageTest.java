/*
 * Tests of the messages tab and the replies screen. commentOnMyTrip sets up the shared data: one
 * user publishes a trip, a second user comments on it, and the first is logged in again. It leaves
 * trip and commenter in fields for the assertions. openReplies reaches MessageReplyActivity
 * through the tab, as a user would. The other tests cover clear-all with its confirm dialog, the
 * IM entries recorded in RongIM.CALLS, and the unread tip broadcast.
 */
package com.telnenia.app.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.telnenia.app.AppTestBase;
import com.telnenia.app.R;
import com.telnenia.app.activity.LoginActivity;
import com.telnenia.app.activity.message.MessageActivity;
import com.telnenia.app.activity.message.MessageReplyActivity;
import com.telnenia.app.activity.telnenia.TelneniaCommentActivity;
import com.telnenia.app.common.HttpUtil;
import com.telnenia.app.common.URLS;

import io.rong.imkit.RongIM;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Messages: the replies I received and clear-all, the IM entries, the unread tip. */
public class MessageTest extends AppTestBase {

	private int trip;
	private int commenter;

	/** "msg-owner" publishes a trip, "msg-guest" comments on it; then the owner is logged in again. */
	private void commentOnMyTrip() throws Exception {
		loginAs("msg-owner");
		trip = publishTrip(Map.of("trip_title", "成都到稻城", "trip_desc", "找人同行"));
		commenter = loginAs("msg-guest");
		comment(trip, "带上我");
		// Logging in again as the owner makes the comment a reply the owner received.
		loginAs("msg-owner");
	}

	/** Opens the replies through the messages tab. */
	private MessageReplyActivity openReplies() {
		MessageActivity tab = launch(MessageActivity.class, null);
		tab.findViewById(R.id.msgReplyLayout).performClick();
		Intent next = shadowOf(tab).getNextStartedActivity();
		assertEquals(MessageReplyActivity.class.getName(), next.getComponent().getClassName());
		return launch(MessageReplyActivity.class, next);
	}

	@Test
	public void repliesListShowsACommentOnMyTripAndOpensTheTrip() throws Exception {
		commentOnMyTrip();
		// a comment on my photo post of the same number is not a row of this list
		Map<String, Object> post = new HashMap<>();
		// Uses the trip's number as a photo post id, so the replies list must tell the two apart
		// by kind rather than by id.
		post.put("wid", trip);
		post.put("uid", app().getLoginUid());
		server.store.weipais.put(trip, post);
		Map<String, Object> c = new HashMap<>();
		c.put("uid", commenter);
		c.put("wid", trip);
		c.put("content", "好看");
		HttpUtil.post(app(), URLS.PUBLISH_WEIPAI_COMMENT_URL, c);
		MessageReplyActivity a = openReplies();
		// Only the trip comment makes a row; the photo-post comment does not.
		await(() -> rows(a).getCount() == 1);
		View row = rows(a).getView(0, null, a.findViewById(R.id.pull_listview));
		assertEquals("用户" + commenter, text(row, R.id.ui_nickname));
		assertEquals("带上我", text(row, R.id.ui_comment_content));
		row.findViewById(R.id.ui_layout_parent).performClick();
		Intent open = shadowOf(app()).getNextStartedActivity();
		assertEquals(TelneniaCommentActivity.class.getName(), open.getComponent().getClassName());
		// The trip id is passed as a string extra.
		assertEquals(String.valueOf(trip), open.getStringExtra("id"));
	}

	@Test
	public void clearAllAsksThenEmptiesTheList() throws Exception {
		commentOnMyTrip();
		MessageReplyActivity a = openReplies();
		await(() -> rows(a).getCount() == 1);
		a.findViewById(R.id.ui_handle).performClick();
		Dialog ask = ShadowDialog.getLatestDialog();
		// Cancel leaves both the list and the server's messages as they were.
		ask.findViewById(R.id.ui_cancle).performClick();
		assertEquals(1, rows(a).getCount());
		assertEquals(1, server.store.messages.size());

		a.findViewById(R.id.ui_handle).performClick();
		Dialog again = ShadowDialog.getLatestDialog();
		assertEquals("确定要清除列表中所有数据吗？", text(again.getWindow().getDecorView(), R.id.title_popup_content));
		again.findViewById(R.id.ui_return).performClick();
		// Confirm empties the list and the server. The clear button being enabled again marks the
		// request as done.
		await(() -> rows(a).getCount() == 0 && a.findViewById(R.id.ui_handle).isEnabled());
		assertTrue(server.store.messages.isEmpty());

		// an empty list asks nothing
		a.findViewById(R.id.ui_handle).performClick();
		// assertSame shows that no new dialog appeared for the empty list.
		assertSame(again, ShadowDialog.getLatestDialog());
	}

	@Test
	public void imEntriesNeedLoginThenReachTheIm() {
		// CALLS is static, so it is cleared before the logged-out clicks are counted.
		RongIM.CALLS.clear();
		MessageActivity tab = launch(MessageActivity.class, null);
		tab.findViewById(R.id.msgPrivateLayout).performClick();
		assertEquals(LoginActivity.class.getName(), next(tab));
		tab.findViewById(R.id.msgCustomLayout).performClick();
		assertEquals(LoginActivity.class.getName(), next(tab));
		assertTrue(RongIM.CALLS.isEmpty());

		loginAs("msg-im");
		tab.findViewById(R.id.msgPrivateLayout).performClick();
		tab.findViewById(R.id.msgCustomLayout).performClick();
		// Once logged in, the entries call RongIM instead of starting an activity: first the
		// conversation list, then the customer service chat.
		await(() -> RongIM.CALLS.size() == 2);
		assertEquals("startConversationList", RongIM.CALLS.get(0));
		assertEquals("startCustomerServiceChat KEFU1413810810552 系统客服", RongIM.CALLS.get(1));
		assertSame(tab, RongIM.lastContext);
		assertNull(shadowOf(tab).getNextStartedActivity());
	}

	@Test
	public void tipBroadcastShowsAndHidesTheCountAndOpeningRepliesHidesIt() {
		MessageActivity tab = launch(MessageActivity.class, null);
		View count = tab.findViewById(R.id.msgCount);
		Intent tip = new Intent("com.telnenia.app.action.SHOW_MSG_TIP_RECEIVER");
		// An is_show of "1" shows the count, and the same broadcast without the extra hides it.
		app().sendBroadcast(new Intent(tip).putExtra("is_show", "1"));
		await(() -> count.getVisibility() == View.VISIBLE);
		app().sendBroadcast(tip);
		await(() -> count.getVisibility() == View.GONE);

		// logged out: the replies entry asks for login and keeps the tip
		app().sendBroadcast(new Intent(tip).putExtra("is_show", "1"));
		await(() -> count.getVisibility() == View.VISIBLE);
		tab.findViewById(R.id.msgReplyLayout).performClick();
		assertEquals(LoginActivity.class.getName(), next(tab));
		assertEquals(View.VISIBLE, count.getVisibility());

		// the replies screen tells the tab to hide the tip as it opens
		loginAs("msg-tip");
		launch(MessageReplyActivity.class, null);
		await(() -> count.getVisibility() == View.GONE);
	}
}
