/*
 * Collects an activation key and checks it online. onShow creates and shows the dialog, and an ok
 * click calls doCheckKeyOnline. That method rejects blank input with a toast; otherwise it sets
 * clickFlag, shows a centred progress bar and sends the key with the device IMEI through
 * RequestExecutor.doAsync. onSuccess marks the app paid through PreferenceUtil.markPay and closes
 * the dialog, while onFailure leaves it open for another try. clickFlag is cleared in both
 * callbacks, so at most one check is in flight at a time.
 */
package com.welsazo.android.strokepaintingcenter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.welsazo.android.framework.network.Request;
import com.welsazo.android.framework.network.RequestExecutor;
import com.welsazo.android.framework.util.IMEIUtil;
import com.welsazo.android.framework.util.ToastUtil;
import com.welsazo.android.strokepaintingcenter.env.RequestUrls;
import com.welsazo.android.strokepaintingcenter.util.PreferenceUtil;

import java.util.Map;

public class BuyDialog extends Dialog {

	private Button mBtnOk, mBtnCancel;
	private EditText mKeyText;
	/**
	 * True from the moment a request is sent until one of its callbacks runs; ok clicks in between
	 * are ignored.
	 */
	private boolean clickFlag = false;
	private ProgressBar mProgressBar;
	private static final int SHOW_PROGRESS = 1;
	private static final int REMOVE_PROGRESS = 2;
	/**
	 * Bound to the thread that builds the dialog, so progress bar visibility changes run on that
	 * thread whichever thread the request callbacks use.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == SHOW_PROGRESS) {
				mProgressBar.setVisibility(View.VISIBLE);
			}
			else if (msg.what == REMOVE_PROGRESS) {
				mProgressBar.setVisibility(View.INVISIBLE);
			}
		};
	};
	
	public BuyDialog(Context context) {
		super(context);
	}

	public BuyDialog(Context context, int theme) {
		super(context, theme);
	}
	
	public static void onShow(Activity act) {
		BuyDialog dialog = new BuyDialog(act, R.style.dialog_buy);
		
		dialog.show();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_buy);

		WindowManager.LayoutParams windowParams = getWindow().getAttributes();
		windowParams.alpha = 0.9f;
		getWindow().setAttributes(windowParams);
		
		mBtnOk = (Button) findViewById(R.id.btn_ok);
		mBtnCancel = (Button) findViewById(R.id.btn_cancel);
	
		mKeyText = (EditText) findViewById(R.id.input_key_edittext);
		
		mBtnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BuyDialog.this.dismiss();
			}
		});
		
		mBtnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Guards against duplicate requests from repeated taps while a check is pending.
				if (clickFlag == false) {
					doCheckKeyOnline();
				}
			}
		});
		
		// The progress bar is layered over the layout with addContentView, centred, and stays
		// invisible until SHOW_PROGRESS arrives.
		mProgressBar = new ProgressBar(getContext());
		FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		fl.gravity=Gravity.CENTER;
		this.addContentView(mProgressBar, fl);
		mProgressBar.setVisibility(View.INVISIBLE);
	}
	
	private void doCheckKeyOnline() {
		// Holds the trimmed key text, so an entry made only of spaces counts as empty and sends no
		// request.
		String imei = mKeyText.getText().toString().trim();
		if (imei.length() == 0) {
			ToastUtil.showMessage(getContext(), R.string.buy_dialog_toast_null);
		} else {
			clickFlag = true;
			ToastUtil.showMessage(getContext(), "激活中，请稍等。。。");
			mHandler.sendMessage(mHandler.obtainMessage(SHOW_PROGRESS));
			
			// The URL carries both the typed key and this device's IMEI, so the server checks the
			// pair together.
			Request request = new Request(RequestUrls.validateKeyCode(imei, IMEIUtil.getImei(getContext()))) {
				
				@Override
				protected void onSuccess(Map<?, ?> result) {
					mHandler.sendMessage(mHandler.obtainMessage(REMOVE_PROGRESS));
					// The paid mark is stored before the success toast and the dismiss.
					PreferenceUtil.markPay(getContext());
					clickFlag = false;
					ToastUtil.showMessage(getContext(), R.string.buy_dialog_toast_right);
					BuyDialog.this.dismiss();
				}
				
				@Override
				protected void onFailure(Map<?, ?> result) {
					clickFlag = false;
					mHandler.sendMessage(mHandler.obtainMessage(REMOVE_PROGRESS));
					// A null result is treated as a network error, and any non-null result as a
					// rejected key.
					if (result == null) {
						ToastUtil.showMessage(getContext(), R.string.buy_dialog_toast_networkerror);
					} else {
						ToastUtil.showMessage(getContext(), R.string.buy_dialog_toast_wrong);
					}
				}
			};
			
			RequestExecutor.doAsync(request);
		}
	}

	
}
