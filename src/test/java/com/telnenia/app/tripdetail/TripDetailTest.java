/*
 * Covers the trip detail screen under Robolectric: its header, paged comments, sending and
 * replying, collecting and reporting, contacts, pictures and sharing. Trips are published through
 * `publishTrip(String, boolean)`, which logs in as the trip's owner, records that user in `owner`
 * and logs out again. Each test then logs in as whoever should act on the trip. `open` builds the
 * detail screen through its full setup, `openById` additionally waits for the trip header to fill,
 * and `header` finds that header among the list's header views. Toast checks go through
 * `awaitToast`, which clears toasts after each match.
 */
package com.telnenia.app.tripdetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telnenia.app.AppTestBase;
import com.telnenia.app.R;
import com.telnenia.app.activity.OtherActivity;
import com.telnenia.app.activity.ShowTelneniaPicsActivity;
import com.telnenia.app.activity.TelneniaCommentReplyActivity;
import com.telnenia.app.activity.telnenia.TelneNiaActivity;
import com.telnenia.app.activity.telnenia.TelneniaCommentActivity;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Trip detail: header, comments, collect, report, contacts, pictures, share, reply. */
public class TripDetailTest extends AppTestBase {

	/**
	 * Set by each call to `publishTrip`, and read afterwards by tests that expect the owner's uid
	 * in an intent or a message.
	 */
	private int owner;

	/** Publishes a trip of a new user (owner) through the server's own route, then logs out; returns its id. */
	private int publishTrip(String openid, boolean withPicture) throws Exception {
		// The login that `loginAs` returns is kept in `owner` before publishing, so the trip
		// belongs to this user.
		owner = loginAs(openid);
		Map<String, String> fields = Map.of("trip_title", "北京到拉萨", "trip_desc", "自驾川藏线", "wx", "wx-road", "qq", "123456");
		// Hands off to the base class's map-only or map-plus-file publish, depending on
		// `withPicture`.
		int id = withPicture ? publishTrip(fields, picture("trip.png")) : publishTrip(fields);
		// Logging out leaves no user logged in, so the next viewer is not the owner unless a test
		// logs in again.
		app().Logout();
		return id;
	}

	private ActivityController<TelneniaCommentActivity> open(Intent intent) {
		// `setup()` takes the activity through creation, start and resume, so its loads begin
		// before this returns.
		return Robolectric.buildActivity(TelneniaCommentActivity.class, intent).setup();
	}

	private TelneniaCommentActivity openById(int id) {
		TelneniaCommentActivity a = open(new Intent().putExtra("id", String.valueOf(id))).get();
		// The header's trip line appears only after the trip has loaded, so callers can read any
		// header field right after this returns.
		await(() -> text(header(a), R.id.tv_trip).equals("行程：北京到拉萨"));
		return a;
	}

	private static View header(Activity a) {
		ListView lv = a.findViewById(R.id.pull_listview);
		// Only the list's header positions are scanned, taking the first one that holds the trip
		// line.
		for (int i = 0; i < lv.getHeaderViewsCount(); i++) {
			View v = lv.getAdapter().getView(i, null, lv);
			if (v.findViewById(R.id.tv_trip) != null)
				return v;
		}
		// Reached when no header view holds the trip line.
		throw new AssertionError("no trip header");
	}

	/** A trip of td-owner with the comments 评论1 to 评论21 by td-commenter, who stays logged in. */
	private int tripWith21Comments() throws Exception {
		// 21 comments are one more than the first page of 20 rows that the paging tests wait for,
		// so exactly one comment is left for the next load.
		int id = publishTrip("td-owner", false);
		loginAs("td-commenter");
		for (int i = 1; i <= 21; i++) {
			comment(id, "评论" + i);
		}
		return id;
	}

	private void awaitToast(String text) {
		await(() -> text.equals(ShadowToast.getTextOfLatestToast()));
		// Clearing after each match means a later call with the same text waits for a new toast,
		// not the one already seen.
		ShadowToast.reset();
	}

