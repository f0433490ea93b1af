/*
 * A dropdown PopupWindow that lists ActionItems in a ListView. addAction appends to a list that
 * the inner BaseAdapter reads directly and notifies the adapter so the rows redraw. A row tap
 * dismisses the popup first, then hands the item, its row view and its position to the listener
 * from setItemOnClickListener, if one is set.
 */
package com.telnenia.app.widget.titlebar;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.telnenia.app.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 标题栏右上角的弹出菜单：addAction 依次加入的项按顺序列出，点击一项后菜单关闭并回调其位置
 */
public class TitlePopup extends PopupWindow {

	private Context mContext;
	private ListView mListView;
	private List<ActionItem> mActionItems = new ArrayList<ActionItem>();
	private OnItemOnClickListener mItemOnClickListener;

	public TitlePopup(Context context, int width, int height) {
		super(LayoutInflater.from(context).inflate(R.layout.title_popup, null), width, height);
		this.mContext = context;
		// 点击外部关闭
		setFocusable(true);
		setTouchable(true);
		setOutsideTouchable(true);
		// ColorDrawable(0) is fully transparent, so all visible styling comes from the inflated
		// title_popup layout.
		setBackgroundDrawable(new ColorDrawable(0));

		mListView = (ListView) getContentView().findViewById(R.id.title_list);
		// adapter is a field initializer, so it is already built when the constructor body reaches
		// this line.
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The popup is dismissed before the callback, so a listener that opens another
				// screen or popup does so with this one closed.
				dismiss();
				if (mItemOnClickListener != null)
					mItemOnClickListener.onItemClick(mActionItems.get(position), view, position);
			}
		});
	}

	/** 在锚点控件下方显示，右边对齐 */
	public void show(View anchor) {
		showAsDropDown(anchor, 0, 0, Gravity.END);
	}

	public void addAction(ActionItem action) {
		// A null item is ignored, while a duplicate item is kept and listed twice.
		if (action != null) {
			mActionItems.add(action);
			adapter.notifyDataSetChanged();
		}
	}

	public void setItemOnClickListener(OnItemOnClickListener onItemOnClickListener) {
		this.mItemOnClickListener = onItemOnClickListener;
	}

	private BaseAdapter adapter = new BaseAdapter() {
		@Override
		public int getCount() {
			return mActionItems.size();
		}

		@Override
		public Object getItem(int position) {
			return mActionItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id; items are only ever appended, so a row keeps its id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Every row is a plain TextView, so a recycled convertView is reused as it is and only
			// its text and icon are reset.
			TextView textView = (TextView) convertView;
			if (textView == null) {
				textView = new TextView(mContext);
				textView.setGravity(Gravity.CENTER_VERTICAL);
				textView.setPadding(20, 20, 40, 20);
				textView.setCompoundDrawablePadding(10);
			}
			ActionItem item = mActionItems.get(position);
			textView.setText(item.mTitle);
			// The icon is always drawn at 40 by 40 pixels whatever its own size; a null drawable
			// leaves a text-only row.
			if (item.mDrawable != null)
				item.mDrawable.setBounds(0, 0, 40, 40);
			textView.setCompoundDrawables(item.mDrawable, null, null, null);
			return textView;
		}
	};

	/** 菜单项点击回调 */
	public static interface OnItemOnClickListener {
		public void onItemClick(ActionItem item, View view, int position);
	}
}
