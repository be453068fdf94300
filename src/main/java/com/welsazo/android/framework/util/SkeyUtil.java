/*
 * Derives a key as MD5Util.md5 of ukey, a fixed seed and pwd joined in that order, and reuses the
 * cached result when the joined text repeats.
 */
package com.welsazo.android.framework.util;

import com.welsazo.android.framework.encryption.md5.MD5Util;

public class SkeyUtil {

	private static String skey = null;
	/** what skey was made of */
	private static String skeyOri = null;
	
	private static String seed = "SEED_PLACEHOLDER";
	public  static String getSkey(String ukey, String pwd ){
		String ori = ukey+seed+pwd;
		if(skey!=null && ori.equals(skeyOri)){
			return skey;
		}
		
		skeyOri = ori;
		skey = MD5Util.md5(ori);
		
		return skey;
	}
}
