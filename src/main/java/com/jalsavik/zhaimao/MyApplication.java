package com.jalsavik.zhaimao;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.IntentFilter;

import com.jalsavik.zhaimao.service.AppService;
import com.jalsavik.zhaimao.service.TimeTickReceiver;

import java.util.LinkedList;
import java.util.List;

public class MyApplication extends Application {
    private static MyApplication instance;
    private List<Activity> activityList = new LinkedList<Activity>();
    /**
     * 环信是否已登录
     */
    public boolean isLogin = false;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // TIME_TICK can only be received by a receiver registered at run time
        registerReceiver(new TimeTickReceiver(), new IntentFilter(Intent.ACTION_TIME_TICK));
        startService(new Intent(this, AppService.class));
    }

    public void addActivity(Activity activity) {
        activityList.add(activity);
    }

    public void setLogin(boolean isLogin) {
        this.isLogin = isLogin;
    }
}
