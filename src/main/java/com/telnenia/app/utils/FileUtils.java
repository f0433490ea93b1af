/*
 * Handles the compressed picture files under SDPATH. saveBitmap creates the folder if it is
 * missing and writes a JPEG into it; delFile and deleteDir remove one file or every plain file
 * directly inside the folder.
 */
package com.telnenia.app.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 发布图片的本地文件: the compressed copies of the chosen pictures that the publish screens upload,
 * kept in SDPATH as base name + ".JPEG".
 */
public class FileUtils {
	public static String SDPATH = Environment.getExternalStorageDirectory() + "/51Telnenia/formats/";

	/** 保存压缩后的图片为 SDPATH + picName + ".JPEG" */
	public static void saveBitmap(Bitmap bm, String picName) {
		try {
			// isFileExist("") checks SDPATH itself, so the folder is created only when it is
			// missing.
			if (!isFileExist("")) {
				new File(SDPATH).mkdirs();
			}
			File f = new File(SDPATH, picName + ".JPEG");
			FileOutputStream out = new FileOutputStream(f);
			// Quality is 90 of 100; the file name always ends in ".JPEG", so a name passed to
			// delFile needs that suffix too.
			bm.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.flush();
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** 创建SDPATH下的目录 */
	public static File createSDDir(Context context, String dirName) {
		File dir = new File(SDPATH + dirName);
		dir.mkdirs();
		return dir;
	}

	/** SDPATH下的文件或目录是否存在 */
	public static boolean isFileExist(String fileName) {
		return new File(SDPATH + fileName).exists();
	}

	/** 删除一张压缩图片 */
	public static void delFile(String fileName) {
		File file = new File(SDPATH + fileName);
		if (file.isFile()) {
			file.delete();
		}
	}

	/** 删除SDPATH下的所有压缩图片 */
	public static void deleteDir() {
		File dir = new File(SDPATH);
		if (!dir.isDirectory()) {
			return;
		}
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		// Only plain files are deleted; subfolders and SDPATH itself stay.
		for (File file : files) {
			if (file.isFile()) {
				file.delete();
			}
		}
	}
}
