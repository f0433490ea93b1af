/*
 * Previews one chosen picture at screen width and can drop it from the shared Bimp lists. Deleting
 * removes the path and thumbnail at the same index, lowers Bimp.max, deletes the matching ".JPEG"
 * file and broadcasts "BC_photoCount" before closing.
 */
package com.telnenia.app.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.telnenia.app.R;
import com.telnenia.app.utils.Bimp;
import com.telnenia.app.utils.FileUtils;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 预览已选图片: shows picture "ID" of Bimp.drr and lets it be removed from the chosen pictures.
 */
public class PhotoActivity extends BaseActivity implements OnClickListener {
	/** 预览时载入的大图, recycled by the publish screens when they close */
	public static List<Bitmap> bmp = new ArrayList<Bitmap>();

	@ViewInject(id = R.id.photo_image)
	private ImageView photo_image;
	@ViewInject(id = R.id.photo_bt_del)
	private Button photo_bt_del;
	@ViewInject(id = R.id.tv_cancle_photo)
	private TextView tv_cancle_photo;

	private int position;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo);
		position = getIntent().getIntExtra("ID", 0);
		// An index outside the thumbnail list closes the screen before any view is filled.
		if (position < 0 || position >= Bimp.bmp.size()) {
			finish();
			return;
		}
		// The decoded copy fits the screen width; it is added to the static list so it can be
		// recycled later, and the stored thumbnail is shown when decoding fails.
		Bitmap bm = Bimp.revitionImageSize(Bimp.drr.get(position), screenW);
		if (bm != null) {
			bmp.add(bm);
			photo_image.setImageBitmap(bm);
		} else {
			photo_image.setImageBitmap(Bimp.bmp.get(position));
		}
		photo_bt_del.setOnClickListener(this);
		tv_cancle_photo.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.photo_bt_del:
			// 删除: the path, its thumbnail and its compressed copy go together
			String path = Bimp.drr.remove(position);
			Bimp.bmp.remove(position);
			// Lowered so the count stays in step with the two lists just shortened.
			Bimp.max--;
			// For a path like "/sdcard/DCIM/a.jpg" this deletes the file name "a.JPEG" through
			// FileUtils.
			FileUtils.delFile(path.substring(path.lastIndexOf("/") + 1, path.lastIndexOf(".")) + ".JPEG");
			// Listeners for "BC_photoCount" refresh their picture count after the removal.
			sendBroadcast(new Intent("BC_photoCount"));
			finish();
			break;
		case R.id.tv_cancle_photo:
			finish();
			break;
		default:
			break;
		}
	}
}
