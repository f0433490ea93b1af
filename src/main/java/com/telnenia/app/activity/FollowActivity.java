/*
 * Shows the follow list or the fan list of one user and lets the viewer follow or unfollow people
 * from its rows. onCreate reads uid, type and nickname from the intent, then runs initWidget,
 * which highlights the starting tab without loading, and then initListView, which builds the
 * shared params map and hands the adapter, followList and the list URL to ListComm. A tap on a
 * header calls menuClick with true, which writes the new type into that same params map and
 * reloads through listComm. Row buttons go to one FollowClickListener, which flips the row's state
 * at once and sends the request in the background.
 */
package com.telnenia.app.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telnenia.app.AppContext;
import com.telnenia.app.R;
import com.telnenia.app.adapter.FollowListviewAdapter;
import com.telnenia.app.asynctask.CallEarliest;
import com.telnenia.app.asynctask.Callable;
import com.telnenia.app.asynctask.Callback;
import com.telnenia.app.common.HttpUtil;
import com.telnenia.app.common.ListComm;
import com.telnenia.app.common.MyToast;
import com.telnenia.app.common.URLS;
import com.telnenia.app.utils.StringUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONObject;

//关注与粉丝列表页面
public class FollowActivity extends BaseActivity implements View.OnClickListener{
	
	/**
	 * Header and back views bound from activity_follow by their ids; initWidget attaches this
	 * activity as their click listener.
	 */
	@ViewInject(id = R.id.ll_back)
	private LinearLayout ll_back;
	@ViewInject(id = R.id.ll_follow_heard)
	private LinearLayout ll_follow_heard;
	@ViewInject(id = R.id.ll_fans_heard)
	private LinearLayout ll_fans_heard;
	@ViewInject(id = R.id.tv_follow_heard)
	private TextView tv_follow_heard;
	@ViewInject(id = R.id.tv_fans_heard)
	private TextView tv_fans_heard;
	
	private AppContext context;
	private FinalBitmap fb;
	/**
	 * Id of the user whose list is shown; initWidget compares it with the login uid to label the
	 * headers, so it must not be null.
	 */
	private String uid;
	/**
	 * 关注类型 0为关注 1为粉丝
	 */
	private int follow_type;
	/**
	 * Read from the intent but always replaced in initWidget by "TA" or "我".
	 */
	private String nickname;
	
	private FollowListviewAdapter followListAdapter;
	/**
	 * The same list object is passed to both the adapter and ListComm, so both work on one set of
	 * rows.
	 */
	private List<Map> followList = new ArrayList<Map>();
	
