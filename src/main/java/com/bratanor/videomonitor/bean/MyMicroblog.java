/*
 * Serializable nickname and figure URL with getters and setters; DeviceCommentItem extends it, so
 * each comment item carries both fields.
 */
package com.bratanor.videomonitor.bean;

import java.io.Serializable;

public class MyMicroblog implements Serializable{
	/**
	 * 第三方登录用户信息
	 */
	private static final long serialVersionUID = 1L;
	private String nickName;
	private String figureUrl;

	public String getNickName() {
		return nickName;
	}
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
	public String getFigureUrl() {
		return figureUrl;
	}
	public void setFigureUrl(String figureUrl) {
		this.figureUrl = figureUrl;
	}
}
