/*
 * Static bridge between the game's native code and the DiabloLOL activity held in sContext. Native
 * methods pass results into native code, while the Java methods supply device data, billing calls,
 * web pages and Bluetooth control. init() must run before any method that reads sContext, or those
 * methods throw NullPointerException. Billing goes through purchase or purchasepay into the
 * activity's order(); checkMyPayable asks an HTTP server for the pay way, and getOrderNumber
 * fetches an order id using headers signed by addHeader. Several methods only post Message codes
 * to the activity and leave the action to it.
 */
package com.JalroNex.Common;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import cn.quavino.addblackname.utils.utils;

import com.JalroNex.DiabloLOL.DiabloLOL;
import com.JalroNex.DiabloLOL.WebActivity;
import com.example.bluetoothdemo.activity.DiviceListActivity;
import com.example.bluetoothdemo.common.Bluetooth;
import com.example.bluetoothdemo.common.RequestResult;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

public class BLHelper {

	/**
	 * Set only by init(); the package manager, system services, intents and messages all go
	 * through it.
	 */
	private static DiabloLOL sContext;
	
	/**
	 * Pay way set by the last billing call: purchase resets it to 3 and purchasepay copies its
	 * argument.
	 */
	public static int IPAYTAYPE = 3;
	
	//短信计价3000以下的计价点id
	private static final int PAY_DUANXIN_LIMIT = 3000;
	//支持短信支付
	public static final int PAY_INDUANXIN = 1;
	//支持SDK支付
	public static final int PAY_INTHIRDWAY = 2;
	
	//移动卡
	public static final int SIM_MM = 0;
	//联通卡
	public static final int SIM_UNICOM = 1;
	//电信卡
	public static final int SIM_EGAME = 2;
	//无卡
	public static final int SIM_UNABLE = 3;

	public static native void receiveData(String str);

	public static native void connectSuccess();

	public static native void setSoundEffectStatue(boolean isOn);

	public static native void toastMsg(String msg);

	public static native void exitGame();

	public static native void savePicture();

	public static native void showShieldLayer();

	public static native void closeShieldLayer();

	public static native void buyComplete(String peymentCode, int isOK);

	public static native void buySucess(int iPay);

	public static native void buyFailed();

	public static native void webout();

	/**
	 * The handler argument is ignored; only the activity is stored.
	 */
	public static void init(Handler handler, DiabloLOL context) {
		sContext = context;
	}

	// 获取游戏版本
	public static String getVersion() {
		// Stays empty if the package lookup throws; a null versionName becomes 1.0.
		String versionName = "";
		try {
			PackageManager pm = sContext.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(sContext.getPackageName(), 0);
			versionName = pi.versionName;
			if (versionName == null)
				versionName = "1.0";
		} catch (Exception e) {
			Log.e("VersionInfo", "Exception", e);
		}
		return versionName;
	}

