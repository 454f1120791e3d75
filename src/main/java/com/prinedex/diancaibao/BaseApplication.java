/*
 * Handles process-wide setup and shutdown. onCreate enables strict-mode checks in debug builds,
 * installs a crash handler, configures RoboGuice injection and starts WebsocketService. Activities
 * add and remove themselves in a list, so exit can finish those still open, cancel all
 * notifications, stop the service with the same intent and end the process.
 */
package com.prinedex.diancaibao;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.StrictMode;
import android.util.Log;

import com.google.inject.util.Modules;
import com.obritix.util.ExampleDataModule;
import com.obritix.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import roboguice.RoboGuice;

public class BaseApplication extends Application {
	private List<Activity> activities;
	private Intent wssIntent;
	@Override
	public void onCreate() {
		activities = new ArrayList<Activity>();
		if (BuildConfig.DEBUG) {
			StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
					.detectDiskReads().detectDiskWrites().detectNetwork()
					.penaltyLog().build());
			StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
					.detectLeakedSqlLiteObjects().penaltyLog().penaltyDeath()
					.build());
		}
		Thread.setDefaultUncaughtExceptionHandler(uncaughtExceptionHandler);
		// ExampleDataModule's bindings override the matching ones in the default RoboGuice module,
		// so injected services come from it.
		RoboGuice.setBaseApplicationInjector(this, RoboGuice.DEFAULT_STAGE,
				Modules.override(RoboGuice.newDefaultRoboModule(this)).with(
						new ExampleDataModule()));
		wssIntent = new Intent(this,WebsocketService.class);
		this.startService(wssIntent);
	}
	public void addActivity(Activity activity) {
		this.activities.add(activity);
	}

	public void removeActivity(Activity activity) {
		this.activities.remove(activity);
	}

	public void exit() {
		for (Activity e : activities) {
			// Skips null entries and activities already closing; System.exit below ends the
			// process either way.
			if (e != null && !e.isFinishing()) {
				e.finish();
			}
		}
		NotificationManager notiManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		notiManager.cancelAll();
		stopService(wssIntent);
		System.exit(0);
	}

	@Override
	public void onTerminate() {
		exit();
	}

	/**
	 * An uncaught exception on any thread is logged, shown as a toast from a new thread, and then
	 * shuts the whole app down through exit.
	 */
	Thread.UncaughtExceptionHandler uncaughtExceptionHandler = new Thread.UncaughtExceptionHandler() {
		@Override
		public void uncaughtException(Thread thread, Throwable ex) {
			Log.e(BaseApplication.class.getName(), "UncaughtExceptionHandler",
					ex);
			ToastUtil.showInNewThread("出错啦，请重新启动");
			BaseApplication.this.exit();
		}
	};
}
