/*
 * Turns an exception into a message: a ServerException gives its own message and code, and any
 * other exception gives the network-failure string with errorCode set to null. errorCode always
 * reflects the most recent call.
 */
package com.bratanor.videomonitor.error;

import android.content.Context;

import com.bratanor.videomonitor.activity.R;
import com.bratanor.videomonitor.httprequest.DownloadStrategy.ServerException;

public class ErrorCode {
	/** 服务器错误码，网络错误时为 null */
	public String errorCode;
	private Context context;

	public ErrorCode(Context context) {
		this.context = context;
	}

	public String getErrorString(Exception e) {
		if (e instanceof ServerException) {
			errorCode = ((ServerException) e).code;
			return e.getMessage();
		}
		errorCode = null;
		return context.getString(R.string.dialog_msg_network_fail);
	}
}
