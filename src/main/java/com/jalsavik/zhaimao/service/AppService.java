package com.jalsavik.zhaimao.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.jalsavik.zhaimao.AppConfig;
import com.jalsavik.zhaimao.http.HttpCallBack;
import com.jalsavik.zhaimao.http.NetService;
import com.jalsavik.zhaimao.util.DebugLog;
import com.jalsavik.zhaimao.util.SharedPreferenceUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Checks the user's viewings for tomorrow when started; if there are any it sends
 * "android.alarm.zhaimao.action", which AlarmReceiver turns into the reminder notice.
 * TimeTickReceiver starts it again when it is no longer running.
 */
public class AppService extends Service {
	public static final String ACTION_REMIND = "android.alarm.zhaimao.action";

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		checkTomorrow();
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Asks DAYANPAI for tomorrow's date, sent unpadded as yyyy-M-d (e.g. "2016-3-8"). Nothing is
	 * asked while no user id is stored.
	 */
	private void checkTomorrow() {
		String userId = new SharedPreferenceUtil(this).getId();
		if (TextUtils.isEmpty(userId)) {
			return;
		}
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, 1);
		String date = c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1) + "-"
				+ c.get(Calendar.DAY_OF_MONTH);
		List<BasicNameValuePair> nameValuePairs = new ArrayList<BasicNameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("userId", userId));
		nameValuePairs.add(new BasicNameValuePair("date", date));
		new NetService().doAsynPostRequest(AppConfig.DAYANPAI, nameValuePairs,
				new HttpCallBack() {
					@Override
					public void onSuccess(String data, int id) {
						// Runs on the executor thread; sending a broadcast from here is fine.
						try {
							JSONObject jsonObject = new JSONObject(data);
							if ("1".equals(jsonObject.getString("status"))
									&& jsonObject.getJSONArray("dataList").length() > 0) {
								Intent intent = new Intent(ACTION_REMIND);
								intent.setPackage(getPackageName());
								sendBroadcast(intent);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(Exception e, String msg, int id) {
						DebugLog.e(e.getMessage());
						DebugLog.e(msg);
					}
				});
	}
}
