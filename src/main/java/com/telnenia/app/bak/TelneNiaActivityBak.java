/*
 * Shows a paged, pull-to-refresh list of entries fetched 20 at a time from a server list URL, with
 * a per-page disk cache, plus buttons to publish (or log in first) and to search. onCreate wires
 * the views and list and registers a broadcast receiver; each load goes through loadTelneniaList,
 * which shows a dialog, fetches or reads the cache off the UI thread, and hands a count and rows
 * to loadLvData. loadLvData merges the rows through handleLvData, then records the load state as
 * the list view's tag: 1 more pages, 2 loading, 3 full, 4 empty. The scroll listener starts the
 * next page only while the tag is 1.
 */
package com.telnenia.app.bak;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.telnenia.app.AppContext;
import com.telnenia.app.R;
import com.telnenia.app.activity.BaseActivity;
import com.telnenia.app.activity.LoginActivity;
import com.telnenia.app.activity.SearchTourismAreaActivity;
import com.telnenia.app.activity.telnenia.PublishTelneniaActivity;
import com.telnenia.app.asynctask.CallEarliest;
import com.telnenia.app.asynctask.Callable;
import com.telnenia.app.asynctask.Callback;
import com.telnenia.app.common.HttpUtil;
import com.telnenia.app.common.MyToast;
import com.telnenia.app.common.NewDataToast;
import com.telnenia.app.common.URLS;
import com.telnenia.app.dialog.LoadDialog;
import com.telnenia.app.utils.StringUtils;
import com.telnenia.app.widget.PullToRefreshListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONArray;
import org.json.JSONObject;

public class TelneNiaActivityBak extends BaseActivity {

	private Context mContext;
	private AppContext context;

	private ImageView ivPublishTelnenia;
	private ImageView ivTourismAreaSearch;

	/**
	 * Unlike the other two buttons, initView never looks this one up; it relies on the annotation
	 * having filled it before initView calls setEnabled on it.
	 */
	@ViewInject(id = R.id.widget_btn_near)
	private Button widgetBtnNear;
	private Button widgetBtnHot;
	private Button widgetBtnLastest;

	private FinalBitmap fb;
	private Dialog dialog;

	/**
	 * The adapter is built over this same list, and handleLvData changes it in place, so the rows
	 * show after notifyDataSetChanged.
	 */
	private List<Map> telneniaList = new ArrayList<Map>();
	private com.telnenia.app.adapter.TelneniaListviewAdapter telneNiaListAdapter;

	private PullToRefreshListView telneniaListview;
	private View lvTelnenia_footer;
	private TextView lvTelnenia_foot_more;
	private ProgressBar lvTelnenia_foot_progress;
	/**
	 * Running row count that sets the next page index: with 40 rows loaded, the next page is 40 /
	 * 20 + 1 = 3.
	 */
	private int lvTelneniaSumData;

	private View.OnClickListener publishTelneniaListener = new View.OnClickListener() {
		public void onClick(View v) {

			Intent presentIntent = null;

			// Publishing needs a logged-in session with a positive user id; otherwise the login
			// screen opens instead.
			if (context.isLogin() && context.getLoginUid() > 0) {
				presentIntent = new Intent(mContext,
						PublishTelneniaActivity.class);
			} else {
				presentIntent = new Intent(mContext, LoginActivity.class);
			}

			startActivity(presentIntent);
		}
	};

	private View.OnClickListener searchTourismAreaListener = new View.OnClickListener() {
		public void onClick(View v) {

			Intent presentIntent = new Intent(mContext,
					SearchTourismAreaActivity.class);
			startActivity(presentIntent);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_telnenia);

		mContext = this;
		context = (AppContext) getApplication();
		// The image loader is passed to the adapter and has its cache cleared in onDestroy.
		fb = FinalBitmap.create(this);
		fb.configLoadingImage(R.drawable.user_header_default_n);
		dialog = LoadDialog.createLoadingDialog(this, "loading...");

		initView();
		initListView();

		IntentFilter filter = new IntentFilter();
		filter.addAction("com.51jianren.app.action.APP_TELNENIA");
		// The receiver is unregistered in onDestroy; each registration must be matched there.
		registerReceiver(broadcastReceiver, filter);
	}

