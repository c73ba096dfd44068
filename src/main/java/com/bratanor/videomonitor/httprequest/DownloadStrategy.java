/*
 * Performs one blocking HTTP request per download call and unwraps the server's JSON envelope.
 * Parameters are URL-encoded into a query string that goes on the URL for Get or into a form body
 * for Post. The JSESSIONID cookie is read from and written back to the static
 * SuperVodApplication.http_session_id, so all requests share one session. A code other than "0"
 * becomes a ServerException; otherwise data is converted to resultType with Gson, or returned as a
 * string when resultType is null.
 */
package com.bratanor.videomonitor.httprequest;

import android.content.Context;

import com.bratanor.videomonitor.application.SuperVodApplication;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

/**
 * 网络请求：GET/POST 表单参数，JSESSIONID 会话，{"code","data"|"msg"} 应答
 */
public class DownloadStrategy {

	/** 服务器返回的错误码与提示 */
	public static class ServerException extends Exception {
		private static final long serialVersionUID = 1L;
		/**
		 * The code field exactly as the server sent it.
		 */
		public final String code;

		public ServerException(String code, String msg) {
			super(msg);
			this.code = code;
		}
	}

	private Gson gson = new Gson();

	/**
	 * Both arguments are ignored; an instance holds only its Gson.
	 */
	public DownloadStrategy(SuperVodApplication application, Context context) {
	}

	public Object download(String url, Map<String, Object> params,
			HttpRequestType type, Type resultType) throws Exception {
		StringBuilder query = new StringBuilder();
		if (params != null) {
			for (Map.Entry<String, Object> e : params.entrySet()) {
				// Entries are joined with & in map iteration order; a null value is sent as the
				// text "null", because String.valueOf is used.
				if (query.length() > 0)
					query.append('&');
				query.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
						.append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
			}
		}
		if (type == HttpRequestType.Get && query.length() > 0)
			url += (url.contains("?") ? "&" : "?") + query;
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			// Sends the stored session so that the server sees the same login.
			if (SuperVodApplication.http_session_id != null)
				conn.setRequestProperty("Cookie", "JSESSIONID=" + SuperVodApplication.http_session_id);
			if (type == HttpRequestType.Post) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = conn.getOutputStream();
				out.write(query.toString().getBytes("UTF-8"));
				out.close();
			}
			// getInputStream throws an IOException for HTTP error statuses, so those reach
			// ErrorCode as network failures; the body must also be a JSON object.
			JsonObject body = JsonParser.parseReader(
					new InputStreamReader(conn.getInputStream(), "UTF-8")).getAsJsonObject();
			// Headers are read after the body. Any JSESSIONID in Set-Cookie replaces the stored
			// session: "JSESSIONID=abc; Path=/" stores abc.
			for (Map.Entry<String, List<String>> h : conn.getHeaderFields().entrySet()) {
				if (!"Set-Cookie".equalsIgnoreCase(h.getKey()))
					continue;
				for (String c : h.getValue()) {
					if (c.startsWith("JSESSIONID="))
						SuperVodApplication.http_session_id = c.substring(11).split(";")[0];
				}
			}
			// A numeric 0 also passes, because getAsString turns it into "0".
			String code = body.get("code").getAsString();
			if (!code.equals("0"))
				throw new ServerException(code, body.has("msg") ? body.get("msg").getAsString() : null);
			JsonElement data = body.get("data");
			// A missing or JSON null data field returns null whatever resultType is.
			if (data == null || data.isJsonNull())
				return null;
			if (resultType == null)
				return data.isJsonPrimitive() ? data.getAsString() : data.toString();
			return gson.fromJson(data, resultType);
		} finally {
			// Runs after success and after any exception, releasing the connection.
			conn.disconnect();
		}
	}
}
