/*
 * Lazily creates one shared holder for the private config preferences and their editor; the first
 * caller's context is kept for the process, and contexts passed later are ignored.
 */
package com.bratanor.videomonitor.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * AppUtil：多次获取SharedPreferences
 */
public class AppUtil {
	private static Context context;
	private static SharedPreferences share;
	private static SharedPreferences.Editor editor;

	private static AppUtil instance = null;

	private AppUtil(Context context1) {
		context = context1;
		share = context.getSharedPreferences("config", Context.MODE_PRIVATE);
		editor = share.edit();
	}

	public static AppUtil getUtil(Context context1) {
		if (instance == null) {
			instance = new AppUtil(context1);
		}
		return instance;
	}

	public SharedPreferences getSharedPreferences() {
		return share;
	}

	public SharedPreferences.Editor getEditor() {
		return editor;
	}

}
