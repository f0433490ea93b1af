/*
 * Drives the profile and people screens under Robolectric against the test server held in
 * `server`, checking both what the screens show and what ends up in `server.store`. `openProfile`
 * and `edit` chain together: the first opens the logged-in user's profile and waits for it to
 * fill, and the second plays one field change from start to end on that same profile. Tests call
 * `loginAs` before any screen that needs a user. Checks on stored values go through `await`, and a
 * later assertion often relies on an earlier one having passed.
 */
package com.telnenia.app.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.telnenia.app.AppTestBase;
import com.telnenia.app.R;
import com.telnenia.app.activity.FollowActivity;
import com.telnenia.app.activity.ImageShowerActivity;
import com.telnenia.app.activity.LoginActivity;
import com.telnenia.app.activity.MainActivity;
import com.telnenia.app.activity.OtherActivity;
import com.telnenia.app.activity.UpdateUserInfoActivity;
import com.telnenia.app.activity.UserBaseInfoActivity;
import com.telnenia.app.activity.collect.CollectActivity;
import com.telnenia.app.activity.telnenia.TelneNiaActivity;
import com.telnenia.app.activity.telnenia.TelneniaCommentActivity;
import com.telnenia.app.activity.weipai.WeiPaiActivity;
import com.telnenia.app.common.HttpUtil;
import com.telnenia.app.common.URLS;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.time.LocalDate;
import java.util.Map;
import java.util.function.Consumer;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Profile and people: my profile, avatar, field edits, another user's page, follows, collection. */
public class ProfileTest extends AppTestBase {

	/**
	 * Waits for a non-empty nickname because that field is filled only once the profile has
	 * loaded, and callers read or edit the other rows right after this returns.
	 */
	private UserBaseInfoActivity openProfile() {
		UserBaseInfoActivity a = launch(UserBaseInfoActivity.class, null);
		await(() -> text(a, R.id.tv_mine_nickname).length() > 0);
		return a;
	}

	/** Opens the edit screen of a profile row, lets change act on it, saves and hands the result back. */
	private void edit(UserBaseInfoActivity base, int row, Consumer<UpdateUserInfoActivity> change) {
		// The row click must come first: it is what starts the edit screen for a result, and its
		// intent carries which field is being edited.
		base.findViewById(row).performClick();
		Intent request = shadowOf(base).getNextStartedActivityForResult().intent;
		// The edit screen is launched with the profile's own request intent, so it opens on the
		// same field the row asked for.
		UpdateUserInfoActivity e = launch(UpdateUserInfoActivity.class, request);
		change.accept(e);
		e.findViewById(R.id.ui_handle).performClick();
		// A save that the edit screen refuses would leave it open, and the test fails here before
		// any result is passed on.
		assertTrue(e.isFinishing());
		// Passes the edit screen's result code and intent back to the profile as a real return
		// would, so the profile's displayed values update from that result.
		shadowOf(base).receiveResult(request, shadowOf(e).getResultCode(), shadowOf(e).getResultIntent());
	}

	private static void type(Activity a, int id, String s) {
		((EditText) a.findViewById(id)).setText(s);
	}

	@Test
	public void profileLoadsSavesToneAndLogsOut() {
		// With no login yet, opening the profile redirects to the login screen instead of loading.
		UserBaseInfoActivity guest = launch(UserBaseInfoActivity.class, null);
		assertEquals(LoginActivity.class.getName(), next(guest));

		int uid = loginAs("p-load");
		// born on this day, in a year whose leap day sets its days of the year apart from this one's
		LocalDate today = LocalDate.now();
		// Example: if this year is not a leap year but the year 25 back is one, the loop stops at
		// once with 25. If both years match, it moves on to 26, 27 and so on until they differ.
		// The age text must then start with exactly `years`, so a birthday falling today counts as
		// a completed year.
		int years = 25;
		while (today.minusYears(years).isLeapYear() == today.isLeapYear()) years++;
		server.store.user(uid).put("birthday", today.minusYears(years).toString());
		UserBaseInfoActivity a = openProfile();
		assertEquals("用户" + uid, text(a, R.id.tv_mine_nickname));
		assertTrue(text(a, R.id.tv_mine_age).startsWith(years + "岁"));
		assertEquals("男", text(a, R.id.tv_mine_gender));
		assertEquals("未婚", text(a, R.id.tv_mine_marriage));
		// Tapping the switch alone is not awaited. The stored `is_open_tone` is checked only after
		// the back button, and it becomes 0 once the switch is turned off.
		a.findViewById(R.id.wiperSwitch1).performClick(); // the tone was on
		a.findViewById(R.id.ll_user_info_back).performClick();
		await(() -> Integer.valueOf(0).equals(server.store.user(uid).get("is_open_tone")));
		assertTrue(a.isFinishing());

		// A second profile instance is used for logout, after the first one has finished.
		UserBaseInfoActivity b = openProfile();
		b.findViewById(R.id.ui_user_logout).performClick();
		assertFalse(app().isLogin());
		assertEquals(MainActivity.class.getName(), next(b));
	}

