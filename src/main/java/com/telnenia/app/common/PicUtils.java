/*
 * Starts the system camera or an image picker for the avatar; the result comes back to the calling
 * activity's onActivityResult with request code 1 or 2.
 */
package com.telnenia.app.common;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

/**
 * 头像图片的拍照与相册选取
 */
public class PicUtils {

	/** 头像照片保存目录（以 / 结尾） */
	public final static String FILE_SAVEPATH = Environment.getExternalStorageDirectory().getAbsolutePath() + "/telnenia/Portrait/";

	/**
	 * 拍照，照片写到 uri；结果以请求码 1 返回
	 */
	public static void startActionCamera(Activity activity, Uri uri) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// With this extra the camera app writes the full-size photo to uri instead of returning it
		// in the result data.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
		activity.startActivityForResult(intent, 1);
	}

	/**
	 * 从相册选图；结果以请求码 2 返回，所选图片在 data.getData()
	 */
	public static void startImagePick(Activity activity) {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		activity.startActivityForResult(Intent.createChooser(intent, "选择图片"), 2);
	}
}
