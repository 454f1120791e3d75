/*
 * Preference screen whose "Update" entry downloads commodity types, commodities and rooms/tables
 * through DownLoadService. When a connection is detected, it shows a blocking progress dialog and
 * downloads on a worker thread. It then posts back through a Handler to dismiss the dialog and
 * return to DiancaibaoActivity.
 */
package com.prinedex.diancaibao;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.view.KeyEvent;

import com.google.inject.Inject;
import com.obritix.service.DownLoadService;
import com.obritix.util.HttpClientJSONHelper;
import com.obritix.util.ToastUtil;

public class SettingActivity extends BasePreferenceActivity {
	private ProgressDialog progressDialog;
	private Handler progressHandler;
	@Inject
	DownLoadService downLoader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.setting);
		// Created on the UI thread, so runnables posted to it from the worker thread run on the UI
		// thread.
		progressHandler = new Handler();
	}

	private void downloadData() {
		// The three downloads run one after another on the calling thread, in this order.
		downLoader.downloadCommodityType();
		downLoader.downloadCommodity();
		downLoader.downloadRoom$Table();
	}

	Runnable mainUIThread = new Runnable() {
		@Override
		public void run() {
			// progressDialog is always assigned before the worker thread starts, so it is set when
			// this runs.
			progressDialog.dismiss();
			ToastUtil.showToast("下载完成，请登陆");
			goBack();
		}
	};

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
			Preference preference) {
		if (preference.getKey().equals("Update")) {
			if (!HttpClientJSONHelper.detectConnection()) {
				ToastUtil.showToast("服务器无法访问，请检查设置");
			} else {
				progressDialog = ProgressDialog.show(SettingActivity.this,
						"下载数据中", "请稍等......", false);
				downloadInChildThread();
			}
		}
		// Returning false leaves default handling of the clicked preference in place.
		return false;
	}

	private void downloadInChildThread() {
		new Thread() {
			@Override
			public void run() {
				downloadData();
				progressHandler.post(mainUIThread);
			}
		}.start();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
		}
		if (keyCode == KeyEvent.KEYCODE_HOME) {
			addNotification();
			moveTaskToBack(true);
		}
		// False is returned even after handling Back, so the key event is not marked as consumed
		// here.
		return false;
	}

	private void goBack() {
		Intent intent = new Intent(SettingActivity.this,
				DiancaibaoActivity.class);
		startActivity(intent);
		finish();
	}
}