	@Test
	public void opensByIdCountingAViewAndByListRow() throws Exception {
		int id = publishTrip("td-owner", false);
		TelneniaCommentActivity byId = openById(id);
		View h = header(byId);
		assertEquals("自驾川藏线", text(h, R.id.tv_trip_content));
		// Opening by id counts one view, so the count reads `浏览1`.
		assertEquals("浏览1", text(h, R.id.tv_browse_count));
		// Tapping the owner's head picture opens their user page, with the owner's uid as a string
		// extra.
		h.findViewById(R.id.iv_user_head_pic).performClick();
		Intent other = shadowOf(byId).getNextStartedActivity();
		assertEquals(OtherActivity.class.getName(), other.getComponent().getClassName());
		assertEquals(String.valueOf(owner), other.getStringExtra("uid"));

		// From the trips list: the row's map fills the header at once, without another view counted.
		TelneNiaActivity list = launch(TelneNiaActivity.class, null);
		await(() -> rows(list).getCount() == 1);
		rows(list).getView(0, null, list.findViewById(R.id.pull_listview)).performClick();
		// Opening from a list row fills the header straight from the row, and the view count is
		// still 1, so no second view was counted.
		TelneniaCommentActivity byRow = open(shadowOf(list).getNextStartedActivity()).get();
		assertEquals("行程：北京到拉萨", text(header(byRow), R.id.tv_trip));
		assertEquals("浏览1", text(header(byRow), R.id.tv_browse_count));
	}

	@Test
	public void unknownIdShowsTheErrorAndNoFooter() {
		// Id 404 was never published, so the detail shows its not-found text and hides the comment
		// footer.
		TelneniaCommentActivity a = open(new Intent().putExtra("id", "404")).get();
		TextView error = a.findViewById(R.id.tv_error);
		await(() -> error.getVisibility() == View.VISIBLE);
		assertEquals("此捡人信息不存在，可能被删除", error.getText().toString());
		assertEquals(View.GONE, a.findViewById(R.id.ll_telnenia_footer).getVisibility());
		// With no trip loaded, share opens no popup.
		header(a).findViewById(R.id.iv_comment_share).performClick(); // nothing loaded to share
		assertEquals(null, shadowOf(app()).getLatestPopupWindow());
	}

	@Test
	public void commentListLoadsMoreAtTheFooterAndRefreshesOnPull() throws Exception {
		int id = tripWith21Comments();
		TelneniaCommentActivity a = openById(id);
		ListView lv = a.findViewById(R.id.pull_listview);
		// The first page holds 20 comments, newest first.
		await(() -> rows(a).getCount() == 20);

		// Reaching the end loads the one remaining comment, and at index 20 that is the oldest,
		// `评论1`.
		scrollToEnd(lv);
		await(() -> rows(a).getCount() == 21);
		assertEquals("评论1", text(rows(a).getView(20, null, lv), R.id.tv_comment_content));

		// a pull on the top reloads the first page
		comment(id, "评论22");
		pull(lv);
		await(() -> text(rows(a).getView(0, null, lv), R.id.tv_comment_content).equals("评论22"));
	}

	@Test
	public void aFailedLoadKeepsTheRowsAndTheFooterLoadsAgain() throws Throwable {
		int id = tripWith21Comments();
		TelneniaCommentActivity a = openById(id);
		ListView lv = a.findViewById(R.id.pull_listview);
		await(() -> rows(a).getCount() == 20);
		TextView foot = footer(lv);
		serverDown(() -> {
			// The pull fails, and the 20 rows already loaded stay.
			pull(lv);
			await(() -> foot.getText().toString().equals("加载失败，请稍后再试"));
			assertEquals(20, rows(a).getCount());
			// Blanking the footer first means the next wait can only pass on a new failure from
			// the scroll-end load, not on the text the pull left behind.
			foot.setText("");
			scrollToEnd(lv);
			await(() -> foot.getText().toString().equals("加载失败，请稍后再试"));
		});
		// Once the server is back, the same footer load succeeds and brings in the 21st row.
		scrollToEnd(lv);
		await(() -> rows(a).getCount() == 21);
	}

