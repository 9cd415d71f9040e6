/*
 * Helpers for date strings, directory creation and paths in the app's private files directory.
 */
package com.dornelio.tv.base.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;

@SuppressLint("SimpleDateFormat")
public class FileUtils {
	/**
	 * day is an offset from today, so 0 gives today and -1 gives yesterday, formatted as eight
	 * digits for year, month and day.
	 */
	public static String getDateString(int day) {
		Calendar c = Calendar.getInstance();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");

		c.add(Calendar.DATE, day);
		return formatter.format(c.getTime());
	}

	public static boolean createDirectory(String path) {
		boolean result = false;
		if (!TextUtils.isEmpty(path)) {
			File file = new File(path);
			// Returns true when the directory already exists or mkdirs succeeds, and false for an
			// empty path. Permissions are widened for everyone only on newly created directories.
			if (file.exists() == false) {
				result = file.mkdirs();
				file.setReadable(true,false);
				file.setExecutable(true,false);
				file.setWritable(true,false);
			}
			else {
				result = true;
			}
		}
		return result;
	}

	public static String getFilePath(Context context, String fileName) {
		String dir = null;
		dir = getFilesDirPath(context);
		if (TextUtils.isEmpty(dir)) {
			if (context == null) {
				return null;
			}

			dir = context.getFilesDir().getAbsolutePath();

			if (TextUtils.isEmpty(dir)) {
				return null;
			}
		}

		// The name is appended after "/", so fileName should be relative. A null context yields
		// null.
		return dir + "/" + fileName;
	}

	public static String getFilesDirPath(Context context) {
		String filesDirPath = null;

		if (null == context || context.getFilesDir() == null) {
			return filesDirPath;
		}

		filesDirPath = context.getFilesDir().getAbsolutePath();

		return filesDirPath;
	}
}
