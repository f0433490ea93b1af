/*
 * Shows one exchange order passed in the intent under "order", with its goods map nested under the
 * "goods" key. onCreate extracts the order and goods maps and parses the goods type. initView then
 * decides whether the contact rows are shown, and showOrderInfo fills in the name, state, contact
 * data, picture, title and gold spent from the maps. Only the stock comes from the network:
 * getInventory posts the goods id to the details service and writes goods_number into the view
 * when the reply arrives.
 */
package com.telnenia.app.activity.mine;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.telnenia.app.AppContext;
import com.telnenia.app.R;
import com.telnenia.app.activity.BaseActivity;
import com.telnenia.app.asynctask.Callback;
import com.telnenia.app.common.UIHelper;
import com.telnenia.app.common.URLS;
import com.telnenia.app.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONObject;

public class OrderDetailsActivity extends BaseActivity implements View.OnClickListener{
	
	private AppContext appContext;
	private Context mContext;
	@ViewInject(id = R.id.txtHeadTitle)
	private TextView txtHeadTitle;
	@ViewInject(id = R.id.ll_back)
	private LinearLayout ll_back;
	/**
	 * Order map from the intent. It also carries the gold spent, which is read from here rather
	 * than from goods.
	 */
	private Map order;
	/**
	 * The nested goods map, or null when the order has none.
	 */
	private Map goods;
	
	private ImageView ui_goods_pic;
	private TextView ui_name_text;
	private TextView ui_state;
	private TextView ui_inventory;
	private TextView ui_goods_title;
	private TextView ui_phone_text;
	private TextView ui_remark_text;
	private TextView ui_address_text;
	private TextView ui_gold;
	
    private RelativeLayout ui_name_container,ui_phone_container,ui_address_container;
	
	private DisplayMetrics dm;
	private FinalBitmap fb;
	
