/*
 * Request code that DiabloLOL.onActivityResult checks to recognise a result from the Bluetooth
 * device list.
 */
package com.example.bluetoothdemo.common;

public class RequestResult {
	// 选择蓝牙设备
	public static final int REQUEST_MAIN = 2;
}
