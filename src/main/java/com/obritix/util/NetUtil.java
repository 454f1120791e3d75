package com.obritix.util;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.prinedex.diancaibao.SessionApplication;

public class NetUtil {

	/**
	 * Loaded once when the class is initialized, so SessionApplication.instance must already be
	 * set before NetUtil is first touched.
	 */
	private static SharedPreferences server_pref=PreferenceManager.getDefaultSharedPreferences(SessionApplication.instance);

	public static String getPort() {
		String port = "80";
		if(!StringUtil.isEmpty(server_pref.getString("PORT", "")))
		{
			port=server_pref.getString("PORT", "");
		}
		return port;
	}
	
	public static String getHost() {
		String host = "server.example";
		if(!StringUtil.isEmpty(server_pref.getString("HOST", "")))
		{
			host=server_pref.getString("HOST", "");
		}
		return host;
	}
	
	public static String getHttpHostPortPrefix() {
		Log.i("得到服务器端口信息:",getHost()+":"+getPort());
		return "http://" + getHost() + ":" + getPort();
	}
	
	public static String getWsHostPortPrefix() {
		Log.i("得到服务器端口信息:",getHost()+":"+getPort());
		return "ws://" + getHost() + ":" + getPort();
	}
	
	public static void putStringString(String name,String value) {
		SharedPreferences.Editor server_editor=server_pref.edit();
		server_editor.putString(name, value);
		server_editor.commit();
	}
}
