/*
 * Builds strings of random letters and digits, each character picked from the 62 in CHARS.
 */
package com.telnenia.app.utils;

import java.util.Random;

/**
 * 随机字符串
 */
public class GenerateRandomUtils {

	private final static String CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

	/**
	 * A string of length letters and digits.
	 */
	public static String generateRandomCharAndNumber(int length) {
		Random random = new Random();
		StringBuilder sb = new StringBuilder();
		// A length of 0 or less gives an empty string.
		for (int i = 0; i < length; i++) {
			sb.append(CHARS.charAt(random.nextInt(CHARS.length())));
		}
		return sb.toString();
	}
}