	@Test
	public void avatarFromTheGalleryIsCroppedUploadedAndShown() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		int uid = loginAs("p-avatar");
		UserBaseInfoActivity a = openProfile();
		// The avatar tap opens a dialog, and its photo item starts the gallery pick with request
		// code 2.
		a.findViewById(R.id.ui_mine_avatar).performClick();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.item_popupwindows_photo).performClick();
		IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(2, pick.requestCode);
		File picked = picture("picked.png");
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

		// A successful pick leads straight to a second request, this time for a crop of the picked
		// picture into a `.png` output the app names.
		IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		Uri out = crop.intent.getParcelableExtra("output");
		assertTrue(out.getPath().endsWith(".png"));
		// No cropper runs here, so the picked file is copied to the output path named in the crop
		// request before the crop result is delivered.
		Files.copy(picked.toPath(), Paths.get(out.getPath()), StandardCopyOption.REPLACE_EXISTING);
		shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK, null);

		ImageView avatar = a.findViewById(R.id.iv_mine_avatar);
		// The avatar view counts as updated only when it holds a bitmap that was not built from
		// the default header drawable.
		await(() -> avatar.getDrawable() instanceof BitmapDrawable
				&& shadowOf(avatar.getDrawable()).getCreatedFromResId() != R.drawable.user_header_default_n);
		String img = (String) server.store.user(uid).get("avatar");
		assertTrue(img, img.startsWith("https://app2.apihost.example/files/") && img.endsWith(".png"));
		// The upload keeps the bytes unchanged. The stored file, found by the last path segment of
		// the avatar URL, has the picked file's exact size.
		assertEquals(Files.size(picked.toPath()), server.store.files.get(img.substring(img.lastIndexOf('/') + 1)).data.length);
	}

	@Test
	public void eachKindOfFieldIsSavedAndShownAndAReservedNicknameIsRefused() {
		int uid = loginAs("p-edit");
		Map<String, Object> u = server.store.user(uid);
		UserBaseInfoActivity a = openProfile();

		// A reserved nickname is refused, so the displayed nickname stays the default `用户` + uid.
		edit(a, R.id.ui_mine_nickname, e -> type(e, R.id.ui_nickname, "官方小号"));
		assertEquals("用户" + uid, text(a, R.id.tv_mine_nickname));
		edit(a, R.id.ui_mine_nickname, e -> type(e, R.id.ui_nickname, "小明"));
		edit(a, R.id.ui_mine_gender, e -> e.findViewById(R.id.ui_female).performClick());
		// The birthday is picked through the dialog's three number pickers. The edit screen then
		// derives the constellation shown, and for a March 15 birthday that is `双鱼座`.
		edit(a, R.id.ui_mine_birthday, e -> {
			e.findViewById(R.id.ui_age).performClick();
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			((NumberPicker) d.findViewById(R.id.year)).setValue(1990);
			((NumberPicker) d.findViewById(R.id.month)).setValue(3);
			((NumberPicker) d.findViewById(R.id.day)).setValue(15);
			d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			await(() -> "双鱼座".equals(text(e, R.id.ui_constellation)));
		});
		edit(a, R.id.ui_mine_signature, e -> type(e, R.id.ui_signature, "在路上"));
		edit(a, R.id.ui_mine_marriage, e -> e.findViewById(R.id.ui_marriage_loving).performClick());
		edit(a, R.id.ui_mine_job, e -> e.findViewById(R.id.ui_job_net).performClick());
		edit(a, R.id.ui_mine_qq, e -> type(e, R.id.ui_mine_social_no, "10001"));

		// Every saved field is awaited in one condition, since each `edit` call returns without
		// waiting for its store write. The stored codes come out as gender 0 for 女 and marriage 3
		// for 热恋.
		await(() -> "10001".equals(u.get("qq")) && "网络".equals(u.get("work")) && Integer.valueOf(3).equals(u.get("marriage"))
				&& "在路上".equals(u.get("signature")) && "1990-03-15".equals(u.get("birthday"))
				&& Integer.valueOf(0).equals(u.get("gender")) && "小明".equals(u.get("nickname")));
		assertEquals("小明", text(a, R.id.tv_mine_nickname));
		assertEquals("女", text(a, R.id.tv_mine_gender));
		assertTrue(text(a, R.id.tv_mine_age).endsWith("双鱼座"));
		assertEquals("在路上", text(a, R.id.tv_mine_signature));
		assertEquals("热恋", text(a, R.id.tv_mine_marriage));
		assertEquals("网络", text(a, R.id.tv_mine_job));
		assertEquals("10001", text(a, R.id.tv_mine_qqnumber));
	}

	@Test
	public void savingGenderOrMarriageWithoutATapKeepsTheStoredValue() throws Throwable {
		int uid = loginAs("p-keep"); // new users are 男
		UserBaseInfoActivity a = openProfile();
		// First stores a marriage value of 1, so the saves below have something to keep.
		edit(a, R.id.ui_mine_marriage, e -> e.findViewById(R.id.ui_married).performClick());
		await(() -> Integer.valueOf(1).equals(server.store.user(uid).get("marriage")));

		// Saving with no option tapped must keep the stored codes, 1 for marriage and 1 for
		// gender, rather than overwrite them with a default.
		edit(a, R.id.ui_mine_marriage, e -> { });
		edit(a, R.id.ui_mine_gender, e -> { });
		assertEquals("已婚", text(a, R.id.tv_mine_marriage));
		assertEquals("男", text(a, R.id.tv_mine_gender));
		assertEquals(1, server.store.user(uid).get("gender"));

		// a profile that could not load has no value to edit
		serverDown(() -> {
			// While the server is down the profile shows a load-failure toast, and a tap on the
			// gender row then starts no edit screen.
			UserBaseInfoActivity down = launch(UserBaseInfoActivity.class, null);
			await(() -> "加载用信息失败".equals(ShadowToast.getTextOfLatestToast()));
			down.findViewById(R.id.ui_mine_gender).performClick();
			assertNull(shadowOf(down).getNextStartedActivityForResult());
		});
	}

	@Test
	public void anotherUsersPageOpensTheirListsAndAvatar() throws Exception {
		int ta = loginAs("p-ta");
		// Gives the other user an avatar before switching users, so the large-avatar check further
		// down has a URL to compare.
		app().uploadNewPhoto(app(), picture("ta.png"), 0, r -> { });
		await(() -> !"".equals(server.store.user(ta).get("avatar")));
		loginAs("p-me");
		OtherActivity o = launch(OtherActivity.class, new Intent().putExtra("uid", String.valueOf(ta)));
		await(() -> text(o, R.id.ui_other_user_nickname).equals("用户" + ta));

		// `ways` and `screens` are matched by index. Follow and fans open the same activity and
		// differ only by the `type` extra checked after the loop.
		int[] ways = { R.id.ui_other_telnenia, R.id.ui_other_weipai, R.id.ui_other_follow, R.id.ui_other_fans, R.id.ui_other_collect };
		Class<?>[] screens = { TelneNiaActivity.class, WeiPaiActivity.class, FollowActivity.class, FollowActivity.class, CollectActivity.class };
		Intent fans = null;
		for (int i = 0; i < ways.length; i++) {
			o.findViewById(ways[i]).performClick();
			Intent next = shadowOf(o).getNextStartedActivity();
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
			assertEquals(String.valueOf(ta), next.getStringExtra("uid"));
			assertEquals("用户" + ta, next.getStringExtra("nickname"));
			if (ways[i] == R.id.ui_other_fans)
				fans = next;
		}
		// Fans are asked for with type 1, and the fans screen then titles itself `TA的粉丝` because
		// the user is someone else.
		assertEquals(1, fans.getIntExtra("type", 0));
		assertEquals("TA的粉丝", text(launch(FollowActivity.class, fans), R.id.tv_fans_heard));

		o.findViewById(R.id.ui_other_user_avatar).performClick();
		Intent big = shadowOf(o).getNextStartedActivity();
		assertEquals(server.store.user(ta).get("avatar"), big.getStringExtra("avatar_large"));
		ImageShowerActivity shower = launch(ImageShowerActivity.class, big);
		ImageView iv = shower.findViewById(R.id.iv_big_show_avatar);
		await(() -> iv.getDrawable() instanceof BitmapDrawable);
	}

	@Test
	public void followAFanThenTheirFansListShowsMeThenUnfollow() throws Exception {
		int fan = loginAs("p-fan");
		int me = loginAs("p-star");
		// Creates the fan's follow of the star directly through the follow URL, with no screen
		// involved, so the star's fans list has one row.
		HttpUtil.http_get(URLS.FOLLOW_URL + "?ta_uid=" + me + "&my_uid=" + fan); // the fan follows me
		// The list is opened as the star's own fans, type 1, so its title reads `我的粉丝`.
		FollowActivity mine = launch(FollowActivity.class, new Intent().putExtra("uid", String.valueOf(me)).putExtra("type", 1));
		assertEquals("我的粉丝", text(mine, R.id.tv_fans_heard));
		ListView lv = mine.findViewById(R.id.pull_listview);
		await(() -> rows(lv).getCount() == 1);
		// The row view is taken from the adapter and its button is clicked directly. The button
		// text changes at once, while the follow record is awaited separately.
		Button follow = rows(lv).getView(0, null, lv).findViewById(R.id.btn_follow);
		assertEquals("加关注", follow.getText().toString());
		follow.performClick();
		assertEquals("已关注", follow.getText().toString());
		// After following back there are two follow records, one in each direction.
		await(() -> server.store.follows.size() == 2);

		// The fan's fans list now holds the star, which shows that following back was stored under
		// the right user.
		FollowActivity theirs = launch(FollowActivity.class, new Intent().putExtra("uid", String.valueOf(fan)).putExtra("type", 1));
		ListView lv2 = theirs.findViewById(R.id.pull_listview);
		await(() -> rows(lv2).getCount() == 1);
		assertEquals("用户" + me, text(rows(lv2).getView(0, null, lv2), R.id.tv_nickname));

		// A second click on the same button unfollows, leaving only the fan's original follow.
		follow.performClick();
		assertEquals("加关注", follow.getText().toString());
		await(() -> server.store.follows.size() == 1);
		// The header switches the same list to the star's follows, which is empty once the follow
		// back is undone.
		mine.findViewById(R.id.ll_follow_heard).performClick(); // my follows: none left
		await(() -> rows(lv).getCount() == 0 && Integer.valueOf(4).equals(lv.getTag()));
	}

	@Test
	public void aTripCollectedOnItsDetailIsListedInMyCollection() throws Exception {
		loginAs("p-owner");
		// The trip is published by another user, so the collector is not collecting their own
		// trip.
		int id = publishTrip(Map.of("trip_title", "北京到拉萨"));
		int me = loginAs("p-collector");
		TelneniaCommentActivity detail = launch(TelneniaCommentActivity.class, new Intent().putExtra("id", String.valueOf(id)));
		detail.findViewById(R.id.ib_titlepopup_callback).performClick();
		// Popup item 0 of the detail's title menu is the collect action.
		clickPopupItem(0, R.id.title_list);
		await(() -> server.store.collects.size() == 1);

		// The collection screen is opened for the collector's own uid, and its title reads `我的收藏`
		// whatever nickname is passed.
		CollectActivity c = launch(CollectActivity.class, new Intent().putExtra("uid", String.valueOf(me)).putExtra("nickname", "x"));
		assertEquals("我的收藏", text(c, R.id.txtHeadTitle));
		ListView trips = list(c, 0);
		await(() -> rows(trips).getCount() == 1);
		assertEquals("行程：北京到拉萨", text(rows(trips).getView(0, null, trips), R.id.tv_trip));
	}
}
