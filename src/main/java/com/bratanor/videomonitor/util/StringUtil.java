/*
 * sql_inj reports whether text contains a quote, semicolon, comment marker or whole-word SQL
 * keyword, ignoring case; removeHtmlTag deletes everything from < through the next >.
 */
package com.bratanor.videomonitor.util;

import java.util.regex.Pattern;

public class StringUtil {
	private static final Pattern SQL_INJ = Pattern.compile(
			"'|;|--|/\\*|\\b(select|insert|update|delete|drop|truncate|exec|union|declare)\\b",
			Pattern.CASE_INSENSITIVE);

	/** 含有 SQL 注入关键字或字符时返回 true */
	public static boolean sql_inj(String str) {
		return SQL_INJ.matcher(str).find();
	}

	public static String removeHtmlTag(String str) {
		return str.replaceAll("<[^>]*>", "");
	}
}
