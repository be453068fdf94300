package com.welsazo.android.framework.activity;

/**
 * 项目中应继承此类
 **/
public class BaseMainActivity extends BaseActivity {
	
}
