/*
 * Drives the trip screens end to end under Robolectric against the test server that AppTestBase
 * exposes as server. Each test logs in a user, seeds trips through publishTrip, launches an
 * activity by hand from the intent the previous screen tried to start, and then waits with await
 * until the list adapter or server.store reaches the expected state. The title helper rebuilds a
 * row through the adapter, so assertions see what the adapter would render for that position. The
 * class keeps no fields. State carries between steps through the server store, the logged-in user
 * and the static Bimp picture list.
 */
package com.telnenia.app.trips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.telnenia.app.AppTestBase;
import com.telnenia.app.R;
import com.telnenia.app.activity.GetAddressInfoActivity;
import com.telnenia.app.activity.LoginActivity;
import com.telnenia.app.activity.SearchCompayActivity;
import com.telnenia.app.activity.SearchTourismAreaActivity;
import com.telnenia.app.activity.collect.CollectActivity;
import com.telnenia.app.activity.telnenia.PublishTelneniaActivity;
import com.telnenia.app.activity.telnenia.TelneNiaActivity;
import com.telnenia.app.bak.TelneNiaActivityBak;
import com.telnenia.app.common.HttpUtil;
import com.telnenia.app.common.URLS;
import com.telnenia.app.utils.Bimp;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Trips: the home list and its tabs, search, publishing, the owner's delete, removing a collected trip, the cached list. */
public class TripsTest extends AppTestBase {

	/** The trip title shown in row i. */
	private static String title(ListView lv, int i) {
		// The row is built with no convert view, so the text comes from the adapter's current data
		// for position i and not from a view already on screen.
		return text(rows(lv).getView(i, null, lv), R.id.tv_trip);
	}

	/** Publishes a trip of the logged-in user through the server's own route. */
	private int seedTrip(String title, String desc) throws Exception {
		// Every seeded trip gets the same fixed start and end dates, so seeded trips differ only
		// in title and description. The returned int is the trip's key in server.store.companies.
		return publishTrip(Map.of("trip_title", title, "trip_desc", desc, "startdate", "2015-05-01", "enddate", "2015-05-05"));
	}

	@Test
	public void homeListTabsPullAndLoadMore() throws Exception {
		loginAs("trips-home");
		// Twenty-five trips fill one page of 20 and leave a short page of 5 for load more to
		// fetch.
		for (int i = 1; i <= 25; i++) {
			seedTrip("trip " + i, "desc " + i);
		}
		// trip 3 is viewed once in its detail, so it heads the hot tab
		HttpUtil.post(app(), URLS.COMPANY_INFO_URL, new HashMap<String, Object>(Map.of("id", 3)));

		// With a null intent there is no uid extra, so the screen shows the general list rather
		// than one user's. On the hot tab the single viewed trip comes first.
		TelneNiaActivity home = launch(TelneNiaActivity.class, null);
		ListView lv = home.findViewById(R.id.pull_listview);
		await(() -> rows(lv).getCount() == 20);
		assertEquals("行程：trip 3", title(lv, 0));

		// The newest tab puts the last seeded trip, trip 25, on top, while the first page still
		// holds 20 rows.
		home.findViewById(R.id.ll_new_heard).performClick();
		await(() -> title(lv, 0).equals("行程：trip 25"));
		assertEquals(20, rows(lv).getCount());

		// load more: the footer asks for page lvSumData / 20 until a short page comes
		for (int i = 0; i < 3 && rows(lv).getCount() < 25; i++) {
			scrollToEnd(lv);
			await(() -> !Integer.valueOf(2).equals(lv.getTag()));
		}
		assertEquals(25, rows(lv).getCount());
		// Trip 1, the oldest, lands last, at index 24 in the newest order.
		assertEquals("行程：trip 1", title(lv, 24));

		seedTrip("trip 26", "late");
		// A pull reloads from the first page, so a trip seeded after the screen opened appears at
		// the top.
		pull(lv);
		await(() -> title(lv, 0).equals("行程：trip 26"));
	}

