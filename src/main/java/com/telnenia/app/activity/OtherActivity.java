/*
 * Shows another user's profile fetched from USER_INFO_URL and routes taps to that user's related
 * screens. onCreate reads "uid" and binds the click handlers before loadUserInfo starts the
 * request. showUserInfo then fills the views and stores avatar and nickname. onClick reuses those
 * two fields: the avatar for the image viewer and the nickname as an extra for the other screens.
 */
package com.telnenia.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.telnenia.app.AppContext;
import com.telnenia.app.R;
import com.telnenia.app.activity.collect.CollectActivity;
import com.telnenia.app.activity.telnenia.TelneNiaActivity;
import com.telnenia.app.activity.weipai.WeiPaiActivity;
import com.telnenia.app.asynctask.Callback;
import com.telnenia.app.common.MyToast;
import com.telnenia.app.common.URLS;
import com.telnenia.app.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONObject;

/**
 * 他人主页: the profile of the user "uid" (a String extra) and the ways to that user's trips,
 * photo posts, follows, fans and collection. Each of those screens gets "uid" and "nickname".
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public class OtherActivity extends BaseActivity implements View.OnClickListener {
	@ViewInject(id = R.id.ll_back)
	private LinearLayout ll_back;
	@ViewInject(id = R.id.ui_other_user_avatar)
	private ImageView ui_other_user_avatar;
	@ViewInject(id = R.id.ui_other_user_nickname)
	private TextView ui_other_user_nickname;
	@ViewInject(id = R.id.ui_other_user_gender)
	private TextView ui_other_user_gender;
	@ViewInject(id = R.id.ui_other_user_birthday)
	private TextView ui_other_user_birthday;
	@ViewInject(id = R.id.ui_other_user_signature)
	private TextView ui_other_user_signature;
	@ViewInject(id = R.id.ui_other_user_marriage)
	private TextView ui_other_user_marriage;
	@ViewInject(id = R.id.ui_other_user_work)
	private TextView ui_other_user_work;
	@ViewInject(id = R.id.ui_other_user_weixin)
	private TextView ui_other_user_weixin;
	@ViewInject(id = R.id.ui_other_user_weibo)
	private TextView ui_other_user_weibo;
	@ViewInject(id = R.id.ui_other_user_qq)
	private TextView ui_other_user_qq;
	// TA的捡人、微拍、关注、粉丝、收藏
	@ViewInject(id = R.id.ui_other_telnenia)
	private LinearLayout ui_other_telnenia;
	@ViewInject(id = R.id.ui_other_weipai)
	private LinearLayout ui_other_weipai;
	@ViewInject(id = R.id.ui_other_follow)
	private LinearLayout ui_other_follow;
	@ViewInject(id = R.id.ui_other_fans)
	private LinearLayout ui_other_fans;
	@ViewInject(id = R.id.ui_other_collect)
	private LinearLayout ui_other_collect;

	private AppContext appContext;
	private FinalBitmap fb;
	private String uid;
	// Stays "TA" until the profile loads, so screens opened before then receive "TA" as nickname.
	private String nickname = "TA";
	private String avatar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_other);
		appContext = (AppContext) getApplication();
		fb = FinalBitmap.create(this);
		fb.configLoadingImage(R.drawable.user_header_default_n);
		// Read as a String extra; if the extra is absent, null is sent as the uid.
		uid = getIntent().getStringExtra("uid");

		ll_back.setOnClickListener(this);
		ui_other_user_avatar.setOnClickListener(this);
		ui_other_telnenia.setOnClickListener(this);
		ui_other_weipai.setOnClickListener(this);
		ui_other_follow.setOnClickListener(this);
		ui_other_fans.setOnClickListener(this);
		ui_other_collect.setOnClickListener(this);
		loadUserInfo();
	}

	/**
	 * 读取该用户的资料
	 */
	private void loadUserInfo() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("uid", uid);
		appContext.postWebService(this, new Callback<JSONObject>() {
			@Override
			public void onCallback(JSONObject result) {
				try {
					// Success needs both the expected code and a non-empty "user"; every other
					// case, including a parse exception, ends in the toast below.
					if (result != null && "GET_USER_INFO_SUCCESS".equals(result.optString("code"))
							&& !StringUtils.isEmpty(result.optString("user"))) {
						// Gson maps JSON numbers to Double inside a raw HashMap, so a number such
						// as 0 becomes "0.0" through String.valueOf; getReplaceStr is applied
						// before such values are compared or parsed.
						showUserInfo(new Gson().fromJson(result.getString("user"), HashMap.class));
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				MyToast.Show(OtherActivity.this, "加载用户信息失败", 1000);
			}
		}, null, URLS.USER_INFO_URL, params);
	}

	private void showUserInfo(Map user) {
		// Kept in a field so onClick can pass the avatar URL to ImageShowerActivity.
		avatar = String.valueOf(user.get("avatar"));
		if (!StringUtils.isEmpty(avatar)) {
			fb.display(ui_other_user_avatar, avatar);
		}
		nickname = StringUtils.valueOf(user.get("nickname"));
		ui_other_user_nickname.setText(nickname);
		// 0是女，其它为男
		String gender = StringUtils.getReplaceStr(String.valueOf(user.get("gender")));
		// Any value other than "0" shows 男, including a missing gender.
		ui_other_user_gender.setText("0".equals(gender) ? "女" : "男");
		String birthday = StringUtils.valueOf(user.get("birthday"));
		// The length check guards substring(5); for a value like "1990-05-12", age comes from the
		// whole string and the constellation from "05-12".
		if (birthday.length() > 5) {
			int age = StringUtils.getAge(StringUtils.toTime(birthday));
			ui_other_user_birthday.setText(age + "岁  " + StringUtils.isConstellation(birthday.substring(5)));
		}
		ui_other_user_signature.setText(StringUtils.valueOf(user.get("signature")));
		// toInt falls back to 0 when the marriage value does not convert.
		ui_other_user_marriage.setText(StringUtils.getMarriage(StringUtils.toInt(StringUtils.getReplaceStr(String.valueOf(user.get("marriage"))), 0)));
		ui_other_user_work.setText(StringUtils.valueOf(user.get("work")));
		ui_other_user_weixin.setText(StringUtils.getReplaceStr(StringUtils.valueOf(user.get("weixin"))));
		ui_other_user_weibo.setText(StringUtils.getReplaceStr(StringUtils.valueOf(user.get("weibo"))));
		ui_other_user_qq.setText(StringUtils.getReplaceStr(StringUtils.valueOf(user.get("qq"))));
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		// The back and avatar cases return on their own; the list cases break to the shared extras
		// below.
		switch (v.getId()) {
		case R.id.ll_back:
			finish();
			return;
		case R.id.ui_other_user_avatar:
			// Before the profile loads, or without an avatar, tapping it does nothing.
			if (StringUtils.isEmpty(avatar)) {
				return;
			}
			intent = new Intent(this, ImageShowerActivity.class);
			intent.putExtra("avatar_large", avatar);
			startActivity(intent);
			return;
		case R.id.ui_other_telnenia:
			intent = new Intent(this, TelneNiaActivity.class);
			break;
		case R.id.ui_other_weipai:
			intent = new Intent(this, WeiPaiActivity.class);
			break;
		case R.id.ui_other_follow:
			intent = new Intent(this, FollowActivity.class);
			// FollowActivity gets type 0 for the follow list and type 1 for the fans list.
			intent.putExtra("type", 0);
			break;
		case R.id.ui_other_fans:
			intent = new Intent(this, FollowActivity.class);
			intent.putExtra("type", 1);
			break;
		case R.id.ui_other_collect:
			intent = new Intent(this, CollectActivity.class);
			break;
		default:
			return;
		}
		// Each list screen gets the same uid and whatever nickname showUserInfo last stored.
		intent.putExtra("uid", uid);
		intent.putExtra("nickname", nickname);
		startActivity(intent);
	}
}
