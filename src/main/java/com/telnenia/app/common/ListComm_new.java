/*
 * Runs a paged pull-to-refresh list on a PullToRefreshListView passed in by the caller: it builds
 * the footer from the given inflater, posts paged requests to api_url and merges the rows into the
 * caller's list. initListView must be called first, with a non-null adapterList, since it sets the
 * views and fields the later calls use and checks that list for emptiness. Data flows from
 * loadList's request through its callback into loadLvData, which merges the rows with handleLvData
 * and then updates the footer text. The list view's tag holds the shared state: 1 more may load, 2
 * loading, 3 all loaded, 4 empty.
 */
package com.telnenia.app.common;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.Gson;
import com.telnenia.app.AppContext;
import com.telnenia.app.R;
import com.telnenia.app.activity.BaseActivity;
import com.telnenia.app.asynctask.CallEarliest;
import com.telnenia.app.asynctask.Callable;
import com.telnenia.app.asynctask.Callback;
import com.telnenia.app.utils.StringUtils;
import com.telnenia.app.widget.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 列表通用类
 */
public class ListComm_new extends BaseActivity {
	/**
	 * Counts loaded rows so a scroll can work out the next page as lvSumData / 20.
	 */
	private int lvSumData;
	private AppContext context;
	private View lvTelnenia_footer;
	private TextView lvTelnenia_foot_more;
	private ProgressBar lvTelnenia_foot_progress;
	private PullToRefreshListView pullListview;
	private BaseAdapter adapter;
	private String api_url;
	private String uniqId;
	private String retListName;
	/**
	 * After initListView this is the caller's own list, edited in place with clear, addAll and add
	 * rather than replaced.
	 */
	private List<Map> dataList = new ArrayList<Map>();
	
	/**
	 * Shared request map; every load writes pageIndex and pageSize into it before posting.
	 */
	Map paramsApi;
	
	public void initListView(final AppContext context, final LayoutInflater inflater, PullToRefreshListView pull_listview, BaseAdapter adapter, List<Map> adapterList,String url, Map param,String uniqId,String retListName) {
		initListView(context, inflater, pull_listview, adapter, null, adapterList, url, param,uniqId,retListName);
	}

