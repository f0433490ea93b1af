/*
 * Shows a scrolling list of posts that ListComm fetches from URLS.WEIPAI_LIST_URL into weipaiList,
 * which the adapter also holds. The list covers everyone, or only one user's posts when a "uid"
 * extra is passed in. onCreate sets up the image loader, an HTTP client with a 30-second timeout
 * and the audio directory before init builds the adapter and the request params. menuSwitcch later
 * rewrites those same params when a tab is tapped and reloads the list. Two broadcast receivers
 * keep the screen in step with other screens, and both are released in onDestroy.
 */
package com.telnenia.app.activity.weipai;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telnenia.app.AppContext;
import com.telnenia.app.R;
import com.telnenia.app.activity.BaseActivity;
import com.telnenia.app.activity.LoginActivity;
import com.telnenia.app.activity.weipai.adapter.WeiPaiListviewAdapterT;
import com.telnenia.app.common.AudioService;
import com.telnenia.app.common.FileUtils;
import com.telnenia.app.common.ListComm;
import com.telnenia.app.common.URLS;
import com.telnenia.app.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;

@SuppressLint("NewApi")
public class WeiPaiActivity extends BaseActivity implements View.OnClickListener {
	private Context mContext;
	private DisplayMetrics dm;
	private AppContext appContext;
	private FinalBitmap fb;
	private FinalHttp fh;
	/**
	 * Set to 1 when the list shows the signed-in user's own posts, otherwise 0; init passes it to
	 * the adapter.
	 */
	private int flag;

	@ViewInject(id = R.id.jr_header)
	private LinearLayout jr_header;
	@ViewInject(id = R.id.jr_comm_header)
	private LinearLayout jr_comm_header;
	@ViewInject(id = R.id.txtHeadTitle)
	private TextView txtHeadTitle;
	@ViewInject(id = R.id.ll_back)
	private LinearLayout ll_back;

	/**
	 * Map that the comment-count receiver writes into; it is written only when non-null.
	 */
	private Map weipai;
	private List<Map> weipaiList = new ArrayList<Map>();
	/**
	 * Request parameters shared with ListComm; init seeds them and menuSwitcch overwrites "type"
	 * before each reload.
	 */
	Map<String, Object> params;
	private WeiPaiListviewAdapterT weipaiListAdapter;
	private ListComm listComm;
	private Intent audioIntent;

	private String uid;
	private String nickname;

	@ViewInject(id = R.id.ll_hot_heard)
	private LinearLayout ll_hot_heard;
	@ViewInject(id = R.id.tv_hot_heard)
	private TextView tv_hot_heard;
	@ViewInject(id = R.id.ll_lastest_heard)
	private LinearLayout ll_lastest_heard;
	@ViewInject(id = R.id.tv_lastest_heard)
	private TextView tv_lastest_heard;
	@ViewInject(id = R.id.ll_love_heard)
	private LinearLayout ll_love_heard;
	@ViewInject(id = R.id.tv_love_heard)
	private TextView tv_love_heard;
	@ViewInject(id = R.id.ui_pub_weipai)
	private ImageView ui_pub_weipai;

