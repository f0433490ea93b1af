/*
 * Shows one exchangeable goods item that the launching intent passes as a Map under "goods".
 * onCreate reads that map, measures the screen and fills in the picture, title and description
 * from it. onStart then posts the goods id and user id to the details service, and the callback
 * fills in the user's gold balance, the price in gold, the stock and the exchanged count. Tapping
 * exchange forwards the same intent map to ExchangeGoodsActivity, or opens LoginActivity when
 * nobody is logged in.
 */
package com.telnenia.app.activity.mine;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.telnenia.app.AppContext;
import com.telnenia.app.R;
import com.telnenia.app.activity.BaseActivity;
import com.telnenia.app.activity.LoginActivity;
import com.telnenia.app.asynctask.Callback;
import com.telnenia.app.common.UIHelper;
import com.telnenia.app.common.URLS;
import com.telnenia.app.utils.StringUtils;
import com.telnenia.app.utils.Utility;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONObject;

public class GoodsDetailsActivity extends BaseActivity implements View.OnClickListener{
	
	private AppContext appContext;
	private Context mContext;
	@ViewInject(id = R.id.txtHeadTitle)
	private TextView txtHeadTitle;
	@ViewInject(id = R.id.ll_back)
	private LinearLayout ll_back;
	private ImageView ui_goods_pic;
	private TextView ui_gold;
	private TextView ui_inventory;
	private TextView ui_sellcount;
	private TextView ui_goods_title;
	private TextView ui_my_golds;
	private TextView ui_goods_desc;
	private Button ui_exchange;
	
