/*
 * Starts payment flows from an Activity, either the in-app PayActivity or a web page opened by
 * whatever app handles the VIEW intent. It also keeps a paid flag in the default shared
 * preferences, which markPay sets and hasPay reads.
 */
package com.welsazo.android.framework.pay;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.welsazo.android.framework.activity.PayActivity;

public class PayWrapper {



	public static void gotoPayOnline(Activity act){
		Intent intent = new Intent(act, PayActivity.class);
		act.startActivity(intent);
	}
	
	
	public static void gotoPayInTaobao(Activity act){
		String url="http://www.taobao.com";
        if(url==null||"".equals(url))
            return ;
        // Any exception, such as no app being able to open the link, is printed instead of thrown
        // to the caller.
        try{
            Uri uri=Uri.parse(url);
            Intent intent=new Intent(Intent.ACTION_VIEW,uri);
            act.startActivity(intent);
        }catch(Exception e){
            e.printStackTrace();
        }
	}
	
	
	public static int getPayingMoneyAmount(String html){
		int amount = -1;
		
		
		
		return amount;
	}
	
	
	public static boolean checkPayingResult(String html){
		boolean result = true;
		
		
		return result;
	}
	
	public static boolean hasPay(Activity act){
		boolean isPay = PreferenceManager.getDefaultSharedPreferences(
			act).getBoolean("haspay", false);
		return isPay;
	}
	
	public static void markPay(Activity act){
		SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(
				act).edit();
		editor.putBoolean("haspay", true);
		// commit writes synchronously, so a later hasPay sees true; nothing in this class clears
		// the flag.
		editor.commit();
	}
}
