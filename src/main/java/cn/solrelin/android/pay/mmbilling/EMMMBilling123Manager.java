/*
 * Wraps the SMSPurchase SDK in a lazily created singleton. init may set up the SDK early, and pay
 * either orders at once or, when setup has not happened yet, starts setup with a listener that
 * places the order once setup finishes. The bInit flag is the state shared with
 * EMOnPurchase123Listener, which also sets it after a successful init callback.
 */
package cn.solrelin.android.pay.mmbilling;

import android.content.Context;
import android.telephony.TelephonyManager;

import cn.solrelin.android.pay.common.OnPayFinishListener;
import cn.solrelin.android.pay.util.CommonFunc;

import mm.sms.purchasesdk.SMSPurchase;

public class EMMMBilling123Manager {

	private static EMMMBilling123Manager manager;

	/**
	 * Protected so that EMOnPurchase123Listener in the same package can set it from its init
	 * callback.
	 */
	protected boolean bInit;

	/**
	 * 获取manager的实例
	 * 
	 * @return
	 */
	public static EMMMBilling123Manager getInstance() {
		if (manager == null) {
			manager = new EMMMBilling123Manager();
			manager.bInit = false;
		}
		return manager;
	}

	/**
	 * Company code 1003 selects which channel ID and app key CommonFunc returns. Failures in
	 * setAppInfo and smsInit are printed, and the second call is still attempted.
	 */
	private void initParams(Context context, EMOnPurchase123Listener purchaseListener) {
		String sChannelID = CommonFunc.getChannelIDByCompany(context, 1003);
		String sAppKey = CommonFunc.getAppKeyByCompany(context, 1003);
		SMSPurchase purchase = SMSPurchase.getInstance();
		try {
			purchase.setAppInfo(sChannelID, sAppKey, 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			purchase.smsInit(context, purchaseListener);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 初始化123计费
	 * 
	 * @param context
	 */
	public void init(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		String sOperator = tm.getSimOperator();

		// 联通(46001)、电信(46003)以外的运营商才初始化
		if (sOperator == null
				|| (!sOperator.trim().equals("46001") && !sOperator.trim()
						.equals("46003"))) {
			// The listener built with no arguments has no context, so its onInitFinish does not
			// place an order. Here bInit is set right after the call, whatever result init later
			// reports.
			initParams(context, new EMOnPurchase123Listener());
			this.bInit = true;
		}
	}

	/**
	 * 123计费支付
	 * 
	 * @param context
	 * @param proid
	 * @param univalent
	 * @param payCode
	 * @param tongjimsg
	 * @param listener
	 */
	public void pay(Context context, int proid, int univalent, String payCode,
			String tongjimsg, OnPayFinishListener listener) {
		EMOnPurchase123Listener purchaseListener = new EMOnPurchase123Listener(
				context, proid, univalent, payCode, tongjimsg, listener);

		if (this.bInit) {
			try {
				SMSPurchase.getInstance().smsOrder(context, payCode,
						purchaseListener);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			// When init was skipped, for example on the excluded operators, the first pay runs
			// setup instead. The purchase listener then places the order from onInitFinish.
			this.initParams(context, purchaseListener);
		}
	}
}
