/*
 * Runs a swipeable full-screen pager over the static PIC_URLS list, loading each page's image with
 * FinalBitmap and the launcher icon as placeholder.
 */
package com.telnenia.app.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.telnenia.app.R;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * 查看大图：左右滑动浏览 PIC_URLS 中的图片，从 "ID" 指定的那张开始；点击图片关闭。
 * 调用者先把图片地址加入 PIC_URLS，关闭时清空。
 */
public class ShowTelneniaPicsActivity extends BaseActivity {

	/**
	 * Shared static state: whatever a caller adds before starting the screen is what the pager
	 * shows.
	 */
	public static List<String> PIC_URLS = new ArrayList<String>();

	private ViewPager vpShowPics;
	private FinalBitmap fb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_telnenia_pics);
		fb = FinalBitmap.create(this);
		fb.configLoadingImage(R.drawable.ic_launcher);
		fb.configLoadfailImage(R.drawable.ic_launcher);

		vpShowPics = (ViewPager) findViewById(R.id.vp_show_pics);
		vpShowPics.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return PIC_URLS.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				// Each page object is its own ImageView, created in instantiateItem and removed in
				// destroyItem.
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView iv = new ImageView(ShowTelneniaPicsActivity.this);
				iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
				fb.display(iv, PIC_URLS.get(position));
				iv.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
				container.addView(iv);
				return iv;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		// An "ID" outside the list range is clamped by ViewPager to the nearest valid page.
		vpShowPics.setCurrentItem(getIntent().getIntExtra("ID", 0));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cleared on close so the next caller starts from an empty list.
		PIC_URLS.clear();
	}
}
