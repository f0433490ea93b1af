/*
 * Shows a pull-to-refresh list of posts loaded from URLS.COMPANY_LISTS_URL through ListComm_new,
 * with three header tabs that each set the "type" request parameter and reload the list. When the
 * activity is started with a non-empty "uid" extra, it shows a per-user header, adds type 3 and,
 * if that uid is the logged-in user's, gives the adapter a delete listener. A delete goes through
 * a confirm dialog, then a background GET to COMPANY_DEL_URL, and on success removes the row and
 * refreshes the adapter. The params map is shared with listComm and is changed in place before
 * each reload, and an "add" broadcast also triggers a reload.
 */
package com.telnenia.app.activity.telnenia;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telnenia.app.AppContext;
import com.telnenia.app.R;
import com.telnenia.app.activity.BaseActivity;
import com.telnenia.app.activity.LoginActivity;
import com.telnenia.app.activity.SearchTourismAreaActivity;
import com.telnenia.app.adapter.TelneniaListviewAdapter;
import com.telnenia.app.asynctask.CallEarliest;
import com.telnenia.app.asynctask.Callable;
import com.telnenia.app.asynctask.Callback;
import com.telnenia.app.common.HttpUtil;
import com.telnenia.app.common.ListComm_new;
import com.telnenia.app.common.MyToast;
import com.telnenia.app.common.URLS;
import com.telnenia.app.utils.StringUtils;
import com.telnenia.app.widget.PullToRefreshListView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONException;
import org.json.JSONObject;

public class TelneNiaActivity extends BaseActivity implements OnClickListener{
	private AppContext appContext;// 全局Context
	private ImageView ivPublishTelnenia;
	private ImageView ivTourismAreaSearch;
	private PullToRefreshListView pullListview;
	private FinalBitmap fb;
	
	@ViewInject(id = R.id.ll_back)
	private LinearLayout ll_back;
	
	@ViewInject(id = R.id.txtHeadTitle)
	private TextView txtHeadTitle;
	
	/**
	 * id, collDataList and currentp carry the pending delete from DelCompanylickListener, which
	 * fills them from the row tag, to the async task and callback in DelCompanylickListener2.
	 */
	public String id;//用于删除操作的Id
	public List<Map> collDataList;//LV集合数据
	public int currentp;//LV当前position
	/**
	 * Comes from the "uid" intent extra; when it is null or empty the screen lists all posts,
	 * otherwise only that user's posts.
	 */
	private String uid;
	private String nickname;
	
	@ViewInject(id = R.id.jr_header)
	private LinearLayout jr_header;
	
	@ViewInject(id = R.id.jr_comm_header)
	private LinearLayout jr_comm_header;
	
	@ViewInject(id = R.id.widget_btn_near)
	private Button widgetBtnNear;

	/**
	 * Unlike the injected fields, these two buttons are looked up by hand in initView.
	 */
	private Button widgetBtnHot;
	private Button widgetBtnLastest;

	@ViewInject(id = R.id.ll_hot_heard)
	private LinearLayout ll_hot_heard;
	
	@ViewInject(id = R.id.tv_hot_heard)
	private TextView tv_hot_heard;
	
	@ViewInject(id = R.id.ll_near_heard)
	private LinearLayout ll_near_heard;
	
	@ViewInject(id = R.id.tv_near_heard)
	private TextView tv_near_heard;

	@ViewInject(id = R.id.ll_new_heard)
	private LinearLayout ll_new_heard;
	
	@ViewInject(id = R.id.tv_new_heard)
	private TextView tv_new_heard;
	
	/**
	 * The same list instance is handed to both the adapter and listComm, so rows loaded by
	 * listComm show up through the adapter.
	 */
	private List<Map> telneniaList = new ArrayList<Map>();
	private TelneniaListviewAdapter telneNiaListAdapter;
	/**
	 * Request parameters for the list; listComm gets this map in initListView, and menuClick hands
	 * it over again through setParamsApi.
	 */
	private Map<String, Object> params = new HashMap<String, Object>();
	
	private Context mContext;

	ListComm_new listComm;
	
	//点击发布捡人
    private OnClickListener publishTelneniaListener = new OnClickListener() {
        public void onClick(View v) {
        	Intent intent;
    		// Both a login flag and a positive uid are needed to publish; otherwise the user is
    		// sent to the login screen first.
    		if(appContext.isLogin()&&appContext.getLoginUid()>0){
    			intent = new Intent(mContext,PublishTelneniaActivity.class);
    		}else{
    			intent = new Intent(mContext,LoginActivity.class);
    		}
        	startActivity(intent);
        }
    };
	
