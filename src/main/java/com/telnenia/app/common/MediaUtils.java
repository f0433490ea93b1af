/*
 * Sorts a file extension into one of four fixed type strings by looking it up in three lowercase
 * extension lists.
 */
package com.telnenia.app.common;

import java.util.Arrays;
import java.util.List;

/**
 * 媒体类型判断
 */
public class MediaUtils {

	private static final List<String> PHOTO = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp");
	private static final List<String> AUDIO = Arrays.asList("amr", "mp3", "wav", "aac", "m4a");
	private static final List<String> VIDEO = Arrays.asList("mp4", "3gp", "avi", "mov");

	/**
	 * 按扩展名（不分大小写）判断：图片为 "photo"，声音 "audio"，视频 "video"，其他为 "other"
	 */
	public static String getContentType(String fileFormat) {
		// Lower-casing lets "JPG" match; null and "" give "other", and a leading dot is not
		// stripped, so ".jpg" also gives "other".
		String f = (fileFormat == null) ? "" : fileFormat.toLowerCase();
		if (PHOTO.contains(f))
			return "photo";
		if (AUDIO.contains(f))
			return "audio";
		if (VIDEO.contains(f))
			return "video";
		return "other";
	}
}
