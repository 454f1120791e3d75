/*
 * WebSocket client for the server's /dining/socketServlet that receives table-status pushes and
 * forwards them to a TableService. createInstance keeps one static client and rebuilds it only
 * when the ws prefix changes or the current connection is closed; it returns null if the socket
 * probe fails. A message with an error key is shown and exits the application, while a message
 * with businessType "01" updates one table's status. setTableService must be called before such a
 * message arrives, because onMessage uses the field directly.
 */
package com.obritix.util;

import android.util.Log;

import com.prinedex.diancaibao.SessionApplication;
import com.obritix.service.TableService;

import java.net.URI;
import java.net.URISyntaxException;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft;
import org.java_websocket.drafts.Draft_17;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * websocket 客户端
 *
 */
public class VOWebsocketClient extends WebSocketClient {
	private TableService tableService;

	public void setTableService(TableService tableService) {
		this.tableService = tableService;
	}

	public static VOWebsocketClient instance;
	/**
	 * The prefix used to build the current instance, compared on each call to detect a changed
	 * server address.
	 */
	private static String prevHostPortPrefix;

	public static VOWebsocketClient createInstance() {
		// 检查网络是否通畅
		if (!HttpClientJSONHelper.detectConnection())
			return null;
		String currentHostPortPrefix = NetUtil.getWsHostPortPrefix()
				+ "/dining/socketServlet";
		// Rebuilt when the host or port changes or the connection has closed, since a closed
		// client can't connect again; otherwise the same client is returned.
		if (instance == null || instance.getConnection().isClosed()
				|| !currentHostPortPrefix.equals(prevHostPortPrefix)) {
			if (instance != null) {
				// The old client is closed before it is replaced, so its connection does not
				// linger.
				instance.close();
			}
			try {
				// Only constructs the client; connecting is left to the caller.
				instance = new VOWebsocketClient(new URI(NetUtil
						.getWsHostPortPrefix() + "/dining/socketServlet"),
						new Draft_17());
				prevHostPortPrefix = currentHostPortPrefix;
			} catch (URISyntaxException e) {
				Log.e(VOWebsocketClient.class.getName(), "getInstance", e);
			}
		}
		return instance;
	}
	
	private VOWebsocketClient(URI serverUri, Draft draft) {
		super(serverUri, draft);
	}

	@Override
	public void onClose(int code, String reason, boolean remote) {
		Log.i(VOWebsocketClient.class.getSimpleName(), "连接关闭");
	}

	@Override
	public void onError(Exception e) {
		Log.e(VOWebsocketClient.class.getSimpleName(), "onError", e);

	}

	@Override
	public void onMessage(String message) {
		Log.i(VOWebsocketClient.class.getSimpleName()+".onMessage", message);
		JSONObject json;
		try {
			json = new JSONObject(message);
			// The error branch exits the application, so any businessType in the same message is
			// ignored.
			if(json.has("error"))
			{
				//如果有错误信息，弹出对话框后退出
				ToastUtil.showInNewThread(json.getString("error"));
				SessionApplication.instance.exit();
			}
			else
			{
				if(json.has("businessType") && json.getString("businessType").equals("01"))
				{
					// Expects tableId and tableStatus keys; if either is missing, the
					// JSONException is logged and no status changes.
					tableService.updateTableStatus(json.getString("tableId"), json.getString("tableStatus"));
				}
			}
		} catch (JSONException e) {
			Log.e(VOWebsocketClient.class.getName(), "onMessage", e);
		}
	}

	@Override
	public void onOpen(ServerHandshake handshake) {
		Log.i(VOWebsocketClient.class.getSimpleName(), "连接打开");
	}
}
