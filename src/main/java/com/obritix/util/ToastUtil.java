/*
 * Shows short toasts with the application instance as context, either on a thread that already has
 * a looper, on a fresh looper thread, or posted to the main looper for a service.
 */
package com.obritix.util;

import android.app.Service;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.prinedex.diancaibao.SessionApplication;

public class ToastUtil {

	/**
	 * 在UI线程中显示提示
	 */
	public static void showToast(String msg) {
		Toast.makeText(SessionApplication.instance, msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 在新建的带消息循环的线程中显示提示，用于非UI线程
	 */
	public static void showInNewThread(final String msg) {
		new Thread() {
			@Override
			public void run() {
				// Toast needs a Looper on the calling thread; loop then dispatches its messages
				// and keeps this thread running.
				Looper.prepare();
				showToast(msg);
				Looper.loop();
			}
		}.start();
	}

	/**
	 * 从服务的后台线程交给主线程显示提示
	 */
	public static void showInService(final Service service, final String msg) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(service, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
