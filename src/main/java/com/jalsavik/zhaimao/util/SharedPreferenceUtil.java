/*
 * Persists user and app settings as key-value pairs in a preferences file named "Zhaimao". Each
 * setter opens an editor, writes one key and commits it; each getter returns a fixed default when
 * its key is missing. The image-URI readers use a separate "ImageTempName" file reached through
 * the stored context, which this class only reads and never writes.
 */
package com.jalsavik.zhaimao.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.net.Uri;

public class SharedPreferenceUtil {

	/**
	 * 上下文
	 */
	private Context context;
	/**
	 * Opened once in the constructor and shared by every accessor except the image-URI readers.
	 */
	private SharedPreferences sp;

	/**
	 * 构造方法
	 * 
	 * @param context
	 *            上下文
	 */
	public SharedPreferenceUtil(Context context) {
		this.context = context;
		sp = context.getSharedPreferences("Zhaimao", Activity.MODE_APPEND);
	}

	public void setId(String id) {
		Editor edit = sp.edit();
		edit.putString("id", id);
		// commit writes synchronously and returns whether it succeeded; the setters ignore that
		// result.
		edit.commit();
	}

	public String getId() {
		return sp.getString("id", "");
	}
	

	public void setCityId(String cityId) {
		Editor edit = sp.edit();
		edit.putString("cityId", cityId);
		edit.commit();
	}

	public String getCityId() {
		// An unset city id reads as "1", unlike the other string keys, which default to empty.
		return sp.getString("cityId", "1");
	}
	
	public void setww(int count) {
		Editor edit = sp.edit();
		edit.putInt("ww", count);
		edit.commit();
	}

	public int getww() {
		return sp.getInt("ww", 0);
	}
	

	public void setHeaderUrl(String headerUrl) {
		Editor edit = sp.edit();
		edit.putString("headerUrl", headerUrl);
		edit.commit();
	}

	public String getHeaderUrl() {
		return sp.getString("headerUrl", "");
	}
	
	public void setBindPhone(String phoneNum) {
		Editor edit = sp.edit();
		edit.putString("bindPhone", phoneNum);
		edit.commit();
	}

	public String getBindPhone() {
		return sp.getString("bindPhone", "");
	}

	public void setBindWechat(String id) {
		Editor edit = sp.edit();
		edit.putString("bindWechat", id);
		edit.commit();
	}

	public String getBindWechat() {
		return sp.getString("bindWechat", "");
	}
	

	public void setBindSinaWeibo(String openId) {
		Editor edit = sp.edit();
		edit.putString("bindWeibo", openId);
		edit.commit();
	}

	public String getBindSinaWeibo() {
		return sp.getString("bindWeibo", "");
	}

	public void setUserName(String userName) {
		Editor edit = sp.edit();
		edit.putString("userName", userName);
		edit.commit();
	}

	public String getUserName() {
		return sp.getString("userName", "");
	}
	
	
	public void setTag(String tag) {
		Editor edit = sp.edit();
		edit.putString("tag", tag);
		edit.commit();
	}

	public String getTag() {
		return sp.getString("tag", "");
	}
	
	// 引导页首加载
	public void setFirst(Boolean first) {
		Editor edit = sp.edit();
		edit.putBoolean("first_loading", first);
		edit.commit();
	}

	public Boolean getFirst() {
		// Defaults to true, so a fresh install counts as the first launch until false is stored.
		return sp.getBoolean("first_loading", true);
	}
	
	// 本机获取图片Uri后，储存起来，方面取值
	public Uri getImageTempNameUri() {
		SharedPreferences sp = context.getSharedPreferences("ImageTempName",
				Activity.MODE_PRIVATE);
		String imageNameUri = sp.getString("imageuri", "");
		// The stored string is parsed again on every call.
		return Uri.parse(imageNameUri);
	}

	public String getImageTempNameString() {
		SharedPreferences sp = context.getSharedPreferences("ImageTempName",
				Activity.MODE_PRIVATE);

		return sp.getString("imageuri", "");
	}

	public String getImageTempNameString2() {
		SharedPreferences sp = context.getSharedPreferences("ImageTempName",
				Activity.MODE_PRIVATE);
		String imageNameUri = sp.getString("imageuri", "");
		return imageNameUri.replace("file://", "");
	}
}