	// 中文转URL
	public static String ConvertStringFromUTF8ToURL(String str) {
		// Produces the application/x-www-form-urlencoded form, so spaces become + and non-ASCII
		// characters become %XX escapes.
		return URLEncoder.encode(str);
	}
	
	
	public static String getEmChannel() {
		if (sContext == null || TextUtils.isEmpty("EMChannel")) {
			return null;
		} 
		// Returns null when there is no package manager, no metadata bundle or no EMChannel key; a
		// failed package lookup is logged and also gives null.
		String resData = null;
		try {
			PackageManager packageManager = sContext.getPackageManager();
			if (null != packageManager) {
				ApplicationInfo applicationInfo = packageManager.getApplicationInfo(sContext.getPackageName(),
						PackageManager.GET_META_DATA);
				if (null != applicationInfo && applicationInfo.metaData != null) {
					resData = applicationInfo.metaData.getString("EMChannel");
				}
			}
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return resData;
	}
	
	
	public static String getVersionRelease(){
		return Build.VERSION.RELEASE;
	}
	
	
	//计费
	public static void purchase(String code){
		// The fixed way 3 is stored before order() runs, so anything reading IPAYTAYPE during the
		// order already sees it.
		IPAYTAYPE = 3;
		sContext.order(code);
	}
	public static void purchasepay(String code, int way){
		// The caller's way is stored before order() runs.
		IPAYTAYPE = way;
		sContext.order(code);
	}
	//完成
	public static void purchaseComplete(String strID , int iPayType){
		// Forwards the id and pay type unchanged to native code.
		buyComplete(strID,iPayType);
	}
	//成功
	public static void purchaseSucess(int iPayType){
		buySucess(iPayType);

	}

	public static void savePic() {
		savePicture();
	}

	// 获取设备ID
	public static String getDeviceID() {
		TelephonyManager tm = (TelephonyManager) sContext.getSystemService(Context.TELEPHONY_SERVICE);
		// getDeviceId needs the phone-state permission. A null ID falls back to a fixed string, so
		// the feedback and reward URLs never carry null here.
		String imei = tm.getDeviceId();
		if (imei == null) {
			imei = "StickGame";
		}
		Log.e("######deviceID#####", imei);
		return imei;
	}

	// 获取设备mac 地址
	public static String getMacID() {
		String macAddress = "";
		WifiManager wifi = (WifiManager) sContext.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		// Can be null. The null case is only logged, and null is returned.
		macAddress = info.getMacAddress();
		if (macAddress == null) {
			Log.e("获取android mac地址失败", "0000000");
		}
		Log.e("获取android mac地址 " + macAddress, "00000000");
		return macAddress;
	}

	// 判断是否有修改器存在
	public static boolean getIsCrack() {
		// Process names must match a list entry exactly and case-sensitively, which is why both
		// sbstools spellings are listed. The result is false when no process matches.
		boolean isCrack = false;
		ActivityManager mActivityManager = (ActivityManager) sContext.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> appProcessList = mActivityManager.getRunningAppProcesses();
		List<String> szCrack = new ArrayList<String>();
		szCrack.add("GameKiller");
		szCrack.add("GamePlayer");
		szCrack.add("GameMaster");
		szCrack.add("sbstools");
		szCrack.add("SBSTools");
		szCrack.add("iapfree");
		szCrack.add("iGameGuardian");

		// The inner break leaves only the inner loop, so the isCrack check stops the outer loop at
		// the first matching process.
		for (RunningAppProcessInfo appProcessInfo : appProcessList) {
			String processName = appProcessInfo.processName;
			for (String strCrack : szCrack) {
				if (strCrack.equals(processName)) {
					isCrack = true;
					break;
				}
			}
			if (isCrack) {
				break;
			}
		}
		return isCrack;
	}

	// 提示
	public static void backButtonPrompt() {
		// Posts message code 10 through the activity's sendMessage; the activity decides what the
		// code does.
		Message msg = new Message();
		msg.what = 10;
		sContext.sendMessage(msg);
	}

	//热云
	public static void reYunExit() {
		// Same pattern as backButtonPrompt, with code 400.
		Message msg = new Message();
		msg.what = 400;
		sContext.sendMessage(msg);
	}

	// 读取 appKey 元数据
	public static String getAppKey() {
		String string = null;
		try {
			System.out.println("call AppKey");
			string = sContext.getPackageManager().getApplicationInfo(sContext.getPackageName(),
					PackageManager.GET_META_DATA).metaData.getString("appKey");

		} catch (NameNotFoundException e1) {
			// A missing package is logged, and null is returned.
			e1.printStackTrace();
		}
		return string;
	}

	// 打开华为商店
	public static void openHuaWeiShop(String url) {
		// Opens the URL inside the app's WebActivity with an empty data extra, not in an external
		// browser.
		Intent intent = new Intent(sContext, WebActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("data", "");
		sContext.startActivity(intent);
	}

	// 意见反馈
	public static void openUrlFanKui(int iTop) {
		// The three values are concatenated into the query as they are; a null app key or channel
		// appears as the text null.
		String uuId = getDeviceID();
		String appKey = getAppKey();
		String emchanel = getEmChannel();

		String responseUrl = "http://res.game-host.example/stickmanb/app/customer.html"
				+ "?uid=" + uuId
				+ "&appkey="
				+ appKey
				+ "&ch="
				+ emchanel;
		Intent intent = new Intent(sContext, WebActivity.class);
		intent.putExtra("url", responseUrl);
		intent.putExtra("data", "");
		sContext.startActivity(intent);
	}

	// 打开奖励列表
	public static void openUrlHuoJiang() {
		String uuId = getDeviceID();
		String appKey = getAppKey();
		String versionCode = getVersion();
		String emchanel = getEmChannel();

		// Same query pattern as the feedback page, plus the version name.
		String responseUrl = "http://203.0.113.10:80/stickman/api/web/rewardList?did="
				+ uuId
				+ "&appkey="
				+ appKey
				+ "&ver="
				+ versionCode
				+ "&ch="
				+ emchanel;
		Intent intent = new Intent(sContext, WebActivity.class);
		intent.putExtra("url", responseUrl);
		intent.putExtra("data", "");
		sContext.startActivity(intent);
	}

	// 用浏览器打开链接
	public static void opensumbiturl(final byte[] url) {
		// Starts an activity, so it runs on the UI thread; it uses DiabloLOL.instance rather than
		// sContext.
		DiabloLOL.instance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Debug.print("web", "opensumbiturl", "opensumbiturl");

				String murl = null;
				try {
					// The bytes are decoded as UTF-8; if decoding throws, the exception is
					// swallowed and murl stays null.
					murl = new String(url, "UTF-8");
				} catch (Exception e) {
				}
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_VIEW);
				Uri content_url = Uri.parse(murl);
				intent.setData(content_url);
				DiabloLOL.instance.startActivity(intent);
			}
		});
	}

	// 蓝牙
	public static void onBluetoothHost() {
		// Enabling the adapter and opening the server both run on the Bluetooth activity's UI
		// thread, in that order.
		Bluetooth.getInstance().mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Bluetooth.getInstance().mBtAdapter.enable();
				Bluetooth.getInstance().openServer();

			}
		});
	}

	public static void onBluetoothClient() {
		Bluetooth.getInstance().mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Enable the local Bluetooth adapter
				Bluetooth.getInstance().mBtAdapter.enable();
				// Launch DiviceListActivity to pick a device
				Intent intent = new Intent(Bluetooth.getInstance().mActivity, DiviceListActivity.class);
				// The chosen device comes back through that activity's onActivityResult with
				// request code REQUEST_MAIN.
				Bluetooth.getInstance().mActivity.startActivityForResult(intent, RequestResult.REQUEST_MAIN);

			}
		});
	}

	public static void sendData(String data) {
		// Runs directly on the caller's thread, unlike the other Bluetooth methods here.
		Bluetooth.getInstance().sendMessage(data);
	}

	public static void onBluetoothDisconnect() {
		Bluetooth.getInstance().mActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Bluetooth.getInstance().close();
			}
		});
	}

	// 获取证书
	public static String getAPPSecretString() {
		String pkgname = sContext.getPackageName();
		String backString = "";
		try {
			// Only the first signing certificate is hashed, to an MD5 hex string through digest().
			PackageInfo mPackageInfo = sContext.getPackageManager().getPackageInfo(pkgname, 64);
			Signature[] signatures = mPackageInfo.signatures;
			byte[] arrayOfByte = mPackageInfo.signatures[0].toByteArray();
			backString = BLHelper.digest(arrayOfByte);
			return backString;
		} catch (NameNotFoundException localNameNotFoundException) {
			localNameNotFoundException.printStackTrace();
		}
		return backString;
	}

	/**
	 * Lowercase hex alphabet shared by digest and getMD5.
	 */
	private final static char[] hexDigits = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd',
			'e', 'f' };

	// 获取证书摘要
	public static final String digest(byte[] strTemp) {
		try {
			// Each of MD5's 16 bytes becomes two hex chars, high nibble first, giving 32 chars.
			// The byte is sign-extended before >>>, so the & 0xf is needed: for 0xA5 (-91), b>>>4
			// is 0x0FFFFFFA, and masking leaves 10, which gives a and then 5.
			MessageDigest mdTemp = MessageDigest.getInstance("MD5");
			mdTemp.update(strTemp);

			byte[] digestBytes = mdTemp.digest();
			int length = digestBytes.length;
			char chars[] = new char[length * 2];
			int pos = 0;

			for (int i = 0; i < length; i++) {
				byte b = digestBytes[i];
				chars[pos++] = hexDigits[b >>> 4 & 0xf];
				chars[pos++] = hexDigits[b & 0xf];
			}
			return new String(chars);
		} catch (Exception e) {

		}
		// Any failure, including an unavailable MD5 algorithm, returns null.
		return null;
	}

	public static String getMD5(String szString) {
		byte[] strTemp;
		try {
			// getBytes() uses the platform default charset, so non-ASCII input is hashed as that
			// encoding's bytes.
			strTemp = szString.getBytes();
			MessageDigest mdTemp = MessageDigest.getInstance("MD5");
			mdTemp.update(strTemp);

			byte[] digestBytes = mdTemp.digest();
			int length = digestBytes.length;
			char chars[] = new char[length * 2];
			int pos = 0;

			for (int i = 0; i < length; i++) {
				byte b = digestBytes[i];
				chars[pos++] = hexDigits[b >>> 4 & 0xf];
				chars[pos++] = hexDigits[b & 0xf];
			}
			return new String(chars);
		} catch (Exception e) {

		}
		return null;
	}

	// 判断网络连接状态
	public static int CheckNetWork() {
		ConnectivityManager connectivityManager = (ConnectivityManager) sContext
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Returns 1 when an active network exists and reports itself available, otherwise 0; no
		// request is sent to test the connection.
		NetworkInfo info = connectivityManager.getActiveNetworkInfo();

		if (info == null || !info.isAvailable()) {
			return 0;
		} else {
			return 1;
		}
	}

	// 特殊字符检测
	public static boolean isHaveSpecialCharacters(String chstr) {
		// Returns true when every character is a digit, a Latin letter or a CJK ideograph in
		// U+4E00..U+9FA5, and false once any other character is found; an empty string returns
		// true.
		Pattern p = Pattern.compile("[^0-9a-zA-Z\u4E00-\u9FA5]");  
		Matcher m = p.matcher(chstr);   
		return !m.find();
	}

	public static void doShare() {
		Message msg = new Message();
		// Posts message code 420 to the activity.
		msg.what = 420;
		sContext.sendMessage(msg);
	}

	public static void getMore() {
		Message msg = new Message();
		// Posts message code 999 to the activity.
		msg.what = 999;
		sContext.sendMessage(msg);
	}

	public static int getSimType() {
		// Stays SIM_UNABLE unless the SIM state is READY. Then 46001 or 50501 map to SIM_UNICOM,
		// 46003 maps to SIM_EGAME, and any other operator, null included, maps to SIM_MM.
		int itype = SIM_UNABLE;
		TelephonyManager telMgr = (TelephonyManager) sContext.getSystemService(Context.TELEPHONY_SERVICE);
		// 判断sim卡去除状态
		if (telMgr.getSimState() == TelephonyManager.SIM_STATE_READY) {
			String operator = telMgr.getSimOperator();
			// 检查是否位运营商
			if (null != operator && (operator.trim().equals("46001") || operator.trim().equals("50501"))) {
				itype = SIM_UNICOM;
			} else if (null != operator && operator.trim().equals("46003")) {
				itype = SIM_EGAME;
			} else {
				itype = SIM_MM;
			}
		}
		return itype;
	}

	public static int getPayWay(int cast) {
		// Starts at SMS pay (1), and that value is kept if the server reply fails JSON parsing.
		// Example: the server says 1 and cast is 5000 > 3000, so the result becomes 2; with cast
		// 3000 it stays 1.
		int payway = PAY_INDUANXIN;
		try {
			payway = checkMyPayable();
			if (PAY_INDUANXIN == payway && cast > PAY_DUANXIN_LIMIT) {
				payway = PAY_INTHIRDWAY;
			}
		} catch (JSONException e) {

			e.printStackTrace();
		}
		return payway;
	}

	public static int checkMyPayable() throws JSONException {
		// The operator becomes op in the query: 2 for 46001 or 50501, 1 for 46003, 0 otherwise.
		// This numbering differs from the SIM_ constants in getSimType.
		int iPayWay = PAY_INDUANXIN;
		TelephonyManager tm = (TelephonyManager) sContext.getSystemService(Context.TELEPHONY_SERVICE);
		String sOperator = tm.getSimOperator();// 获取运营商代码
		int iRet;
		if (null != sOperator && (sOperator.trim().equals("46001") || sOperator.trim().equals("50501"))) {
			iRet = 2;
		} else if (null != sOperator && sOperator.trim().equals("46003")) {
			iRet = 1;
		} else {
			iRet = 0;
		}
		// 判断sim卡去除状态
		if (tm.getSimState() != TelephonyManager.SIM_STATE_READY) {
			iPayWay = PAY_INTHIRDWAY;
		} else {
			String ICCID = tm.getSimSerialNumber();
			String url = "http://api.game-host.example/stickman/api/v1/pay/getPayWay?op=" + iRet + "&id=" + ICCID;
			HttpGet getMethod = new HttpGet(url);

			String result = null;
			try {
				DefaultHttpClient client = new DefaultHttpClient(new BasicHttpParams());
				// Blocking network call; a non-200 status or any request error leaves result null.
				HttpResponse httpResponse = client.execute(getMethod);
				if (httpResponse.getStatusLine().getStatusCode() == 200) {
					result = retrieveInputStream(httpResponse.getEntity());
				}
			} catch (Exception e) {
			} finally {
				// abort() releases the connection whether or not the request succeeded.
				getMethod.abort();
			}
			// 解析在请求之外进行，解析异常向上抛出
			if (result != null) {
				// A null result falls back to SMS pay. A malformed body or a missing payway key
				// throws JSONException, and a non-numeric value throws NumberFormatException.
				JSONObject context = new JSONObject(result);
				return Integer.parseInt(context.getString("payway"));
			}
		}
		return iPayWay;
	}

	private static String retrieveInputStream(HttpEntity entity) {
		// getContentLength is -1 when unknown, so 10000 becomes both the buffer capacity and the
		// chunk size. Reads continue until read returns 0 or -1, and I/O errors return what was
		// read so far.
		int length = (int) entity.getContentLength();
		if (length < 0) {
			length = 10000;
		}
		StringBuffer stringBuffer = new StringBuffer(length);
		try {
			InputStreamReader inputStreamReader = new InputStreamReader(entity.getContent(), HTTP.UTF_8);
			char[] buffer = new char[length];
			int count;
			while ((count = inputStreamReader.read(buffer, 0, length - 1)) > 0) {
				stringBuffer.append(buffer, 0, count);
			}
		} catch (IllegalStateException e) {
		} catch (IOException e) {
		}
		return stringBuffer.toString();
	}

	public static void getStrOrderNum(int iPayNum) {
		try {
			getOrderNumber(iPayNum);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private static void getOrderNumber(int iPayNum) throws JSONException {
		// Shows the native shield layer, fetches an order id for this device and amount with
		// signed headers, passes it to the activity's payThird, then closes the layer. A non-200
		// status shows a toast and closes the layer.
		showShieldLayer();
		long startTime = System.currentTimeMillis();
		String url = "http://api.game-host.example/stickman/api/v1/pay/" + BLHelper.getDeviceID() + "?amount="
				+ iPayNum;
		HttpGet getMethod = new HttpGet(url);
		addHeader(getMethod);
		try {
			String strorderNum;
			DefaultHttpClient client = new DefaultHttpClient(new BasicHttpParams());
			HttpResponse httpResponse = client.execute(getMethod);
			if (httpResponse.getStatusLine().getStatusCode() == 200) {
				String result = retrieveInputStream(httpResponse.getEntity());
				JSONObject context = new JSONObject(result);
				// A missing orderId key throws JSONException, and the catch below turns it into
				// the toast.
				strorderNum = String.valueOf(context.getString("orderId"));
				sContext.payThird(strorderNum);
				long endTime = System.currentTimeMillis();
				System.out.println("网络请求时间:" + (endTime - startTime));
				BLHelper.closeShieldLayer();
			} else {
				Toast.makeText(sContext, "网络异常，请稍后再试", Toast.LENGTH_LONG).show();
				BLHelper.closeShieldLayer();
			}
		} catch (Exception e) {
			Toast.makeText(sContext, "网络异常，请稍后再试", Toast.LENGTH_LONG).show();
		} finally {
			getMethod.abort();
		}
	}

	private static void addHeader(HttpGet get) {
		try {
			// The signature is the MD5 of version 1.0, the certificate hash, the current time in
			// milliseconds, SNSH and a constant salt, concatenated in that order. The same time
			// string is sent as X-Em-Seed, so changing the order or any part changes the
			// signature. Any failure is logged and keeps only the headers already added.
			Calendar now = Calendar.getInstance();
			long ltime = now.getTimeInMillis();
			String sSecret = utils.getAPPSecretString(sContext);
			String szhengshu = String.format("%s", sSecret);
			String sVersion = String.format("%s", "1.0");
			String sMethod = String.format("%s", "SNSH");
			// Using the time as a format string works because its digits contain no % sign.
			String seed = String.format(ltime + "");

			String qianming = String.format("%s%s%s%s%s", "1.0", sSecret, String.format(ltime + ""), "SNSH",
					"SIGN_SALT_PLACEHOLDER");
			String sSignature = String.format("%s", utils.getMD5(qianming));
			String sUID = utils.getDeviceID(sContext);
			String sPID = utils.getMacID(sContext);
			String sAppKey = utils.getAppKey(sContext);
			String channel = getEmChannel();
			String version = getVersion();
			get.addHeader("uid", sUID);
			get.addHeader("pid", sPID);
			get.addHeader("appkey", sAppKey);
			get.addHeader("X-Em-Apk-Certifiction", szhengshu);
			get.addHeader("X-Em-Api-Version", sVersion);
			get.addHeader("X-Em-Sign-Method", sMethod);
			get.addHeader("X-Em-Seed", seed);
			get.addHeader("X-Em-Signature", sSignature);
			get.addHeader("channel" ,  channel);
			get.addHeader("version" ,  version);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static String testLogin() {
		return "TEST_LOGIN_PLACEHOLDER";
	}

	public static Object getJavaActivity() {
		// Returns the stored activity as Object, or null before init().
		return sContext;
	}

}
