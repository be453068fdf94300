/*
 * Launch screen. Its one setting tells the inherited splash logic to open the album next.
 */
package com.welsazo.android.strokepaintingcenter;

import com.welsazo.android.framework.activity.BaseSplashActivity;

/**
 * 启动页
 */
public class SplashActivity extends BaseSplashActivity {

	@Override
	public void setGotoActivityClass() {
		gotoActivityClass = MainActivity.class;
	}
}
