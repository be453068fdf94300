package com.welsazo.android.strokepaintingcenter.env;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class RequestUrls {
	/** The app's server: by default the stand-in server of the README on this machine. */
	public static String server = "http://localhost:8080";

	public static String getOnlineStrokepaintingList() {
		return server + "/strokepainting/list";
	}

	public static String validateKeyCode(String key, String imei) {
		return server + "/strokepainting/validate?key=" + encode(key) + "&imei=" + encode(imei);
	}

	/** value url-encoded; null (a device with no id) as "" */
	private static String encode(String value) {
		try {
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