	private void initView() {

		ivPublishTelnenia = (ImageView) findViewById(R.id.iv_publish_telnenia);
		ivPublishTelnenia.setOnClickListener(publishTelneniaListener);
		ivTourismAreaSearch = (ImageView) findViewById(R.id.iv_tourism_area_search);
		ivTourismAreaSearch.setOnClickListener(searchTourismAreaListener);

		widgetBtnHot = (Button) findViewById(R.id.widget_btn_hot);
		widgetBtnLastest = (Button) findViewById(R.id.widget_btn_lastest);
		// A disabled button marks the selected tab, so the near tab starts as the selected one.
		widgetBtnNear.setEnabled(false);
		widgetBtnNear.setOnClickListener(widgetMenuBtnClick(widgetBtnNear));
		widgetBtnHot.setOnClickListener(widgetMenuBtnClick(widgetBtnHot));
		widgetBtnLastest
				.setOnClickListener(widgetMenuBtnClick(widgetBtnLastest));
	}

	private void initListView() {

		telneNiaListAdapter = new com.telnenia.app.adapter.TelneniaListviewAdapter(
				this, telneniaList, R.layout.activity_telnenia_list_item, fb);

		lvTelnenia_footer = getLayoutInflater().inflate(
				R.layout.listview_footer, null);

		lvTelnenia_foot_more = (TextView) lvTelnenia_footer
				.findViewById(R.id.listview_foot_more);
		lvTelnenia_foot_progress = (ProgressBar) lvTelnenia_footer
				.findViewById(R.id.listview_foot_progress);

		telneniaListview = (PullToRefreshListView) findViewById(R.id.pull_listview);

		telneniaListview.addFooterView(lvTelnenia_footer);
		telneniaListview.setAdapter(telneNiaListAdapter);
		telneniaListview
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						if (position != 0 && view == lvTelnenia_footer)
							return;

					}
				});
		telneniaListview.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Forwarded so the pull-to-refresh header keeps tracking the scroll.
				telneniaListview.onScrollStateChanged(view, scrollState);

				if (telneniaList.isEmpty())
					return;

				// 判断是否滚动到底部
				boolean scrollEnd = false;
				// Any exception while locating the footer is swallowed and leaves scrollEnd false,
				// so no page is loaded.
				try {
					if (view.getPositionForView(lvTelnenia_footer) == view
							.getLastVisiblePosition())
						scrollEnd = true;
				} catch (Exception e) {
				}

				int lvDataState = StringUtils.toInt(telneniaListview.getTag());
				// Setting the tag to 2 before loading stops later scroll stops from starting
				// duplicate requests until loadLvData sets a new state.
				if (scrollEnd && lvDataState == 1) {
					telneniaListview
							.setTag(2);
					lvTelnenia_foot_more.setText(R.string.load_ing);
					lvTelnenia_foot_progress.setVisibility(View.VISIBLE);
					// 当前pageIndex
					int pageIndex = lvTelneniaSumData / 20 + 1;
					// Action 3 appends the page, and the load always goes to the network when one
					// is connected.
					loadTelneniaList(pageIndex, 1, 3);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				telneniaListview.onScroll(view, firstVisibleItem,
						visibleItemCount, totalItemCount);
			}
		});
		telneniaListview.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {

			@Override
			public void onRefresh() {
				// Action 2 reloads page 1 from the network, replaces the rows and reports how many
				// are new.
				loadTelneniaList(1, 1, 2);
			}
		});

		if (telneniaList.isEmpty()) {
			// Action 1 is the first load and reads the cached page 1 when one exists.
			loadTelneniaList(1, 1, 1);
		}
	}

	/**
	 * The clicked button is disabled and the other two enabled, so exactly one tab shows as
	 * selected; no data is reloaded.
	 */
	private View.OnClickListener widgetMenuBtnClick(final Button btn) {

		return new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (btn == widgetBtnNear) {
					widgetBtnNear.setEnabled(false);
				} else
					widgetBtnNear.setEnabled(true);
				if (btn == widgetBtnHot) {
					widgetBtnHot.setEnabled(false);
				} else
					widgetBtnHot.setEnabled(true);
				if (btn == widgetBtnLastest) {
					widgetBtnLastest.setEnabled(false);
				} else
					widgetBtnLastest.setEnabled(true);
			}
		};
	}

	private void loadTelneniaList(final int pageIndex, final int type,
			final int action) {

		doAsync(new CallEarliest<JSONObject>() {

			@Override
			public void onCallEarliest() throws Exception {

				// Show dialog
				dialog.show();
			}
		}, new Callable<JSONObject>() {

			@Override
			public JSONObject call() throws Exception {

				JSONObject resJson = new JSONObject();
				int pageSize = 0;
				List<Map> list = new ArrayList<Map>();

				boolean isRefresh = false;
				// Only action 1 may read the cache while the network is up; refresh and next-page
				// loads skip it.
				if (action == 2 || action == 3)
					isRefresh = true;

				// An OutOfMemoryError leaves resJson without keys; the callback then reads it as a
				// load error.
				try {

					// One cache entry per type and page, e.g. type 1, page 3 gives
					// "jrlist_1_3_20".
					String key = "jrlist_" + type + "_" + pageIndex + "_20";

					// With no network, even a refresh falls back to the cached page.
					if (context.isNetworkConnected()
							&& (!context.isReadDataCache(key) || isRefresh)) {
						Map<String, Object> params = new HashMap<String, Object>();
						params.put("pageIndex", pageIndex);
						params.put("pageSize", 20);

						String newUrl = HttpUtil._MakeURL(mContext,
								URLS.COMPANY_LISTS_URL, params);

						String result = HttpUtil.http_get(newUrl);
						// A null result makes the callback show the "nothing found" toast and then
						// the load error.
						if (StringUtils.isEmpty(result))
							return null;

						JSONObject json = new JSONObject(result);
						String code = json.getString("code");
						if (StringUtils.isEmpty(code)
								|| !code.equals("DB_QUERY_SUCCESS")) {
							// A code other than DB_QUERY_SUCCESS ends the load as null, giving the
							// "nothing found" toast and the load error.
							return null;
						}

						if (code.equals("DB_QUERY_SUCCESS")) {

							String companys = json.getString("companys");
							if (StringUtils.isEmpty(companys))
								return null;

							// The count comes from the server's pageSize field, not from the
							// number of parsed rows; loadLvData compares it with 20.
							pageSize = StringUtils.toInt(json
									.getString("pageSize"));
							JSONArray odata = new JSONArray(companys);
							Gson gson = new Gson();
							for (int i = 0; i < odata.length(); i++) {
								Map map = gson.fromJson(odata.getString(i),
										new HashMap().getClass());
								list.add(map);
							}
							Serializable ser = (Serializable) list;
							// The page is cached only after a successful parse, so failed requests
							// never overwrite a good cached page.
							context.saveObject(ser, key);
						}
					} else {

						list = (List<Map>) context.readObject(key);
						if (list == null) {
							list = new ArrayList<Map>();
						}
						// For cached pages the row count stands in for the server count.
						pageSize = list.size();
					}

					resJson.put("pageSize", pageSize);
					resJson.put("list", list);

				} catch (OutOfMemoryError e) {
				}

				return resJson;
			}
		}, new Callback<JSONObject>() {

			@Override
			public void onCallback(JSONObject result) {

				dialog.dismiss();

				// A null or unreadable result goes on as count -1, the load error, keeping the list.
				int pageSize = -1;
				List<Map> list = new ArrayList<Map>();

				if (result == null) {
					MyToast.Show(mContext, "没有查询到捡人信息", 1000);
				} else {
					try {
						pageSize = StringUtils.toInt(result
								.getString("pageSize"));
						// The list was stored as a Java object, so get returns the same List.
						list = (List<Map>) result.get("list");
					} catch (Exception e) {
					}
				}

				loadLvData(pageSize, list, action);
			}
		});
	}

	private void loadLvData(int count, List<Map> list, int action) {

		com.telnenia.app.adapter.TelneniaListviewAdapter lvAdapter = null;
		TextView lvFootMore = null;
		PullToRefreshListView lstView = null;

		lstView = telneniaListview;
		lvAdapter = telneNiaListAdapter;
		lvFootMore = lvTelnenia_foot_more;

		// A count above 20 matches neither inner branch, leaving the tag and footer text as they
		// were after the rows are merged.
		if (count >= 0) {
			// 数据处理
			handleLvData(count, list, action, 1);

			// Fewer than 20 rows, e.g. 13, means the last page: tag 3 stops scroll loading and the
			// footer says the list is full.
			if (count < 20) {
				lstView.setTag(3);
				lvAdapter.notifyDataSetChanged();
				lvFootMore.setText(R.string.load_full);
			} else if (count == 20) {
				lstView.setTag(1);
				lvAdapter.notifyDataSetChanged();
				lvFootMore.setText(R.string.load_more);
			}
		} else if (count == -1) {
			// 有异常--显示加载出错
			lstView.setTag(1);
			lvFootMore.setText(R.string.load_error);
		}

		// 没有数据的禁止
		if (lvAdapter.getCount() == 0) {
			lstView.setTag(4);
			lvFootMore.setText(R.string.load_empty);
		}

		lvTelnenia_foot_progress.setVisibility(View.GONE);

		// Only refresh actions close the pull header and jump to the top; first and next-page
		// loads leave the position alone.
		if (action == 2) {
			lstView.onRefreshComplete(getString(R.string.pull_to_refresh_update)
					+ new Date().toLocaleString());
			lstView.setSelection(0);
		} else if (action == 4) {
			lstView.onRefreshComplete();
			lstView.setSelection(0);
		}
	}

	/**
	 * Actions 1, 2 and 4 replace the rows; action 3 appends rows whose id is not already present.
	 * Only objtype 1 is handled, and any exception is swallowed, leaving the list as it was at
	 * that point.
	 */
	private void handleLvData(int what, List<Map> odata, int actiontype,
			int objtype) {
		try {

			switch (actiontype) {
			case 1:
			case 2:
			case 4:
				int newdatacount = 0;
				switch (objtype) {
				case 1:
					lvTelneniaSumData = what;
					// 下拉刷新提示新数据数
					if (actiontype == 2) {
						// Counts fetched rows whose id is not in the current list; if 20 arrive
						// and 15 match, the toast reports 5.
						if (telneniaList.size() > 0) {
							for (Map m1 : odata) {
								boolean b = false;
								for (Map m2 : telneniaList) {
									if (String.valueOf(m1.get("id")).equals(
											String.valueOf(m2.get("id")))) {
										b = true;
										break;
									}
								}
								if (!b)
									newdatacount++;
							}
						} else
							newdatacount = what;
					}
					telneniaList.clear();
					telneniaList.addAll(odata);
					break;
				}

				// 下拉刷新提示新数据数
				if (actiontype == 2) {
					if (newdatacount > 0) {
						NewDataToast.makeText(
								this,
								getString(R.string.new_data_toast_message,
										newdatacount),
								context.isAppSound()).show();
					} else {
						NewDataToast.makeText(this,
								getString(R.string.new_data_toast_none), false)
								.show();
					}
				}
				break;
			case 3:
				switch (objtype) {
				case 1:
					// The full count is added even when some rows are skipped as duplicates, so
					// the next page index still advances by a whole page.
					lvTelneniaSumData += what;
					// Ids are compared as strings, so a numeric id matches however it was parsed.
					if (telneniaList.size() > 0) {
						for (Map m1 : odata) {
							boolean b = false;
							for (Map m2 : telneniaList) {
								if (String.valueOf(m1.get("id")).equals(
										String.valueOf(m2.get("id")))) {
									b = true;
									break;
								}
							}
							if (!b)
								telneniaList.add(m1);
						}
					} else {
						telneniaList.addAll(odata);
					}
					break;
				}
				break;
			}

		} catch (Exception e) {
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (fb != null) {
			// Clearing the image cache and dropping the loader frees its bitmaps when the screen
			// closes.
			fb.clearCache();
			fb = null;
		}

		unregisterReceiver(broadcastReceiver);
	}

	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent
					.getStringExtra("action");

			// An "add" broadcast refreshes page 1 the same way a pull-down does.
			if ("add".equals(action)) {
				loadTelneniaList(1, 1, 2);
			}
		}
	};
}
