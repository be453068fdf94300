package com.welsazo.android.framework.util;

import com.welsazo.android.framework.encryption.md5.MD5Util;

public class SkeyUtil {

	private static String skey = null;
	
	private static String seed = "SEED_PLACEHOLDER";
	public  static String getSkey(String ukey, String pwd ){
		if(skey!=null){
			return skey;
		}
		
		String ori = ukey+seed+pwd;
		skey = MD5Util.md5(ori);
		
		return skey;
	}
}
