/*
 * Network helpers for the configured server. They provide a raw socket probe of NetUtil's host and
 * port, a form-encoded POST whose reply is parsed as a JSON object, and a GET whose reply is
 * parsed as a JSON array. Each request builds its own DefaultHttpClient and shuts its connection
 * manager down in finally, so no client is reused between calls. Failures are logged and reported
 * as false or null instead of thrown, so callers must check for null.
 */
package com.obritix.util;

import android.util.Log;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络请求辅助类
 * 
 */
public class HttpClientJSONHelper {

	/** 网络超时时间:3s */
	private static final int TIMEOUT_MILLISECONDS=3000;
	
	/**
	 * 是否能连上服务器
	 * @return
	 */
	public static boolean detectConnection() {
		try {
			// With no host or port there is no probe. Integer.parseInt on a non-numeric port
			// throws and is caught below, which also yields false.
			if(StringUtil.isEmpty(NetUtil.getHost()) || StringUtil.isEmpty(NetUtil.getPort()))
				return false;
			Socket socket=new Socket();
			// The 3000 ms limit covers only the TCP connect; success means something accepted the
			// connection, not that the HTTP service answers.
			socket.connect(new InetSocketAddress(NetUtil.getHost(), Integer.parseInt(NetUtil.getPort())),TIMEOUT_MILLISECONDS);
			socket.close();
			return true;
		} catch (Exception e) {
			Log.e(HttpClientJSONHelper.class.getName(), "detectConnection", e);
			return false;
		}
	}

	/**
	 * Android使用HTTPClient向服务器发送数据，并获得服务器的响应数据(Post 方式)
	 * 
	 * @param strUrlPath 服务器连接
	 * @param params 参数
	 */
	public static JSONObject sendPost(String strUrlPath, Map<String, Object> params) {
		HttpPost httpPost = new HttpPost(strUrlPath);
		// 使用NameValuePair来保存要传递的Post参数
		List<NameValuePair> httpParams = new ArrayList<NameValuePair>();
		for (Map.Entry<String, Object> entry : params.entrySet()) {
			// Every value is sent in its toString form; a null value throws NullPointerException
			// here, outside the try, so the exception reaches the caller.
			httpParams.add(new BasicNameValuePair(entry.getKey(), entry.getValue().toString()));
		}

		HttpClient httpClient = new DefaultHttpClient();
		JSONObject jObject = null;
		try {
			// The parameters go out as a URL-encoded form body in UTF-8.
			httpPost.setEntity(new UrlEncodedFormEntity(httpParams, "utf-8"));
			// 取得HttpResponse
			HttpResponse httpResponse = httpClient.execute(httpPost);
			HttpEntity httpEntity = httpResponse.getEntity();
			if (httpEntity != null) {
				String content = EntityUtils.toString(httpEntity);
				// A body that is not a JSON object, such as an array or an HTML page, throws here,
				// and the method returns null.
				jObject = new JSONObject(content);
			}
		} catch (Exception e) {
			Log.e("HTTP:", "SEND POST异常", e);
		} finally {
			httpClient.getConnectionManager().shutdown();
		}

		return jObject;
	}
	
	/**
	 * Android使用HTTPClient向服务器获得JSON数据
	 * 
	 * @param strUrlPath 服务器连接
	 */
	public static JSONArray fetchJSONArray(String strUrlPath) {
		HttpClient httpClient = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet(strUrlPath);
		JSONArray jArray = null;
		try {
			HttpResponse httpResponse = httpClient.execute(httpGet);
			HttpEntity httpEntity = httpResponse.getEntity();
			if (httpEntity != null) {
				String content = EntityUtils.toString(httpEntity);
				try {
					// Wraps a lone object so that callers always get an array: the body {"id":"1"}
					// becomes [{"id":"1"}], an array with one element.
					if(content.startsWith("{"))//单个对象表示
					{
						content="["+content+"]";
					}
					jArray = new JSONArray(content);
				} catch (JSONException e) {
					Log.e("DOWNLOAD:", "JSON异常", e);
				}
			}
		} catch (Exception e) {
			Log.e("DOWNLOAD:", "JSON IO网络异常", e);
		} finally {
			httpClient.getConnectionManager().shutdown();
		}

		return jArray;
	}
	
	/**
	 * Returns null instead of throwing when the key is missing, after logging the JSONException.
	 */
	public static String getString(JSONObject jsonObject,String name)
	{
		String str=null;
		try {
			str=jsonObject.getString(name);
		} catch (JSONException e) {
			Log.e("Json", "getString", e);
		}
		return str;
	}
	
}