	private File saveAudioDir;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_weipai);
		// 定义上下文对象
		mContext = this;

		appContext = (AppContext) getApplication();
		fb = FinalBitmap.create(this);
		fh = new FinalHttp();
		// 30 * 1000 milliseconds gives a 30-second timeout.
		fh.configTimeout(30 * 1000); // 设置超时
		// 获取屏幕尺寸参数
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		// 创建语音文件保存目录
		saveAudioDir = new File(FileUtils.WEIPAI_DIR);
		// mkdirs also creates any missing parent directories of the audio folder.
		if (!saveAudioDir.exists()) {
			saveAudioDir.mkdirs();
		}

		// 初始化微拍列表
		Intent intent = getIntent();

		// Without a uid the list covers all users; with one, initSeeUserTelnenia swaps the header
		// for that user's title bar.
		uid = intent.getStringExtra("uid");
		nickname = intent.getStringExtra("nickname");

		// init depends on uid, nickname, fb and fh being set above.
		init();

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.51jianren.app.action.PUB_WEIPAI");
		// Paired with unregisterReceiver(broadcastReceiver) in onDestroy.
		registerReceiver(broadcastReceiver, intentFilter);

	}

	private void init() {
		flag = 0;

		// 判断是否是用户自己的微拍
		if (!StringUtils.isEmpty(uid)
				&& uid.equals(appContext.getLoginUid() + "")) {
			flag = 1;
		}

		// 定义后台服务
		audioIntent = new Intent();
		audioIntent.setClass(this, AudioService.class);

		weipaiListAdapter = new WeiPaiListviewAdapterT(mContext, weipaiList,
				R.layout.activity_weipai_list_item, fb, fh, flag, audioIntent);
		params = new HashMap<String, Object>();

		// A single user's list starts with type 1; without a uid, no type is sent until a tab is
		// tapped.
		if (!StringUtils.isEmpty(uid)) {
			params.put("uid", uid);
			params.put("type", 1);
		}

		listComm = new ListComm();
		// weipaiList is the same list object the adapter was built with, so rows loaded by
		// ListComm show up in the adapter.
		listComm.initListView(appContext, this, weipaiListAdapter, weipaiList,
				URLS.WEIPAI_LIST_URL, params, "wid", "weipailist");

		initSeeUserTelnenia();

		// 发布微拍
		ui_pub_weipai.setOnClickListener(this);
		// 热门
		ll_hot_heard.setBackgroundColor(Color.rgb(255, 255, 255));
		tv_hot_heard.setTextColor(Color.rgb(51, 204, 183));
		ll_hot_heard.setOnClickListener(this);

		ll_lastest_heard.setOnClickListener(this);
		ll_love_heard.setOnClickListener(this);
	}

	/**
	 * 查看指定用户的微拍
	 */
	public void initSeeUserTelnenia() {
		if (!StringUtils.isEmpty(uid)) {
			jr_header.setVisibility(View.GONE);
			jr_comm_header.setVisibility(View.VISIBLE);
			ui_pub_weipai.setVisibility(View.GONE);
			// When viewing your own posts, the title uses "我" in place of the passed nickname.
			if (uid.equals(appContext.getLoginUid() + "")) {
				nickname = "我";
			}
			txtHeadTitle.setText(nickname + "的微拍");
			ll_back.setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.ll_back:
			this.finish();
			break;
		case R.id.ll_hot_heard:
			menuSwitcch(id, 0);
			break;
		case R.id.ui_pub_weipai:
			publishWeipai();
			break;
		case R.id.ll_lastest_heard:
			menuSwitcch(id, 1);
			break;
		case R.id.ll_love_heard:
			menuSwitcch(id, 2);
			break;

		default:
			break;
		}
	}

	/**
	 * All three tabs are first reset to the unselected look, then only the tapped one is redrawn
	 * with a white background and accent text, so exactly one tab looks selected. cat (0 hot, 1
	 * latest, 2 love) becomes "type"; for example, tapping the latest tab reloads with type 1.
	 */
	public void menuSwitcch(int id, int cat) {
		ll_hot_heard
				.setBackgroundResource(R.drawable.widget_linearlayout_round_left);
		tv_hot_heard.setTextColor(Color.rgb(255, 255, 255));
		ll_lastest_heard.setBackgroundColor(Color.rgb(51, 204, 183));
		tv_lastest_heard.setTextColor(Color.rgb(255, 255, 255));
		ll_love_heard
				.setBackgroundResource(R.drawable.widget_linearlayout_round_right);
		tv_love_heard.setTextColor(Color.rgb(255, 255, 255));

		switch (id) {
		case R.id.ll_hot_heard:
			ll_hot_heard.setBackgroundColor(Color.rgb(255, 255, 255));
			tv_hot_heard.setTextColor(Color.rgb(51, 204, 183));
			break;
		case R.id.ll_lastest_heard:
			ll_lastest_heard.setBackgroundColor(Color.rgb(255, 255, 255));
			tv_lastest_heard.setTextColor(Color.rgb(51, 204, 183));
			break;
		case R.id.ll_love_heard:
			ll_love_heard.setBackgroundColor(Color.rgb(255, 255, 255));
			tv_love_heard.setTextColor(Color.rgb(51, 204, 183));
			break;
		default:
			break;
		}
		params.put("type", cat);
		listComm.setParamsApi(params);
		listComm.loadList(1, 2);
	}

	/**
	 * 发布微拍
	 */
	private void publishWeipai() {
		// Both the login flag and a positive uid are required; otherwise the login screen opens
		// instead.
		if (appContext.isLogin() && appContext.getLoginUid() > 0) {
			Intent intent = new Intent(mContext, PublishWeiPaiActivity.class);
			Bundle bundle = new Bundle();
			boolean pubsort = false;
			// The publish screen is opened with pubsort set to false.
			bundle.putBoolean("pubsort", pubsort);
			intent.putExtras(bundle);
			startActivity(intent);
		} else {
			Intent intent = new Intent(mContext, LoginActivity.class);
			startActivity(intent);
		}

	}

	public class WeiPaiListener implements View.OnClickListener {

		@Override
		public void onClick(View arg0) {
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.telnenia.app.ADD_WEIPAI_COMMENT");
		// Listens for comment-count updates; the receiver is released in onDestroy.
		registerReceiver(receiver, intentFilter);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The MobclickAgent onResume and onPause calls bracket this screen's analytics session.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases both receivers, registered in onCreate and onStart.
		unregisterReceiver(broadcastReceiver);
		unregisterReceiver(receiver);
	}

	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			// Reads the "action" extra rather than the intent's own action; only "add" triggers a
			// reload, with the same arguments as a tab switch.
			String action = intent.getStringExtra("action");
			if ("add".equals(action)) {
				listComm.loadList(1, 2);
			}
		}
	};

	final BroadcastReceiver receiver = new BroadcastReceiver() {
		// 接受微拍评论数返回消息
		@Override
		public void onReceive(Context context, Intent intent) {

			// If the extra is missing, the count defaults to 0.
			int ucomments = intent.getIntExtra("ucomments", 0);
			if (weipai != null) {
				weipai.put("comments", ucomments);
			}

		}
	};

}
