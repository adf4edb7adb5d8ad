/*
 * On each system time-tick broadcast, which Android sends once a minute, scans the running
 * services for AppService by class name and starts it if it is not found. A stopped AppService is
 * therefore started again at the next tick.
 */
package com.jalsavik.zhaimao.service;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalsavik.zhaimao.util.DebugLog;

public class TimeTickReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		DebugLog.e("TimeTickReceiver onReceive " + intent.getAction());
		if (intent.getAction().equals("android.intent.action.TIME_TICK")) {
			boolean isServiceRunning = false;
			ActivityManager manager = (ActivityManager) context
					.getSystemService(Context.ACTIVITY_SERVICE);
			// The loop has no break, so it checks every listed service; the flag can only change
			// from false to true.
			for (ActivityManager.RunningServiceInfo service : manager
					.getRunningServices(Integer.MAX_VALUE)) {
				if ("com.jalsavik.zhaimao.service.AppService"
						.equals(service.service.getClassName())) {
					isServiceRunning = true;
				}
			}
			DebugLog.e("TimeTickReceiver isServiceRunning " + isServiceRunning);
			if (!isServiceRunning) {
				context.startService(new Intent(context, AppService.class));
			}
		}
	}

}
