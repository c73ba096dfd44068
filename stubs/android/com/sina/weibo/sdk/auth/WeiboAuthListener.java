// Stand-in for the Weibo sign-in listener (sign-in services are not rebuilt here).
package com.sina.weibo.sdk.auth;

import com.sina.weibo.sdk.exception.WeiboException;

import android.os.Bundle;

public interface WeiboAuthListener {
	void onComplete(Bundle values);

	void onCancel();

	void onWeiboException(WeiboException e);
}
