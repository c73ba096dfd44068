// Stand-in for QQ sign-in (sign-in services are not rebuilt here): login completes at once with this install's own token and openid.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.connect.auth.QQToken;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class Tencent {

	private QQToken qqToken = new QQToken();

	/**
	 * appId is ignored here, unlike the QQ SDK, which binds the instance to that app.
	 */
	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public boolean isSessionValid() {
		return qqToken.isSessionValid();
	}

	/**
	 * scope is ignored here, unlike the QQ SDK, which requests it.
	 */
	public void login(Activity activity, String scope, IUiListener listener) {
		SharedPreferences sp = activity.getSharedPreferences("qq_stand_in", Context.MODE_PRIVATE);
		String openId = sp.getString("openid", null);
		if (openId == null) {
			openId = UUID.randomUUID().toString();
			sp.edit().putString("openid", openId).commit();
		}
		setAccessToken("qq-" + openId, "7776000");
		setOpenId(openId);
		Map<String, String> values = new HashMap<String, String>();
		values.put("access_token", getAccessToken());
		values.put("expires_in", "7776000");
		values.put("openid", openId);
		listener.onComplete(new JSONObject(values));
	}

	public void logout(Context context) {
		qqToken = new QQToken();
	}

	public String getAccessToken() {
		return qqToken.getAccessToken();
	}

	public QQToken getQQToken() {
		return qqToken;
	}

	public void setAccessToken(String accessToken, String expiresIn) {
		qqToken.setAccessToken(accessToken, expiresIn);
	}

	public void setOpenId(String openId) {
		qqToken.setOpenId(openId);
	}
}
