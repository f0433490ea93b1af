package com.telnenia.app.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * 发布时选中的图片: shared by the publish screens, the album picker and the picture preview.
 * drr holds the chosen picture paths, bmp the loaded thumbnails (same order), max how many paths of
 * drr are already loaded into bmp, act_bool whether picking is open.
 */
public class Bimp {
	public static int max = 0;
	public static boolean act_bool = true;
	public static List<Bitmap> bmp = new ArrayList<Bitmap>();
	// 图片路径
	public static List<String> drr = new ArrayList<String>();

	/**
	 * 按尺寸压缩读取图片: the picture at path, scaled down by powers of two until both sides are at
	 * most size pixels. Null when the file cannot be decoded.
	 */
	public static Bitmap revitionImageSize(String path, int size) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int i = 0;
		while ((options.outWidth >> i) > size || (options.outHeight >> i) > size) {
			i++;
		}
		options.inSampleSize = (int) Math.pow(2.0D, i);
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}
}
