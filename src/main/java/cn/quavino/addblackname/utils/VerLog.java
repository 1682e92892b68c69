/*
 * Verbose logging under one fixed tag, with an overload that logs only when its debug flag is
 * true.
 */
package cn.quavino.addblackname.utils;

import android.util.Log;

public class VerLog {
	public static final String LOG_TAG = "BLACK_NAME";

	public static void v( boolean debug , String message) {
		if (!debug) {
			return;
		}
		Log.v(LOG_TAG, message);
	}

	public static void v(String message) {
		Log.v(LOG_TAG, message);
	}
}
