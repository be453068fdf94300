/*
 * Builds the about screen. onShow stores the activity in a static field and shows the dialog.
 * onCreate fills one text view with the app version, the site address and a paid or free status
 * line taken from PreferenceUtil.hasPay. When the app is paid, the ok button is hidden; otherwise
 * its click closes this dialog and opens BuyDialog on the stored activity.
 */
package com.welsazo.android.strokepaintingcenter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.welsazo.android.framework.util.ManifestUtil;
import com.welsazo.android.strokepaintingcenter.util.PreferenceUtil;

public class AboutDialog extends Dialog {
	
	public static void onShow(Activity act) {
		AboutDialog.act = act;
		AboutDialog dialog = new AboutDialog(act, R.style.dialog_about);
		
		dialog.show();
	}
	
	/**
	 * Shared by all instances and set only by onShow, so a dialog made directly through a
	 * constructor uses whatever activity the last onShow stored, or null.
	 */
	private static Activity act; 
	
	public AboutDialog(Context context) {
		super(context);
	}

	public AboutDialog(Context context, int theme) {
		super(context, theme);
	}
	
	private TextView mAboutInfo;
	private Button mBtnOk, mBtnCancel;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_about);

		WindowManager.LayoutParams windowParams = getWindow().getAttributes();
		// An alpha of 0.9 leaves the whole dialog window slightly see-through.
		windowParams.alpha = 0.9f;
		getWindow().setAttributes(windowParams);
		
		mAboutInfo = (TextView) findViewById(R.id.about_info);
		mBtnOk = (Button) findViewById(R.id.btn_ok);
		mBtnCancel = (Button) findViewById(R.id.btn_cancel);
		
		mBtnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AboutDialog.this.dismiss();
			}
		});
		
		mBtnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AboutDialog.this.dismiss();
				// Uses the stored activity rather than this dialog's context, because
				// BuyDialog.onShow needs an Activity.
				BuyDialog.onShow(act);
			}
		});
		
		// Each onShow builds a new dialog, so the pay status is read afresh every time it is
		// shown.
		StringBuffer contentSb = new StringBuffer();
		contentSb.append("版本：").append(ManifestUtil.getApkVersionName(getContext())).append("\n");
		contentSb.append("官网：").append("http://www.paintingapp.example").append("\n");
		if (PreferenceUtil.hasPay(getContext())) {
			contentSb.append("本软件已经成功激活为专业版。");
			mBtnOk.setVisibility(View.GONE);
		} else {
			contentSb.append("本软件为免费版。请点击下面的按钮，查看如何升级成为专业版。");
			mBtnOk.setVisibility(View.VISIBLE);
		}
		contentSb.append("\n").append("如果有问题，请到我们的官网反馈。谢谢。");
	
		mAboutInfo.setText(contentSb.toString());
	}
	
	
}
