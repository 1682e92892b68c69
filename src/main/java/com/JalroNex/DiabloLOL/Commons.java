/*
 * Small Context helpers that turn exceptions into return values. They offer an installed-package
 * check, an activity launch that returns false when no activity handles the intent, and a file
 * lookup that returns null when the path does not exist.
 */
package com.JalroNex.DiabloLOL;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.io.File;

public class Commons {

	// 是否安装了该应用
	public static boolean isHasPackage(Context context, String pkgName) {
		try {
			context.getPackageManager().getPackageInfo(pkgName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	public static boolean startActivity(Context context, Intent intent) {
		try {
			context.startActivity(intent);
			return true;
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
		return false;
	}

	// 文件存在则返回它, 否则 null
	public static File checkFile(String path) {
		File file = new File(path);
		return file.exists() ? file : null;
	}
}
