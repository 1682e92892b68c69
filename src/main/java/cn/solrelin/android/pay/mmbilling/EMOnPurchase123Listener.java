/*
 * Receives SMSPurchase callbacks for a single order and turns the SDK codes into the 0/1 result
 * used by OnPayFinishListener. Each billing result is also sent as a report through a ConnecThread
 * with company code 1003. The init callback both marks the manager's singleton as ready and, when
 * a context was given, places the order for the stored pay code. Only the billing and init
 * callbacks do anything.
 */
package cn.solrelin.android.pay.mmbilling;

import android.content.Context;
import android.util.Log;

import cn.solrelin.android.pay.common.OnPayFinishListener;
import cn.solrelin.android.pay.connec.ConnecThread;

import java.util.HashMap;

import mm.sms.purchasesdk.OnSMSPurchaseListener;
import mm.sms.purchasesdk.SMSPurchase;

public class EMOnPurchase123Listener implements OnSMSPurchaseListener {

	private String sPayCode;
	private int iProid;
	private int iUnivalent;
	private OnPayFinishListener payListener;
	private Context mContext;
	private String tongjiMsg;

	public EMOnPurchase123Listener(Context context, int proid, int univalent,
			String payCode, String tongjimsg, OnPayFinishListener listener) {
		mContext = context;
		sPayCode = payCode;
		iProid = proid;
		iUnivalent = univalent;
		payListener = listener;
		tongjiMsg = tongjimsg;
	}

	/**
	 * The setup-only form used by EMMMBilling123Manager.init: with a null context, onInitFinish
	 * skips ordering.
	 */
	public EMOnPurchase123Listener() {

	}

	/**
	 * 计费结果
	 */
	@Override
	public void onBillingFinish(int code, HashMap orderInfo) {
		int iResult = 0;
		Log.e("qq", code + "<--code");
		// Codes 1001 and 1214 count as paid (1); every other code, cancellation included, becomes
		// 0.
		switch (code) {
		case 1001:
		case 1214:
			iResult = 1;
			break;
		}
		ConnecThread thread = new ConnecThread(mContext, 1003, iProid,
				iUnivalent, 1, iResult, this.tongjiMsg);
		thread.start();

		payListener.onPayFinish(iResult);
	}

	/**
	 * 查询结果
	 */
	@Override
	public void onQueryFinish(int code, HashMap orderInfo) {

	}

	/**
	 * 解约结果
	 */
	@Override
	public void onUnsubscribeFinish(int code) {

	}

	/**
	 * 初始化结果
	 */
	@Override
	public void onInitFinish(int code) {
		// Only code 1000 marks the manager ready, but the order below is still attempted on any
		// code, so a failed init still leads to an order attempt and its billing callback.
		if (code == 1000) {
			EMMMBilling123Manager.getInstance().bInit = true;
		}

		if (mContext != null) {
			try {
				SMSPurchase.getInstance().smsOrder(mContext, sPayCode, this);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onBeforeApply() {

	}

	@Override
	public void onAfterApply() {

	}

	@Override
	public void onBeforeDownload() {

	}

	@Override
	public void onAfterDownload() {

	}
}
