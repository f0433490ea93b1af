/*
 * Lays out up to nine pictures from a comma-separated address string as rows of three square
 * ImageViews, and reports clicks on them. setImageList rebuilds the rows only when the post id or
 * the address string changes, fills mLists, and hands each picture to the shared FinalBitmap
 * loader. The click listener is read when a picture is clicked, so it may be set before or after
 * the pictures.
 */
package com.telnenia.app.widget.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.telnenia.app.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * 九宫格图片：把逗号分隔的图片地址排成每行三张（最多九张），点击一张时回调全部地址、该地址和它的序号
 */
public class NineImageView extends LinearLayout {

	private static final int MAX = 9;
	private static final int COLUMNS = 3;

	private FinalBitmap fb;
	private List<String> mLists = new ArrayList<String>();
	private String mKey;
	private OnItemClickListener mOnItemClickListener;

	public NineImageView(Context context) {
		this(context, null);
	}

	public NineImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		fb = FinalBitmap.create(context);
	}

	/**
	 * @param pics 逗号分隔的图片地址
	 * @param loadingImage 加载中显示的图片
	 * @param loadfailImage 加载失败显示的图片
	 * @param postId 图片所属的信息；同一信息的同一组图片再次设置时不重新加载
	 */
	public void setImageList(String pics, int loadingImage, int loadfailImage, String postId) {
		// The key joins the post id and the addresses, so binding the same row with the same data
		// twice (for example "12|a.jpg,b.jpg") returns early and keeps the views already loaded.
		String key = postId + "|" + pics;
		if (key.equals(mKey))
			return;
		mKey = key;
		mLists.clear();
		removeAllViews();
		if (!StringUtils.isEmpty(pics)) {
			for (String pic : pics.split(",")) {
				// Blank entries are skipped and entries after the ninth are dropped, so "a, ,b"
				// gives two pictures.
				if (!StringUtils.isEmpty(pic.trim()) && mLists.size() < MAX)
					mLists.add(pic.trim());
			}
		}
		if (mLists.isEmpty()) {
			setVisibility(View.GONE);
			return;
		}
		setVisibility(View.VISIBLE);
		fb.configLoadingImage(loadingImage);
		fb.configLoadfailImage(loadfailImage);

		// Each square's side is a quarter of the screen width, for example 270 px on a screen 1080
		// px wide.
		int size = getResources().getDisplayMetrics().widthPixels / 4;
		LinearLayout row = null;
		for (int i = 0; i < mLists.size(); i++) {
			// A new horizontal row starts at indices 0, 3 and 6.
			if (i % COLUMNS == 0) {
				row = new LinearLayout(getContext());
				row.setOrientation(HORIZONTAL);
				addView(row);
			}
			ImageView iv = new ImageView(getContext());
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
			lp.setMargins(4, 4, 4, 4);
			row.addView(iv, lp);
			fb.display(iv, mLists.get(i));
			final int position = i;
			iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The listener gets a new ArrayList copy, so changing that list does not touch
					// mLists.
					if (mOnItemClickListener != null)
						mOnItemClickListener.onItemClick(new ArrayList<String>(mLists), mLists.get(position), position);
				}
			});
		}
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.mOnItemClickListener = onItemClickListener;
	}

	/** 图片点击回调 */
	public interface OnItemClickListener {
		void onItemClick(List<String> mLists, String url, int id);
	}
}
