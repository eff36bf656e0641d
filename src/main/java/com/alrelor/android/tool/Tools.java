package com.alrelor.android.tool;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Locale;

public class Tools {

	/**
	 * Switches the app's resources to the locale, so strings load in that language from then on.
	 */
	public static void setLanguage(Context context, Locale locale) {
		Locale.setDefault(locale);
		Resources resources = context.getResources();
		Configuration config = resources.getConfiguration();
		config.locale = locale;
		resources.updateConfiguration(config, resources.getDisplayMetrics());
	}

	/**
	 * The installed package's versionCode, or -1 when it can't be read.
	 */
	public static int getVerCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return -1;
		}
	}

	/**
	 * The page's text, trimmed.
	 */
	public static String getHttpText(String url) throws IOException {
		InputStream input = new URL(url).openStream();
		try {
			ByteArrayOutputStream text = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			while ((n = input.read(buffer)) != -1) {
				text.write(buffer, 0, n);
			}
			return text.toString("UTF-8").trim();
		} finally {
			input.close();
		}
	}
}
