/*
 * On a broadcast whose action is "android.alarm.zhaimao.action", posts a reminder notification
 * with sound about tomorrow's expert appointment, which opens MainActivity2 with "management" set
 * to true, then saves a notice count through SharedPreferenceUtil. onReceive keeps the Context in
 * a field before calling Notice, and Notice needs that field set. Broadcasts with any other action
 * are ignored.
 */
package com.jalsavik.zhaimao.location.remind;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.jalsavik.zhaimao.R;
import com.jalsavik.zhaimao.activity.MainActivity2;
import com.jalsavik.zhaimao.util.SharedPreferenceUtil;

public class AlarmReceiver extends BroadcastReceiver {
	Context context;
	private SharedPreferenceUtil spPreferences;

	int noticeCount = 0;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Notice reads this field for the notification service, the PendingIntent and the
		// preferences, so it must be set before Notice runs.
		this.context = context;
		if ("android.alarm.zhaimao.action".equals(intent.getAction())) {// 广播接收者，闹钟执行时要执行什么操作

			Notice();
		}
		
		
	}

	private void Notice() {
		NotificationManager nm =(NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		
		
		
		 //定义Notification的参数  
        
        String content = "明日有专家预约，请查看宅猫APP。";  
        String title = "预约提醒";
        String ticker = "宅猫APP";  
        int drawableId = R.drawable.zhaimao_logo;  
  
       // The defaults field is assigned below rather than combined, so sound is the only default
       // effect this notification has.
       Notification n = new Notification(drawableId,ticker,System.currentTimeMillis());   
       Log.e("当前时间", String.valueOf(System.currentTimeMillis()));
       Intent intent = new Intent(context, MainActivity2.class);
       intent.putExtra("management", true);
       PendingIntent pi = PendingIntent.getActivity(context,0,intent,0);  
       n.setLatestEventInfo(context,title,content,pi); 

       //添加声音提示  
        n.defaults =  Notification.DEFAULT_SOUND;  
        // 发送通知请求  
       nm.notify(1, n);  
       // The count starts at 0 on each receiver instance and rises once per notice, so the first
       // notice on an instance stores 1. Because notify always uses id 1, a new reminder replaces
       // the one already shown instead of adding a second.
       noticeCount++;
       spPreferences = new SharedPreferenceUtil(context);
       spPreferences.setww(noticeCount);
       Log.e("cuncun", spPreferences.getww()+"");
	}

	/***
	 * 开机广播接收者
	 */
	public class BootReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) {
			}
		}
		
	}

}
