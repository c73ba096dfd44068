/*
 * Serializable, read-only pair of a user id and a nickname, both strings, for a user that a device
 * is shared with.
 */
package com.bratanor.videomonitor.bean;

import java.io.Serializable;

public class MyShareInfo implements Serializable{
	/**
	 * 设备分享的用户
	 */
	private static final long serialVersionUID = 1L;
	private String userId;
	private String nickName;

	public String getUserId() {
		return userId;
	}
	public String getNickName() {
		return nickName;
	}
}
