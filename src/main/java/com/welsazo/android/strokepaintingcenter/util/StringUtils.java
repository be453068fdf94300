package com.welsazo.android.strokepaintingcenter.util;

public class StringUtils {
	/** True for null and for a string of white space only. */
	public static boolean isNull(String str) {
		return str == null || str.trim().length() == 0;
	}
}