	@Test
	public void sendsACommentWithAFaceAndListsIt() throws Exception {
		int id = publishTrip("td-owner", false);
		loginAs("td-commenter");
		TelneniaCommentActivity a = openById(id);
		EditText input = a.findViewById(R.id.btn_reply_comment);
		AdapterView<?> faces = a.findViewById(R.id.comment_pub_faces);
		ImageView toggle = a.findViewById(R.id.comment_pub_footbar_face);
		assertEquals(View.GONE, faces.getVisibility());
		// Each toggle swaps between the face grid with a keyboard icon and the hidden grid with
		// the face icon.
		toggle.performClick(); // the faces and the keyboard icon show
		assertEquals(View.VISIBLE, faces.getVisibility());
		assertEquals(R.drawable.widget_bar_keyboard, shadowOf(toggle.getDrawable()).getCreatedFromResId());
		// Picking face 0 puts `[微笑]` into the input ahead of the text typed afterwards, as the row
		// text below shows.
		faces.performItemClick(faces.getAdapter().getView(0, null, faces), 0, faces.getAdapter().getItemId(0));
		toggle.performClick();
		assertEquals(View.GONE, faces.getVisibility());
		assertEquals(R.drawable.widget_bar_face, shadowOf(toggle.getDrawable()).getCreatedFromResId());
		input.getText().append("一起走");
		a.findViewById(R.id.bt_comment_send).performClick();

		// Sending both adds the row and raises the header's total to 1. The input is then cleared.
		await(() -> rows(a).getCount() == 1 && text(header(a), R.id.tv_comment_total_count).equals("全部回答（1）"));
		View row = rows(a).getView(0, null, a.findViewById(R.id.pull_listview));
		assertEquals("[微笑]一起走", text(row, R.id.tv_comment_content));
		assertEquals("", input.getText().toString());
		Map<String, Object> msg = server.store.messages.values().iterator().next();
		// Sending also stores a message to the trip owner with `mtype` `2`.
		assertEquals(owner, msg.get("to_uid"));
		assertEquals("2", msg.get("mtype"));
	}

