/*
 * Builds the external-storage path of a share screenshot, e.g. id 3 gives diabloLOLshare_3.png in
 * that directory.
 */
package com.JalroNex.DiabloLOL;

import android.os.Environment;

import java.io.File;

public class CameraUtils {

	// 截图保存路径, id 区分截图
	public static String getShareSnapPath(int id) {
		return new File(Environment.getExternalStorageDirectory(), "diabloLOLshare_" + id + ".png").getPath();
	}
}