	//点击搜索旅游区
    private OnClickListener searchTourismAreaListener = new OnClickListener() {
        public void onClick(View v) {
        	Intent intent;
        	intent = new Intent(mContext,SearchTourismAreaActivity.class);
        	startActivity(intent);
        }
    };
    @Override
	protected void onCreate(Bundle savedInstanceState){
	    super.onCreate(savedInstanceState);
	    this.setContentView(R.layout.activity_telnenia);
	    mContext = this;
	    appContext = (AppContext) getApplication();
	    fb = FinalBitmap.create(this);
	    
	    Intent intent = getIntent();
	    this.uid = intent.getStringExtra("uid");
	    this.nickname = intent.getStringExtra("nickname");
	    
	    // initView must run first because it looks up pullListview, which initListView passes to
	    // listComm.
	    initView();
	    initListView();
	    IntentFilter filter = new IntentFilter();
	    filter.addAction("com.51jianren.app.action.APP_TELNENIA");
	    // Paired with unregisterReceiver in onDestroy.
	    registerReceiver(broadcastReceiver, filter); // 注册监听函数 
		}
    /**
     * 广播监听接口
     */
    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {  
        @Override  
        public void onReceive(Context context, final Intent intent) {
        	String action = intent.getStringExtra("action");
        	if("add".equals(action)){
        		// Only intents whose "action" extra is "add" reload the list; any other value is
        		// ignored.
        		listComm.loadList(1,2);
        	}
        }  
    };  
	
	public void initListView(){
		// The string uid is compared with the numeric login uid turned into text, e.g. uid "42"
		// and getLoginUid() 42 give "42", so the owner gets the adapter variant with flag 1 and a
		// delete listener.
		if(!StringUtils.isEmpty(this.uid)&&this.uid.equals(appContext.getLoginUid()+"")){
			this.telneNiaListAdapter = new TelneniaListviewAdapter(this,telneniaList,R.layout.activity_telnenia_list_item,fb,1, new DelCompanylickListener());
		}else{
			this.telneNiaListAdapter = new TelneniaListviewAdapter(this,telneniaList,R.layout.activity_telnenia_list_item,fb);
		}
		
		if(!StringUtils.isEmpty(this.uid)){
			// Per-user mode starts with type 3; a later tab click in menuClick overwrites it.
			params.put("type", 3);
		}
		// The "uid" key is put even when uid is null, since HashMap accepts null values.
		params.put("uid", this.uid);
		
		listComm = new ListComm_new();
		listComm.initListView(appContext, getLayoutInflater(), pullListview,this.telneNiaListAdapter,this.telneniaList,URLS.COMPANY_LISTS_URL,params,"id","companys");
	}
	
	private void initView(){
		pullListview = (PullToRefreshListView)findViewById(R.id.pull_listview); 
		ivPublishTelnenia = (ImageView)findViewById(R.id.iv_publish_telnenia);
		ivPublishTelnenia.setOnClickListener(this.publishTelneniaListener);
		ivTourismAreaSearch = (ImageView)findViewById(R.id.iv_tourism_area_search);
		ivTourismAreaSearch.setOnClickListener(this.searchTourismAreaListener);
		
		this.widgetBtnHot = (Button) findViewById(R.id.widget_btn_hot);
		this.widgetBtnLastest = (Button) findViewById(R.id.widget_btn_lastest);
		initSeeUserTelnenia();
		
		// The hot tab starts out styled as selected: white background and teal text, the same
		// style menuClick(1) applies.
		ll_hot_heard.setBackgroundColor(Color.rgb(255, 255, 255));
		tv_hot_heard.setTextColor(Color.rgb(51, 204, 183));
		
		this.ll_hot_heard.setOnClickListener(this);
		this.ll_near_heard.setOnClickListener(this);
		this.ll_new_heard.setOnClickListener(this);
	}
	
