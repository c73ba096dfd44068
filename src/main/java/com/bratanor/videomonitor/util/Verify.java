/*
 * Static input checks: emptiness, email, digits-only, password shape, network connectivity and an
 * .html suffix, each answering with a boolean. The email, number and password checks first reject
 * empty input via isEmpty, then require a full regex match. A private ID-number check returns
 * numeric codes, using a strict date parse and a long parse as helpers.
 */
package com.bratanor.videomonitor.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Verify {
	/**
	 * 说明：得到无意义的字符串，判断其是否合法
	 * 
	 * @param txt
	 *            无意义的字符串
	 * @return true：非法 false：合法
	 */
	public static boolean isEmpty(String txt) {
		// Null, whitespace-only text and the word null in any case all count as empty.
		if (txt == null || txt.trim().equals("") || txt.trim().equals(" ")
				|| txt.equalsIgnoreCase("null")) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 说明：检测Email 的合法性
	 * 
	 * @param email
	 * @return true:合法 false:非法
	 */
	public static boolean isEmail(String email) {
		if (Verify.isEmpty(email))
			return false;
		Pattern pattern = Pattern.compile(
				"[\\w\\.\\-]+@([\\w\\-]+\\.)+[\\w\\-]+", Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(email);

		return matcher.matches();
	}

	/**
	 * 说明：检查是否为纯数字
	 * 
	 * @param num
	 *            字符串
	 * @return true:合法 false:非法
	 */
	public static boolean isNumber(String num) {
		if (Verify.isEmpty(num))
			return false;
		// Only ASCII digits match; the empty string the star would allow never gets here.
		Pattern pattern = Pattern.compile("^[0-9]*$", Pattern.CASE_INSENSITIVE);

		Matcher matcher = pattern.matcher(num);

		return matcher.matches();
	}

	/**
	 * 说明：密码6－16之间的字母+数字
	 * 
	 * @param num
	 *            字符串
	 * @return true:合法 false:非法
	 */
	public static boolean isPassword(String num) {
		if (Verify.isEmpty(num))
			return false;
		Pattern pattern = Pattern.compile("^[a-zA-Z0-9]{6,16}$",
				Pattern.CASE_INSENSITIVE);

		Matcher matcher = pattern.matcher(num);

		return matcher.matches();
	}

	public static boolean isIndentityCard(String card) {
		return true;
	}

	/** *//**
	 * 函数功能：身份证检查 入口参数：sCertiCode 身份证号 出口参数：0：检查通过 1：位数错误 2；日期格式错误 4：转换错误 5：位错误
	 */
	private static int checkCertiCode(String sCertiCode) {
		int i = 0;
		try {
			String sBirthday;
			// Either length moves on to the checks below; any other length, or null, gives 1.
			if (sCertiCode != null
					&& (sCertiCode.length() == 15 || sCertiCode.length() == 18)) {
				// 检查身份证位数
				// 15位身份证则日期应该为6-8，18位身份证则日期应该为6-10
				if (sCertiCode.length() == 15) {
					if (!checkFigure(sCertiCode)) {
						return 5;
					}
					// A 15-character number holds a two-digit year at 6-8, taken as 19xx, then
					// month and day; e.g. 800230 becomes 19800230, a nonexistent date, so 2 is
					// returned.
					sBirthday = "19" + sCertiCode.substring(6, 8);
					String iMonth = sCertiCode.substring(8, 10);
					String iDatePos = sCertiCode.substring(10, 12);
					if (!checkDate(sBirthday, iMonth, iDatePos)) {
						return 2;
					}
				}
				if (sCertiCode.length() == 18) {
					// Only the first 17 characters must be numeric, so the last may be a letter;
					// the birth date is read as yyyyMMdd from 6-14.
					if (!checkFigure(sCertiCode.substring(0, 17))) {
						return 5;
					}
					sBirthday = sCertiCode.substring(6, 10);
					String iMonth = sCertiCode.substring(10, 12);
					String iDatePos = sCertiCode.substring(12, 14);
					if (!checkDate(sBirthday, iMonth, iDatePos)) {
						return 2;
					}
				}
				i = 0;
			} else {

				i = 1;
			}
		} catch (Exception ex) {

			i = 4;
		}
		return i;
	}

	/** *//**
	 * 功能说明：检查日期是否合法
	 * 
	 * @param iYear
	 * @param iMon
	 * @param iDay
	 * @return 返回类型 ，true：合法 ，false：不合法
	 */
	private static boolean checkDate(String iYear, String iMon, String iDay) {
		boolean datePattern = false;
		SimpleDateFormat f = new SimpleDateFormat("yyyyMMdd");
		try {
			String s1 = iYear + iMon + iDay;
			// Non-lenient parsing rejects out-of-range months and days instead of rolling them
			// into the next month.
			f.setLenient(false);
			f.parse(s1);
			datePattern = true;
		} catch (ParseException e) {
		}
		return datePattern;
	}

	/** *//**
	 * 功能说明：判断是不是全数字的字符串
	 * 
	 * @param sCheckNumber
	 * @return 返回类型：true：全数字的字符串 false：不是全数字的字符串
	 */
	private static boolean checkFigure(String sCheckNumber) {
		boolean iNumber = false;
		try {
			// parseLong also accepts one leading minus or plus, and rejects values beyond the long
			// range.
			Long.parseLong(sCheckNumber);
			iNumber = true;
		} catch (NumberFormatException e) {

		}
		return iNumber;
	}

	/**
	 * 检查网络是否可用
	 * 
	 * @param activity
	 *            Activity
	 * @return 结果
	 */
	public static boolean isNetworkAvailable(Context activity) {
		Context context = activity.getApplicationContext();
		// 获取手机所有连接管理对象（包括对wi-fi,net等连接的管理）
		ConnectivityManager connectivity = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (connectivity == null) {
			return false;
		} else {
			// 获取网络连接管理的对象
			NetworkInfo[] info = connectivity.getAllNetworkInfo();
			if (info != null) {
				// True as soon as any network reports CONNECTED.
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * 检查读取的文件是否以html结尾(不区分大小写)
	 * @param string
	 * @return
	 */
	public static boolean lastStringIsHtml(String string) {
		// Takes from the last dot on, so a.b.HTML passes and page.htm fails; with no dot,
		// lastIndexOf returns -1 and substring throws.
		String html = string.substring(string.lastIndexOf("."));
		if (html.equalsIgnoreCase(".html"))
			return true;
		return false;
	}

}
