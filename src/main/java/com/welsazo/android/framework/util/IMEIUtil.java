/*
 * Reads the device ID from the telephony service; if the lookup throws, for example a
 * SecurityException without permission, it returns "0" instead.
 */
package com.welsazo.android.framework.util;

import android.content.Context;
import android.telephony.TelephonyManager;

public class IMEIUtil {

	/**
	 * 
	 * @param act Context for example Activity
	 * 
	 * */
	
	public static String getImei(Context act) {
		String rs = null;
		try {
			rs = ((TelephonyManager)act.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
		} catch (Exception e) {
			e.printStackTrace();
			rs = "0";
		}
		
		
		return rs; 
	}
	
	
}
