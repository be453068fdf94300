/*
 * Sends debug and error lines to the Android log under one tag, with a null message printed as
 * "null".
 */
package com.welsazo.android.framework.log;

import android.util.Log;

public class LogDebugger {

	private static final String TAG = "welsazo";

	public static void println(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}

	public static void exception(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}
}
