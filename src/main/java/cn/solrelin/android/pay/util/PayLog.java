/*
 * Writes payment messages to the Android error log under the fixed tag "EMPay".
 */
package cn.solrelin.android.pay.util;

import android.util.Log;

public class PayLog {
	public static final String TAG = "EMPay";

	public static void e(String message) {
		Log.e(TAG, message);
	}
}