	/**查看用户的捡人
	 */
	public void initSeeUserTelnenia() {
		if (!StringUtils.isEmpty(this.uid)) {
			this.jr_header.setVisibility(View.GONE);
			this.jr_comm_header.setVisibility(View.VISIBLE);
			// When viewing your own posts the name becomes "我" (me), so the title reads "我的捡人".
			if (this.uid.equals(appContext.getLoginUid()+"")) {
				this.nickname = "我";
			}
			txtHeadTitle.setText(this.nickname + "的捡人");
			// The back button only gets a listener in per-user mode, where its header is visible.
			this.ll_back.setOnClickListener(this);
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			this.finish();
			break;
		case R.id.ll_hot_heard:
			this.menuClick(1);
			break;
		case R.id.ll_near_heard:
			this.menuClick(2);
			break;
		case R.id.ll_new_heard:
			this.menuClick(3);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Every tab is first reset to its unselected look, then the chosen one is highlighted; e.g.
	 * cat 2 turns the near tab white with teal text, stores type 2 and reloads. A cat outside 1 to
	 * 3 leaves all tabs unselected but is still stored as type.
	 */
	public void menuClick(int cat){
		ll_hot_heard.setBackgroundResource(R.drawable.widget_linearlayout_round_left);
		tv_hot_heard.setTextColor(Color.rgb(255, 255, 255));
		ll_near_heard.setBackgroundColor(Color.rgb(51, 204, 183));
		tv_near_heard.setTextColor(Color.rgb(255, 255, 255));
		ll_new_heard.setBackgroundResource(R.drawable.widget_linearlayout_round_right);
		tv_new_heard.setTextColor(Color.rgb(255, 255, 255));
		
		if(cat==1){
			ll_hot_heard.setBackgroundColor(Color.rgb(255, 255, 255));
			tv_hot_heard.setTextColor(Color.rgb(51, 204, 183));
		}else if(cat==2){
			ll_near_heard.setBackgroundColor(Color.rgb(255, 255, 255));
			tv_near_heard.setTextColor(Color.rgb(51, 204, 183));
		}else if(cat==3){
			ll_new_heard.setBackgroundColor(Color.rgb(255, 255, 255));
			tv_new_heard.setTextColor(Color.rgb(51, 204, 183));
		}
		params.put("type", cat);
		this.listComm.setParamsApi(params);
		this.listComm.loadList(1,2);
	}

	/**
	 * Builds a listener that disables the tapped button and enables the other two, then stores cat
	 * as the type and reloads like menuClick.
	 */
	private OnClickListener widgetMenuBtnClick(final Button btn,final int cat) {
		return new OnClickListener() {
			public void onClick(View v) {
				if (btn == widgetBtnNear) {
					widgetBtnNear.setEnabled(false);
				} else {
					widgetBtnNear.setEnabled(true);
				}

				if (btn == widgetBtnHot) {
					widgetBtnHot.setEnabled(false);
				} else {
					widgetBtnHot.setEnabled(true);
				}

				if (btn == widgetBtnLastest) {
					widgetBtnLastest.setEnabled(false);
				} else {
					widgetBtnLastest.setEnabled(true);
				}
				params.put("type", cat);
				listComm.setParamsApi(params);
				listComm.loadList(1,2);
			}
		};
	}
	
    
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// fb is cleared and nulled once; the null check stops a second clear.
		if (fb != null) {
			fb.clearCache();
			fb = null;
		}
		unregisterReceiver(broadcastReceiver);//取消侦听   
	}

    public class DelCompanylickListener implements OnClickListener{
		public void onClick(View v) {
			if(!appContext.isLogin()){
				startActivity(new Intent(TelneNiaActivity.this,LoginActivity.class));
			}else{
				// The row view's tag must be a Map with "id", "data" (the row list) and "currentp"
				// (a numeric string index), else a cast or parse error is thrown here.
				Map collMap = (Map)v.getTag();
				id = StringUtils.getReplaceStr(collMap.get("id").toString());
				collDataList = (List<Map>)collMap.get("data");
				currentp = Integer.parseInt(collMap.get("currentp").toString());
				// Only the positive button starts the delete; cancel just closes the dialog.
				new AlertDialog.Builder(TelneNiaActivity.this).setMessage("确定要删除该条捡人吗?")
					.setPositiveButton("确定", new DelCompanylickListener2()).setNegativeButton("取消", null).show();
			}
		}
	}
    
	public class DelCompanylickListener2 implements DialogInterface.OnClickListener{
		public void onClick(DialogInterface arg0, int arg1) {
			doAsync(
	        		new CallEarliest<JSONObject>() {
						@Override
						public void onCallEarliest() throws Exception {}
	        		},
	        		new Callable<JSONObject>() {
				        @Override
				        public JSONObject call() throws Exception {
				        	try {
				    			// With no network the task falls through to return null, so the
				    			// callback shows the failure toast.
				    			if (appContext.isNetworkConnected()) {
				    				Map<String,Object> params = new HashMap<String,Object>();
				    				params.put("id", id);
				    				// The logged-in uid is sent with the post id.
				    				params.put("uid", appContext.getLoginUid());
				    				
				    				//组装URL
				    				String url = URLS.COMPANY_DEL_URL;
				    				url = HttpUtil._MakeURL(TelneNiaActivity.this, url, params);
				    				String json = HttpUtil.http_get(url);
				    				// An empty response is treated as a failed delete.
				    				if(StringUtils.isEmpty(json)){
				    					return null;
				    				}
				    				JSONObject jsonObject=new JSONObject(json);
				    				String code = jsonObject.getString("code");
				    				// Any code other than DELETE_SUCCESS is turned into null so
				    				// the callback reports failure.
				    				if(!"DELETE_SUCCESS".equals(code)){
				    					jsonObject = null;
				    				}
				    				return jsonObject;
				    			}
				    		} catch (OutOfMemoryError e) {
				    			return null;
				    		}
				    		return null;
				        }
				    },
				    new Callback<JSONObject>() {
				    	@Override
				    	public void onCallback(JSONObject json) {
				    		if (json == null) {
				    			MyToast.Show(TelneNiaActivity.this, "删除失败", 1000);
				    		} else {
				    			try {
				    				// If the response has no "msg" field, the JSONException is
				    				// ignored and the row is still removed.
				    				MyToast.Show(TelneNiaActivity.this, json.getString("msg"), 1000);//删除成功
				    			} catch (JSONException e) {
    								}
				    			// Removes by the saved index from the list taken from the row tag,
				    			// so the adapter drops that row on notifyDataSetChanged.
				    			collDataList.remove(currentp);
				    			telneNiaListAdapter.notifyDataSetChanged();
				    	}
				       }
				     });
			}
	}
    
	@Override
	public void onResume() {
		super.onResume();
		// MobclickAgent.onResume here is paired with MobclickAgent.onPause in onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
