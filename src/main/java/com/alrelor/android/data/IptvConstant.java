/*
 * Shared string constants: the package name, two apk file names, action-style strings and an
 * upgrade directory path; UPDATENET, USB, MEMBERNAME, BG and VIEW are not final and can be
 * reassigned.
 */
package com.alrelor.android.data;

import android.os.Environment;

public class IptvConstant {

	// 包名
	public static final String PACKAGE_NAME = "com.alrelor.android.iptv";//设置apk包名
    public static final String filename = "iptv_4.0.apk";
    public static final String filenamemx = "MXPlayerPro.apk";
	public static String UPDATENET  = "com.coperate.android.UPDATENET";
	public static String USB  = "com.coperate.android.USB";
	public static String MEMBERNAME  = "com.coperate.android.MEMBERNAME";
	public static String BG  = "com.coperateh.android.BG";
	public static String VIEW  = "android.intent.action.VIEW";

	

	public static final String UPGRADE = "com.coperate.android.UPGRADE";
	public static final String NETERROR = "com.coperate.android.NETERROR";


	/**
	 * Built once at class load from a leading "/data", the data directory path, the package name
	 * and a trailing slash.
	 */
	public static final String upgradepath = "/data"
			+ Environment.getDataDirectory().getAbsolutePath() + "/" + PACKAGE_NAME + "/";
}
