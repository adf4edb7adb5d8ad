/*
 * Launch screen that waits wait_time milliseconds, then opens LoadingActivity or MainActivity2 and
 * closes itself. initView reads the first-run flag from SharedPreferenceUtil and posts a delayed
 * message whose what code picks the target. MyHandler receives that message and starts the chosen
 * screen only if the activity is still reachable and not finishing.
 */
package com.jalsavik.zhaimao.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.jalsavik.zhaimao.BaseActivity;
import com.jalsavik.zhaimao.R;
import com.jalsavik.zhaimao.util.SharedPreferenceUtil;

import java.lang.ref.WeakReference;

// Static handler holding a weak reference to the activity
public class StartActivity extends BaseActivity {
	private SharedPreferenceUtil settings;
	private final MyHandler mHandler = new MyHandler(this);

	/**
	 * Delay before leaving the launch screen, in milliseconds; 3000 gives three seconds.
	 */
	private long wait_time = 3000;
	@Override
	public void onClick(View v) {

	}

	@Override
	public Object getContentResView() {
		return R.layout.activity_startactivity;
	}

	@Override
	public void initView() {
		settings = new SharedPreferenceUtil(this);
		if (settings.getFirst()) {
			Log.e("test", "进入引导页");
			// The flag is cleared before the delay runs, so the next launch posts code 2 even if
			// this one closes before code 1 is handled.
			settings.setFirst(false);
			mHandler.sendEmptyMessageDelayed(1, wait_time);
		} else {
			mHandler.sendEmptyMessageDelayed(2, wait_time);
		}
	}

	@Override
	public void initData() {

	}

	@Override
	public void getNetData() {

	}

	private static class MyHandler extends Handler {
		private final WeakReference<Activity> weakReference;

		public MyHandler(Activity activity) {
			weakReference = new WeakReference<Activity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Activity activity = null;
			Intent mIntent = null;
			switch (msg.what) {
			case 1:
				// 进入引导页
				activity = weakReference.get();
				if (activity != null && !activity.isFinishing()) {
					mIntent = new Intent(activity, LoadingActivity.class);
					activity.startActivity(mIntent);
					activity.finish();
				}
				break;
			case 2:
				// 进入主页
				activity = weakReference.get();
				if (activity != null && !activity.isFinishing()) {
					mIntent = new Intent(activity, MainActivity2.class);
					activity.startActivity(mIntent);
					activity.finish();
				}
				break;
			default:
				break;
			}
		}
	}
}
