/*
 * Settings screens call addNotification, which passes this activity to BaseActivity's static
 * helper.
 */
package com.prinedex.diancaibao;

import roboguice.activity.RoboPreferenceActivity;

/**
 * 设置界面的基类：支持RoboGuice注入，按主页键时显示与BaseActivity相同的通知
 */
public abstract class BasePreferenceActivity extends RoboPreferenceActivity {

	protected void addNotification() {
		BaseActivity.addNotification(this);
	}
}
