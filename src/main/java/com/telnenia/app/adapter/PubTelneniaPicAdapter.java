package com.telnenia.app.adapter;

import android.content.Context;
import android.widget.GridView;

import com.telnenia.app.activity.weipai.adapter.PubWeiPaiPicAdapter;

/**
 * 发布问题/旅程时已选图片的网格: the same grid as the photo-post one, sized by the screen width.
 */
public class PubTelneniaPicAdapter extends PubWeiPaiPicAdapter {

	public PubTelneniaPicAdapter(Context context, int limit, GridView gridView) {
		super(context, limit, gridView, context.getResources().getDisplayMetrics());
	}
}
