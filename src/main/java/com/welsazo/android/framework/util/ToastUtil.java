/*
 * Shows toasts from any thread by posting to the main looper. It reuses one shared Toast, so a new
 * message replaces the visible text instead of stacking a second toast.
 */
package com.welsazo.android.framework.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastUtil {

	/**
	 * Bound to the main looper, so posted work runs on the UI thread whichever thread calls
	 * showMessage.
	 */
	static Handler handler = new Handler(Looper.getMainLooper());
	
	static Toast toast = null;
	static Object synObj = new Object();
	
		
	public static void showMessage(final Context act, final String msg) {
		showMessage(act,msg,Toast.LENGTH_SHORT);
	}
	

	
	public static void showMessage(final Context act, final int msg) {
		showMessage(act,msg,Toast.LENGTH_SHORT);
	}

	public static void showMessage(final Context act, final String msg,final int len) {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				handler.post(new Runnable() {

					@Override
					public void run() {
						synchronized (synObj) {
							if(toast !=null){
								toast.setText(msg);
								toast.setDuration(len);
							}else{
								// The toast is made with the first call's Context; later calls
								// ignore theirs and only change text and duration.
								toast = Toast.makeText(act, msg, len);
							}
							
							toast.show();
							
						}

						
					}
					
				});
			}
		}).start();
	}


	public static void showMessage(final Context act, final int msg,final int len) {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				handler.post(new Runnable() {

					@Override
					public void run() {
						synchronized (synObj) {
							if(toast !=null){
								// Here msg is a string resource ID, which setText(int) resolves
								// against the toast's own Context.
								toast.setText(msg);
								toast.setDuration(len);
							}else{
								toast = Toast.makeText(act, msg, len);
							}
							
							toast.show();
							
						}

						
					}
					
				});
			}
		}).start();
	}

	
	
	
}
