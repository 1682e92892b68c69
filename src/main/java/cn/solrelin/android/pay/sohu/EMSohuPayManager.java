/*
 * Wraps GameInterface billing. init must run first with an Activity, then pay starts a billing
 * request and turns its callback into the 0/1/2 result used by OnPayFinishListener. Each outcome
 * is sent as a report through a ConnecThread under company code 1006 before the listener is told.
 */
package cn.solrelin.android.pay.sohu;

import android.app.Activity;
import android.content.Context;

import cn.cmgame.billing.api.GameInterface;
import cn.solrelin.android.pay.common.OnPayFinishListener;
import cn.solrelin.android.pay.connec.ConnecThread;

/**
 * 搜狐开发者SDK
 * 
 * 
 */
public class EMSohuPayManager {

	/**
	 * 初始化
	 * 
	 * @param activity
	 */
	public static void init(Activity activity) {
		GameInterface.initializeApp(activity);
	}

	/**
	 * 搜狐计费接口
	 * 
	 * @param context
	 *            当前的上下文
	 * @param proid
	 *            计费项ID
	 * @param univalent
	 *            商品价格
	 * @param payCode
	 *            商品计费代码/计费点代号
	 * @param isFullScreen
	 *            是否全屏弹出计费框
	 * @param tongjimsg
	 *            赢取支付结果用; 赢取唯一标识符用
	 * @param listener
	 *            订购完成监听器
	 */
	public static void pay(final Context context, final int proid,
			final int univalent, String payCode, Boolean isFullScreen,
			final String tongjimsg, final OnPayFinishListener listener) {
		// The two booleans and the empty string are passed as fixed values. The isFullScreen
		// argument is not forwarded to the SDK.
		GameInterface.doBilling(context, true, true, payCode, "",
				new GameInterface.IPayCallback() {
					@Override
					/**
					 * 计费结果
					 */
					public void onResult(int resultCode,
							String billingIndexInfo, Object arg) {
						// resultCode 1 maps to 1 (paid) and 2 maps to 0 (failed). Any other code
						// maps to 2, which the listener treats as cancelled. The same value goes
						// to ConnecThread and to onPayFinish.
						switch (resultCode) {
						case 1:
							ConnecThread threadSuccess = new ConnecThread(
									context, 1006, proid, univalent, 1, 1,
									tongjimsg);
							threadSuccess.start();
							listener.onPayFinish(1);
							break;

						case 2:
							ConnecThread threadFailed = new ConnecThread(
									context, 1006, proid, univalent, 1, 0,
									tongjimsg);
							threadFailed.start();
							listener.onPayFinish(0);
							break;

						default:
							ConnecThread threadCancel = new ConnecThread(
									context, 1006, proid, univalent, 1, 2,
									tongjimsg);
							threadCancel.start();
							listener.onPayFinish(2);
							break;

						}
					}
				});
	}
}