	/**
	 * The header, if any, goes in before the footer, and both go in before the adapter is set.
	 * Nothing is fetched here when adapterList already holds rows.
	 */
	public void initListView(final AppContext context, final LayoutInflater inflater, PullToRefreshListView pull_listview, BaseAdapter adapter, View lvTelneniaComment_header,List<Map> adapterList,String url, Map param, String uniqId,String retListName) {
		lvTelnenia_footer = inflater.inflate(R.layout.listview_footer, null);
		lvTelnenia_foot_more = (TextView) lvTelnenia_footer.findViewById(R.id.listview_foot_more);
		lvTelnenia_foot_progress = (ProgressBar) lvTelnenia_footer.findViewById(R.id.listview_foot_progress);
		pullListview = pull_listview;
		if(lvTelneniaComment_header != null) {
			pullListview.addHeaderView(lvTelneniaComment_header);
		}
		pullListview.addFooterView(lvTelnenia_footer);
		pullListview.setAdapter(adapter);
		
		this.context = context;
		this.paramsApi = param;
		this.adapter = adapter;
		this.dataList = adapterList;
		this.api_url = url;
		this.uniqId = uniqId;
		this.retListName = retListName;
		
		pullListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,int position, long id) {
				// 点击头部、底部栏无效
				if (position == 0 || view == lvTelnenia_footer)
					return;
			}
		});

		pullListview.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// 数据为空-不用再处理下面的了
				pullListview.onScrollStateChanged(view, scrollState);
				// Empty data means no load-more, even when the footer is visible.
				if (dataList.isEmpty())
					return;

				// 判断是否滚动到底部
				boolean scrollEnd = false;
				try {
					// The footer being the last visible position marks the bottom; a failed
					// position lookup counts as not at the bottom.
					if (view.getPositionForView(lvTelnenia_footer) == view.getLastVisiblePosition())
						scrollEnd = true;
				} catch (Exception e) {
					scrollEnd = false;
				}

				int lvDataState = StringUtils.toInt(pullListview.getTag());
				// Switching the tag from 1 to 2 before loading keeps later scroll events from
				// asking for the same page twice.
				if (scrollEnd && lvDataState == 1) {
					pullListview.setTag(2);
					lvTelnenia_foot_more.setText(R.string.load_ing);
					lvTelnenia_foot_progress.setVisibility(View.VISIBLE);
					// 当前pageIndex
					int pageIndex = lvSumData / 20;
					loadList(pageIndex, 3);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
				pullListview.onScroll(view, firstVisibleItem, visibleItemCount,totalItemCount);
			}
		});

		pullListview.setOnRefreshListener(new PullToRefreshListView.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// A pull refresh re-requests page 1 with action 2, replacing the rows.
				loadList(1, 2);
			}
		});
		//第一次进来，初始化
		if (dataList.isEmpty()) {
			loadList(1, 1);
		}
	}
	
	/**
	 * Actions: 1 first load, 2 pull refresh, 3 load-more, 4 plain refresh. The callable returns a
	 * JSONObject holding pageSize and list, or null on failure; the callback reads that shape.
	 */
	public void loadList(final int pageIndex, final int action) {
		// 异步加载
		this.doAsync(new CallEarliest<JSONObject>() {
			@Override
			public void onCallEarliest() throws Exception {
				
			}
			
		}, new Callable<JSONObject>() {
			@Override
			public JSONObject call() throws Exception {
				JSONObject resJson = new JSONObject();
				int pageSize = 0;
				List<Map> list = new ArrayList<Map>();
				if(action == 2) {
				} else if(action == 3) {
				}
				
				try {
					// The page size sent is always 20, which matches the thresholds in loadLvData.
					paramsApi.put("pageIndex", pageIndex);
					paramsApi.put("pageSize", 20);
					HttpUtil.getCurVersion(context,paramsApi);
					String result = HttpUtil.post(context,api_url,paramsApi);
					if (StringUtils.isEmpty(result)){
						resJson = null;
					}else{
						JSONObject json = new JSONObject(result);
						String code = json.getString("code");
						// Any code but DB_QUERY_SUCCESS, like an empty body above, yields null and
						// so a load error.
						if(!StringUtils.isEmpty(code) && code.equals("DB_QUERY_SUCCESS")) {
							if(code.equals("DB_QUERY_SUCCESS")) {
								String retList = json.getString(retListName);
								if (StringUtils.isEmpty(retList))
									return null;
								pageSize = StringUtils.toInt(json.getString("pageSize"));
								JSONArray odata = new JSONArray(retList);
								Gson gson = new Gson();
								for (int i = 0; i < odata.length(); i++) {
									// Gson turns each array element into a HashMap row, whose
									// uniqId value is compared later.
									Map map = gson.fromJson(odata.getString(i),new HashMap().getClass());
									list.add(map);
								}
							}
							resJson.put("pageSize", pageSize);
							resJson.put("list", list);
						} else {
							resJson = null;
						}
					}
				} catch (OutOfMemoryError e) {
				}
				// Only OutOfMemoryError is caught; in that case the reply built so far is
				// returned.
				return resJson;
			}
		}, new Callback<JSONObject>() {
			@Override
			public void onCallback(JSONObject result) {
				int pageSize = -1;
				List<Map> list = new ArrayList<Map>();
				// A null or unreadable result goes on as count -1, which loadLvData shows as a load
				// error, keeping the rows and letting the footer load again.
				if (result != null){
					try {
						pageSize = StringUtils.toInt(result.getString("pageSize"));
						list = (List<Map>) result.get("list");
					} catch (Exception e) {
					}
				}
				loadLvData(pageSize, list, action);
			}
		});
	}
	
	private void loadLvData(int count, List<Map> list, int action) {
		// 更新数据集合
		if (count >= 0){
			// Below 20 rows ends paging (state 3); exactly 20 allows another page (state 1); more
			// than 20 leaves the tag and text as they were.
			handleLvData(count, list,action, 1);
			if (count < 20) { // 数据全部加载完毕
				pullListview.setTag(3);
				adapter.notifyDataSetChanged();
				lvTelnenia_foot_more.setText(R.string.load_full);
			} else if (count == 20) { // 表示也许还有更多数据
				pullListview.setTag(1);
				adapter.notifyDataSetChanged();
				lvTelnenia_foot_more.setText(R.string.load_more);
			}
		}else if (count == -1) { // 数据加载异常
			// Resetting to 1 lets the same page be retried from the footer.
			pullListview.setTag(1);
			lvTelnenia_foot_more.setText(R.string.load_error);
		}

		// 没有数据的时候显示
		if (adapter.getCount() == 0) {
			// An empty adapter always ends in state 4, overriding the states above, and load-more
			// stops.
			pullListview.setTag(4);
			lvTelnenia_foot_more.setText(R.string.load_empty);
		}
		lvTelnenia_foot_progress.setVisibility(View.GONE);

		// 数据更新后确定显示位置
		if (action == 2) {
			// The progress bar is already hidden here. A pull refresh closes the header with the
			// update text and the current local time, and returns to the top.
			pullListview.onRefreshComplete(context.getString(R.string.pull_to_refresh_update) + new Date().toLocaleString());
			pullListview.setSelection(0);
		} else if (action == 4) {
			pullListview.onRefreshComplete();
			pullListview.setSelection(0);
		}
	}

	@SuppressWarnings("unchecked")
	private void handleLvData(int what, List<Map> odata, int actiontype, int objtype) {
		try {
			// Cases 1, 2 and 4 fall through into case 3, since the inner break exits only the
			// inner switch. After the replace, every incoming row is already present, so none is
			// appended, but lvSumData is added to once more: 20 becomes 40.
			switch (actiontype) {
			case 1: // 최초적 데이터 조회
				// 数据最初状态-直接替换
			case 2: // 表示刷新数据
				// 有返回数据时直接更新数据
			case 4: // 表示下拉刷新数据
				// 获取新加载的数据量，刷新后同种数据的新加载量只是刷新的一部分
				int newdatacount = 0;

				switch (objtype) {
				case 1:
					// The loop below tallies rows whose uniqId, compared as strings, is not yet
					// listed.
					lvSumData = what;
					if (actiontype == 2 && dataList.size() > 0) {
						for (Map m1 : odata) {
							boolean b = false;
							for (Map m2 : dataList) {
								if (String.valueOf(m1.get(uniqId)).equals(String.valueOf(m2.get(uniqId)))) {
									b = true;
									break;
								}
							}
							if (!b)
								newdatacount++;
						}
					}
					dataList.clear();
					dataList.addAll(odata);
					break;
				}
			case 3: // 表示加载更多数据
				// 累加数据，跳过已有的数据
				switch (objtype) {
				case 1:
					// Only rows with an unseen uniqId are appended. Existing ids 1–20 and incoming
					// ids 18–24 add ids 21–24.
					lvSumData += what;
					if (dataList.size() > 0) {
						for (Map m1 : odata) {
							boolean b = false;
							for (Map m2 : dataList) {
								if (String.valueOf(m1.get(uniqId)).equals(String.valueOf(m2.get(uniqId)))) {
									b = true;
									break;
								}
							}
							if (!b)
								dataList.add(m1);
						}
					} else {
						dataList.addAll(odata);
					}
					break;
				}
			}
		} catch (Exception e) {
		}
	}
	
	public void setVisibility(int visibility){
		pullListview.setVisibility(visibility);
	}
	
	/**
	 * Takes effect on the next loadList, which adds pageIndex and pageSize to this map.
	 */
	public void setParamsApi(Map paramsApi){
		this.paramsApi = paramsApi;
	}
}
