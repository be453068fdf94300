/*
 * Shows a loading layout, then asks the base class to deliver MSG_NEXT after SPLASH_DURATION
 * milliseconds; handling it opens gotoActivityClass and finishes the splash. Subclasses must
 * assign gotoActivityClass in setGotoActivityClass.
 */
package com.welsazo.android.framework.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import com.welsazo.android.framework.R;

public abstract class BaseSplashActivity extends BaseActivity {

    private static final int MSG_NEXT = 1000;
    private static final int SPLASH_DURATION = 2000;
    
    protected static Class<?> gotoActivityClass = null;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.bm_loading);
    	
    	// Runs in onCreate, before onStart schedules the message, so the target class is set
    	// before the message is handled.
    	setGotoActivityClass();
    }

    @Override
	protected void onStart() {
		super.onStart();

		sendMessageDelayed(MSG_NEXT, SPLASH_DURATION);
	}

	@Override
	protected void onHandleMessage(Message msg) {
		if (msg.what==MSG_NEXT) {
			Intent i = new Intent(this, gotoActivityClass);
			startActivity(i);
			finish();
		}
	}
	
	public abstract void setGotoActivityClass();
}
