/*
 * Provides a fixed voice-file folder under external storage, plus pure string helpers that split a
 * path into file name and extension without touching the file system.
 */
package com.telnenia.app.common;

import android.os.Environment;

/**
 * 文件工具：微拍语音的保存目录，取文件名与扩展名
 */
public class FileUtils {

	/** 微拍语音文件的本地保存目录（以 / 结尾） */
	public static final String WEIPAI_DIR = Environment.getExternalStorageDirectory().getAbsolutePath()
			+ "/51Telnenia/WeiPai/";

	/**
	 * 文件扩展名（不含点），如 "a/b/c.JPG" 得 "JPG"；没有扩展名时为 ""
	 */
	public static String getFileFormat(String fileName) {
		if (fileName == null)
			return "";
		int point = fileName.lastIndexOf('.');
		// A dot before the last slash belongs to a folder, so "a.b/c" gives ""; "c." gives "" as
		// well.
		if (point < 0 || point < fileName.lastIndexOf('/'))
			return "";
		return fileName.substring(point + 1);
	}

	/**
	 * 路径中的文件名，如 "a/b/c.jpg" 得 "c.jpg"
	 */
	public static String getFileName(String filePath) {
		if (filePath == null)
			return "";
		// With no slash, lastIndexOf is -1, so the whole string is returned.
		return filePath.substring(filePath.lastIndexOf('/') + 1);
	}
}