	/**
	 * -1 means unknown. In that case neither branch in initView runs, and the contact rows keep
	 * the visibility set in the layout.
	 */
	private int goodsType=-1;//商品类型：1显示联系信息，0隐藏联系信息
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_details);
		mContext = OrderDetailsActivity.this;
	    appContext = (AppContext)getApplication();
	    fb = FinalBitmap.create(this);
		fb.configLoadingImage(R.drawable.user_header_default_n);
		Bundle bundle = this.getIntent().getExtras();  
		if(bundle!=null){
			order=(Map)bundle.getSerializable("order");
		}
		if(order!=null&&order.get("goods")!=null){
			goods=(Map)order.get("goods");
		}
		if(goods!=null){
			String type=StringUtils.valueOf(goods.get("type"));
			if(!StringUtils.isEmpty(type)){
				// A value that toInt cannot parse falls back to -1, the same as having no type.
				goodsType=StringUtils.toInt(StringUtils.getReplaceStr(type),-1);
			}
		}
		
		WindowManager wm = (WindowManager) mContext.getSystemService(mContext.WINDOW_SERVICE);
		dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm); 
		initView();
		// Must run after initView, which binds the views it writes to.
		showOrderInfo();
	}
	private void initView(){
		txtHeadTitle.setText("订单详情");
		ui_goods_pic=(ImageView)findViewById(R.id.ui_goods_pic);//商品图片
		ui_name_text=(TextView)findViewById(R.id.ui_name_text);//联系人姓名
		ui_state = (TextView)findViewById(R.id.ui_state);//订单状态
		ui_inventory=(TextView)findViewById(R.id.ui_inventory);//库存
		ui_goods_title=(TextView)findViewById(R.id.ui_goods_title);//商品名称
		ui_phone_text=(TextView)findViewById(R.id.ui_phone_text);//联系电话
		ui_remark_text=(TextView)findViewById(R.id.ui_remark_text);//联系备注
		ui_address_text=(TextView)findViewById(R.id.ui_address_text);//联系地址
		ui_gold=(TextView)findViewById(R.id.ui_gold);//消耗金币
		
		ui_name_container = (RelativeLayout) findViewById(R.id.ui_name_container);//姓名是否隐藏
		ui_phone_container = (RelativeLayout) findViewById(R.id.ui_phone_container);//手机是否隐藏
		ui_address_container = (RelativeLayout) findViewById(R.id.ui_address_container);//地址是否隐藏
		// Type 1 shows the name, phone and address rows, and type 0 hides all three. The remark
		// row is never toggled here.
		if(goodsType==1){
			ui_name_container.setVisibility(View.VISIBLE);
			ui_phone_container.setVisibility(View.VISIBLE);
			ui_address_container.setVisibility(View.VISIBLE);
		}else if(goodsType==0){
			ui_name_container.setVisibility(View.GONE);
			ui_phone_container.setVisibility(View.GONE);
			ui_address_container.setVisibility(View.GONE);
		}
		ll_back.setOnClickListener(this);
		
	}
	
	
	private void showOrderInfo(){
		if(order!=null){
			//联系人姓名
			String name=StringUtils.valueOf(order.get("name"));
			ui_name_text.setText(name);
			//订单状态
			String state=StringUtils.valueOf(order.get("state"));
			if(!StringUtils.isEmpty(state)){
				// -2 is the fallback so an unparsable state cannot match -1 (failed). Any value
				// outside -1, 0 and 1 leaves the state view untouched.
				int _state=StringUtils.toInt(StringUtils.getReplaceStr(state),-2);
				switch(_state){
				case -1:
					ui_state.setTextColor(mContext.getResources().getColor(R.color.red));
					ui_state.setText("兑换失败");
				break;
				case 0:
					ui_state.setTextColor(mContext.getResources().getColor(R.color.blue));
					ui_state.setText("等待审核");
				break;
				case 1:
					ui_state.setTextColor(mContext.getResources().getColor(R.color.green));
					ui_state.setText("兑换成功");
				break;
				}
			}
			//联系人电话
			String phone=StringUtils.valueOf(order.get("phone"));
			ui_phone_text.setText(phone);
			//联系人地址
			String address=StringUtils.valueOf(order.get("address"));
			ui_address_text.setText(address);
			//联系人备注
			String remark=StringUtils.valueOf(order.get("remark"));
			ui_remark_text.setText(remark);
		}
		
		if(goods!=null){
			//商品图片
			String goods_img=StringUtils.valueOf(goods.get("goods_img"));
			if(!StringUtils.isEmpty(goods_img)){
				// The stored image path gets StringUtils.GOODS_PIC_SUFFIX appended before loading.
				fb.display(ui_goods_pic, goods_img+StringUtils.GOODS_PIC_SUFFIX);
			}
			
			//商品名称
			String goods_name=StringUtils.valueOf(goods.get("goods_name"));
			ui_goods_title.setText(goods_name);
			
			//消耗金币
			String gold=StringUtils.valueOf(order.get("gold"));
			if(!StringUtils.isEmpty(gold)){
				// The label is five characters, so index 5 starts the range at the space before
				// the number.
				String _str ="消耗金币： "+StringUtils.getReplaceStr(gold);
				SpannableStringBuilder style = UIHelper.parseColorByText(getResources().getColor(R.color.red), _str, 5, _str.length());
				ui_gold.setText(style);
				
			}
			
			//剩余库存
			String gid=String.valueOf(goods.get("gid"));
			if(!StringUtils.isEmpty(gid)){
				// No stock figure is read from the order map, so it is fetched by goods id. The
				// view is passed in and written from the callback.
				getInventory( StringUtils.getReplaceStr(gid),ui_inventory);
			}
		}
		
		
	}
	/**
	 * Posts only the gid, with no uid, to the same endpoint the goods detail screen uses, and
	 * reads just goods_number from the reply.
	 */
	private void getInventory(String gid, final TextView ui_inventory) {
		
		Callback<JSONObject> callback = new Callback<JSONObject>() {
			@Override
			public void onCallback(JSONObject result) {
				if (result != null) {	
					String goodsStr="";
					try {		
						// A missing or null "goods" leaves the string empty, so nothing is
						// written. A swallowed exception has the same effect.
						goodsStr = result.isNull("goods")?"":result.getString("goods");
					} catch (Exception e) {
					}
					
					if(!StringUtils.isEmpty(goodsStr)){
						Gson gson = new Gson();	
						// Gson reads untyped numbers as Double, so a stock of 5 arrives as 5.0
						// before getReplaceStr.
						Map goods=gson.fromJson(goodsStr, new HashMap().getClass());
						if(goods!=null){
							String goodsNumber=String.valueOf(goods.get("goods_number"));
							if(!StringUtils.isEmpty(goodsNumber)){
								String _str= "库存： "+ StringUtils.getReplaceStr(goodsNumber);
								// The label is three characters, so index 3 starts the range at
								// the space before the number.
								SpannableStringBuilder style = UIHelper.parseColorByText(getResources().getColor(R.color.red), _str, 3, _str.length());
								ui_inventory.setText(style);
							}
						}
					}
					
				}

			}
		};
		
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("gid", gid);
		
		appContext.postWebService(mContext, callback, null, URLS.DETAILS_GOODS_URL, params);
		
		
	}
	@Override
	protected void onStart() {
		super.onStart();
		
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch(id){
		// The back header closes the screen; other clicks are ignored.
		case R.id.ll_back:
			finish();
			break;
		default:
		break;
		}	
		
		}
		
	

	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
	}
}
