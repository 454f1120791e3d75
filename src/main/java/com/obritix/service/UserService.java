/*
 * Checks a login name and password against the server's login address. On the reply "success", it
 * stores an OperatorInfo with the returned staff id, the name and the password in
 * SessionApplication, where later requests such as opening a sale read it.
 */
package com.obritix.service;

import android.util.Log;

import com.google.inject.Singleton;
import com.prinedex.diancaibao.SessionApplication;
import com.obritix.util.HttpClientJSONHelper;
import com.obritix.util.NetUtil;
import com.obritix.vo.OperatorInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@Singleton
public class UserService {

	public boolean validateUser(String user, String pass) {
		boolean ret = false;
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("loginName", user);
		params.put("loginPwd", pass);
		JSONObject resultObj = HttpClientJSONHelper.sendPost(
				NetUtil.getHttpHostPortPrefix() + "/dining/loginServlet",
				params);
		try {
			// A missing "msg" or "loginStaffId" key raises JSONException, which is logged and
			// leaves the result false.
			String result = resultObj.getString("msg");
			if ("success".equals(result)) {
				// 登陆标记，保存到全局变量里
				String operId = resultObj.getString("loginStaffId");
				SessionApplication.instance.setOperator(new OperatorInfo(operId,user,pass));
				ret = true;
			}
		} catch (JSONException e) {
			Log.e("登录", "出错了", e);
		}
		return ret;
	}
}
