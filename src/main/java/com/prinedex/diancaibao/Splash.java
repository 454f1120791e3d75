/*
 * Shows a splash layout, then after 1500 ms opens either the main screen or settings. The
 * database's existence is the test: without it, a first-run toast appears at once. After the
 * delay, a background thread looks for a server by multicast while settings opens for
 * configuration and download.
 */
package com.prinedex.diancaibao;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.obritix.util.DBWriteHelper;
import com.obritix.util.NetUtil;
import com.obritix.util.StringUtil;
import com.obritix.util.ToastUtil;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;

public class Splash extends Activity {
	private final int SPLASH_DISPLAY_LENGTH = 1500;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		// Runs on the main thread once the delay expires; the database check is repeated here
		// rather than reusing the earlier result.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				Class<?> targetClass;
				if (!DBWriteHelper.doesDatabaseExist()) {
					new ServerDiscoveryThread().start();
					targetClass = SettingActivity.class;
				} else {
					targetClass = DiancaibaoActivity.class;
				}
				Intent mainIntent = new Intent(Splash.this, targetClass);
				Splash.this.startActivity(mainIntent);
				Splash.this.finish();
			}
		}, SPLASH_DISPLAY_LENGTH);
		if (!DBWriteHelper.doesDatabaseExist()) {
			ToastUtil.showToast("初次使用，请配置好服务器并下载数据");
		}
	}

	/**
	 * 通过组播查询服务器地址，未配置或为默认主机时保存应答中的地址和端口
	 */
	public class ServerDiscoveryThread extends Thread {
		@Override
		public void run() {
			MulticastSocket socket = null;
			try {

				// 1.创建组播socket
				socket = new MulticastSocket();
				// 2.加入组播组
				InetAddress group = InetAddress.getByName(System.getProperty("diancaibao.group", "238.0.0.1"));
				socket.joinGroup(group);
				// 组播端口需与服务器保持一致
				String req = "VOSOFT:getServerAddress";
				DatagramPacket packet = new DatagramPacket(req.getBytes(),
						req.getBytes().length, group, 8080);
				socket.send(packet);
				// 3.接收服务器的应答
				byte[] data = new byte[1024];// 创建字节数组，指定接收的数据包的大小
				packet = new DatagramPacket(data, data.length);
				socket.setSoTimeout(10000);// 10秒内没有应答则放弃
				// Blocks until a reply arrives; on timeout the exception is caught below and
				// nothing is saved.
				socket.receive(packet);
				// 4.读取数据
				String message = new String(data, 0, packet.getLength(),
						"UTF-8");
				if (message.startsWith("VOSOFT:IP=")) {
					Log.i("Splash", "接收到广播应答:"
							+ message.substring("VOSOFT:".length()));
					if (StringUtil.isEmpty(NetUtil.getHost())
							|| "server.example".equalsIgnoreCase(NetUtil
									.getHost())) {
						String ip = message.substring("VOSOFT:".length())
								.split(",")[0].split("=")[1];
						String port = message.substring("VOSOFT:".length())
								.split(",")[1].split("=")[1];
						if (!StringUtil.isEmpty(ip)
								&& !StringUtil.isEmpty(port)) {
							NetUtil.putStringString("HOST", ip);
							NetUtil.putStringString("PORT", port);
						}
					}
				}
			} catch (Exception e) {
				Log.e("Splash", "获取广播地址出错", e);
			} finally {
				if (socket != null) {
					// Closed in finally so the socket is released after success, timeout or parse
					// failure alike.
					socket.close();
				}
			}
		}
	}
}
