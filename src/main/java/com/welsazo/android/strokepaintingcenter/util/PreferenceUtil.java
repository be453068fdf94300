/*
 * Reads and writes three boolean flags in the app's default SharedPreferences. The paid and
 * free-points flags default to false and can only be set to true here, while the show-all-items
 * flag defaults to true and can be set either way. Each writer uses commit, which saves
 * synchronously, so the value is stored when the method returns.
 */
package com.welsazo.android.strokepaintingcenter.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferenceUtil {
	public static boolean hasPay(Context act) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(act);
		boolean isPay = settings.getBoolean("haspay", false);
		return isPay;
	}

	public static void markPay(Context act) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(act);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("haspay", true);
		editor.commit();
	}
	
	public static boolean isShowAllItem(Context act) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(act);
		// An absent key reads as true, so all items show until setShowAllItemFlag stores false.
		return settings.getBoolean("showallitem", true);
	}
	
	public static void setShowAllItemFlag(Context act, boolean bool) {
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(act).edit();
		editor.putBoolean("showallitem", bool);
		editor.commit();
		
	}
	
	public static boolean hasGetFreePoints(Context act) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(act);
		return settings.getBoolean("hasfreepoints", false);
	}

	public static void markGetFreePoints(Context act) {
		SharedPreferences settings = PreferenceManager
				.getDefaultSharedPreferences(act);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("hasfreepoints", true);
		editor.commit();
	}
}
