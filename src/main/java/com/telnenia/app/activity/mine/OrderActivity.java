/*
 * Lists the user's exchange orders and opens one when it is tapped. onCreate takes the logged-in
 * user id and builds the adapter over orderList. It then hands the adapter, list, order-list URL
 * and uid parameter to ListComm, which does the loading into the pull-to-refresh list. A tapped
 * row's order map is passed to OrderDetailsActivity under "order".
 */
package com.telnenia.app.activity.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.telnenia.app.AppContext;
import com.telnenia.app.R;
import com.telnenia.app.activity.BaseActivity;
import com.telnenia.app.activity.mine.adapter.OrderListviewAdapter;
import com.telnenia.app.common.ListComm;
import com.telnenia.app.common.URLS;
import com.telnenia.app.widget.PullToRefreshListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;

public class OrderActivity extends BaseActivity implements View.OnClickListener{
	
	private AppContext appContext;
	private Context mContext;
	private FinalBitmap fb;
	private LinearLayout llAboutTelneniaBack;
	private ListComm listComm;
	
    private OrderListviewAdapter orderListAdapter;
    /**
     * Shared with the adapter and ListComm, which both work on this same list instance.
     */
    private List<Map> orderList = new ArrayList<Map>();
	/**
	 * Stays 0 when nobody is logged in, and that value is what the list request sends.
	 */
	private int uid=0;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order);
		mContext = OrderActivity.this;
	    
	    appContext = (AppContext)getApplication();
	    fb = FinalBitmap.create(mContext);
	    fb.configLoadingImage(R.drawable.user_header_default_n);
	    if(appContext.isLogin()&&appContext.getLoginUid()>0){
	    	uid = appContext.getLoginUid();
	    }
	    initView();
	    initListView();
	}
	
	private void initView(){
		llAboutTelneniaBack = (LinearLayout) findViewById(R.id.ll_about_telnenia_back);
		llAboutTelneniaBack.setOnClickListener(backListener);
	}
	private void initListView(){
		// Must exist before ListComm is set up, since it is handed over together with orderList.
		orderListAdapter = new OrderListviewAdapter(this, orderList, R.layout.activity_order_list_item, fb);
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("uid", uid);
		listComm = new ListComm();
		listComm.initListView(appContext, this, orderListAdapter, orderList, URLS.LIST_ORDER_URL, params,"gtid","orderlist");
		// getPullListview is called only after initListView on ListComm, so the listener is
		// attached after that setup.
		listComm.getPullListview().setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				PullToRefreshListView listview = (PullToRefreshListView) parent;
				// Reads the row through the list view, which maps the position it reports to the
				// adapter item.
				Map order = (Map) listview.getItemAtPosition(position);
				if(order!=null){
					Intent intent = new Intent(mContext, OrderDetailsActivity.class);
					Bundle bundle = new Bundle();   
			        // The row map goes on as Serializable, and OrderDetailsActivity reads it back
			        // with the "order" key.
			        bundle.putSerializable("order", (Serializable) order);   
			        intent.putExtras(bundle);
			        startActivity(intent);
				}
				
			}
		});
	}

	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch(id){
		
		
		}	
		
		}
		/**
		 * Bound to the back layout in initView; it only closes the screen.
		 */
		private View.OnClickListener backListener = new View.OnClickListener(){

			@Override
			public void onClick(View v) {

				finish();
				
			}
			
		};
	
}
