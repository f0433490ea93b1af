/*
 * Lists prize items, shows the user's coin balance and rotates recent exchanges in a one-line
 * ticker. onCreate builds the item list through ListComm. onStart fetches the balance and exchange
 * records each time the screen becomes visible, and the callback then restarts
 * showExchangeRecords, whose runnable reposts itself on mHandler every 3 seconds. onPause and
 * onDestroy remove that runnable, so the ticker runs only between a finished fetch and the next
 * pause. The back, earn-coins and records buttons route to other activities.
 */
package com.telnenia.app.activity.mine;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.telnenia.app.AppContext;
import com.telnenia.app.R;
import com.telnenia.app.activity.BaseActivity;
import com.telnenia.app.activity.LoginActivity;
import com.telnenia.app.activity.mine.adapter.GoldmallListviewAdapter;
import com.telnenia.app.asynctask.Callback;
import com.telnenia.app.common.ListComm;
import com.telnenia.app.common.URLS;
import com.telnenia.app.utils.StringUtils;
import com.telnenia.app.widget.view.AutoTextView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 金币商城
 * 
 */
public class GoldMallActivity extends BaseActivity implements
		View.OnClickListener {

	private Context mContext;
	private AppContext appContext;
	private FinalBitmap fb;
	private ListComm listComm;
	/**
	 * Stays 0 for guests, and both requests send it as it stands.
	 */
	private int uid = 0;
	private GoldmallListviewAdapter goldMallListAdapter;
	/**
	 * Passed by reference to both the adapter and ListComm.
	 */
	private List<Map> goodsList = new ArrayList<Map>();
	private List<Map> exchangeOrderList;
	/**
	 * Index of the next record to show; it is kept across reloads and wrapped to 0 inside the
	 * runnable.
	 */
	private int count = 0;
	/**
	 * While this is false the ticker reposts itself; when it is true, the runnable stops after the
	 * current tick.
	 */
	private boolean isRead = false;
	
	@ViewInject(id = R.id.txtHeadTitle)
	private TextView txtHeadTitle;
	@ViewInject(id = R.id.ll_back)
	private LinearLayout ll_back;
	@ViewInject(id = R.id.howto_gold)
	private TextView howto_gold;
	@ViewInject(id = R.id.ui_handle)
	private TextView ui_handle;
	private AutoTextView ui_user_exchange_info;
	private TextView ui_my_golds;
	
	private Handler mHandler;
	private Runnable showPopWindowRunnable;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goldmall);
		mContext = this;
		appContext = (AppContext) getApplication();

		exchangeOrderList = new ArrayList<Map>();
		fb = FinalBitmap.create(this);
		fb.configLoadingImage(R.drawable.user_header_default_n);

		mHandler = new Handler();
		initView();
		initListView();
	}
	
	// 初始化界面
	private void initView() {
		txtHeadTitle.setText("金币商城");
		ui_my_golds = (TextView)findViewById(R.id.ui_my_golds);
		ui_user_exchange_info = (AutoTextView)findViewById(R.id.ui_user_exchange_info);
		
		ui_handle.setOnClickListener(this);
		ll_back.setOnClickListener(this);
		howto_gold.setOnClickListener(this);

		// Both checks must hold; guests get neither the balance line nor the records button.
		if (appContext.isLogin() && appContext.getLoginUid() > 0) {
			uid = appContext.getLoginUid();
			
			ui_my_golds.setVisibility(View.VISIBLE);
			ui_handle.setText("兑换记录");
			ui_handle.setVisibility(View.VISIBLE);
		} else {
			ui_my_golds.setVisibility(View.GONE);
			ui_handle.setVisibility(View.GONE);
		}
	}

	// 初始化列表数据
	private void initListView() {
		goldMallListAdapter = new GoldmallListviewAdapter(this, goodsList,
				R.layout.activity_goldmall_list_item, fb);

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("uid", uid);

		listComm = new ListComm();
		listComm.initListView(appContext, this, goldMallListAdapter, null,
				goodsList, URLS.LIST_GOODS_URL, params, "gid", "goodslist");
	}
	
	// 兑换的成功记录消息
	private void showExchangeRecords(){
		// Only one rotation runs: the one of an earlier load stops before the new one starts.
		mHandler.removeCallbacks(showPopWindowRunnable);
		showPopWindowRunnable = new Runnable() {
			@Override
			public void run() {
				// An empty list leaves the ticker text as it is, but the runnable still reposts.
				if(!exchangeOrderList.isEmpty()) {
					// Wraps before reading, which also covers a reload with fewer records: with 3
					// records count goes 0, 1, 2, then 3 resets to 0.
					if(count >= exchangeOrderList.size()) {
						count = 0;
					}
					Map map = exchangeOrderList.get(count++);
					if (map != null) {
						String nickname = "";
						// Gson turns nested objects into maps, which is why the user entry is cast
						// to Map.
						Map user = (Map)map.get("user");
						if (user != null) {
							nickname = String.valueOf(user.get("nickname"));
						}
						
						String goods_name = StringUtils.valueOf(map.get("goods_name"));
						
						ui_user_exchange_info.setText("［"+nickname+"］ 成功兑换 "+goods_name);
					}
				}
				
				if (isRead) {
					mHandler.removeCallbacks(this);
				} else {
					mHandler.postDelayed(this, 3000);
				}
			}
		};

		mHandler.post(showPopWindowRunnable);
	}

	@Override
	protected void onStart() {
		super.onStart();
		
		// 加载金币和用户兑换记录
		loadGoodsExchangeRecord();
	}
	
	// 用户兑换记录
	private void loadGoodsExchangeRecord() {
		Callback<JSONObject> callback = new Callback<JSONObject>() {
			@Override
			public void onCallback(JSONObject result) {
				if (result != null) {
					String golds = "";
					try {
						// A missing key leaves the string empty, which skips the matching update
						// below.
						golds = result.getString("golds");
					} catch (JSONException e) {
					}
					String exchangeOrder = "";
					try {
						exchangeOrder = result.getString("exchange_order");
					} catch (JSONException e) {
					}

					// Each load replaces the records. A bad element ends parsing silently; records
					// added before it stay in the list.
					exchangeOrderList.clear();
					try {
						if (!StringUtils.isEmpty(exchangeOrder)) {
							JSONArray odata = new JSONArray(exchangeOrder);
							Gson gson = new Gson();
							for (int i = 0; i < odata.length(); i++) {
								// Each element is parsed on its own into a HashMap.
								Map map = gson.fromJson(odata.getString(i), new HashMap().getClass());
								exchangeOrderList.add(map);
							}
						}
					} catch (Exception e) {
					}
					if (!StringUtils.isEmpty(golds)) {
						StringBuilder goldsStr = new StringBuilder();
						goldsStr.append("我的金币数 " + golds);
						
						SpannableStringBuilder fontStyleBuilder = new SpannableStringBuilder(goldsStr.toString());
						// Colors only the number: the label "我的金币数 " is 6 characters including the
						// space, so for "120" the red span runs from 6 to 9.
						fontStyleBuilder.setSpan(new ForegroundColorSpan(Color.RED), "我的金币数 ".length(), goldsStr.length(),
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE); // 设置字体颜色
						
						ui_my_golds.setText(fontStyleBuilder);
					}

					if (exchangeOrderList != null) {
						showExchangeRecords();
					}
				}
			}
		};

		// 请求参数
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("uid", uid);
		appContext.postWebService(mContext, callback, null,
				URLS.EXCHANGERECORD_GOODS_URL, params);
	}

	// 点击事件
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch (id) {
		case R.id.ll_back:
			finish();
			break;
		case R.id.howto_gold: // 如何赚金币
			howto_gold();
			break;
		case R.id.ui_handle: // 兑换记录
			toOrder();
			break;
		default:
			break;
		}
	}

	// 如何赚金币
	public void howto_gold() {
		Intent intent = new Intent(mContext, TaskActivity.class);
		startActivity(intent);
	}
	
	// 兑换记录
	public void toOrder() {

		// Uses the same login test as initView; guests are sent to the login screen instead.
		if (appContext.isLogin() && appContext.getLoginUid() > 0) { // 已登录
			Intent intent = new Intent(mContext, OrderActivity.class);
			startActivity(intent);
		} else { // 未登录
			Intent intent = new Intent(mContext, LoginActivity.class);
			startActivity(intent);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if (mHandler != null) {
			// Stops the ticker while the screen is hidden; onStart starts it again after the next
			// fetch completes.
			mHandler.removeCallbacks(showPopWindowRunnable);
		}
		
		MobclickAgent.onPause(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		if (mHandler != null) {
			// Removes the pending runnable so the handler keeps no reference to this activity
			// after it is destroyed.
			mHandler.removeCallbacks(showPopWindowRunnable);
		}
	}
}
