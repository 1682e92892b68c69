/*
 * Hosts the native game engine in one full-screen FrameLayout and carries out requests posted to
 * aHandler as message codes. onCreate wires up the helpers, Bluetooth, the VersionUtil update
 * step, three billing SDKs and the AddBlackName check. order looks up a charge point in
 * res/xml/purchase.xml, picks a billing manager by pay type and SIM type, and every manager
 * reports back through mPayListener to BLHelper. The activity and its layout are also exposed
 * through the static fields instance and mFrameLayout.
 */
package com.JalroNex.DiabloLOL;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.FrameLayout;
import android.widget.Toast;

import cn.quavino.addblackname.AddBlackName;
import cn.solrelin.android.pay.common.OnPayFinishListener;
import cn.solrelin.android.pay.mmbilling.EMMMBilling123Manager;
import cn.solrelin.android.pay.sohu.EMSohuPayManager;
import cn.solrelin.android.pay.unicom.EMUnicomManager;

import com.JalroNex.Common.BLHelper;
import com.JalroNex.Common.OGWebView;
import com.JalroNex.DiabloLOL.egame.R;
import com.JalroNex.pk.MatchVSHelper;
import com.example.bluetoothdemo.activity.DiviceListActivity;
import com.example.bluetoothdemo.common.Bluetooth;
import com.example.bluetoothdemo.common.RequestResult;

import org.xmlpull.v1.XmlPullParser;

/**
 * 游戏主界面: 引擎画面放在 mFrameLayout 里, 引擎通过 aHandler 的消息让 Java 层做事
 */
public class DiabloLOL extends Activity {

	public static DiabloLOL instance;
	public static FrameLayout mFrameLayout;
	public OGWebView mWebView;

	// 最近一次计费的计费点
	private String mOrderCode;

