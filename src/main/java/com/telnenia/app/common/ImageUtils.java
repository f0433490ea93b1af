/*
 * Resolves image Uris to file paths and produces smaller bitmaps. createImageThumbnail calls
 * loadImgThumbnail(path, w, h), which first decodes a power-of-two subsample through decodeScaled
 * and then scales exactly to fit the box. Media-store lookups catch errors and return null.
 */
package com.telnenia.app.common;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片工具：由Uri取图片路径，读取缩略图，生成压缩图
 */
public class ImageUtils {

	/**
	 * 非标准Uri（file://）直接给出文件路径；标准（content://）Uri返回null，由 getAbsoluteImagePath 查询
	 */
	public static String getAbsolutePathFromNoStandardUri(Uri mUri) {
		// Only the "file" scheme yields a path; content and every other scheme return null.
		if (mUri != null && "file".equals(mUri.getScheme()))
			return mUri.getPath();
		return null;
	}

	/**
	 * 从媒体库查询content Uri对应的图片文件路径，查不到时为null
	 */
	public static String getAbsoluteImagePath(Context context, Uri uri) {
		String path = null;
		Cursor cursor = null;
		try {
			// Projects only the DATA column and reads the first row.
			cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			if (cursor != null && cursor.moveToFirst())
				path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return path;
	}

	/**
	 * 媒体库中名为 imgName 的图片的系统缩略图（kind 如 MICRO_KIND），没有时为null
	 */
	public static Bitmap loadImgThumbnail(Context context, String imgName, int kind) {
		Bitmap bitmap = null;
		ContentResolver cr = context.getContentResolver();
		Cursor cursor = null;
		try {
			cursor = cr.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] { MediaStore.Images.Media._ID },
					MediaStore.Images.Media.DISPLAY_NAME + "=?", new String[] { imgName }, null);
			if (cursor != null && cursor.moveToFirst())
				bitmap = MediaStore.Images.Thumbnails.getThumbnail(cr, cursor.getLong(0), kind, null);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cursor != null)
				cursor.close();
		}
		return bitmap;
	}

	/**
	 * 读取图片文件并缩放到 w×h 以内（保持比例），读不出时为null
	 */
	public static Bitmap loadImgThumbnail(String filePath, int w, int h) {
		// Sampling uses the longer side of the box, so the subsample never falls below the box
		// before exact scaling.
		Bitmap bitmap = decodeScaled(filePath, Math.max(w, h));
		if (bitmap == null)
			return null;
		float scale = Math.min(1f, Math.min((float) w / bitmap.getWidth(), (float) h / bitmap.getHeight()));
		// Images already inside the box are returned as decoded and never enlarged.
		if (scale >= 1f)
			return bitmap;
		// Math.max keeps each side at least 1 pixel for very thin images.
		return Bitmap.createScaledBitmap(bitmap, Math.max(1, (int) (bitmap.getWidth() * scale)),
				Math.max(1, (int) (bitmap.getHeight() * scale)), true);
	}

	/**
	 * 生成压缩图：把 largeImagePath 缩到长边不超过 square_size，按 quality 存为JPEG到 thumbfilePath
	 */
	public static void createImageThumbnail(Context context, String largeImagePath, String thumbfilePath,
			int square_size, int quality) throws IOException {
		Bitmap bitmap = loadImgThumbnail(largeImagePath, square_size, square_size);
		if (bitmap == null)
			throw new IOException("cannot decode " + largeImagePath);
		File thumb = new File(thumbfilePath);
		// Creates missing parent folders; mkdirs's result is not checked, so a failure surfaces
		// when the stream opens.
		if (thumb.getParentFile() != null)
			thumb.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(thumb);
		try {
			// quality is JPEG quality from 0 to 100.
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
			out.flush();
		} finally {
			out.close();
		}
	}

	/** 按2的幂抽样读取，使长边不小于 maxSide 的一半 */
	private static Bitmap decodeScaled(String filePath, int maxSide) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, opts);
		int sample = 1;
		// Example: for a 4000x3000 file and maxSide 1000, 4000/2 and 4000/4 are at least 1000, so
		// sample becomes 4, while 4000/8 = 500 stops the loop; the decode is then about 1000x750.
		while (maxSide > 0 && Math.max(opts.outWidth, opts.outHeight) / (sample * 2) >= maxSide)
			sample *= 2;
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		return BitmapFactory.decodeFile(filePath, opts);
	}
}
