/*
 * Returns the app's own versionName from the package manager, or an empty string when the package
 * lookup fails.
 */
package com.welsazo.android.framework.util;

import android.content.Context;
import android.content.pm.PackageManager.NameNotFoundException;

public class ManifestUtil {

	public static String getApkVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (NameNotFoundException e) {
			return "";
		}
	}
}
