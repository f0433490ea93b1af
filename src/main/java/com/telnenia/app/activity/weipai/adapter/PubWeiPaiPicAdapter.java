package com.telnenia.app.activity.weipai.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.telnenia.app.R;
import com.telnenia.app.utils.Bimp;
import com.telnenia.app.utils.FileUtils;

/**
 * 发布时已选图片的网格: one cell per picture of Bimp.bmp, then the add cell at position
 * Bimp.bmp.size() while fewer than limit pictures are chosen.
 */
public class PubWeiPaiPicAdapter extends BaseAdapter {
	/** 压缩图片的最大边长(px) */
	private static final int PIC_SIZE = 1000;
	private LayoutInflater inflater;
	private int limit;
	private GridView gridView;
	private int cellSize;

	public PubWeiPaiPicAdapter(Context context, int limit, GridView gridView, DisplayMetrics dm) {
		this.inflater = LayoutInflater.from(context);
		this.limit = limit;
		this.gridView = gridView;
		// 四列, 正方形
		this.cellSize = dm.widthPixels / 4;
		// 预览界面可能删掉了图片: redraw when the screen comes back
		gridView.getViewTreeObserver().addOnWindowFocusChangeListener(
				new ViewTreeObserver.OnWindowFocusChangeListener() {
					@Override
					public void onWindowFocusChanged(boolean hasFocus) {
						if (hasFocus) {
							notifyDataSetChanged();
						}
					}
				});
	}

	/**
	 * 载入新选的图片: every path of Bimp.drr past Bimp.max is loaded into Bimp.bmp and its compressed
	 * copy saved as FileUtils.SDPATH + base name + ".JPEG", the file the publish screens upload. A
	 * path that cannot be read is dropped from Bimp.drr, so both lists stay in step.
	 */
	public void update() {
		while (Bimp.max < Bimp.drr.size()) {
			String path = Bimp.drr.get(Bimp.max);
			Bitmap bm = Bimp.revitionImageSize(path, PIC_SIZE);
			if (bm == null) {
				Bimp.drr.remove(Bimp.max);
				continue;
			}
			Bimp.bmp.add(bm);
			String name = path.substring(path.lastIndexOf("/") + 1, path.lastIndexOf("."));
			FileUtils.saveBitmap(bm, name);
			Bimp.max++;
		}
		notifyDataSetChanged();
		gridView.invalidateViews();
	}

	@Override
	public int getCount() {
		if (Bimp.bmp.size() < limit) {
			return Bimp.bmp.size() + 1;
		}
		return Bimp.bmp.size();
	}

	@Override
	public Object getItem(int position) {
		return position < Bimp.bmp.size() ? Bimp.bmp.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_published_grida, parent, false);
			convertView.setLayoutParams(new AbsListView.LayoutParams(cellSize, cellSize));
		}
		ImageView image = (ImageView) convertView.findViewById(R.id.ui_item_grida_image);
		if (position == Bimp.bmp.size()) {
			image.setImageResource(R.drawable.btn_addphoto);
		} else {
			image.setImageBitmap(Bimp.bmp.get(position));
		}
		return convertView;
	}
}
