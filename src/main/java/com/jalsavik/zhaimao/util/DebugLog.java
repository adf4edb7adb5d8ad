/*
 * Logs to Android's log under one tag; a null message is logged as "null".
 */
package com.jalsavik.zhaimao.util;

import android.util.Log;

public class DebugLog {
	private static final String TAG = "zhaimao";

	public static void e(String msg) {
		Log.e(TAG, String.valueOf(msg));
	}

	public static void i(String msg) {
		Log.i(TAG, String.valueOf(msg));
	}
}
