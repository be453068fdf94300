package com.welsazo.android.framework.json;

import com.welsazo.android.framework.log.LogDebugger;

import java.lang.reflect.Method;

public class ModelReflector {

	/**
	 * Calls obj's setter for key (set + key with its first letter upper-cased) with value. A key
	 * with no such setter taking a String is passed over.
	 */
	public static void setProperty(Object obj, String key, String value) {
		if (key == null || key.length() == 0) {
			return;
		}
		String setter = "set" + key.substring(0, 1).toUpperCase() + key.substring(1);
		try {
			Method method = obj.getClass().getMethod(setter, String.class);
			method.invoke(obj, value);
		} catch (NoSuchMethodException e) {
			LogDebugger.println("no setter for " + key);
		} catch (Exception e) {
			LogDebugger.exception(e.getMessage());
		}
	}
}
