/*
 * Reads billing SDK settings from the manifest meta-data, using a key made of a prefix plus the
 * billing company ID, e.g. company 1003 reads "EMChannelID_1003". Both public getters go through
 * getMetaData. It returns null when the package lookup fails, when there is no meta-data bundle,
 * or when the key is absent.
 */
package cn.solrelin.android.pay.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

/**
 * 计费SDK参数, 按计费公司ID从 manifest 的 meta-data 读取 (如 EMChannelID_1003, EMAppKey_1003)
 */
public class CommonFunc {

	public static String getChannelIDByCompany(Context context, int company) {
		return getMetaData(context, "EMChannelID_" + company);
	}

	public static String getAppKeyByCompany(Context context, int company) {
		return getMetaData(context, "EMAppKey_" + company);
	}

	private static String getMetaData(Context context, String name) {
		try {
			Bundle bundle = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData;
			// 纯数字的值在 meta-data 里是数字, 统一转成字符串
			Object value = bundle == null ? null : bundle.get(name);
			return value == null ? null : value.toString();
		} catch (PackageManager.NameNotFoundException e) {
			PayLog.e("no meta-data " + name);
		}
		return null;
	}
}
