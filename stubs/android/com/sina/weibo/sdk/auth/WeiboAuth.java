// Stand-in for Weibo sign-in (sign-in services are not rebuilt here): anthorize completes at once with this install's own token.
package com.sina.weibo.sdk.auth;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.util.UUID;

public class WeiboAuth {

	private Context context;

	/**
	 * Ignores appKey, redirectUrl and scope; the Weibo SDK signs in with them.
	 */
	public WeiboAuth(Context context, String appKey, String redirectUrl, String scope) {
		this.context = context;
	}

	public void anthorize(WeiboAuthListener listener) {
		SharedPreferences sp = context.getSharedPreferences("weibo_stand_in", Context.MODE_PRIVATE);
		String uid = sp.getString("uid", null);
		if (uid == null) {
			uid = UUID.randomUUID().toString();
			sp.edit().putString("uid", uid).commit();
		}
		Bundle values = new Bundle();
		values.putString("access_token", "weibo-" + uid);
		values.putString("expires_in", "86400");
		values.putString("uid", uid);
		listener.onComplete(values);
	}
}
