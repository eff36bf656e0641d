/*
 * Process-wide mutable defaults describing the device: model, identifiers, key and version
 * strings, held in public static fields that any class can read or overwrite.
 */
package com.alrelor.android.data;

/**
 * 设备信息
 */
public class Device {

	// modelid
	public static String modelid = "amlogic a9";

	// 设备ID
	public static String did = "00-1a-cc-13-0d-cd";
	// 物理地址
	public static String mac = "00-1a-cc-13-0d-cd";

	// key
	public static String key = "YOUR_DEVICE_KEY";

	public static String versionName = "1";

	public static String versionCode = "1/1";//版本号

	public static String versionLab = "1.0";

	public static String versionMini = "2012032600";

}
