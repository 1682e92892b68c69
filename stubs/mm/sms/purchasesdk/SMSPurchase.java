/*
 * Stand-in for the MM SMS billing SDK (the SDK is not to be had here). Initialising succeeds;
 * an order answers ORDER_FAILED unless a test has set the next answer with answerNext(code). No
 * SMS is sent.
 */
package mm.sms.purchasesdk;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;

public class SMSPurchase {
	public static final int INIT_OK = 1000;
	public static final int ORDER_OK = 1001;
	public static final int ORDER_FAILED = 1200;

	private static final String TAG = "SMSPurchase";
	private static SMSPurchase instance;
	private static int nextAnswer = ORDER_FAILED;

	public static synchronized SMSPurchase getInstance() {
		if (instance == null) {
			instance = new SMSPurchase();
		}
		return instance;
	}

	public static void answerNext(int code) {
		nextAnswer = code;
	}

	public void setAppInfo(String appId, String appKey, int mode) {
		Log.d(TAG, "setAppInfo " + appId);
	}

	public void smsInit(Context context, OnSMSPurchaseListener listener) {
		listener.onInitFinish(INIT_OK);
	}

	public void smsOrder(Context context, String payCode, OnSMSPurchaseListener listener) {
		int code = nextAnswer;
		nextAnswer = ORDER_FAILED;
		Log.d(TAG, "smsOrder " + payCode + " -> " + code);
		HashMap<String, String> orderInfo = new HashMap<String, String>();
		orderInfo.put("Paycode", payCode);
		listener.onBillingFinish(code, orderInfo);
	}
}
