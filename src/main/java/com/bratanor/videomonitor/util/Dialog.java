/*
 * Shows a tip alert with a single OK button that only closes it; the int overload looks up the
 * message resource first.
 */
package com.bratanor.videomonitor.util;

import android.app.AlertDialog;

import com.bratanor.videomonitor.activity.R;

public class Dialog {

	public static void showAlertDialog(AlertDialog.Builder builder, int msgId) {
		showAlertDialog(builder, builder.getContext().getString(msgId));
	}

	public static void showAlertDialog(AlertDialog.Builder builder, String msg) {
		builder.setTitle(R.string.dialog_tip);
		builder.setMessage(msg);
		builder.setPositiveButton(R.string.dialog_ok, null);
		builder.show();
	}
}
