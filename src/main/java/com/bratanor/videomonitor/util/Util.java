package com.bratanor.videomonitor.util;

import android.content.Context;
import android.widget.Toast;

public class Util {

	public static void toastMessage(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * No dialog in the app is shown through Util, so there is none to dismiss.
	 */
	public static void dismissDialog() {
	}
}