	@Test
	public void sendingNeedsLoginAndTextAndWorksFromTheKeyboard() throws Exception {
		int id = publishTrip("td-owner", false);
		TelneniaCommentActivity a = openById(id);
		EditText input = a.findViewById(R.id.btn_reply_comment);
		// The trip's publisher logged out, so sending now is refused with the login toast.
		input.setText("你好");
		a.findViewById(R.id.bt_comment_send).performClick();
		awaitToast("请登录之后发表评论");

		loginAs("td-commenter");
		input.setText("");
		a.findViewById(R.id.bt_comment_send).performClick();
		awaitToast("请填写评论内容");
		assertTrue(server.store.comments.isEmpty());

		input.setText("键盘发送");
		// The keyboard's send action posts the same way the send button does.
		input.onEditorAction(EditorInfo.IME_ACTION_SEND);
		await(() -> rows(a).getCount() == 1);
		assertEquals("键盘发送", server.store.comments.values().iterator().next().get("content"));

		// a hardware Enter, down and up, sends once
		input.setText("回车发送");
		// A down and an up of Enter together post once: the count goes from 1 to 2, not to 3.
		input.onKeyDown(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		input.onKeyUp(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		await(() -> rows(a).getCount() == 2);
		assertEquals(2, server.store.comments.size());
	}

	@Test
	public void collectsOnceThenReportsExisting() throws Exception {
		int id = publishTrip("td-owner", false);
		int uid = loginAs("td-collector");
		TelneniaCommentActivity a = openById(id);
		a.findViewById(R.id.ib_titlepopup_callback).performClick();
		// Popup item 0 collects. A second use reports that the trip is already collected and
		// stores no second record.
		clickPopupItem(0, R.id.title_list);
		awaitToast("收藏成功");
		a.findViewById(R.id.ib_titlepopup_callback).performClick();
		clickPopupItem(0, R.id.title_list);
		awaitToast("已收藏");
		assertEquals(1, server.store.collects.size());
		assertEquals(uid, server.store.collects.values().iterator().next().get("uid"));

		a.findViewById(R.id.ib_titlepopup_callback).performClick();
		// Popup item 1 opens the report dialog.
		clickPopupItem(1, R.id.title_list);
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		assertEquals("举报捡人信息", text(dialog, R.id.title_popup_text));
	}

	@Test
	public void tappingTheWeChatNumberCopiesIt() throws Exception {
		TelneniaCommentActivity a = openById(publishTrip("td-owner", false));
		View h = header(a);
		// The WeChat and QQ fields given at publish make the contact block visible.
		assertEquals(View.VISIBLE, h.findViewById(R.id.ll_telnenia_contact).getVisibility());
		// Tapping the WeChat number copies it to the clipboard and opens a dialog that names the
		// copied number.
		h.findViewById(R.id.tv_telnenia_wx).performClick();
		ClipboardManager cm = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("wx-road", cm.getPrimaryClip().getItemAt(0).getText().toString());
		View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		assertEquals("提示：微信号已复制到剪切版中", text(dialog, R.id.title_popup_text));
		assertEquals("微信号：wx-road", text(dialog, R.id.title_popup_content));
	}

	@Test
	public void tappingAPictureOpensTheViewer() throws Exception {
		TelneniaCommentActivity a = openById(publishTrip("td-owner", true));
		ViewGroup pics = header(a).findViewById(R.id.gv_pictures);
		((ViewGroup) pics.getChildAt(0)).getChildAt(0).performClick();
		Intent intent = shadowOf(a).getNextStartedActivity();
		// The viewer is started at index 0, and the static `PIC_URLS` holds the trip's one
		// uploaded picture URL.
		assertEquals(0, intent.getIntExtra("ID", -1));
		assertEquals(1, ShowTelneniaPicsActivity.PIC_URLS.size());
		assertTrue(ShowTelneniaPicsActivity.PIC_URLS.get(0).startsWith("https://app2.apihost.example/files/"));

		ActivityController<ShowTelneniaPicsActivity> viewer = Robolectric.buildActivity(ShowTelneniaPicsActivity.class, intent).setup();
		assertEquals(1, ((ViewPager) viewer.get().findViewById(R.id.vp_show_pics)).getAdapter().getCount());
		// Destroying the viewer empties the static `PIC_URLS`, so no URL is left behind for the
		// next viewer.
		viewer.pause().stop().destroy();
		assertTrue(ShowTelneniaPicsActivity.PIC_URLS.isEmpty());
	}

	@Test
	public void sharesToWeiboAndQQ() throws Exception {
		// The controller is kept because the share round trip below must deliver an intent back to
		// this same activity.
		ActivityController<TelneniaCommentActivity> c = open(new Intent().putExtra("id", String.valueOf(publishTrip("td-owner", false))));
		TelneniaCommentActivity a = c.get();
		await(() -> text(header(a), R.id.tv_trip).equals("行程：北京到拉萨"));
		header(a).findViewById(R.id.iv_comment_share).performClick();
		clickPopupItem(0, R.id.gv_platform_item);
		// Platform item 0 starts another activity. Its intent is handed back through `newIntent`
		// before the success toast appears.
		c.newIntent(shadowOf(a).getNextStartedActivity());
		awaitToast("分享成功");

		header(a).findViewById(R.id.iv_comment_share).performClick();
		// Platform item 1 shows the success toast without any intent being handed back.
		clickPopupItem(1, R.id.gv_platform_item);
		awaitToast("分享成功");
	}

	@Test
	public void repliesToAComment() throws Exception {
		int id = publishTrip("td-owner", false);
		loginAs("td-replier");
		comment(id, "同去");
		TelneniaCommentActivity a = openById(id);
		await(() -> rows(a).getCount() == 1);
		rows(a).getView(0, null, a.findViewById(R.id.pull_listview)).findViewById(R.id.ui_comment_reply).performClick();

		TelneniaCommentReplyActivity reply = launch(TelneniaCommentReplyActivity.class, shadowOf(a).getNextStartedActivity());
		assertEquals("回复", text(reply, R.id.tv_reply_comment_title));
		// Publishing an empty reply is refused by a toast, and nothing is stored.
		reply.findViewById(R.id.tv_publish_reply_comment).performClick();
		awaitToast("请填写内容");
		((EditText) reply.findViewById(R.id.et_reply_comment_content)).setText("好的");
		reply.findViewById(R.id.tv_publish_reply_comment).performClick();
		await(() -> server.store.comments.size() == 2);
		// The reply is the second stored comment, id 2, with type `1` and the trip's id as
		// `company_id`.
		Map<String, Object> r = server.store.comments.get(2);
		assertEquals("1", r.get("type"));
		assertEquals(id, r.get("company_id"));
		assertEquals("好的", r.get("content"));
		// the reply screen closes and the open detail lists and counts the reply without a pull
		awaitToast("回复成功");
		assertTrue(reply.isFinishing());
		// The open detail shows the reply as a second row and a total of 2 without a pull.
		await(() -> rows(a).getCount() == 2 && text(header(a), R.id.tv_comment_total_count).equals("全部回答（2）"));
	}
}
