// Stand-in for the Unicom billing SDK. A pay ends with status 2 (failed) unless a test has called
// setPayStatus: 1 is paid, 3 cancelled.
package com.unicom.dcLoader;

import android.content.Context;
import android.util.Log;

public class Utils {
	private static final String TAG = "Utils";
	private static final Utils instance = new Utils();
	private static int payStatus = 2;

	public interface UnipayPayResultListener {
		void PayResult(String orderInfo, int orderStatus, int result, String msg);
	}

	public static Utils getInstances() {
		return instance;
	}

	public static void setPayStatus(int status) {
		payStatus = status;
	}

	public void pay(Context context, String alias, UnipayPayResultListener listener) {
		Log.i(TAG, "pay " + alias);
		listener.PayResult(alias, payStatus, 0, "");
	}

	public void onResume(Context context) {
		Log.i(TAG, "onResume");
	}

	public void onPause(Context context) {
		Log.i(TAG, "onPause");
	}
}
