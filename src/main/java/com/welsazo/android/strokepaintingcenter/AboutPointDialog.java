/*
 * Shows a notice when points run short. onShow stores the activity statically and shows the
 * dialog, and onCreate writes the current balance from OffersManager.getPoints, plus guidance
 * text, into one view. Cancel only closes the dialog. The ok button adds 3 points for the stored
 * activity, closes the dialog, then opens the offers screen.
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

import com.baidu.mobads.appoffers.OffersManager;

public class AboutPointDialog extends Dialog {
	
	public static void onShow(Activity act) {
		AboutPointDialog.act = act;
		AboutPointDialog dialog = new AboutPointDialog(act, R.style.dialog_about);
		
		dialog.show();
	}
	
	/**
	 * Shared by all instances and set only by onShow; the ok handler and the balance lookup both
	 * read it, so onShow must have run before onCreate.
	 */
	private static Activity act; 
	
	public AboutPointDialog(Context context) {
		super(context);
	}

	public AboutPointDialog(Context context, int theme) {
		super(context, theme);
	}
	
	private TextView mAboutInfo;
	private Button mBtnOk, mBtnCancel;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_aboutpoint);

		WindowManager.LayoutParams windowParams = getWindow().getAttributes();
		// An alpha of 0.9 keeps the window slightly see-through, the same as the about dialog.
		windowParams.alpha = 0.9f;
		getWindow().setAttributes(windowParams);
		
		mAboutInfo = (TextView) findViewById(R.id.about_info);
		mBtnOk = (Button) findViewById(R.id.btn_ok);
		mBtnCancel = (Button) findViewById(R.id.btn_cancel);
		
		mBtnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				AboutPointDialog.this.dismiss();
			}
		});
		
		mBtnOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The points are added before the offers screen opens, and both calls use the
				// stored activity rather than this dialog's context.
				OffersManager.addPoints(act, 3);
				AboutPointDialog.this.dismiss();
				OffersManager.showOffers(act);
			}
		});
		
		StringBuffer aboutPointSD = new StringBuffer();
		aboutPointSD.append("打扰了。").append("\n");
		// The balance is read once here, so the text does not change while the dialog stays open.
		aboutPointSD.append("您目前使用的是免费版，目前的剩余积分为：" 
				+ OffersManager.getPoints(act) + "分。").append("\n");
		aboutPointSD.append("您的积分已经不足，无法继续" +
				"使用该功能。麻烦您点击下面的‘获取积分’按钮去获取大量的积分。").append("\n");
		aboutPointSD.append("您获取到积分的同时，我们会有一毛钱的收入。" +
				"麻烦花几十秒钟支持一下我们的开发工作，谢谢。").append("\n");
		aboutPointSD.append("您也可以将软件升级到专业版，升级以后不需要任何积分即可使用" +
				"所有功能，具体请在‘我的画册’页面点击右下角的‘关于软件’按钮。");
		
		mAboutInfo.setText(aboutPointSD.toString());
	}
	
	
}