	/**
	 * listComm and params exist only after initListView has run; menuClick with is_header_click
	 * true uses both.
	 */
	ListComm listComm;
	Map params;
	
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_follow);
			Intent intent = getIntent();
			uid = intent.getStringExtra("uid");
			// A missing type extra gives 0, so the follow tab is shown.
			follow_type = intent.getIntExtra("type", 0);
			nickname = intent.getStringExtra("nickname");
			context = (AppContext) getApplication();
			fb = FinalBitmap.create(this);
			fb.configLoadingImage(R.drawable.user_header_default_n);
			// initWidget may run before initListView only because it calls menuClick with false,
			// which leaves the still-null params and listComm alone.
			initWidget();
			initListView();
		}
	
	
	//初始化元素
	public void initWidget(){
		//初始化状态
		menuClick(follow_type, false);
		//添加监听器
		ll_follow_heard.setOnClickListener(this);
		ll_fans_heard.setOnClickListener(this);
		ll_back.setOnClickListener(this);
		
		nickname = "TA";
		// getLoginUid()+"" makes a string of the login id, so equals can compare it with uid; a
		// match labels the headers 我的关注 and 我的粉丝, any other user gets TA.
		if(uid.equals(context.getLoginUid()+""))
			nickname = "我";
		
		tv_follow_heard.setText(nickname+"的关注");
		tv_fans_heard.setText(nickname+"的粉丝");
	}
	
	//ListView点击事件
	public class FollowClickListener implements View.OnClickListener{
	
 
	    
	    public FollowClickListener(){ 
	  
	    } 

		@SuppressWarnings("unchecked")
		@Override
		public void onClick(View v) {
			// A visitor who is not logged in is sent to LoginActivity, and the row is not changed.
			if(!context.isLogin()){
				Intent intent = new Intent(FollowActivity.this,LoginActivity.class);
				startActivity(intent);
				return;
			}
			// The tag is a map holding ta_uid, the row's followBtn and its data map. The button
			// and data are changed in place before the request is sent, so the row shows the new
			// state at once; a failed request puts the old state back.
			Map<String,Object> map = (Map<String, Object>) v.getTag();
			final String ta_uid = map.get("ta_uid").toString();
			Button followBtn = (Button) map.get("followBtn");
			final Map<String,Object> followMap = (Map<String, Object>) map.get("data");
			// is_follow may be a server value or the Integer 0/1 put below. toString makes both
			// compare as "0"/"1". This click's own copy keeps the state before the click.
			final String is_follow = followMap.get("is_follow").toString();  
			// Example: is_follow "0" stores 1 and shows 已关注 in white; the request then goes to
			// FOLLOW_URL, because the local copy still holds "0".
			if("0".equals(is_follow)){
				followMap.put("is_follow", 1);
				followBtn.setText("已关注");
				followBtn.setTextColor(Color.parseColor("#FFFFFF"));
			}else{
				followMap.put("is_follow", 0);
				followBtn.setText("加关注");
				followBtn.setTextColor(Color.parseColor("#1CADEC"));
			}
			// The earliest step does nothing; call runs on the background side and its result
			// reaches onCallback.
			doAsync(new CallEarliest<JSONObject>() {

				@Override
				public void onCallEarliest() throws Exception {
					
				}
			}, new Callable<JSONObject>() {

				@Override
				public JSONObject call() throws Exception {
					
					try{
						if(context.isNetworkConnected()){
							Map<String,Object> params = new HashMap<String,Object>();
							params.put("ta_uid", ta_uid);
							params.put("my_uid", context.getLoginUid());
							String url;
							if("1".equals(is_follow)){
								//已关注 操作应该是取消关注
								url = URLS.FOLLOW_DELETE_URL;
							}else{
								url = URLS.FOLLOW_URL;
							}
							url = HttpUtil._MakeURL(FollowActivity.this, url, params);
							String responseStr = HttpUtil.http_get(url);
							if(StringUtils.isEmpty(responseStr))
								return null;
							JSONObject jObject = new JSONObject(responseStr);
							String code = jObject.getString("code");
							// Only these two codes count as success. An empty body, another code,
							// no network or an OutOfMemoryError all yield null, the 关注失败 toast and
							// the old state back.
							return "FOLLOW_SUCCESS".equals(code) || "DELETE_FOLLOW_SUCCESS".equals(code) ? jObject:null ;
						}
					}catch(OutOfMemoryError  e){
					}
					return null;
				}
			},
			new Callback<JSONObject>(){
				@Override
				public void onCallback(JSONObject result) {
					// A null result writes the pre-click string back into the row map, and
					// notifyDataSetChanged redraws the button from it. On success nothing is done,
					// since the button already shows the new state.
					if(result == null) {
						MyToast.Show(FollowActivity.this, "关注失败", 1000);
						followMap.put("is_follow", is_follow);
						followListAdapter.notifyDataSetChanged();
					}
				}
			});
		}
	}
	
	
	//初始化菜单点击.
	public void menuClick(int f_type,boolean is_header_click){
		// Both headers are first reset to their rounded backgrounds and white text. Then only the
		// chosen one is filled white with green text. An f_type other than 0 or 1 leaves both
		// reset.
		ll_follow_heard.setBackgroundResource(R.drawable.widget_linearlayout_round_left);
		tv_follow_heard.setTextColor(Color.rgb(255, 255, 255));
		ll_fans_heard.setBackgroundResource(R.drawable.widget_linearlayout_round_right);
		tv_fans_heard.setTextColor(Color.rgb(255, 255, 255));
		if(f_type == 0){
			//关注
			ll_follow_heard.setBackgroundColor(Color.rgb(255, 255, 255));
			tv_follow_heard.setTextColor(Color.rgb(51, 204, 183));
		}else if(f_type == 1){
			//粉丝
			ll_fans_heard.setBackgroundColor(Color.rgb(255, 255, 255));
			tv_fans_heard.setTextColor(Color.rgb(51, 204, 183));
		}
		if(is_header_click){
			// Overwrites type in the map ListComm already holds, then passes it again and reloads.
			// Tapping the tab that is already shown reloads it as well.
			params.put("type", f_type);
			listComm.setParamsApi(params);
			listComm.loadList(1, 2);
		}
	}
 
	
	//初始化listView	
	public void initListView(){
		followListAdapter = new FollowListviewAdapter(this,
				followList, R.layout.activity_follow_list_item, fb,
				new FollowClickListener());
		
		//请求数据start		
		params = new HashMap();
		params.put("uid", uid);
		params.put("do_uid", context.getLoginUid());
		params.put("type", follow_type);
		listComm = new ListComm();
		listComm.initListView(context, this, followListAdapter, followList, URLS.FOLLOW_FANS_LIST_URL, params, "fid", "followlist");
		//请求数据end
	}
	
	@Override
	public void onClick(View v) {
		// Back closes the page. Each header selects its tab, 0 for follows and 1 for fans, and
		// reloads it.
		switch (v.getId()) {
			case R.id.ll_back:	
				this.finish();
				break;
			case R.id.ll_follow_heard:
				menuClick(0,true);
				break;
			case R.id.ll_fans_heard:
				menuClick(1,true);
				break;
		}
	}
}
