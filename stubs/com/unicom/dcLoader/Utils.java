/*
 * Stand-in for the China Unicom billing SDK (the SDK is not to be had here). Initialising
 * succeeds; a payment answers PAY_FAILED unless a test has set the next answer with
 * answerNext(flag);
 * MoreGame only logs, as there is no Unicom store here.
 */
package com.unicom.dcLoader;

import android.content.Context;
import android.util.Log;

public class Utils {
	public static final int PAY_SUCCESS = 1;
	public static final int PAY_FAILED = 2;
	public static final int PAY_CANCELLED = 3;

	private static final String TAG = "Unipay";
	private static Utils instance;
	private static int nextAnswer = PAY_FAILED;

	public interface UnipayPayResultListener {
		void PayResult(String payCode, int flag, int flag2, String error);
	}

	public static synchronized Utils getInstances() {
		if (instance == null) {
			instance = new Utils();
		}
		return instance;
	}

	public static void answerNext(int flag) {
		nextAnswer = flag;
	}

	public void initSDK(Context context, UnipayPayResultListener listener) {
		Log.d(TAG, "initSDK");
	}

	public void onPause(Context context) {
		Log.d(TAG, "onPause");
	}

	public void onResume(Context context) {
		Log.d(TAG, "onResume");
	}

	public void MoreGame(Context context) {
		Log.d(TAG, "MoreGame");
	}

	public void pay(Context context, String payCode, UnipayPayResultListener listener) {
		int flag = nextAnswer;
		nextAnswer = PAY_FAILED;
		Log.d(TAG, "pay " + payCode + " -> " + flag);
		listener.PayResult(payCode, flag, 0, flag == PAY_SUCCESS ? "" : "not paid");
	}
}
