/*
 * Logs into the chat service with the given id unless the application already holds a login flag;
 * the success callback sets that flag, so later calls skip the login request.
 */
package com.jalsavik.zhaimao.util;

import com.jalsavik.zhaimao.MyApplication;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;

public class LoginHX {

	public static boolean loginEMChat(String id) {
		boolean isLogin = false;
		if (MyApplication.getInstance().isLogin) {
			isLogin = true;
			DebugLog.e("环信已经登录" + id);
		} else {
			String password = "EMCHAT_PASSWORD";
			EMChatManager.getInstance().login(id, password, new EMCallBack() {

				@Override
				public void onSuccess() {
					DebugLog.e("环信登录成功");
					MyApplication.getInstance().setLogin(true);

				}

				@Override
				public void onProgress(int progress, String status) {

					DebugLog.e("环信onProgress---------》" + status);
				}

				@Override
				public void onError(int code, String message) {

					DebugLog.e("环信onError---------》" + code + message);
				}
			});
		}
		// Returns true only when the flag was already set; the request branch always returns
		// false, whatever its callback later reports.
		return isLogin;
	}

}
