/*
 * Base for the app's screens that keeps each screen consistent with the login session. On create,
 * start, resume and restore it checks whether an operator and a current table exist, and if they
 * are missing it redirects to the login or table screen. onCreate registers the activity with
 * SessionApplication.instance and runs that check. It then builds a child-to-parent map (table to
 * login, menu to table, menu item info to menu) that goBack uses, and calls the subclass's
 * doOnCreate unless the redirect already finished the activity. Back goes to the parent screen,
 * and Home posts an ongoing notification before moving the task to the background.
 */
package com.prinedex.diancaibao;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.WindowManager;

import java.util.HashMap;
import java.util.Map;

import roboguice.activity.RoboActivity;

@SuppressLint("NewApi")
public abstract class BaseActivity extends RoboActivity {

	private Map<Class, Class> activityRegistry;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered here and removed in onDestroy, so the application's list holds only
		// activities not yet destroyed.
		SessionApplication.instance.addActivity(this);
		Log.i("onCreate", "onCreate");
		// This runs before activityRegistry is built, which works because when the check fires,
		// goBack always picks its target in one of its first two branches and never reads the
		// registry.
		goBackIfNecessary();
		if (BuildConfig.DEBUG) {
			StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
					.detectDiskReads().detectDiskWrites().detectNetwork()
					.penaltyLog().build());
			StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
					.detectLeakedSqlLiteObjects().penaltyLog().penaltyDeath()
					.build());
		}
		// Maps each screen to the one Back leads to; any class not listed falls back to the login
		// screen in goBack.
		activityRegistry = new HashMap<Class, Class>();
		activityRegistry.put(TableActivity.class, DiancaibaoActivity.class);
		activityRegistry.put(MenuActivity.class, TableActivity.class);
		activityRegistry.put(MenuItemInfoActivity.class, MenuActivity.class);
		doOnCreateWrapper(savedInstanceState);
	}

	protected abstract void doOnCreate(Bundle savedInstanceState);

	private void doOnCreateWrapper(Bundle savedInstanceState) {
		// goBackIfNecessary may already have called finish() above, and skipping doOnCreate avoids
		// setting up a screen that is closing.
		if (!isFinishing()) {
			doOnCreate(savedInstanceState);
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
		}
		// 按主页键时，显示通知并转入后台运行
		if (keyCode == KeyEvent.KEYCODE_HOME) {
			addNotification();
			moveTaskToBack(true);
		}
		// Returns false even after handling Back or Home, so the key is reported as not consumed.
		return false;
	}

	
	@Override
	public void onAttachedToWindow() {
		// from Android 4.0 the type of a window that is already added can't change
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			this.getWindow().setType(WindowManager.LayoutParams.TYPE_KEYGUARD);
		}
		super.onAttachedToWindow();
		
	}

	protected void addNotification() {
		addNotification(this);
	}

	static void addNotification(Activity activity) {
		NotificationManager notiManager = (NotificationManager) activity.getSystemService(NOTIFICATION_SERVICE);
		// The intent reopens the calling activity's class, and REORDER_TO_FRONT brings an existing
		// instance forward instead of stacking a new one.
		Intent notificationIntent = new Intent(activity, activity.getClass());
		// set the activity flags
		notificationIntent
				.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		PendingIntent intent = PendingIntent.getActivity(activity, 0,
				notificationIntent, 0);
		String title = "示例点菜宝";
		String msg = "正在后台运行，点击打开";
		Notification noti = createNotificationApi8(activity, title, msg, intent);
		// The fixed id 1 means each call replaces the earlier notification rather than adding
		// another.
		notiManager.notify(1, noti);
	}

	public static Notification createNotificationApi8(Context context, String title, String description,
			PendingIntent intent) {
		Notification notification = new Notification();
		notification.icon = R.drawable.logo;
		notification.tickerText = "示例点菜宝在后台运行";
		// Ongoing, so the user cannot dismiss it; it stays until cancelled, for example by
		// BaseApplication.exit's cancelAll.
		notification.flags |= Notification.FLAG_ONGOING_EVENT;
		notification.setLatestEventInfo(context, title, description, intent);
		return notification;
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		Log.i("onRestoreInstanceState:", "onRestoreInstanceState");
		goBackIfNecessary();
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.i("onStart", "onStart");
		goBackIfNecessary();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.i("onResume", "");
		goBackIfNecessary();
	}

	@Override
	protected void onDestroy() {
		SessionApplication.instance.removeActivity(this);
		super.onDestroy();
	}

	public void goBackIfNecessary() {
		// True when there is no operator on any screen but login, or no current table on any
		// screen other than login and table selection.
		boolean flag = ((SessionApplication.instance.getOperator() == null)
				&& (this.getClass() != DiancaibaoActivity.class))
				|| ((SessionApplication.instance.getCurrentTable() == null)
				&& (this.getClass() != DiancaibaoActivity.class)
				&& (this.getClass() != TableActivity.class));
		Log.i("执行goBackIfNecessary：", "flag值为：" + flag);
		if (flag) {
			goBack();
		}
	}

	/**
	 * @category 返回上一级
	 */
	protected void goBack() {
		// Priority is: no operator goes to login, then no table goes to TableActivity unless
		// already there, otherwise the registry parent. E.g. MenuItemInfoActivity with both set
		// goes to MenuActivity; MenuActivity with no table goes to TableActivity; TableActivity
		// with an operator gets DiancaibaoActivity from the registry; an unlisted class such as
		// SettingActivity gets null and falls back to login.
		Class target;
		if((SessionApplication.instance.getOperator() == null) && (this.getClass() != DiancaibaoActivity.class))
		{
			target = DiancaibaoActivity.class;
		}else if ((SessionApplication.instance.getCurrentTable() == null)
				&& (this.getClass() != TableActivity.class)){
			target = TableActivity.class;
		}else
		{
			target = this.activityRegistry.get(this.getClass());
		}
		
		if(target == null)
		{
			target = DiancaibaoActivity.class;
		}
		Log.i("跳转到目标activity:", "target值为：" + target);
		Intent intent = new Intent(this, target);
		startActivity(intent);
		// Finishing the current screen keeps it off the back stack, so Back moves up the chain
		// rather than returning to it.
		this.finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		this.getMenuInflater().inflate(R.menu.login_options, menu);
		return true;
	};

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		boolean result;
		// Order 100 identifies the return-to-main entry of the login_options menu.
		if (item.getOrder() == 100)// 返回主界面
		{
			Intent intent = new Intent(this, DiancaibaoActivity.class);
			startActivity(intent);
			this.finish();
			result = true;
		} else {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	};
}
