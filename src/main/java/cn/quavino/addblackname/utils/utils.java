/*
 * Static helpers that read device and package facts through an Android Context: the phone and
 * Wi-Fi identifiers, the "appkey" manifest meta-data, a digest of the first signing certificate,
 * and an MD5 string. The two identifier getters turn a null answer into an empty string. When the
 * package lookup fails, the meta-data getter prints the stack trace and returns null. The
 * certificate getter does the same but returns the empty string, and it digests only
 * signatures[0].
 */
package cn.quavino.addblackname.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

import com.JalroNex.Common.BLHelper;

public class utils {

	// 设备ID
	public static String getDeviceID(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String imei = tm.getDeviceId();
		return imei == null ? "" : imei;
	}

	// mac 地址
	public static String getMacID(Context context) {
		WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		String mac = wifi.getConnectionInfo().getMacAddress();
		return mac == null ? "" : mac;
	}

	// 读取 appkey 元数据
	public static String getAppKey(Context context) {
		try {
			return context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData.getString("appkey");
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return null;
	}

	// 证书摘要
	public static String getAPPSecretString(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
					PackageManager.GET_SIGNATURES);
			return BLHelper.digest(info.signatures[0].toByteArray());
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return "";
	}

	public static String getMD5(String str) {
		return BLHelper.getMD5(str);
	}
}
