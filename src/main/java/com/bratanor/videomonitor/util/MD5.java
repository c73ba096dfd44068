/*
 * Returns the MD5 of the UTF-8 bytes as 32 lowercase hex digits; %032x keeps the leading zeros.
 */
package com.bratanor.videomonitor.util;

import java.math.BigInteger;
import java.security.MessageDigest;

public class MD5 {

	public static String convert(String s) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			return String.format("%032x", new BigInteger(1, d));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
