/*
 * Binds gold-mall goods maps to list rows showing the picture, title, gold price and remaining
 * stock, with pictures loaded through the supplied FinalBitmap. getView reuses row views through a
 * holder kept in the view tag and attaches new click listeners on each bind, each holding that
 * row's position. Taps on the picture or title open GoodsDetailsActivity with the goods map in a
 * Bundle. Taps on the exchange button open ExchangeGoodsActivity with the same Bundle when
 * AppContext reports a logged-in user with a positive uid, and LoginActivity otherwise.
 */
package com.telnenia.app.activity.mine.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.telnenia.app.AppContext;
import com.telnenia.app.R;
import com.telnenia.app.activity.LoginActivity;
import com.telnenia.app.activity.mine.ExchangeGoodsActivity;
import com.telnenia.app.activity.mine.GoodsDetailsActivity;
import com.telnenia.app.utils.StringUtils;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;

@SuppressLint("InflateParams") 
public class GoldmallListviewAdapter extends BaseAdapter{
	
	private Context context; 
	private LayoutInflater listContainer;// 视图容器
	private int itemViewResource;// 自定义项视图源
	/**
	 * The caller's list itself is kept, so after changing it the caller must call
	 * notifyDataSetChanged for the rows to update.
	 */
	private List<Map> data; 
	/**
	 * Image loader supplied by the caller; display fetches the URL into the given ImageView.
	 */
	private FinalBitmap fb;

	public GoldmallListviewAdapter(Context context,
			List<Map> data, int resource, FinalBitmap fb) {
		this.context = context;
		this.listContainer = LayoutInflater.from(context); 
		this.itemViewResource = resource;
		this.data = data;
		this.fb = fb;
	}
	
	@Override
	public int getCount() {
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Position handed to the listeners created below; since each bind replaces the previous
		// listeners, a recycled row's taps always target its current item.
		final int currp = position;
		GoldmallItemView cache = null;  

		if (convertView == null) {

			convertView = listContainer.inflate(itemViewResource, null);
			cache = new GoldmallItemView();
			// 设置资源
			cache.iv_goods_pic = (ImageView) convertView.findViewById(R.id.iv_goods_pic); 
			cache.ui_goods_title = (TextView) convertView.findViewById(R.id.ui_goods_title); 
			cache.ui_inventory = (TextView) convertView.findViewById(R.id.ui_inventory);
			cache.ui_exchange = (Button) convertView.findViewById(R.id.ui_exchange);
			cache.ui_gold = (RadioButton) convertView.findViewById(R.id.ui_gold);
			
			convertView.setTag(cache);
		} else { 
			cache = (GoldmallItemView) convertView.getTag();
		}  
		
		//商品
		Map goods = data.get(position);
		
		//商品图片
		String goods_img = StringUtils.valueOf(goods.get("goods_img"));
		// An empty picture field clears the image, so a recycled row does not keep the previous
		// item's picture.
		if(!StringUtils.isEmpty(goods_img)){
			 
			//去掉末尾的逗号
			if(goods_img.endsWith(",")){
				// For example "a.jpg," becomes "a.jpg" before the suffix is appended; only one
				// trailing comma is removed.
				goods_img = goods_img.substring(0, goods_img.length()-1);
			}   
			fb.display(cache.iv_goods_pic, goods_img + StringUtils.GOODS_PIC_SUFFIX);
		} else {
			cache.iv_goods_pic.setImageDrawable(null);
		}
		
		//商品标题
		String goods_name = StringUtils.valueOf(goods.get("goods_name")); 
		cache.ui_goods_title.setText(goods_name);
		
		//金币
		String gold = StringUtils.valueOf(goods.get("gold"));
		// Missing gold shows "0" instead of leaving the recycled row's old price.
		if(!StringUtils.isEmpty(gold)){
			
			cache.ui_gold.setText(StringUtils.getReplaceStr(gold));
		}else{
			
			cache.ui_gold.setText("0");
		}	
		
		//库存
		String goods_number = StringUtils.valueOf(goods.get("goods_number"));
		// A missing stock count shows 还剩0件, so the stock label is rewritten on every bind.
		if(!StringUtils.isEmpty(goods_number)){
					
			cache.ui_inventory.setText("还剩" + StringUtils.getReplaceStr(goods_number) + "件" );
		}else{
			
			cache.ui_inventory.setText("还剩0件" );
		} 
		
		// Three separate listeners per bind; they share nothing but the position.
		cache.ui_exchange.setOnClickListener(new ListViewItemOnClickListener(currp));
		cache.iv_goods_pic.setOnClickListener(new ListViewItemOnClickListener(currp));
		cache.ui_goods_title.setOnClickListener(new ListViewItemOnClickListener(currp));
		
		return convertView;
	}	
	
 
	
	private static class GoldmallItemView { 
		
		private ImageView iv_goods_pic;
		private TextView ui_goods_title;
		private Button ui_exchange;
		private TextView ui_inventory;
		private RadioButton ui_gold;
	} 
	
	/**
	 * ListView列表容器事件处理
	 * 
	 **/
	private class ListViewItemOnClickListener implements View.OnClickListener {
		public int position = 0;
 
		public ListViewItemOnClickListener(int pos) {
			position = pos;
		}

		@Override
		public void onClick(View v) {
			int viewId = v.getId();

			// The map is fetched at tap time, so a list changed since binding yields whatever item
			// now sits at that index.
			Map map = data.get(position);
			Bundle bundle = new Bundle();
			// The cast throws ClassCastException if the caller's map type is not Serializable.
			bundle.putSerializable("goods", (Serializable) map);
			switch(viewId){ 
			case R.id.ui_goods_title:
			case R.id.iv_goods_pic:
				
				Intent intent_goods_details = new Intent(v.getContext(), GoodsDetailsActivity.class);
				intent_goods_details.putExtras(bundle);
				v.getContext().startActivity(intent_goods_details); 
				break;
			case R.id.ui_exchange:
				
				// Login is checked at tap time rather than bind time, so logging in later takes
				// effect without rebinding the rows.
				AppContext appContext = (AppContext) context.getApplicationContext();
				 
				// Both checks must hold; a login flag with a uid of 0 or less still goes to the
				// login screen.
				if (appContext.isLogin()
						&& appContext.getLoginUid() > 0) { 
					
					Intent intent_exchange_goods = new Intent(GoldmallListviewAdapter.this.context, ExchangeGoodsActivity.class);
					intent_exchange_goods.putExtras(bundle);
					
					v.getContext().startActivity(intent_exchange_goods); 
				}else{  
					
					// The login screen is started without the goods Bundle.
					Intent intent_login = new Intent(GoldmallListviewAdapter.this.context, LoginActivity.class);
					v.getContext().startActivity(intent_login);
				}

				break;
			} 
		}		
	}
	
}
