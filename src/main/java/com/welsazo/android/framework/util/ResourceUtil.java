package com.welsazo.android.framework.util;

import android.content.Context;

public class ResourceUtil {

	/** The id resource of that name in the app's package, 0 when there is none. */
	public static int getId(Context context, String name) {
		return context.getResources().getIdentifier(name, "id", context.getPackageName());
	}
}
