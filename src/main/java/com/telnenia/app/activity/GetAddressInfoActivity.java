/*
 * Lets the user pick a province and then a city from one ListView, and returns the choice to the
 * caller through setResult. The first tap replaces addressList with that province's cities and
 * redraws the list. A second tap then returns the province, the city and a code from
 * GetAddressUtil. A province with exactly one city entry is returned at once, without the second
 * step.
 */
package com.telnenia.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.telnenia.app.R;
import com.telnenia.app.common.GetAddressUtil;

import java.util.List;

//获取省市信息,导入工程需要 对应activity_address_info.xml ,activity_address_info_item.xml on layout 
public class GetAddressInfoActivity extends BaseActivity{
	
		/**
		 * The entries of the current step; ProvinceAdapter reads this field directly, so assigning
		 * a new list and calling notifyDataSetChanged changes what is shown.
		 */
		List<String> addressList = null;
		boolean isCityChoose = false;
		String province = null,city = null;
		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.activity_address_info);
			final GetAddressUtil location=new GetAddressUtil(this);
			addressList = location.getProvinceList();
			ListView listView=(ListView)findViewById(R.id.address_listview);
			final ProvinceAdapter adapter = new ProvinceAdapter();
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
						long arg3) {
					if(!isCityChoose){
						//选择省份
						province = addressList.get(arg2);
						addressList = location.getCityList(addressList.get(arg2));
						// Example: a province whose only city entry is its own name returns the
						// province and its code, with no city extra. A single entry with a
						// different name returns that entry as the city, together with the city's
						// code.
						if (addressList.size()==1) {
							Intent intent = new Intent();
							intent.putExtra("province", province);
							if(!addressList.get(0).equals(province)){
								intent.putExtra("city", addressList.get(0));
								intent.putExtra("code", location.getCode(addressList.get(0)));
							}else{
								intent.putExtra("code", location.getCode(province));
							}
							setResult(RESULT_OK, intent);  
							finish();  
						}else{ 
							adapter.notifyDataSetChanged(); 
							// From now on, taps are read as city choices from the list just
							// loaded.
							isCityChoose = true;
						}
					}else{
					    //选择城市
						city = addressList.get(arg2);
						Intent intent = new Intent();
						intent.putExtra("province", province);
						intent.putExtra("city", city);
						intent.putExtra("code", location.getCode(city));
						setResult(RESULT_OK, intent);  
						finish();  
					}
				}
 
			});
		}
		 //地址列表适配器
		class ProvinceAdapter extends BaseAdapter{
			@Override
			public int getCount() {
				return addressList.size();
			}
			@Override
			public Object getItem(int position) {
				return addressList.get(position);
			}
			@Override
			public long getItemId(int position) {
				return position;
			}
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// The tag holds the view itself, so reading the tag back yields the same view that
				// is then filled in.
				if(convertView==null){
					convertView=getLayoutInflater().inflate(R.layout.activity_address_info_item, null);
					convertView.setTag(convertView);
				}else{
					convertView=(View)convertView.getTag();
				}
				TextView text=(TextView) convertView.findViewById(R.id.item_address_city);
				text.setText(addressList.get(position));
				return convertView;
			}
		}
 
}
