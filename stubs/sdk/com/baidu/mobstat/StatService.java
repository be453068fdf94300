/*
 * STAND-IN for the statistics service's SDK (com.baidu.mobstat), which can't be had here.
 * Only the calls the app makes; it counts nothing and sends nothing.
 */
package com.baidu.mobstat;

import android.content.Context;

public class StatService {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
