/*
 * Builds a picture grid from every .jpg, .jpeg and .png file under the public DCIM and Pictures
 * folders, sorted newest first. Taps toggle pictures in a local chosen list while limitCount caps
 * the total with Bimp.drr. Done appends them to Bimp.drr and reopens the publish screen selected
 * by flag. Thumbnails are decoded at a third of the screen width and cached by path.
 */
package com.telnenia.app.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.telnenia.app.R;
import com.telnenia.app.activity.question.PublishAskActivity;
import com.telnenia.app.activity.weipai.PublishWeiPaiActivity;
import com.telnenia.app.common.MyToast;
import com.telnenia.app.utils.Bimp;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 相册选图: lists the pictures in the device's picture folders; the chosen ones are added to
 * Bimp.drr (up to "limit_count" pictures in all) and the publish screen that asked ("flag": 2
 * question, 3 photo post) is brought back with them.
 */
public class SelectPhotoPicActivity extends BaseActivity implements OnClickListener {
	@ViewInject(id = R.id.gv_select_photo)
	private GridView gv_select_photo;
	@ViewInject(id = R.id.tv_select_photo_done)
	private TextView tv_select_photo_done;
	@ViewInject(id = R.id.tv_cancle_select_photo_pic)
	private TextView tv_cancle_select_photo_pic;

	private Context mContext;
	private int limitCount;
	private int flag;
	/** 相册中的图片路径, newest first */
	private List<String> pictures = new ArrayList<String>();
	/** 本次选中的图片路径 */
	private List<String> chosen = new ArrayList<String>();
	private Map<String, Bitmap> thumbs = new HashMap<String, Bitmap>();
	private PicAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_grid);
		mContext = this;
		// Without the extra, limitCount is 0, so every tap hits the limit toast.
		limitCount = getIntent().getIntExtra("limit_count", 0);
		flag = getIntent().getIntExtra("flag", 0);

		findPictures(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
		findPictures(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
		Collections.sort(pictures, new Comparator<String>() {
			@Override
			public int compare(String a, String b) {
				// Compares b before a for descending modification time; files whose time cannot be
				// read (0) end up last.
				return Long.compare(new File(b).lastModified(), new File(a).lastModified());
			}
		});

		adapter = new PicAdapter();
		gv_select_photo.setAdapter(adapter);
		gv_select_photo.setOnItemClickListener(itemClickListener);
		tv_select_photo_done.setOnClickListener(this);
		tv_cancle_select_photo_pic.setOnClickListener(this);
		showCount();
	}

	/** 收集目录(含子目录)中的图片 */
	private void findPictures(File dir) {
		// listFiles returns null for a missing or unreadable folder, which is skipped.
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			// Lower-casing lets ".JPG" and ".PNG" match as well.
			String name = f.getName().toLowerCase();
			if (f.isDirectory()) {
				findPictures(f);
			} else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")) {
				pictures.add(f.getPath());
			}
		}
	}

	private void showCount() {
		// Counts earlier picks plus this session's, e.g. 2 in Bimp.drr and 1 chosen with a limit
		// of 9 shows 完成(3/9).
		tv_select_photo_done.setText("完成(" + (Bimp.drr.size() + chosen.size()) + "/" + limitCount + ")");
	}

	private OnItemClickListener itemClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			String path = pictures.get(position);
			// A chosen picture is deselected; one already in Bimp.drr cannot be removed here;
			// otherwise it is added only while the total is below the limit.
			if (chosen.contains(path)) {
				chosen.remove(path);
			} else if (Bimp.drr.contains(path)) {
				return;
			} else if (Bimp.drr.size() + chosen.size() >= limitCount) {
				MyToast.Show(mContext, "最多选择" + limitCount + "张图片");
				return;
			} else {
				chosen.add(path);
			}
			adapter.notifyDataSetChanged();
			showCount();
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_select_photo_done:
			for (String path : chosen) {
				// Re-checks the limit on each add so Bimp.drr never grows past limitCount.
				if (Bimp.drr.size() < limitCount) {
					Bimp.drr.add(path);
				}
			}
			// Flag 3 starts PublishWeiPaiActivity with "pubsort"; flag 2 clears back to
			// PublishAskActivity and broadcasts the new count; any other flag only closes the
			// grid.
			if (flag == 3) {
				Intent intent = new Intent(mContext, PublishWeiPaiActivity.class);
				intent.putExtra("pubsort", true);
				startActivity(intent);
			} else if (flag == 2) {
				Intent intent = new Intent(mContext, PublishAskActivity.class);
				intent.putExtra("isImageGrid", "1");
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				sendBroadcast(new Intent("BC_photoCount"));
			}
			finish();
			break;
		case R.id.tv_cancle_select_photo_pic:
			finish();
			break;
		default:
			break;
		}
	}

	class PicAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return pictures.size();
		}

		@Override
		public Object getItem(int position) {
			return pictures.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.item_image_grid, parent, false);
			}
			ImageView image = (ImageView) convertView.findViewById(R.id.iv_select_photo_image);
			ImageView check = (ImageView) convertView.findViewById(R.id.iv_select_photo_check);
			String path = pictures.get(position);
			// A failed decode caches null, so that picture is decoded again each time its cell is
			// drawn.
			Bitmap bm = thumbs.get(path);
			if (bm == null) {
				bm = Bimp.revitionImageSize(path, screenW / 3);
				thumbs.put(path, bm);
			}
			image.setImageBitmap(bm);
			// Pictures picked earlier also show the check mark, though tapping them does nothing.
			boolean selected = chosen.contains(path) || Bimp.drr.contains(path);
			check.setVisibility(selected ? View.VISIBLE : View.GONE);
			return convertView;
		}
	}
}
