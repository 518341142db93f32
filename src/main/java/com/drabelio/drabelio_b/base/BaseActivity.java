package com.drabelio.drabelio_b.base;

import android.app.Activity;
import android.os.Bundle;

/**
 * 界面基类
 * 不设置内容视图(子类在 super.onCreate 之后还要 requestWindowFeature),
 * 也不加入 QNCApplication 的界面列表(由子类自己管理)
 */
public class BaseActivity extends Activity {

	/**
	 * Sets no content view, so subclasses can still call requestWindowFeature after
	 * super.onCreate.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
