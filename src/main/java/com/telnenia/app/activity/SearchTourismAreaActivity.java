/*
 * Shows a search screen with a text field and two grids of fixed destination names, and turns
 * either a typed query or a tapped destination into a launch of SearchCompayActivity carrying the
 * text in the "content" extra. onCreate fills both lists in initArea before initView hands them to
 * adapters, so the grids see populated lists when first drawn. Each grid button gets its own
 * GridWiewClickLisn holding that cell's name, and both the keyboard path and the tap path end in
 * searchCompany. The back row finishes the screen, the clear control empties the field, and resume
 * and pause are reported to MobclickAgent.
 */
package com.telnenia.app.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telnenia.app.R;
import com.telnenia.app.utils.StringUtils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

public class SearchTourismAreaActivity extends BaseActivity implements View.OnClickListener{
	@ViewInject(id = R.id.txtHeadTitle)
	private TextView txtHeadTitle;
	@ViewInject(id = R.id.ll_back)
	private LinearLayout ll_back;//返回
	@ViewInject(id = R.id.search_content)
	private TextView search_content;//输入框
	@ViewInject(id = R.id.cancel_content)
	private TextView cancel_content;
	private GridView gvAbroadArea;
	private GridView gvDomesticArea;
	/**
	 * Each entry is a map with the single key "area_name"; getView calls toString on that value,
	 * so an entry without the key would throw a NullPointerException when its cell is drawn.
	 */
	private List<Map> abroadAreaList = new ArrayList<Map>();
	private List<Map> domesticAreaList = new ArrayList<Map>();
	private InputMethodManager imm;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Pan mode shifts the window instead of resizing it when the keyboard opens, so the grids
		// keep their layout while typing.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		setContentView(R.layout.activity_search_tourism_area);
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// The adapters keep references to these same lists, so filling them after initView would
		// need a notifyDataSetChanged call to show up.
		initArea();
		initView();
	}
	
	private void initView(){
		txtHeadTitle.setText("搜索");
		gvAbroadArea = (GridView) findViewById(R.id.gv_abroad_area);
		gvDomesticArea = (GridView) findViewById(R.id.gv_domestic_area);
		AreaAdapter abroadAreaAdapter = new AreaAdapter(SearchTourismAreaActivity.this,abroadAreaList);
		gvAbroadArea.setAdapter(abroadAreaAdapter);
		AreaAdapter domesticAreaAdapter = new AreaAdapter(SearchTourismAreaActivity.this,domesticAreaList);
		gvDomesticArea.setAdapter(domesticAreaAdapter);
		search_content.setOnEditorActionListener(searchCompanyEditorAction);
		ll_back.setOnClickListener(this);
		cancel_content.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back://返回
			this.finish();
			break;
		case R.id.cancel_content://清空输入
			cancelContent();
			break;
		}
	}
	public void cancelContent(){
		search_content.setText("");
	}
	//搜索监听
	private TextView.OnEditorActionListener searchCompanyEditorAction = new TextView.OnEditorActionListener() {
			
		@Override
		public boolean onEditorAction(TextView v, int actionId,KeyEvent event) {
			// IME actions can arrive with a null event, hence the null check before reading the
			// key code; a hardware Enter arrives as a key event instead of the search action.
			if (actionId == EditorInfo.IME_ACTION_SEARCH
					|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
				// A hardware Enter comes down and up; the up is taken without a second search.
				if (event != null && event.getAction() == KeyEvent.ACTION_UP)
					return true;
				// The keyboard is hidden before the empty check, so pressing search with no text
				// still closes it.
				imm.hideSoftInputFromWindow(v.getWindowToken(),0);
				// An empty query is consumed without launching anything, so the editor does no
				// default action either.
				if(StringUtils.isEmpty(search_content.getText().toString())){
					return true;
				}
				searchCompany(search_content.getText().toString());
				return true;
			}
				// Any other action returns false so the editor keeps its default handling.
				return false;
		}
	};
	public void searchCompany(String content){
		// The new screen is stacked on top of this one, so going back from the results returns
		// here with the field text unchanged.
		Intent intent = new Intent(this,SearchCompayActivity.class);
    	intent.putExtra("content", content);
		startActivity(intent);
	}
	private void initArea(){
		Map map1 = new HashMap();
		map1.put("area_name", "巴厘岛");
		Map map2 = new HashMap();
		map2.put("area_name", "夏威夷");
		Map map3 = new HashMap();
		map3.put("area_name", "长滩岛");
		Map map4 = new HashMap();
		map4.put("area_name", "毛利求斯");
		Map map5 = new HashMap();
		map5.put("area_name", "塞班岛");
		Map map6 = new HashMap();
		map6.put("area_name", "普吉岛");
		Map map7 = new HashMap();
		map7.put("area_name", "新加坡");
		Map map8 = new HashMap();
		map8.put("area_name", "韩国");
		Map map9 = new HashMap();
		map9.put("area_name", "日本");
		Map map10 = new HashMap();
		map10.put("area_name", "巴黎");
		Map map11 = new HashMap();
		map11.put("area_name", "马尔代夫");
		Map map12 = new HashMap();
		map12.put("area_name", "斐济");
		abroadAreaList.add(map1);
		abroadAreaList.add(map2);
		abroadAreaList.add(map3);
		abroadAreaList.add(map4);
		abroadAreaList.add(map5);
		abroadAreaList.add(map6);
		abroadAreaList.add(map7);
		abroadAreaList.add(map8);
		abroadAreaList.add(map9);
		abroadAreaList.add(map10);
		abroadAreaList.add(map11);
		abroadAreaList.add(map12);
		
		Map map13 = new HashMap();
		map13.put("area_name", "北京");
		Map map14 = new HashMap();
		map14.put("area_name", "杭州");
		Map map15 = new HashMap();
		map15.put("area_name", "武汉");
		Map map16 = new HashMap();
		map16.put("area_name", "澳门");
		Map map17 = new HashMap();
		map17.put("area_name", "三亚");
		Map map18 = new HashMap();
		map18.put("area_name", "香港");
		Map map19 = new HashMap();
		map19.put("area_name", "云南");
		Map map20 = new HashMap();
		map20.put("area_name", "香格里拉");
		Map map21 = new HashMap();
		map21.put("area_name", "九寨沟");
		Map map22 = new HashMap();
		map22.put("area_name", "普陀山");
		Map map23 = new HashMap();
		map23.put("area_name", "葫芦岛");
		Map map24 = new HashMap();
		map24.put("area_name", "阳朔");
		domesticAreaList.add(map13);
		domesticAreaList.add(map14);
		domesticAreaList.add(map15);
		domesticAreaList.add(map16);
		domesticAreaList.add(map17);
		domesticAreaList.add(map18);
		domesticAreaList.add(map19);
		domesticAreaList.add(map20);
		domesticAreaList.add(map21);
		domesticAreaList.add(map22);
		domesticAreaList.add(map23);
		domesticAreaList.add(map24);
	}
	
	@SuppressLint("HandlerLeak")
	public class AreaAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private List<Map> data;
	 
		public AreaAdapter(Context context,List<Map> data) {
			inflater = LayoutInflater.from(context);
			this.data = data;
		}
		@Override
		public int getCount() {
			// A null list gives an empty grid instead of an exception.
			return data != null ? data.size() : 0;
		}
		@Override
		public Object getItem(int position) {
			return null;
		}
		@Override
		public long getItemId(int position) {
			return 0;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A fresh cell is inflated once and its button cached in a ViewHolder stored as the
			// view tag; recycled cells reuse that holder and skip findViewById.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.activity_search_tourism_area_item, parent, false);
				holder = new ViewHolder();
				holder.btAreaName = (Button) convertView.findViewById(R.id.bt_area_name);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			Map value = data.get(position);
			// Text is set on every bind because a recycled cell still shows the name of the
			// position it last held.
			holder.btAreaName.setText(value.get("area_name").toString());
			// The listener is replaced on each bind as well, so a recycled button searches for its
			// current name; for example, a cell first shown for position 0 and reused for position
			// 5 then searches "斐济".
			holder.btAreaName.setOnClickListener(new GridWiewClickLisn(value.get("area_name").toString()));
			return convertView;
		}
		public class ViewHolder {
			public Button btAreaName;
		}
	}
	/**
	 * Captures the destination name when the cell is bound, so the tap needs no lookup back into
	 * the list.
	 */
	private class GridWiewClickLisn implements View.OnClickListener{
		private String content;
		
		public GridWiewClickLisn(String content){
			this.content = content;
		}
		@Override
		public void onClick(View v) {
			searchCompany(content);
		}
		
	}
	@Override
	public void onResume() {
		super.onResume();
		// MobclickAgent's resume and pause calls are paired across these two callbacks so that
		// each visible period of the screen is recorded as one session span.
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
