// Stand-in for the analytics SDK's settings: logs what it is given.
package com.umeng.analytics;

import android.util.Log;

public class AnalyticsConfig {
	private static final String TAG = "AnalyticsConfig";

	public static void setAppkey(String appkey) {
		Log.i(TAG, "setAppkey " + appkey);
	}

	public static void setChannel(String channel) {
		Log.i(TAG, "setChannel " + channel);
	}

	public static void enableEncrypt(boolean enable) {
		Log.i(TAG, "enableEncrypt " + enable);
	}
}
