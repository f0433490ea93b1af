package com.telnenia.app.utils;

import com.telnenia.app.R;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 字符串操作工具
 */
public class StringUtils {

	/**
	 * Appended to goods and avatar picture URLs. Empty: the server serves the picture itself.
	 */
	public static final String GOODS_PIC_SUFFIX = "";
	public static final String AVATAR_SUFFIX = "";

	private final static String[] DATE_PATTERNS = { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd" };

	/**
	 * True for null, "", blank text and "null" (callers pass String.valueOf(map.get(...))).
	 */
	public static boolean isEmpty(String input) {
		if (input == null || input.trim().length() == 0 || "null".equals(input))
			return true;
		return false;
	}

	public static boolean isNull(Object obj) {
		return obj == null;
	}

	/**
	 * "" for null, otherwise String.valueOf.
	 */
	public static String valueOf(Object obj) {
		return obj == null ? "" : String.valueOf(obj);
	}

	/**
	 * Gson reads JSON numbers as Double: "12.0" becomes "12" and "1.7E9" becomes "1700000000".
	 * Other text is returned as it is; null gives "".
	 */
	public static String getReplaceStr(String str) {
		if (str == null)
			return "";
		if (str.matches("-?\\d+\\.0+")) {
			return str.substring(0, str.indexOf('.'));
		}
		if (str.matches("-?\\d+(\\.\\d+)?E\\d+")) {
			try {
				BigDecimal d = new BigDecimal(str);
				if (d.stripTrailingZeros().scale() <= 0)
					return d.toBigInteger().toString();
			} catch (NumberFormatException e) {
			}
		}
		return str;
	}

	public static int toInt(String str, int defValue) {
		try {
			return Integer.parseInt(str.trim());
		} catch (Exception e) {
		}
		return defValue;
	}

	public static int toInt(String str) {
		return toInt(str, 0);
	}

	public static int toInt(Object obj) {
		if (obj == null)
			return 0;
		return toInt(obj.toString(), 0);
	}

	/**
	 * Parses "yyyy-MM-dd HH:mm:ss" or "yyyy-MM-dd"; null when neither fits.
	 */
	public static Date toTime(String sdate) {
		if (sdate == null)
			return null;
		for (String pattern : DATE_PATTERNS) {
			try {
				return new SimpleDateFormat(pattern).parse(sdate.trim());
			} catch (ParseException e) {
			}
		}
		return null;
	}

	/**
	 * Whole years from birthday to today; 0 for null or a future date.
	 */
	public static int getAge(Date birthday) {
		if (birthday == null)
			return 0;
		Calendar now = Calendar.getInstance();
		Calendar birth = Calendar.getInstance();
		birth.setTime(birthday);
		if (birth.after(now))
			return 0;
		int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
		int months = now.get(Calendar.MONTH) - birth.get(Calendar.MONTH);
		if (months < 0 || months == 0 && now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))
			age--;
		return age;
	}

	private final static int[] CONSTELLATION_EDGE_DAY = { 20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22 };
	private final static String[] CONSTELLATIONS = { "摩羯座", "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座",
			"巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座" };

	/**
	 * Star sign of a birthday given as "MM-dd" (the callers cut "yyyy-" off); "" if unreadable.
	 */
	public static String isConstellation(String date) {
		if (isEmpty(date))
			return "";
		String[] parts = date.trim().split("-");
		if (parts.length < 2)
			return "";
		int month = toInt(parts[0], 0);
		int day = toInt(parts[1].length() > 2 ? parts[1].substring(0, 2) : parts[1], 0);
		if (month < 1 || month > 12 || day < 1)
			return "";
		// Before the edge day the sign is the previous month's one.
		int index = day < CONSTELLATION_EDGE_DAY[month - 1] ? month - 1 : month;
		return CONSTELLATIONS[index % 12];
	}

	/**
	 * Marriage state as the edit screen saves it: the position of the chosen radio button
	 * (未婚, 已婚, 离异, 热恋, 保密).
	 */
	private final static String[] MARRIAGES = { "未婚", "已婚", "离异", "热恋", "保密" };

	public static String getMarriage(int marriage) {
		if (marriage < 0 || marriage >= MARRIAGES.length)
			return "";
		return MARRIAGES[marriage];
	}

	/**
	 * Level icon: levels up to 1 show level 1, levels from 5 show level 5.
	 */
	public static int getUserLevel(int level) {
		switch (level) {
		case 2:
			return R.drawable.user_level_2;
		case 3:
			return R.drawable.user_level_3;
		case 4:
			return R.drawable.user_level_4;
		default:
			return level >= 5 ? R.drawable.user_level_5 : R.drawable.user_level_1;
		}
	}

	/**
	 * Friendly time of a "yyyy-MM-dd HH:mm:ss"/"yyyy-MM-dd" date or a unix time (seconds or
	 * milliseconds): 刚刚, N分钟前, N小时前, 昨天, 前天, N天前, or the date itself.
	 */
	public static String friendly_time(String sdate) {
		if (isEmpty(sdate))
			return "";
		Date time = null;
		String s = getReplaceStr(sdate.trim());
		if (s.matches("\\d+")) {
			long t = Long.parseLong(s);
			time = new Date(t < 100000000000L ? t * 1000 : t);
		} else {
			time = toTime(s);
		}
		if (time == null)
			return sdate;

		long diff = System.currentTimeMillis() - time.getTime();
		if (diff < 60 * 1000L)
			return "刚刚";
		if (diff < 3600 * 1000L)
			return diff / (60 * 1000L) + "分钟前";

		Calendar today = Calendar.getInstance();
		today.set(Calendar.HOUR_OF_DAY, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		today.set(Calendar.MILLISECOND, 0);
		if (!time.before(today.getTime()))
			return diff / (3600 * 1000L) + "小时前";
		long day = 24 * 3600 * 1000L;
		long days = (today.getTimeInMillis() - time.getTime() + day - 1) / day;
		if (days == 1)
			return "昨天";
		if (days == 2)
			return "前天";
		if (days <= 10)
			return days + "天前";
		return new SimpleDateFormat("yyyy-MM-dd").format(time);
	}
}
