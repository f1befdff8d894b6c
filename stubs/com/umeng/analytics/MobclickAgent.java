// Stand-in for the analytics SDK: logs the sessions and events it is given.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.Map;

public class MobclickAgent {
	private static final String TAG = "MobclickAgent";

	public static void onResume(Context context) {
		Log.i(TAG, "onResume");
	}

	public static void onPause(Context context) {
		Log.i(TAG, "onPause");
	}

	public static void onEvent(Context context, String eventId, Map<String, String> map) {
		// Only logs; the real agent records the event.
		Log.i(TAG, "onEvent " + eventId + " " + map);
	}
}
