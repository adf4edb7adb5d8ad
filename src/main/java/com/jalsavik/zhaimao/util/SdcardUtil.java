package com.jalsavik.zhaimao.util;

import android.os.Environment;

public class SdcardUtil {

	/**
	 * 有SD卡时返回SD卡根目录，否则返回数据目录
	 */
	public static String getPath() {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return Environment.getExternalStorageDirectory().getPath();
		}
		return Environment.getDataDirectory().getPath();
	}
}
