package com.prinedex.diancaibao;

import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.google.inject.Inject;
import com.obritix.service.DownLoadService;
import com.obritix.service.TableService;
import com.obritix.util.DBWriteHelper;
import com.obritix.util.HttpClientJSONHelper;
import com.obritix.util.ToastUtil;
import com.obritix.util.VOWebsocketClient;

import java.util.Timer;
import java.util.TimerTask;

import org.java_websocket.WebSocket.READYSTATE;

import roboguice.service.RoboService;

/**
 * Background service that keeps table status and the websocket link current. Each start command
 * launches a one-off table refresh on a worker thread when the database exists and the server
 * responds. It also restarts a timer that checks the websocket connection every minute. Destroying
 * the service stops the timer and closes an open connection.
 */
public class WebsocketService extends RoboService {
	@Inject
	TableService tableService;
	@Inject
	DownLoadService downLoadService;
	/**
	 * Milliseconds between connection checks: 60 000, i.e. one minute.
	 */
	private static final int WS_CHECK_INTERVAL = 1000 * 60;
	public static final String TABLE_REFRESH_DATE = "TABLE_REFRESH_DATE";
	private Timer sleeper;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, final int flags,
			final int startId) {
		new Thread() {
			@Override
			public void run() {
				if (DBWriteHelper.doesDatabaseExist()) {
					try {
						if (HttpClientJSONHelper.detectConnection()) {
							Log.i("WebsocketService", "刷新餐台状态");
							downLoadService.updateRoom$Table();
							Log.i("WebsocketService", "刷新餐台状态完成");
						} else {
							ToastUtil.showInService(WebsocketService.this,
									"无法建立网络连接，请检查网络配置和服务器状态");
							Log.i("WebsocketService", "网络无法连接，没有刷新餐台状态");
						}
					} catch (final Exception e) {
						Log.e("WebsocketService.onStart", "websocket监视线程", e);
					}
				}
			}
		}.start();
		// Cancelling the previous timer stops its thread, so repeated start commands do not stack
		// several checkers.
		if (sleeper != null) {
			sleeper.cancel();
		}
		sleeper = new Timer("Sleeper");
		sleeper.schedule(new TimerTask() {
			@Override
			public void run() {
				createWSConnIfNecessary();
			}
		}, 1, WS_CHECK_INTERVAL);
		// The service is not recreated by the system if it is killed.
		return START_NOT_STICKY;

	}

	@Override
	public void onStart(Intent intent, int startId) {
	}

	private void createWSConnIfNecessary() {
		VOWebsocketClient voclient = VOWebsocketClient.createInstance();
		if (voclient != null
				&& (voclient.getConnection() == null || voclient.getReadyState() == READYSTATE.NOT_YET_CONNECTED)) {
			voclient.setTableService(tableService);
			// The service is attached and the old connection closed before connect, so the new
			// connection uses this service's TableService.
			voclient.close();
			voclient.connect();
		}
	}

	private void closeWSConnIfNecessary() {
		VOWebsocketClient voclient = VOWebsocketClient.createInstance();
		if (voclient != null && voclient.getConnection() != null
				&& !voclient.getConnection().isClosed()) {
			voclient.close();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (sleeper != null) {
			sleeper.cancel();
		}
		closeWSConnIfNecessary();
		Log.i("websocketservice", "ondestroy");
	}
}
