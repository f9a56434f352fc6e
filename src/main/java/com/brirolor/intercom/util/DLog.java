package com.brirolor.intercom.util;

import android.util.Log;

/**
 * 调试日志
 */
public class DLog {

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}
}
