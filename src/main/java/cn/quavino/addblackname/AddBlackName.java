/*
 * Runs a remote check on whether this app is on a block list and, if so, shows a dialog that
 * cannot be dismissed and ends the app. The constructor stores the context and manifest metadata
 * in static fields, so it must run before Check or CheckBlackName, and that context must be an
 * Activity. When online, Check starts a worker thread; loadData fetches the status, saves it in
 * preferences, and posts to mHandler so that popKuangInfo builds the dialog on the handler's
 * looper. When offline, Check replays the last saved status directly. In both cases the dialog
 * appears only for status 1103.
 */
package cn.quavino.addblackname;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import cn.quavino.addblackname.item.UpdateItem;
import cn.quavino.addblackname.utils.PreferUtil;
import cn.quavino.addblackname.utils.VerLog;
import cn.quavino.addblackname.utils.utils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Calendar;
import java.util.Locale;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class AddBlackName {

	private static final String URL_BLACK_TITLE = "http://203.0.113.10:80/stickman/api/v1/sign/confirmSign";
	// 测试
	private static final String URL_BLACK_TITLE_DEBUG = "http://203.0.113.20/stickman/api/v1/sign/confirmSign";

	/**
	 * Set from the manifest metadata "appkey" and sent as the appkey query parameter.
	 */
	private static String sKey;
	private static String sChannel;
	/**
	 * Read from the manifest "debug" flag; it only decides whether the click handler's VerLog call
	 * logs.
	 */
	private static boolean bDebug;
	private static float fDensity;
	private static Context mContext;
	public static final String SDK_VERSION = "1.0.0";
	/**
	 * Has nine %s slots, filled in this order: did, appkey, ver, ch, lang, pkgname, mac, sdkver,
	 * sign; the query string built in Check uses the same order.
	 */
	private static final String URL_BLACK_CONTENT = "?did=%s&appkey=%s&ver=%s&ch=%s&lang=%s&pkgname=%s&mac=%s&sdkver=%s&sign=%s";
	/**
	 * Holds the latest result, from the server or from preferences; the click handler and
	 * popKuangInfo read it, so it is set before any dialog is shown.
	 */
	private static UpdateItem updateItem;
	/**
	 * Set by Check and read by popKuangInfo to pick Chinese or English button labels, so
	 * popKuangInfo depends on Check having run first.
	 */
	private static String sLanguage;

	private static final int MSG_SHOW_DIALOG = 1000;
	private static final int MSG_DISMISS_DIALOG = 1001;

	/**
	 * One listener handles both buttons. Positive with an empty link finishes the Activity and
	 * exits the process. Positive with a link opens it through ACTION_VIEW and finishes only the
	 * Activity. Negative always exits.
	 */
	private static DialogInterface.OnClickListener mWarnClick = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (which == DialogInterface.BUTTON_POSITIVE) {
				VerLog.v(bDebug, "click link=" + updateItem.getLink());
				if ("".equals(updateItem.getLink())) {
					((Activity) mContext).finish();
					System.exit(1);
					android.os.Process.killProcess(android.os.Process.myPid());
				} else {
					Intent marketLaunch = new Intent(Intent.ACTION_VIEW);
					marketLaunch.setData(Uri.parse(updateItem.getLink()));
					mContext.startActivity(marketLaunch);
					((Activity) mContext).finish();
				}
			} else if (which == DialogInterface.BUTTON_NEGATIVE) {
				dialog.cancel();
				((Activity) mContext).finish();
				System.exit(1);
				android.os.Process.killProcess(android.os.Process.myPid());

			}

		}
	};

	public AddBlackName(Context context) {
		mContext = context;
		try {
			// The flag 128 is PackageManager.GET_META_DATA; without it the metaData bundle is not
			// filled in.
			Bundle bundle = context.getPackageManager()
					.getApplicationInfo(context.getPackageName(), 128).metaData;
			sKey = bundle.getString("appkey");
			sChannel = bundle.getString("EMChannel");
			bDebug = bundle.getBoolean("debug");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// A missing EMChannel entry falls back to "a00000", so the ch parameter is never the text
		// "null".
		if (sChannel == null)
			sChannel = "a00000";
		fDensity = context.getResources().getDisplayMetrics().density;
	}

	public static void CheckBlackName() {
		Check();

	}

	/**
	 * Created with no Looper argument, so it binds to the looper of the thread that first loads
	 * this class. This is how the worker thread in loadData hands display of the dialog back to
	 * that thread.
	 */
	private static Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			VerLog.v("msg.what======" + msg.what);
			if (msg.what == MSG_SHOW_DIALOG)
				AddBlackName.popKuangInfo();

		}
	};

	/**
	 * Reads mContext, so the constructor must run first. Whether the device is connected decides
	 * the path: network and server, or cached result.
	 */
	public static void Check() {
		sLanguage = Locale.getDefault().getLanguage();
		ConnectivityManager connectivityManager = (ConnectivityManager) mContext
				.getSystemService("connectivity");
		NetworkInfo networkInfo = connectivityManager
				.getActiveNetworkInfo();
		if ((networkInfo != null) && (networkInfo.isConnected())) {
			Thread versionThread = new Thread() {
				@Override
				public void run() {
					String phoneID = utils.getDeviceID(mContext);
					int curVersion = 0;
					try {
						curVersion = mContext.getPackageManager()
								.getPackageInfo(mContext.getPackageName(), 0).versionCode;
					} catch (PackageManager.NameNotFoundException e) {
						e.printStackTrace();
					}
					WifiManager wifiManager = (WifiManager) mContext
							.getSystemService(Context.WIFI_SERVICE);
					WifiInfo wifiInfo = wifiManager
							.getConnectionInfo();
					String sMac = wifiInfo.getMacAddress();
					// The host can be overridden through the addblackname.host system property.
					// The remaining text matches URL_BLACK_CONTENT, so the format arguments below
					// must keep the same order.
					String urlString = "http://" + System.getProperty("addblackname.host", "203.0.113.20") + "/stickman/api/v1/sign/confirmSign?did=%s&appkey=%s&ver=%s&ch=%s&lang=%s&pkgname=%s&mac=%s&sdkver=%s&sign=%s";
					String sSecret = utils.getAPPSecretString(mContext);
					String szhengshu = String.format(
							"X-Em-Apk-Certifiction%s", sSecret);
					// curVersion is an int formatted through %s, for example versionCode 12
					// becomes "12". The sign slot gets the header name followed by the app secret.
					String sURL = String.format(urlString, phoneID, sKey,
							curVersion, sChannel, sLanguage,
							mContext.getPackageName(), sMac, SDK_VERSION,
							szhengshu);
					loadData(sURL);
				}
			};
			versionThread.start();
		} else {
			// Offline with no saved status, or any saved status other than 1103, does nothing.
			// Only a previously saved block result is replayed.
			if (PreferUtil.getIntValue(mContext, "BLACK_ITATUS") != 1103)
				return;

			updateItem = new UpdateItem();
			updateItem.setStatus(PreferUtil.getIntValue(mContext,
					"BLACK_ITATUS"));
			updateItem.setTitle(PreferUtil.getStrValue(mContext, "BLACK_STITLE"));
			updateItem.setDescription(PreferUtil.getStrValue(mContext,
					"BLACK_SMESSAGE"));
			updateItem.setLink(PreferUtil.getStrValue(mContext, "BLACK_SURL"));
			popKuangInfo();
		}
	}

	/**
	 * Runs on the worker thread started by Check. Any exception, including JSON or network errors,
	 * is printed and swallowed, so a failed request leaves the saved preferences unchanged.
	 */
	private static void loadData(String sURL) {
		if ((sURL == null) || (sURL.equals("")))
			return;

		try {
			HttpClient httpClient = new DefaultHttpClient();
			HttpGet httpGet = new HttpGet(sURL);

			Calendar now = Calendar.getInstance();
			long ltime = now.getTimeInMillis();

			String sSecret = utils.getAPPSecretString(mContext);
			String szhengshu = String.format("%s", sSecret);
			String sVersion = String.format("%s", "1.0");
			String sMethod = String.format("%s", "SNSH");
			String seed = String.format(ltime + "");
			// The signature input joins the API version, secret, millisecond timestamp, method
			// name and salt with no separators. Its MD5 goes in X-Em-Signature, and the same
			// timestamp goes in X-Em-Seed.
			String qianming = String.format("%s%s%s%s%s", "1.0", sSecret,
					String.format(ltime + ""), "SNSH", "SIGN_SALT_PLACEHOLDER");
			String sSignature = String.format("%s", utils.getMD5(qianming));
			String sUID = utils.getDeviceID(mContext);
			String sPID = utils.getMacID(mContext);
			String sAppKey = utils.getAppKey(mContext);

			httpGet.addHeader("uid", sUID);
			httpGet.addHeader("pid", sPID);
			httpGet.addHeader("appkey", sAppKey);
			httpGet.addHeader("X-Em-Apk-Certifiction", szhengshu);
			httpGet.addHeader("X-Em-Api-Version", sVersion);
			httpGet.addHeader("X-Em-Sign-Method", sMethod);
			httpGet.addHeader("X-Em-Seed", seed);
			httpGet.addHeader("X-Em-Signature", sSignature);

			HttpResponse httpResponse = httpClient.execute(httpGet);

			if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				HttpEntity httpEntity = httpResponse.getEntity();

				InputStreamReader inreader = new InputStreamReader(
						httpEntity.getContent(), "UTF-8");
				BufferedReader br = new BufferedReader(inreader);
				StringBuffer buffer = new StringBuffer();
				// readLine drops line breaks, so the body is concatenated into a single line
				// before JSON parsing.
				while (true) {
					String strTmp = br.readLine();
					if (strTmp == null)
						break;
					buffer.append(strTmp);
				}
				JSONObject jObjects = new JSONObject(buffer.toString());
				if (jObjects == null)
					return;

				JSONObject jobject = jObjects.getJSONObject("responseBody");
				updateItem = new UpdateItem();
				updateItem.setStatus(jobject.getInt("status"));
				// Title and description are read only for status 1103. For any other status they
				// keep whatever UpdateItem starts with, and those values are still saved below.
				if (updateItem.getStatus() == 1103) {
					updateItem.setTitle(jobject.getString("authTitle"));
					updateItem.setDescription(jobject.getString("authDesc"));
				}

				// The saved values feed the offline branch of Check on later launches. A later
				// non-1103 result overwrites an earlier block.
				PreferUtil.saveIntValue(mContext, "BLACK_ITATUS",
						updateItem.getStatus());
				PreferUtil.saveStrValue(mContext, "BLACK_STITLE",
						updateItem.getTitle());
				PreferUtil.saveStrValue(mContext, "BLACK_SMESSAGE",
						updateItem.getDescription());
				PreferUtil.saveStrValue(mContext, "BLACK_SURL",
						updateItem.getLink());
				if (updateItem.getStatus() == 1103)
					mHandler.sendEmptyMessage(MSG_SHOW_DIALOG);

			}
			httpClient.getConnectionManager().shutdown();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static void popKuangInfo() {
		// Skipped when the Activity is already closing, because showing a dialog on a finishing
		// Activity is not allowed.
		if (((Activity) mContext).isFinishing()) {
			return;
		}
		VerLog.v("有侵权");
		String pos;
		String neg;
		if (sLanguage.equals("zh")) {
			if ("".equals(updateItem.getLink())) {
				pos = "确定";

			} else {
				pos = "下载";
			}
			neg = "退出";
		} else {
			if ("".equals(updateItem.getLink())) {
				pos = "OK";

			} else {
				pos = "Download";
			}
			neg = "Exit";
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		// 设置对话框标题
		builder.setTitle(updateItem.getTitle());
		// 显示的内容
		builder.setMessage(updateItem.getDescription());
		// 设置按钮
		builder.setPositiveButton(pos, mWarnClick)
				.setNegativeButton(neg, mWarnClick);

		// Not cancelable, so the back key or a touch outside cannot dismiss it; the user must
		// press one of the two buttons.
		builder.setCancelable(false).show();

	}
}
