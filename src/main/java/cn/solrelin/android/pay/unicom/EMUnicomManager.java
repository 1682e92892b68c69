/*
 * Forwards setup, lifecycle and billing calls to the dcLoader Utils singleton. Call init before
 * pay, and call onPause/onResume from the hosting screen's matching lifecycle methods so the SDK
 * follows it. pay maps the SDK flag to the same 0/1/2 convention the other pay managers use, sends
 * a report through a ConnecThread under company code 1004, and then notifies the caller's
 * listener.
 */
package cn.solrelin.android.pay.unicom;

import android.content.Context;

import cn.solrelin.android.pay.common.OnPayFinishListener;
import cn.solrelin.android.pay.connec.ConnecThread;
import cn.solrelin.android.pay.util.PayLog;

import com.unicom.dcLoader.Utils;

public class EMUnicomManager {

	/**
	 * 初始化联通计费SDK
	 * 
	 * @param context
	 */
	public static void init(Context context) {
		// The listener given to initSDK ignores its results. Results that matter come from the
		// listener passed with each pay call.
		Utils.getInstances().initSDK(context,
				new Utils.UnipayPayResultListener() {

					@Override
					public void PayResult(String arg0, int arg1, int arg2,
							String arg3) {

					}
				});
	}

	static public void onPause(Context context) {
		Utils.getInstances().onPause(context);
	}

	static public void onResume(Context context) {
		Utils.getInstances().onResume(context);
	}

	/**
	 * 联通更多游戏
	 * 
	 * @param context
	 */
	public static void moreGame(Context context) {
		// Delegates entirely to the SDK's MoreGame screen; no result is reported back.
		Utils.getInstances().MoreGame(context);
	}

	/**
	 * 联通计费接口
	 * 
	 * @param context
	 *            当前上下文
	 * @param proid
	 *            计费项
	 * @param univalent
	 *            商品价格
	 * @param payCode
	 *            商品计费代码/计费点代号
	 * @param tongjimsg
	 *            赢取支付结果用; 赢取唯一标识符用
	 * @param listener
	 *            订购完成监听器
	 */
	public static void pay(final Context context, final int proid,
			final int univalent, String payCode, final String tongjimsg,
			final OnPayFinishListener listener) {

		Utils.getInstances().pay(context, payCode,
				new Utils.UnipayPayResultListener() {

					/**
					 * 计费结果
					 */
					@Override
					public void PayResult(String arg0, int flag, int arg2,
							String arg3) {
						// 1为成功，3为取消，其余为失败
						int iResultCode = 0;
						PayLog.e("flag = " + flag + "code = " + arg0
								+ "回调类型 = " + arg2 + "error = " + arg3);

						// Example: flag 3 gives iResultCode 2, and flag 2 gives 0. The 2 for
						// cancel matches the value the GameInterface wrapper uses for its own
						// non-success codes.
						if (flag == 1) {
							PayLog.e("success");
							iResultCode = 1;
						} else if (flag == 3) {
							PayLog.e("cancel");
							iResultCode = 2;
						} else {
							PayLog.e("faile");
							iResultCode = 0;
						}

						PayLog.e("result code = " + iResultCode);

						// The report is started before the listener is called, so it is sent even
						// if the listener throws.
						ConnecThread thread = new ConnecThread(context, 1004,
								proid, univalent, 1, iResultCode, tongjimsg);
						thread.start();
						listener.onPayFinish(iResultCode);
					}
				});
	}
}
