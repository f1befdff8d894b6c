// Stand-in for the promotion SDK: logs what it is given.
package com.zx.cg.p.sdk;

import android.content.Context;
import android.util.Log;

public class CGSdkManager {
	private static final String TAG = "CGSdkManager";

	public static void Init(Context context, String appId, String channel) {
		Log.i(TAG, "Init " + appId + " " + channel);
	}

	public static void onResume(Context context) {
		Log.i(TAG, "onResume");
	}

	public static void onExit(Context context) {
		Log.i(TAG, "onExit");
	}
}
