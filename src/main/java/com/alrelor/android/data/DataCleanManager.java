/*
 * Both methods hand a folder to one recursive helper that deletes everything under it but keeps
 * the folder itself.
 */
package com.alrelor.android.data;

import android.content.Context;

import java.io.File;

/**
 * Empties the app's cache folder and its shared-preference files.
 */
public class DataCleanManager {

	public static void cleanInternalCache(Context context) {
		deleteContents(context.getCacheDir());
	}

	public static void cleanSharedPreference(Context context) {
		deleteContents(new File(context.getApplicationInfo().dataDir, "shared_prefs"));
	}

	private static void deleteContents(File directory) {
		File[] files = directory == null ? null : directory.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			// Contents go first because a folder that still has entries can't be deleted; for a
			// plain file, listFiles gives null and the recursion stops there.
			deleteContents(file);
			file.delete();
		}
	}
}