	@Test
	public void searchByTypedTextAndByArea() throws Exception {
		loginAs("trips-search");
		seedTrip("北京-丽江", "古城");
		seedTrip("上海-杭州", "西湖");

		TelneNiaActivity home = launch(TelneNiaActivity.class, null);
		// Robolectric only records started activities, so the area search screen is launched from
		// the recorded intent.
		home.findViewById(R.id.iv_tourism_area_search).performClick();
		SearchTourismAreaActivity area = launch(SearchTourismAreaActivity.class, shadowOf(home).getNextStartedActivity());
		EditText box = area.findViewById(R.id.search_content);
		box.setText("丽江");
		// An IME search action starts SearchCompayActivity with the typed text in the content
		// extra.
		box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		Intent typed = shadowOf(area).getNextStartedActivity();
		assertEquals(SearchCompayActivity.class.getName(), typed.getComponent().getClassName());
		assertEquals("丽江", typed.getStringExtra("content"));
		// A full hardware Enter, key down then key up, also searches. The null check that follows
		// shows the pair starts only one activity.
		box.onKeyDown(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		box.onKeyUp(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		assertEquals("丽江", shadowOf(area).getNextStartedActivity().getStringExtra("content"));
		assertEquals(null, shadowOf(area).getNextStartedActivity()); // a hardware Enter searches once

		GridView domestic = area.findViewById(R.id.gv_domestic_area);
		// Position 1 of the domestic grid searches for 杭州, as the assertion on the tapped intent
		// shows.
		domestic.getAdapter().getView(1, null, domestic).findViewById(R.id.bt_area_name).performClick();
		Intent tapped = shadowOf(area).getNextStartedActivity();
		assertEquals("杭州", tapped.getStringExtra("content"));

		SearchCompayActivity found = launch(SearchCompayActivity.class, tapped);
		ListView lv = found.findViewById(R.id.pull_listview);
		// Only the 上海-杭州 trip matches the tapped area, so the result list holds a single row.
		await(() -> rows(lv).getCount() == 1);
		assertEquals("行程：上海-杭州", title(lv, 0));

		SearchCompayActivity none = launch(SearchCompayActivity.class, new Intent().putExtra("content", "火星"));
		ListView empty = none.findViewById(R.id.pull_listview);
		// A query that matches nothing leaves the list empty. The test waits for tag 4 and then
		// reads the footer text.
		await(() -> Integer.valueOf(4).equals(empty.getTag()));
		assertEquals("暂无数据", text(none, R.id.listview_foot_more));
	}

	@Test
	public void publishTripThenHomeListShowsIt() throws Exception {
		TelneNiaActivity home = launch(TelneNiaActivity.class, null);
		ListView lv = home.findViewById(R.id.pull_listview);
		// No user is logged in yet and no trips exist, so the list settles on tag 4. Publishing
		// while logged out leads to LoginActivity.
		await(() -> Integer.valueOf(4).equals(lv.getTag()));
		home.findViewById(R.id.iv_publish_telnenia).performClick();
		assertEquals(LoginActivity.class.getName(), next(home));
		loginAs("trips-pub");
		// After logging in, the same button opens the publish screen.
		home.findViewById(R.id.iv_publish_telnenia).performClick();
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(PublishTelneniaActivity.class.getName(), next.getComponent().getClassName());

		// one picture chosen
		Bimp.drr.add(picture("pick1.png").getPath());
		// The picture is placed in the static Bimp.drr before the screen is launched, so the new
		// screen starts with one chosen picture.
		PublishTelneniaActivity pub = launch(PublishTelneniaActivity.class, next);

		// a required field left empty: a toast, nothing sent
		pub.findViewById(R.id.ui_handle).performClick();
		assertEquals("请填写行程", ShadowToast.getTextOfLatestToast());
		// Published trips are stored in server.store.companies, so an empty map shows that the
		// toast came without any request.
		assertTrue(server.store.companies.isEmpty());

		// province and city through the picker
		pub.findViewById(R.id.ui_address).performClick();
		// The address picker is started for a result. The test launches it from that request and
		// later hands the result back by hand.
		Intent pick = shadowOf(pub).getNextStartedActivityForResult().intent;
		GetAddressInfoActivity addr = launch(GetAddressInfoActivity.class, pick);
		ListView al = addr.findViewById(R.id.address_listview);
		int zj = 0;
		while (!"浙江省".equals(al.getAdapter().getItem(zj))) zj++;
		al.performItemClick(null, zj, zj);
		assertEquals("杭州市", al.getAdapter().getItem(0));
		// Picking a province turns the same list into its cities. Picking the first city finishes
		// the picker with the region code in its result.
		al.performItemClick(null, 0, 0);
		assertTrue(addr.isFinishing());
		Intent place = shadowOf(addr).getResultIntent();
		assertEquals("330100", place.getStringExtra("code"));
		// The result is delivered with the original request intent, so the publish screen matches
		// it to the request it made.
		shadowOf(pub).receiveResult(pick, Activity.RESULT_OK, place);

		((EditText) pub.findViewById(R.id.et_trip_title)).setText("杭州-三亚");
		((TextView) pub.findViewById(R.id.tv_startdate)).setText("2015-06-01");
		((TextView) pub.findViewById(R.id.tv_enddate)).setText("2015-06-07");
		((EditText) pub.findViewById(R.id.et_estimate_days)).setText("7");
		((EditText) pub.findViewById(R.id.et_trip_desc)).setText("找人一起看海");
		((EditText) pub.findViewById(R.id.et_qq)).setText("12345");
		// With every field filled, the tap sends the trip, and the screen finishes once the send
		// succeeds.
		pub.findViewById(R.id.ui_handle).performClick();
		await(pub::isFinishing);
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());

		Map<String, Object> trip = server.store.companies.values().iterator().next();
		assertEquals("浙江省", trip.get("province"));
		assertEquals("杭州市", trip.get("city"));
		// trip_pics is a comma-separated list, so one entry means the single chosen picture was
		// uploaded.
		assertEquals(1, trip.get("trip_pics").toString().split(",").length);
		// the broadcast reloads the home list
		await(() -> rows(lv).getCount() == 1);
		View row = rows(lv).getView(0, null, lv);
		assertEquals("行程：杭州-三亚", text(row, R.id.tv_trip));
		// The address text joins province and city with no separator.
		assertEquals("浙江省杭州市", text(row, R.id.tv_address));
	}

	@Test
	public void ownerDeletesOwnTripAfterConfirm() throws Exception {
		// A trip by another user is seeded first. Later, the owner's uid minus one is used as that
		// user's id.
		loginAs("trips-other");
		seedTrip("别人的", "x");
		int uid = loginAs("trips-owner");
		seedTrip("我的一", "a");
		int second = seedTrip("我的二", "b");

		// Passing a uid and a nickname turns the screen into a personal list, with its own header
		// title and header bar.
		Intent mine = new Intent().putExtra("uid", "" + uid).putExtra("nickname", "owner");
		TelneNiaActivity own = launch(TelneNiaActivity.class, mine);
		assertEquals("我的捡人", text(own, R.id.txtHeadTitle));
		assertEquals(View.VISIBLE, own.findViewById(R.id.jr_comm_header).getVisibility());
		ListView lv = own.findViewById(R.id.pull_listview);
		await(() -> rows(lv).getCount() == 2);

		// Row 0 is the newer trip, 我的二, so the delete removes the id returned by the second owner
		// seed.
		rows(lv).getView(0, null, lv).findViewById(R.id.del_content).performClick();
		// Nothing is sent until the positive button of the confirm dialog is pressed.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		await(() -> rows(lv).getCount() == 1);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertFalse(server.store.companies.containsKey(second));
		// The other user's trip and 我的一 remain, two in all.
		assertEquals(2, server.store.companies.size());

		// someone else's list has no delete
		Intent others = new Intent().putExtra("uid", "" + (uid - 1)).putExtra("nickname", "别人");
		TelneNiaActivity theirs = launch(TelneNiaActivity.class, others);
		assertEquals("别人的捡人", text(theirs, R.id.txtHeadTitle));
		ListView tl = theirs.findViewById(R.id.pull_listview);
		await(() -> rows(tl).getCount() == 1);
		// On another user's list the delete area is GONE, because the uid differs from the
		// logged-in owner's.
		assertEquals(View.GONE, rows(tl).getView(0, null, tl).findViewById(R.id.ll_del).getVisibility());
		own.findViewById(R.id.ll_back).performClick();
		assertTrue(own.isFinishing());
	}

	@Test
	public void collectedTripIsRemovedFromOwnCollection() throws Exception {
		// The trip is collected directly through the collect-add call, with ridtype company, and
		// with the trip's key from the companies store as rid.
		int uid = loginAs("trips-collector");
		Map<String, Object> p = new HashMap<String, Object>();
		p.put("uid", uid);
		p.put("rid", seedTrip("收藏的", "c"));
		p.put("ridtype", "company");
		HttpUtil.post(app(), URLS.COLLECT_ADD_URL, p);

		CollectActivity c = launch(CollectActivity.class, new Intent().putExtra("uid", "" + uid).putExtra("nickname", "我"));
		ListView lv = list(c, 0);
		await(() -> rows(lv).getCount() == 1);
		rows(lv).getView(0, null, lv).findViewById(R.id.del_content).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Removing the collected entry empties the collects store only; the trip itself stays
		// among the companies.
		await(() -> rows(lv).getCount() == 0);
		assertTrue(server.store.collects.isEmpty());
		assertEquals(1, server.store.companies.size());
	}

	@Test
	public void cachedListAndNewDataToast() throws Throwable {
		loginAs("trips-cache");
		seedTrip("一", "1");
		seedTrip("二", "2");
		TelneNiaActivityBak first = launch(TelneNiaActivityBak.class, null);
		ListView lv = first.findViewById(R.id.pull_listview);
		// The first screen loads both trips from the server.
		await(() -> rows(lv).getCount() == 2);

		seedTrip("三", "3");
		// a second screen reads the cached page, not the server
		TelneNiaActivityBak again = launch(TelneNiaActivityBak.class, null);
		ListView lv2 = again.findViewById(R.id.pull_listview);
		// Waiting for tag 3 and then finding only two rows shows that the third trip was not
		// fetched.
		await(() -> Integer.valueOf(3).equals(lv2.getTag()));
		assertEquals(2, rows(lv2).getCount());

		// a refresh goes to the server and tells how many rows are new
		ShadowToast.reset();
		pull(lv2);
		await(() -> rows(lv2).getCount() == 3);
		Toast toast = ShadowToast.getLatestToast();
		// One trip was seeded after the cached page was stored, and the toast reports exactly that
		// one.
		assertEquals("1条新捡人", text(toast.getView(), R.id.new_data_toast_message));

		// load more asks for the next page
		for (int i = 4; i <= 23; i++) {
			seedTrip("trip " + i, "" + i);
		}
		pull(lv2);
		await(() -> rows(lv2).getCount() == 20);
		scrollToEnd(lv2);
		await(() -> rows(lv2).getCount() == 23);

		// a refresh that fails keeps the rows and shows the load error
		serverDown(() -> {
			pull(lv2);
			await(() -> footer(lv2).getText().toString().equals("加载失败，请稍后再试"));
			// This check runs inside the serverDown block, while requests are still failing.
			assertEquals(23, rows(lv2).getCount());
		});
	}
}
