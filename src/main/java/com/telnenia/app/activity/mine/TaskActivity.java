/*
 * Shows a list of tasks with their gold and experience rewards, fetched from the server when the
 * screen is created. onCreate sets the title and back button, then loadList posts to
 * URLS.TASK_HELP_URL through AppContext. The callback parses the reply's list into maps and
 * appends them to listItems, and only after that builds a TaskListviewAdapter over that same list
 * and installs it. The adapter binds each map's name, gold, experience and remark to a recycled
 * row, hiding zero values. Analytics sessions are opened in onResume and closed in onPause.
 */
package com.telnenia.app.activity.mine;

import android.annotation.SuppressLint;
import android.app.ListActivity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.telnenia.app.AppContext;
import com.telnenia.app.R;
import com.telnenia.app.asynctask.Callback;
import com.telnenia.app.common.URLS;
import com.telnenia.app.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** 
 * 任务帮助界面
 * 
 **/ 

public class TaskActivity extends ListActivity implements View.OnClickListener {

	/**
	 * Rows parsed from the server reply; the adapter is given this same list instance, so items
	 * appended here are the ones it shows.
	 */
	private ArrayList<Map> listItems = new ArrayList<Map>();
	private TaskListviewAdapter listItemAdapter;
	private AppContext appContext;// 全局Context
	private LinearLayout ui_back;

	private Context mContext;
	private TextView txtHeadTitle;
	private LinearLayout ll_back;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_task); 
		mContext = this;
		// The cast assumes the application object is an AppContext; postWebService comes from it.
		appContext = (AppContext) getApplicationContext();
		txtHeadTitle=((TextView) findViewById(R.id.txtHeadTitle));
		ll_back=((LinearLayout)findViewById(R.id.ll_back));
		
		txtHeadTitle.setText("做任务 赚金币");
		
		ll_back.setOnClickListener(this);
		initListView();
	}

	/**
	 * 初始化列表
	 * 
	 */
	private void initListView() {  
		loadList();
	}

	// 加载任务列表
	public void loadList() { 
		
		// Runs when postWebService delivers the reply; only the code "DB_QUERY_SUCCESS" fills the
		// list, and any other code leaves the screen with no rows and no message.
		Callback<JSONObject> callback = new Callback<JSONObject>() {

			@Override
			public void onCallback(JSONObject result) {
				try {
					// Missing or JSON-null keys become empty strings, so the comparison below
					// fails quietly instead of throwing.
					String code = result.isNull("code") ? "" : result
							.getString("code");

					String msg = result.isNull("msg") ? "" : result
							.getString("msg");

					if ("DB_QUERY_SUCCESS".equals(code)) {

						// getString returns the value's JSON text whether "list" holds a string or
						// an array, and that text is parsed again as an array; a missing key
						// throws JSONException, caught below.
						String retList = result.getString("list");
						JSONArray odata = new JSONArray(retList);
						Gson gson = new Gson();
						for (int i = 0; i < odata.length(); i++) {
							// Each element's text is read by Gson into a raw HashMap, so numeric
							// fields come back as Doubles; for example gold 10 arrives as 10.0,
							// and its text "10.0" is what the adapter hands to getReplaceStr.
							Map task = gson.fromJson(odata.getString(i),
									new HashMap().getClass());
							listItems.add(task);
						}

						// listItems is never cleared, so calling loadList again appends the new
						// items after the old ones and installs a fresh adapter over the combined
						// list.
						listItemAdapter = new TaskListviewAdapter(mContext,
								listItems, R.layout.activity_task_list_item);
						setListAdapter(listItemAdapter);
 
					}
				} catch (JSONException e) {
					// A parse error only logs; maps added before the error stay in listItems, but
					// no adapter is installed because setListAdapter comes after the loop.
					e.printStackTrace();
				}

			} 
		};

		// Empty parameter map, so the request carries no fields.
		Map<String, Object> params = new HashMap<String, Object>();
		appContext.postWebService(mContext, callback, null,
				URLS.TASK_HELP_URL, params); 

	}

	/**
	 * Inner adapter that binds each task map to one row; it reads the list it was given rather
	 * than a copy.
	 */
	public class TaskListviewAdapter extends BaseAdapter {
		private Context context;
		private LayoutInflater listContainer;
		private int itemViewResource;
		private List<Map> data;

		public TaskListviewAdapter(Context context, List<Map> data,
				int resource) {
			this.context = context;
			listContainer = LayoutInflater.from(context);
			this.itemViewResource = resource;
			this.data = data;
		}

		@Override
		public int getCount() { 

			// A null list counts as zero rows.
			return null != data ? data.size() : 0;
		}

		@Override
		public Object getItem(int position) {

			return data.get(position);
		}

		@Override
		public long getItemId(int position) {

			return 0;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// Holder pattern: the four TextViews are looked up once per inflated row and kept in
			// its tag, so reused rows skip findViewById.
			TaskItemView cache = null;
			if (convertView == null) {
				convertView = listContainer.inflate(itemViewResource, null);
				cache = new TaskItemView();
				cache.name = (TextView) convertView.findViewById(R.id.name);
				cache.gold = (TextView) convertView.findViewById(R.id.gold);
				cache.experience = (TextView) convertView.findViewById(R.id.experience);
				cache.remark = (TextView) convertView.findViewById(R.id.remark);
 
				convertView.setTag(cache);
			} else {

				cache = (TaskItemView) convertView.getTag();
			}

			Map task = data.get(position);
			String name = String.valueOf(task.get("name"));
			// Unlike name and remark, gold and experience call toString directly; String.valueOf
			// turns a missing name into the text "null".
			String gold = StringUtils.getReplaceStr(task.get("gold").toString());
			String experience = StringUtils.getReplaceStr(task.get("experience").toString());
			String remark = String.valueOf(task.get("remark")); 
			
			cache.name.setText(name);
			cache.gold.setText("金币 " + gold);
			cache.experience.setText("经验 " +experience);
			cache.remark.setText(remark);
 
			// Each bind shows or hides these views, so a recycled row does not keep the last
			// item's fields.
			if (!"0".equals(gold)) {
				cache.gold.setVisibility(View.VISIBLE);
			} else {
				cache.gold.setVisibility(View.GONE);
			}
			// The check runs on the text after getReplaceStr, so only a result of exactly "0"
			// hides the field.
			if (!"0".equals(experience)) {
				cache.experience.setVisibility(View.VISIBLE);
			} else {
				cache.experience.setVisibility(View.GONE);
			}
			if (!StringUtils.isEmpty(remark)) {
				cache.remark.setVisibility(View.VISIBLE);
			} else {
				cache.remark.setVisibility(View.GONE);
			}
			
			return convertView;
		}

		private class TaskItemView { 

			private TextView name;
			private TextView gold;
			private TextView experience;
			private TextView remark; 
		}

	}


	@Override
	public void onClick(View v) {
		// Only the back bar is registered with this listener in onCreate; tapping it closes the
		// screen.
		int viewId = v.getId();
		switch (viewId) { 
		case R.id.ll_back:
			this.finish();
			break;
		}	
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Paired with the call in onPause so the analytics session spans the time the screen is in
		// the foreground.
		MobclickAgent.onResume(this);
		
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}


}
