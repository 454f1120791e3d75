/*
 * Click listener base that shows a progress dialog and checks the connection on a background
 * thread. It then posts back to the Handler either the subclass's doOnClick or a network-error
 * toast, and dismisses the dialog in both cases. Subclasses put their click work in doOnClick.
 */
package com.prinedex.diancaibao;

import android.app.ProgressDialog;
import android.os.Handler;
import android.view.View;

import com.obritix.util.HttpClientJSONHelper;
import com.obritix.util.ToastUtil;

public abstract class NetClickListener implements View.OnClickListener {
	public static final String NET_CANNOT_ACCESS = "服务器无法访问，请检查网络配置";
	Runnable closeByDone = new Runnable() {
		public void run() {
			NetClickListener.this.doOnClick(v);
			NetClickListener.this.progressDialog.dismiss();
		}
	};
	Runnable closeByError = new Runnable() {
		public void run() {
			ToastUtil.showToast(NET_CANNOT_ACCESS);
			NetClickListener.this.progressDialog.dismiss();
		}
	};
	private ProgressDialog progressDialog;
	private View v;

	@Override
	public void onClick(View v) {
		this.v = v;
		progressDialog = new ProgressDialog(v.getContext());
		progressDialog.setMessage("加载中......");
		progressDialog.show();
		// Created in onClick, so it posts to the looper of the thread that handled the click.
		final Handler handler = new Handler();
		new Thread() {
			public void run() {
				// 比较耗时并且在另一条线程下执行的任务，进行了异步查询
				if (!HttpClientJSONHelper.detectConnection()) {
					handler.post(closeByError);
				} else {
					handler.post(closeByDone);
				}
			}
		}.start();
	}

	protected abstract void doOnClick(View v);
}
