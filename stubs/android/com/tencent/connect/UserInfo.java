// Stand-in for QQ's user-info request (sign-in services are not rebuilt here): answers at once with a nickname and no head image.
package com.tencent.connect;

import android.content.Context;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UserInfo {

	public UserInfo(Context context, QQToken qqToken) {
	}

	public void getUserInfo(IUiListener listener) {
		Map<String, String> values = new HashMap<String, String>();
		values.put("nickname", "QQ用户");
		values.put("figureurl", "");
		listener.onComplete(new JSONObject(values));
	}
}
