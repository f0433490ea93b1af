/*
 * Supplies a six-cell grid of emoticon images; each cell keeps its text code as the view's tag,
 * and the drawable id serves as the item id.
 */
package com.telnenia.app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.telnenia.app.R;

/**
 * 表情网格：每项显示一个表情图片，项id为表情图片的资源id，项视图的tag为表情文字
 */
public class GridViewFaceAdapter extends BaseAdapter {

	// 表情图片及其文字，两者一一对应
	private static final int[] FACE_IDS = { R.drawable.face_1, R.drawable.face_2, R.drawable.face_3,
			R.drawable.face_4, R.drawable.face_5, R.drawable.face_6 };
	/**
	 * Each text matches the drawable at the same index, so both arrays must keep the same length
	 * and order.
	 */
	private static final String[] FACE_TEXTS = { "[微笑]", "[大笑]", "[流泪]", "[生气]", "[害羞]", "[惊讶]" };

	private Context mContext;

	public GridViewFaceAdapter(Context context) {
		this.mContext = context;
	}

	public int getCount() {
		return FACE_IDS.length;
	}

	public Object getItem(int position) {
		return FACE_TEXTS[position];
	}

	public long getItemId(int position) {
		// Returns the drawable resource id, not the position.
		return FACE_IDS[position];
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView imageView = (ImageView) convertView;
		if (imageView == null) {
			imageView = new ImageView(mContext);
			// Cells are 60 by 60 pixels, since AbsListView.LayoutParams takes raw pixels.
			imageView.setLayoutParams(new AbsListView.LayoutParams(60, 60));
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		}
		imageView.setImageResource(FACE_IDS[position]);
		imageView.setTag(FACE_TEXTS[position]);
		return imageView;
	}
}