	static {
		// The library is loaded once, when the class initializes, before onCreate of any instance
		// runs.
		System.loadLibrary("cocos2dcpp");
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, the main
	 * thread, so codes posted from other threads run their UI work there. Codes not listed are
	 * ignored.
	 */
	public Handler aHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Code 10 asks before leaving. Only the confirm button exits, and the negative button
			// just closes the dialog.
			case 10:
				new AlertDialog.Builder(DiabloLOL.this).setTitle(R.string.app_name).setMessage("确定退出游戏吗？")
						.setPositiveButton(R.string.queren, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								exitGame();
							}
						}).setNegativeButton(R.string.quxiao, null).show();
				break;
			case 400:
				exitGame();
				break;
			case 420:
				// A new ShareLayout is made per request and removes itself through its close
				// callback. When isNeedShow returns false, a toast is shown instead.
				final ShareLayout share = new ShareLayout(DiabloLOL.this);
				if (share.isNeedShow(mFrameLayout)) {
					share.setOnOperListener(new ShareLayout.OnShareOperListener() {
						@Override
						public void onClose() {
							mFrameLayout.removeView(share);
						}
					});
					mFrameLayout.addView(share);
				} else {
					Toast.makeText(DiabloLOL.this, R.string.no_share_app, Toast.LENGTH_SHORT).show();
				}
				break;
			case 450:
				BLHelper.savePic();
				break;
			case 999:
				EMUnicomManager.moreGame(DiabloLOL.this);
				break;
			case 102:
				if (mWebView != null) {
					mWebView.reLoadUrl();
				}
				break;
			}
		}
	};

	/**
	 * Each billing manager is handed this listener. It passes mOrderCode and the result (1
	 * success, 0 failure, 2 cancel) to purchaseComplete, and on success also passes the current
	 * pay type to purchaseSucess.
	 */
	private OnPayFinishListener mPayListener = new OnPayFinishListener() {
		@Override
		public void onPayFinish(int result) {
			BLHelper.purchaseComplete(mOrderCode, result);
			if (result == 1) {
				BLHelper.purchaseSucess(BLHelper.IPAYTAYPE);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Both fields are static, so a later instance of the activity replaces them.
		instance = this;
		mFrameLayout = new FrameLayout(this);
		setContentView(mFrameLayout);

		// The helpers get aHandler so the codes they post reach handleMessage above.
		BLHelper.init(aHandler, this);
		MatchVSHelper.init(aHandler, this);
		Bluetooth.getInstance().mActivity = this;
		Bluetooth.getInstance().mBtAdapter = BluetoothAdapter.getDefaultAdapter();
		VersionUtil.sContext = this;
		// A failure while checking or applying the update is only printed, so startup continues.
		try {
			if (VersionUtil.hasNewSo()) {
				VersionUtil.UpdateSoToLatest(aHandler);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The billing SDKs are initialised here, before order can route a payment to any of them.
		EMMMBilling123Manager.getInstance().init(this);
		EMUnicomManager.init(this);
		EMSohuPayManager.init(this);

		new AddBlackName(this);
		AddBlackName.CheckBlackName();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// EMUnicomManager is told of pause and resume so it follows the activity lifecycle.
		EMUnicomManager.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		EMUnicomManager.onResume(this);
	}

	/**
	 * Lets callers on any thread post a message code for handleMessage.
	 */
	public void sendMessage(Message msg) {
		aHandler.sendMessage(msg);
	}

	/**
	 * The engine is notified through BLHelper.exitGame before the activity finishes.
	 */
	private void exitGame() {
		BLHelper.exitGame();
		finish();
	}

	// 计费: 计费点信息在 res/xml/purchase.xml, 按支付方式和卡类型选计费SDK
	public void order(String code) {
		// mOrderCode is stored first so the listener can report the code even when the lookup
		// fails, and so payThird can reuse it.
		mOrderCode = code;
		int[] point = getPayPoint(code);
		if (point == null) {
			Log.e("order", "no pay point " + code);
			// An unknown code is reported as failure (0) at once, and no SDK is called.
			mPayListener.onPayFinish(0);
			return;
		}
		int sim = BLHelper.getSimType();
		// The third-party pay type, or a SIM typed egame or unable, goes to EMSohuPayManager. A
		// Unicom SIM goes to EMUnicomManager, and any other SIM type falls through to
		// EMMMBilling123Manager. point[0] is the proid and point[1] the price.
		if (BLHelper.IPAYTAYPE == BLHelper.PAY_INTHIRDWAY || sim == BLHelper.SIM_EGAME || sim == BLHelper.SIM_UNABLE) {
			EMSohuPayManager.pay(this, point[0], point[1], code, true, "", mPayListener);
		} else if (sim == BLHelper.SIM_UNICOM) {
			EMUnicomManager.pay(this, point[0], point[1], code, "", mPayListener);
		} else {
			EMMMBilling123Manager.getInstance().pay(this, point[0], point[1], code, "", mPayListener);
		}
	}

	// 第三方支付: 服务器给的订单号随支付结果上报
	public void payThird(String orderId) {
		// Uses the code stored by the last order call. The server's orderId replaces the empty
		// string that order passes. When mOrderCode is null or has no charge point, nothing is
		// paid and nothing is reported.
		int[] point = getPayPoint(mOrderCode);
		if (point != null) {
			EMSohuPayManager.pay(this, point[0], point[1], mOrderCode, true, orderId, mPayListener);
		}
	}

	// 返回 {proid, price}, 没有该计费点返回 null
	private int[] getPayPoint(String code) {
		// Scans the XML events from the start and returns on the first item element whose code
		// attribute equals code. For example, an item with code pc1, proid 1 and price 200 gives
		// {1, 200}. A missing proid or price reads as 0.
		XmlResourceParser parser = getResources().getXml(R.xml.purchase);
		try {
			for (int type = parser.getEventType(); type != XmlPullParser.END_DOCUMENT; type = parser.next()) {
				if (type == XmlPullParser.START_TAG && "item".equals(parser.getName())
						&& parser.getAttributeValue(null, "code").equals(code)) {
					return new int[] { parser.getAttributeIntValue(null, "proid", 0),
							parser.getAttributeIntValue(null, "price", 0) };
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// The parser is closed on every path, including the early return.
			parser.close();
		}
		return null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// REQUEST_MAIN comes back from DiviceListActivity with the chosen address, and connect
		// starts the client side of the Bluetooth link.
		if (requestCode == RequestResult.REQUEST_MAIN && resultCode == RESULT_OK) {
			Bluetooth.getInstance().connect(data.getStringExtra(DiviceListActivity.EXTRA_DEVICE_ADDRESS));
		} else if (requestCode == OGWebView.WEBFILECHOOSER_RESULTCODE && mWebView != null
				&& mWebView.mUploadMessage != null) {
			// For a file-chooser result, a cancel or missing data passes null. The callback is
			// then cleared so it is answered only once.
			Uri result = (data == null || resultCode != RESULT_OK) ? null : data.getData();
			mWebView.mUploadMessage.onReceiveValue(result);
			mWebView.mUploadMessage = null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// While a web view is attached, Back is consumed: the view's onKeyDown runs only when
		// onBackbuttonClick returns false. Without a web view, the default handling applies.
		if (keyCode == KeyEvent.KEYCODE_BACK && mWebView != null) {
			if (!mWebView.onBackbuttonClick()) {
				mWebView.onKeyDown();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
