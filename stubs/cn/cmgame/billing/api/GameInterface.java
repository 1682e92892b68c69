/*
 * Stand-in for the China Mobile game billing SDK (the SDK is not to be had here). Initialising
 * succeeds; billing answers BILLING_FAILED unless a test has set the next answer with
 * answerNext(resultCode).
 */
package cn.cmgame.billing.api;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class GameInterface {
	public static final int BILLING_SUCCESS = 1;
	public static final int BILLING_FAILED = 2;
	public static final int BILLING_CANCELLED = 3;

	private static final String TAG = "GameInterface";
	private static int nextAnswer = BILLING_FAILED;

	public interface IPayCallback {
		void onResult(int resultCode, String billingIndex, Object arg);
	}

	public static void answerNext(int resultCode) {
		nextAnswer = resultCode;
	}

	public static void initializeApp(Activity activity) {
		Log.d(TAG, "initializeApp");
	}

	public static void doBilling(Context context, boolean useSms, boolean repeated, String billingIndex,
			String cpParam, IPayCallback callback) {
		int result = nextAnswer;
		nextAnswer = BILLING_FAILED;
		Log.d(TAG, "doBilling " + billingIndex + " -> " + result);
		callback.onResult(result, billingIndex, null);
	}
}
