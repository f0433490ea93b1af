/*
 * Binds exchange-order maps to rows showing the nested goods picture and title, the gold spent,
 * the exchange time and a coloured state label. Each order map carries its goods under the "goods"
 * key as another map. When an order is present, missing fields are written as empty text or "0",
 * so a recycled row does not show the previous order's values. Rows reuse views through a holder
 * kept in the view tag, and context supplies the colour resources for the state label.
 */
package com.telnenia.app.activity.mine.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.telnenia.app.R;
import com.telnenia.app.activity.telnenia.TelneniaCommentActivity;
import com.telnenia.app.utils.StringUtils;

import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalBitmap;

@SuppressLint("InflateParams") 
public class OrderListviewAdapter extends BaseAdapter{
	
	private Context context;
	private LayoutInflater listContainer;// 视图容器
	private int itemViewResource;// 自定义项视图源
	/**
	 * The caller's list itself is kept; the caller must call notifyDataSetChanged after changing
	 * it.
	 */
	private List<Map> data;
	private FinalBitmap fb;

	public OrderListviewAdapter(Context context,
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
		OrderItemView cache = null; 
		if (convertView == null) {

			convertView = listContainer.inflate(itemViewResource, null);
			cache = new OrderItemView();
			// 设置资源
			cache.iv_goods_pic = (ImageView) convertView.findViewById(R.id.iv_goods_pic); 
			cache.ui_goods_title = (TextView) convertView.findViewById(R.id.ui_goods_title); 
			cache.ui_state = (TextView) convertView.findViewById(R.id.ui_state);
			cache.ui_create_time = (TextView) convertView.findViewById(R.id.ui_create_time);
			cache.ui_gold = (RadioButton) convertView.findViewById(R.id.ui_gold);
			
			convertView.setTag(cache);
		} else { 
			cache = (OrderItemView) convertView.getTag();
		}  
		
		//订单
		Map order = data.get(position);
		// A null entry leaves the recycled row's views exactly as they were last bound.
		if(order != null){
			
			// 商品
			Map goods = (Map)order.get("goods");
			if(goods != null){
				
				//商品图片
				String goods_img = StringUtils.valueOf(goods.get("goods_img"));
				// Same trimming as the goods list: one trailing comma is dropped before the
				// picture suffix is appended.
				if(!StringUtils.isEmpty(goods_img)){
					 
					//去掉末尾的逗号
					if(goods_img.endsWith(",")){
						goods_img = goods_img.substring(0, goods_img.length()-1);
					}  
					fb.display(cache.iv_goods_pic, goods_img + StringUtils.GOODS_PIC_SUFFIX);
				} else {
					cache.iv_goods_pic.setImageDrawable(null);
				}
				
				//商品标题
				String goods_name = StringUtils.valueOf(goods.get("goods_name")); 
				cache.ui_goods_title.setText(goods_name);
			} else {
				cache.iv_goods_pic.setImageDrawable(null);
				cache.ui_goods_title.setText("");
			}
			
			//金币
			String gold = StringUtils.valueOf(order.get("gold"));
			if(!StringUtils.isEmpty(gold)){
				
				cache.ui_gold.setText(StringUtils.getReplaceStr(gold));
			}else{
				
				cache.ui_gold.setText("0");
			}	
			
			//兑换时间
			String createTime = StringUtils.valueOf(order.get("create_time"));
			if(!StringUtils.isEmpty(createTime)){
						
				cache.ui_create_time.setText("兑换时间：" + StringUtils.getReplaceStr(createTime));
			}else{
				
				cache.ui_create_time.setText("");
			} 
			
			//兑换状态
			String state = StringUtils.valueOf(order.get("state"));
			// Cleared first so an empty or unknown state leaves no stale label; the text colour is
			// not reset, but with empty text it shows nothing.
			cache.ui_state.setText("");
			if(!StringUtils.isEmpty(state)){
						
				// Unparsable text falls back to -2, which matches no case; the state view then
				// stays empty. For example, "1" shows green 兑换成功.
				int _state = StringUtils.toInt(StringUtils.getReplaceStr(state), -2);
				switch(_state){ 
				case -1:
					
					// Colours are resolved through the constructor's context on each bind.
					cache.ui_state.setTextColor(context.getResources().getColor(R.color.red));
					cache.ui_state.setText("兑换失败");
					break;
				case 0:
					
					cache.ui_state.setTextColor(context.getResources().getColor(R.color.blue));
					cache.ui_state.setText("等待审核"); 
					break;
				case 1:
					
					cache.ui_state.setTextColor(context.getResources().getColor(R.color.green));
					cache.ui_state.setText("兑换成功");
					break;
				}
				
			}			
			
		}
		return convertView;
	} 

	 
	private static class OrderItemView { 

		private ImageView iv_goods_pic;
		private TextView ui_goods_title;
		private TextView ui_state;
		private TextView ui_create_time;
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

			// The map is fetched, but the screen started below receives no extras from it.
			Map map = data.get(position);
			switch(viewId){ 
			case R.id.tv_trip_content:
				
				// Only a tap on a view with id tv_trip_content starts TelneniaCommentActivity;
				// other ids do nothing.
				v.getContext().startActivity(new Intent(OrderListviewAdapter.this.context, TelneniaCommentActivity.class));
				break; 
			} 
 

		}		
	}
	
}
