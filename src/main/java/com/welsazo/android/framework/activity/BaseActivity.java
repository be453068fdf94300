/*
 * Base for the app's activities. A main-looper Handler hands each message to the overridable
 * onHandleMessage, so subclasses post, delay and cancel work by integer code and always run it on
 * the UI thread. initNavigator finds the title bar views by resource name and makes the back arrow
 * finish the activity.
 */
package com.welsazo.android.framework.activity;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welsazo.android.framework.util.ResourceUtil;

public class BaseActivity extends Activity {

	protected ImageView mBack = null;
	protected TextView mTitle = null;

	private Handler mHandler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {
			onHandleMessage(msg);
		}
	};

	protected void onHandleMessage(Message msg) {

	}

	protected final void sendMessage(int what) {
		mHandler.sendMessage(mHandler.obtainMessage(what));
	}

	protected final void sendMessageDelayed(int what, long delay) {
		mHandler.sendMessageDelayed(mHandler.obtainMessage(what), delay);
	}

	protected final void removeMessages(int what) {
		mHandler.removeMessages(what);
	}

	/**
	 * Call after setContentView. A layout without these ids leaves the fields null, and only the
	 * back arrow is null-checked.
	 */
	protected void initNavigator() {
		mBack = (ImageView) findViewById(ResourceUtil.getId(this, "back"));
		mTitle = (TextView) findViewById(ResourceUtil.getId(this, "title"));
		if (mBack != null) {
			mBack.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
		}
	}
}