	private DisplayMetrics dm;
	private FinalBitmap fb;
	/**
	 * Untyped map from the intent. The server reply never replaces it, so the exchange screen gets
	 * what the caller passed in.
	 */
	private Map goods;
	/**
	 * Stays 0 for a guest, and that 0 is what the details request sends as uid.
	 */
	private int uid=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goods_details);
		mContext = GoodsDetailsActivity.this;
	    appContext = (AppContext)getApplication();
	    fb = FinalBitmap.create(this);
		fb.configLoadingImage(R.drawable.user_header_default_n);
		Bundle bundle = this.getIntent().getExtras();  
		if(bundle!=null){
			// The key "goods" must match what callers put in the bundle. With no extras, goods
			// stays null.
			goods=(Map)bundle.getSerializable("goods");
		}
		WindowManager wm = (WindowManager) mContext.getSystemService(mContext.WINDOW_SERVICE);
		dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm); 
		initView();
	}
	private void initView(){
		txtHeadTitle.setText("商品详情");
		ll_back.setOnClickListener(this);
		ui_goods_pic=(ImageView)findViewById(R.id.ui_goods_pic);
		ui_gold=(TextView)findViewById(R.id.ui_gold);
		ui_inventory=(TextView)findViewById(R.id.ui_inventory);
		ui_sellcount=(TextView)findViewById(R.id.ui_sellcount);
		ui_goods_title=(TextView)findViewById(R.id.ui_goods_title);
		ui_my_golds=(TextView)findViewById(R.id.ui_my_golds);
		ui_goods_desc=(TextView)findViewById(R.id.ui_goods_desc);
		ui_exchange=(Button)findViewById(R.id.ui_exchange);
		ui_exchange.setOnClickListener(this);
		
		// The balance line is shown only for a logged-in user with a positive id. Otherwise it is
		// gone and uid stays 0.
		if(appContext.isLogin()&&appContext.getLoginUid()>0){
			uid=appContext.getLoginUid();
			ui_my_golds.setVisibility(View.VISIBLE);
		}else{
			ui_my_golds.setVisibility(View.GONE);
		}
		
		// These three read goods without a null check, so this screen needs the "goods" extra to
		// be present.
		showGoodsPic();
		showGoodsTitle();
		showGoodsDesc();
		
	}
	//商品图片
	private void showGoodsPic(){
		String goods_img=StringUtils.valueOf(goods.get("goods_img"));
		if(!StringUtils.isEmpty(goods_img)){
			// Only one trailing comma is removed, so "a.jpg," becomes "a.jpg".
			if(goods_img.endsWith(",")) goods_img=goods_img.substring(0, goods_img.length()-1);
			int maxHeight=Utility.dp2px(mContext, 300);
			// Scales the screen width by 2164/750 and caps the result at 300dp. For example, a
			// 1080-pixel-wide screen gives 1080/750*2164 = 3116 pixels, so the cap is used.
			int height=(int)((float)dm.widthPixels/750*2164);
			if(height>maxHeight){
				height=maxHeight;
			}
			LinearLayout.LayoutParams params_pic = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					height
			);
			ui_goods_pic.setLayoutParams(params_pic);
			fb.display(ui_goods_pic, goods_img);
		}
	}
	//商品标题
	private void showGoodsTitle(){
		String goods_name=StringUtils.valueOf(goods.get("goods_name"));
		ui_goods_title.setText(goods_name);
		
	}
	//商品描述
	private void showGoodsDesc(){
		String goods_desc=StringUtils.valueOf(goods.get("goods_desc"));
		ui_goods_desc.setText(goods_desc);
	}
	//所需金币数
	private void showGold(String gold){
		// Index 5 is the length of the five-character label, so the range passed to
		// parseColorByText starts at the value.
		String _str = "所需金币："+gold;
		SpannableStringBuilder style = UIHelper.parseColorByText(
				getResources().getColor(R.color.red), _str, 5, _str.length());
		ui_gold.setText(style);
	}
	//库存数量
	private void showInventory(String number){
		String _str = "剩余库存："+number;
		SpannableStringBuilder style = UIHelper.parseColorByText(
				getResources().getColor(R.color.red), _str, 5, _str.length());
		
		ui_inventory.setText(style);
	}
	//已兑换数量
	private void showSellcount(String count){
		
		// This label is four characters, hence start index 4.
		String _str = "已兑换："+count;
		SpannableStringBuilder style = UIHelper.parseColorByText(
				getResources().getColor(R.color.red), _str, 4, _str.length());
		ui_sellcount.setText(style);
	}

	@Override
	protected void onStart() {
		super.onStart();
		//获取商品参数
		if(!isGoodsNull()){
			String gid=StringUtils.valueOf(goods.get("gid"));
			if(!StringUtils.isEmpty(gid)){
				loadGoodsDetails(StringUtils.getReplaceStr(gid));
			}
		}
		
	}
	private boolean isGoodsNull(){
		if(goods==null){
			return true;
		}
		return false;
	}
	
	private void loadGoodsDetails(String gid){
		
		 Callback<JSONObject> callback = new Callback<JSONObject>() {
			@Override
			public void onCallback(JSONObject result) {
				if (result != null) {	
					String goodsStr=null;
					try {
						
						String golds;
						// A missing or null "golds" becomes "" and is shown as 0. "goods" arrives
						// as a JSON string that is parsed further down.
						golds = result.isNull("golds")?"":result.getString("golds");
						goodsStr = result.isNull("goods")?"":result.getString("goods");
						String _str = "我的金币数 "
							+ (StringUtils.isEmpty(golds) ? "0"
									: StringUtils.getReplaceStr(golds));
					SpannableStringBuilder style = UIHelper.parseColorByText(
							getResources().getColor(R.color.red), _str, 5,
							_str.length());
					ui_my_golds.setText(style);
						
						
					} catch (Exception e) {
						// Any failure while reading the reply skips the goods part, so the
						// counters keep whatever they already show.
						goodsStr=null;
					}
					
					if(!StringUtils.isEmpty(goodsStr)){
						Gson gson = new Gson();	
						// Gson reads untyped JSON numbers as Double, so 100 arrives as 100.0, and
						// each value goes through getReplaceStr before display. This local map
						// shadows the field and feeds only the three counters.
						Map goods=gson.fromJson(goodsStr, new HashMap().getClass());
						if(goods!=null){
							//所需金币
							String gold=StringUtils.valueOf(goods.get("gold"));
							// Each counter is updated only when its key has a value. An absent key
							// leaves that view as the layout set it.
							if(!StringUtils.isEmpty(gold)){
								showGold(StringUtils.getReplaceStr(gold));
							}
							//剩余库存
							String goods_number=StringUtils.valueOf(goods.get("goods_number"));
							if(!StringUtils.isEmpty(goods_number)){
								showInventory(StringUtils.getReplaceStr(goods_number));
							}
							//已兑换数
							String sellcount=StringUtils.valueOf(goods.get("sellcount"));
							if(!StringUtils.isEmpty(sellcount)){
								showSellcount(StringUtils.getReplaceStr(sellcount));
							}
							
							
						}
					}
					
				}

			}
		};

		Map<String,Object> params = new HashMap<String,Object>();
		params.put("gid",gid);
		params.put("uid",uid);

		appContext.postWebService(mContext, callback, null, URLS.DETAILS_GOODS_URL, params);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		switch(id){
		case R.id.ll_back:
			finish();
			break;
		case R.id.ui_exchange://兑换商品
			// Login is checked again at tap time, since the user may have logged in or out after
			// onCreate.
			if(!appContext.isLogin()||appContext.getLoginUid()<=0){//没登录
				Intent intent = new Intent(mContext, LoginActivity.class);
				startActivity(intent);
			}else{
				Intent intent = new Intent(mContext, ExchangeGoodsActivity.class);
				Bundle bundle = new Bundle();   
		        // The map read in onCreate is forwarded unchanged under the same "goods" key.
		        bundle.putSerializable("goods", (Serializable) goods);   
		        intent.putExtras(bundle);
		        startActivity(intent);
			}
			break;
		default:
		break;
		}	
		
		}
		
	public void onResume() {
		super.onResume();
		// Pairs with the onPause call so the analytics SDK records this screen's session time.
		MobclickAgent.onResume(this);
	}
	
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		
	}
}
